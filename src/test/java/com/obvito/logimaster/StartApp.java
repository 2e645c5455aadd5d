package com.obvito.logimaster;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.CourierApiStandIn;
import standin.LogiMasterApiStandIn;
import standin.TsplPrinterStandIn;

/**
 * The README's start command (not part of the test run): starts the stand-ins, lets Robolectric
 * create LogiMasterApp from the manifest, launches the manifest's launcher activity, saves a
 * screenshot of it to target/screenshots/start.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        LogiMasterApiStandIn api = LogiMasterApiStandIn.start(LogiMasterApiStandIn.DEFAULT_PORT);
        CourierApiStandIn courier = CourierApiStandIn.start(CourierApiStandIn.DEFAULT_PORT);
        TsplPrinterStandIn printer = new TsplPrinterStandIn();
        printer.start(TsplPrinterStandIn.DEFAULT_TCP_PORT, TsplPrinterStandIn.DEFAULT_UDP_PORT);
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            assertNotNull("no launcher activity in the manifest", info);
            launch.setClassName(app, info.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("started " + activity.getClass().getName() + " (" + app.getClass().getName() + ")");
            System.out.println("screenshot: " + png.getAbsolutePath());
            System.out.println("texts on screen:");
            printTexts(root);
        } finally {
            printer.stop();
            courier.stop();
            api.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
