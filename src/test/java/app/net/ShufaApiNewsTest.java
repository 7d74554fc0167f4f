/*
 * Opens WebViewActivity on a news id and checks its news detail and the favorite menu item against
 * a fresh Server. Login state is set per test by the stored "token_new" preference. openNews
 * builds the screen and waits for newsDetail. clickFavorite resets the 1 s tap guard before each
 * click. await pumps the main looper for up to about 10 s. The last two tests stop the server to
 * reach the network error toasts.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.api.ApiConfig;
import app.dict.remote.SessionManager;
import server.Server;

/** CORE-3: WebViewActivity's news detail and collect/uncollect through ShufaApi against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ShufaApiNewsTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
        // ShufaApi.token and lastClickTime are static, so they are reset or they would carry over
        // from an earlier test.
        ShufaApi.token = null;
        WebViewActivity.lastClickTime = 0;
    }

    @After
    public void tearDown() {
        // Two tests stop the server early and set it to null.
        if (server != null) server.stop();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idle and a 10 ms sleep. The last check reports which step timed
        // out.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(what + " within 10 s", done.getAsBoolean());
    }

    private WebViewActivity openNews(int id) throws InterruptedException {
        // The id goes in as a String extra, and newsDetail later reads it back as the int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("id", String.valueOf(id))
                .putExtra("title", "资讯")
                .putExtra("actionBar", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Returns only once the detail has arrived, so callers can read newsDetail at once.
        await("news detail", () -> activity.newsDetail != null);
        return activity;
    }

    private void clickFavorite(WebViewActivity activity) {
        WebViewActivity.lastClickTime = 0; // the screen ignores a second tap within 1 s
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
    }

    @Test
    public void newsDetailLoadsThenFavoriteCollectsAndUncollects() throws Exception {
        WebViewActivity activity = openNews(11);
        assertEquals(11, activity.newsDetail.getInt("id"));
        assertFalse(activity.collected);
        // No token was stored: the detail call started the uuid login, which stores one.
        await("uuid login", () -> SessionManager.getStoredToken() != null);

        clickFavorite(activity);
        // The collected flag turns true and the success toast is the latest shown.
        await("collect", () -> activity.collected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // A second open reads the state back from the server.
        assertTrue(openNews(11).newsDetail.getBoolean("has_collect"));

        clickFavorite(activity);
        // Waits for the uncollect success toast, then checks the flag has turned back to false.
        await("uncollect", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.collected);
        assertFalse(openNews(11).newsDetail.getBoolean("has_collect"));
    }

    @Test
    public void refusedCollectLeavesTheNewsUncollected() throws Exception {
        // An expired token is stored, so no uuid login runs and the server refuses the collect.
        RuntimeEnvironment.getApplication().getSharedPreferences("cloudbrush", Context.MODE_PRIVATE)
                .edit().putString("token_new", "expired-token").commit();
        WebViewActivity activity = openNews(12);

        clickFavorite(activity);
        await("answer", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.collected);
    }

    @Test
    public void unreachableServerShowsTheNewsDetailError() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("cloudbrush", Context.MODE_PRIVATE)
                .edit().putString("token_new", "some-token").commit();
        // Stopped before the screen opens, so the detail request itself fails.
        server.stop();
        server = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("id", "11")
                .putExtra("actionBar", true);
        Robolectric.buildActivity(WebViewActivity.class, intent).setup();

        await("error toast", () -> "网络错误，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableServerShowsTheCollectError() throws Exception {
        // A stored token: no uuid login runs, whose failure would show its own toast after this one.
        RuntimeEnvironment.getApplication().getSharedPreferences("cloudbrush", Context.MODE_PRIVATE)
                .edit().putString("token_new", "some-token").commit();
        WebViewActivity activity = openNews(13);
        // Stopped after the detail loaded, so only the collect request fails.
        server.stop();
        server = null;

        clickFavorite(activity);
        await("error toast", () -> "网络错误，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.collected);
    }
}
