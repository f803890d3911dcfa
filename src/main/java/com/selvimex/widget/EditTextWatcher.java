/*
 * Hands the text of an edit box to a listener in a debounced way. Each change cancels any pending
 * notification and then either runs it on the spot or reposts it after the delay, so only the last
 * change of a burst reaches the listener. The constructor registers the watcher on the box itself,
 * so callers must not add it a second time.
 */
package com.selvimex.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an edit box and hands its text to the listener once typing has paused for the delay
 * (at once on every change when immediate is true).
 */
public class EditTextWatcher implements TextWatcher {
    private final EditText editText;
    private final EditTextChangeListener listener;
    private final int delayMillis;
    private final boolean immediate;
    /**
     * Bound to the main looper, so the delayed run reads the EditText on the UI thread that owns
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable notifyListener = new Runnable() {
        @Override
        public void run() {
            listener.OnEditTextChanged(editText.getText().toString());
        }
    };

    public EditTextWatcher(Context context, EditText editText, EditTextChangeListener listener, int delayMillis,
                           boolean immediate) {
        this.editText = editText;
        this.listener = listener;
        this.delayMillis = delayMillis;
        this.immediate = immediate;
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancelling first is what debounces. With a 500 ms delay and keystrokes at 0, 100 and 200
        // ms, the listener runs once, at 700 ms. In immediate mode it also drops a run still
        // pending.
        handler.removeCallbacks(notifyListener);
        if (immediate) {
            notifyListener.run();
        } else {
            handler.postDelayed(notifyListener, delayMillis);
        }
    }
}
