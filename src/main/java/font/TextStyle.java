/*
 * Mutable style read by the renderer: type and size become the bitmap's width and height, and the
 * other fields pick color, typeface, text, layout direction, line order, outline or cut-out mode,
 * overlay and background paths, and per-character images. Setters return this for chaining.
 */
package font;

import android.graphics.Typeface;

import com.seldalia.cloudbrush3.dict.bean.FontColBean;

import java.util.List;

public class TextStyle {
    public static final int TYPE_A = 1;
    public static final int TYPE_B = 2;

    public static final int ALIGN_A = 1;
    public static final int ALIGN_B = 2;

    public int type;
    public int size;

    /** typeface */
    public Typeface typeface;

    /** text */
    public String text;

    /** color */
    public int color = 0xFFD71C17;

    /** gravity A (horizontal) B (vertical) */
    public int gravity = 1;

    public int alignment = 1;

    /**
     * true draws an outlined frame with painted text; false fills the frame and cuts the text out
     * with DST_OUT.
     */
    public boolean bold = true;

    public String[] lines;
    /**
     * Background image URIs: index 0 is used when bold, index 1 otherwise.
     */
    public String[] lineTexts;

    /** font pattern (char) */
    public List<FontColBean> fonts;

    public static int toggleType(int type) {
        // 0 maps to TYPE_A and any other value to TYPE_B.
        return type == 0 ? TYPE_A : TYPE_B;
    }

    public static int toggleAlign(int orientation) {
        // ALIGN_A maps to 0 and any other value to 3, the sum of both constants.
        return orientation == ALIGN_A ? 0 : ALIGN_A + ALIGN_B;
    }

    public TextStyle(int type, int size, String text) {
        this.type = type;
        this.size = size;
        this.text = text;
    }

    public TextStyle setColor(int color) {
        this.color = color;
        return this;
    }

    public TextStyle setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TextStyle setFonts(List<FontColBean> fonts) {
        this.fonts = fonts;
        return this;
    }

    public TextStyle setSize(int size) {
        this.size = size;
        return this;
    }

    public TextStyle setText(String text) {
        this.text = text;
        return this;
    }

    public TextStyle setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TextStyle setType(int type) {
        this.type = type;
        return this;
    }

    public TextStyle setBold(boolean bold) {
        this.bold = bold;
        return this;
    }
}
