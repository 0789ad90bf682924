/*
 * Plays the local stream, shows the control bar and draws the window's decor view into a bitmap,
 * then writes it as a PNG and prints the URL, the position and the file's path. NATIVE graphics
 * mode makes Robolectric draw real pixels instead of an empty bitmap. The try-with-resources stops
 * the stream's server even when a step fails.
 */
package com.garlavo.media.nfl;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The player screen playing the stream served on this machine, with its control bars shown,
 * saved to target/screenshots/player.png. Run by PlayerScreenStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreenshot {

    @Test
    public void playsAndSavesScreenshot() throws Exception {
        try (TestStream stream = new TestStream()) {
            MainActivity activity = stream.open("/stream.m3u8");
            CommonVideoController controller = activity.findViewById(R.id.d_video_controller);
            TestStream.idleUntil(controller::isPlaying);
            controller.showControlBar();
            // One second of looper time lets the posted show and layout work run before the view
            // is drawn.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the layout must have run before
            // this point.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/player.png");
            // Creates target/screenshots on the first run; on later runs the file is overwritten.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Playing " + stream.url("/stream.m3u8") + " at " + controller.getCurrentPosition()
                    + " ms; screenshot: " + png.getAbsolutePath());
            // The only check is that a non-empty file was written; the pixels are not inspected.
            assertTrue(png.length() > 0);
        }
    }
}
