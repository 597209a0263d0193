/*
 * Opens the app the way the device launcher would and saves an image of the first screen that
 * stays open. A finished activity is followed to the activity it started. Once one remains, the
 * main looper is idled so pending work settles before the decor view is drawn.
 */
package com.calraria.yndj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the default test run): starts the backend replacement,
 * launches the manifest's launcher activity in its host, prints the screen that shows and writes a
 * PNG of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Intent next;
        // A launcher that hands over to another screen and finishes is followed to that screen.
        while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must have been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must exist or
        // the stream fails to open.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
