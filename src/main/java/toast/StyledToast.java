/*
 * Builds, but does not show, android.widget.Toast objects whose view is a padded, rounded
 * TextView; every public factory ends in make with one of three style colours, and the resource-id
 * overloads first resolve the text through the Context. The look also depends on the shared Config
 * singleton, read on each make call, so a setting changed there applies to every toast built
 * afterwards. Callers must call show() on the returned toast.
 */
package toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Styled toasts over android.widget.Toast: a rounded text view whose background colour tells the
 * style (success, normal, custom); gravity, offset and white background come from Config.
 */
public final class StyledToast {

    /**
     * ARGB colours, one per style; each is used as the background, or as the text colour when
     * Config asks for a white background.
     */
    private static final int COLOR_SUCCESS = 0xE0388E3C;
    private static final int COLOR_NORMAL = 0xE0353535;
    private static final int COLOR_CUSTOM = 0xE01976D2;

    private StyledToast() {
    }

    /**
     * Setters return this, so calls chain, as in getInstance().setGravity(g).setOffset(o).
     */
    public static final class Config {
        private static final Config INSTANCE = new Config();
        private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        /**
         * Used as the toast's y offset; the x offset is always 0.
         */
        private int offset = 0;
        private boolean whiteBackground = false;

        public static Config getInstance() {
            return INSTANCE;
        }

        public Config setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Config setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Config setWhiteBackground(boolean whiteBackground) {
            this.whiteBackground = whiteBackground;
            return this;
        }
    }

    private static Toast make(Context context, CharSequence text, int duration, int color) {
        Config config = Config.getInstance();
        Toast toast = new Toast(context);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 12 dp in pixels: at density 2 pad is 24, giving 48 px of side padding, 24 px top and
        // bottom, and a 24 px corner radius.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(pad);
        // With a white background the style colour moves to the text; OR-ing 0xFF000000 sets its
        // alpha byte to full, so the text is opaque whatever the colour's own alpha.
        if (config.whiteBackground) {
            bg.setColor(Color.WHITE);
            view.setTextColor(color | 0xFF000000);
        } else {
            bg.setColor(color);
            view.setTextColor(Color.WHITE);
        }
        view.setBackground(bg);
        toast.setView(view);
        // The duration is passed through unchecked; the overloads without one use
        // Toast.LENGTH_SHORT.
        toast.setDuration(duration);
        toast.setGravity(config.gravity, 0, config.offset);
        return toast;
    }

    /**
     * getText keeps any styling in the string resource, unlike getString.
     */
    private static CharSequence text(Context context, int resId) {
        return context.getText(resId);
    }

    public static Toast success(Context context, CharSequence text) {
        return make(context, text, Toast.LENGTH_SHORT, COLOR_SUCCESS);
    }

    public static Toast success(Context context, CharSequence text, int duration) {
        return make(context, text, duration, COLOR_SUCCESS);
    }

    public static Toast success(Context context, int resId) {
        return success(context, text(context, resId));
    }

    public static Toast success(Context context, int resId, int duration) {
        return success(context, text(context, resId), duration);
    }

    public static Toast normal(Context context, CharSequence text) {
        return make(context, text, Toast.LENGTH_SHORT, COLOR_NORMAL);
    }

    public static Toast normal(Context context, CharSequence text, int duration) {
        return make(context, text, duration, COLOR_NORMAL);
    }

    public static Toast normal(Context context, int resId) {
        return normal(context, text(context, resId));
    }

    public static Toast normal(Context context, int resId, int duration) {
        return normal(context, text(context, resId), duration);
    }

    public static Toast custom(Context context, CharSequence text) {
        return make(context, text, Toast.LENGTH_SHORT, COLOR_CUSTOM);
    }

    public static Toast custom(Context context, CharSequence text, int duration) {
        return make(context, text, duration, COLOR_CUSTOM);
    }

    public static Toast custom(Context context, int resId) {
        return custom(context, text(context, resId));
    }

    public static Toast custom(Context context, int resId, int duration) {
        return custom(context, text(context, resId), duration);
    }
}
