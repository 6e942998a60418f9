/*
 * Tests the map screen's left drawer: the device list with sorting, selection and visibility
 * ticks; the bulk list for large groups; the dashboard grid; and both logout buttons. Most tests
 * run against the server rule. bigGroupOpensBulkList instead serves devices from the MockWebServer
 * rule, through useMock, which saves the mock's URL as the app's "server" value. The static
 * helpers here are shared with other test classes. useMock and logIn prepare the backend and the
 * key; text, row and tick read views; near and markerAt find markers by position within 1e-5
 * degrees.
 */
package com.aldevio.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevio.android.adapters.ObjectsAdapter;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The left drawer of the map screen: device list, dashboard menu, logout. */
@RunWith(RobolectricTestRunner.class)
public class MapDrawersTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();
    @Rule
    public MockWebServer mock = new MockWebServer();

    /**
     * Logs in through TestSupport and builds the activity up to resumed; the caller must tear it
     * down.
     */
    static ActivityController<MapActivity> start() throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MapActivity.class).setup();
    }

    /** Points the app at the mock: get_devices gives devices, the rest answer(path), else no geofences. */
    static void useMock(MockWebServer mock, String devices, Function<String, MockResponse> answer) {
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // A non-null answer for the path wins; otherwise get_devices gets the given device
                // JSON and every other path gets status 1 with an empty geofence list.
                MockResponse special = answer.apply(r.getPath());
                return special != null ? special : new MockResponse()
                        .setBody(r.getPath().contains("get_devices?") ? devices : "{\"status\":1,\"items\":{\"geofences\":[]}}");
            }
        });
        // The app's requests go to the mock only after this URL is stored under "server".
        DataSaver.getInstance(RuntimeEnvironment.getApplication()).save("server", mock.url("/api/").toString());
    }

    /**
     * The same key "k" goes to DataSaver and to the preference manager, so both code paths see a
     * logged-in user; the push token test looks for user_api_hash=k.
     */
    static void logIn() {
        DataSaver.getInstance(RuntimeEnvironment.getApplication()).save("api_key", "k");
        MainApplication.get().getPrefManager().setAPIKey("k");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Polls the list's current child views until a TextView with the given id shows exactly the
     * text; the last match wins, and rows scrolled out of view are never seen.
     */
    static View row(ViewGroup list, int id, String text) {
        View[] found = new View[1];
        TestSupport.waitFor("a row " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null && text.equals(t.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The device row's checkbox, found by the device's name.
     */
    static CheckBox tick(ViewGroup list, String device) {
        return row(list, R.id.textView_device_name, device).findViewById(R.id.checkBox_device);
    }

    static boolean near(LatLng p, double lat, double lng) {
        return Math.abs(p.latitude - lat) < 1e-5 && Math.abs(p.longitude - lng) < 1e-5;
    }

    /**
     * The first marker within 1e-5 degrees, or null when there is none.
     */
    static Marker markerAt(GoogleMap map, double lat, double lng) {
        return map.getMarkers().stream().filter(m -> near(m.getPosition(), lat, lng)).findFirst().orElse(null);
    }

    /** Device list: groups and devices, A–Z sort, a tap selects the device, ticks switch a device off and on. */
    @Test
    public void deviceListSortsSelectsAndHidesMarkers() throws Exception {
        ActivityController<MapActivity> c = start();
        MapActivity a = c.get();
        GoogleMap map = TestSupport.mapOf(a);
        ExpandableListView list = a.findViewById(R.id.expandable_list);
        TestSupport.waitFor("the device list", () -> list.getExpandableListAdapter() != null);
        ObjectsAdapter ad = (ObjectsAdapter) list.getExpandableListAdapter();
        // In the default order, group 0 is Cars and its first device is Van 1.
        assertEquals("Cars", ad.getGroup(0).title);
        assertEquals("Van 1", ad.getChild(0, 0).name);
        // The first click sorts A–Z: Car 2 comes first, and the device without a position heads
        // group 1; the second click restores the order.
        a.findViewById(R.id.sort_button).performClick();
        assertEquals("Car 2", ad.getChild(0, 0).name);
        assertEquals("Trailer 1 (no position)", ad.getChild(1, 0).name);
        a.findViewById(R.id.sort_button).performClick();
        assertEquals("Van 1", ad.getChild(0, 0).name);

        // Expands group 0 so its device rows exist as child views.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping Car 2 centres the camera on it at zoom 15 and opens the sheet with its four
        // sensor rows.
        row(list, R.id.textView_device_name, "Car 2").performClick();
        assertTrue(near(map.getCameraPosition().target, 52.5096, 13.3760));
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sliding_navigation).getVisibility());
        RecyclerView sensors = a.findViewById(R.id.recyclerView_device_sensors);
        assertEquals(View.VISIBLE, sensors.getVisibility());
        assertEquals(4, sensors.getAdapter().getItemCount());
        row(sensors, R.id.textView_sensor_name, "Door");
        // Selecting the same device again must not append another speed row.
        row(list, R.id.textView_device_name, "Car 2").performClick();
        assertEquals("the same device again adds no second speed", 4, sensors.getAdapter().getItemCount());

        // From here on only the test runs marker passes, so what shows between them comes at once.
        java.lang.reflect.Field timer = MapActivity.class.getDeclaredField("timer");
        // The timer is private, so it is reached through reflection; once it is cancelled, only
        // the refresh calls below run marker passes.
        timer.setAccessible(true);
        ((java.util.Timer) timer.get(a)).cancel();
        // Car 2 stands still (offline); a pass after the first draws its downloaded icon at once.
        double lat = 52.5096, lng = 13.3760;
        Marker first = markerAt(map, lat, lng);
        TestSupport.refresh(a);
        // A refresh replaces Car 2's marker with a new object, which the identity check against
        // first detects.
        TestSupport.waitFor("Car 2's marker", () -> markerAt(map, lat, lng) != null && markerAt(map, lat, lng) != first);
        // Unticking the group removes Car 2's marker at once, before its own box has caught up.
        list.getChildAt(0).findViewById(R.id.checkBox_group).performClick();
        assertNull(markerAt(map, lat, lng));
        TestSupport.waitFor("Car 2 unticked", () -> !tick(list, "Car 2").isChecked());
        // A marker absent from this snapshot shows that the next pass has finished.
        Set<Marker> before = new HashSet<>(map.getMarkers());
        TestSupport.refresh(a);
        // The pass draws Truck 1, the one device left shown, with a new marker, and leaves Car 2 out.
        TestSupport.waitFor("the next marker pass", () -> !before.containsAll(map.getMarkers()));
        assertNull(markerAt(map, lat, lng));
        list.getChildAt(0).findViewById(R.id.checkBox_group).performClick();
        // Ticking the group again brings back both the box and the marker.
        TestSupport.waitFor("Car 2 ticked and shown", () -> tick(list, "Car 2").isChecked() && markerAt(map, lat, lng) != null);
        // After the next pass has drawn it anew, its own box hides it and shows it again at once.
        Marker shown = markerAt(map, lat, lng);
        TestSupport.refresh(a);
        TestSupport.waitFor("Car 2's marker from the next pass", () -> markerAt(map, lat, lng) != null && markerAt(map, lat, lng) != shown);
        tick(list, "Car 2").performClick();
        assertNull(markerAt(map, lat, lng));
        tick(list, "Car 2").performClick();
        TestSupport.waitFor("Car 2 shown again", () -> markerAt(map, lat, lng) != null);
        // A tick the server refuses is put back.
        DataSaver.getInstance(a).save("api_key", "wrong");
        tick(list, "Car 2").performClick();
        assertNull(markerAt(map, lat, lng));
        TestSupport.waitFor("the box put back", () -> tick(list, "Car 2").isChecked()
                && a.getString(R.string.errorHappened).equals(ShadowToast.getTextOfLatestToast()));
        c.pause().stop().destroy();
    }

    /** Device list: a group of more than 150 devices opens the bulk list; a tap there selects the device and closes it. */
    @Test
    public void bigGroupOpensBulkList() throws Exception {
        // 151 devices, one over the limit; Bus i lies at latitude 50 + i/1000, so Bus 151 is at
        // 50.151.
        StringBuilder json = new StringBuilder("[{\"title\":\"Fleet\",\"items\":[");
        for (int i = 1; i <= 151; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"Bus ").append(i)
                    .append("\",\"lat\":").append(50 + i / 1000.0).append(",\"lng\":10.5,\"course\":\"0\",\"sensors\":[],\"tail\":[],")
                    .append("\"device_data\":{\"active\":0,\"icon_type\":\"arrow\",\"course\":\"0\"}}");
        }
        // No special paths; the mock serves only the device list and empty geofences.
        useMock(mock, json.append("]}]").toString(), path -> null);
        logIn();
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity a = c.get();
        GoogleMap map = TestSupport.mapOf(a);
        ExpandableListView list = a.findViewById(R.id.expandable_list);
        TestSupport.waitFor("the device list", () -> list.getExpandableListAdapter() != null && list.getChildCount() > 0);
        // Tapping the oversized group opens the bulk list in the full-screen container instead of
        // expanding the group.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.waitFor("the bulk list", () -> a.findViewById(R.id.listView_bulk_devices) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.full_screen_fragment_container).getVisibility());
        ListView bulk = a.findViewById(R.id.listView_bulk_devices);
        assertEquals(151, bulk.getAdapter().getCount());
        // Position 150 is Bus 151, whose id is 151.
        bulk.performItemClick(null, 150, 0);
        TestSupport.waitFor("the bulk list to close", () -> a.findViewById(R.id.listView_bulk_devices) == null);
        assertEquals(View.GONE, a.findViewById(R.id.full_screen_fragment_container).getVisibility());
        // Selection stores the device id and centres the camera on (50.151, 10.5).
        assertEquals(151, MainApplication.get().getPrefManager().getSelectedDeviceID());
        assertTrue(near(map.getCameraPosition().target, 50.151, 10.5));
        c.pause().stop().destroy();
    }

    /** Dashboard menu: the dashboard items open their screens for result; Support opens an e-mail chooser. */
    @Test
    public void dashboardOpensScreens() throws Exception {
        ActivityController<MapActivity> c = start();
        MapActivity a = c.get();
        GridView grid = a.findViewById(R.id.gridview1);
        // Entries follow the grid's positions; null marks position 5, Support, which sends an
        // e-mail chooser instead of opening a screen.
        Class<?>[] screens = {AddDeviceActivity.class, EventsActivity.class, HistoryActivity.class, ToolsActivity.class,
                SetupActivity.class, null, MyAccountActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The view is null and the id equals the position, which is enough to reach the grid's
            // item click listener.
            grid.performItemClick(null, i, i);
            if (screens[i] == null) {
                Intent chooser = shadowOf(a).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                // Action, scheme and address are joined into one string so a single assertion
                // checks all three.
                assertEquals(Intent.ACTION_SENDTO + " mailto:" + a.getString(R.string.support_email),
                        mail.getAction() + " " + mail.getScheme() + ":" + mail.getData().getSchemeSpecificPart());
            } else {
                ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
                assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
                // Each screen is started for result with REQUEST_OPEN_MENU.
                assertEquals(MapActivity.REQUEST_OPEN_MENU, next.requestCode);
            }
        }
        c.pause().stop().destroy();
    }

    /** Logout: both logout buttons clear the key and the preferences and open the login screen. */
    @Test
    public void logoutButtonsOpenLogin() throws Exception {
        // Each button gets a fresh, logged-in activity, since logging out finishes it.
        for (int button : new int[]{R.id.logout_button, R.id.logout_button_empty_list}) {
            ActivityController<MapActivity> c = start();
            MapActivity a = c.get();
            a.findViewById(button).performClick();
            assertTrue(a.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", DataSaver.getInstance(a).load("api_key"));
            // After logout the stored key reads "" and the preference manager's key is null.
            assertNull(MainApplication.get().getPrefManager().getAPIKey());
            c.pause().stop().destroy();
        }
    }
}
