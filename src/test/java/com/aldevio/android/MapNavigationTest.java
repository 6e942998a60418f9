/*
 * Drives MapActivity under Robolectric to check the bottom navigation tabs, the recent events
 * drawer and how that drawer's loads react to network faults. Two tests answer through the
 * MockWebServer rule via MapDrawersTest.useMock. The fault test scripts each answer through the
 * volatile events field; the reload tests count or hold requests inside the dispatch lambda. The
 * other tests start through MapDrawersTest.start. Loads finish off the test thread, so most checks
 * poll through TestSupport.waitFor rather than asserting at once. The static helpers read the
 * status views, find the drawer and current tab, pick a device, compare badge drawings and fake a
 * pull gesture.
 */
package com.aldevio.android;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.nekocode.badge.BadgeDrawable;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.fragments.EventsFragment;
import com.aldevio.android.fragments.HistoryFragment;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.MainApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static com.aldevio.android.MapDrawersTest.markerAt;
import static com.aldevio.android.MapDrawersTest.near;
import static com.aldevio.android.MapDrawersTest.row;
import static com.aldevio.android.MapDrawersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The details bar's tabs and the recent events drawer, with its load faults against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class MapNavigationTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();
    /**
     * MockWebServer is a JUnit ExternalResource, so as a rule it starts before each test and shuts
     * down after it.
     */
    @Rule
    public MockWebServer mock = new MockWebServer();
    /**
     * Written by the test thread and read by the server's dispatch thread, hence volatile; each
     * get_events request is answered with whatever this holds when it arrives, so it must be set
     * before the matching getData call.
     */
    private volatile MockResponse events;

    /**
     * Names the visible status views, space-separated and in this fixed order: progress and list
     * both visible give "progress list", none gives "". Tests compare with a single name, so they
     * also assert that only one view shows.
     */
    static String visible(View root) {
        int[] ids = {R.id.progressBar, R.id.recyclerView, R.id.textView_no_data, R.id.textView_failed_to_download_data};
        String[] names = {"progress", "list", "no data", "failed"};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (root.findViewById(ids[i]).getVisibility() == View.VISIBLE) shown.append(shown.length() > 0 ? " " : "").append(names[i]);
        }
        return shown.toString();
    }

    /** Recent events faults: getData(3) resolves to a first load before any answer and to a refresh after one (even a failed one); each status shows its view. */
    @Test
    public void loadStatusesAndTypeResolution() {
        // Only get_events paths read the events field; every other path gets null from the lambda.
        MapDrawersTest.useMock(mock, "[]", path -> path.contains("get_events") ? events : null);
        MapDrawersTest.logIn();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        AllEventsFragment f = drawerOf(c.get());
        View root = f.getView();
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefreshLayout_container);

        // Dropping the connection at once is the network failure case, which must show "failed"
        // and the check-connection toast.
        events = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        // No answer has come yet, so this is a first load and the progress view shows straight
        // away.
        f.getData(3);
        assertEquals("progress", visible(root));
        TestSupport.waitFor("the network failure", () -> visible(root).equals("failed"));
        assertEquals(app.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());

        events = new MockResponse().setBody("{\"items\":{\"data\":[{\"id\":9,\"latitude\":50.1,\"longitude\":10.1}]}}");
        // Marks the swipe as refreshing, as a pull would, so the wait below can see the refresh
        // end.
        swipe.setRefreshing(true);
        f.getData(3);
        // An answer (even a failed one) has come, so this call is a refresh: the failed view stays
        // until the new answer replaces it, with no progress view.
        assertEquals("failed", visible(root));
        TestSupport.waitFor("the list", () -> visible(root).equals("list") && !swipe.isRefreshing());
        // The body holds one event, so the adapter holds one item.
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        events = new MockResponse().setBody("{\"items\":{\"data\":[]}}");
        f.getData(2);
        // An empty data array gives the no-data text, not an empty list.
        TestSupport.waitFor("the no-data text", () -> visible(root).equals("no data"));

        // A 500 status is a server error: it shows "failed" but with the errorHappened toast,
        // unlike the connection failure above.
        events = new MockResponse().setResponseCode(500);
        f.getData(2);
        TestSupport.waitFor("the server error", () -> visible(root).equals("failed"));
        assertEquals(app.getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    /**
     * The drawer fragment is added after setup returns, so this waits until the fragment manager
     * knows its tag before fetching it.
     */
    static AllEventsFragment drawerOf(MapActivity a) {
        TestSupport.waitFor("the events drawer", () -> a.getSupportFragmentManager().findFragmentByTag(AllEventsFragment.TAG) != null);
        return (AllEventsFragment) a.getSupportFragmentManager().findFragmentByTag(AllEventsFragment.TAG);
    }

    /**
     * Returns the fragment in the tab container; it is null while the map itself shows, which
     * tests use as "on the map".
     */
    static Fragment tab(MapActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Waits for the device list to fill, expands group 0 by clicking its header if it is collapsed
     * (clicking an open one would close it), then clicks the "Van 1" row.
     */
    static void selectVan(MapActivity a) {
        ExpandableListView list = a.findViewById(R.id.expandable_list);
        TestSupport.waitFor("the device list", () -> list.getChildCount() > 0);
        if (!list.isGroupExpanded(0)) list.performItemClick(list.getChildAt(0), 0, 0);
        row(list, R.id.textView_device_name, "Van 1").performClick();
    }

    /** Bottom navigation: object details (fields, address, sensor glyphs, services, commands), history, close zone, notifications tab to the map. */
    @Test
    public void bottomNavigationTabs() throws Exception {
        ActivityController<MapActivity> c = MapDrawersTest.start();
        MapActivity a = c.get();
        GoogleMap map = TestSupport.mapOf(a);
        View v = a.getWindow().getDecorView();
        selectVan(a);
        a.findViewById(R.id.object_details_navigation_button).performClick();
        // Stop duration and address are both awaited because the address can arrive after the
        // other fields.
        TestSupport.waitFor("the details", () -> tab(a) != null && text(v, R.id.stop_duration).equals("0min")
                && text(v, R.id.address).equals("Karl-Marx-Allee 10, 10178 Berlin"));
        assertEquals("Van 1", text(v, R.id.device_name));
        assertEquals("online", text(v, R.id.onlineStatusText));
        // An online device's status icon is tinted green with SRC_IN.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(a, R.color.green), PorterDuff.Mode.SRC_IN),
                a.findViewById(R.id.onlineStatusIcon).getBackground().getColorFilter());
        // The time must read as year-month-day hours:minutes:seconds, e.g. 2024-01-31 08:05:09.
        assertTrue(text(v, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Anna Berger", text(v, R.id.driver));
        ListView sensors = a.findViewById(R.id.sensors_grid);
        assertEquals(6, sensors.getAdapter().getCount());
        assertEquals(a.getString(R.string.icon_moon_battery_4), text(sensors.getAdapter().getView(0, null, sensors), R.id.textView_sensor_icon));
        ListView services = a.findViewById(R.id.listViewForEmbeddingInScrollView_services);
        assertEquals("Oil change", text(services.getAdapter().getView(0, null, services), R.id.textView_service_name));
        Spinner commands = a.findViewById(R.id.spinner);
        // The command spinner gets its adapter only once the commands arrive.
        TestSupport.waitFor("the commands", () -> commands.getAdapter() != null);
        assertEquals("Engine stop", commands.getSelectedItem().toString());

        a.findViewById(R.id.history_navigation_button).performClick();
        TestSupport.waitFor("the history tab", () -> tab(a) instanceof HistoryFragment);
        // Another device gets its own history tab, which the map button closes.
        Fragment vanHistory = tab(a);
        row(a.findViewById(R.id.expandable_list), R.id.textView_device_name, "Car 2").performClick();
        // Picking another device while history shows must swap in a new HistoryFragment instance,
        // not keep the old one.
        TestSupport.waitFor("Car 2's history tab", () -> tab(a) instanceof HistoryFragment && tab(a) != vanHistory);
        a.findViewById(R.id.map_navigation_button).performClick();
        TestSupport.waitFor("the map", () -> tab(a) == null);
        a.findViewById(R.id.history_navigation_button).performClick();
        TestSupport.waitFor("the history tab again", () -> tab(a) instanceof HistoryFragment);
        // Closing the tab also deselects the device: the sliding panel and sensor list hide and
        // the selected id drops to -1.
        a.findViewById(R.id.close_clickzone).performClick();
        TestSupport.waitFor("the tab to close", () -> tab(a) == null);
        assertEquals(View.GONE, a.findViewById(R.id.sliding_navigation).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView_device_sensors).getVisibility());
        assertEquals(-1, MainApplication.get().getPrefManager().getSelectedDeviceID());

        selectVan(a);
        a.findViewById(R.id.events_close_clickzones_layout).performClick();
        TestSupport.waitFor("the events tab", () -> tab(a) instanceof EventsFragment);
        // Tapping an event row in the events tab returns to the map, centred on that event at zoom
        // 15 with the panel hidden.
        row(a.findViewById(R.id.list), R.id.device_name, "Truck 1").performClick();
        TestSupport.waitFor("the map tab", () -> tab(a) == null);
        assertTrue(near(map.getCameraPosition().target, 52.496, 13.448));
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals(View.GONE, a.findViewById(R.id.sliding_navigation).getVisibility());
        // Takes the first marker whose info window adapter gives a view, which the next line
        // expects to be Truck 1's window.
        View window = map.getMarkers().stream().map(m -> map.getInfoWindowAdapter().getInfoWindow(m)).filter(w -> w != null).findFirst().get();
        assertEquals("Truck 1", text(window, R.id.textView_device_name));
        c.pause().stop().destroy();
    }

    /** Recent events: badge count, the right drawer loads on open, badge broadcast and pull reload, a tapped event goes on the map. */
    @Test
    public void recentEventsDrawer() throws Exception {
        // The count is stored before the activity starts, so the badge must show 4 from creation.
        MainApplication.get().getPrefManager().setKeyNotificationsCount(4);
        ActivityController<MapActivity> c = MapDrawersTest.start();
        MapActivity a = c.get();
        GoogleMap map = TestSupport.mapOf(a);
        TextView badge = a.findViewById(R.id.badge);
        assertTrue(badgeShows(badge, 4));
        View drawer = drawerOf(a).getView();
        RecyclerView list = drawer.findViewById(R.id.recyclerView);
        a.findViewById(R.id.notifications).performClick();
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        TestSupport.waitFor("the events", () -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());

        SwipeRefreshLayout swipe = drawer.findViewById(R.id.swipeRefreshLayout_container);
        // The new count is stored before the broadcast so the receiver reads 2; the refresh flag
        // lets the wait below see the reload end.
        MainApplication.get().getPrefManager().setKeyNotificationsCount(2);
        swipe.setRefreshing(true);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("notificationBadge"));
        TestSupport.waitFor("the badge", () -> badgeShows(badge, 2));
        TestSupport.waitFor("the reload", () -> !swipe.isRefreshing());
        pull(swipe);
        TestSupport.waitFor("the pull reload", () -> !swipe.isRefreshing());

        // The camera moves at once on a tap (asserted without waiting), while the marker is
        // awaited below.
        row(list, R.id.textView_event_message, "Idle too long").performClick();
        assertTrue(near(map.getCameraPosition().target, 52.5003, 13.4549));
        TestSupport.waitFor("the event marker", () -> markerAt(map, 52.5003, 13.4549) != null);
        Marker pin = markerAt(map, 52.5003, 13.4549);
        assertTrue(pin.getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.pin_icon)));
        // The non-short-circuit | calls onMarkerClick on every poll, not only the first, so the
        // address lookup it starts gets retried until the info window shows it.
        TestSupport.waitFor("the event's address", () -> map.getOnMarkerClickListener().onMarkerClick(pin) | "Stralauer Allee 2, 10245 Berlin"
                .equals(text(map.getInfoWindowAdapter().getInfoWindow(pin), R.id.textView_address_value)));
        // An event without coordinates can't be put on the map.
        a.onEventClick(new Event());
        assertEquals(a.getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    /** Recent events fault: the badge receiver is let go on pause and registered again on resume, so one broadcast reloads once. */
    @Test
    public void badgeBroadcastReloadsOnceAfterResume() {
        // Counts every get_events request; one broadcast after pause and resume must give exactly
        // one, while a receiver also kept from before the pause would give two.
        AtomicInteger loads = new AtomicInteger();
        MapDrawersTest.useMock(mock, "[]", path -> {
            if (!path.contains("get_events")) return null;
            loads.incrementAndGet();
            return new MockResponse().setBody("{\"items\":{\"data\":[]}}");
        });
        MapDrawersTest.logIn();
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        drawerOf(c.get());
        c.pause().resume();
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("notificationBadge"));
        // A fixed 1.5 s wait, written as a poll on the clock, gives any extra reload time to
        // arrive before counting.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("the reloads", () -> System.currentTimeMillis() > end);
        assertEquals(1, loads.get());
        c.pause().stop().destroy();
    }

    /** Events faults: an answer that comes after its screen has closed (events screen, recent events drawer) is let go without a crash. */
    @Test
    public void eventsAnswersAfterCloseAreDropped() throws Exception {
        // Each get_events request blocks on the latch current when it arrives (up to 10 s) and
        // then gets a 500; the reference lets the test swap in a new latch per screen.
        AtomicReference<CountDownLatch> closed = new AtomicReference<>(new CountDownLatch(1));
        AtomicInteger answered = new AtomicInteger();
        MapDrawersTest.useMock(mock, "[]", path -> {
            if (!path.contains("get_events")) return null;
            CountDownLatch screenClosed = closed.get();
            try {
                screenClosed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            answered.incrementAndGet();
            return new MockResponse().setResponseCode(500);
        });
        MapDrawersTest.logIn();
        // The events screen is closed right after setup, so its request is still held by the first
        // latch.
        Robolectric.buildActivity(EventsActivity.class).setup().pause().stop().destroy();
        // Releases the events screen's request only now that the screen is gone, and installs a
        // fresh latch for the drawer's request.
        closed.getAndSet(new CountDownLatch(1)).countDown();
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        drawerOf(c.get()).getData(2);
        c.pause().stop().destroy();
        // The drawer's request is released only after the map activity is destroyed, so both 500s
        // reach closed screens.
        closed.get().countDown();
        TestSupport.waitFor("both answers", () -> answered.get() == 2);
        // Waits another 500 ms so the callbacks of both answers run; the test passes if nothing
        // throws.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor("their callbacks", () -> System.currentTimeMillis() > end);
    }

    /**
     * False while the badge is hidden. Otherwise it takes the ImageSpan on the first character and
     * compares its rendering, pixel by pixel, with a freshly built BadgeDrawable of the same type
     * for the expected count.
     */
    static boolean badgeShows(TextView badge, int count) {
        if (badge.getVisibility() != View.VISIBLE) return false;
        Drawable shown = ((Spanned) badge.getText()).getSpans(0, 1, ImageSpan.class)[0].getDrawable();
        return draw(shown).sameAs(draw(new BadgeDrawable.Builder().type(1).number(count).build()));
    }

    static Bitmap draw(Drawable d) {
        // Renders at intrinsic size; createBitmap rejects a zero width or height, so the drawable
        // must report a size.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    static void pull(SwipeRefreshLayout v) {
        long t = SystemClock.uptimeMillis();
        // A fake pull: down near the top at y 5, moves in 50 px steps to y 1000, then up, all
        // stamped with the same time; the swipe must then report refreshing.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 50; y <= 1000; y += 50) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
        assertTrue(v.isRefreshing());
        // Robolectric draws no frames (drawing time stays 0): date the spinner's animation back and draw its last two.
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i).getAnimation() != null) v.getChildAt(i).getAnimation().setStartTime(-60000);
        }
        Canvas frame = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(frame);
        v.draw(frame);
    }
}
