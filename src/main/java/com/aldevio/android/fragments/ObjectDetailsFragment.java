/*
 * Shows the details of one tracked device, chosen by the id kept in preferences: its name, a
 * tinted online-status icon, address, time, driver, stop duration, a list of sensors, a list of
 * services, and a spinner of commands. onCreateView inflates and binds the views. onViewCreated
 * then reads the id, fills the labels, asks the API for the command list and calls populateData.
 * populateData fetches every device group, finds the device by id, starts setDeviceStopTime and
 * setAddress, and fills the views before swapping the loading layout for the content. Each
 * Retrofit or Volley callback first checks isVisible and only logs when the fragment is no longer
 * shown, so late responses never touch the views.
 */
package com.aldevio.android.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.aldevio.android.R;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.DeviceStopTimeResult;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.api.responses.SendCommandData;
import com.aldevio.android.models.Device;
import com.aldevio.android.models.SendCommandCommand;
import com.aldevio.android.models.Sensor;
import com.aldevio.android.models.Service;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.FontManager;
import com.aldevio.android.utils.IconColorHelper;
import com.aldevio.android.utils.Lang;
import com.aldevio.android.utils.ListViewForEmbeddingInScrollView;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import hugo.weaving.DebugLog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectDetailsFragment extends Fragment {

    /**
     * getClass() is evaluated at runtime, so a subclass would log under its own simple name rather
     * than this one.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the last command list received in onViewCreated; it is assigned only when the response
     * body is non-null.
     */
    SendCommandData data;
    /**
     * Set by the spinner listener to the adapter item at the selected position; it stays null
     * until the spinner reports a selection.
     */
    SendCommandCommand gprs_selectedCommand;
    /**
     * Taken from the application singleton when the fragment is constructed; it supplies the
     * selected device id and the API key used by the address request.
     */
    MyPreferenceManager prefs = MainApplication.get().getPrefManager();
    /**
     * Created only once the command list arrives, and read by the spinner listener to turn a
     * position into a command.
     */
    ArrayAdapter<SendCommandCommand> typesAdapter;
    /**
     * Id of the device to show, read from preferences in onViewCreated and used both to pick the
     * device in populateData and to request its stop time.
     */
    private int id;
    @BindView(R.id.sensors_grid)
    ListViewForEmbeddingInScrollView sensorsList;

    @BindView(R.id.listViewForEmbeddingInScrollView_services)
    ListViewForEmbeddingInScrollView lvfeisvServices;

    @BindView(R.id.content_layout)
    ScrollView contentLayout;

    @BindView(R.id.spinner)
    Spinner sCommands;

    @BindView(R.id.loading_layout)
    RelativeLayout loadingLayout;

    /**
     * Volley queue for the reverse-geocoded address; setAddress replaces it and onDetach stops it.
     */
    RequestQueue queue;

    @BindView(R.id.stop_duration)
    TextView stopDuration;

    @BindView(R.id.stop_duration_label)
    TextView stopDurationLabel;

    @BindView(R.id.address_label)
    TextView addressLabel;

    @BindView(R.id.time_label)
    TextView timeLabel;

    @BindView(R.id.driver_label)
    TextView driverLabel;

    @BindView(R.id.address)
    TextView address;

    @BindView(R.id.onlineStatusText)
    TextView onlineStatusText;

    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.driver)
    TextView driver;

    /**
     * Hidden as a whole when the device has no services, so no empty list or header is shown.
     */
    @BindView(R.id.linearLayout_services_container)
    LinearLayout llServicesContainer;

    /**
     * Its background drawable is tinted with the device's status colour in populateData.
     */
    @BindView(R.id.onlineStatusIcon)
    View onlineStatusIcon;

    @BindView(R.id.device_name)
    TextView deviceName;

    private boolean isFullOdometerShowing = false;

    @DebugLog
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.object_details_fragment_layout, container, false);
        // Binding happens before the view is returned, so every bound field is set by the time
        // onViewCreated runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @DebugLog
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Read each time the view is created, so a rebuilt view follows the device currently
        // selected in preferences.
        id = prefs.getSelectedDeviceID();

        // Each label string resource takes its trailing ":" as a format argument.
        addressLabel.setText(getString(R.string.address_placeholder, ":"));
        timeLabel.setText(getString(R.string.time_placeholder, ":"));
        stopDurationLabel.setText(getString(R.string.stop_duration, ":"));
        driverLabel.setText(getString(R.string.driver_placeholder, ":"));

        // The key is stored as an untyped object and cast here; populateData and setDeviceStopTime
        // load the same entry again themselves.
        String api_key = (String) DataSaver.getInstance(getContext()).load("api_key");

        Call<SendCommandData> call = API.get(getActivity()).getSendCommandData(api_key, Lang.getCurrentLanguage());

        call.enqueue(new Callback<SendCommandData>() {
            @Override
            public void onResponse(Call<SendCommandData> call, Response<SendCommandData> response) {
                Log.d(TAG, "onResponse: ");

                // The response arrives asynchronously, and by then the fragment may be hidden or
                // detached; the views and getString are only used while it is visible.
                if (isVisible()) {
                    if (response.isSuccessful()) {
                        SendCommandData result = response.body();
                        if (result != null) {
                            data = result;

                            // ArrayAdapter needs a context, so the spinner is filled only while an
                            // activity is attached.
                            if(getActivity() != null)
                            {
                                typesAdapter = new ArrayAdapter<SendCommandCommand>(getActivity(), R.layout.spinner_item, data.commands);
                                sCommands.setAdapter(typesAdapter);
                                // Selects the first command as soon as the list is shown.
                                sCommands.setSelection(0);
                            }
                        } else {
                            Log.d(TAG, "onResponse: result=null");
                            Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "fragment not visible!");

                }
            }

            @Override
            public void onFailure(Call<SendCommandData> call, Throwable t) {
                Log.e(TAG, "onFailure: ");

                if (isVisible()) {
                    Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "fragment not visible!");
                }
            }
        });

        // A spinner without an adapter has no items to select, so a selection can only come after
        // typesAdapter is assigned in the callback above.
        sCommands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @DebugLog
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                gprs_selectedCommand = typesAdapter.getItem(position);
            }

            @DebugLog
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs right after the command request is enqueued; the two requests run side by side and
        // their responses can arrive in either order.
        populateData();
    }

    @DebugLog
    void populateData() {
        // Loads all devices rather than one, then picks the selected id out of the flattened
        // result.
        Log.d(TAG, "populateData: ");
        Call<ArrayList<GetDevicesItem>> call = API.get(getContext()).getDevices((String) DataSaver.getInstance(getContext()).load("api_key"), Lang.getCurrentLanguage());
        call.enqueue(new Callback<ArrayList<GetDevicesItem>>() {
            @Override
            public void onResponse(Call<ArrayList<GetDevicesItem>> call, Response<ArrayList<GetDevicesItem>> response) {
                Log.d(TAG, "onResponse: ");

                if (isVisible()) {
                    if (response.isSuccessful()) {
                        ArrayList<GetDevicesItem> result = response.body();
                        if (result != null) {
                            ArrayList<Device> allDevices = new ArrayList<>();
                            // The API returns groups, each holding its own devices; flattening
                            // lets one scan search every group, e.g. groups of 2 and 3 devices
                            // give a list of 5.
                            for (GetDevicesItem item : result) {
                                allDevices.addAll(item.items);
                            }

                            // Besides being visible, the fragment must still be added, because the
                            // code below calls getString and getContext.
                            if (isAdded()) {
                                // Null here means the selected id is in no group; the device views
                                // then keep their layout defaults, but the content is still
                                // revealed below.
                                Device myDevice = findDeviceById(id, allDevices);
                                if (myDevice != null) {

                                    // The stop time comes from its own request, whose callback
                                    // fills stopDuration independently of the rest of this method.
                                    setDeviceStopTime(id);

                                    deviceName.setText(myDevice.name);

                                    Drawable backgroundDrawable = onlineStatusIcon.getBackground();

                                    int colorCode;
                                    // When a map of icon colours is present it is handed to the
                                    // helper first, and the colour is then chosen from the online
                                    // status; otherwise the single icon_color value decides.
                                    if (myDevice.icon_colors != null) {
                                        IconColorHelper.mapIconColorByActiveState(getContext(), myDevice.icon_colors);
                                        colorCode = IconColorHelper.getColorCodeByOnlineStatus(getContext(), myDevice.online);
                                    } else {
                                        colorCode = IconColorHelper.getColorCode(getContext(), myDevice.icon_color);
                                    }

                                    // The helper answers -1 when it finds no colour, and red is
                                    // used in that case.
                                    if (colorCode == -1)
                                        colorCode = ContextCompat.getColor(getContext(), R.color.red);

                                    // SRC_IN keeps the drawable's shape and alpha but replaces its
                                    // colour, so the status icon takes the chosen colour.
                                    backgroundDrawable.setColorFilter(colorCode, PorterDuff.Mode.SRC_IN);

                                    onlineStatusText.setText(myDevice.online);

                                    // The address is resolved through a separate Volley request
                                    // and written to the address view when it answers.
                                    setAddress(myDevice.lat, myDevice.lng);

                                    time.setText(myDevice.time);

                                    // A null driver name leaves the driver view with whatever the
                                    // layout set.
                                    if (myDevice.driver_data.name != null)
                                        driver.setText(myDevice.driver_data.name);

                                    // Row adapter for sensors: a row is inflated only when no
                                    // recycled view is offered, and it is refilled completely on
                                    // every call.
                                    AwesomeAdapter<Sensor> sensorsAdapter = new AwesomeAdapter<Sensor>(getContext()) {
                                        @NonNull
                                        @Override
                                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                                            if (convertView == null) {
                                                convertView = getLayoutInflater().inflate(R.layout.item_object_details_fragment_sensors, parent, false);
                                            }

                                            Sensor item = getItem(position);

                                            TextView tvImage = convertView.findViewById(R.id.textView_sensor_icon);
                                            TextView tvTitle = convertView.findViewById(R.id.sensor_label);
                                            TextView tvValue = convertView.findViewById(R.id.sensor_value);

                                            // The signal glyph is the fallback icon, kept when the
                                            // item, its type, or a battery or gsm scale value is
                                            // missing, or when the type matches no case.
                                            String iconName = getString(R.string.icon_moon_signal);

                                            // The icon is a glyph from the icomoon font, so the
                                            // text view needs that typeface before the glyph
                                            // string is shown.
                                            tvImage.setTypeface(FontManager.getTypeface(getContext(), "icomoon.ttf"));
                                            tvImage.setText(iconName);

                                            // A recycled row still shows the previous item's
                                            // texts, so both are reset to "-" before the optional
                                            // fields are applied.
                                            tvTitle.setText("-");
                                            tvValue.setText("-");

                                            if (item != null) {
                                                if (item.type != null) {
                                                    // A switch on a String compares with equals, so
                                                    // types match only with exact case and spelling, and
                                                    // any other type keeps the signal glyph.
                                                    switch (item.type) {
                                                        case "speed":
                                                            iconName = getString(R.string.icon_moon_speed);
                                                            break;
                                                        case "numerical":
                                                            iconName = getString(R.string.icon_moon_odometer);
                                                            break;
                                                        case "textual":
                                                            iconName = getString(R.string.icon_moon_textual);
                                                            break;
                                                        case "battery":
                                                            // A scale value of 0 to 5 picks the matching battery
                                                            // level glyph and any other value falls to the
                                                            // generic battery glyph; e.g. 3 gives battery_3 and
                                                            // 7 gives battery.
                                                            if (item.scale_value != null) {
                                                                switch (item.scale_value) {
                                                                    case 0:
                                                                        iconName = getString(R.string.icon_moon_battery_0);
                                                                        break;
                                                                    case 1:
                                                                        iconName = getString(R.string.icon_moon_battery_1);
                                                                        break;
                                                                    case 2:
                                                                        iconName = getString(R.string.icon_moon_battery_2);
                                                                        break;
                                                                    case 3:
                                                                        iconName = getString(R.string.icon_moon_battery_3);
                                                                        break;
                                                                    case 4:
                                                                        iconName = getString(R.string.icon_moon_battery_4);
                                                                        break;
                                                                    case 5:
                                                                        iconName = getString(R.string.icon_moon_battery_5);
                                                                        break;
                                                                    default:
                                                                        iconName = getString(R.string.icon_moon_battery);
                                                                        break;
                                                                }
                                                            } else
                                                                Log.d(TAG, "getView: item.scale_value == null");
                                                            break;
                                                        case "engine":
                                                            iconName = getString(R.string.icon_moon_engine);
                                                            break;
                                                        case "gsm":

                                                            // Values 0 to 5 pick the matching gsm glyph, and any
                                                            // other value also gets the gsm_5 glyph; a null
                                                            // scale keeps the signal fallback.
                                                            if (item.scale_value != null) {
                                                                switch (item.scale_value) {
                                                                    case 0:
                                                                        iconName = getString(R.string.icon_moon_gsm_0);
                                                                        break;
                                                                    case 1:
                                                                        iconName = getString(R.string.icon_moon_gsm_1);
                                                                        break;
                                                                    case 2:
                                                                        iconName = getString(R.string.icon_moon_gsm_2);
                                                                        break;
                                                                    case 3:
                                                                        iconName = getString(R.string.icon_moon_gsm_3);
                                                                        break;
                                                                    case 4:
                                                                        iconName = getString(R.string.icon_moon_gsm_4);
                                                                        break;
                                                                    case 5:
                                                                        iconName = getString(R.string.icon_moon_gsm_5);
                                                                        break;
                                                                    default:
                                                                        iconName = getString(R.string.icon_moon_gsm_5);
                                                                        break;
                                                                }
                                                            } else
                                                                Log.d(TAG, "getView: item.scale_value == null");
                                                            break;
                                                        case "satellites":

                                                            iconName = getString(R.string.icon_moon_signal);

                                                            break;
                                                        case "ignition":
                                                            iconName = getString(R.string.icon_moon_ignition);
                                                            break;
                                                        case "acc":
                                                            iconName = getString(R.string.icon_moon_ignition);
                                                            break;
                                                        case "tachometer":
                                                            iconName = getString(R.string.icon_moon_tachometer);
                                                            break;
                                                        case "engine_hours":
                                                            iconName = getString(R.string.icon_moon_engine_hours);
                                                            break;
                                                        case "odometer":
                                                            iconName = getString(R.string.icon_moon_odometer);
                                                            break;
                                                        case "none":
                                                            iconName = getString(R.string.icon_moon_signal);
                                                            break;
                                                        case "harsh_aAcceleration":
                                                            iconName = getString(R.string.icon_moon_speed);
                                                            break;
                                                        case "harsh_breaking":
                                                            iconName = getString(R.string.icon_moon_rpm);
                                                            break;
                                                        case "fuel_tank":
                                                            iconName = getString(R.string.icon_moon_fuel);
                                                            break;
                                                        case "fuel_tank_calibration":
                                                            iconName = getString(R.string.icon_moon_fuel);
                                                            break;
                                                        case "temperature":
                                                            iconName = getString(R.string.icon_moon_temperature);
                                                            break;
                                                        case "door":
                                                            iconName = getString(R.string.icon_moon_doors);
                                                            break;
                                                        case "seatbelt":
                                                            iconName = getString(R.string.icon_moon_seatbelt);
                                                            break;
                                                    }

                                                    // Set inside the type branch; when type is null the
                                                    // fallback glyph set above stays and the title and
                                                    // value stay "-".
                                                    tvImage.setText(iconName);

                                                    if (item.name != null)
                                                        tvTitle.setText(item.name);

                                                    if (item.value != null)
                                                        tvValue.setText(item.value);

                                                } else
                                                    Log.d(TAG, "getView: item.type == null");
                                            } else
                                                Log.d(TAG, "getView: item == null");
                                            return convertView;
                                        }
                                    };

                                    // A speed of -1 means no speed; any other value adds a
                                    // synthetic "speed" sensor with id -1, e.g. speed 45 becomes a
                                    // row whose value is the speed placeholder filled with "45".
                                    if (myDevice.speed != -1) {
                                        Sensor sensor = new Sensor(-1, "speed", getString(R.string.speed), getString(R.string.value_speed_placeholder, String.valueOf(myDevice.speed)), null);
                                        // Appends to the device's own sensor list, so the speed
                                        // row always comes after the sensors sent by the server.
                                        myDevice.sensors.add(sensor);
                                    } else
                                        Log.d(TAG, "onResponse: myDevice.speed == null");

                                    // The list is handed to the adapter before the adapter is
                                    // attached to the list view.
                                    sensorsAdapter.setArray(myDevice.sensors);
                                    sensorsList.setAdapter(sensorsAdapter);

                                    // Row adapter for services, built the same way as the sensor
                                    // adapter: inflate only when nothing is recycled, reset both
                                    // texts to "-", then apply the non-null fields.
                                    AwesomeAdapter<Service> servicesAdapter = new AwesomeAdapter<Service>(getContext()) {
                                        @NonNull
                                        @Override
                                        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                                            if (convertView == null) {
                                                convertView = getLayoutInflater().inflate(R.layout.item_object_details_fragment_services, parent, false);
                                            }

                                            Service item = getItem(position);

                                            TextView tvServiceName = convertView.findViewById(R.id.textView_service_name);
                                            TextView tvServiceValue = convertView.findViewById(R.id.textView_service_value);

                                            tvServiceName.setText("-");
                                            tvServiceValue.setText("-");

                                            if (item != null) {
                                                if (item.name != null)
                                                    tvServiceName.setText(item.name);
                                                else
                                                    Log.d(TAG, "getView: item.name == null");

                                                if (item.value != null)
                                                    tvServiceValue.setText(item.value);
                                                else
                                                    Log.d(TAG, "getView: item.value == null");
                                            } else
                                                Log.d(TAG, "getView: item == null");

                                            return convertView;
                                        }
                                    };

                                    // A null or empty service list hides the whole services
                                    // container instead of attaching an adapter with nothing in
                                    // it.
                                    if (myDevice.services != null && myDevice.services.size() > 0) {
                                        servicesAdapter.setArray(myDevice.services);
                                        lvfeisvServices.setAdapter(servicesAdapter);
                                    } else {
                                        llServicesContainer.setVisibility(View.GONE);
                                    }
                                } else
                                    Log.d(TAG, "onResponse: myDevice == null");
                            }

                            // Reached for any non-null device list, even when the fragment is not
                            // added or the device is not found, so the content is revealed with
                            // whatever has been filled.
                            loadingLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            // On a null body or an HTTP error the loading layout stays visible and
                            // only a toast is shown.
                            Log.e(TAG, "onResponse: result=null");
                            Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.d(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "fragment not visible!");

                }
            }

            @Override
            public void onFailure(Call<ArrayList<GetDevicesItem>> call, Throwable t) {
                Log.d(TAG, "onFailure: ");

                // On a network failure the loading layout is also left as it is.
                if (isVisible()) {
                    Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "fragment not visible!");
                }
            }
        });
    }

    /**
     * Linear scan returning the first device whose id matches; with duplicate ids the earliest in
     * the flattened list wins, and an empty list or no match gives null.
     */
    @DebugLog
    private Device findDeviceById(int id, ArrayList<Device> list) {
        for (Device device : list)
            if (device.id == id) return device;

        return null;
    }

    @DebugLog
    public void setDeviceStopTime(int id) {
        // Public, and it takes the id as a parameter rather than reading the field, so it can be
        // called for any device id.
        Log.d(TAG, "setDeviceStopTime: id=" + id);

        // The language argument is the fixed "en", unlike the other requests, which pass
        // Lang.getCurrentLanguage().
        Call<DeviceStopTimeResult> call = API.get(getContext()).deviceStopTime((String) DataSaver.getInstance(getContext()).load("api_key"), "en", id);
        call.enqueue(new Callback<DeviceStopTimeResult>() {
            @Override
            public void onResponse(Call<DeviceStopTimeResult> call, Response<DeviceStopTimeResult> response) {

                Log.d(TAG, "onResponse: ");

                if (isVisible()) {
                    if (response.isSuccessful()) {
                        DeviceStopTimeResult result = response.body();
                        // A successful response with no body shows the not-available string; a
                        // response with a body shows its time text as it comes.
                        if (result != null) {

                            stopDuration.setText(result.time);

                        } else {
                            Log.d(TAG, "onResponse: result=null");

                            stopDuration.setText(getString(R.string.na));
                        }
                    } else {
                        // An HTTP error leaves stopDuration unchanged and only shows the generic
                        // error toast.
                        Log.d(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "fragment not visible!");

                }
            }

            @Override
            public void onFailure(Call<DeviceStopTimeResult> call, Throwable t) {
                Log.d(TAG, "onFailure: ");

                if (isVisible()) {
                    Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "fragment not visible!");
                }
            }
        });
    }

    @DebugLog
    @Override
    public void onDetach() {
        // Stopping the latest queue halts its dispatchers, so an address request still pending is
        // not processed for a fragment that has lost its activity.
        super.onDetach();
        // queue is null when setAddress never ran, e.g. when the device was not found, hence the
        // check.
        if (queue != null) queue.stop();
    }

    @DebugLog
    private void setAddress(double lat, double lng) {
        // Without a context neither the queue nor the stored server address can be reached, so
        // nothing is requested and the address view keeps its text.
        if (getContext() != null) {
            // A new queue is created on every call and replaces the field, once the previous one
            // is stopped. onDetach stops the most recent one.
            if (queue != null) queue.stop();
            queue = Volley.newRequestQueue(getContext());
            // The base server string stored in DataSaver is joined with "geo_address", and the
            // coordinates go in as lat and lon, e.g. lat 54.5 and lng 25.3 give lat=54.5&lon=25.3;
            // the hash comes from prefs, not from DataSaver.
            String url =
                    Uri.parse(DataSaver.getInstance(getContext()).load("server") + "geo_address")
                            .buildUpon()
                            .appendQueryParameter("user_api_hash", prefs.getAPIKey())
                            .appendQueryParameter("lang", Lang.getCurrentLanguage())
                            .appendQueryParameter("lat", String.valueOf(lat))
                            .appendQueryParameter("lon", String.valueOf(lng))
                            .build().toString();

            // The raw response body is shown as the address with no parsing; Volley delivers both
            // listeners on the main thread, so the views can be set directly.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (isVisible()) {
                                address.setText(response);
                            } else {
                                Log.d(TAG, "fragment not visible!");
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() { // Error handling
                // On error the address view keeps its previous text, and a toast appears only
                // while the fragment is visible.
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: error=" + error.getLocalizedMessage());

                    if (isVisible()) {
                        Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "fragment not visible!");
                    }
                }
            });
            // Adding the request to the new queue is what sends it; the queue was started by
            // newRequestQueue.
            queue.add(stringRequest);
        }
    }
}
