/*
 * Tests the smart-push switch of MessageSettingActivity and PushSettings.setSmartPushClosed
 * against a local server. A change stores the value, posts an EventMessage with code 131 whose arg
 * is 1 when closed and 0 when open, and resends the user info with a matching smartPush value.
 * setUp clears the preferences, replaces SignedApiRequest's client with one that logs each
 * getUserInfo query and status, registers an EventBus listener and logs in. Requests finish on
 * other threads, so waitFor idles the main looper and sleeps in a loop until its condition holds.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.seldalia.cloudbrush3.me.MessageSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.api.ApiConfig;
import app.api.SignedApiRequest;
import app.dict.remote.SessionManager;
import app.net2.RestCreator;
import app.util.PrefsUtils;
import event.EventMessage;
import okhttp3.OkHttpClient;
import server.Server;

/**
 * CORE-11: the smart-push switch of MessageSettingActivity stores the flag, posts event 131 and
 * resends the user info with the flag to the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    private Server server;
    /** "path?query -> status" of each user-info request that went out. */
    private final List<String> userInfoCalls = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists, because the interceptor may add entries from network threads while the
     * test thread reads them.
     */
    private final List<EventMessage> events = new CopyOnWriteArrayList<>();

    /**
     * A non-static inner class so it can add to this test's events list; EventBus calls onEvent
     * for each posted EventMessage.
     */
    public class Listener {
        @Subscribe
        public void onEvent(EventMessage e) {
            // Only code 131 is kept; other messages posted during login or by the screen are
            // ignored.
            if (e.getCode() == 131) events.add(e);
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
        // commit clears synchronously, so no push flag or token stored by an earlier test remains.
        PrefsUtils.sharedPreferences().edit().clear().commit();
        // The app's client, with a look at what it sends and what the server answers.
        SignedApiRequest.secureClient = RestCreator.createService(SignedApiRequest.buildOkHttpClient(
                new OkHttpClient.Builder().addInterceptor(chain -> {
                    // The request passes through unchanged; only getUserInfo calls are logged,
                    // with their query and response code.
                    okhttp3.Response r = chain.proceed(chain.request());
                    if (chain.request().url().encodedPath().endsWith("/user/getUserInfo")) {
                        userInfoCalls.add(chain.request().url().query() + " -> " + r.code());
                    }
                    return r;
                })));
        EventBus.getDefault().register(listener);

        boolean[] loggedIn = {false};
        // The callback marks success only when no error came back; waitFor fails the setup if the
        // login has not finished in about 10 s.
        SessionManager.loginWithUuid(false, (e, s) -> loggedIn[0] = e == null);
        waitFor(() -> loggedIn[0]);
        userInfoCalls.clear(); // the login's own user-info request
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        // Clears the static client so later tests do not keep this test's interceptor.
        SignedApiRequest.secureClient = null;
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper each time so posted
        // callbacks run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("not done within 10 s", done.getAsBoolean());
    }

    @Test
    public void switchPostsEvent131AndResendsUserInfoWithThePushFlag() throws Exception {
        MessageSettingActivity screen = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        SwitchCompat sw = screen.findViewById(com.seldalia.cloudbrush3.R.id.message_switch);
        // Nothing stored yet: smart push counts as closed, and opening the screen sends nothing.
        assertTrue(sw.isChecked());
        // A short wait lets any request that opening the screen might start reach the server
        // before the test checks that none went out.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
        assertTrue(userInfoCalls.isEmpty());

        // The click switches smart push on; the event is already there right after the click,
        // while the user-info request is awaited below.
        sw.performClick();
        assertFalse(sw.isChecked());
        assertFalse(PushSettings.isSmartPushClosed());
        assertEquals(1, events.size());
        assertEquals(0, events.get(0).getArg());

        waitFor(() -> !userInfoCalls.isEmpty());
        String call = userInfoCalls.get(0);
        assertTrue(call, call.contains("smartPush=0"));
        // Each logged line ends with the status code, so "-> 200" shows that the server accepted
        // the request.
        assertTrue("the server took it: " + call, call.endsWith("-> 200"));

        // Switching back closes smart push: the event arg is 1, and a second request carries
        // smartPush=1.
        sw.performClick();
        assertTrue(PushSettings.isSmartPushClosed());
        assertEquals(2, events.size());
        assertEquals(1, events.get(1).getArg());
        waitFor(() -> userInfoCalls.size() == 2);
        assertTrue(userInfoCalls.get(1), userInfoCalls.get(1).contains("smartPush=1"));
    }

    @Test
    public void unchangedValueSendsNothing() throws Exception {
        PushSettings.setSmartPushClosed(true); // the default already
        // Waits and idles so that a request, if one had been sent, would be logged before the test
        // asserts that none was.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
        assertTrue(userInfoCalls.isEmpty());

        PushSettings.setSmartPushClosed(false);
        // Setting the same value a second time adds no event and no request, as the counts of one
        // below show.
        PushSettings.setSmartPushClosed(false);
        waitFor(() -> !userInfoCalls.isEmpty());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        assertEquals(1, userInfoCalls.size());
        // The login token is still stored after the resend.
        assertNotNull(SessionManager.getStoredToken());
    }
}
