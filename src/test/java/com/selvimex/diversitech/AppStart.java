/*
 * Starts the stub server on its default port, finds the activity the package manager resolves for
 * the launcher intent and builds it with Robolectric, then pumps the main looper for a while
 * before walking the view tree and drawing the decor view into a PNG. The server is stopped in the
 * finally block whether or not any step fails.
 */
package com.selvimex.diversitech;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * The app's start (README): the host's part only. With the stand-in server on loopback it starts the activity
 * of the manifest's MAIN/LAUNCHER intent (the app's own Application class runs first), prints the texts visible
 * on the screen and saves a screenshot to target/app-start.png. Not part of the test run; run it by name:
 * {@code mvn -q -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            // Only the first match is used; with no launcher activity in the manifest, get(0)
            // throws before anything starts.
            String name = found.get(0).activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // setClassName makes the intent explicit while keeping its MAIN action and LAUNCHER
            // category, so the activity receives the intent it would get when launched from the
            // home screen.
            Activity activity = Robolectric.buildActivity(type, launcher.setClassName(RuntimeEnvironment.getApplication(), name))
                    .setup().get();
            // About 4 s of real time (40 × 100 ms), idling the main looper on each pass, so work
            // posted from other threads, such as server replies, is shown before the screen is
            // read.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + name + "; visible texts:");
            printTexts(root);
            File png = new File("target/app-start.png");
            // Math.max keeps both sides at least 1, because Bitmap.createBitmap rejects a width or
            // height of 0, which a root that was never laid out would report.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // try-with-resources closes the file even if compress throws.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE returns at once, so nothing under a
     * GONE or INVISIBLE parent is printed, and TextViews with empty text are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
