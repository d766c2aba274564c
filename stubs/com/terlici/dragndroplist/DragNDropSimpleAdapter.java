/*
 * Stand-in for the drag-and-drop list library's DragNDropSimpleAdapter, which no registry here
 * serves: a SimpleAdapter that names the view in each row that starts a drag.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Only holds each row's handle id, and never reorders its data.
 */
public class DragNDropSimpleAdapter extends SimpleAdapter {

    private final int handler;

    public DragNDropSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int handler) {
        super(context, data, resource, from, to);
        this.handler = handler;
    }

    /**
     * The id of the view in each row that starts a drag.
     */
    public int getDragHandler() {
        return handler;
    }
}
