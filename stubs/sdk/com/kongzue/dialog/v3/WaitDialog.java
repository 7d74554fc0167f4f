// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// same-named class with the members the app calls: a spinner with an optional message.
package com.kongzue.dialog.v3;

import android.app.Activity;

public class WaitDialog extends TipDialog {

    protected WaitDialog(Activity activity, CharSequence message) {
        super(activity, message, true);
    }

    public static WaitDialog show(Activity activity, CharSequence message) {
        WaitDialog dialog = new WaitDialog(activity, message);
        dialog.replaceCurrent();
        return dialog;
    }
}
