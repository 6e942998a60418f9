/*
 * Shows events in a ListView that can be narrowed to today, yesterday, the last week or the last
 * month by tapping interval labels. onCreateView binds the views and creates the adapter;
 * onViewCreated, once the view exists, attaches the label listeners and starts makeCall. A
 * successful response stores the list as both the working array and the original
 * array, then applies the TODAY filter. changeInterval restores the working array from the
 * original, highlights the chosen label and builds a from/to range with Calendar;
 * filterEventsByDate then removes the events outside that range and passes the rest to the
 * adapter. The filtering steps do nothing but log while isVisible() is false. Tapped events are
 * turned into JSON and passed on to the host: EventsActivity gets the JSON, any other host that
 * implements AllEventsFragment.IEventClickListener (MapActivity) gets the Event back from it.
 */
package com.aldevio.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.aldevio.android.EventsActivity;
import com.aldevio.android.R;
import com.aldevio.android.adapters.EventsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.Lang;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import hugo.weaving.DebugLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the all-events click interface so that EventsAdapter can report taps back to this
 * fragment.
 */
public class EventsFragment extends Fragment implements AllEventsFragment.IEventClickListener {
    private static final String TAG = EventsFragment.class.getSimpleName();

    /**
     * Ranges the labels select; changeInterval turns each one into a from/to pair of dates.
     */
    private enum Intervals {TODAY, YESTERDAY, WEEK, MONTH, INTERVAL}

    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.today_label)
    TextView todayLabel;
    @BindView(R.id.yesterday_label)
    TextView yesterdayLabel;
    @BindView(R.id.week_label)
    TextView weekLabel;
    @BindView(R.id.month_label)
    TextView monthLabel;
    @BindView(R.id.interval_label)
    TextView intervalLabel;
    @BindView(R.id.fromDateTextView)
    TextView fromDateTextView;
    @BindView(R.id.toDateTextView)
    TextView toDateTextView;
    @BindView(R.id.loading_layout)
    RelativeLayout loading_layout;
    @BindView(R.id.nodata_layout)
    RelativeLayout nodata_layout;
    @BindView(R.id.startSearch)
    View startSearch;
    @BindView(R.id.events_text)
    TextView titleText;
    @BindView(R.id.from_to_layout)
    FrameLayout fromToLayout;
    @BindView(R.id.content_layout)
    RelativeLayout content_layout;

    MyPreferenceManager prefs;

    EventsAdapter adapter;
    /**
     * The working list that filtering removes from; it is rebuilt from originalEventsArray on
     * every interval change.
     */
    ArrayList<Event> eventsArray;
    /**
     * The full server list, kept so that each interval starts from all events again.
     */
    ArrayList<Event> originalEventsArray;

    @DebugLog
    @Override
    public void onEventClick(Event event) {
        // The event is passed on as a JSON string, not as the object itself.
        onEventSelected(new Gson().toJson(event));
    }

    @DebugLog
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        // This fragment is the adapter's click listener.
        adapter = new EventsAdapter(getContext(), this);
        list.setAdapter(adapter);
        prefs = MainApplication.get().getPrefManager();
        titleText.setText(getString(R.string.device_events));
        // The custom interval label is hidden, so only the four fixed ranges can be selected.
        intervalLabel.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists now, so the listeners are attached and the request is sent.
        setOnClickListeners();
        makeCall();
    }

    @DebugLog
    private void makeCall() {
        if (getView() != null) {
            loading_layout.setVisibility(View.VISIBLE);
            Call<GetEventsResult> call = API.get(getContext()).getEvents(prefs.getAPIKey(), Lang.getCurrentLanguage(), 0);

            call.enqueue(new Callback<GetEventsResult>() {
                @Override
                public void onResponse(Call<GetEventsResult> call, Response<GetEventsResult> response) {
                    Log.d(TAG, "onResponse: ");
                    // An answer that comes after the fragment has left its activity changes nothing.
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {

                        GetEventsResult result = response.body();
                        // A successful reply with no body, items or data only shows a toast, and
                        // the loading layout stays as it is.
                        if (result != null && result.items != null && result.items.data != null) {
                            eventsArray = result.items.data;
                            // Both fields point to the same list here; changeInterval replaces
                            // eventsArray with a copy before filtering, so the removals never
                            // reach originalEventsArray.
                            originalEventsArray = eventsArray;
                            adapter.setArray(eventsArray);

                            loading_layout.setVisibility(View.GONE);
                            // Whether the content layout or the no-data layout shows depends on
                            // the unfiltered count, so content can show even when today's filter
                            // leaves no events.
                            if (result.items.data.size() != 0) {
                                content_layout.setVisibility(View.VISIBLE);
                            } else {
                                nodata_layout.setVisibility(View.VISIBLE);
                            }
                            // TODAY is applied right after loading, so the first view lists only
                            // today's events.
                            changeInterval(Intervals.TODAY);
                        } else {
                            Log.d(TAG, "onResponse: result=null");
                            Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Log.e(TAG, "onResponse: " + "statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<GetEventsResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: ");
                    if (!isAdded()) return;
                    // A transport failure only shows a toast, and the loading layout stays
                    // visible.
                    Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Log.d(TAG, "makeCall: fragment not visible!");
        }

    }

    @DebugLog
    private void setOnClickListeners() {
        if (getView() != null) {
            todayLabel.setOnClickListener(v -> changeInterval(Intervals.TODAY));
            yesterdayLabel.setOnClickListener(v -> changeInterval(Intervals.YESTERDAY));
            weekLabel.setOnClickListener(v -> changeInterval(Intervals.WEEK));
            monthLabel.setOnClickListener(v -> changeInterval(Intervals.MONTH));
            intervalLabel.setOnClickListener(v -> changeInterval(Intervals.INTERVAL));
        } else {
            Log.d(TAG, "fragment not visible!");
        }

    }

    @DebugLog
    private void filterEventsByDate(Date fromDate, Date toDate) {
        if (isVisible()) {
            // Elements are removed through the iterator; calling remove on the ArrayList during
            // this loop would throw ConcurrentModificationException.
            Iterator<Event> iterator = eventsArray.iterator();
            while (iterator.hasNext()) {
                Event thisEvent = iterator.next();

                String time = thisEvent.time;

                Date date = null;
                // Times must match yyyy-MM-dd HH:mm:ss and are read in the device's default time
                // zone; a new formatter is built for each event.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                try {
                    date = formatter.parse(time);
                    Log.d("test", date.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // events whose time can't be parsed are dropped as well
                if (date == null || date.compareTo(fromDate) == -1 || date.compareTo(toDate) == 1) {
                    // Reached when the date is before fromDate or after toDate; Date.compareTo
                    // returns exactly -1, 0 or 1, so an event exactly at either bound is kept.
                    iterator.remove();
                }

            }
            // The filtered list goes to the adapter, and notifyDataSetChanged redraws the rows.
            adapter.setArray(eventsArray);
            adapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "fragment not visible!");
        }

    }

    @DebugLog
    private void changeInterval(Intervals interval) {
        if (isVisible()) {
            disableAllIntervalButtons();
            // Both calendars start at the current moment; each case moves the day and then sets
            // the time of day. Example for TODAY at 14:30: the range runs from 00:00:00 to
            // 23:59:59 of the same day.
            Calendar calendarFrom = Calendar.getInstance();
            Calendar calendarTo = Calendar.getInstance();

            // A fresh copy of the full list means each interval filters all events, not what the
            // previous interval left; before any response both lists are null.
            if (originalEventsArray != null) {
                eventsArray = new ArrayList<Event>(originalEventsArray);
            }
            switch (interval) {
                case TODAY:
                    todayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    todayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                    calendarFrom.set(Calendar.MINUTE, 0);
                    calendarFrom.set(Calendar.SECOND, 0);

                    calendarTo.set(Calendar.HOUR_OF_DAY, 23);
                    calendarTo.set(Calendar.MINUTE, 59);
                    calendarTo.set(Calendar.SECOND, 59);
                    break;
                case YESTERDAY:
                    yesterdayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    yesterdayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    // Example: on the 10th, the range runs from the 9th at 00:00:00 to the 9th at
                    // 23:59:59.
                    calendarFrom.add(Calendar.DATE, -1);
                    calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                    calendarFrom.set(Calendar.MINUTE, 0);
                    calendarFrom.set(Calendar.SECOND, 0);

                    calendarTo.add(Calendar.DATE, -1);
                    calendarTo.set(Calendar.HOUR_OF_DAY, 23);
                    calendarTo.set(Calendar.MINUTE, 59);
                    calendarTo.set(Calendar.SECOND, 59);
                    break;
                case WEEK:
                    weekLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    weekLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    // The range runs from seven days back to the end of today: on the 10th, from
                    // the 3rd at 00:00:00 to the 10th at 23:59:59, eight calendar days.
                    calendarFrom.add(Calendar.DATE, -7);
                    calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                    calendarFrom.set(Calendar.MINUTE, 0);
                    calendarFrom.set(Calendar.SECOND, 0);

                    calendarTo.set(Calendar.HOUR_OF_DAY, 23);
                    calendarTo.set(Calendar.MINUTE, 59);
                    calendarTo.set(Calendar.SECOND, 59);
                    break;
                case MONTH:
                    monthLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    monthLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    // The range is thirty days back, not a calendar month: on the 31st of a 31-day
                    // month it starts on the 1st at 00:00:00.
                    calendarFrom.add(Calendar.DATE, -30);
                    calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                    calendarFrom.set(Calendar.MINUTE, 0);
                    calendarFrom.set(Calendar.SECOND, 0);

                    calendarTo.set(Calendar.HOUR_OF_DAY, 23);
                    calendarTo.set(Calendar.MINUTE, 59);
                    calendarTo.set(Calendar.SECOND, 59);
                    break;
                // No label is highlighted and no bounds are set, so both calendars stay at the
                // moment they were created.
                case INTERVAL:
                    break;
            }
            // The range starts on a whole second, so an event at exactly 00:00:00 is kept.
            calendarFrom.set(Calendar.MILLISECOND, 0);
            // Skipped until a response has arrived, because eventsArray is null before then.
            if (eventsArray != null)
                filterEventsByDate(calendarFrom.getTime(), calendarTo.getTime());

        } else {
            Log.d(TAG, "fragment not visible!");
        }
    }

    @DebugLog
    void onEventSelected(String eventString) {
        // EventsActivity takes the JSON; any other host that listens for event clicks (MapActivity)
        // gets the Event parsed back from it.
        Object activity = getActivity();
        if (activity instanceof EventsActivity) {
            ((EventsActivity) activity).onEventSelected(eventString);
        } else if (activity instanceof AllEventsFragment.IEventClickListener) {
            ((AllEventsFragment.IEventClickListener) activity).onEventClick(new Gson().fromJson(eventString, Event.class));
        } else {
            Log.d(TAG, "onEventSelected: no host takes the event");
        }
    }

    @DebugLog
    private void disableAllIntervalButtons() {
        // Gives every label the unselected look and hides the from/to layout before changeInterval
        // highlights one label; it is skipped if the fragment has no context.
        if (isVisible() && getContext()!=null) {
            todayLabel.setBackgroundColor(Color.TRANSPARENT);
            todayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

            yesterdayLabel.setBackgroundColor(Color.TRANSPARENT);
            yesterdayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

            weekLabel.setBackgroundColor(Color.TRANSPARENT);
            weekLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

            monthLabel.setBackgroundColor(Color.TRANSPARENT);
            monthLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

            intervalLabel.setBackgroundColor(Color.TRANSPARENT);
            intervalLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

            fromToLayout.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "fragment not visible!");
        }
    }


}
