package com.selvimex.androidutils.genericform;

import android.content.Context;

/**
 * The question picker's entries for a form with a flat field list: the same rows as {@link FormSpinnerAdapter}.
 */
public class SpinnerAdapter extends FormSpinnerAdapter {

    public SpinnerAdapter(Context context, String[] questions, String[] statuses) {
        super(context, questions, statuses);
    }
}
