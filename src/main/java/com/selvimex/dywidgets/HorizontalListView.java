/*
 * Shows every item of a ListAdapter as a child of one horizontal LinearLayout inside a
 * HorizontalScrollView, and reports a tap on a child with that child and its position. A
 * DataSetObserver registered on the adapter rebuilds the whole row on each change, so the row
 * follows the adapter's current count.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list laid out in one scrolling row (the product tree's breadcrumb): one child per adapter item,
 * a tap on a child reported with its position.
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnListItemClickListener {
        void onClick(View view, int position);
    }

    private final LinearLayout row;
    private ListAdapter adapter;
    private OnListItemClickListener listener;
    /**
     * Registered only on the current adapter; each onChanged rebuilds every child through fill.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the scroll view's single child; all item views go into it.
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its changes stop rebuilding this row; a null
        // adapter leaves the row empty.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void registerListItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is null, so every fill creates fresh views instead of reusing the old
            // ones.
            final View child = adapter.getView(i, null, row);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one registered after fill still
                    // receives the taps.
                    if (listener != null) {
                        listener.onClick(child, position);
                    }
                }
            });
            row.addView(child);
        }
    }
}
