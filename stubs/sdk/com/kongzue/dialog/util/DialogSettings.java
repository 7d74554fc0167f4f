// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// same-named class with the members the app calls.
package com.kongzue.dialog.util;

public final class DialogSettings {

    public enum STYLE {
        STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS, STYLE_MIUI
    }

    /** Default style of new dialogs. */
    public static STYLE style = STYLE.STYLE_MATERIAL;

    private DialogSettings() {
    }
}
