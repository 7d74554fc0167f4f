/*
 * Holds one picture record whose box is kept as x, y, w and h on a scale where the default box is
 * 0, 0, 10000, 10000. inflateSize parses these values from the centreStage JSON text, and
 * getCentreKey joins them into a key.
 */
package gallery;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import androidx.annotation.Nullable;

import java.util.List;

public class PictureItem {
    public static final int R = 10000;
    public String aUrl;
    public String iUrl;
    public String icon;
    public String centreStage;
    public boolean vip;
    public int id;
    public int x = 0;
    public int w = R;
    public int y = 0;
    public int h = R;

    @JSONField(serialize = false)
    public static String getCentreKey(@Nullable PictureItem item) {
        // Example: x 100, y 200, w 5000 and h 5000 give "100_200_5000_5000"; a null item gives the
        // key of the default box.
        return item == null ? "0_0_" + R + "_" + R : (item.x + "_" + item.y + "_" + item.w + "_" + item.h);
    }

    @JSONField(serialize = false)
    public static void inflateItemSize(List<PictureItem> items) {
        if (items == null) {
            return;
        }
        for (PictureItem item : items) {
            item.inflateSize();
        }
    }

    /**
     * Missing keys read as 0 through getIntValue, and a zero w or h falls back to R. A parse error
     * is swallowed and keeps whatever fields were set before it. When parsing yields null, the
     * method returns early and leaves all four fields untouched.
     */
    @JSONField(serialize = false)
    public void inflateSize() {
        try {
            JSONObject jsonObject = JSON.parseObject(centreStage);
            if (jsonObject == null) {
                return;
            }
            x = jsonObject.getIntValue("x");
            y = jsonObject.getIntValue("y");
            w = jsonObject.getIntValue("w");
            h = jsonObject.getIntValue("h");
        } catch (Exception e) {
        }
        if (w == 0) {
            w = R;
        }
        if (h == 0) {
            h = R;
        }

    }
}
