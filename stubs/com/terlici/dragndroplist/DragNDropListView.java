/*
 * Stand-in for the drag-and-drop list library's DragNDropListView, which no registry here serves:
 * a ListView whose rows are dragged by their handle view. A touch that goes down on a row's
 * handle starts a drag, moving tracks the row under the finger, and lifting drops it there. A
 * touch elsewhere stays a normal tap or long press.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Tracks a drag that starts on a row's handle and, on release, reports the start and end row
 * positions to the listener. Unlike the library, this stub draws no floating copy of the row while
 * it is dragged.
 */
public class DragNDropListView extends ListView {

    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    private OnItemDragNDropListener listener;
    private int handler;
    private int startPosition = INVALID_POSITION;
    private int endPosition;
    private View dragView;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropSimpleAdapter adapter) {
        handler = adapter.getDragHandler();
        setAdapter(adapter);
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && startDrag(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (startPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (position != INVALID_POSITION) {
            endPosition = position;
        }
        int action = event.getAction();
        // A cancel ends the drag without calling onItemDrop, and endPosition keeps the last row
        // the finger was over.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int start = startPosition;
            startPosition = INVALID_POSITION;
            if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.onItemDrop(this, dragView, start, endPosition, getItemIdAtPosition(start));
            }
            dragView = null;
        }
        return true;
    }

    /**
     * Starts a drag when the touch is on the visible handle of a row.
     */
    private boolean startDrag(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(handler);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        startPosition = position;
        endPosition = position;
        dragView = row;
        if (listener != null) {
            listener.onItemDrag(this, row, position, getItemIdAtPosition(position));
        }
        return true;
    }
}
