/*
 * Receives the load result for one FeedAdView, reporting failures and installing a loaded ad into
 * the view's container. On success it releases any previous ad, reports success, attaches video,
 * render and dislike listeners built on itself, and then starts rendering.
 */
package ads.feed;

import app.util.AppLog;

import android.annotation.SuppressLint;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

public class FeedAdListener implements TTAdNative.FeedAdListener {
    public final FeedAdView feedAdView;

    public FeedAdListener(FeedAdView feedAdView) {
        this.feedAdView = feedAdView;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onError(int i, String s) {
        AppLog.logDebugObject(FeedAdView.TAG, String.format("onError, error code: %d, error msg: %s", i, s));
        // A load error reports failure, and onLoadResult then also dismisses the view.
        feedAdView.onLoadResult(false);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        AppLog.logDebugObject(FeedAdView.TAG, "onADLoaded: " + ads.size() + " interactionType: " + ads.get(0).getInteractionType());
        // An ad that arrives after destroy is released at once and reported to no one.
        if (feedAdView.destroyed) {
            ads.get(0).destroy();
            return;
        }
        // Only the first ad is used, matching the single-ad request; the old ad and its view are
        // released first so the container holds exactly one ad view.
        if (feedAdView.feedAd != null) {
            feedAdView.feedAd.destroy();
        }
        if (feedAdView.adContainer.getChildCount() > 0) {
            feedAdView.adContainer.removeAllViews();
        }
        feedAdView.feedAd = ads.get(0);
        feedAdView.adContainer.addView(feedAdView.feedAd.getAdView());
        feedAdView.onLoadResult(true);
        feedAdView.feedAd.setVideoAdListener(new VideoListener(this));
        feedAdView.feedAd.setExpressRenderListener(new RenderListener(this));
        feedAdView.feedAd.setDislikeCallback(feedAdView.activity, new DislikeListener(this));
        feedAdView.feedAd.render();
    }
}
