package ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.seldalia.cloudbrush3.util.UserHelper;

import ads.feed.FeedAdContainer;
import ads.feed.FeedAdView;
import app.util.PrefsUtils;

/**
 * Creates feed ad views for the position ids the server bootstrap stored in preferences, or for a
 * position id handed in as it is (an article's ad row). No ad is created for VIP users or when the
 * position id is empty.
 */
public final class AdLoader {

    private AdLoader() {
    }

    /**
     * Ad lifecycle callbacks of a FeedAdView: onLoaded once with the load result, onShow once
     * when the ad is exposed, onClose once when the ad view is dismissed.
     */
    public interface AdCallback {
        default void onLoaded(boolean success) {
        }

        default void onShow() {
        }

        default void onClose() {
        }
    }

    /**
     * posIdKey is the preference key of the position id, or the id itself when it is all digits.
     * posTypeKey names the ad network type of the position; only one network stand-in exists,
     * so it is not read. The three trailing flags of the callers are not used either.
     *
     * @return the ad host, or null when there is no ad to show
     */
    @Nullable
    public static FeedAdContainer createFeedAd(Activity activity, String posIdKey, String posTypeKey,
                                               float widthDp, float heightDp, @Nullable AdCallback callback,
                                               boolean flag1, boolean flag2, boolean flag3) {
        if (activity == null || UserHelper.isVipActive()) {
            return null;
        }
        String posId = TextUtils.isDigitsOnly(posIdKey) ? posIdKey : PrefsUtils.getString3(posIdKey, "");
        if (StringUtils.isEmpty(posId)) {
            return null;
        }
        return new FeedAdView(activity, posId, new FeedAdView.AdSize(widthDp, heightDp), callback);
    }

    @Nullable
    public static FeedAdContainer create(Activity activity, String posIdKey, String posTypeKey,
                                         float widthDp, float heightDp, @Nullable AdCallback callback,
                                         boolean flag1, boolean flag2, boolean flag3) {
        return createFeedAd(activity, posIdKey, posTypeKey, widthDp, heightDp, callback, flag1, flag2, flag3);
    }

    @Nullable
    public static FeedAdContainer createAd(Activity activity, String posIdKey, String posTypeKey,
                                           float widthDp, float heightDp, @Nullable AdCallback callback,
                                           boolean flag1, boolean flag2, boolean flag3) {
        return createFeedAd(activity, posIdKey, posTypeKey, widthDp, heightDp, callback, flag1, flag2, flag3);
    }

    @Nullable
    public static FeedAdContainer loadFeedAd(Activity activity, String posIdKey, String posTypeKey,
                                             float widthDp, float heightDp, @Nullable AdCallback callback,
                                             boolean flag1, boolean flag2, boolean flag3) {
        return createFeedAd(activity, posIdKey, posTypeKey, widthDp, heightDp, callback, flag1, flag2, flag3);
    }
}
