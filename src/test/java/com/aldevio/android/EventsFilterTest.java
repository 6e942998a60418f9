/*
 * Serves a fixed events list from a mock server to the events screen, taps each interval label and
 * checks which device names stay in the list. event builds one event JSON dated relative to today,
 * and shownAfterTapping clicks a label and reads the adapter right after the click. The test must
 * wait for the loading layout to go before tapping, since the list is empty until the reply is
 * parsed.
 */
package com.aldevio.android;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldevio.android.models.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

/** Faults: the events screen's today/yesterday/week/month bounds and unparsable times. */
@RunWith(RobolectricTestRunner.class)
public class EventsFilterTest {

    /**
     * daysBack counts whole days before today, so event("week0", 7, "00:00:00") is midnight seven
     * days ago. A null at gives a time text that is not in the "yyyy-MM-dd HH:mm:ss" form, for the
     * unparsable case.
     */
    private static String event(String name, int daysBack, String at) {
        String time = at == null ? "yesterday noon" : LocalDate.now().minusDays(daysBack) + " " + at;
        return "{\"id\":1,\"device_name\":\"" + name + "\",\"time\":\"" + time + "\"}";
    }

    /**
     * A TreeSet makes the comparison ignore row order and collapse repeated names.
     */
    private static Set<String> shownAfterTapping(ListView list, View label) {
        label.performClick();
        Set<String> names = new TreeSet<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            names.add(((Event) a.getItem(i)).device_name);
        }
        return names;
    }

    /** Each interval keeps the events inside its bounds (both bounds included) and drops the rest. */
    @Test
    public void intervalsKeepEventsWithinTheirBounds() throws Exception {
        // Each pair sits just inside and just outside a bound: today at both ends of the day,
        // yesterday at both ends, seven days back at midnight against eight days back at the last
        // second, thirty against thirty-one.
        String body = "{\"items\":{\"data\":[" + String.join(",",
                event("today0", 0, "00:00:00"), event("today2359", 0, "23:59:59"),
                event("yday2359", 1, "23:59:59"), event("yday0", 1, "00:00:00"),
                event("week0", 7, "00:00:00"), event("day8", 8, "23:59:59"),
                event("month0", 30, "00:00:00"), event("day31", 31, "23:59:59"),
                event("bad", 0, null)) + "]}}";
        MockWebServer mock = ScreensTest.mockServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse().setBody(body);
            }
        });
        ActivityController<EventsActivity> c = Robolectric.buildActivity(EventsActivity.class).setup();
        EventsActivity a = c.get();
        ListView list = a.findViewById(R.id.list);
        TestSupport.waitFor("the events", () -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        // "bad" appears in none of the expected sets, so an unparsable time must be left out of
        // every interval.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("today0", "today2359")),
                shownAfterTapping(list, a.findViewById(R.id.today_label)));
        assertEquals(new TreeSet<>(java.util.Arrays.asList("yday0", "yday2359")),
                shownAfterTapping(list, a.findViewById(R.id.yesterday_label)));
        // The week reaches back to midnight seven days ago (week0 in) but not to day8.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("today0", "today2359", "yday0", "yday2359", "week0")),
                shownAfterTapping(list, a.findViewById(R.id.week_label)));
        // The month reaches back to midnight thirty days ago, keeping month0 and day8 and dropping
        // day31.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("today0", "today2359", "yday0", "yday2359", "week0", "day8", "month0")),
                shownAfterTapping(list, a.findViewById(R.id.month_label)));
        // The activity is torn down before the server it calls is shut down.
        c.pause().stop().destroy();
        mock.shutdown();
    }
}
