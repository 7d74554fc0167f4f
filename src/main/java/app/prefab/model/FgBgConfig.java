/*
 * Holds foreground and background colour settings and a cutout threshold tweak, compared by value.
 */
package app.prefab.model;

import java.util.Objects;

import com.seldalia.cloudbrush3.camera.bean.CameraItem;

public class FgBgConfig {
    public CameraItem bgColor;
    public int fgColor;
    public CameraItem fgColorModel;//模板色值
    public int thresholdFix;//扣图程度微调


    /**
     * Matches all four fields; Objects.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FgBgConfig)) return false;
        FgBgConfig fgBgConfig = (FgBgConfig) o;
        return fgColor == fgBgConfig.fgColor && thresholdFix == fgBgConfig.thresholdFix && Objects.equals(fgColorModel, fgBgConfig.fgColorModel) && Objects.equals(bgColor, fgBgConfig.bgColor);
    }

    /**
     * Omits fgColorModel, which equals still checks, so equal objects still share hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(bgColor, fgColor, thresholdFix);
    }
}
