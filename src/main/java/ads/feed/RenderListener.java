/*
 * Reacts to the express render of a loaded feed ad: a failed render dismisses the FeedAdView,
 * while a shown or successfully rendered ad reports exposure through onExposed, which forwards it
 * only once.
 */
package ads.feed;

import app.util.AppLog;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

public class RenderListener implements MediationExpressRenderListener {
    public final FeedAdListener listener;

    public RenderListener(FeedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdShow() {
        AppLog.logDebugObject(FeedAdView.TAG, "onAdShow");
        AppLog.logDebugObject(FeedAdView.TAG, "onRenderSuccess");
        // The close view is hidden once the ad is actually on screen.
        listener.feedAdView.closeView.setVisibility(View.GONE);
        listener.feedAdView.onExposed();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onRenderFail(View view, String msg, int code) {
        AppLog.logDebugObject(FeedAdView.TAG, String.format("onRenderFail, error code: %d, error msg: %s", code, msg));
        listener.feedAdView.dismiss();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height, boolean hasSetHeight) {
        AppLog.logDebugObject(FeedAdView.TAG, "onRenderSuccess");
        //返回view的宽高 单位 dp
        final float mla = listener.feedAdView.activity.getResources().getDisplayMetrics().density;
        final float specHeight = listener.feedAdView.adSize.height * mla;
        if (height <= 0 || specHeight <= height * mla) {
            listener.feedAdView.contentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        listener.feedAdView.onExposed();
    }
}
