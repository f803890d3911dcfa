package com.selvimex.widget;

/**
 * Hears the text of an edit box once typing pauses.
 */
public interface EditTextChangeListener {
    void OnEditTextChanged(String s);
}
