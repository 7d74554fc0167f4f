/*
 * Refresh header exposing getters and setters for the pulling, release and refreshing captions,
 * which are held in RefreshHeaderBase fields. Only setTextPulling updates textView immediately;
 * the other setters just store the value.
 */
package app.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.header.RefreshHeaderBase;

public class PullToRefreshHeader extends RefreshHeaderBase {

    public PullToRefreshHeader(Context context) {
        super(context);
    }

    public PullToRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextPulling() {
        return textPulling;
    }

    public void setTextPulling(String textPulling) {
        this.textPulling = textPulling;
        // In the layout editor the view shows the refreshing caption instead of the new pulling
        // one.
        if (isInEditMode()) {
            textView.setText(textRefreshing);
        } else {
            textView.setText(textPulling);
        }
    }

    public String getTextRelease() {
        return textRelease;
    }

    public void setTextRelease(String textRelease) {
        this.textRelease = textRelease;

    }

    public String getTextRefreshing() {
        return textRefreshing;
    }

    public void setTextRefreshing(String textRefreshing) {
        this.textRefreshing = textRefreshing;
    }
}
