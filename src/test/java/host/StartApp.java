/*
 * Starts the local server, passes its base URL and the chosen tab to a single JUnit test through
 * system properties, runs that test under Robolectric, and exits with 0 or 1 according to the
 * result. The test points the app's API at that URL and opens the launcher activity. It expects
 * the agreement dialog, clicks agree, and follows each started activity until HomeActivity
 * appears. It then taps the chosen bottom navigation tab, logs the visible texts and saves
 * pictures. Finally it launches again and expects no new dialog and a direct start of
 * HomeActivity. Screens supplies the looper driving, text reading and picture saving.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seldalia.cloudbrush3.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The start: `mvn -q test-compile exec:exec -Dtab=N` (N = home tab 0..4). Starts the replacement
 * server, then starts the app in Robolectric from its launcher intent and walks through it as a
 * user: agreement, home, the chosen tab, and a second start.
 */
public class StartApp {
    /**
     * These system property keys carry the server URL and the tab from main into the test, because
     * JUnitCore runs Walk without passing it any arguments.
     */
    static final String BASE_URL = "host.baseUrl";
    static final String TAB = "host.tab";
    /**
     * Fully qualified class name that each started intent's component is compared with, to tell
     * when the walk has reached the home screen.
     */
    static final String HOME = "com.seldalia.cloudbrush3.app.HomeActivity";
    /**
     * Indexed by the tab number 0..4, so the order here decides which navigation item each tab
     * argument taps.
     */
    static final int[] TAB_ITEMS = {R.id.navigation_home, R.id.navigation_discover,
            R.id.navigation_calligraphy_camera, R.id.navigation_library, R.id.navigation_my};

    public static void main(String[] args) throws Exception {
        int tab = 0;
        // Only a single digit from 0 to 4 after trimming is taken; anything else, such as "7" or
        // "2x", leaves tab 0, which keeps TAB_ITEMS[tab] in range.
        if (args.length > 0 && args[0].trim().matches("[0-4]")) tab = Integer.parseInt(args[0].trim());
        server.Server srv = server.Server.start(0);
        System.out.println("[start] replacement server: " + srv.baseUrl());
        System.setProperty(BASE_URL, srv.baseUrl());
        System.setProperty(TAB, String.valueOf(tab));
        Result r;
        try {
            // Runs only Walk.start; the finally stops the server even when the run throws.
            r = new JUnitCore().run(Request.method(Walk.class, "start"));
        } finally {
            srv.stop();
        }
        for (Failure f : r.getFailures()) {
            System.out.println("[start] FAILED: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.out.println("[start] " + (r.wasSuccessful() ? "OK" : "FAILED"));
        // The exit status follows the test result, so the calling build sees a failed walk as a
        // failed command.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    static void say(String s) {
        System.out.println("[start] " + s);
    }

    /**
     * The AssertionError is recorded by JUnit as a failure whose message is the step text, which
     * main then prints.
     */
    static void check(boolean ok, String step) {
        if (!ok) throw new AssertionError(step);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    public static class Walk {
        @Test
        public void start() throws Exception {
            // The app's own setting, inside the app's class loader.
            app.api.ApiConfig.setAllBaseUrls(System.getProperty(BASE_URL));
            // Falls back to tab 0 when the property is absent, for example when Walk is run by a
            // test runner instead of through main.
            int tab = Integer.parseInt(System.getProperty(TAB, "0"));

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            check(launch != null && launch.getComponent() != null, "no launcher intent in the manifest");
            say("launcher: " + launch.getComponent().getClassName());

            // First start (fresh install).
            Activity load = open(launch);
            // Polls for up to 3 s for any dialog; the latest dialog is then taken to be the
            // agreement.
            Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
            Dialog agreement = ShadowDialog.getLatestDialog();
            check(agreement != null && agreement.isShowing(), "first start: no agreement dialog");
            say("first start: agreement dialog shown");
            for (String t : Screens.visibleTexts(agreement.getWindow().getDecorView())) say("  agreement text: " + t);
            File p1 = Screens.savePicture(load, agreement, "target/start-1-agreement.png");
            say("picture: " + p1.getPath());

            View agree = agreement.findViewById(R.id.but_ok);
            check(agree != null, "agreement: no agree view (but_ok)");
            say("click agree: " + Screens.visibleTexts(agree));
            agree.performClick();

            // Each activity started before HomeActivity is opened in turn until an intent for HOME
            // arrives. Every wait is bounded at 20 s, and a null intent ends the loop so the check
            // below fails.
            Intent next = Screens.waitForStartedActivity(20000);
            while (next != null && !HOME.equals(next.getComponent().getClassName())) {
                say("started: " + next.getComponent().getClassName());
                open(next);
                next = Screens.waitForStartedActivity(20000);
            }
            check(next != null, "after agreeing: HomeActivity was not started");
            say("started: " + next.getComponent().getClassName());

            AppCompatActivity home = (AppCompatActivity) open(next);
            BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
            View item = nav.findViewById(TAB_ITEMS[tab]);
            // When no view carries the item id, this falls back to the tab-th child of the
            // navigation view's first child.
            if (item == null) item = ((ViewGroup) nav.getChildAt(0)).getChildAt(tab);
            say("click tab " + tab + ": " + Screens.visibleTexts(item));
            item.performClick();
            View decor = home.getWindow().getDecorView();
            // Waits at least 2.5 s, then until the visible texts stay unchanged for 1.5 s, and
            // gives up after 12 s, so the loaded content of the tab is what gets logged and saved.
            Screens.settle(decor, 2500, 1500, 12000);
            CharSequence barTitle = home.getSupportActionBar() != null ? home.getSupportActionBar().getTitle() : null;
            say("home tab " + tab + " title: " + (barTitle != null ? barTitle : home.getTitle()));
            List<String> texts = Screens.visibleTexts(decor);
            for (String t : texts) say("  text: " + t);
            File p2 = Screens.savePicture(home, null, "target/start-2-home-tab" + tab + ".png");
            say("picture: " + p2.getPath());

            // Second start: the launcher intent again.
            int dialogs = ShadowDialog.getShownDialogs().size();
            open(launch);
            Intent again = Screens.waitForStartedActivity(20000);
            boolean noAgreement = ShadowDialog.getShownDialogs().size() == dialogs;
            say("second start: agreement dialog " + (noAgreement ? "not shown" : "SHOWN"));
            check(noAgreement, "second start: the agreement was shown again");
            // If again is null, the message shows "null" through string concatenation, and the
            // check fails before the line that reads its component.
            check(again != null && HOME.equals(again.getComponent().getClassName()),
                    "second start: did not go home (" + again + ")");
            say("second start: went straight to " + again.getComponent().getClassName());
        }

        /**
         * Builds the activity named by the intent's component and drives it through setup (create,
         * start, resume, visible). It then runs the main looper for about 300 ms; the supplier
         * never returns true, so that wait always lasts until its timeout.
         */
        static Activity open(Intent intent) throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            Screens.waitUntil(() -> false, 300);
            return c.get();
        }
    }
}
