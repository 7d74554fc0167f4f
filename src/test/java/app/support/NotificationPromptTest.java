/*
 * Tests NotificationPrompt.checkPermissionPrompt, which uses a stored time and a server-set
 * interval to decide whether to show a dialog asking the user to turn notifications on. check()
 * calls the prompt and idles the main looper, then reports a dialog only if a new one is showing.
 * The clock starts at a fixed epoch time and is moved with ShadowSystemClock. Notifications are
 * switched on or off through the importance set on the NotificationManager shadow.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.util.PermissionHelper;
import app.util.PrefsUtils;

/**
 * CORE-10: the notification prompt that DiscoverFragment checks each time it is shown, every
 * pushRequestInterval seconds from the server config. app.support is instrumented so that
 * System.currentTimeMillis() follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.support")
public class NotificationPromptTest {

    /**
     * A fixed present-day epoch time in milliseconds, so stored times are compared against a known
     * start.
     */
    private static final long NOW = 1_765_000_000_000L;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        SystemClock.setCurrentTimeMillis(NOW);
        // Clears the helper's static instance so it is built again for this test's activity.
        PermissionHelper.instance = null;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        notificationsEnabled(false);
    }

    private void notificationsEnabled(boolean on) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_NONE makes notifications count as disabled for the app.
        shadowOf(nm).setImportance(on ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_NONE);
    }

    /** The prompt shown by this check, or null. */
    private Dialog check() {
        Dialog before = ShadowDialog.getLatestDialog();
        NotificationPrompt.checkPermissionPrompt(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Comparing with the dialog that was latest before the call keeps an older dialog that is
        // still showing from being taken as this check's prompt.
        return d != before && d != null && d.isShowing() ? d : null;
    }

    private static long storedTime() {
        // Returns 0 when no time has been stored yet.
        return PrefsUtils.getLong2(NotificationPrompt.PREF_PERMISSION_TIME_KEY, 0);
    }

    @Test
    public void promptsOncePerServerIntervalWhileNotificationsAreOff() {
        NotificationPrompt.setPromptInterval(3600 * 1000L); // pushRequestInterval 3600 s

        assertNull("the first check only records the time", check());
        long start = storedTime();
        // The stored time is at least NOW because the clock was set to NOW and only moves forward.
        assertTrue(start >= NOW);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        // 59 minutes after the first check is short of the 60-minute interval.
        assertNull(check());

        // Together with the earlier 59 minutes this makes the full hour, and the prompt appears.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        AlertDialog d = (AlertDialog) check();
        assertTrue("prompt after the interval", d != null);
        assertEquals("未开启推送通知，您可能错过精品书法帖推荐、用户福利消息",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Showing the prompt stores the current time, one hour after the first.
        assertTrue("the prompt restarts the interval", storedTime() >= start + 3600 * 1000L);

        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 稍后
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        // Only 30 minutes have passed since the prompt, so nothing shows.
        assertNull("the interval starts over after a prompt", check());
    }

    @Test
    public void noPromptWhenNotificationsAreOnOrTheServerDisablesIt() {
        NotificationPrompt.setPromptInterval(60 * 1000L);
        // The first check only stores the time.
        check();
        long start = storedTime();
        // Two days is far past the one-minute interval, so only the enabled notifications keep the
        // prompt away.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        notificationsEnabled(true);
        assertNull(check());

        notificationsEnabled(false);
        // A negative interval turns the prompt off.
        NotificationPrompt.setPromptInterval(-1 * 1000L); // the server's default, -1 s
        assertNull(check());
        assertEquals("no prompt keeps the old time", start, storedTime());
    }
}
