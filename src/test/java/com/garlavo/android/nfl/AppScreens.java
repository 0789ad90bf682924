package com.garlavo.android.nfl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/**
 * The app's start under Robolectric, run by RunApp: the stand-in server for the variant (system
 * property garlavo.variant), the launcher's start of SplashActivity, the start-up to the variant's
 * main screen and its account gate, with a screenshot of each screen in target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreens {

    @Test
    public void phone() throws Exception {
        start("phone");
    }

    /**
     * The large landscape screen makes the app take its tablet layouts.
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tablet() throws Exception {
        start("tablet");
    }

    private static void start(String device) throws Exception {
        String variant = System.getProperty("garlavo.variant", "shaw");
        StubServer server = AppTestSupport.startServer(variant);
        try {
            System.out.println("Backend stand-in: " + server.getBaseUrl() + "/config.xml");
            // Commas in the variant become plus signs in file names, so "shaw,adobepass" gives
            // "phone-shaw+adobepass".
            for (File png : saveScreens(device + "-" + variant.replace(',', '+'))) {
                System.out.println("Screenshot: " + png.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Launches the app against the running stand-in and saves the splash screen, the main screen
     * and, when the start-up opens it, the account page, as target/screenshots/start-NAME-N-SCREEN.png.
     */
    public static List<File> saveScreens(String name) throws Exception {
        List<File> files = new ArrayList<File>();
        // Each index is the list size before adding, so screens are numbered 0, 1 and 2 in
        // start-up order.
        files.add(save(AppTestSupport.launch(), name, files.size()));
        Activity main = AppTestSupport.startNext();
        settle();
        files.add(save(main, name, files.size()));
        // peek leaves the intent queued, and startNext then takes it.
        if (Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            Activity next = AppTestSupport.startNext();
            settle();
            files.add(save(next, name, files.size()));
        }
        return files;
    }

    /** Lets the screen load its feeds and images for a moment. */
    private static void settle() {
        // 1.5 s of wall-clock time, during which idleUntil runs the looper so that callbacks and
        // images can arrive.
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static File save(Activity activity, String name, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if the view was never measured
        // to a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the working directory; mkdirs creates the
        // folder on first use.
        File png = new File("target/screenshots/start-" + name + "-" + index + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
