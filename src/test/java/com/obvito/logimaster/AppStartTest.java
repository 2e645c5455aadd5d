/*
 * One test follows the app's start twice within one Robolectric application: first a login with
 * remember-me, then a second LoginActivity that must forward without any input. The second half
 * depends on what the first login saved, so the steps cannot be reordered.
 */
package com.obvito.logimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obvito.logimaster.ui.login.LoginActivity;
import com.obvito.logimaster.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app from the manifest starts on LoginActivity and a saved offline session goes on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensLoginThenSavedSessionGoesToMainHome() {
        LogiMasterApp app = (LogiMasterApp) RuntimeEnvironment.getApplication();
        // Filtering by this package limits the lookup to the app's own launcher entry.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        // first start: no session, the login form stays; log in with the built-in offline account
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling the main looper lets work posted during setup finish before the button is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.et_mall_id)).setText("offline_test");
        ((EditText) login.findViewById(R.id.et_password)).setText("any");
        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started activities; getNextStartedActivity returns the intent
        // without launching it.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // next start: the saved session with auto-login goes straight on to MainActivity's home screen
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The forwarding LoginActivity has already called finish on itself.
        assertTrue(again.get().isFinishing());
        // Building MainActivity from the recorded intent gives it whatever extras LoginActivity
        // sent.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.card_home_single));
        // isShown also requires every ancestor to be visible, so the home card is actually on
        // screen, not just inflated.
        assertTrue(main.findViewById(R.id.card_home_single).isShown());
    }
}
