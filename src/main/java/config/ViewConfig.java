package config;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * Look of an overlay panel: its type (1 = sheet at the bottom, 0 = centred), the panel's background
 * colour and the dim colour behind it.
 */
public class ViewConfig {
    public static final int TYPE_CENTER = 0;
    public static final int TYPE_BOTTOM = 1;

    public int type;
    @ColorInt
    public int backgroundColor = Color.WHITE;
    @ColorInt
    public int dimColor = 0x80000000;

    public ViewConfig(int type) {
        this.type = type;
    }
}
