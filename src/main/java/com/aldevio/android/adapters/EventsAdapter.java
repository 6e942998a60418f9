/*
 * Rows of EventsFragment's list: device name, message and time of each event. A tapped row hands
 * its event to the listener.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.models.Event;

/**
 * Rows come from AwesomeAdapter's getItem by position. Each row's tap goes to the listener given
 * here.
 */
public class EventsAdapter extends AwesomeAdapter<Event> {

    private static final String TAG = EventsAdapter.class.getSimpleName();

    /**
     * This is called on every row tap with no null check, so callers must pass a non-null
     * listener.
     */
    private final AllEventsFragment.IEventClickListener mListener;

    public EventsAdapter(Context context, AllEventsFragment.IEventClickListener listener) {
        super(context);
        mListener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is. It is inflated with attachToRoot false because the
        // list itself adds the returned view to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_events, parent, false);
        }
        // The three text views are looked up again on each call, since no holder is kept on the
        // row.
        final Event item = getItem(position);
        TextView deviceName = convertView.findViewById(R.id.device_name);
        TextView message = convertView.findViewById(R.id.message);
        TextView time = convertView.findViewById(R.id.time);

        deviceName.setText(item.device_name);
        message.setText(item.message);
        time.setText(item.time);

        // The listener is set again on every bind, so a recycled row reports the event it shows
        // now. It does not report the event it was first inflated for.
        convertView.setOnClickListener(v -> {
            Log.d(TAG, "onClick: event id=" + item.id);
            mListener.onEventClick(item);
        });
        return convertView;
    }
}
