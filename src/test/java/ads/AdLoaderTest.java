/*
 * Covers two paths that give a feed ad its position id. The first test asks AdLoader.createFeedAd
 * for an id stored under a preferences key, first with nothing stored and then with a value. It
 * also builds an article row that carries its own unit id. The second test destroys a FeedAdView,
 * hands its listener a stub ad afterwards, and checks that the late ad is released without being
 * shown or reported.
 */
package ads;

import android.app.Activity;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

import java.util.ArrayList;
import java.util.Collections;

import ads.feed.FeedAdListener;
import ads.feed.FeedAdView;
import app.article.ArticleBaseAdapter;
import app.util.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** START-25: keyed callers read their position id from the bootstrap; an article's ad row hands its own. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void keyedCallersReadTheIdAndArticleRowsHandItIn() throws Exception {
        // Clears all stored preferences, so a value left by an earlier run can't satisfy the first
        // null check.
        PrefsUtils.sharedPreferences().edit().clear().commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing under "tieziPosId", createFeedAd gives null instead of a view.
        assertNull("no id stored under the key", AdLoader.createFeedAd(activity, "tieziPosId", "tieziPosIdType", 0, 0, null, true, false, false));
        PrefsUtils.putValue("tieziPosId", "945001");
        // Once the key holds "945001", the same call returns a FeedAdView whose codeId is that
        // stored value.
        FeedAdView keyed = (FeedAdView) AdLoader.createFeedAd(activity, "tieziPosId", "tieziPosIdType", 0, 0, null, true, false, false);
        assertEquals("945001", keyed.codeId);

        // An article row [101, unit type, unit id] asks for that unit.
        ArticleBaseAdapter adapter = new ArticleBaseAdapter(activity, null, new ArrayList<>(),
                Collections.singletonList(new JSONArray("[101, 1, \"946002\"]")), false);
        // Building the view at position 1 puts its FeedAdView in cardViews. Its codeId comes from
        // the row's third element, not from preferences.
        adapter.getView(1, null, new FrameLayout(activity));
        assertEquals("946002", ((FeedAdView) adapter.cardViews.get(1)).codeId);
    }

    @Test
    public void anAdLoadedAfterDestroyIsReleasedAndNotReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] loaded = {false};
        // loaded records whether onLoaded fires at any point.
        FeedAdView view = new FeedAdView(activity, "945001", null, new AdLoader.AdCallback() {
            @Override
            public void onLoaded(boolean success) {
                loaded[0] = true;
            }
        });
        // The view is destroyed before any ad arrives, so the load delivered below is late.
        view.destroy();
        boolean[] released = {false};
        View adView = new View(activity);
        // A stub ad whose destroy() marks it released and whose getAdView() hands back a bare
        // view, so its parent can be checked later.
        TTFeedAd ad = new TTFeedAd() {
            public int getInteractionType() { return 0; }
            public View getAdView() { return adView; }
            public void destroy() { released[0] = true; }
            public void render() { }
            public void setVideoAdListener(VideoAdListener listener) { }
            public void setExpressRenderListener(MediationExpressRenderListener listener) { }
            public void setDislikeCallback(Activity a, TTAdDislike.DislikeInteractionCallback callback) { }
        };
        // Delivers the late ad through a listener bound to the destroyed view.
        new FeedAdListener(view).onFeedAdLoad(Collections.singletonList(ad));
        assertTrue("the late ad is released", released[0]);
        // The view keeps no reference to the ad, leaves the ad view unattached, and never calls
        // onLoaded.
        assertNull(view.feedAd);
        assertNull(adView.getParent());
        assertFalse("no load result after destroy", loaded[0]);
    }
}
