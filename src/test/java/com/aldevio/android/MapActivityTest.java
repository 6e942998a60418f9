/*
 * Tests MapActivity's map contents and controls after a real login, reading the GoogleMap that
 * TestSupport.mapOf gives back. start() logs in, builds the activity and waits for Van 1's marker
 * and a tail; every test begins with it and stores the controller, which the @After method tears
 * down. Markers are found by position rather than by identity, because later marker passes may
 * replace marker objects. Geofence name labels are also markers, so deviceMarkers filters out the
 * label positions before device markers are counted.
 */
package com.aldevio.android;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.aldevio.android.models.Event;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.aldevio.android.MapDrawersTest.markerAt;
import static com.aldevio.android.MapDrawersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MapActivity's map (devices, geofences, settings sheet, info windows, zoom buttons) against the stand-in server's seeded data. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();

    /**
     * Starting positions of three devices; once the timer has run, Car 2 and Car 3 have markers
     * and Van 1 has moved off VAN.
     */
    static final LatLng VAN = new LatLng(52.5219, 13.4132), CAR2 = new LatLng(52.5096, 13.376), CAR3 = new LatLng(52.5306, 13.3846);
    /** Label positions (vertex means) of the active geofences Depot, City centre, Customer site. */
    static final List<LatLng> LABELS = Arrays.asList(new LatLng(52.5215, 13.4125), new LatLng(52.52, 13.405), new LatLng(52.5095, 13.3735));

    private ActivityController<MapActivity> controller;
    private GoogleMap map;

    @After
    public void end() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MapActivity start() throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        map = TestSupport.mapOf(controller.get());
        TestSupport.waitFor("Van 1's marker and tail", () -> near(VAN) != null && !map.getPolylines().isEmpty());
        return controller.get();
    }

    /**
     * Matches within 1e-5 degrees through MapDrawersTest.markerAt and gives null when no marker is
     * there.
     */
    private Marker near(LatLng p) {
        return markerAt(map, p.latitude, p.longitude);
    }

    /**
     * Drops any marker within 1e-6 degrees of a geofence label, so the result holds device markers
     * and any event marker only.
     */
    private List<Marker> deviceMarkers() {
        List<Marker> result = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (LABELS.stream().noneMatch(l -> Math.abs(m.getPosition().latitude - l.latitude) < 1e-6 && Math.abs(m.getPosition().longitude - l.longitude) < 1e-6)) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * A first timeout surfaces as AssertionError; one retry of the same wait doubles the time
     * allowed for the timer's slower pass.
     */
    private static void waitLong(String what, BooleanSupplier condition) {
        try {
            TestSupport.waitFor(what, condition);
        } catch (AssertionError first) {
            TestSupport.waitFor(what, condition);
        }
    }

    private static int textColor(MapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** Devices on the map: active devices with a position become markers with their tails, the camera fits them, and the timer merges moves. */
    @Test
    public void devicesBecomeMarkersWithTailsAndTheTimerMergesMoves() throws Exception {
        start();
        // Van 1's tail is the first polyline at this point: five points starting at its own
        // position.
        Polyline vanTail = map.getPolylines().get(0);
        assertEquals(5, vanTail.getPoints().size());
        assertEquals(VAN, vanTail.getPoints().get(0));
        assertEquals(0xffe53935, vanTail.getColor());

        // Four device markers, Car 2 and Car 3 present, and nothing left exactly at VAN, so all
        // devices have been merged and Van 1 has moved.
        waitLong("the timer's merge of all devices", () -> deviceMarkers().size() == 4 && near(CAR2) != null && near(CAR3) != null && near(VAN) == null);
        // Van 1's new position must be one of the four later points of the tail drawn before.
        assertTrue("Van 1 moved along its tail", vanTail.getPoints().subList(1, 5).stream().anyMatch(p -> near(p) != null));
        // Compared as sets, so each tail must have its own distinct colour while the order of the
        // polylines does not matter.
        assertEquals(new HashSet<>(Arrays.asList(0xffe53935, 0xff1e88e5, 0xff8e24aa, 0xff43a047)),
                new HashSet<>(Arrays.asList(map.getPolylines().stream().map(Polyline::getColor).toArray(Integer[]::new))));
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        for (Marker m : deviceMarkers()) {
            assertTrue(m + " in view", view.contains(m.getPosition()));
        }
        // The camera fitted all devices rather than zooming on one; the single-device zoom is 15,
        // as the centre-in test shows.
        assertTrue(map.getCameraPosition().zoom < 15);
    }

    /** Geofences on the map: active geofences become polygons with a name label; the settings switch hides and shows both. */
    @Test
    public void activeGeofencesAreDrawnAndTheSwitchTogglesThem() throws Exception {
        MapActivity a = start();
        // Three active geofences, and a label marker at each vertex mean in LABELS.
        TestSupport.waitFor("the geofences", () -> map.getPolygons().size() == 3 && LABELS.stream().allMatch(l -> near(l) != null));
        // Depot's rectangle; its vertex mean is ((52.52+52.52+52.523+52.523)/4,
        // (13.41+13.415+13.415+13.41)/4) = (52.5215, 13.4125), the first entry of LABELS.
        assertTrue(map.getPolygons().stream().anyMatch(p -> p.getPoints().equals(Arrays.asList(new LatLng(52.52, 13.41),
                new LatLng(52.52, 13.415), new LatLng(52.523, 13.415), new LatLng(52.523, 13.41)))));

        // The switch starts on, so the first click hides polygons and labels and the second shows
        // them again.
        for (boolean shown : new boolean[]{false, true}) {
            a.findViewById(R.id.tintableSwitch_show_geofences).performClick();
            for (Polygon p : map.getPolygons()) {
                assertEquals(shown, p.isVisible());
            }
            for (LatLng l : LABELS) {
                assertEquals(shown, near(l).isVisible());
            }
        }
    }

    /** Map settings: the settings sheet sets the map type (highlight follows) and its switches act on tails, sensors, auto zoom and my location. */
    @Test
    public void settingsSheetSetsMapTypeAndSwitches() throws Exception {
        // Granted before start so the map can enable my location, which the end of this test
        // relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity a = start();
        int[] boxes = {R.id.relativeLayout_map_type_normal_container, R.id.relativeLayout_map_type_hybrid_container,
                R.id.relativeLayout_map_type_satellite_container, R.id.relativeLayout_map_type_terrain_container};
        int[] labels = {R.id.textView_map_type_normal, R.id.textView_map_type_hybrid, R.id.textView_map_type_satellite, R.id.textView_map_type_terrain};
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
        // Hybrid, satellite and terrain come before normal, so each click selects a type other
        // than the one set just before it.
        for (int i : new int[]{1, 2, 3, 0}) {
            a.findViewById(boxes[i]).performClick();
            assertEquals(types[i], map.getMapType());
            // Only the chosen type's label has colorPrimary; the other three have grey2.
            for (int j = 0; j < 4; j++) {
                assertEquals(ContextCompat.getColor(a, j == i ? R.color.colorPrimary : R.color.grey2), textColor(a, labels[j]));
            }
        }

        for (boolean shown : new boolean[]{false, true}) {
            a.findViewById(R.id.tintableSwitch_show_tails).performClick();
            assertTrue(map.getPolylines().stream().allMatch(p -> p.isVisible() == shown));
        }

        // A marker click opens the sensor list; once the sensors switch is off, the sheet stays
        // hidden even when a marker is selected again.
        View sensors = a.findViewById(R.id.recyclerView_device_sensors);
        map.getOnMarkerClickListener().onMarkerClick(near(VAN));
        assertEquals(View.VISIBLE, sensors.getVisibility());
        a.findViewById(R.id.tintableSwitch_show_device_sensors).performClick();
        assertEquals(View.GONE, sensors.getVisibility());
        map.getOnMarkerClickListener().onMarkerClick(near(VAN));
        assertEquals(View.GONE, sensors.getVisibility());
        // Closes the settings sheet before the camera checks.
        a.findViewById(R.id.close_clickzone).performClick();

        // With auto zoom switched by this click, a marker pass must leave the camera where it is
        // put next.
        a.findViewById(R.id.tintableSwitch_enable_auto_zoom).performClick();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1, 1), 5));
        Polyline vanTail = map.getPolylines().get(0);
        // Emptying Van 1's tail lets the wait below see a completed pass, once the tail has its
        // five points again.
        vanTail.setPoints(Collections.emptyList());
        TestSupport.refresh(a);
        TestSupport.waitFor("the next marker pass", () -> vanTail.getPoints().size() == 5);
        assertEquals(new LatLng(1, 1), map.getCameraPosition().target);
        // The pass after the refresh left both target and zoom untouched.
        assertEquals(5f, map.getCameraPosition().zoom, 0f);

        assertTrue(map.isMyLocationEnabled());
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A GPS fix at (48.1, 11.5); the my-location switch click below moves the camera to it.
        shadowOf(lm).simulateLocation(MapLocationTokenTest.fix(LocationManager.GPS_PROVIDER, 48.1, 11.5, 5));
        a.findViewById(R.id.tintableSwitch_show_my_location).performClick();
        assertEquals(new LatLng(48.1, 11.5), map.getCameraPosition().target);
    }

    /** Info windows: a device marker's info window shows name, speed with unit and time; an event's shows its fields and hides missing ones. */
    @Test
    public void infoWindowsShowDeviceAndEventFields() throws Exception {
        MapActivity a = start();
        Marker van = near(VAN);
        // The marker is selected first, and then the info window is read from the adapter.
        map.getOnMarkerClickListener().onMarkerClick(van);
        View window = map.getInfoWindowAdapter().getInfoWindow(van);
        assertEquals("Van 1", text(window, R.id.device_name));
        assertEquals("42 kph", text(window, R.id.speed));
        // The time reads as yyyy-MM-dd HH:mm:ss, whatever the actual instant.
        assertTrue(text(window, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // An event that has no altitude set, so the window must hide the altitude row.
        Event event = new Event();
        event.id = 77;
        event.device_name = "Truck 1";
        event.latitude = 52.6;
        event.longitude = 13.6;
        event.speed = 30;
        event.time = "2024-05-06 07:08:09";
        a.onEventClick(event);
        LatLng at = new LatLng(52.6, 13.6);
        // Both the marker and event.address come asynchronously after onEventClick, so both are
        // awaited.
        TestSupport.waitFor("the event marker and its address", () -> near(at) != null && event.address != null);
        Marker pin = near(at);
        map.getOnMarkerClickListener().onMarkerClick(pin);
        window = map.getInfoWindowAdapter().getInfoWindow(pin);
        assertEquals("Truck 1", text(window, R.id.textView_device_name));
        // The address field shows the coordinates to five decimals.
        assertEquals("52.60000, 13.60000", text(window, R.id.textView_address_value));
        assertEquals("52.6°", text(window, R.id.textView_latitude_value));
        assertEquals("30 kph", text(window, R.id.textView_speed_value));
        assertEquals("2024-05-06 07:08:09", text(window, R.id.textView_time_value));
        // The altitude row is hidden because the event has none; the longitude row is shown
        // because it has a value.
        assertEquals(View.GONE, window.findViewById(R.id.linearLayout_altitude_container).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.linearLayout_longitude_container).getVisibility());
    }

    /** Map controls: the zoom-out and centre-in buttons show by their rules and move the camera. */
    @Test
    public void zoomOutAndCentreInButtons() throws Exception {
        MapActivity a = start();
        View zoomOut = a.findViewById(R.id.imageView_zoom_out);
        View centreIn = a.findViewById(R.id.imageView_center_in);
        // Zoom-out shows from the start.
        assertEquals(View.VISIBLE, zoomOut.getVisibility());
        GoogleMap.OnCameraMoveStartedListener moves = map.getOnCameraMoveStartedListener();
        // A gesture with no device selected leaves centre-in hidden.
        moves.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        assertEquals("no device selected", View.GONE, centreIn.getVisibility());

        map.getOnMarkerClickListener().onMarkerClick(near(VAN));
        moves.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        assertEquals(View.VISIBLE, centreIn.getVisibility());

        // Zoom-out moves the camera to zoom 2 and hides itself, and centre-in stays visible.
        zoomOut.performClick();
        assertEquals(2f, map.getCameraPosition().zoom, 0f);
        assertEquals(View.GONE, zoomOut.getVisibility());
        assertEquals(View.VISIBLE, centreIn.getVisibility());

        // Centre-in returns to the selected device at zoom 15, then swaps its visibility back with
        // zoom-out.
        centreIn.performClick();
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals(VAN.latitude, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(VAN.longitude, map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(View.GONE, centreIn.getVisibility());
        assertEquals(View.VISIBLE, zoomOut.getVisibility());
    }
}
