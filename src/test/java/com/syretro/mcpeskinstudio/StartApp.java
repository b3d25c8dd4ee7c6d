/*
 * Runs the app from SplashActivity as a launcher would, waits for the splash to start its next
 * screen, starts that screen and draws its window to a PNG under target/screens. Between steps the
 * main looper is idled with real sleeps, since the splash and the screen may post delayed work.
 * Each wait is bounded.
 */
package com.syretro.mcpeskinstudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher would: SplashActivity, then the screen it
 * opens, with a PNG of that screen in target/screens/. Not a test: run it with
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("reached SplashActivity");
        Intent next = null;
        // Polls up to 100 times, 100 ms apart (about ten seconds), and stops as soon as the
        // application records a started activity; if none comes, next stays null and the lookup
        // below fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("reached " + main.getClass().getSimpleName());
        // About three more seconds of idling lets the screen finish posted work before it is
        // drawn.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = main.getWindow().getDecorView();
        // Sized from the decor view as setup laid it out; a zero width or height would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File file = new File("target/screens/" + main.getClass().getSimpleName() + ".png");
        // Creates target/screens when missing so the output stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
