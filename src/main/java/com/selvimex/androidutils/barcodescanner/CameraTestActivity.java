/*
 * Builds its small screen in code: a text field above Add and Done buttons, with no layout
 * resource. Both click handlers work on the one list of codes, and every way out goes through
 * finishWithCodes, which packs that list into the result intent and closes the activity. In
 * single-code mode the Add handler ends the screen itself, so Done only matters when
 * enableMultiScan is true.
 */
package com.selvimex.androidutils.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Collects bar codes for the caller: each code entered is added ("Add"; with enableMultiScan
 * several, else the first ends the screen) and "Done" returns them as "barcodeString".
 */
public class CameraTestActivity extends AppCompatActivity {

    /**
     * Codes in the order they were added, kept for the life of the activity; duplicates are kept
     * as separate entries.
     */
    private final ArrayList<String> codes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means single-code mode.
        final boolean multiScan = getIntent().getBooleanExtra("enableMultiScan", false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText codeText = new EditText(this);
        Button add = new Button(this);
        add.setText("Add");
        Button done = new Button(this);
        done.setText("Done");
        layout.addView(codeText);
        layout.addView(add);
        layout.addView(done);
        setContentView(layout);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeText.getText().toString().trim();
                // A blank or whitespace-only entry is ignored, and the field is not cleared.
                if (!code.isEmpty()) {
                    codes.add(code);
                    codeText.setText("");
                    // For example, with multiScan false, adding "A1" returns ["A1"] at once; with
                    // it true, adding "A1" and then "B2" and pressing Done returns ["A1","B2"].
                    if (!multiScan) {
                        finishWithCodes();
                    }
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCodes();
            }
        });
    }

    private void finishWithCodes() {
        Intent result = new Intent();
        result.putStringArrayListExtra("barcodeString", codes);
        // Pressing Done with nothing added gives RESULT_CANCELED, but the intent still carries the
        // empty list under "barcodeString".
        setResult(codes.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        finish();
    }
}
