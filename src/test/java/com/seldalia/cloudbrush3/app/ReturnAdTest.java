/*
 * Checks when App's activity callbacks start AdActivity as the return ad. setUp clears the
 * preferences, resets App's static start counter and background time and the cached user, then
 * stores a position id and a 1 s interval. Each test drives App's start and stop callbacks, either
 * through a Robolectric activity's lifecycle or by calling them directly. It then asks adStarted
 * whether the next activity the application started was AdActivity. The cases are a short absence,
 * a long absence, an absence of exactly 1000 ms, an exempt page, a VIP user, and which splash
 * position and type AdActivity loads.
 */
package com.seldalia.cloudbrush3.app;

import android.app.Activity;
import android.content.Intent;

import com.seldalia.cloudbrush3.ad.AdActivity;
import com.seldalia.cloudbrush3.util.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.PrefsUtils;
import popup.AdExemptPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** START-2: App's activity callbacks start the return ad only after more than the interval in the background. */
@RunWith(RobolectricTestRunner.class)
public class ReturnAdTest {

    /** A page over which the return ad is never shown. */
    public static class ExemptPage extends Activity implements AdExemptPage {
    }

    @Before
    public void setUp() {
        // App's counters and the cached user are static fields, so they keep their values between
        // tests and each test resets them here along with the preferences.
        PrefsUtils.sharedPreferences().edit().clear().commit();
        App.startedCount = 0;
        App.backgroundTimeMillis = 0;
        UserHelper.cachedUserInfo = null;
        // What the bootstrap stores for a return ad: a position id and 1 s as the interval.
        PrefsUtils.putValue("hotStartPosId", "887001");
        // The interval of 1 is what makes 1000 ms the boundary tested below: sleeping 1100 ms
        // passes it, and an absence of 1001 ms passes it by one millisecond.
        PrefsUtils.putValue("hotStartPosInterval", 1L);
    }

    private static boolean adStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call, and a non-ad start is used up and reported as false.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null && AdActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void returnAdOnlyAfterMoreThanTheInterval() throws Exception {
        // setup runs create, start and resume, so App sees the first start of the process, which
        // must not show the ad.
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        assertFalse("never on the first start", adStarted());

        page.pause().stop();
        // Stopping the only started activity is what records the moment the app went to the
        // background.
        assertTrue(App.backgroundTimeMillis != 0);
        page.restart().resume();
        assertFalse("not after a short absence", adStarted());

        page.pause().stop();
        // 1100 ms is longer than the 1 s interval, so the next start counts as a return after a
        // long absence.
        Thread.sleep(1100);
        page.restart().resume();
        assertTrue("after more than the interval", adStarted());
    }

    @Test
    public void noReturnAdAfterExactlyTheInterval() {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity page = Robolectric.buildActivity(Activity.class).get();
        // exact counts the passes in which the clock did not move during onActivityStarted, so the
        // absence was exactly 1000 ms; the loop stops after 3 such passes or 500 tries.
        int exact = 0;
        for (int i = 0; i < 500 && exact < 3; i++) {
            long now = System.currentTimeMillis();
            App.backgroundTimeMillis = now - 1000;
            app.onActivityStarted(page);
            boolean ad = adStarted();
            if (System.currentTimeMillis() == now) {
                exact++;
                assertFalse("the absence must be strictly longer than the interval", ad);
            }
            // Stopping again balances the start, so the next pass starts from the background just
            // like this one.
            app.onActivityStopped(page);
        }
        // At least one pass must have hit the exact boundary, otherwise the strict check above
        // never ran.
        assertTrue(exact > 0);
        // 1001 ms is one millisecond over the interval, so here the ad must start.
        App.backgroundTimeMillis = System.currentTimeMillis() - 1001;
        app.onActivityStarted(page);
        assertTrue(adStarted());
    }

    @Test
    public void returnAdLoadsItsOwnPositionByItsOwnType() {
        // The launch ad is off; the return ad is a GDT splash: requested, no ad, back to the page.
        PrefsUtils.putValue("hotStartPosIdType", 1);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertNotNull("its splash was requested", ad.gdtSplashAd);
        assertEquals("887001", ad.getGdtSplashPosId());
        assertTrue(ad.isFinishing());

        // A launch GDT ad does not make a return ad of a type that has none.
        RuntimeEnvironment.getApplication().getSharedPreferences("cloudbrush", 0).edit()
                .putInt("startup_ad_type", 3).putString("startup_ad_gdt_splash_pos", "5001").commit();
        PrefsUtils.putValue("gdtPosVType", 1);
        PrefsUtils.putValue("hotStartPosIdType", 0);
        ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertNull(ad.gdtSplashAd);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void noReturnAdForVipOrOverExemptPage() {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity exempt = Robolectric.buildActivity(ExemptPage.class).get();
        App.backgroundTimeMillis = System.currentTimeMillis() - 5000;
        app.onActivityStarted(exempt);
        assertFalse("not over an AdExemptPage", adStarted());
        // Stopping the exempt page brings the start count back, so the VIP start below is counted
        // as 1.
        app.onActivityStopped(exempt);

        UserHelper.UserInfo vip = new UserHelper.UserInfo();
        // A VIP time far in the future makes UserHelper treat the saved user as a VIP.
        vip.setVip_time("2999-01-01 00:00:00");
        UserHelper.saveUserInfo(vip);
        Activity page = Robolectric.buildActivity(Activity.class).get();
        App.backgroundTimeMillis = System.currentTimeMillis() - 5000;
        app.onActivityStarted(page);
        assertFalse("not for a VIP user", adStarted());
        assertEquals("the count still goes up for a VIP user", 1, App.startedCount);
    }
}
