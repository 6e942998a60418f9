/*
 * Shows tracked devices on a Google map as clustered icon markers with tails, along with geofence
 * polygons and short-lived event pins, and surrounds the map with drawers, tabs and a settings
 * sheet. Once the map is ready, a one-second timer calls refresh at most every ten seconds. The
 * first refresh loads every device group; later ones fetch only the devices changed since the
 * server time returned last, and merge them into mGetDevicesItems. Each load flattens the groups
 * into mAllDevices. prepareMarkers then builds icons, drawing arrows locally and downloading the
 * others through Picasso targets. handlePreparedMarkers replaces the cluster items, updates tails,
 * the object menu and the camera once the last device is handled. Selection is shared through the
 * selected device id in prefs, while mUserMovedCamera and mUserChangedZoomLevel decide whether
 * later refreshes follow the selected device.
 */
package com.aldevio.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.nekocode.badge.BadgeDrawable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.adapters.DeviceSensorsAdapter;
import com.aldevio.android.adapters.ObjectsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.api.responses.GetDevicesLatestResponse;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.custom.NonScrollExpandableListView;
import com.aldevio.android.custom.TintableSwitch;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.fragments.BulkDevicesFragment;
import com.aldevio.android.fragments.EventsFragment;
import com.aldevio.android.fragments.HistoryFragment;
import com.aldevio.android.fragments.ObjectDetailsFragment;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.DashboardItem;
import com.aldevio.android.models.Device;
import com.aldevio.android.models.Event;
import com.aldevio.android.models.Geofence;
import com.aldevio.android.models.Icon;
import com.aldevio.android.models.MyClusterItem;
import com.aldevio.android.models.PolygonWithName;
import com.aldevio.android.models.Sensor;
import com.aldevio.android.models.TailItem;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.IconColorHelper;
import com.aldevio.android.utils.Lang;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MapActivityHelper;
import com.aldevio.android.utils.MarkerClustering;
import com.aldevio.android.utils.MyGridView;
import com.aldevio.android.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import hugo.weaving.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fields such as prefs, mNavigationItem and rvDeviceSensors are not declared here and so come from
 * MarkerClustering. The map, the cluster manager and the camera and info-window callbacks all
 * report back to this activity.
 */
public class MapActivity extends MarkerClustering implements OnMapReadyCallback, IDeviceListener,
        GoogleMap.InfoWindowAdapter, AllEventsFragment.IEventClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Intent extra key under which a dashboard activity returns an event as JSON; onActivityResult
     * reads it for REQUEST_OPEN_MENU and treats the text "-" as meaning no event.
     */
    public final static String EXTRA_EVENT = "com.smartgpsclient.androidevent";

    /**
     * Chosen by getInfoWindowType: the event layout while mSelectedEventId holds an event id, the
     * device layout otherwise.
     */
    public static final int INFO_WINDOW_TYPE_EVENT = 1;
    public static final int INFO_WINDOW_TYPE_DEVICE = 2;

    /**
     * REQUEST_ENABLE_GPS comes back from the system location settings screen, and
     * REQUEST_OPEN_MENU from any activity started from the dashboard grid.
     */
    private static final int REQUEST_ENABLE_GPS = 1;
    public static final int REQUEST_OPEN_MENU = 2;

    /**
     * Delay in ms before setupRightDrawer attaches the recent events fragment to the right drawer.
     */
    private static final long DELAY_RIGHT_DRAWER_MS = 1000;

    /**
     * Zoom levels: the zoom-out button shows at zoom 3 or more, and zoomOut animates to 2. Because
     * 2 is below 3, the camera moves of that animation hide the button again. Zoom 15 is the close
     * zoom used whenever a device, event or the user's location is centred.
     */
    private static final float MAP_ZOOM_DISTANCE_TO_SHOW_ZOOM_OUT = 3;
    private static final float MAP_ZOOM_OUT_DISTANCE = 2;
    private static final float MAP_CENTER_IN_DEFAULT_DISTANCE = 15;

    /**
     * refresh runs once at least this long has passed since lastRefreshTime; since the timer
     * checks once a second, updates come roughly every 10 to 11 seconds.
     */
    private static final long MAP_REFRESH_INTERVAL_MS = 10000;
    /**
     * Length of the animations started by centerIn and navigateToChangedLocation.
     */
    private static final int MAP_ANIMATION_DURATION_MS = 1000;

    //Map control buttons visibility events
    private static final int ZOOMED_OUT = 1;
    private static final int CENTERED_IN = 2;
    private static final int USER_MOVED_CAMERA = 3;
    private static final int DEVICE_SELECTED = 4;
    private static final int EVENT_SELECTED = 5;
    private static final int EVENT_MARKER_CLICKED = 6;
    private static final int DEVICE_MARKER_CLICKED = 7;
    private static final int CLOSED_SLIDING_NAVIGATION = 8;
    private static final int CAMERA_MOVED = 9;

    /**
     * Request code sent with the fine location permission request and matched in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Number of marker rebuilds an event pin survives. The counter is decremented in each
     * handlePreparedMarkers pass, so with a rebuild on every refresh a pin lasts about a minute
     * unless a click resets it.
     */
    private static final int MAP_REFRESH_TIMES_TO_SHOW = 6;

    //devices
    private GoogleMap mMap;
    /**
     * Holds both device items and event pins; its algorithm's item set is what deviceChangeActive
     * searches when it hides a device.
     */
    private ClusterManager<MyClusterItem> mClusterManager;
    /**
     * Device groups as first loaded by getDevices, then patched in place by changeMatchingDevices;
     * this list feeds the object menu and the sort button.
     */
    private ArrayList<GetDevicesItem> mGetDevicesItems;
    /**
     * Flat list of every device of every group, rebuilt from mGetDevicesItems on each response.
     */
    private ArrayList<Device> mAllDevices;
    /**
     * Entries are created once per device in handlePreparedMarkers and afterwards only have their
     * position and icon changed; showMarker re-adds these stored items.
     */
    private HashMap<Integer, MyClusterItem> deviceIdMarkers = new HashMap<>(); //<device.id, clusterItem>()
    /**
     * Each polyline is created once per device, and its points are replaced with the device tail
     * on every rebuild.
     */
    private HashMap<Integer, Polyline> deviceIdPolyline = new HashMap<>(); //<device.id, polyline>()
    /**
     * Rebuilds left per event id. SparseIntArray.get returns 0 for an absent key, and counters are
     * deleted when they reach 0, so a value of 0 means the event is not tracked.
     */
    private SparseIntArray mEventIdsTimesToShow = new SparseIntArray();
    /**
     * Pin item and event data per tracked event id. They are added and deleted in the same places
     * as mEventIdsTimesToShow, so the three maps hold the same keys.
     */
    private SparseArray<MyClusterItem> mEventIdsMarkers = new SparseArray<>();
    private SparseArray<Event> mEventIdsEvent = new SparseArray<>();
    /**
     * Geofence polygons with their name markers, shown and hidden together by the geofence switch.
     */
    ArrayList<PolygonWithName> polygonsWithDetails = new ArrayList<>();
    /**
     * Device per cluster item id. Device items use the device id as item id, so getInfoWindow can
     * look the device up with the selected device id.
     */
    private HashMap<Integer, Device> markerIdDevices = new HashMap<>();
    GetGeofencesResult geofencesResult;
    boolean mIsShowTailsEnabled = true;
    boolean mIsAutoZoomEnabled = true;
    boolean mIsShowGeofencesEnabled = true;
    boolean mIsMyLocationEnabled = false;
    boolean mIsShowSensorsEnabled = true;
    /**
     * Event whose info window should open next; -1 means none, and getInfoWindow resets it after
     * building one event window.
     */
    private int mSelectedEventId = -1;

    /**
     * Server time from the last getDevicesLatest response, sent back as the since-value of the
     * next call; it is 0 for the first incremental request.
     */
    private long mGetDevicesLatestTime = 0L;

    private DeviceSensorsAdapter mDeviceSensorsAdapter;

    private AwesomeAdapter<DashboardItem> adapter;
    private ObjectsAdapter objectsAdapter;
    private boolean isMenuSetUp = false;
    /**
     * Set while onDeviceChangeActive changes markers. refresh, its response callbacks and
     * handlePreparedMarkers skip their work when they find it set, and they clear it.
     */
    private boolean mDataIsBeingUpdated = false;
    /**
     * False until handlePreparedMarkers has completed once; refresh uses it to choose between the
     * full getDevices call and the incremental getDevicesLatest call.
     */
    private boolean mIsInitialDataLoaded = false;
    /**
     * When true, rebuilds no longer move the camera to the selected device.
     */
    private boolean mUserMovedCamera = false;
    /**
     * When true, following the selected device keeps the current zoom instead of zooming to 15.
     */
    private boolean mUserChangedZoomLevel = false;

    @BindView(R.id.open_drawer_button)
    ImageView openDrawerButton;
    @BindView(R.id.close_drawer_button)
    ImageView closeDrawerButton;
    @BindView(R.id.imageView_dashboard_logo)
    ImageView ivDashboardLogo;
    @BindView(R.id.right_drawer)
    FrameLayout rightDrawer;
    @BindView(R.id.updatetimer)
    TextView updatetimer;
    @BindView(R.id.notifications)
    ImageView notifications;
    @BindView(R.id.menu_drawer)
    LinearLayout menuDrawer;
    @BindView(R.id.badge)
    TextView badge;
    @BindView(R.id.expandable_list)
    NonScrollExpandableListView expandable_list;
    @BindView(R.id.gridview1)
    MyGridView gridview;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.logout_button)
    TextView logoutButton;
    @BindView(R.id.content_layout)
    View content_layout;
    @BindView(R.id.nodata_layout)
    View nodata_layout;
    @BindView(R.id.logout_button_empty_list)
    TextView logoutButtonEmptyList;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;
    @BindView(R.id.object_details_navigation_button)
    ImageView objectDetailsNavigationButton;
    @BindView(R.id.map_navigation_button)
    ImageView mapNavigationButton;
    @BindView(R.id.history_navigation_button)
    ImageView historyNavigationButton;
    @BindView(R.id.sliding_navigation)
    RelativeLayout slidingNavigation;
    @BindView(R.id.close_sliding_icon_layout)
    FrameLayout closeSlidingNavLayout;
    @BindView(R.id.logout_button_empty_list_container)
    RelativeLayout rlLogoutButtonEmptyListContainer;
    @BindView(R.id.full_screen_fragment_container)
    FrameLayout fullScreenFragmentContainer;
    @BindView(R.id.control_layout)
    LinearLayout controlLayout;
    @BindView(R.id.footer_layout)
    LinearLayout footerLayout;
    @BindView(R.id.close_clickzone)
    View closeClickZone;
    @BindView(R.id.events_close_clickzones_layout)
    RelativeLayout notificationsCloseClickzoneLayout;
    @BindView(R.id.imageView_zoom_out)
    ImageView ivZoomOut;
    @BindView(R.id.imageView_center_in)
    ImageView ivCenterIn;
    @BindView(R.id.relativeLayout_map_type_normal_container)
    RelativeLayout rlMapTypeNormalContainer;
    @BindView(R.id.relativeLayout_map_type_hybrid_container)
    RelativeLayout rlMapTypeHybridContainer;
    @BindView(R.id.relativeLayout_map_type_satellite_container)
    RelativeLayout rlMapTypeSatelliteContainer;
    @BindView(R.id.relativeLayout_map_type_terrain_container)
    RelativeLayout rlMapTypeTerrainContainer;
    @BindView(R.id.imageView_map_type_normal)
    ImageView ivMapTypeNormal;
    @BindView(R.id.textView_map_type_normal)
    TextView tvMapTypeNormal;
    @BindView(R.id.imageView_map_type_hybrid)
    ImageView ivMapTypeHybrid;
    @BindView(R.id.textView_map_type_hybrid)
    TextView tvMapTypeHybrid;
    @BindView(R.id.imageView_map_type_satellite)
    ImageView ivMapTypeSatellite;
    @BindView(R.id.textView_map_type_satellite)
    TextView tvMapTypeSatellite;
    @BindView(R.id.imageView_map_type_terrain)
    ImageView ivMapTypeTerrain;
    @BindView(R.id.textView_map_type_terrain)
    TextView tvMapTypeTerrain;
    @BindView(R.id.tintableSwitch_show_device_sensors)
    TintableSwitch tsShowSensors;
    @BindView(R.id.tintableSwitch_show_tails)
    TintableSwitch tsShowTails;
    @BindView(R.id.tintableSwitch_show_geofences)
    TintableSwitch tsShowGeofences;
    @BindView(R.id.tintableSwitch_enable_auto_zoom)
    TintableSwitch tsEnableAutoZoom;
    @BindView(R.id.tintableSwitch_show_my_location)
    TintableSwitch tsShowMyLocation;

    @BindView(R.id.imageView_hide_map_settings)
    ImageView ivHideMapSettings;
    @BindView(R.id.imageView_show_map_settings)
    ImageView ivShowMapSettings;

    @BindView(R.id.sort_button)
    ImageView sortByABCButton;

    /**
     * Bottom sheet holding the map type options and the five switches.
     */
    private BottomSheetBehavior<View> bsbShowSettings;

    /**
     * Latest download target created; mStartedTargets holds all of them.
     */
    CustomTarget customTarget;

    /**
     * Fragment currently shown over the map, or null when the map is showing; the tab buttons
     * check it to choose between add and replace.
     */
    private Fragment lastFragment;
    /**
     * Badge receiver, created anew by setUpBadge on each resume and unregistered in onPause.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * The single listener for the events drawer opening, kept so that the next notification tap
     * can remove it before adding a new one.
     */
    private DrawerLayout.DrawerListener mEventsDrawerListener;

    Target target;

    /**
     * Created by runTimer; onPause cancels it and sets it to null.
     */
    private Timer timer;
    /**
     * Time in ms at which the latest refresh began.
     */
    private long lastRefreshTime;
    /**
     * Device ids whose icon download has started but not loaded. onBitmapLoaded removes its own
     * id, and handlePreparedMarkers logs whatever is left.
     */
    private ArrayList<Integer> mStartedIconDownloadDeviceIds;
    /**
     * Picasso keeps only a weak reference to a Target, so this list is what keeps each started
     * CustomTarget alive until its callback runs; handlePreparedMarkers clears it.
     */
    private ArrayList<CustomTarget> mStartedTargets;

    /**
     * Markers built in the current prepareMarkers round; handlePreparedMarkers compares this with
     * the size of the marker list.
     */
    private int mMarkersPrepared = 0;

    /**
     * Created in setupRightDrawer but attached only after a delay; the notifications drawer
     * listener and the badge receiver call into it.
     */
    private AllEventsFragment mRecentEventsFragment;

    /**
     * Map marker id for each device id, filled by DeviceRenderer. A device inside a cluster maps
     * to the cluster marker's id. The map is recreated at the start of each prepareMarkers round.
     */
    private HashMap<Integer, String> mDeviceIdMarkerIds;

    @DebugLog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the selected device, so every later check against -1 starts in the unselected
        // state.
        prefs.setSelectedDeviceID(-1);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady. Until then mMap is null, which is why onResume
        // starts the timer only once the map exists.
        mapFragment.getMapAsync(this);

        ivDashboardLogo.setImageResource(R.mipmap.ic_launcher);

        // The sensor strip, both drawers and the settings sheet are wired before the map exists.
        setupDeviceSensorsList();
        setupLeftDrawer();
        setupRightDrawer();
        setupBottomSheet();
    }

    @DebugLog
    private void setupDeviceSensorsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mDeviceSensorsAdapter = new DeviceSensorsAdapter(new ArrayList<>(), this);
        rvDeviceSensors.setLayoutManager(layoutManager);
        rvDeviceSensors.setAdapter(mDeviceSensorsAdapter);
    }

    @DebugLog
    private void setupBottomSheet() {
        bsbShowSettings = BottomSheetBehavior.from(findViewById(R.id.nestedScrollView_container));
        bsbShowSettings.setHideable(true);
        bsbShowSettings.setPeekHeight(300);
        bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);

        //map type
        rlMapTypeNormalContainer.setOnClickListener(v -> changeMapType(GoogleMap.MAP_TYPE_NORMAL));
        rlMapTypeHybridContainer.setOnClickListener(v -> changeMapType(GoogleMap.MAP_TYPE_HYBRID));
        rlMapTypeSatelliteContainer.setOnClickListener(v -> changeMapType(GoogleMap.MAP_TYPE_SATELLITE));
        rlMapTypeTerrainContainer.setOnClickListener(v -> changeMapType(GoogleMap.MAP_TYPE_TERRAIN));

        tsShowSensors.setThumbColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tsShowSensors.setChecked(mIsShowSensorsEnabled);
        // Turning the switch off hides the sensor strip at once; turning it back on does not show
        // the strip here.
        tsShowSensors.setOnClickListener(v -> {
            mIsShowSensorsEnabled = !mIsShowSensorsEnabled;
            if (!mIsShowSensorsEnabled && rvDeviceSensors.getVisibility() == View.VISIBLE) {
                rvDeviceSensors.setVisibility(View.GONE);
            }
        });

        tsShowTails.setThumbColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tsShowTails.setChecked(mIsShowTailsEnabled);
        // Applies to existing polylines at once; polylines created later take the current flag in
        // handlePreparedMarkers.
        tsShowTails.setOnClickListener(v -> {
            mIsShowTailsEnabled = !mIsShowTailsEnabled;
            if (mIsShowTailsEnabled) {
                for (Polyline polyline : deviceIdPolyline.values()) {
                    polyline.setVisible(true);
                }
            } else {
                for (Polyline polyline : deviceIdPolyline.values()) {
                    polyline.setVisible(false);
                }
            }
        });

        tsShowGeofences.setThumbColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tsShowGeofences.setChecked(mIsShowGeofencesEnabled);
        // Each geofence's name marker and polygon are hidden or shown together, and then the flag
        // is flipped to match.
        tsShowGeofences.setOnClickListener(v -> {
            if (mIsShowGeofencesEnabled) {
                for (PolygonWithName polygon : polygonsWithDetails) {
                    polygon.getMarker().setVisible(false);
                    polygon.getPolygon().setVisible(false);
                }
                mIsShowGeofencesEnabled = false;
            } else {
                for (PolygonWithName polygon : polygonsWithDetails) {
                    polygon.getMarker().setVisible(true);
                    polygon.getPolygon().setVisible(true);
                }
                mIsShowGeofencesEnabled = true;
            }
        });

        tsShowMyLocation.setThumbColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tsShowMyLocation.setChecked(mIsMyLocationEnabled);
        // Passing true makes showMyLocation flip mIsMyLocationEnabled before acting on it.
        tsShowMyLocation.setOnClickListener(v -> showMyLocation(true));

        tsEnableAutoZoom.setThumbColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tsEnableAutoZoom.setChecked(mIsAutoZoomEnabled);
        // Only flips the flag; handlePreparedMarkers reads it on the next rebuild to decide
        // whether to fit the camera to the markers.
        tsEnableAutoZoom.setOnClickListener(v -> {
            mIsAutoZoomEnabled = !mIsAutoZoomEnabled;
        });
    }

    @DebugLog
    private void changeMapType(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:

                if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));
                }
                break;

            case GoogleMap.MAP_TYPE_SATELLITE:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));
                }
                break;

            case GoogleMap.MAP_TYPE_TERRAIN:

                if (mMap.getMapType() != GoogleMap.MAP_TYPE_TERRAIN) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                }
                break;

            case GoogleMap.MAP_TYPE_HYBRID:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));
                }
                break;
        }
    }


    @DebugLog
    private void setupRightDrawer() {
         // The fragment object exists at once so listeners can reference it, while the add
         // transaction is posted to run on the main thread after DELAY_RIGHT_DRAWER_MS.
         mRecentEventsFragment = new AllEventsFragment();

        //add the events fragment after a short delay
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            getSupportFragmentManager().beginTransaction().add(R.id.right_drawer, mRecentEventsFragment, AllEventsFragment.TAG).commit();
        }, DELAY_RIGHT_DRAWER_MS);
    }

    @DebugLog
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the activity visible for MainApplication; handleGetDevicesResponse reads that
        // state before rebuilding markers.
        MainApplication.MapActivityResumed();

        // On the first resume the map is not ready yet, so onMapReady starts the timer instead,
        // provided timer is still null.
        if (mMap != null) {
            runTimer();
        }

        // Resends the FCM token when prefs says it was refreshed, then re-registers the badge
        // receiver through setUpBadge.
        if (prefs.getIsFCMTokenRefreshed()) {
            sendFCMTokenToServer();
        }

        setUpBadge();
    }

    @DebugLog
    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: marks the activity hidden, removes the badge receiver and stops the
        // timer so that no refresh runs while paused.
        MainApplication.MapActivityPaused();
        // The badge receiver is registered again by setUpBadge in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        // timer is null if the map never became ready; the catch absorbs that case.
        try {
            timer.cancel();
            timer.purge();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_GPS:
                Log.d(TAG, "onActivityResult: requestCode=REQUEST_ENABLE_GPS");

                // Either result re-runs showMyLocation(false), which reads the providers again
                // without toggling mIsMyLocationEnabled.
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    showMyLocation(false);
                }
                break;

            case REQUEST_OPEN_MENU:
                if (resultCode == RESULT_OK && data != null) {
                    String eventString = data.getStringExtra(EXTRA_EVENT);

                    // The text "-" means no event. Any other text is parsed into an Event with
                    // Gson and handled as if it were picked in the events drawer.
                    if (!eventString.equals("-")) {
                        Event event = new Gson().fromJson(eventString, Event.class);
                        onEventClick(event);
                    } else {
                        Log.d(TAG, "onActivityResult: eventString.equals(Default.UNSET_STRING)");
                    }
                } else {
                    Log.d(TAG, "onActivityResult: resultCode != RESULT_OK || data == null");
                }
                break;
        }
    }

    @DebugLog
    private void setupLeftDrawer() {

        menuDrawer.bringToFront();

        // Locked closed means the drawer cannot be swiped open; openDrawerButton still opens it
        // from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //Intializing Grid View
        adapter = new AwesomeAdapter<DashboardItem>(this) {
            @Override
            public @NonNull
            View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A cell is inflated only when no recycled view is passed in; the icon and title
                // are then set from the item.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.adapter_dashboard, parent, false);
                }
                DashboardItem item = getItem(position);
                ImageView image = convertView.findViewById(R.id.image);
                TextView title = convertView.findViewById(R.id.title);

                if (item != null) {
                    image.setImageResource(item.resId);
                }

                title.setText(getString(item.titleResId));
                return convertView;
            }
        };

        ArrayList<DashboardItem> array = new ArrayList<>();

        array.add(new DashboardItem(R.string.addObject, R.drawable.add_object_icon, AddDeviceActivity.class));
        array.add(new DashboardItem(R.string.events, R.drawable.icon_events, EventsActivity.class));
        array.add(new DashboardItem(R.string.history, R.drawable.icon_history, HistoryActivity.class));
        array.add(new DashboardItem(R.string.tools, R.drawable.icon_tools, ToolsActivity.class));
        array.add(new DashboardItem(R.string.setup, R.drawable.icon_setup, SetupActivity.class));
        // A null activity class marks the support entry, which the grid click handler turns into
        // an email intent.
        array.add(new DashboardItem(R.string.support, R.drawable.icon_support, null));
        array.add(new DashboardItem(R.string.myAccount, R.drawable.icon_myaccount, MyAccountActivity.class));

        adapter.setArray(array);

        gridview.setAdapter(adapter);

        setOnclickListeners();
    }

    @DebugLog
    private void closeNavDrawer() {
        drawerLayout.closeDrawer(Gravity.START, true);
    }

    @DebugLog
    private void setOnclickListeners() {
        sortByABCButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objectsAdapter != null) {
                    // The first tap shows a copy of the groups sorted by title ignoring case,
                    // leaving mGetDevicesItems in server order; the second tap restores that list.
                    // Groups are collapsed on each switch because expansion is tracked by
                    // position.
                    if (!objectsAdapter.getShouldSortByABC()) {
                        ArrayList<GetDevicesItem> tempArray = new ArrayList<>(mGetDevicesItems);
                        Collections.sort(tempArray, (o1, o2) -> o1.title.compareToIgnoreCase(o2.title));

                        objectsAdapter.setShouldSortByABC(true);
                        objectsAdapter.setArray(tempArray);
                        collapseExpandableList();
                        objectsAdapter.notifyDataSetChanged();
                        sortByABCButton.setImageResource(R.drawable.sort_clicked);
                    } else {
                        collapseExpandableList();
                        objectsAdapter.setShouldSortByABC(false);
                        objectsAdapter.setArray(mGetDevicesItems);
                        objectsAdapter.notifyDataSetChanged();
                        sortByABCButton.setImageResource(R.drawable.sort);
                    }
                }
            }
        });

        openDrawerButton.setOnClickListener(v -> {
            // The settings sheet is hidden before the drawer opens, so the two are never open at
            // the same time.
            if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            drawerLayout.openDrawer(Gravity.START, true);
        });

        closeDrawerButton.setOnClickListener(v -> {
            closeNavDrawer();
        });

        gridview.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // Entries with an activity class are started for a result, so the activity can
                // return an event. The support entry opens an email chooser addressed to the
                // support_email resource. Any exception becomes an error toast.
                DashboardItem item = adapter.getItem(position);

                Class activityClass = item.activityClass;
                if (activityClass != null) {
                    startActivityForResult(new Intent(MapActivity.this, activityClass), REQUEST_OPEN_MENU);
                } else {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.support_email), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));
                }
            } catch (Exception e) {
                Log.e(TAG, "setOnclickListeners: error=", e);
                Toast.makeText(MapActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
            }
        });

        //Logout
        logoutButton.setOnClickListener(v -> logout());
        logoutButtonEmptyList.setOnClickListener(v -> logout());

        // Returns to the map tab by removing the open tab fragment; showContent then restores the
        // controls and clears lastFragment.
        mapNavigationButton.setOnClickListener(v -> {
            changeNavigationIcon(MapActivityHelper.NavigationItem.MAP);

            if (lastFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(lastFragment).commit();
                lastFragment = null;

                showContent();
            }
        });

        objectDetailsNavigationButton.setOnClickListener(v -> {
            showObjectDetailsNavigation();
        });

        // The new fragment is added when nothing is in the container and replaces the current one
        // otherwise; lastFragment then points at it. The notifications click zone and
        // showObjectDetailsNavigation follow the same pattern.
        historyNavigationButton.setOnClickListener(v -> {
            changeNavigationIcon(MapActivityHelper.NavigationItem.HISTORY);

            Fragment fragment = new HistoryFragment();

            if (lastFragment == null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.fragment_container, fragment);
                ft.commit();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();
            }
            lastFragment = fragment;
        });

        notificationsCloseClickzoneLayout.setOnClickListener(v -> {
            changeNavigationIcon(MapActivityHelper.NavigationItem.NOTIFICATIONS);

            Fragment fragment = new EventsFragment();

            if (lastFragment == null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.fragment_container, fragment);
                ft.commit();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();
            }
            lastFragment = fragment;

        });

        closeClickZone.setOnClickListener(view -> {
            // Closing the sliding panel clears the selection and hides the details. It also stops
            // camera following through CLOSED_SLIDING_NAVIGATION, removes any open tab and returns
            // to the map tab icon.
            prefs.setSelectedDeviceID(-1);
            hideDeviceDetailsViews();
            handleMapControlButtonsState(CLOSED_SLIDING_NAVIGATION);

            if (lastFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(lastFragment).commit();
                lastFragment = null;
            }
            changeNavigationIcon(MapActivityHelper.NavigationItem.MAP);
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

                // The listener of an earlier tap is replaced, so one drawer opening runs it once.
                drawerLayout.removeDrawerListener(mEventsDrawerListener);
                // On opening, the events fragment loads data if it has none yet. The stored
                // notification count is reset to 0, so showBadge hides the badge.
                drawerLayout.addDrawerListener(mEventsDrawerListener = new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);

                        if (!mRecentEventsFragment.isDataDownloaded()) {
                            mRecentEventsFragment.getData(3);
                        }

                        prefs.setKeyNotificationsCount(0);

                        showBadge();
                    }
                });

                drawerLayout.openDrawer(Gravity.END, true);
            }
        });

        ivShowMapSettings.setOnClickListener(view -> {
                    // Each tap steps the sheet from expanded to collapsed to hidden and back to
                    // expanded; other states, such as dragging or settling, are ignored.
                    if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bsbShowSettings.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
                    } else if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                        bsbShowSettings.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
        );

        ivHideMapSettings.setOnClickListener(view -> {
            if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    @DebugLog
    private void showObjectDetailsNavigation() {
        changeNavigationIcon(MapActivityHelper.NavigationItem.OBJECT_DETAILS);

        Fragment fragment = new ObjectDetailsFragment();

        if (lastFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
        }
        lastFragment = fragment;

    }

    @DebugLog
    private void logout() {
        // Clears the stored API key and all prefs, then replaces this activity with the login
        // screen. refresh calls this for an empty key and the device responses call it on 401.
        DataSaver.getInstance(this).save("api_key", null);
        prefs.clear();

        startActivity(new Intent(MapActivity.this, LoginActivity.class));

        finish();
    }


    @DebugLog
    private void showMyLocation(boolean toggleButton) {
        if (toggleButton) {
            mIsMyLocationEnabled = !mIsMyLocationEnabled;
        }

        if (mIsMyLocationEnabled) {
            if (mMap != null && mMap.isMyLocationEnabled() && mIsMyLocationEnabled) {
                // When neither location permission is granted, the permission is requested and the
                // switch unchecked, while the flag itself stays true.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    checkLocationPermission();

                    tsShowMyLocation.setChecked(false);
                } else {
                    // This call may show the GPS dialog as a side effect when the GPS provider is
                    // not enabled.
                    Location location = getLastKnownLocation();

                    if (location != null) {
                        LatLng userLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, MAP_CENTER_IN_DEFAULT_DISTANCE));
                    } else {
                        Log.d(TAG, "setOnclickListeners: my location == null");
                    }
                }
            } else {
                Toast.makeText(MapActivity.this, getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("MissingPermission")
    @DebugLog
    private Location getLastKnownLocation() {
        // Asks each enabled provider for its last location and keeps the one with the smallest
        // accuracy radius; for example, a network location at 30 m and a GPS location at 8 m give
        // the GPS one. Providers without a location are skipped, so the result is null when none
        // has one.
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;

        if (lm != null) {
            List<String> providers = lm.getProviders(true);

            boolean isGPSProviderEnabled = false;
            for (String provider : providers) {
                Log.d(TAG, "getLastKnownLocation: provider=" + provider);
                Location l = lm.getLastKnownLocation(provider);
                Log.d(TAG, "getLastKnownLocation: location: " + l);

                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    isGPSProviderEnabled = true;
                }

                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    // Found best last known location:
                    Log.d(TAG, "getLastKnownLocation: best last known location=" + l);
                    bestLocation = l;
                }
            }

            // GPS counts only if it is among the enabled providers. When it is not, the switch is
            // unchecked and the settings dialog shown, even if another provider supplied a
            // location.
            if (!isGPSProviderEnabled) {
                tsShowMyLocation.setChecked(false);
                showGPSDisabledDialog();
            }
        }

        return bestLocation;
    }

    @DebugLog
    public void showGPSDisabledDialog() {
        // OK opens the system location settings for a result, which comes back through
        // onActivityResult with REQUEST_ENABLE_GPS; Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.gps_disabled_title);
        builder.setMessage(R.string.gps_disabled_description);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS);
            }
        }).setNegativeButton(android.R.string.cancel, null);

        builder.create().show();
    }

    @DebugLog
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map, then starts the timer and sets up gestures, UI and clustering. After
        // that it triggers the first device load, fetches geofences and asks for location
        // permission.
        mMap = googleMap;

        // Keeps a second timer from starting when onResume has already created one.
        if (timer == null) {
            runTimer();
        }

        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The grid algorithm groups items that fall into the same grid cell; DeviceRenderer draws
        // them and records their marker ids.
        mClusterManager = new ClusterManager<>(this, mMap);
        mClusterManager.setAlgorithm(new GridBasedAlgorithm<>());
        mClusterManager.setRenderer(new DeviceRenderer());
        // The cluster manager receives camera-idle, marker click and info-window click events from
        // the map and hands them to the listeners set below, all of which are this activity.
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        // Single item markers get their info window from this activity's getInfoWindow. The map
        // asks the marker manager, which forwards to the adapter of the collection owning the
        // marker.
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(this);
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);

        // These overlays are raised above the map so that it does not cover their touch areas.
        slidingNavigation.bringToFront();
        closeSlidingNavLayout.bringToFront();

        notificationsCloseClickzoneLayout.bringToFront();
        fragmentContainer.bringToFront();

        // Both camera buttons start hidden; handleMapControlButtonsState shows them as the camera
        // and selection change.
        ivZoomOut.setVisibility(View.GONE);
        ivZoomOut.setOnClickListener(view -> {
            zoomOut();
        });

        ivCenterIn.setVisibility(View.GONE);
        ivCenterIn.setOnClickListener(view -> {
            centerIn();
        });

        // First refresh: mIsInitialDataLoaded is still false, so it requests the full device list.
        refresh();

        Call<GetGeofencesResult> call = API.get(this).getGeofences((String) DataSaver.getInstance(this).load("api_key"), Lang.getCurrentLanguage());
        call.enqueue(new retrofit2.Callback<GetGeofencesResult>() {
            @Override

            public void onResponse(Call<GetGeofencesResult> call, Response<GetGeofencesResult> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    GetGeofencesResult result = response.body();
                    if (result != null) {
                        geofencesResult = result;
                        // Coordinates must be decoded first, because putGeofenceNameMarkers reads
                        // each geofence's coordinatesList.
                        decomposeGeofenceCoordinates();
                        putGeofenceNameMarkers(12);

                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetGeofencesResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });

        // If permission is already granted, this turns on the location layer that showMyLocation
        // requires.
        checkLocationPermission();
    }

    @DebugLog
    private void zoomOut() {
        handleMapControlButtonsState(ZOOMED_OUT);
        mMap.animateCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_OUT_DISTANCE));
    }

    @DebugLog
    private void handleMapControlButtonsState(int event) {
        switch (event) {
            // A gesture pauses following until centerIn or a device selection clears the flags;
            // center-in is offered only on the map tab with a device selected.
            case USER_MOVED_CAMERA:
                mUserMovedCamera = true;
                mUserChangedZoomLevel = true;

                if (mNavigationItem.equals(MapActivityHelper.NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1) {
                    ivCenterIn.setVisibility(View.VISIBLE);
                }
                break;

            // Zooming out keeps following on, but at the user's zoom level.
            case ZOOMED_OUT:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = true;

                if (mNavigationItem.equals(MapActivityHelper.NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1) {
                    ivCenterIn.setVisibility(View.VISIBLE);
                }
                ivZoomOut.setVisibility(View.GONE);
                break;

            case CENTERED_IN:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = false;
                ivCenterIn.setVisibility(View.GONE);
                ivZoomOut.setVisibility(View.VISIBLE);
                break;

            case DEVICE_SELECTED:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = false;

                ivCenterIn.setVisibility(View.GONE);
                ivZoomOut.setVisibility(View.VISIBLE);
                break;

            // Selecting an event from the list stops following any device.
            case EVENT_SELECTED:
                mUserMovedCamera = true;
                mUserChangedZoomLevel = true;

                ivCenterIn.setVisibility(View.GONE);
                break;

            case EVENT_MARKER_CLICKED:
                mUserMovedCamera = true;
                ivCenterIn.setVisibility(View.GONE);
                break;

            // Clicking a device marker resumes following; center-in is offered unless the zoom
            // already equals 15.
            case DEVICE_MARKER_CLICKED:
                mUserMovedCamera = false;

                if (mMap.getCameraPosition().zoom != MAP_CENTER_IN_DEFAULT_DISTANCE) {
                    ivCenterIn.setVisibility(View.VISIBLE);
                } else {
                    ivCenterIn.setVisibility(View.GONE);
                }

                break;

            case CLOSED_SLIDING_NAVIGATION:
                mUserMovedCamera = true;
                ivCenterIn.setVisibility(View.GONE);
                break;

            // Runs on every camera move; for example, a move that passes through zoom 2.5 hides
            // zoom-out, and at 3 or higher it is shown.
            case CAMERA_MOVED:
                CameraPosition cameraPosition = mMap.getCameraPosition();
                if (cameraPosition.zoom >= MAP_ZOOM_DISTANCE_TO_SHOW_ZOOM_OUT) {
                    if (ivZoomOut.getVisibility() == View.GONE) {
                        ivZoomOut.setVisibility(View.VISIBLE);
                    }
                } else if (ivZoomOut.getVisibility() == View.VISIBLE) {
                    ivZoomOut.setVisibility(View.GONE);
                }
                break;
        }
    }

    @DebugLog
    private void centerIn() {
        MyClusterItem clusterItem = deviceIdMarkers.get(prefs.getSelectedDeviceID());
        if (clusterItem != null) {
            handleMapControlButtonsState(CENTERED_IN);

            showContent();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clusterItem.getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE), MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Log.d(TAG, "centerIn: clusterItem == null");
        }
    }

    @DebugLog
    private void putGeofenceNameMarkers(int textSize) {
        for (Geofence geofence : geofencesResult.items.geofences) {
            if (geofence.active == 1) {
                String strText = geofence.name;

                Paint.FontMetrics fm = new Paint.FontMetrics();

                Paint paintText = new Paint();
                // The name is drawn in the geofence's polygon colour, bold and centred
                // horizontally on x.
                paintText.setColor(Color.parseColor(geofence.polygon_color));
                paintText.setTextAlign(Paint.Align.CENTER);

                // computeArea gives square metres, so polygons over 10,000,000 m², which is 10
                // km², get size-30 text and smaller ones the textSize argument.
                if (Double.compare(SphericalUtil.computeArea(geofence.coordinatesList), 1e7d) > 0) {
                    paintText.setTextSize(30);
                } else {
                    paintText.setTextSize(textSize);
                }

                paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                paintText.getFontMetrics(fm);

                Rect rectText = new Rect();
                paintText.getTextBounds(strText, 0, strText.length(),
                        rectText);

                // The bitmap is exactly as large as the text bounds, so the marker image holds
                // only the name.
                Bitmap bmpText = Bitmap.createBitmap(rectText.width(),
                        rectText.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmpText);

                // Drawing at height minus bounds.bottom puts the baseline where descenders still
                // fit; for bounds top -22 and bottom 6 the bitmap is 28 high and the baseline sits
                // at 22.
                canvas.drawText(strText, canvas.getWidth() / 2, canvas.getHeight() - rectText.bottom, paintText);

                //create marker with title
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(centroid(geofence.coordinatesList))
                        .icon(BitmapDescriptorFactory.fromBitmap(bmpText))
                        .anchor(0.5f, 1);
                // The anchor (0.5, 1) set above puts the bottom centre of the name image on the
                // vertex mean. The fill colour below prepends an alpha to the six hex digits after
                // '#', so it expects polygon_color in #RRGGBB form.
                Marker marker = mMap.addMarker(markerOptions);

                //create polygon
                Polygon polygon = mMap.addPolygon(new PolygonOptions()
                        .addAll(geofence.coordinatesList)
                        .strokeColor(Color.parseColor(geofence.polygon_color))
                        .fillColor(Color.parseColor("#59" + geofence.polygon_color.substring(1))));
                //fill uses the polygon color with alpha 0x59

                polygonsWithDetails.add(new PolygonWithName(polygon, paintText, markerOptions, marker, geofence));
            }
        }
    }

    @DebugLog
    private void decomposeGeofenceCoordinates() {
        for (int i = 0; i < geofencesResult.items.geofences.size(); i++) {
            String coordinatesJSON;
            if (geofencesResult.items.geofences.get(i).active == 1) {
                coordinatesJSON = geofencesResult.items.geofences.get(i).coordinates;

                List<LatLng> coordinatesList = new ArrayList<>();
                List<String> coordsListJSON = new ArrayList<>();
                try {
                    // A parse error keeps the elements read so far, possibly none, and the
                    // geofence gets that shorter list.
                    JSONArray jsonArray = new JSONArray(coordinatesJSON);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        coordsListJSON.add(jsonArray.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("coordinates", coordinatesJSON);

                for (String item : coordsListJSON) {
                    double lat = 0;
                    double lng = 0;

                    // Each pattern needs one character before the key that does not start the key
                    // itself, such as the opening brace, and captures a signed decimal. When a key
                    // appears more than once the last match wins, and an absent key leaves 0.
                    // Example: {"lat":54.68,"lng":25.27} gives LatLng(54.68, 25.27).
                    Pattern patternLat = Pattern.compile("(?:(?!\"lat\":).)\"lat\":([+-]?\\d*\\.?\\d+)");
                    Pattern patternLng = Pattern.compile("(?:(?!\"lng\":).)\"lng\":([+-]?\\d*\\.?\\d+)");
                    Matcher matcherLat = patternLat.matcher(item);
                    Matcher matcherLng = patternLng.matcher(item);

                    while (matcherLat.find()) {
                        lat = Double.parseDouble(matcherLat.group(1));
                    }

                    while (matcherLng.find()) {
                        lng = Double.parseDouble(matcherLng.group(1));
                    }

                    coordinatesList.add(new LatLng(lat, lng));
                }

                geofencesResult.items.geofences.get(i).coordinatesList = coordinatesList;
            }

        }
    }

    @DebugLog
    private LatLng centroid(List<LatLng> points) {
        double[] centroid = {0.0, 0.0};
        for (int i = 0; i < points.size(); i++) {
            centroid[0] += points.get(i).latitude;
            centroid[1] += points.get(i).longitude;
        }
        int totalPoints = points.size();
        centroid[0] = centroid[0] / totalPoints;
        centroid[1] = centroid[1] / totalPoints;

        return new LatLng(centroid[0], centroid[1]);
    }

    @DebugLog
    private void refresh() {
        // Set before any request, so the timer measures the interval from the start of the last
        // attempt, including skipped and failed ones.
        lastRefreshTime = System.currentTimeMillis();

        if (((String) DataSaver.getInstance(this).load("api_key")).equals("")) {
            logout();
        } else if (mDataIsBeingUpdated) {
            mDataIsBeingUpdated = false;

            Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
        } else {
            if (mIsInitialDataLoaded) {
                Call<GetDevicesLatestResponse> call = API.get(this).getDevicesLatest((String) DataSaver.getInstance(this).load("api_key"), Lang.getCurrentLanguage(), mGetDevicesLatestTime);
                call.enqueue(new retrofit2.Callback<GetDevicesLatestResponse>() {
                    @Override
                    public void onResponse(Call<GetDevicesLatestResponse> call, Response<GetDevicesLatestResponse> response) {
                        Log.d(TAG, "onResponse: ");
                        // A 401 (the key has expired) logs out.
                        if (response.isSuccessful() || response.code() == 401) {

                            if (response.code() == 401) {
                                logout();
                            } else if (mDataIsBeingUpdated) {
                                mDataIsBeingUpdated = false;

                                Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
                            } else {
                                GetDevicesLatestResponse result = response.body();
                                if (result != null) {
                                    // The server time in the response becomes the since-value of
                                    // the next incremental request.
                                    mGetDevicesLatestTime = result.time;
                                    Log.d(TAG, "onResponse: result.time=" + mGetDevicesLatestTime);
                                    if (result.items != null) {
                                        // mGetDevicesItems is passed as the non-null result so
                                        // that handleGetDevicesResponse takes the merge branch
                                        // with the changed devices.
                                        handleGetDevicesResponse(mGetDevicesItems, result.items);
                                    } else {
                                        Log.e(TAG, "onResponse: result.items == null");
                                    }
                                } else {
                                    Log.e(TAG, "onResponse: result == null");
                                }
                            }
                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetDevicesLatestResponse> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                        Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // The first load asks for every group with all of its devices.
                Call<ArrayList<GetDevicesItem>> call = API.get(this).getDevices((String) DataSaver.getInstance(this).load("api_key"), Lang.getCurrentLanguage());
                call.enqueue(new retrofit2.Callback<ArrayList<GetDevicesItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<GetDevicesItem>> call, Response<ArrayList<GetDevicesItem>> response) {
                        Log.d(TAG, "onResponse: ");
                        if (response.isSuccessful() || response.code() == 401) {

                            if (response.code() == 401) {
                                logout();
                            } else if (mDataIsBeingUpdated) {
                                mDataIsBeingUpdated = false;

                                Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
                            } else {
                                // The body may be null; handleGetDevicesResponse reports that with
                                // a toast.
                                handleGetDevicesResponse(response.body(), null);
                            }

                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<GetDevicesItem>> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                        Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @DebugLog
    private void handleGetDevicesResponse(ArrayList<GetDevicesItem> result, ArrayList<Device> changedDevices) {
        if (result != null) {
            Log.d(TAG, "success: loaded devices array");

            if (mIsInitialDataLoaded) {
                if (changedDevices != null) {
                    changeMatchingDevices(changedDevices);
                } else {
                    Log.e(TAG, "handleGetDevicesResponse: changedDevices == null");
                }
            } else {
                mGetDevicesItems = result;
            }

            mAllDevices = new ArrayList<>();
            if (mGetDevicesItems != null) {
                for (GetDevicesItem item : mGetDevicesItems) {
                    // Groups are flattened in order, so a device listed in two groups appears
                    // twice.
                    mAllDevices.addAll(item.items);
                }
            }

            // While the activity is paused the data still updates, but markers wait for a refresh
            // after it resumes.
            if (MainApplication.isMapActivityVisible()) {
                prepareMarkers();
            }
        } else {
            Log.e(TAG, "onResponse: result=null");
            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
        }
    }

    @DebugLog
    private void changeMatchingDevices(ArrayList<Device> changedDevices) {
        int demo5Position = -1;
        int demo5Position2 = -1;
        for (int i = 0; i < mGetDevicesItems.size(); i++) {
            GetDevicesItem itemOriginal = mGetDevicesItems.get(i);

            for (int j = 0; j < itemOriginal.items.size(); j++) {
                Device originalDevice = itemOriginal.items.get(j);

                ArrayList<Device> itemsToRemove = new ArrayList<>();

                if (originalDevice.id == 128 || (originalDevice.device_data != null && originalDevice.device_data.id == 128)) {
                    Log.d(TAG, "changeMatchingDevices: demo 5 found, \nbefore : " + new Gson().toJson(originalDevice));
                }

                for (int k = 0; k < changedDevices.size(); k++) {
                    Device changedDevice = changedDevices.get(k);

                    if ((originalDevice.id == 128 && changedDevice.id == 128) || (changedDevice.device_data != null && changedDevice.device_data.id == 128)) {
                        Log.d(TAG, "changeMatchingDevices: " + ", \nto be  : " + new Gson().toJson(changedDevice));
                    }

                    // A match replaces the stored device with the changed object as a whole, not
                    // field by field.
                    if ((originalDevice.id == changedDevice.id) || (originalDevice.device_data != null && changedDevice.device_data != null && originalDevice.device_data.id == changedDevice.device_data.id)) {
                        if ((originalDevice.id == 128 && changedDevice.id == 128)) {
                            demo5Position = i;
                            demo5Position2 = j;
                        }

                        Log.d(TAG, "changeMatchingDevices: updating data");
                        mGetDevicesItems.get(i).items.set(j, changedDevice);
                        itemsToRemove.add(changedDevice);
                    }

                    if (originalDevice.id == 128 && changedDevice.id == 128) {
                        Log.d(TAG, "changeMatchingDevices: demo 5 after changes, \nafter  : " + new Gson().toJson(originalDevice));
                    }
                }

                // Removal waits until after the inner loop, so the index k stays valid while
                // iterating.
                changedDevices.removeAll(itemsToRemove);
            }
        }

        if (demo5Position != -1 && demo5Position2 != -1) {
            Log.d(TAG, "changeMatchingDevices: demo 5 item=" + new Gson().toJson(mGetDevicesItems.get(demo5Position).items.get(demo5Position2)));
        }
    }

    @DebugLog
    private ArrayList<Device> changeMatchingDevices(ArrayList<Device> itemsOriginal, ArrayList<Device> itemsResult) {
        ArrayList<Device> items = new ArrayList<>();

        if (itemsOriginal != null && itemsResult != null) {
            for (int i = 0; i < itemsOriginal.size(); i++) {
                for (int j = 0; j < itemsResult.size(); j++) {
                    if (itemsOriginal.get(i).id == itemsResult.get(j).id) {
                        items.remove(i);
                    }
                }
            }
        } else {
            Log.e(TAG, "changeMatchingDevices: itemsTemp == null || itemsOriginal == null || itemsResult == null");
        }

        return items;
    }

    @DebugLog
    private void prepareMarkers() {
        ArrayList<MyClusterItem> markers = new ArrayList<>();
        ArrayList<Integer> deviceIds = new ArrayList<>();
        // Per-round state is reset here; targets from an earlier round still hold their own lists.
        mMarkersPrepared = 0;
        mDeviceIdMarkerIds = new HashMap<>();
        mStartedTargets = new ArrayList<>();
        mStartedIconDownloadDeviceIds = new ArrayList<>();

        for (int i = 0; i < mAllDevices.size(); i++) {


            Device item = mAllDevices.get(i);

            // A device at exactly 0 latitude or longitude counts as having no position and gets no
            // marker.
            if ((item.device_data.active == 1) && item.lat != 0 && item.lng != 0) {
                Icon mapIcon = item.device_data.icon;
                final String iconType = item.device_data.icon_type;
                String server_base = (String) DataSaver.getInstance(MapActivity.this).load("server_base");

                try {
                    if (iconType.equalsIgnoreCase("arrow")) {

                        int colorCode;
                        // With icon_colors set, the colour follows the online status; otherwise
                        // icon_color is mapped directly. A result of -1 from the helper falls back
                        // to red.
                        if (item.icon_colors != null) {
                            IconColorHelper.mapIconColorByActiveState(this, item.icon_colors);
                            colorCode = IconColorHelper.getColorCodeByOnlineStatus(this, item.online);
                        } else {
                            colorCode = IconColorHelper.getColorCode(this, item.icon_color);
                        }

                        if (colorCode == -1) {
                            colorCode = ContextCompat.getColor(this, R.color.red);
                        }

                        Bitmap bmp = getBitmapFromVectorDrawable(this, R.drawable.arrow, colorCode);
                        if (bmp != null) {
                            // The height is stretched by 1.3, so 40×40 becomes 40×52, and the
                            // image is then rotated by item.course.
                            bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), (int) (bmp.getHeight() * 1.3), true);

                            bmp = rotateImage(bmp, Float.parseFloat(item.course));
                            float course = 0;
                            // Inside the arrow branch the type is never "icon", so the stored
                            // course always comes from device_data.course.
                            if (!iconType.equalsIgnoreCase("icon")) {
                                course = Float.valueOf(item.device_data.course);
                            }

                            MyClusterItem clusterItem = new MyClusterItem(item.id, item.lat, item.lng, bmp, course);
                            markers.add(clusterItem);
                            deviceIds.add(item.id);


                            mMarkersPrepared++;
                            if (i == mAllDevices.size() - 1) {
                                handlePreparedMarkers(markers, deviceIds);
                            }
                        } else {
                            Log.d(TAG, "onResponse: bmp == null");
                        }
                    } else {
                        // Passes i + 1 as the position, so the target for the last device sees a
                        // position equal to the count.
                        executeTarget(server_base, item, mapIcon, i + 1, mAllDevices.size(), iconType, mAllDevices, deviceIds, markers);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "prepareMarkers: error=", e);

                    // Even a failing last device ends the round.
                    if (i == mAllDevices.size() - 1) {
                        handlePreparedMarkers(markers, deviceIds);
                    }
                }
            } else {
                if (i == mAllDevices.size() - 1) {
                    handlePreparedMarkers(markers, deviceIds);
                }
            }

        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            handleMapControlButtonsState(USER_MOVED_CAMERA);
        }
    }

    @Override
    public void onCameraMove() {
        handleMapControlButtonsState(CAMERA_MOVED);
    }

    @DebugLog
    private void executeTarget(String server_base, Device item, Icon mapIcon, int currentItem, int allItemsCount, String iconType, ArrayList<Device> allDevices, ArrayList<Integer> deviceIds, ArrayList<MyClusterItem> markers) {
        Log.d(TAG, "executeTarget: id=" + item.id);
        customTarget = new CustomTarget(item, mapIcon, currentItem, allItemsCount, iconType, allDevices, deviceIds, markers);

        mStartedTargets.add(customTarget);
        mStartedIconDownloadDeviceIds.add(item.id);

        Picasso.with(this).load(server_base + mapIcon.path).into(customTarget);
    }

    /**
     * Receives one device's downloaded icon, turns it into a cluster item appended to the round's
     * shared lists, and ends the round when it belongs to the last device.
     */
    final class CustomTarget implements Target {
        private final Icon mIcon;
        private final Device mItem;
        private final int mPosition;
        private final int mAllItemsCount;
        private String mIconType;
        private final ArrayList<Device> mAllDevices;
        private final ArrayList<Integer> mDeviceIds;
        private final ArrayList<MyClusterItem> mMarkers;

        CustomTarget(Device item, Icon icon, int currentItem, int allItemsCount, String iconType, ArrayList<Device> allDevices, ArrayList<Integer> deviceIds, ArrayList<MyClusterItem> markers) {
            mIcon = icon;
            mItem = item;
            mPosition = currentItem;
            mAllItemsCount = allItemsCount;
            mIconType = iconType;
            mAllDevices = allDevices;
            mDeviceIds = deviceIds;
            mMarkers = markers;
        }

        @DebugLog
        @Override
        public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", " + "\nmAllItemsCount=" + mAllItemsCount + ", " + "\nid=" + mItem.id);
            int srcWidth = bmp.getWidth();
            int srcHeight = bmp.getHeight();
            int maxWidth = Utils.dpToPx(MapActivity.this, mIcon.width);
            int maxHeight = Utils.dpToPx(MapActivity.this, mIcon.height);
            // Scales the icon to fit inside its width and height in dp while keeping the aspect
            // ratio; a 64×32 source in a 32×32 px box gives ratio 0.5 and 32×16.
            float ratio = Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
            int scaledWidth = (int) (srcWidth * ratio);
            int scaledHeight = (int) (srcHeight * ratio);
            bmp = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);
            float course = 0;
            if (mItem.device_data != null && mItem.device_data.course != null) {
                course = Float.valueOf(mItem.device_data.course);
            }
            // Icons of type "icon" keep their orientation; other types are turned by the course.
            if (!mIconType.equalsIgnoreCase("icon")) {
                bmp = rotateImage(bmp, course);
            }

            MyClusterItem clusterItem = new MyClusterItem(mItem.id, mItem.lat, mItem.lng, bmp, course);
            mMarkers.add(clusterItem);
            mDeviceIds.add(mItem.id);

            int position = -1;
            // Removes the first occurrence of this device id from the started list, so only
            // downloads still in flight remain.
            for (int index = 0; index < mStartedIconDownloadDeviceIds.size(); index++) {
                if (mStartedIconDownloadDeviceIds.get(index) == mItem.id) {
                    position = index;
                    break;
                }
            }
            if (position != -1) {
                mStartedIconDownloadDeviceIds.remove(position);
            }


            mMarkersPrepared++;

            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", mAllItemsCount=" + mAllItemsCount);

            // Only the target for the last device triggers handlePreparedMarkers; the earlier ones
            // only add to the lists.
            if (mPosition == mAllItemsCount) {
                handlePreparedMarkers(mMarkers, mDeviceIds);
            }

        }

        @DebugLog
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", " + "\nmAllItemsCount=" + mAllItemsCount + ", " + "\nid=" + mItem.id);
            // A failed last download still ends the round, without a marker for its device.
            if (mPosition == mAllItemsCount) {
                handlePreparedMarkers(mMarkers, mDeviceIds);
            }
        }

        @DebugLog
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", " + "\nmAllItemsCount=" + mAllItemsCount + ", " + "\nid=" + mItem.id);
        }
    }

    @DebugLog
    private void setUpMenu(ArrayList<GetDevicesItem> items) {
        footerLayout.setVisibility(View.VISIBLE);
        rlLogoutButtonEmptyListContainer.setVisibility(View.GONE);

        if (objectsAdapter == null) {
            objectsAdapter = new ObjectsAdapter(this, items, this);
        } else {
            objectsAdapter.setArray(items);
            objectsAdapter.notifyDataSetChanged();
        }

        expandable_list.setAdapter(objectsAdapter);

        expandable_list.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // Groups with more than 150 devices open in a full-screen BulkDevicesFragment on the
            // back stack instead of expanding. Returning true consumes the click, so the other
            // groups are expanded and collapsed here by hand.
            if (objectsAdapter.getChildrenCount(groupPosition) > 150) {
                ArrayList<Device> devices = objectsAdapter.getGroup(groupPosition).items;

                Bundle args = new Bundle();
                args.putParcelableArrayList("devicesArray", devices);

                BulkDevicesFragment bulkDevicesFragment = new BulkDevicesFragment();
                lastFragment = bulkDevicesFragment;
                bulkDevicesFragment.setArguments(args);

                drawerLayout.closeDrawer(Gravity.START, true);

                fullScreenFragmentContainer.setVisibility(View.VISIBLE);
                fullScreenFragmentContainer.bringToFront();
                getSupportFragmentManager().beginTransaction().add(R.id.full_screen_fragment_container, bulkDevicesFragment).addToBackStack(null).commit();
            } else {
                if (expandable_list.isGroupExpanded(groupPosition)) {
                    expandable_list.collapseGroup(groupPosition);
                } else {
                    expandable_list.expandGroup(groupPosition);
                }
            }
            return true;
        });

        // Context.getDrawable(int) needs API 21, so older versions keep the default divider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            expandable_list.setChildDivider(getDrawable(R.drawable.child_separator));
        }

        // Later rebuilds call updateMenuData instead of this method.
        isMenuSetUp = true;
    }

    @DebugLog
    private void updateMenuData(ArrayList<GetDevicesItem> items) {
        if (objectsAdapter != null) {
            objectsAdapter.setArray(items);
            objectsAdapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "updateMenuData: objectsAdapter == null");
        }
    }

    @DebugLog
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree, src.getWidth() / 2, src.getHeight() / 2);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @DebugLog
    private void handlePreparedMarkers(ArrayList<MyClusterItem> markers, ArrayList<Integer> deviceIds) {
        // mMarkersPrepared counts the successes while markers holds what was added; a mismatch is
        // only logged.
        if (mMarkersPrepared != markers.size()) {
            Log.d(TAG, "handlePreparedMarkers: failed to download all markers!");
        }
        if (mDataIsBeingUpdated) {
            mDataIsBeingUpdated = false;

            Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
        } else {
            mClusterManager.clearItems();
            mClusterManager.addItems(markers);

            List<MyClusterItem> eventMarkers = new ArrayList<>();
            // Backwards, so deleting an expired event does not shift the ones still to visit.
            for (int i = mEventIdsMarkers.size() - 1; i >= 0; i--) {
                int eventId = mEventIdsMarkers.keyAt(i);

                // Each rebuild takes one unit off every tracked event's counter; an event whose
                // counter reaches 0 is dropped and not added back.
                boolean markerWasDeleted = handleTimesToShow(eventId);

                if (!markerWasDeleted) {
                    MyClusterItem item = mEventIdsMarkers.valueAt(i);
                    eventMarkers.add(item);
                }
            }
            mClusterManager.addItems(eventMarkers);

            if (mIsAutoZoomEnabled) {
                // Several markers are fitted with 50 dp padding, and the catch absorbs the
                // exception the bounds animation can throw before the map has a layout. A single
                // marker is moved to instantly at zoom 15.
                if (markers.size() > 1) {
                    try {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (MyClusterItem item : markers) {
                            builder.include(item.getPosition());
                        }
                        LatLngBounds bounds = builder.build();

                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(MapActivity.this, 50));
                        mMap.animateCamera(cu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (markers.size() > 0) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE));
                }
            }

            Log.d(TAG, "onPostExecute: icons downloaded and added to mMap, total markers: " + markers.size());

            MyClusterItem clusterItem;
            int deviceId;
            for (int i = 0; i < markers.size(); i++) {
                clusterItem = markers.get(i);

                deviceId = deviceIds.get(i);
                Polyline polyline;
                // A device seen before keeps its first stored item, whose position and icon are
                // updated, and keeps its polyline. A new device stores this item and gets a
                // polyline that takes the current tail switch state.
                if (deviceIdMarkers.containsKey(deviceId)) {
                    deviceIdMarkers.get(deviceId).setPosition(new LatLng(clusterItem.getPosition().latitude, clusterItem.getPosition().longitude));
                    deviceIdMarkers.get(deviceId).setIcon(clusterItem.getIcon());

                    if (deviceId == 128) {
                        Log.d(TAG, "handlePreparedMarkers: found demo 5 in deviceIdMarkers, upadating data");
                    }

                    polyline = deviceIdPolyline.get(deviceId);
                } else {
                    mClusterManager.addItem(clusterItem);
                    deviceIdMarkers.put(deviceId, clusterItem);

                    if (deviceId == 128) {
                        Log.d(TAG, "handlePreparedMarkers: found demo 5 in deviceIdMarkers, inserting data");
                    }

                    polyline = mMap.addPolyline(new PolylineOptions());
                    polyline.setVisible(mIsShowTailsEnabled);
                    deviceIdPolyline.put(deviceId, polyline);
                }

                Device deviceToDisplay = null;
                // When several devices share the id, the last one in mAllDevices is used.
                for (Device device : mAllDevices) {
                    if (device.id == deviceId) {
                        deviceToDisplay = device;
                    }
                }
                markerIdDevices.put(clusterItem.getId(), deviceToDisplay);

                if (deviceToDisplay != null) {
                    List<LatLng> polylinePoints = new ArrayList<>();
                    // Tail points arrive as strings and are parsed into doubles; the whole line is
                    // replaced on each rebuild, and its colour comes from tail_color.
                    for (TailItem item : deviceToDisplay.tail) {
                        polylinePoints.add(new LatLng(Double.valueOf(item.lat), Double.valueOf(item.lng)));
                    }

                    polyline.setPoints(polylinePoints);
                    polyline.setWidth(Utils.dpToPx(this, 2));
                    polyline.setColor(Color.parseColor(deviceToDisplay.device_data.tail_color));
                } else {
                    Log.d(TAG, "handlePreparedMarkers: deviceToDisplay == null");
                }
            }

            // A single cluster pass after all item changes redraws the map.
            mClusterManager.cluster();

            if (objectsAdapter != null) {
                objectsAdapter.setArray(mGetDevicesItems);
                objectsAdapter.notifyDataSetChanged();
            }

            // The menu is built the first time and only refreshed afterwards.
            if (!isMenuSetUp) {
                setUpMenu(mGetDevicesItems);
            } else {
                updateMenuData(mGetDevicesItems);
            }

            // From this point refresh uses incremental requests.
            mIsInitialDataLoaded = true;

            // The loops below only write log lines about certain device names and the id 128; they
            // change no state.
            for (Device item : mAllDevices) {
                if (item.device_data.name != null &&
                        (item.device_data.name.equals("Demo 5") || item.device_data.name.equals("Demo 7"))) {
                    Log.d(TAG, "handlePreparedMarkers: " + "\nname=" + item.name + ", \nfound in mAllDevices)");
                }
            }

            for (Integer id : deviceIds) {
                if (id == 128) {
                    Log.d(TAG, "handlePreparedMarkers: " + "\nndemo 5, found in deviceIds");
                }
            }

            for (MyClusterItem item : markers) {
                if (item.getId() == 128) {
                    Log.d(TAG, "handlePreparedMarkers: " + "\ndemo 5 found in markers");
                }
            }
            Log.d(TAG, "handlePreparedMarkers: not finished targets count:" + mStartedTargets.size());
            for (CustomTarget target : mStartedTargets) {
                Log.d(TAG, "handlePreparedMarkers: device id=" + target.mItem.id);
            }
            // Clearing drops the strong references that kept this round's targets alive.
            mStartedTargets.clear();

            Log.d(TAG, "handlePreparedMarkers: not finished to download icons size=" + mStartedIconDownloadDeviceIds.size());

            for (Integer id : mStartedIconDownloadDeviceIds) {
                Log.d(TAG, "handlePreparedMarkers: device id=" + id);
            }

            // Runs last, so the camera follows the selected device's freshly updated item.
            navigateToChangedLocation();
        }
    }

    @DebugLog
    private void navigateToChangedLocation() {
        if (mNavigationItem.equals(MapActivityHelper.NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1 && !mUserMovedCamera) {
            MyClusterItem clusterItem = deviceIdMarkers.get(prefs.getSelectedDeviceID());

            if (clusterItem != null) {
                showContent();

                if (!mUserChangedZoomLevel) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clusterItem.getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE), MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(clusterItem.getPosition()), MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            } else {
                Log.d(TAG, "navigateToChangedLocation: clusterItem == null");
            }
        } else {
            Log.d(TAG, "navigateToChangedLocation: no need to navigate");
        }
    }

    @Override
    protected boolean shouldShownDeviceSensors() {
        return mIsShowSensorsEnabled;
    }

    /**
     * Draws device and event items with their own bitmaps and clusters as a numbered image, and
     * records which map marker each device id ended up on.
     */
    private class DeviceRenderer extends DefaultClusterRenderer<MyClusterItem> {
        /**
         * Renders the count text over the cluster_image layout with no background.
         */
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());
        private final ImageView mClusterImageView;

        @DebugLog
        DeviceRenderer() {
            super(getApplicationContext(), mMap, mClusterManager);

            View clusterImageView = getLayoutInflater().inflate(R.layout.cluster_image, null);
            mClusterIconGenerator.setContentView(clusterImageView);
            mClusterIconGenerator.setBackground(null);
            mClusterImageView = clusterImageView.findViewById(R.id.image);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyClusterItem clusterItem, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterItem.getIcon())).title(clusterItem.getTitle());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MyClusterItem> cluster, MarkerOptions markerOptions) {
            // Clusters of more than five items use the high image, and the number drawn is the
            // cluster size.
            if (cluster.getItems().size() > 5) {
                mClusterImageView.setImageDrawable(ContextCompat.getDrawable(MapActivity.this, R.drawable.cluster_high));
            } else {
                mClusterImageView.setImageDrawable(ContextCompat.getDrawable(MapActivity.this, R.drawable.cluster_low));
            }

            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onClusterRendered(Cluster<MyClusterItem> cluster, Marker marker) {
            super.onClusterRendered(cluster, marker);

            // Every item in a cluster maps to the cluster marker's id, so hiding one of them later
            // removes that whole cluster marker until the next clustering pass.
            for (MyClusterItem item : cluster.getItems()) {
                mDeviceIdMarkerIds.put(item.getId(), marker.getId());
            }
        }

        @Override
        protected void onClusterItemRendered(MyClusterItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            mDeviceIdMarkerIds.put(clusterItem.getId(), marker.getId());
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more items is drawn as a cluster.
            return cluster.getSize() > 1;
        }
    }

    @DebugLog
    @Override
    public void onDeviceSelected(int id, boolean closeLastFragment) {
        // The previous id is kept so that reloadLastFragment can skip the reload when the same
        // device is chosen again.
        Integer previousSelectedDeviceId = prefs.getSelectedDeviceID();
        prefs.setSelectedDeviceID(id);

        handleMapControlButtonsState(DEVICE_SELECTED);

        // When asked, the open tab fragment is removed and the map content shown before the camera
        // moves.
        if (closeLastFragment) {
            getSupportFragmentManager().beginTransaction().remove(lastFragment).commit();
            showContent();
        }

        closeNavDrawer();
        showDeviceDetailsViews();

        if (mNavigationItem.equals(MapActivityHelper.NavigationItem.MAP)) {
            MyClusterItem clusterItem = deviceIdMarkers.get(id);

            if (clusterItem == null) {
                //no marker for the device, fall back to its coordinates from the full device list
                Float latitude = -1f;
                Float longitude = -1f;

                for (Device device : mAllDevices) {
                    if (device.id == id) {
                        latitude = device.lat;
                        longitude = device.lng;

                        break;
                    }
                }

                // -1 in both coordinates means no device with this id was found.
                if (latitude != -1f && longitude != -1f) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), MAP_CENTER_IN_DEFAULT_DISTANCE));
                    showDeviceSensors();
                } else {
                    showObjectDetailsNavigation();
                    return;
                }

            } else {
                showContent();

                // Both branches jump the camera instead of animating, then list the device's
                // sensors.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(clusterItem.getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE));
                showDeviceSensors();
            }
        } else {
            if (lastFragment == null) {
                showObjectDetailsNavigation();
            } else {
                reloadLastFragment(mNavigationItem, previousSelectedDeviceId, id);
            }
        }
    }

    @DebugLog
    private void showDeviceSensors() {
        if (mAllDevices != null && prefs.getSelectedDeviceID() != -1) {
            Device myDevice = findDeviceById(prefs.getSelectedDeviceID(), mAllDevices);

            if (myDevice != null) {
                new AwesomeAdapter<Sensor>(MapActivity.this) {
                    @Override
                    public @NonNull
                    View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(R.layout.item_object_details_fragment_sensors, parent, false);
                        }

                        return convertView;
                    }
                };

                ArrayList<Sensor> sensors = new ArrayList<>(myDevice.sensors);
                if (myDevice.speed != -1) {
                    Sensor sensor = new Sensor(-1, "speed", getString(R.string.speed), getString(R.string.value_speed_placeholder, String.valueOf(myDevice.speed)), null);
                    sensors.add(sensor);
                } else {
                    Log.d(TAG, "onResponse: myDevice.speed == null");
                }

                // The entries go into the shared adapter created in setupDeviceSensorsList, which
                // is then set on the list again.
                mDeviceSensorsAdapter.addAll(sensors);
                rvDeviceSensors.setAdapter(mDeviceSensorsAdapter);
            } else {
                Log.d(TAG, "onResponse: myDevice == null");
            }
        } else {
            Log.d(TAG, "showDeviceSensors: getSelectedDeviceID() == null || mAllDevices == null");
        }
    }

    @DebugLog
    private Device findDeviceById(int id, ArrayList<Device> list) {
        for (Device device : list) {
            if (device.id == id) {
                return device;
            }
        }

        return null;
    }

    @DebugLog
    private void reloadLastFragment(MapActivityHelper.NavigationItem navigationItem, Integer previousSelectedDeviceId, Integer currentSelectedDeviceId) {
        if (previousSelectedDeviceId == null || previousSelectedDeviceId == -1 || currentSelectedDeviceId == null || currentSelectedDeviceId.equals(previousSelectedDeviceId)) {
            Log.d(TAG, "reloadLastFragment: previousSelectedDeviceId == null || previousSelectedDeviceId == Default.UNSET_INT || currentSelectedDeviceId  == null");
            return;
        }

        Fragment fragment = null;
        switch (navigationItem) {
            case MAP:
                break;
            case OBJECT_DETAILS:
                fragment = new ObjectDetailsFragment();

                if (lastFragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }
                break;
            case HISTORY:
                fragment = new HistoryFragment();

                if (lastFragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }
                break;
            case NOTIFICATIONS:
                fragment = new EventsFragment();
                break;
        }

        if (lastFragment != null && fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            lastFragment = fragment;
        }
    }

    @DebugLog
    @Override
    public void onDeviceChangeActive(int deviceId, boolean shouldShowMarker) {
        mDataIsBeingUpdated = true;
        if (deviceChangeActive(deviceId, shouldShowMarker)) {
            mClusterManager.cluster();
        } else {
            Log.d(TAG, "onDeviceChangeActive: deviceChangeActive(deviceId, shouldShowMarker) failed");
        }
        mDataIsBeingUpdated = false;
    }

    @DebugLog
    @Override
    public void onDeviceChangeActive(ArrayList<Integer> deviceIds, boolean shouldShowMarker) {
        boolean changedAnyMarkers = false;
        mDataIsBeingUpdated = true;

        for (Integer deviceId : deviceIds) {
            if (deviceChangeActive(deviceId, shouldShowMarker)) {
                changedAnyMarkers = true;
            } else {
                Log.d(TAG, "onDeviceChangeActive: onDeviceChangeActive(deviceId, shouldShowMarker) failed");
            }
        }

        if (changedAnyMarkers) {
            mClusterManager.cluster();
        }
        mDataIsBeingUpdated = false;
    }

    @DebugLog
    private boolean deviceChangeActive(int deviceId, boolean shouldShowMarker) {
        boolean changedAnyMarkers = false;

        String markerId = findMarkerId(deviceId);
        // An empty id means no marker is recorded for this device (never drawn, or hidden), so it
        // is treated as hidden.
        if (markerId.equals("")) { //marker not found, ie currently hidden
            if (shouldShowMarker) {
                if (showMarker(deviceId)) {
                    changedAnyMarkers = true;
                } else {
                    Log.d(TAG, "onDeviceChangeActive: showMarker(deviceId) failed");
                }
            }
        } else { //marker found, ie currently shown
            if (!shouldShowMarker) {
                // The device's current item leaves the cluster manager and its marker id is
                // forgotten, so no later clustering draws it and a tick finds it hidden.
                for (MyClusterItem item : new ArrayList<>(mClusterManager.getAlgorithm().getItems())) {
                    if (item.getId() == deviceId) {
                        mClusterManager.removeItem(item);
                    }
                }
                mDeviceIdMarkerIds.remove(deviceId);
                if (hideMarker(markerId)) {
                    changedAnyMarkers = true;
                } else {
                    Log.d(TAG, "onDeviceChangeActive: hideMarker(markerId) failed");
                }
            }
        }

        return changedAnyMarkers;
    }

    @DebugLog
    private boolean showMarker(Integer deviceId) {
        boolean completed = false;

        if (deviceId != null && deviceId != -1) {
            MyClusterItem markerFound = deviceIdMarkers.get(deviceId);
            if (markerFound != null) {
                mClusterManager.addItem(markerFound);
                mClusterManager.cluster();

                completed = true;
            } else {
                Log.d(TAG, "showMarker: markerFound == null");
            }
        } else {
            Log.d(TAG, "hideMarker: deviceId == null");
        }

        return completed;
    }

    @DebugLog
    private boolean hideMarker(String markerId) {
        boolean completed = false;
        if (markerId != null && !markerId.equals("")) {
            Marker markerFound = null;

            // Single item markers are searched first. Cluster markers are searched only if the id
            // is not among them.
            // Copied into a list before iterating so the loop works on a snapshot rather than the
            // live collection.
            for (Marker marker : new ArrayList<>(mClusterManager.getMarkerCollection().getMarkers())) {
                if (marker.getId().equals(markerId)) {
                    markerFound = marker;
                    break;
                }
            }

            if (markerFound == null) {
                for (Marker marker : new ArrayList<>(mClusterManager.getClusterMarkerCollection().getMarkers())) {
                    if (marker.getId().equals(markerId)) {
                        markerFound = marker;
                        break;
                    }
                }
            }

            if (markerFound != null) {
                markerFound.remove();
                completed = true;
            } else {
                Log.d(TAG, "hideMarker: (markerFound == null");
            }
        } else {
            Log.d(TAG, "hideMarker: markerId == null");
        }

        return completed;
    }

    @DebugLog
    private String findMarkerId(Integer deviceId) {
        String markerId = "";
        if (deviceId != null) {
            String markerIdString = mDeviceIdMarkerIds.get(deviceId);
            if (markerIdString != null) {
                markerId = markerIdString;
            }
        }

        return markerId;
    }

    @DebugLog
    public void showContent() {
        fullScreenFragmentContainer.setVisibility(View.GONE);
        controlLayout.setVisibility(View.VISIBLE);

        lastFragment = null;
    }

    @DebugLog
    private void setUpBadge() {
        showBadge();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equalsIgnoreCase("notificationBadge")) {
                    mRecentEventsFragment.getData(2);
                    showBadge();
                }
            }
        };

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("notificationBadge"));
    }

    @DebugLog
    private void showBadge() {
        int count = prefs.getKeyNotificationsCount();
        Log.d(TAG, "showBadge: count=" + count);
        if (count > 0) {
            BadgeDrawable d = new BadgeDrawable.Builder()
                    .type(1)
                    .number(count)
                    .build();

            SpannableString spannableString = new SpannableString(d.toSpannable());

            badge.setVisibility(View.VISIBLE);
            badge.setText(spannableString);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @DebugLog
    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        switch (getInfoWindowType()) {
            case INFO_WINDOW_TYPE_EVENT:
                Event event = mEventIdsEvent.get(mSelectedEventId);

                if (event != null) {
                    view = getLayoutInflater().inflate(R.layout.layout_event_info_window, null);

                    TextView tvDeviceName = view.findViewById(R.id.textView_device_name);
                    LinearLayout llAddressContainer = view.findViewById(R.id.linearLayout_address_container);
                    TextView tvAddress = view.findViewById(R.id.textView_address_value);
                    LinearLayout llLatitudeContainer = view.findViewById(R.id.linearLayout_latitude_container);
                    TextView tvLatitude = view.findViewById(R.id.textView_latitude_value);
                    LinearLayout llLongitudeContainer = view.findViewById(R.id.linearLayout_longitude_container);
                    TextView tvLongitude = view.findViewById(R.id.textView_longitude_value);
                    LinearLayout llAltitudeContainer = view.findViewById(R.id.linearLayout_altitude_container);
                    TextView tvAltitude = view.findViewById(R.id.textView_altitude_value);
                    LinearLayout llSpeedContainer = view.findViewById(R.id.linearLayout_speed_container);
                    TextView tvSpeed = view.findViewById(R.id.textView_speed_value);
                    LinearLayout llTimeContainer = view.findViewById(R.id.linearLayout_time_container);
                    TextView tvTime = view.findViewById(R.id.textView_time_value);

                    // Each event field present fills its row, and a null field hides the whole
                    // row.
                    if (event.device_name != null) {
                        tvDeviceName.setText(event.device_name);
                    }

                    if (event.address != null) {
                        tvAddress.setText(event.address);
                    } else {
                        llAddressContainer.setVisibility(View.GONE);
                    }

                    if (event.latitude != null) {
                        tvLatitude.setText(getString(R.string.value_degree_placeholder, String.valueOf(event.latitude)));
                    } else {
                        llLatitudeContainer.setVisibility(View.GONE);
                    }

                    if (event.longitude != null) {
                        tvLongitude.setText(getString(R.string.value_degree_placeholder, String.valueOf(event.longitude)));
                    } else {
                        llLongitudeContainer.setVisibility(View.GONE);
                    }

                    if (event.altitude != null) {
                        tvAltitude.setText(getString(R.string.value_altitude_placeholder, String.valueOf(event.altitude)));
                    } else {
                        llAltitudeContainer.setVisibility(View.GONE);
                    }

                    if (event.speed != null) {
                        tvSpeed.setText(getString(R.string.value_speed_placeholder, String.valueOf(event.speed)));
                    } else {
                        llSpeedContainer.setVisibility(View.GONE);
                    }

                    if (event.time != null) {
                        tvTime.setText(String.valueOf(event.time));
                    } else {
                        llTimeContainer.setVisibility(View.GONE);
                    }

                    view.bringToFront();

                } else {
                    Log.d(TAG, "getInfoWindow: event == null");
                    Toast.makeText(this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                }

                // Cleared so that the next info window is a device one unless another event gets
                // selected.
                mSelectedEventId = -1;
                break;
            case INFO_WINDOW_TYPE_DEVICE:
                if (prefs.getSelectedDeviceID() != -1) {
                    // Looked up by device id, because device items use the device id as their item
                    // id.
                    Device device = markerIdDevices.get(prefs.getSelectedDeviceID());

                    if (device != null) {
                        view = getLayoutInflater().inflate(R.layout.layout_map_infowindow, null);
                        view.bringToFront();

                        TextView device_name = view.findViewById(R.id.device_name);
                        device_name.setText(device.name);

                        TextView speed = view.findViewById(R.id.speed);
                        speed.setText(device.speed + " " + device.distance_unit_hour);

                        TextView time = view.findViewById(R.id.time);
                        time.setText(device.time);
                    } else {
                        Log.d(TAG, "getInfoWindow: device == null");
                    }
                } else {
                    Log.d(TAG, "getInfoWindow: prefs.getSelectedDeviceID() == null");
                }
                break;
        }

        return view;
    }

    @DebugLog
    private int getInfoWindowType() {
        int windowType = INFO_WINDOW_TYPE_DEVICE;

        if (mSelectedEventId != -1) {
            windowType = INFO_WINDOW_TYPE_EVENT;
        }
        return windowType;
    }

    @DebugLog
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @DebugLog
    @Override
    public boolean onClusterClick(Cluster<MyClusterItem> cluster) {
        // zoom the camera to fit all items of the cluster
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        final LatLngBounds bounds = builder.build();
        try {
            // Uses 100 px padding, and the catch absorbs failures such as a map without a layout.
            // Returning true stops the default cluster click handling.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @DebugLog
    @Override
    public void onClusterInfoWindowClick(Cluster<MyClusterItem> cluster) {
    }

    @DebugLog
    @Override
    public boolean onClusterItemClick(MyClusterItem myClusterItem) {
        if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        if (myClusterItem.getEventId() != -1) {
            mSelectedEventId = myClusterItem.getEventId();

            prefs.setSelectedDeviceID(-1);

            handleMapControlButtonsState(EVENT_MARKER_CLICKED);
            toggleEventToShowList(mSelectedEventId);
        } else {
            mSelectedEventId = -1;

            prefs.setSelectedDeviceID(myClusterItem.getId());
            handleMapControlButtonsState(DEVICE_MARKER_CLICKED);

            showDeviceSensors();
            showDeviceDetailsViews();
        }
        return false;
    }

    /**
     * @return true if {@code eventId} was added for the first time or false if it was already added
     */
    @DebugLog
    private boolean addToEventsToShowList(int eventId, MyClusterItem myClusterItem, Event event) {
        boolean found = mEventIdsTimesToShow.get(eventId) != 0;

        // A known event only has its counter reset to 6; its stored item and event are kept as
        // they were.
        if (found) {
            mEventIdsTimesToShow.put(eventId, MAP_REFRESH_TIMES_TO_SHOW);
        } else {
            mEventIdsTimesToShow.append(eventId, MAP_REFRESH_TIMES_TO_SHOW);
            mEventIdsMarkers.append(eventId, myClusterItem);
            mEventIdsEvent.append(eventId, event);
        }

        return !found;
    }

    @DebugLog
    private void toggleEventToShowList(int eventId) {
        boolean found = mEventIdsTimesToShow.get(eventId) != 0;

        if (found) {
            mEventIdsTimesToShow.put(eventId, MAP_REFRESH_TIMES_TO_SHOW);
        } else {
            Log.d(TAG, "toggleEventToShowList: event not found!");
        }
    }

    @DebugLog
    private boolean handleTimesToShow(int eventId) {
        boolean isDeleted = false;
        boolean found = mEventIdsTimesToShow.get(eventId) != 0;

        if (found) {
            int timesToShow = mEventIdsTimesToShow.get(eventId);
            timesToShow--;

            if (timesToShow == 0) {
                mEventIdsTimesToShow.delete(eventId);
                mEventIdsMarkers.delete(eventId);
                mEventIdsEvent.delete(eventId);

                isDeleted = true;
            } else {
                mEventIdsTimesToShow.put(eventId, timesToShow);
            }
        } else {
            mEventIdsTimesToShow.delete(eventId);
            mEventIdsMarkers.delete(eventId);
            mEventIdsEvent.delete(eventId);
        }

        return isDeleted;
    }

    @DebugLog
    @Override
    public void onClusterItemInfoWindowClick(MyClusterItem myClusterItem) {
    }

    @DebugLog
    private void runTimer() {
        // Each call creates a new Timer; onMapReady calls it only while timer is null, onResume
        // only once the map exists, and onPause cancels it.
        timer = new Timer();
        // Runs with no initial delay and then every second, so a refresh comes at most a second
        // after its interval ends. The check is posted to the UI thread because refresh touches
        // views and the map.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // elapsedMs is the time since the last refresh and secondsLeft the remaining
                    // time in seconds; for example, 10400 ms elapsed gives 10 - 10.4 = -0.4, so a
                    // refresh runs.
                    long elapsedMs = Math.round(System.currentTimeMillis() - lastRefreshTime);
                    float secondsLeft = (MAP_REFRESH_INTERVAL_MS / 1000) - (elapsedMs / (float) 1000);
                    if (secondsLeft < 0) {
                        if (System.currentTimeMillis() - lastRefreshTime >= MAP_REFRESH_INTERVAL_MS) {
                            refresh();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @DebugLog
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.location_permission))
                        .setMessage(getString(R.string.location_permission_explanation))
                        .setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> {
                            //Prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(MapActivity.this,
                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }
    }

    @DebugLog
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.location_disabled), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @DebugLog
    private void collapseExpandableList() {
        int count = objectsAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandable_list.collapseGroup(i);
        }
    }

    @DebugLog
    @Override
    public void onEventClick(Event event) {
        // Leaves an open tab as the map button does, so the event is seen on the map.
        mapNavigationButton.performClick();
        prefs.setSelectedDeviceID(-1);
        handleMapControlButtonsState(EVENT_SELECTED);
        drawerLayout.closeDrawer(Gravity.END, true);
        hideDeviceDetailsViews();

        if (event != null && event.latitude != null && event.longitude != null) {
            // When the address is absent, the raw response body is written into this event object
            // when the request returns; addEventMarker stores that same object when the event is
            // new.
            if (event.address == null && event.latitude != null && event.longitude != null) {
                Call<ResponseBody> call = API.get(this).getGeoAddress(String.valueOf(event.latitude),
                        String.valueOf(event.longitude));
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @DebugLog
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, "onResponse: ");
                        if (response.isSuccessful()) {
                            String result = null;
                            try {
                                result = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (result != null && event != null) {
                                event.address = result;
                            } else {
                                Log.e(TAG, "onResponse: result=null");
                            }
                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @DebugLog
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "onFailure: ");
                        Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Log.d(TAG, "onEventClick: event.address == null");
            }

            addEventMarker(event);

            LatLng latLng = new LatLng(event.latitude, event.longitude);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_CENTER_IN_DEFAULT_DISTANCE));
        } else {
            Toast.makeText(this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
        }
    }

    @DebugLog
    private void addEventMarker(Event event) {
        Log.d(TAG, "onEventClick: mSelectedEventId=" + mSelectedEventId);

        mSelectedEventId = event.id;

        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_icon);
        MyClusterItem clusterItem = new MyClusterItem(-1, event.latitude, event.longitude, iconBitmap, 0);
        clusterItem.setEventId(event.id);

        boolean isNewItem = addToEventsToShowList(mSelectedEventId, clusterItem, event);

        if (isNewItem) {
            // Clustering at once makes the pin appear now rather than at the next rebuild.
            mClusterManager.addItem(clusterItem);
            mClusterManager.cluster();
        }
    }
}
