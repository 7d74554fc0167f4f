package app.border;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9EdgeInsetsF;

/**
 * A frame of /paramV2/frameList (also stored inside templates): a nine-slice picture with its
 * inner and outer insets (fractions of the picture size).
 */
public class BorderItem {
    public int id;
    public String title;
    public int type;
    public boolean vip;
    public String fileUrl;
    public String smallFileUrl;
    /** Overlay picture masking the content outside the frame; may be empty. */
    public String overlayUrl;
    /** The frame wants the default backing paper turned on. */
    public boolean needAddInset;
    /** The frame picture draws its own outer shadow. */
    public boolean selfHasOutShadow;
    /** How many frame widths fit the chosen edge of the content. */
    public float forSizeRate = 1f;
    /** 1 turns the frame for portrait content, 2 for landscape content. */
    public int direction;
    /** Which edge of the content the frame size follows (FitMath pivot edge). */
    public int easing;
    public D9EdgeInsetsF innerInsets;
    public D9EdgeInsetsF outerInsets;

    @JSONField(serialize = false, deserialize = false)
    public transient int subTabType;
    @JSONField(serialize = false, deserialize = false)
    public transient int indicatorType;

    public BorderItem() {
    }
}
