// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// same-named interface with the members the app calls.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

/** Button click of a dialog; return true to keep the dialog open. */
public interface OnDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v);
}
