package com.mimefen.smartdevices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.ui.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test; run it with
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false).
 * Starts the backend stand-in, launches SplashScreen as the launcher does, lets the app route on,
 * prints the activity reached and its visible texts, and writes target/start-screen.png.
 * With -Dstart.phone=&lt;national number&gt; -Dstart.password=&lt;password&gt; (and optionally
 * -Dstart.cc=&lt;country code, default 1&gt;) a user is registered on the stand-in and signed in
 * first, so the start shows MainActivity; without them it shows where a new user lands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Before
    public void setUp() throws Exception {
        // Statics are cleared before anything runs, so a signed-in user or cached preferences from
        // an earlier test in the same JVM cannot change where the start lands; startBackend then
        // retries for up to two minutes while the fixed port is held.
        StartFlow.resetApp();
        StartFlow.startBackend();
    }

    @After
    public void tearDown() {
        // Activities go first, so none is still open and subscribed to the event bus when the
        // server behind its calls stops.
        StartFlow.closeAll();
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("start.phone", "");
        String password = System.getProperty("start.password", "");
        String countryCode = System.getProperty("start.cc", "1");
        if (!phone.isEmpty() && !password.isEmpty()) {
            BackendServer.addUser(countryCode + phone, "Start User", password, "start@example.com");
            StartFlow.signIn(countryCode, phone, password);
            System.out.println("[start] signed in " + countryCode + phone);
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartFlow.launch(SplashScreen.class, launcher);
        // Route on until nothing new is started for a while (bounded).
        Activity reached = StartFlow.current();
        // Two deadlines: the loop ends once two seconds pass with no change of current activity,
        // or after twenty seconds in any case. Each change pushes quietUntil two seconds past now;
        // e.g. SplashScreen at 0 s and a new activity at 1.4 s end the loop near 3.4 s.
        long quietUntil = System.currentTimeMillis() + 2000;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() < quietUntil) {
            StartFlow.settle(200);
            Activity now = StartFlow.current();
            if (now != reached) {
                reached = now;
                quietUntil = System.currentTimeMillis() + 2000;
            }
        }
        // Runs main-looper tasks still queued after the last settle, so the texts and drawing
        // reflect them.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[start] activity reached: " + (reached == null ? "none" : reached.getClass().getName()));
        // Null when every built activity has finished or been destroyed; there is then nothing to
        // print or draw.
        if (reached == null) return;
        View decor = reached.getWindow().getDecorView();
        System.out.println("[start] visible texts: " + StartFlow.visibleTexts(decor));
        File dir = new File("target");
        dir.mkdirs();
        File screen = new File(dir, "start-screen.png");
        writePng(decor, screen);
        System.out.println("[start] screenshot: " + screen.getAbsolutePath());

        // The latest dialog may already be dismissed, so isShowing is checked before its window is
        // read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("[start] dialog texts: " + StartFlow.visibleTexts(dialogView));
            File dialogPng = new File(dir, "start-dialog.png");
            writePng(dialogView, dialogPng);
            System.out.println("[start] dialog screenshot: " + dialogPng.getAbsolutePath());
        }
    }

    private static void writePng(View view, File file) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        // Width is forced to the screen width, and height is measured at most the screen height.
        // The result is clamped to at least 1 because createBitmap rejects a zero height; e.g.
        // empty content gives a 1-pixel strip, and content taller than the screen is cut at screen
        // height.
        int measuredHeight = Math.max(1, Math.min(height, view.getMeasuredHeight()));
        view.layout(0, 0, width, measuredHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted first so transparent parts of the view come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
