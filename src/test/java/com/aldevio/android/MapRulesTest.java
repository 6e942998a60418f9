/*
 * Checks MapActivity's rules against crafted MockWebServer answers: logging out on an empty key or
 * a 401, full and incremental device loads, the sort of groups, which devices get markers, and
 * geofence parsing and label sizes. A dispatcher built in serve answers each API path by its last
 * segment from the answers map with the current status, serves a magenta PNG for any .png path,
 * and logs every request path with its query. Each test fills answers, then calls start, which
 * stores the key and sets up the activity and map. end destroys the last controller and shuts the
 * server down.
 */
package com.aldevio.android;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ExpandableListView;

import com.aldevio.android.adapters.ObjectsAdapter;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static com.aldevio.android.MapDrawersTest.markerAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MapActivity's rules against crafted answers of a MockWebServer: refresh, marker preparation, geofence parsing. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
    private MockWebServer mock;
    /**
     * Keyed by the last path segment, e.g. "get_devices_latest"; a missing key is answered with
     * 404.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * The dispatch thread appends while the test thread streams over it, hence a copy-on-write
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Applies to every keyed answer at once, so setting 401 fails all later API calls.
     */
    private volatile int status = 200;
    private ActivityController<MapActivity> controller;
    private GoogleMap map;
    private byte[] png;

    @Before
    public void serve() throws Exception {
        // An 8×16 magenta image, so the icon marker test can check its centre pixel.
        Bitmap icon = Bitmap.createBitmap(8, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Every test gets an empty geofence list unless it puts its own.
        answers.put("get_geofences", "{\"items\":{\"geofences\":[]}}");
        mock = ScreensTest.mockServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The encoded path has no query, so it is used for the lookup, while the logged
                // request path keeps the query for checks on user_api_hash and time.
                String path = request.getRequestUrl().encodedPath();
                requests.add(request.getPath());
                if (path.endsWith(".png")) {
                    return new MockResponse().setBody(new Buffer().write(png)).setHeader("Content-Type", "image/png");
                }
                String body = answers.get(path.substring(path.lastIndexOf('/') + 1));
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setResponseCode(status).setBody(body);
            }
        });
    }

    @After
    public void end() throws Exception {
        // Null when a test never called start.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        mock.shutdown();
    }

    /**
     * The key goes to both DataSaver and the pref manager; the logout check later reads DataSaver.
     * Calling this again replaces controller, so the earlier activity must be destroyed first, as
     * the first test does.
     */
    private MapActivity start(String apiKey) {
        DataSaver.getInstance(RuntimeEnvironment.getApplication()).save("api_key", apiKey);
        MainApplication.get().getPrefManager().setAPIKey(apiKey);
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        map = TestSupport.mapOf(controller.get());
        return controller.get();
    }

    private Marker near(double lat, double lng) {
        return markerAt(map, lat, lng);
    }

    /**
     * Written with single quotes, then turned into valid JSON by the replace. The top-level course
     * comes from the argument while device_data's course is fixed at "0", so a bad course only
     * reaches the top level. The icon path makes the app fetch /img/d.png.
     */
    private static String dev(int id, double lat, double lng, int active, String iconType, String course) {
        return String.format(Locale.US, "{'id':%d,'name':'D%d','lat':%s,'lng':%s,'speed':1,'course':'%s','time':'t','online':'online',"
                + "'icon_colors':{'online':'blue'},'tail':[],'sensors':[],'services':[],'device_data':{'id':%d,'active':%d,"
                + "'icon_type':'%s','course':'0','tail_color':'#123456','icon':{'path':'img/d.png','width':20,'height':20}}}",
                id, id, lat, lng, course, id, active, iconType).replace('\'', '"');
    }

    private static String groups(String... devices) {
        return "[{\"title\":\"G\",\"items\":[" + String.join(",", devices) + "]}]";
    }

    /**
     * coordinates is put as a string, so the app parses a JSON string holding a list; a malformed
     * string tests that parsing.
     */
    private static String geofence(int id, String name, String coordinates) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("active", 1).put("polygon_color", "#4caf50")
                .put("coordinates", coordinates).toString();
    }

    /** refresh: an empty key logs out; a full load draws the devices; an incremental answer replaces matches by id, drops the unmatched and its time is sent next; a 401 logs out. */
    @Test
    public void refreshLogsOutLoadsAllThenMergesChanges() throws Exception {
        answers.put("get_devices", groups(dev(1, 10, 20, 1, "arrow", "0"), dev(2, 11, 21, 1, "arrow", "0")));
        // The incremental answer moves device 1 and adds device 99, which the full load never had.
        answers.put("get_devices_latest", "{\"time\":123,\"items\":[" + dev(1, 12, 22, 1, "arrow", "0") + "," + dev(99, 13, 23, 1, "arrow", "0") + "]}");

        MapActivity out = start("");
        assertTrue(out.isFinishing());
        List<String> started = new ArrayList<>();
        // Drains every started intent, since LoginActivity need not be the only one.
        for (Intent i; (i = shadowOf(out).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(i.getComponent()));
        }
        assertTrue(started.toString(), started.contains(String.valueOf(new ComponentName(out, LoginActivity.class))));
        TestSupport.waitFor("the events drawer", () -> out.getSupportFragmentManager().findFragmentByTag(AllEventsFragment.TAG) != null);
        // Once the drawer exists the activity has come up, yet no device load may have been asked
        // for with an empty key.
        assertFalse(requests.stream().anyMatch(r -> r.contains("get_devices")));
        // Destroyed here because start below replaces controller and end only destroys the last
        // one.
        controller.pause().stop().destroy();

        MapActivity a = start("key");
        TestSupport.waitFor("the full load", () -> near(10, 20) != null && near(11, 21) != null);
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/api/get_devices?user_api_hash=key")));

        TestSupport.refresh(a);
        TestSupport.waitFor("the merged move", () -> near(12, 22) != null && near(10, 20) == null);
        // The first incremental call sends time=0; device 1 is replaced by id, device 2 stays and
        // 99 is dropped.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/api/get_devices_latest") && r.contains("time=0")));
        assertNotNull(near(11, 21));
        assertNull("an unmatched change is dropped", near(13, 23));

        TestSupport.refresh(a);
        // The next call sends the time 123 from the previous incremental answer.
        TestSupport.waitFor("the next incremental call", () -> requests.stream().anyMatch(r -> r.contains("time=123")));

        status = 401;
        TestSupport.refresh(a);
        TestSupport.waitFor("the logout", a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", DataSaver.getInstance(a).load("api_key"));
    }

    /** Device list: the A–Z order of groups holds through a marker pass, which hands the list over anew. */
    @Test
    public void sortedGroupsStaySortedThroughRefresh() throws Exception {
        // The server sends "Zeta" before "alpha"; plain String order would keep Zeta first (Z is
        // 90, a is 97), so "alpha" first shows the sort ignores case.
        answers.put("get_devices", "[{\"title\":\"Zeta\",\"items\":[" + dev(1, 10, 20, 1, "arrow", "0")
                + "]},{\"title\":\"alpha\",\"items\":[" + dev(2, 11, 21, 1, "arrow", "0") + "]}]");
        answers.put("get_devices_latest", "{\"time\":1,\"items\":[]}");
        MapActivity a = start("key");
        TestSupport.waitFor("the markers", () -> near(10, 20) != null && near(11, 21) != null);
        ObjectsAdapter adapter = (ObjectsAdapter) ((ExpandableListView) a.findViewById(R.id.expandable_list)).getExpandableListAdapter();
        a.findViewById(R.id.sort_button).performClick();
        assertEquals("alpha", adapter.getGroup(0).title);
        // A new marker instance at the same place proves a marker pass ran, and the group order
        // must still hold after it.
        Marker before = near(10, 20);
        TestSupport.refresh(a);
        TestSupport.waitFor("the next marker pass", () -> near(10, 20) != null && near(10, 20) != before);
        assertEquals("alpha", adapter.getGroup(0).title);
        assertEquals("Zeta", adapter.getGroup(1).title);
    }

    /** prepareMarkers: inactive and zero-position devices get no marker, an unparsable course skips only its device; arrows are tinted, icons downloaded. */
    @Test
    public void markersSkipInactiveUnplacedAndBadCourseDevices() throws Exception {
        // Device 1 is drawn; 2 is inactive, 3 sits at 0,0, 4 has the course "north" and 5 uses a
        // downloaded icon, so exactly two markers are expected.
        answers.put("get_devices", groups(dev(1, 10, 20, 1, "arrow", "0"), dev(2, 11, 21, 0, "arrow", "0"),
                dev(3, 0, 0, 1, "arrow", "0"), dev(4, 12, 22, 1, "arrow", "north"), dev(5, 13, 23, 1, "icon", "0")));
        MapActivity a = start("key");
        TestSupport.waitFor("the arrow and the icon marker", () -> near(10, 20) != null && near(13, 23) != null);
        assertNull("inactive", near(11, 21));
        assertNull("no position", near(0, 0));
        assertNull("bad course", near(12, 22));
        assertEquals(2, map.getMarkers().size());

        Bitmap arrow = near(10, 20).getIcon().getBitmap();
        int blue = ContextCompat.getColor(a, R.color.blue);
        boolean tinted = false;
        // The arrow must contain at least one pixel of exactly the blue colour, matching the
        // online icon colour.
        for (int x = 0; x < arrow.getWidth(); x++) {
            for (int y = 0; y < arrow.getHeight(); y++) {
                tinted |= arrow.getPixel(x, y) == blue;
            }
        }
        assertTrue("the arrow takes the online colour", tinted);
        Bitmap icon = near(13, 23).getIcon().getBitmap();
        assertEquals(Color.MAGENTA, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertTrue(requests.contains("/img/d.png"));
    }

    /** Geofences: a missing lat becomes 0, a malformed list leaves no points; a large area (> 10 km²) gets the 30 px label, a small one the 12 px label. */
    @Test
    public void geofenceCoordinatesAndLabelSizes() throws Exception {
        answers.put("get_devices", groups());
        // Zone 1 spans 0.1° each way near lat 10, about 11.1 km × 10.9 km ≈ 121 km², over 10 km²;
        // zone 2 spans 0.001° near lat 30, about 0.11 km × 0.096 km ≈ 0.01 km². Edge's first point
        // has no lat, Bad's coordinates are cut off.
        answers.put("get_geofences", "{\"items\":{\"geofences\":[" + String.join(",",
                geofence(1, "Zone", "[{\"lat\":10,\"lng\":20},{\"lat\":10,\"lng\":20.1},{\"lat\":10.1,\"lng\":20.1},{\"lat\":10.1,\"lng\":20}]"),
                geofence(2, "Zone", "[{\"lat\":30,\"lng\":40},{\"lat\":30,\"lng\":40.001},{\"lat\":30.001,\"lng\":40.001},{\"lat\":30.001,\"lng\":40}]"),
                geofence(3, "Edge", "[{\"lng\":5},{\"lat\":1,\"lng\":5},{\"lat\":1,\"lng\":6}]"),
                geofence(4, "Bad", "[{\"lat\":1,")) + "]}}");
        start("key");
        // The malformed geofence still yields a polygon, so four are expected; indexes below
        // follow the answer order.
        TestSupport.waitFor("four geofences", () -> map.getPolygons().size() == 4);
        assertEquals(Arrays.asList(new LatLng(0, 5), new LatLng(1, 5), new LatLng(1, 6)), map.getPolygons().get(2).getPoints());
        assertTrue(map.getPolygons().get(3).getPoints().isEmpty());
        // The labels sit at the centres of zones 1 and 2; with 30 px and 12 px labels the large
        // one's icon is more than twice as tall.
        int large = near(10.05, 20.05).getIcon().getBitmap().getHeight();
        int small = near(30.0005, 40.0005).getIcon().getBitmap().getHeight();
        assertTrue(large + " px vs " + small + " px", large > 2 * small);
    }
}
