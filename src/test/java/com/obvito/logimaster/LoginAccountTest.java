/*
 * Exercises login and the account screen end to end against a LogiMasterApiStandIn server started
 * fresh on its default port for each test. A SessionManager built on the same application checks
 * what the app stored. Tests drive LoginActivity and MainActivity through Robolectric. Login,
 * auto-login and quota calls finish in the background, so the tests poll with until instead of
 * asserting at once. fillLogin and logInRemembered type credentials and tap login, and the
 * remembered-session tests then build a second LoginActivity to act as the next app start. status
 * sends raw requests with the app's own OkHttpClient to check which hosts receive the token.
 */
package com.obvito.logimaster;

import static com.obvito.logimaster.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.di.AppModule;
import com.obvito.logimaster.ui.login.LoginActivity;
import com.obvito.logimaster.ui.main.MainActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LogiMasterApiStandIn;

/** Against the LogiMaster API stand-in: log in, auto-login, the account screen and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {
    /**
     * Rebuilt in setUp and stopped in tearDown, so the fixed default port is free again for the
     * next test's start.
     */
    private LogiMasterApiStandIn api;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        api = LogiMasterApiStandIn.start(LogiMasterApiStandIn.DEFAULT_PORT);
        // Built on the same application the activities run in, so it reads the session they store;
        // assertions go through it rather than through the screens.
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void loginOpensMainAndStoresSessionAndServerQuota() throws IOException {
        // 37 differs from the 100 the account shows after a plain login in the other tests, so the
        // wait below can only pass once the server's answer has been stored.
        api.setQuota("demo_mall", 37);
        MainActivity main = TestSupport.logIn("demo_mall", "demo1234");
        assertTrue(main.findViewById(R.id.card_home_single).isShown());
        assertEquals("demo_mall", session.getMallId());
        assertEquals("데모상점", session.getNickname());
        assertTrue(session.isLoggedIn());
        // the quota is fetched with the stored token right after login
        until("quota stored", () -> session.getQuota() == 37);

        // the app's client sends the token to the API base URL only, not to another host (same server)
        OkHttpClient client = new AppModule().provideOkHttpClient(session);
        // The same server is reached by host name and by IP literal: 200 here shows the token was
        // attached, and 401 below shows the server rejects a request that carries none.
        assertEquals(200, status(client, "http://localhost:18080/api/quota"));
        assertEquals(401, status(client, "http://127.0.0.1:18080/api/quota"));
    }

    @Test
    public void wrongPasswordShowsFailureAndStaysOnLogin() {
        LoginActivity login = fillLogin("demo_mall", "wrong", false);
        TextView error = login.findViewById(R.id.tv_error_message);
        until("error shown", () -> error.getVisibility() == View.VISIBLE);
        // The rejected request's status code is part of the message.
        assertEquals("로그인 실패 (401)", error.getText().toString());
        assertFalse(login.isFinishing());
        // The login button is enabled again after the failed attempt, so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void rememberedSessionLogsInAutomaticallyAtStart() {
        logInRemembered();
        // the login's own quota refresh lands first, so it can't overwrite the next start's answer
        until("login's quota refresh", () -> session.getQuota() == 100);
        // Changing the quota only after the first refresh settled means a 55 read below can only
        // come from the automatic login's own refresh.
        api.setQuota("demo_mall", 55);

        // A fresh LoginActivity stands for the next app start; with the remembered session it
        // finishes itself and starts MainActivity without any input.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        until("auto-login", again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(55, session.getQuota());
    }

    @Test
    public void rejectedStoredTokenClearsSessionAndStaysOnLogin() throws Exception {
        logInRemembered();
        // the server restarts and forgets the tokens it issued
        api.stop();
        // Same port, so the stored base URL still reaches it, but the token saved by
        // logInRemembered is unknown to the new instance.
        api = LogiMasterApiStandIn.start(LogiMasterApiStandIn.DEFAULT_PORT);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waiting on the button rather than on a delay lets the test go on as soon as the rejected
        // check has handed the form back.
        until("login form enabled", () -> again.findViewById(R.id.btn_login).isEnabled());
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        // The remember-me flag is cleared along with the session, so the next start won't try the
        // rejected token again.
        assertFalse(session.isLoggedIn());
        assertFalse(session.isAutoLoginEnabled());
    }

    @Test
    public void accountShowsServerQuotaRefreshesAndLogsOut() {
        MainActivity main = TestSupport.logIn("demo_mall", "demo1234");
        api.setQuota("demo_mall", 7);
        main.findViewById(R.id.nav_account).performClick();
        // Runs the pending navigation so the account fragment's views exist before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView quota = main.findViewById(R.id.tv_quota);
        until("quota shown", () -> "7건".equals(quota.getText().toString()));
        assertEquals("demo_mall", ((TextView) main.findViewById(R.id.tv_account_name)).getText().toString());
        assertEquals("데모상점", ((TextView) main.findViewById(R.id.tv_account_email)).getText().toString());

        api.setQuota("demo_mall", 6);
        // The refresh button asks the server again; 6 can only appear if it did.
        main.findViewById(R.id.btn_refresh_quota).performClick();
        until("quota refreshed", () -> "6건".equals(quota.getText().toString()));

        main.findViewById(R.id.btn_account_logout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps just the two bits: flags holding both plus any others give exactly clear,
        // while a start with only NEW_TASK gives NEW_TASK and fails.
        assertEquals(clear, next.getFlags() & clear);
        assertFalse(session.isLoggedIn());
    }

    /** Logs in with "remember me" as a user does and takes the started MainActivity off the queue. */
    private static void logInRemembered() {
        LoginActivity first = fillLogin("demo_mall", "demo1234", true);
        // Finishing marks a successful login, since a failed one keeps the activity open, as the
        // wrong-password test shows.
        until("login to finish", first::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    private static int status(OkHttpClient client, String url) throws IOException {
        // Try-with-resources closes the response and its body; only the status code is kept.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        }
    }

    /** Opens LoginActivity, types the account and taps the login button. */
    private static LoginActivity fillLogin(String mallId, String password, boolean remember) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets work posted during setup run before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_mall_id)).setText(mallId);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(remember);
        // The login runs asynchronously, so callers poll with until for its outcome.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }
}
