package com.obvito.logimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.ui.login.LoginActivity;
import com.obvito.logimaster.ui.main.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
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

    /** A fragment's field (a package-private @Inject one, as the app's component set it, or its own). */
    @SuppressWarnings("unchecked")
    static <T> T injected(Object fragment, String field) throws Exception {
        java.lang.reflect.Field f = fragment.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(fragment);
    }

    /** Connects the Wi-Fi printer stand-in and stores the Logen keys, as the printer setup screen does. */
    static void connectPrinter(Fragment screen) throws Exception {
        TestSupport.<PrinterManager>injected(screen, "printerManager").connect(PrinterManager.ConnectionType.WIFI, "127.0.0.1", screen.requireActivity());
        AgentSettingsManager settings = injected(screen, "agentSettingsManager");
        settings.setLogenUserId("logen_demo");
        settings.setLogenCustCd("31245678");
        settings.setLogenSecretKey("LGN-3f9a2c71d04e");
    }

    /**
     * Keeps the screen's one worker thread (its executor field) busy, so the jobs queued after this
     * wait; the returned step lets them run, waits until they are done (the screen must be destroyed
     * by then, which shuts its executor down) and runs what they posted to the main looper.
     */
    static Runnable holdWorker(Object screen, String executorField) throws Exception {
        ExecutorService worker = injected(screen, executorField);
        CountDownLatch hold = new CountDownLatch(1);
        worker.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return () -> {
            hold.countDown();
            try {
                if (!worker.awaitTermination(15, TimeUnit.SECONDS)) fail("worker jobs did not finish");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        };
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
