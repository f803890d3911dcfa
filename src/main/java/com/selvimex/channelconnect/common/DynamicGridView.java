package com.selvimex.channelconnect.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose items can be dragged to new places while in edit mode: the item pressed follows
 * the finger, swapping places with each item it passes over.
 */
public class DynamicGridView extends GridView {

    /** Hears a drag start and each change of place. */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    /** An adapter whose items can change places. */
    public interface ReorderableAdapter {
        void reorderItems(int originalPosition, int newPosition);
    }

    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private OnDragListener dragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Enters edit mode, starting a drag of the item at the position when there is one. */
    public void startEditMode(int position) {
        editMode = true;
        if (position != INVALID_POSITION) {
            startDrag(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (position != INVALID_POSITION) {
                    startDrag(position);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition) {
                    moveItem(dragPosition, position);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }

    private void startDrag(int position) {
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    private void moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof ReorderableAdapter) {
            ((ReorderableAdapter) adapter).reorderItems(from, to);
            dragPosition = to;
            if (dragListener != null) {
                dragListener.onDragPositionsChanged(from, to);
            }
        }
    }
}
