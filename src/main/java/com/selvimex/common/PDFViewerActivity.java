/*
 * Displays a PDF read from the content URI passed as the Parcelable extra "URL", starting on the
 * first page with swiping enabled; the title prefers "KC_RECORD_TITLE" and falls back to
 * "fileName".
 */
package com.selvimex.common;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.selvimex.androidutils.R;

/**
 * Shows an offline PDF (extra URL, a content URI) with the document's title.
 */
public class PDFViewerActivity extends AppCompatActivity {
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        String title = getIntent().getStringExtra("KC_RECORD_TITLE");
        setTitle(title != null ? title : getIntent().getStringExtra("fileName"));
        pdfView = findViewById(R.id.pdfViewer);
        Uri uri = getIntent().getParcelableExtra("URL");
        // Without a URI nothing is loaded and the viewer stays empty.
        if (uri != null) {
            pdfView.fromUri(uri).enableSwipe(true).defaultPage(0).load();
        }
    }
}
