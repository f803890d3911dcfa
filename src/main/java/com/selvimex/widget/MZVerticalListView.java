package com.selvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list view that, once expanded, measures to the full height of its rows so it can sit inside
 * another scrolling list without scrolling by itself.
 */
public class MZVerticalListView extends ListView {

    private boolean expanded;

    public MZVerticalListView(Context context) {
        super(context);
    }

    public MZVerticalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MZVerticalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, fullHeight);
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
