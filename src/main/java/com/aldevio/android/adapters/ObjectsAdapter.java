/*
 * Adapter of the device list in the map screen's left drawer: groups with a checkbox, and under
 * each its devices with a status colour dot, name and checkbox. A tap on a device selects it; the
 * checkboxes show and switch each device's active state (device_data.active), which the server
 * keeps and the map's markers follow; a switch the server refuses is put back.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.Device;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.IconColorHelper;
import com.aldevio.android.utils.Lang;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectsAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ObjectsAdapter.class.getSimpleName();

    private final Context mContext;
    private final IDeviceListener mListener;
    private ArrayList<GetDevicesItem> mGroups = new ArrayList<>();
    /**
     * The devices shown under each group, in group order: the group's own list, or a copy sorted
     * by name when sorting A-Z is on.
     */
    private ArrayList<ArrayList<Device>> mChildren = new ArrayList<>();
    private boolean mShouldSortByABC = false;

    public ObjectsAdapter(Context context, ArrayList<GetDevicesItem> items, IDeviceListener listener) {
        mContext = context;
        mListener = listener;
        setArray(items);
    }

    @DebugLog
    public void setArray(ArrayList<GetDevicesItem> items) {
        mGroups = items;
        buildChildren();
    }

    public boolean getShouldSortByABC() {
        return mShouldSortByABC;
    }

    @DebugLog
    public void setShouldSortByABC(boolean shouldSortByABC) {
        mShouldSortByABC = shouldSortByABC;
        buildChildren();
    }

    private void buildChildren() {
        if (mShouldSortByABC) {
            // The groups are sorted by title too, so a new list from a refresh keeps the A-Z order.
            mGroups = new ArrayList<>(mGroups);
            Collections.sort(mGroups, (o1, o2) -> o1.title.compareToIgnoreCase(o2.title));
        }
        ArrayList<ArrayList<Device>> children = new ArrayList<>();
        for (GetDevicesItem group : mGroups) {
            ArrayList<Device> devices = group.items;
            if (mShouldSortByABC) {
                devices = new ArrayList<>(devices);
                Collections.sort(devices, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
            }
            children.add(devices);
        }
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public GetDevicesItem getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Device getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_objects_group, parent, false);
        }

        GetDevicesItem group = getGroup(groupPosition);
        TextView tvTitle = convertView.findViewById(R.id.textView_group_title);
        CheckBox cbGroup = convertView.findViewById(R.id.checkBox_group);

        tvTitle.setText(group.title);

        // A group is ticked while all of its devices are active.
        boolean allShown = true;
        for (Device device : mChildren.get(groupPosition)) {
            if (device.device_data.active != 1) {
                allShown = false;
                break;
            }
        }
        cbGroup.setChecked(allShown);

        // A click listener, not a checked-change one, so setChecked above reports nothing.
        cbGroup.setOnClickListener(v -> {
            boolean isChecked = ((CheckBox) v).isChecked();
            ArrayList<Integer> deviceIds = new ArrayList<>();
            for (Device device : mChildren.get(groupPosition)) {
                deviceIds.add(device.id);
                setActive(device, isChecked);
            }
            Log.d(TAG, "group checkbox: position=" + groupPosition + ", isChecked=" + isChecked);

            if (mListener != null) {
                mListener.onDeviceChangeActive(deviceIds, isChecked);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_objects_child, parent, false);
        }

        Device device = getChild(groupPosition, childPosition);
        View vStatus = convertView.findViewById(R.id.view_device_status);
        TextView tvName = convertView.findViewById(R.id.textView_device_name);
        CheckBox cbDevice = convertView.findViewById(R.id.checkBox_device);

        tvName.setText(device.name);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getStatusColor(device));
        vStatus.setBackground(dot);

        cbDevice.setChecked(device.device_data.active == 1);
        cbDevice.setOnClickListener(v -> {
            boolean isChecked = ((CheckBox) v).isChecked();
            Log.d(TAG, "device checkbox: id=" + device.id + ", isChecked=" + isChecked);
            setActive(device, isChecked);

            if (mListener != null) {
                mListener.onDeviceChangeActive(device.id, isChecked);
            }
        });

        convertView.setOnClickListener(v -> {
            Log.d(TAG, "device selected: id=" + device.id);
            if (mListener != null) {
                mListener.onDeviceSelected(device.id, false);
            }
        });

        return convertView;
    }

    /**
     * Sets the device's active state and sends it to the server; when the server refuses, or
     * cannot be reached, the state, the boxes and the marker are put back. Redraws the rows, so a
     * group's tick follows its devices.
     */
    private void setActive(Device device, boolean active) {
        device.device_data.active = active ? 1 : 0;
        notifyDataSetChanged();
        String apiKey = (String) DataSaver.getInstance(mContext).load("api_key");
        API.get(mContext).setDeviceActive(apiKey, Lang.getCurrentLanguage(), device.id, active).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "setActive: statusCode=" + response.code());
                    putBack(device, active, R.string.errorHappened);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                putBack(device, active, R.string.check_network_connection);
            }
        });
    }

    private void putBack(Device device, boolean active, int messageResId) {
        device.device_data.active = active ? 0 : 1;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onDeviceChangeActive(device.id, !active);
        }
        Toast.makeText(mContext, messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The device's status colour, chosen as the map markers choose it; red when there is none.
     */
    private int getStatusColor(Device device) {
        int colorCode;
        if (device.icon_colors != null) {
            IconColorHelper.mapIconColorByActiveState(mContext, device.icon_colors);
            colorCode = IconColorHelper.getColorCodeByOnlineStatus(mContext, device.online);
        } else {
            colorCode = IconColorHelper.getColorCode(mContext, device.icon_color);
        }

        if (colorCode == -1) {
            colorCode = ContextCompat.getColor(mContext, R.color.red);
        }
        return colorCode;
    }
}
