/*
 * Adapter of the device list in the map screen's left drawer: groups with a checkbox, and under
 * each its devices with a status colour dot, name and checkbox. A tap on a device selects it; the
 * checkboxes show or hide markers, and the adapter remembers which devices are hidden.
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

import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.Device;
import com.aldevio.android.utils.IconColorHelper;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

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
    /**
     * Ids of the devices whose markers the user hid; every other device is shown (ticked).
     */
    private final HashSet<Integer> mHiddenDeviceIds = new HashSet<>();

    public ObjectsAdapter(Context context, ArrayList<GetDevicesItem> items, IDeviceListener listener) {
        mContext = context;
        mListener = listener;
        setArray(items);
    }

    @DebugLog
    public void setArray(ArrayList<GetDevicesItem> items) {
        mGroups = items != null ? items : new ArrayList<>();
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
        ArrayList<ArrayList<Device>> children = new ArrayList<>();
        for (GetDevicesItem group : mGroups) {
            ArrayList<Device> devices = group.items != null ? group.items : new ArrayList<>();
            if (mShouldSortByABC) {
                devices = new ArrayList<>(devices);
                Collections.sort(devices, (o1, o2) -> nameOf(o1).compareToIgnoreCase(nameOf(o2)));
            }
            children.add(devices);
        }
        mChildren = children;
    }

    private static String nameOf(Device device) {
        return device.name != null ? device.name : "";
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

        tvTitle.setText(group.title != null ? group.title : "-");

        // A group is ticked while none of its devices is hidden.
        boolean allShown = true;
        for (Device device : mChildren.get(groupPosition)) {
            if (mHiddenDeviceIds.contains(device.id)) {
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
                if (isChecked) {
                    mHiddenDeviceIds.remove(device.id);
                } else {
                    mHiddenDeviceIds.add(device.id);
                }
            }
            Log.d(TAG, "group checkbox: position=" + groupPosition + ", isChecked=" + isChecked);
            notifyDataSetChanged();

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

        tvName.setText(device.name != null ? device.name : "-");

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getStatusColor(device));
        vStatus.setBackground(dot);

        cbDevice.setChecked(!mHiddenDeviceIds.contains(device.id));
        cbDevice.setOnClickListener(v -> {
            boolean isChecked = ((CheckBox) v).isChecked();
            if (isChecked) {
                mHiddenDeviceIds.remove(device.id);
            } else {
                mHiddenDeviceIds.add(device.id);
            }
            Log.d(TAG, "device checkbox: id=" + device.id + ", isChecked=" + isChecked);
            // Redraws the group row, whose tick follows its devices.
            notifyDataSetChanged();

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
