/*
 * Checks how the app's network layer reacts when the in-process BackendServer stops accepting its
 * tokens. Each test logs a new user in, then sets expires to 0 on the server's Token entries,
 * which makes protected calls answer 401. Requests go either through OKClient, whose callback
 * Outcome records and the test awaits with until, or through Client, which returns a ResponseInfo
 * directly. A usable refresh token must let the call succeed with a new stored access token. A
 * refused one must clear the stored session.
 */
package com.mivovex.creativebutton.jobs;

import static com.mivovex.creativebutton.jobs.StartAndAccountsTest.loginByClient;
import static com.mivovex.creativebutton.jobs.StartAndAccountsTest.newMobile;
import static com.mivovex.creativebutton.jobs.StartAndAccountsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivovex.creativebutton.AppDriver;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ResponseInfo;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.HttpEngine;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** The app's own network classes (OKClient, HttpEngine) keep the session going or end it. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    /**
     * A single BackendServer whose maps are plain collections, so every change below is made
     * inside synchronized (backend), the same lock serve holds around dispatch.
     */
    private final BackendServer backend = AppDriver.backend();
    private BaseActivity screen;
    private String mobile;

    @Before
    public void logIn() throws Exception {
        StartAndAccountsTest.freshProcess();
        mobile = newMobile();
        loginByClient((BaseActivity) AppDriver.launch(), mobile);
        screen = (BaseActivity) AppDriver.launch(); // the app opened again restores the profile
        until(() -> screen.getCurrentUser() != null);
    }

    @Test
    public void aCallAfterTheAccessTokenExpiresRefreshesItFirst() throws Exception {
        String old = token();
        synchronized (backend) {
            // expires = 0 makes Token.valid() false, so BackendServer.caller finds no user and
            // api/Account/UserInfo answers 401; the refresh token stays valid.
            backend.accessTokens.get(old).expires = 0;
        }
        // Also stores an app-side expiry of now/1000 − 60, one minute in the past in seconds, so
        // that, as the test name says, the refresh happens before the call.
        SharedpreferencesUtils.depsit(screen, "access_token_expires", String.valueOf(System.currentTimeMillis() / 1000 - 60));

        Outcome outcome = new Outcome();
        OKClient.getInstance().getMyInfo(screen, outcome);
        until(() -> outcome.result != null);
        assertEquals(backend.userByMobile(mobile).id, new JSONObject(outcome.result).getInt("ID"));
        // The refresh grant in BackendServer.oauthToken issues a new random access token but
        // returns the same refresh token, so only access_token is expected to change.
        assertNotEquals(old, token());
        // New tokens get accessLifetime, 86400 seconds by default, which keeps this well above
        // 3600.
        assertTrue(HttpEngine.getInstance().getAccessTokenExpireIn(screen) > 3600);
    }

    @Test
    public void a401MakesTheAppRefreshAndReplay() throws Exception {
        // Unlike the test above, the app's stored expiry is untouched, so the expired token is
        // sent and only the server's 401 can reveal it.
        String old = token();
        synchronized (backend) {
            backend.accessTokens.get(old).expires = 0;
        }
        Outcome outcome = new Outcome();
        OKClient.getInstance().getMyInfo(screen, outcome);
        until(() -> outcome.result != null);
        assertEquals(backend.userByMobile(mobile).id, new JSONObject(outcome.result).getInt("ID"));
        String refreshed = token();
        assertNotEquals(old, refreshed);

        // the same through HttpEngine, which refreshes and replays on the calling thread
        synchronized (backend) {
            backend.accessTokens.get(refreshed).expires = 0;
        }
        // Client answers synchronously, so the asserts need no waiting.
        ResponseInfo info = new Client().getUserInfo(screen);
        assertEquals(HttpEngine.SUCCESS, info.getResult());
        assertEquals(backend.userByMobile(mobile).id, new JSONObject(info.getData()).getInt("ID"));
        assertNotEquals(refreshed, token());
    }

    @Test
    public void aRefusedRefreshTokenLogsTheUserOut() {
        // With both tokens expired, the refresh grant answers 400 with error invalid_grant.
        refuseSession();
        Outcome outcome = new Outcome();
        OKClient.getInstance().getMyInfo(screen, outcome);
        until(() -> outcome.result != null);
        // Outcome ignores the invalid_grant MessageError, so "Invalid" can only come from the
        // Invalid callback.
        assertEquals("Invalid", outcome.result);
        assertLoggedOut();

        loginByClient(screen, mobile);
        refuseSession();
        assertEquals(HttpEngine.GOTOLOGIN, new Client().getUserInfo(screen).getResult());
        assertLoggedOut();
    }

    private String token() {
        return SharedpreferencesUtils.get(screen, "access_token");
    }

    /** The server no longer takes the access token nor the refresh token. */
    private void refuseSession() {
        // Both entries are looked up by the values the app holds, so this must run while a session
        // is stored.
        synchronized (backend) {
            backend.accessTokens.get(token()).expires = 0;
            backend.refreshTokens.get(SharedpreferencesUtils.get(screen, "refresh_token")).expires = 0;
        }
    }

    private void assertLoggedOut() {
        assertNull(token());
        assertNull(SharedpreferencesUtils.get(screen, "refresh_token"));
        assertNull(V.readFromFile(screen, screen.getString(R.string.current_user_storage_name)));
        assertTrue(screen.needLogin());
    }

    /** What a request reported: the body on success, else the callback's name. */
    static class Outcome implements OKClient.RequestCallback {
        /**
         * volatile because the test thread polls it while the callback may set it from another
         * thread.
         */
        volatile String result;

        @Override
        public void Success(String body) {
            result = body;
        }

        @Override
        public void MessageError(String message) {
            if (!message.equalsIgnoreCase("invalid_grant")) {
                result = "MessageError " + message;
            }
        }

        @Override
        public void Error() {
            result = "Error";
        }

        @Override
        public void Invalid() {
            result = "Invalid";
        }
    }
}
