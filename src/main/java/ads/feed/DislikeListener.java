/*
 * Relays the feed ad's dislike choice: picking a reason logs it and dismisses the owning
 * FeedAdView, which destroys the ad and reports a close, while showing or cancelling the dislike
 * dialog does nothing.
 */
package ads.feed;

import app.util.AppLog;

import com.bytedance.sdk.openadsdk.TTAdDislike;

public class DislikeListener implements TTAdDislike.DislikeInteractionCallback {
    public final FeedAdListener listener;

    public DislikeListener(FeedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onSelected(int position, String value, boolean enforce) {
        AppLog.logDebugObject(FeedAdView.TAG, "onAdDislike: " + value);
        listener.feedAdView.dismiss();
    }

    @Override
    public void onCancel() {
    }
}
