/*
 * Logs in with a uuid against a local server before each test. The tests then set a nickname, bind
 * a phone and log in by phone, and delete the account, reading the results back through UserHelper
 * after a user-info refresh. Verify codes are read from the server by the phone number in the
 * encoded form the app sends.
 */
package com.seldalia.cloudbrush3.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.seldalia.cloudbrush3.util.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiConfig;
import app.dict.remote.SessionManager;
import app.util.PrefsUtils;
import codec.StringCodec;
import host.Screens;
import server.Server;

/** USER-2/10/11/12: the account values a user sets, and a deleted account, as the server answers them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13700137000";
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
        PrefsUtils.sharedPreferences().edit().clear().commit();
        String[] done = {null};
        // Any non-null value ends the wait, so only that the login answered is checked here, not
        // its outcome.
        SessionManager.loginWithUuid(false, (e, s) -> done[0] = "");
        assertTrue(Screens.waitUntil(() -> done[0] != null, 10000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String sentPhone() {
        // The server keys the codes it issued by the number as sent, so the test encodes it the
        // same way: StringCodec first, then Base64 on one line with no wrap.
        return Base64.encodeToString(StringCodec.encode(PHONE), Base64.NO_WRAP);
    }

    private void refreshUserInfo() {
        boolean[] done = {false};
        SessionManager.getUserInfo((e, s) -> done[0] = true);
        assertTrue(Screens.waitUntil(() -> done[0], 10000));
    }

    private void phoneLogin() {
        String[] body = {null};
        SessionManager.sendVerifyCode(PHONE, s -> body[0] = s);
        assertTrue(Screens.waitUntil(() -> body[0] != null, 10000));
        // The slot is cleared so the wait below sees only the login's answer, not the answer to
        // the verify-code request.
        body[0] = null;
        SessionManager.loginByPhone(PHONE, server.lastVerifyCode(sentPhone()), s -> body[0] = s);
        assertTrue(Screens.waitUntil(() -> body[0] != null, 10000));
        // UserHelper's values come from user info, so it is fetched again after each login.
        refreshUserInfo();
    }

    @Test
    public void nicknameAndBoundPhoneShowAsTyped() {
        String[] result = {null};
        SessionManager.bindName("墨池客", (e, s) -> result[0] = s);
        assertTrue(Screens.waitUntil(() -> result[0] != null, 10000));
        result[0] = null;
        SessionManager.sendVerifyCode(PHONE, s -> result[0] = s);
        assertTrue(Screens.waitUntil(() -> result[0] != null, 10000));
        result[0] = null;
        SessionManager.bindPhone(PHONE, server.lastVerifyCode(sentPhone()), (e, s) -> result[0] = s);
        assertTrue(Screens.waitUntil(() -> result[0] != null, 10000));

        assertEquals("墨池客", UserHelper.getNickName());
        assertEquals(PHONE, UserHelper.getUserInfo().getPhone());
        // A later phone login finds this account by the number as sent.
        long id = UserHelper.getUserId();
        // Logging in by the bound number must land on the same user id.
        phoneLogin();
        assertEquals(id, UserHelper.getUserId());
    }

    @Test
    public void deletedAccountLogsInAgainAsANewUser() {
        phoneLogin();
        long deleted = UserHelper.getUserId();
        String[] body = {null};
        SessionManager.destroyUser(s -> body[0] = s);
        assertTrue(Screens.waitUntil(() -> body[0] != null, 10000));

        phoneLogin();
        // After destroyUser, the same number must create a new account with a different id.
        assertNotEquals(deleted, UserHelper.getUserId());
    }
}
