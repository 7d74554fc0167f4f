// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// same-named class on android.app.Dialog with the members the app calls.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

/** A dialog with a title, a text field and OK / cancel buttons that receive the typed text. */
public class InputDialog extends BaseDialog {

    private CharSequence title;
    private CharSequence message;
    private String inputText;
    private String okText = "确定";
    private String cancelText = "取消";
    private OnInputDialogButtonClickListener onOkListener;
    private OnInputDialogButtonClickListener onCancelListener;
    private EditText editText;

    protected InputDialog(Activity activity) {
        super(activity);
    }

    public static InputDialog build(Activity activity) {
        return new InputDialog(activity);
    }

    public static InputDialog show(Activity activity, CharSequence title, CharSequence message) {
        InputDialog dialog = build(activity).setTitle(title).setMessage(message);
        dialog.show();
        return dialog;
    }

    @Override
    protected Dialog createDialog() {
        // One fixed layout is built in code whatever the style, with only the panel colour
        // following it, unlike the library, which gives each style its own dialog look.
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        root.setBackground(panelBackground());
        root.setMinimumWidth(dp(280));

        TextView titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        if (message != null) {
            TextView messageView = new TextView(activity);
            messageView.setTextColor(0xFF444444);
            messageView.setText(message);
            root.addView(messageView);
        }

        editText = new EditText(activity);
        editText.setText(inputText);
        if (inputText != null) editText.setSelection(inputText.length());
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        cancel.setText(cancelText);
        cancel.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        Button ok = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        ok.setText(okText);
        ok.setTextColor(0xFF1976D2);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ok.setOnClickListener(v -> onButton(onOkListener, v));
        cancel.setOnClickListener(v -> onButton(onCancelListener, v));

        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return d;
    }

    private void onButton(OnInputDialogButtonClickListener listener, View v) {
        String text = editText.getText().toString();
        if (listener == null || !listener.onClick(this, v, text)) {
            doDismiss();
        }
    }

    public InputDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public InputDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public InputDialog setInputText(String inputText) {
        this.inputText = inputText;
        return this;
    }

    public InputDialog setOkButton(String text, OnInputDialogButtonClickListener listener) {
        this.okText = text;
        this.onOkListener = listener;
        return this;
    }

    public InputDialog setCancelButton(String text, OnInputDialogButtonClickListener listener) {
        this.cancelText = text;
        this.onCancelListener = listener;
        return this;
    }

    public InputDialog setCancelable(boolean cancelable) {
        applyCancelable(cancelable);
        return this;
    }
}
