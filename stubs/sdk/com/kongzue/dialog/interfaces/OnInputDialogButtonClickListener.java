// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// same-named interface with the members the app calls.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

/** Button click of an input dialog with the typed text; return true to keep the dialog open. */
public interface OnInputDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
