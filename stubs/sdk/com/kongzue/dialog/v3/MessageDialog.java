// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// same-named class on android.app.Dialog with the members the app calls. Setters may be called
// before or after show(); the views are refreshed.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {

    private CharSequence title;
    private CharSequence message;
    private String okText = "确定";
    private String cancelText;
    private String otherText;
    private OnDialogButtonClickListener onOkListener;
    private OnDialogButtonClickListener onCancelListener;
    private OnDialogButtonClickListener onOtherListener;

    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;
    private Button otherButton;

    protected MessageDialog(Activity activity) {
        super(activity);
    }

    public static MessageDialog build(Activity activity) {
        return new MessageDialog(activity);
    }

    public static MessageDialog show(Activity activity, CharSequence title, CharSequence message) {
        MessageDialog dialog = build(activity).setTitle(title).setMessage(message);
        dialog.show();
        return dialog;
    }

    public static MessageDialog show(Activity activity, CharSequence title, CharSequence message, String okText) {
        MessageDialog dialog = build(activity).setTitle(title).setMessage(message).setOkButton(okText);
        dialog.show();
        return dialog;
    }

    public static MessageDialog show(Activity activity, CharSequence title, CharSequence message, String okText, String cancelText) {
        MessageDialog dialog = build(activity).setTitle(title).setMessage(message)
                .setOkButton(okText).setCancelButton(cancelText);
        dialog.show();
        return dialog;
    }

    @Override
    protected Dialog createDialog() {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        root.setBackground(panelBackground());
        root.setMinimumWidth(dp(280));

        titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // In this stub the style only centres the title and message for non-Material styles, and
        // panelBackground tints the panel. Kongzue DialogV3 instead gives each of its Material,
        // Kongzue, iOS and MIUI styles its own dialog layout.
        if (style != DialogSettings.STYLE.STYLE_MATERIAL) titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(activity);
        messageView.setTextSize(15);
        messageView.setTextColor(0xFF444444);
        messageView.setPadding(0, dp(12), 0, dp(12));
        if (style != DialogSettings.STYLE.STYLE_MATERIAL) messageView.setGravity(Gravity.CENTER);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        otherButton = makeButton(buttons);
        cancelButton = makeButton(buttons);
        okButton = makeButton(buttons);
        okButton.setTextColor(0xFF1976D2);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        okButton.setOnClickListener(v -> onButton(onOkListener, v));
        cancelButton.setOnClickListener(v -> onButton(onCancelListener, v));
        otherButton.setOnClickListener(v -> onButton(onOtherListener, v));

        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        refresh();
        return d;
    }

    private Button makeButton(LinearLayout parent) {
        Button b = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        b.setAllCaps(false);
        b.setTextColor(0xFF666666);
        parent.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return b;
    }

    private void onButton(OnDialogButtonClickListener listener, View v) {
        if (listener == null || !listener.onClick(this, v)) {
            doDismiss();
        }
    }

    private void refresh() {
        runOnMain(() -> {
            if (titleView == null) return;
            titleView.setText(title);
            titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
            setButton(okButton, okText);
            setButton(cancelButton, cancelText);
            setButton(otherButton, otherText);
        });
    }

    private static void setButton(Button b, String text) {
        b.setText(text);
        b.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public MessageDialog setTitle(CharSequence title) {
        this.title = title;
        refresh();
        return this;
    }

    public MessageDialog setMessage(CharSequence message) {
        this.message = message;
        refresh();
        return this;
    }

    public MessageDialog setOkButton(String text) {
        this.okText = text;
        refresh();
        return this;
    }

    public MessageDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        this.onOkListener = listener;
        return setOkButton(text);
    }

    public MessageDialog setOkButton(int textRes, OnDialogButtonClickListener listener) {
        return setOkButton(activity.getString(textRes), listener);
    }

    public MessageDialog setCancelButton(String text) {
        this.cancelText = text;
        refresh();
        return this;
    }

    public MessageDialog setCancelButton(String text, OnDialogButtonClickListener listener) {
        this.onCancelListener = listener;
        return setCancelButton(text);
    }

    public MessageDialog setOtherButton(String text, OnDialogButtonClickListener listener) {
        this.otherText = text;
        this.onOtherListener = listener;
        refresh();
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        this.onOkListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public MessageDialog setStyle(DialogSettings.STYLE style) {
        this.style = style;
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        applyCancelable(cancelable);
        return this;
    }

    public MessageDialog setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
        return this;
    }

    public MessageDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }
}
