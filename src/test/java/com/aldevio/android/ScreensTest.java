/*
 * Robolectric tests drive the menu's screens (geofences, GPRS template, events and the screens
 * that only bind views) and check both what they show and what reaches a server. Most tests talk
 * to the local tracking server that ServerRule starts for each test. The fault tests instead call
 * mockServer first, which points the app's stored URLs at a MockWebServer whose dispatcher picks
 * an answer from the request path. After each click the tests run the main looper through
 * TestSupport.waitFor until the asynchronous call shows on screen. Every activity controller is
 * torn down with pause, stop and destroy, and each mock is shut down at the end.
 */
package com.aldevio.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.models.Geofence;
import com.aldevio.android.utils.DataSaver;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's screens, their ways in and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit starts a fresh server process before each test and stops it after, so the geofence
     * switch and delete in one test leave the next test's seeded data unchanged. The rule also
     * runs for the tests that use a mock.
     */
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();

    /**
     * Clicks one row of a fully set-up ToolsActivity and reads the intent it started from the
     * shadow. Tools is torn down before the assert. The intent is returned so the caller can build
     * the target screen with it, as the click would have launched it.
     */
    private static Intent openFromTools(int rowId, Class<?> expected) {
        ActivityController<ToolsActivity> tools = Robolectric.buildActivity(ToolsActivity.class).setup();
        tools.get().findViewById(rowId).performClick();
        Intent next = shadowOf(tools.get()).getNextStartedActivity();
        tools.pause().stop().destroy();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Reads the geofences straight from the server with a synchronous call and the given key,
     * bypassing the screen. A test can then show that a change reached the server and not only the
     * list.
     */
    private static List<Geofence> serverGeofences(String key) throws Exception {
        return API.get(RuntimeEnvironment.getApplication()).getGeofences(key, "en").execute().body().items.geofences;
    }

    /**
     * Builds each row fresh through the adapter, with no view to reuse, and returns the first row
     * whose name text matches exactly. Failing to find one is a test failure that names the
     * missing row.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.name)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Brackets the click with a pressed state, as a finger tap would, so the box's handling sees
     * the same state it sees on a touch.
     */
    private static void tick(View row) {
        CheckBox box = row.findViewById(R.id.checkbox);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /**
     * A match needs both a near position and the pin image. The summed latitude and longitude gap
     * must be under 1e-5 degrees: a marker at 48.100004, 11.500004 gives 0.000008 and counts for
     * 48.1, 11.5. Its icon must also equal the decoded pin_icon pixel for pixel.
     */
    private static boolean pinAt(GoogleMap map, LatLng at) {
        Bitmap pin = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.pin_icon);
        for (Marker m : map.getMarkers()) {
            if (Math.abs(m.getPosition().latitude - at.latitude) + Math.abs(m.getPosition().longitude - at.longitude) < 1e-5
                    && pin.sameAs(m.getIcon().getBitmap())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the mock's API and base URLs where the app's API reads them, then logs in. It must run
     * before an activity is built so that the activity's first load reaches the mock. The caller
     * shuts the returned server down.
     */
    static MockWebServer mockServer(Dispatcher dispatcher) throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(dispatcher);
        mock.start();
        DataSaver saver = DataSaver.getInstance(RuntimeEnvironment.getApplication());
        saver.save("server", mock.url("/api/").toString());
        saver.save("server_base", mock.url("/").toString());
        MapDrawersTest.logIn();
        return mock;
    }

    /** Geofences: Tools opens the geofences list; a switch and a delete reach the server; add opens its screen; resume reloads. */
    @Test
    public void geofencesScreenSwitchesDeletesAndReloads() throws Exception {
        // The API key returned here is used later to read and change geofences on the server
        // behind the screen.
        String key = TestSupport.login(RuntimeEnvironment.getApplication());
        Intent intent = openFromTools(R.id.geofencing_row, GeofencingActivity.class);
        ActivityController<GeofencingActivity> c = Robolectric.buildActivity(GeofencingActivity.class, intent).setup();
        GeofencingActivity activity = c.get();
        ListView list = activity.findViewById(R.id.list);
        // The seeded server returns five geofences. Waiting for that count means the first load
        // has finished.
        TestSupport.waitFor("the geofences", () -> list.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());

        View warehouse = row(list, "Warehouse");
        assertFalse(((CheckBox) warehouse.findViewById(R.id.checkbox)).isChecked());
        tick(warehouse);
        // Item 2 is taken to be Warehouse. The server read just below confirms it by name.
        TestSupport.waitFor("the switch", () -> ((Geofence) list.getAdapter().getItem(2)).active == 1);
        Geofence onServer = serverGeofences(key).get(2);
        assertEquals("Warehouse", onServer.name);
        assertEquals(1, onServer.active);

        row(list, "Depot").findViewById(R.id.delete).performClick();
        TestSupport.waitFor("the delete", () -> list.getAdapter().getCount() == 4);
        // The delete must have reached the server, not only the adapter.
        assertEquals(4, serverGeofences(key).size());

        activity.findViewById(R.id.addGeofence).performClick();
        assertEquals(AddGeofenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Deletes one more geofence on the server without going through the screen. The pause and
        // resume that follow make the screen reload, and the count drops to 3 only if resume
        // fetches the list again.
        API.get(activity).destroyGeofence(key, "en", 2).execute();
        c.pause().resume();
        TestSupport.waitFor("the reload", () -> list.getAdapter().getCount() == 3);
        c.pause().stop().destroy();
    }

    /** Geofences faults: a failed switch puts the box back with a toast; a 403 delete keeps the row with its own message. */
    @Test
    public void geofenceSwitchRevertsAndDeleteGets403Message() throws Exception {
        // The list call returns one active geofence, G. The delete call gets 403. Every other
        // call, including the switch, gets 500.
        MockWebServer mock = mockServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String p = r.getPath();
                if (p.contains("get_geofences")) {
                    return new MockResponse().setBody("{\"items\":{\"geofences\":[{\"id\":7,\"name\":\"G\",\"active\":1}]}}");
                }
                return new MockResponse().setResponseCode(p.contains("destroy_geofence") ? 403 : 500);
            }
        });
        ActivityController<GeofencingActivity> c = Robolectric.buildActivity(GeofencingActivity.class).setup();
        ListView list = c.get().findViewById(R.id.list);
        TestSupport.waitFor("the geofences", () -> list.getAdapter().getCount() == 1);
        View g = row(list, "G");
        CheckBox box = g.findViewById(R.id.checkbox);
        tick(g);
        // The box flips at once, before the server answers.
        assertFalse(box.isChecked());
        // The 500 on the switch puts the box back to checked with the general error toast. The
        // model keeps active 1.
        TestSupport.waitFor("the revert", box::isChecked);
        assertEquals(c.get().getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Geofence) list.getAdapter().getItem(0)).active);

        g.findViewById(R.id.delete).performClick();
        String denied = c.get().getString(R.string.dontHavePermission);
        // A 403 on delete shows the permission message instead of the general error, and the row
        // stays.
        TestSupport.waitFor("the 403", () -> denied.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        c.pause().stop().destroy();
        mock.shutdown();
    }

    /** Geofences faults: a refused and a failed list load end the spinner with the no-data layout. */
    @Test
    public void geofenceListLoadFailuresEndLoading() throws Exception {
        // A one-element array lets the anonymous dispatcher read an answer that the test swaps
        // later.
        MockResponse[] answer = {new MockResponse().setResponseCode(500)};
        MockWebServer mock = mockServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return answer[0];
            }
        });
        ActivityController<GeofencingActivity> c = Robolectric.buildActivity(GeofencingActivity.class).setup();
        View loading = c.get().findViewById(R.id.loading_layout);
        View noData = c.get().findViewById(R.id.nodata_layout);
        // A 500 on the list load ends with the general error toast, the spinner hidden and the
        // no-data layout shown.
        TestSupport.waitFor("the refusal", () -> c.get().getString(R.string.errorHappened).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, noData.getVisibility());

        // A disconnect at the start fails the call without any HTTP status. The screen reports
        // this as a network problem, which is a different toast from the one for an HTTP error.
        answer[0] = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        c.pause().resume();
        // Resume shows the spinner again at once, before the reload answers.
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.waitFor("the failure", () -> c.get().getString(R.string.check_network_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, noData.getVisibility());
        c.pause().stop().destroy();
        mock.shutdown();
    }

    /** GPRS template: Tools opens the template screen; the created item comes back as JSON in "item" with RESULT_OK. */
    @Test
    public void gprsTemplateIsSentAndReturned() throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication());
        Intent intent = openFromTools(R.id.gprs_template_row, InputGprsTemplateActivity.class);
        ActivityController<InputGprsTemplateActivity> c = Robolectric.buildActivity(InputGprsTemplateActivity.class, intent).setup();
        InputGprsTemplateActivity activity = c.get();
        ((EditText) activity.findViewById(R.id.title)).setText("Stop");
        ((EditText) activity.findViewById(R.id.message)).setText("engineStop");
        activity.findViewById(R.id.addNew).performClick();
        // The screen finishes only after the server has answered the create call.
        TestSupport.waitFor("the template", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject item = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("item"), JsonObject.class);
        assertEquals("Stop", item.get("title").getAsString());
        assertEquals("engineStop", item.get("message").getAsString());
        // The id is assigned by the server, so any positive value passes.
        assertTrue(item.get("id").getAsInt() > 0);
        c.pause().stop().destroy();
    }

    /** GPRS template fault: title then message are required; nothing is sent until both are filled. */
    @Test
    public void gprsTemplateRequiresTitleThenMessage() throws Exception {
        // Every request gets 500. The check is that no request arrives at all.
        MockWebServer mock = mockServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse().setResponseCode(500);
            }
        });
        ActivityController<InputGprsTemplateActivity> c = Robolectric.buildActivity(InputGprsTemplateActivity.class).setup();
        InputGprsTemplateActivity activity = c.get();
        View add = activity.findViewById(R.id.addNew);
        EditText title = activity.findViewById(R.id.title);
        EditText message = activity.findViewById(R.id.message);
        // Each case holds a title, a message and the expected string's resource name. Empty fields
        // report the title first, and a title alone reports the message.
        String[][] cases = {{"", "", "titleFieldRequired"}, {"t", "", "messageFieldRequired"}};
        for (String[] k : cases) {
            title.setText(k[0]);
            message.setText(k[1]);
            add.performClick();
            // Resolves the resource name to its id at runtime.
            int id = activity.getResources().getIdentifier(k[2], "string", activity.getPackageName());
            assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // Waits up to 300 ms for a request. Null means none reached the mock.
        assertNull(mock.takeRequest(300, TimeUnit.MILLISECONDS));
        assertFalse(activity.isFinishing());
        c.pause().stop().destroy();
        mock.shutdown();
    }

    /** Events screen: the events screen lists today's events; a tap returns it in EXTRA_EVENT and the map pins it (crafted, so no device shares its place). */
    @Test
    public void eventsScreenReturnsEventAndMapShowsIt() throws Exception {
        // LocalDate gives the ISO date of today, such as 2024-05-01, plus a space, so event 9 is
        // dated today. Event 8, dated 2001, is filtered out by the today label.
        String today = java.time.LocalDate.now() + " ";
        String body = "{\"items\":{\"data\":[{\"id\":9,\"device_name\":\"A\",\"latitude\":48.1,\"longitude\":11.5,\"address\":\"X\",\"time\":\""
                + today + "08:00:00\"},{\"id\":8,\"device_name\":\"B\",\"latitude\":1,\"longitude\":1,\"time\":\"2001-01-01 08:00:00\"}]}}";
        MockWebServer mock = mockServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String p = r.getPath();
                // get_devices_latest must be tested before get_devices, because the first path
                // also contains the second. Calls that match neither get an empty geofence list.
                return new MockResponse().setBody(p.contains("get_events") ? body : p.contains("get_devices_latest")
                        ? "{\"time\":1,\"items\":[]}" : p.contains("get_devices") ? "[]" : "{\"items\":{\"geofences\":[]}}");
            }
        });
        ActivityController<MapActivity> mc = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = mc.get();
        GoogleMap gm = TestSupport.mapOf(map);
        Intent request = new Intent(map, EventsActivity.class);
        // Registering the request on the map screen lets receiveResult hand the events result back
        // to it later.
        map.startActivityForResult(request, MapActivity.REQUEST_OPEN_MENU);

        ActivityController<EventsActivity> ec = Robolectric.buildActivity(EventsActivity.class, request).setup();
        EventsActivity events = ec.get();
        ListView list = events.findViewById(R.id.list);
        TestSupport.waitFor("the events", () -> events.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        // The today filter leaves only event 9.
        events.findViewById(R.id.today_label).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row finishes the events screen with RESULT_OK and the event as JSON.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(events.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(events).getResultCode());
        Intent result = shadowOf(events).getResultIntent();
        assertEquals(9, new Gson().fromJson(result.getStringExtra(MapActivity.EXTRA_EVENT), JsonObject.class).get("id").getAsInt());
        ec.pause().stop().destroy();

        LatLng at = new LatLng(48.1, 11.5);
        // No pin is at the event's place before the result arrives. The device list is empty, so
        // any pin there must come from the event.
        assertFalse(pinAt(gm, at));
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, result);
        TestSupport.waitFor("the event marker", () -> pinAt(gm, at));
        mc.pause().stop().destroy();
        mock.shutdown();
    }

    /** Bound screens: the bound-only screens (and EventsActivity) open with their bound views and back closes them. */
    @Test
    public void boundScreensOpenAndBackCloses() throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication());
        // Each screen is built without extras.
        Class<?>[] screens = {EditAlertActivity.class, EditObjectActivity.class, HistoryActivity.class,
                HistoryItemDetailsActivity.class, HistoryItemCoordDetailsActivity.class, EventsActivity.class};
        for (Class<?> cls : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls).setup();
            // This may be null on a screen without that layout. It is read only for
            // EventsActivity, whose events call must end before back is pressed.
            View loading = c.get().findViewById(R.id.loading_layout);
            if (cls == EventsActivity.class) {
                TestSupport.waitFor("the events call", () -> loading.getVisibility() == View.GONE);
            }
            c.get().findViewById(R.id.back).performClick();
            // The simple name identifies which screen did not finish.
            assertTrue(cls.getSimpleName(), c.get().isFinishing());
            c.pause().stop().destroy();
        }
    }

    /** History: a history answer parses into GetHistoryResult with Gson, as the app's converter does. */
    @Test
    public void historyResponseParses() {
        // Parses with plain Gson. One empty sensor object, two empty items and one image give the
        // list sizes asserted below.
        String json = "{\"status\":1,\"distance_sum\":\"12.5 km\",\"top_speed\":\"90 kph\",\"move_duration\":\"1h 5min\","
                + "\"stop_duration\":\"20min\",\"fuel_consumption\":\"3 l\",\"device\":{\"id\":4,\"name\":\"Van 1\",\"lat\":52.5,"
                + "\"device_data\":{\"active\":1}},\"sensors\":[{}],\"items\":[{},{}],\"item_class\":[],\"images\":[{}]}";
        GetHistoryResult r = new Gson().fromJson(json, GetHistoryResult.class);
        assertEquals(1, r.status);
        assertEquals("12.5 km", r.distance_sum);
        assertEquals("90 kph", r.top_speed);
        assertEquals("1h 5min", r.move_duration);
        assertEquals("20min", r.stop_duration);
        assertEquals("3 l", r.fuel_consumption);
        assertEquals("Van 1", r.device.name);
        assertEquals(1, r.device.device_data.active);
        assertEquals(1, r.sensors.size());
        assertEquals(2, r.items.size());
        assertEquals(0, r.item_class.size());
        assertEquals(1, r.images.size());
    }
}
