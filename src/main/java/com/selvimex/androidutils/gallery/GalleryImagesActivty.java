/*
 * Decodes one image file, whose path is given in the launching intent, into a full-screen
 * ImageView that is built in code.
 */
package com.selvimex.androidutils.gallery;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a captured image: the file named by the "extra_output" extra.
 */
public class GalleryImagesActivty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        String path = getIntent().getStringExtra("extra_output");
        // Without a path the screen shows an empty view instead of failing.
        if (path != null) {
            // If the file can't be decoded, the bitmap is null and the view stays blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        setContentView(imageView);
    }
}
