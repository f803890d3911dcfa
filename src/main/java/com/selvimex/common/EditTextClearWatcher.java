/*
 * One shared instance wires an edit box to its clear button. The button's visibility is set from
 * the current text, a TextWatcher keeps it in step with every change, and a click empties the box,
 * which fires the watcher and hides the button. Calling this twice on the same box adds a second
 * watcher and replaces the click listener.
 */
package com.selvimex.common;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows a clear button beside an edit box while it holds text; tapping the button empties the box.
 */
public class EditTextClearWatcher {

    private static final EditTextClearWatcher instance = new EditTextClearWatcher();

    public static EditTextClearWatcher getInstance() {
        return instance;
    }

    public void clearEditTextWithButton(final EditText editText, final TextView clearButton, Typeface typeface) {
        if (typeface != null) {
            clearButton.setTypeface(typeface);
        }
        // Set now so that a box already holding text shows the button before any edit.
        clearButton.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which hides the button.
                editText.setText("");
            }
        });
    }
}
