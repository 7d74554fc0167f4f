/*
 * Wraps a given view in a Dialog with the BoxDialog style. When the dialog is created, its window
 * is placed at the center, top or bottom and stretched to full width, with height fitting the
 * content.
 */
package ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalvevel.cloudbrushcore.R;

public class GravityDialog extends Dialog {

    public enum Gravity {
        CENTER, TOP, BOTTOM;

        public static Gravity[] all() {
            return new Gravity[]{CENTER, TOP, BOTTOM};
        }
    }

    public final View view;
    public Gravity gravity = Gravity.CENTER;

    public GravityDialog(Context context, View view) {
        super(context, R.style.BoxDialog);
        this.view = view;
    }

    @SuppressLint({"RtlHardcoded"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a null view, no content is set and the window keeps the style's placement and size.
        if (view != null) {
            setContentView(view);
            Window window = getWindow();

            // The public gravity field is read only here, so changing it has an effect only before
            // the dialog is first created.
            switch (gravity) {
                case CENTER:
                    window.setGravity(android.view.Gravity.CENTER);
                    break;
                case TOP:
                    window.setGravity(android.view.Gravity.TOP);
                    break;
                case BOTTOM:
                    window.setGravity(android.view.Gravity.BOTTOM);
                    break;
            }

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
        }
    }

    public GravityDialog(Context context, View view, Gravity gravity) {
        super(context, R.style.BoxDialog);
        this.view = view;
        this.gravity = gravity;
    }
}
