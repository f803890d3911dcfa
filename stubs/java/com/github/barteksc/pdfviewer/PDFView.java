// Stand-in for the PDF view of com.github.barteksc:android-pdf-viewer, which is not served from Maven Central.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a PDF from a URI and shows its name and page count (it draws no pages).
 */
public class PDFView extends RelativeLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

    private final TextView text;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getPageCount() {
        return pageCount;
    }

    private void show(Uri source) {
        pageCount = 0;
        try (InputStream in = getContext().getContentResolver().openInputStream(source)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Pages are counted by matching page objects in the raw bytes, and only a line of text
            // is shown; the library renders the pages themselves.
            Matcher matcher = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
            while (matcher.find()) {
                pageCount++;
            }
            text.setText(source.getLastPathSegment() + " (" + pageCount + (pageCount == 1 ? " page)" : " pages)"));
        } catch (IOException | RuntimeException e) {
            text.setText("Cannot open " + source);
        }
    }

    /** Options of one load; only load() does anything here. */
    public class Configurator {
        private final Uri source;

        Configurator(Uri source) {
            this.source = source;
        }

        /**
         * This stub ignores the option and returns the configurator unchanged, unlike the library,
         * which applies it when the document loads.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object handle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            show(source);
        }
    }
}
