// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// same-named class on android.app.Dialog with the members the app calls: a list of choices at the
// bottom of the screen, with a cancel row.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomMenu extends BaseDialog {

    private CharSequence title;
    private final List<String> menuTextList = new ArrayList<>();
    private String cancelButtonText = "取消";
    private OnMenuItemClickListener onMenuItemClickListener;

    protected BottomMenu(Activity activity) {
        super(activity);
    }

    public static BottomMenu build(Activity activity) {
        return new BottomMenu(activity);
    }

    public static BottomMenu show(Activity activity, String[] menuTexts, OnMenuItemClickListener listener) {
        BottomMenu menu = build(activity).setMenuTextList(menuTexts).setOnMenuItemClickListener(listener);
        menu.show();
        return menu;
    }

    @Override
    protected Dialog createDialog() {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView titleView = row(title, 0xFF888888);
            titleView.setTextSize(13);
            root.addView(titleView);
        }
        for (int i = 0; i < menuTextList.size(); i++) {
            final int index = i;
            final String text = menuTextList.get(i);
            TextView item = row(text, 0xFF222222);
            item.setOnClickListener(v -> {
                doDismiss();
                if (onMenuItemClickListener != null) onMenuItemClickListener.onClick(text, index);
            });
            root.addView(item);
        }
        View gap = new View(activity);
        gap.setBackgroundColor(0xFFEEEEEE);
        root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
        TextView cancel = row(cancelButtonText, 0xFF666666);
        cancel.setOnClickListener(v -> doDismiss());
        root.addView(cancel);
        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private TextView row(CharSequence text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp(52));
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * The style is stored, but this stub's createDialog never reads it, so every style draws the
     * same plain white list with a grey cancel row. In Kongzue DialogV3 the style chooses a
     * different bottom-menu look, such as the iOS or MIUI layout.
     */
    public BottomMenu setStyle(DialogSettings.STYLE style) {
        this.style = style;
        return this;
    }

    public BottomMenu setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public BottomMenu setMenuTextList(String[] texts) {
        menuTextList.clear();
        menuTextList.addAll(Arrays.asList(texts));
        return this;
    }

    public BottomMenu setMenuTextList(List<String> texts) {
        menuTextList.clear();
        menuTextList.addAll(texts);
        return this;
    }

    public BottomMenu setCancelButtonText(String text) {
        this.cancelButtonText = text;
        return this;
    }

    public BottomMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
        return this;
    }

    public BottomMenu setCancelable(boolean cancelable) {
        applyCancelable(cancelable);
        return this;
    }
}
