/*
 * Extends the stock text rows of ArrayAdapter and colours each one by the status at the same
 * index. Both the closed spinner and its drop-down pass through mark, so the two always agree.
 */
package com.selvimex.androidutils.genericform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvimex.androidutils.R;

/**
 * The question picker's entries for a sectioned form: one question label each, shown in red when
 * its status is "true" (the question has a validation error).
 */
public class FormSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Statuses run parallel to questions by index; for example, {"false","true"} turns only
     * question 1 red.
     */
    private final String[] statuses;

    public FormSpinnerAdapter(Context context, String[] questions, String[] statuses) {
        super(context, android.R.layout.simple_spinner_item, questions);
        this.statuses = statuses;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mark(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return mark(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Each row is set to black or red on every call. A recycled convertView could otherwise keep
     * the red of an earlier row.
     */
    private View mark(int position, View view) {
        if (view instanceof TextView) {
            // A null or short status array, or any value other than exactly "true", leaves the row
            // black.
            boolean error = statuses != null && position < statuses.length && "true".equals(statuses[position]);
            ((TextView) view).setTextColor(error ? getContext().getResources().getColor(R.color.red)
                    : getContext().getResources().getColor(android.R.color.black));
        }
        return view;
    }
}
