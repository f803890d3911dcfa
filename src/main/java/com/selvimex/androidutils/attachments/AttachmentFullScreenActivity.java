/*
 * onCreate parses the attachment list from the intent, picks one and passes it to show. show sets
 * the name at once and asks EntityActivityHandler to download the file. When the download
 * finishes, the cached file is decoded, and the image appears only if decoding succeeds.
 */
package com.selvimex.androidutils.attachments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.androidutils.R;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.ImageDownloadListener;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one attachment full screen: extras ENTITY_ATTACHMENT (the attachment list as JSON) and
 * SELECTED_IMAGE (the address of the one to show, else the first). The file is downloaded into
 * the cache first; a file that is not an image shows its name only.
 */
public class AttachmentFullScreenActivity extends AppCompatActivity {

    ImageView imageView;
    TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_full_screen);
        imageView = findViewById(R.id.iv_attachment_full_screen);
        nameView = findViewById(R.id.txt_attachment_full_screen_name);
        findViewById(R.id.txt_attachment_full_screen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Gson gives null for a missing extra; a null or empty list leaves the screen with only
        // its close control.
        EntityAttachment[] attachments = new Gson().fromJson(getIntent().getStringExtra("ENTITY_ATTACHMENT"), EntityAttachment[].class);
        if (attachments == null || attachments.length == 0) {
            return;
        }
        String selected = getIntent().getStringExtra("SELECTED_IMAGE");
        EntityAttachment shown = attachments[0];
        // The loop does not stop at a match, so with duplicate URLs the last one wins; with no
        // match the first attachment stays.
        for (EntityAttachment attachment : attachments) {
            if (selected != null && selected.equals(attachment.getUrl())) {
                shown = attachment;
            }
        }
        show(shown);
    }

    private void show(final EntityAttachment attachment) {
        nameView.setText(attachment.getName());
        // downloadAttachments takes a list, so the single attachment is wrapped in one.
        List<EntityAttachment> one = Arrays.asList(attachment);
        EntityActivityHandler.getInstance().downloadAttachments(this, one, new ImageDownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onDownloadFinished() {
                File file = EntityActivityHandler.getInstance().getAttachmentFile(AttachmentFullScreenActivity.this, attachment);
                // decodeFile returns null for data that is not an image, so the image view stays
                // as it was and only the name is shown.
                Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, false);
    }
}
