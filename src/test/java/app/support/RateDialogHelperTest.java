/*
 * Tests RateDialogHelper.shouldShowRate, which counts calls and returns true once the count
 * reaches the server-set maximum, and showRateDialog, whose buttons hold the prompt back. The
 * helper keeps its count, last prompt time and init flag in static fields, so setUp resets them,
 * sets the maximum to 3 and fixes the clock. Stored counts live in the "cloudbrush" preferences
 * under the helper's keys. Advancing ShadowSystemClock shows that the negative button holds the
 * prompt back for 30 days and the neutral button for about a year.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * CORE-9: rate prompt counters and 30/365-day suppression. app.support is instrumented so that
 * the helper's System.currentTimeMillis() follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.support")
public class RateDialogHelperTest {

    private static final long NOW = 1_765_000_000_000L;
    private Activity activity;

    @Before
    public void setUp() {
        // a present-day clock; the helper compares against stored epoch times
        SystemClock.setCurrentTimeMillis(NOW);
        // Makes the helper read the stored count again on its next call.
        RateDialogHelper.initialized = false;
        RateDialogHelper.rateQueryTimes = 0;
        RateDialogHelper.preRateTime = 0;
        // With a maximum of 3, the third call is the first to return true.
        RateDialogHelper.setMaxRateCount(3);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls shouldShowRate n times and returns only the last answer.
     */
    private boolean askTimes(int n) {
        boolean last = false;
        for (int i = 0; i < n; i++) last = RateDialogHelper.shouldShowRate(activity);
        return last;
    }

    @Test
    public void promptAfterTheServerCountThenLaterSuppressesFor30Days() {
        assertFalse(RateDialogHelper.shouldShowRate(activity));
        assertFalse(RateDialogHelper.shouldShowRate(activity));
        // The third call reaches the maximum of 3.
        assertTrue(RateDialogHelper.shouldShowRate(activity));

        RateDialogHelper.showRateDialog(activity);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("给我们评分", shadowOf(d).getTitle().toString());
        click(d, DialogInterface.BUTTON_NEGATIVE); // 再用用看
        assertFalse(d.isShowing());

        // Within 30 days of the negative button, no number of calls shows the prompt.
        assertFalse(askTimes(5));
        ShadowSystemClock.advanceBy(Duration.ofDays(31));
        // Past 30 days, three calls are needed again, as at the start: two return false and the
        // third returns true.
        assertFalse(askTimes(2));
        assertTrue(RateDialogHelper.shouldShowRate(activity));
    }

    @Test
    public void neverAskSkipsAboutAYear() {
        askTimes(3);
        RateDialogHelper.showRateDialog(activity);
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL); // 不再提醒
        ShadowSystemClock.advanceBy(Duration.ofDays(31));
        // 31 days is still inside the suppression, so three calls stay false.
        assertFalse(askTimes(3));
        ShadowSystemClock.advanceBy(Duration.ofDays(365));
        // 396 days in all passes the year, and three calls bring the prompt back.
        assertTrue(askTimes(3));
    }

    @Test
    public void zeroOrNegativeServerCountDisablesThePrompt() {
        RateDialogHelper.setMaxRateCount(0);
        // A maximum of 0 or below is stored as -1, which keeps shouldShowRate false however often
        // it is called.
        assertEquals(-1, RateDialogHelper.maxRateCount);
        assertFalse(askTimes(10));
    }

    @Test
    public void storedCountSurvivesARestartTheSameDayButResetsAfterADay() {
        long now = NOW;
        // Acts like a restart: a count of 2 stored one second ago, well under a day old.
        activity.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE).edit()
                .putInt(RateDialogHelper.queryTimesKey, 2)
                .putLong(RateDialogHelper.preRecordTimeKey, now - 1000).commit();
        assertTrue(RateDialogHelper.shouldShowRate(activity)); // 2 stored + this one

        // Forces the stored values to be read again, as after a restart.
        RateDialogHelper.initialized = false;
        activity.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE).edit()
                .putInt(RateDialogHelper.queryTimesKey, 2)
                .putLong(RateDialogHelper.preRecordTimeKey, now - RateDialogHelper.ONE_DAY_MILLIS - 1000).commit();
        // The stored time is just over a day old, so the stored count is dropped and this call
        // counts only as the first.
        assertFalse(RateDialogHelper.shouldShowRate(activity));
    }
}
