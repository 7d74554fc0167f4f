/*
 * Drives the app's start from the launcher intent through LoadActivity to HomeActivity against a
 * local server. Preferences are cleared before each test so that it looks like a fresh install.
 * newProcess resets the static state of SessionManager and UserHelper to what a new process holds
 * while stored preferences stay, so a second launch within one test behaves as a later start. Each
 * test checks the agreement dialog, the stored token, the protocol version flags and the next
 * started activity to see what each kind of start does.
 */
package com.seldalia.cloudbrush3.launch;

import android.app.Dialog;
import android.content.Intent;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.app.HomeActivity;
import com.seldalia.cloudbrush3.util.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import agreement.ProtocolDialogs;
import app.api.ApiConfig;
import app.dict.remote.SessionManager;
import app.util.PrefsUtils;
import host.Screens;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** START-1/3/5: the launcher intent, the agreement on a fresh install, the token, home. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
        // A fresh install: PrefsUtils keeps its preferences object in a static holder.
        PrefsUtils.sharedPreferences().edit().clear().commit();
        newProcess();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** What a new process starts with: stored prefs stay, the in-memory session is empty. */
    private static void newProcess() {
        SessionManager.bootstrapped = false;
        SessionManager.loggedIn = false;
        SessionManager.userInfoLoaded = false;
        // Each in-flight flag is cleared along with its list of waiting callbacks, so nothing from
        // the previous launch carries over.
        SessionManager.tokenRequesting.set(false);
        SessionManager.tokenCallbacks.clear();
        SessionManager.refreshing.set(false);
        SessionManager.refreshCallbacks.clear();
        SessionManager.bootstrapping.set(false);
        SessionManager.bootstrapCallbacks.clear();
        UserHelper.cachedUserInfo = null;
    }

    private static Intent launcherIntent() {
        // Resolves the package's launcher entry the way a home screen would, so the tests start
        // the activity the manifest names rather than a class chosen here.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Launches, agrees to the shown agreement, and returns the activity the app started next. */
    private static Intent firstStartAndAgree() {
        Robolectric.buildActivity(LoadActivity.class, launcherIntent()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the agreement is shown on a fresh install", dialog);
        assertTrue(dialog.isShowing());
        assertFalse(ProtocolDialogs.isProtocolConfirmed());
        // Clicking the agree button must both record consent and close the dialog before the app
        // moves on.
        dialog.findViewById(R.id.but_ok).performClick();
        assertTrue(ProtocolDialogs.isProtocolConfirmed());
        assertFalse(dialog.isShowing());
        // Waits up to 15000 ms, enough for the bootstrap and token requests that run before the
        // next screen starts.
        return Screens.waitForStartedActivity(15000);
    }

    @Test
    public void firstStartShowsAgreementAndAgreeingOpensHome() {
        assertEquals(LoadActivity.class.getName(), launcherIntent().getComponent().getClassName());
        Intent next = firstStartAndAgree();
        assertNotNull("an activity is started after agreeing", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull("a token was fetched on the way", SessionManager.getStoredToken());
        assertTrue(SessionManager.isReady());
    }

    @Test
    public void laterStartSkipsAgreementAndRefreshesToken() {
        firstStartAndAgree();
        String firstToken = SessionManager.getStoredToken();
        assertNotNull(firstToken);

        newProcess();
        // The number of dialogs shown so far is taken before the second launch, so any agreement
        // that launch shows would raise it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoadActivity.class, launcherIntent()).setup();
        Intent next = Screens.waitForStartedActivity(15000);

        assertEquals("no agreement on a later start", dialogs, ShadowDialog.getShownDialogs().size());
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(SessionManager.getStoredToken());
        // A later start must replace the stored token, so it differs from the one the first start
        // saved.
        assertNotEquals("the stored token was refreshed", firstToken, SessionManager.getStoredToken());
    }

    @Test
    public void agreeingOnThisLaunchAcceptsTheVersionThatTheBootstrapNames() {
        // The bootstrap names version "2", and agreeing on this launch must store that version
        // rather than leave it flagged as changed.
        server.protocolVersion = "2";
        firstStartAndAgree();
        assertEquals("2", ProtocolDialogs.getProtocolVersion());
        assertFalse("home shows the agreement no second time", ProtocolDialogs.isProtocolVersionChanged());

        // A new version on a later launch, without consent given on it, is still a change.
        server.protocolVersion = "3";
        newProcess();
        Robolectric.buildActivity(LoadActivity.class, launcherIntent()).setup();
        assertNotNull(Screens.waitForStartedActivity(15000));
        assertTrue(ProtocolDialogs.isProtocolVersionChanged());
    }

    @Test
    public void unreachableServerStillOpensHomeAfterAgreeing() {
        // With the server gone every request fails; server is set to null so tearDown skips
        // stopping it a second time.
        server.stop();
        server = null;
        Intent next = firstStartAndAgree();
        assertNotNull("the start does not hang on a failed bootstrap and token", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home still opens, but the session is not ready because no token was obtained.
        assertFalse(SessionManager.isReady());
    }
}
