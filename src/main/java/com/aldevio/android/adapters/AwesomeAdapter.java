/*
 * An ArrayAdapter with no row layout of its own: callers override getView. setArray copies the
 * given list into the adapter, so later changes to the caller's list do not reach it.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import hugo.weaving.DebugLog;

public class AwesomeAdapter<T> extends ArrayAdapter<T> {

    public AwesomeAdapter(Context context) {
        super(context, 0);
    }

    @DebugLog
    public void setArray(List<T> array) {
        setNotifyOnChange(false);
        clear();
        if (array != null) {
            addAll(array);
        }
        notifyDataSetChanged();
    }
}
