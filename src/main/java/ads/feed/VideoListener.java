/*
 * Logs video playback events of the loaded feed ad under the shared tag without touching view
 * state; resume and progress updates are ignored.
 */
package ads.feed;

import app.util.AppLog;

import com.bytedance.sdk.openadsdk.TTFeedAd;

public class VideoListener implements TTFeedAd.VideoAdListener {

    public final FeedAdListener listener;

    public VideoListener(FeedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoAdStartPlay(TTFeedAd ad) {
        AppLog.logDebugObject(FeedAdView.TAG, "onVideoAdStartPlay");
    }

    @Override
    public void onVideoAdPaused(TTFeedAd ad) {
        AppLog.logDebugObject(FeedAdView.TAG, "onVideoAdPaused");
    }

    @Override
    public void onVideoAdContinuePlay(TTFeedAd ad) {

    }

    @Override
    public void onProgressUpdate(long current, long duration) {

    }

    @Override
    public void onVideoLoad(TTFeedAd ad) {
        AppLog.logDebugObject(FeedAdView.TAG, "onVideoLoad");
    }

    @Override
    public void onVideoError(int errorCode, int extraCode) {
        // Video errors are only logged and do not dismiss the view, unlike load or render
        // failures.
        AppLog.logDebugObject(FeedAdView.TAG, "onVideoError code: " + errorCode + " code2: " + extraCode);
    }

    @Override
    public void onVideoAdComplete(TTFeedAd ad) {
        AppLog.logDebugObject(FeedAdView.TAG, "onVideoAdComplete");
    }
}
