/*
 * Tests ActivityBanner, a static holder of a banner image and address loaded from the server's
 * bootstrap config, and how HomeActivity's first pager page and the banner's open action use it.
 * setUp resets the static banner fields and SessionManager's bootstrap state, so each test starts
 * without a banner. It also points all API base URLs at a local server and registers a browser
 * activity for http and https view intents. Started intents are read from the shadow application,
 * after draining any that are already queued.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.app.HomeActivity;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.api.ApiConfig;
import app.dict.remote.SessionManager;
import host.Screens;
import server.Server;

/**
 * CORE-12: the activity banner named by the server's bootstrap config shows on the dictionary
 * page, and a tap opens its address (site addresses in ExternalWebActivity, others in a browser).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBannerTest {

    private Server server;
    /**
     * Shadow of the application, used to read the intents that the code under test starts.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
        // These statics outlive a test, so they are cleared to keep a banner from an earlier test
        // out of this one.
        ActivityBanner.activityImage = null;
        ActivityBanner.activityUrl = null;
        // Resets the bootstrap-in-progress flag and drops queued callbacks so state left by an
        // earlier test does not affect this test's bootstrap call.
        SessionManager.bootstrapping.set(false);
        SessionManager.bootstrapCallbacks.clear();
        // A browser on the device, so that a non-site address has somewhere to go.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // The filter needs CATEGORY_DEFAULT, which implicit activity starts carry, and it accepts
        // both http and https addresses.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerFromServerConfigShowsOnDictPageAndTapOpensItsUrl() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The voice_hint view in the first pager fragment is the banner's slot on the dictionary
        // page; it starts hidden because no banner is loaded yet.
        View hint = home.pagerAdapter.getFragment(0).getView().findViewById(R.id.voice_hint);
        assertEquals(View.GONE, hint.getVisibility());

        boolean[] done = {false};
        // The callback only sets a flag; waitUntil polls it for up to 10 s, and idling the main
        // looper afterwards lets UI updates posted by the bootstrap run.
        SessionManager.bootstrap((e, s) -> done[0] = true);
        assertTrue(Screens.waitUntil(() -> done[0], 10000));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ActivityBanner.hasActivityBanner());
        // The address comes from the local server's config, so it starts with that server's base
        // URL.
        assertEquals(server.baseUrl() + "/html/activity.html", ActivityBanner.activityUrl);
        assertEquals("event 501 shows the banner", View.VISIBLE, hint.getVisibility());

        // Empties the queue of intents started during setup so the next read returns only the
        // tap's intent.
        while (app.getNextStartedActivity() != null) { }
        hint.performClick();
        // The server's address is not treated as a site address, so the tap goes out as a plain
        // ACTION_VIEW intent that the registered browser can take.
        Intent opened = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl() + "/html/activity.html", opened.getDataString());
    }

    @Test
    public void siteAddressOpensInTheAppWebScreen() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Loads a config directly, without the bootstrap request; both fields are present, so a
        // banner exists.
        ActivityBanner.loadActivityBanner(new JSONObject()
                .put("activityImage", "https://img.webhost.example/a.jpg")
                .put("activityUrl", "https://m.webhost.example/act"));
        while (app.getNextStartedActivity() != null) { }
        ActivityBanner.openActivityUrl();
        Intent opened = app.getNextStartedActivity();
        // A site address is routed explicitly to ExternalWebActivity, with the address passed in
        // the "url" extra.
        assertEquals(ExternalWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.webhost.example/act", opened.getStringExtra("url"));
    }

    @Test
    public void configWithoutBannerHidesItAndTapDoesNothing() throws Exception {
        // A config with an image but no activityUrl counts as having no banner.
        ActivityBanner.loadActivityBanner(new JSONObject().put("activityImage", "x.jpg"));
        assertFalse(ActivityBanner.hasActivityBanner());
        Robolectric.buildActivity(HomeActivity.class).setup();
        while (app.getNextStartedActivity() != null) { }
        ActivityBanner.openActivityUrl();
        // With no banner, opening starts nothing.
        assertNull(app.getNextStartedActivity());
    }
}
