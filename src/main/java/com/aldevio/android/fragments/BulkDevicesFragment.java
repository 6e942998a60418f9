/*
 * Full-screen list of one large device group (more than the drawer shows), given in the
 * "devicesArray" argument. A tap on a device selects it on the map screen, which closes this list.
 */
package com.aldevio.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.Device;

import hugo.weaving.DebugLog;

import java.util.ArrayList;

/**
 * The fragment expects its arguments to hold a parcelable ArrayList of Device under
 * ARG_DEVICES_ARRAY.
 */
public class BulkDevicesFragment extends Fragment {
    private static final String TAG = BulkDevicesFragment.class.getSimpleName();

    /**
     * Any caller building this fragment's arguments must use this key.
     */
    private static final String ARG_DEVICES_ARRAY = "devicesArray";

    @DebugLog
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bulk_devices, container, false);

        // getArguments() must be set before the view is created, or this line throws.
        ArrayList<Device> devices = getArguments().getParcelableArrayList(ARG_DEVICES_ARRAY);

        // The rows show only each device's name. They use the inflater passed to onCreateView.
        AwesomeAdapter<Device> adapter = new AwesomeAdapter<Device>(getContext()) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // A recycled row keeps its inflated layout, and only its name text is replaced.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_bulk_device, parent, false);
                }

                Device item = getItem(position);
                TextView tvName = convertView.findViewById(R.id.textView_device_name);
                tvName.setText(item.name);

                return convertView;
            }
        };
        // The adapter's array is set to the argument list before the list view is given the
        // adapter.
        adapter.setArray(devices);

        ListView lvDevices = view.findViewById(R.id.listView_bulk_devices);
        lvDevices.setAdapter(adapter);
        // The second argument to onDeviceSelected is true here, while ObjectsAdapter's row taps
        // pass false.
        lvDevices.setOnItemClickListener((parent, v, position, id) -> {
            Device device = adapter.getItem(position);
            // A tap does nothing when the host activity is not an IDeviceListener, or when there
            // is no activity, since null fails instanceof.
            if (getActivity() instanceof IDeviceListener) {
                Log.d(TAG, "onItemClick: id=" + device.id);
                ((IDeviceListener) getActivity()).onDeviceSelected(device.id, true);
            }
        });

        // The returned view is the inflated layout, with the list and its adapter already set up.
        return view;
    }
}
