/*
 * One instance is created lazily under synchronization. takeScreenshotFromService draws the
 * window's root view into a bitmap, writes it to the cache as a PNG, and calls the fragment's
 * onActivityResult itself. uploadImageDetails later opens the gallery screen with that result's
 * extras.
 */
package com.selvimex.androidutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.gallery.GalleryImagesActivty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of a screen for the gallery: the capture is saved as a PNG in the app's cache and
 * handed to the asking fragment as a gallery result (request 1099, "extra_output" = the file).
 */
public class GalleryUtils {

    private static GalleryUtils instance;

    public static synchronized GalleryUtils getInstance() {
        if (instance == null) {
            instance = new GalleryUtils();
        }
        return instance;
    }

    public void takeScreenshotFromService(AppCompatActivity activity, Fragment fragment) {
        View root = activity.getWindow().getDecorView().getRootView();
        // A view not yet laid out has zero size, and createBitmap rejects zero sizes, so nothing
        // is captured and the fragment gets no result.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The time in the name keeps a new capture from overwriting an earlier one.
        File file = new File(activity.getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // If the write fails, the fragment gets no result.
            return;
        }
        Intent result = new Intent();
        result.putExtra("extra_output", file.getAbsolutePath());
        fragment.onActivityResult(1099, Activity.RESULT_OK, result);
    }

    /** Shows the captured image the result names. */
    public void uploadImageDetails(Context context, Intent data, int containerId) {
        if (data != null && data.getStringExtra("extra_output") != null) {
            Intent intent = new Intent(context, GalleryImagesActivty.class);
            // Every extra of the result, extra_output included, is passed on to the gallery
            // screen.
            intent.putExtras(data);
            context.startActivity(intent);
        }
    }
}
