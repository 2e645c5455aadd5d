package com.obvito.logimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obvito.logimaster.ui.login.LoginActivity;
import com.obvito.logimaster.ui.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared steps of the tests: waiting on the paused main looper, and logging in as a user does. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; HTTP callbacks and worker threads post to it. */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A fragment's package-private @Inject field, as the app's component set it. */
    @SuppressWarnings("unchecked")
    static <T> T injected(Object fragment, String field) throws Exception {
        java.lang.reflect.Field f = fragment.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(fragment);
    }

    /** Logs in on LoginActivity with the given account and opens the MainActivity it starts. */
    static MainActivity logIn(String mallId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_mall_id)).setText(mallId);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        until("login to finish", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
