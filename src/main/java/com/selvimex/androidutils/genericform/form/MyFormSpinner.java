package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.selvimex.androidutils.genericform.VOCFormFragment;

/**
 * The question picker of VOCFormFragment. A question the user picks from its list is shown:
 * FormFragment renders the page again at that question, and the "n of N" text follows. Selections
 * made by the arrows only move the picker.
 */
public class MyFormSpinner extends Spinner {

    private VOCFormFragment fragment;
    private boolean userPicking;

    public MyFormSpinner(Context context) {
        super(context);
    }

    public MyFormSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(VOCFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean performClick() {
        userPicking = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // The picker has closed; a pick made in it was already applied.
            userPicking = false;
        }
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (userPicking && fragment != null) {
            userPicking = false;
            fragment.currQuestion = position;
            fragment.tvSpinner.setText((position + 1) + " of " + fragment.totalQuestions);
            FormFragment.mFieldGroupIndex = position;
            fragment.formFragment.loadForm();
        }
    }
}
