/*
 * Adapter of the recent events list in the map screen's right drawer: one row per event with its
 * device name, message and time. A tap on a row hands the event to the listener.
 */
package com.aldevio.android.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.models.Event;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the list passed to the constructor, not a copy, so the caller's list and the rows shown
 * change together.
 */
public class AllEventsAdapter extends RecyclerView.Adapter<AllEventsAdapter.ViewHolder> {
    private static final String TAG = AllEventsAdapter.class.getSimpleName();

    /**
     * This is the caller's list; clear and addAll change it in place.
     */
    private final ArrayList<Event> mList;
    /**
     * Used without a null check when a row is tapped, so it must be non-null.
     */
    private final AllEventsFragment.IEventClickListener mListener;

    public AllEventsAdapter(ArrayList<Event> list, AllEventsFragment.IEventClickListener listener) {
        mList = list;
        mListener = listener;
    }

    @DebugLog
    public void clear() {
        // Also empties the caller's list, since mList is that same object.
        mList.clear();
        notifyDataSetChanged();
    }

    @DebugLog
    public void addAll(List<Event> events) {
        // Copied first, so passing the adapter's own list does not double it.
        mList.addAll(new ArrayList<>(events));
        // Refreshes every row at once; no ranged notify is used.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_events, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Event event = mList.get(position);

        // Any null field shows "-" instead of being left blank.
        holder.tvDeviceName.setText(event.device_name != null ? event.device_name : "-");
        holder.tvMessage.setText(event.message != null ? event.message : "-");
        holder.tvTime.setText(event.time != null ? event.time : "-");

        // A new listener is set on each bind; it reads the holder's position at click time,
        // because the bound position goes stale after inserts or removals.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed or the data changed before the next
            // layout, so the tap is dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            Log.d(TAG, "onClick: position=" + adapterPosition);
            // Looking the event up by the current position hands over the event shown now, not the
            // one present at bind time.
            mListener.onEventClick(mList.get(adapterPosition));
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Finds the three text views once per holder, so each bind only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDeviceName;
        final TextView tvMessage;
        final TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.textView_event_device_name);
            tvMessage = itemView.findViewById(R.id.textView_event_message);
            tvTime = itemView.findViewById(R.id.textView_event_time);
        }
    }
}
