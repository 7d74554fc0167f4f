/*
 * Builds a bottom-sheet dialog holding the author picker above a row of two equal-width buttons,
 * sized to the full screen width and two thirds of the screen height. The constructor wires
 * everything up front. toggle then shows or hides that same dialog, calling the listener's onReset
 * just before each show. The left button only clears the picker, while the right one closes the
 * dialog first and then calls onConfirm.
 */
package filter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldalia.cloudbrush3.gtie.view.GoodTieCategory.GoodTieCategoryAuthorGrpList;

import app.util.ScreenUtils;

/**
 * Author filter of the good-tie page: a dialog (so back closes it) holding the author picker of
 * the current font, with "重置" and "确定".
 */
public class FilterPanel {

    public interface FilterPanelListener {
        void onReset();

        void onConfirm();
    }

    public final Activity activity;
    public final FilterPanelListener listener;
    public final GoodTieCategoryAuthorGrpList picker;
    public Dialog dialog;

    public FilterPanel(Activity activity, FilterPanelListener listener) {
        this.activity = activity;
        this.listener = listener;
        picker = new GoodTieCategoryAuthorGrpList(activity);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xff1a1c20);
        // Height 0 with weight 1 lets the picker take all the space left above the button row.
        root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView reset = makeButton("重置", 0xff333333);
        TextView confirm = makeButton("确定", 0xffc8a063);
        // Width 0 and weight 1 split the row evenly between the two 44dp buttons.
        buttons.addView(reset, new LinearLayout.LayoutParams(0, ScreenUtils.dpToPx(44), 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ScreenUtils.dpToPx(44), 1));
        root.addView(buttons);

        reset.setOnClickListener(v -> picker.reset());
        // dialog is assigned further down; the lambda only reads it on a click, by which time it
        // is set.
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onConfirm();
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // getWindow can return null, in which case window sizing is skipped; otherwise a
        // 1920px-tall screen gives a 1280px-high sheet.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight() * 2 / 3);
        }
    }

    private TextView makeButton(String text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(color);
        return tv;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void toggle() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            listener.onReset();
            dialog.show();
        }
    }
}
