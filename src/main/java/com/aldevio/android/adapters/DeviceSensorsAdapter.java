/*
 * Adapter of the map screen's horizontal sensors strip: one cell per sensor of the selected device,
 * showing its name and value.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.models.Sensor;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes into the list it was given: addAll replaces that list's contents rather than keeping a
 * list of its own.
 */
public class DeviceSensorsAdapter extends RecyclerView.Adapter<DeviceSensorsAdapter.ViewHolder> {
    private static final String TAG = DeviceSensorsAdapter.class.getSimpleName();

    /**
     * This is the caller's list, which addAll clears and refills.
     */
    private final ArrayList<Sensor> mList;
    /**
     * Used to inflate the rows instead of the parent's context.
     */
    private final Context mContext;

    public DeviceSensorsAdapter(ArrayList<Sensor> list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * Shows exactly the given sensors, replacing what was shown before.
     */
    @DebugLog
    public void addAll(List<Sensor> sensors) {
        // Copied first, so passing the adapter's own list does not empty it.
        ArrayList<Sensor> newSensors = new ArrayList<>(sensors);
        Log.d(TAG, "addAll: count=" + newSensors.size());
        // Clearing is safe because of the copy: if mList holds 3 sensors and addAll(mList) is
        // called, the copy keeps those 3, mList is cleared, and the same 3 are added back.
        mList.clear();
        mList.addAll(newSensors);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_sensor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Sensor sensor = mList.get(position);

        // A null name or value shows "-".
        holder.tvName.setText(sensor.name != null ? sensor.name : "-");
        holder.tvValue.setText(sensor.value != null ? sensor.value : "-");
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the two text views, so onBindViewHolder does not search the row again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.textView_sensor_name);
            tvValue = itemView.findViewById(R.id.textView_sensor_value);
        }
    }
}
