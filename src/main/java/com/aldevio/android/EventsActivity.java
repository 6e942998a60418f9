/*
 * The menu's events screen. It hosts EventsFragment (declared in its layout), which loads and
 * filters the events; a tapped event goes back to MapActivity as JSON in EXTRA_EVENT.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.base.BaseActivity;

import hugo.weaving.DebugLog;

public class EventsActivity extends BaseActivity {

    // The fragment's views are bound too: the fragment is inflated by setContentView, so its
    // views are inside this window when ButterKnife.bind runs.
    @BindView(R.id.today_label)     TextView todayLabel;
    @BindView(R.id.yesterday_label) TextView yesterdayLabel;
    @BindView(R.id.week_label)      TextView weekLabel;
    @BindView(R.id.month_label)     TextView monthLabel;
    @BindView(R.id.interval_label)  TextView intervalLabel;
    @BindView(R.id.from_to_layout)  FrameLayout fromToLayout;
    @BindView(R.id.back)            View back;
    @BindView(R.id.list)            ListView list;
    @BindView(R.id.clearAllEvents)  View clearAllEvents;
    @BindView(R.id.content_layout)  View content_layout;
    @BindView(R.id.loading_layout)  View loading_layout;
    @BindView(R.id.nodata_layout)   View nodata_layout;
    @BindView(R.id.interval_layout) LinearLayout linearLayoutInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        ButterKnife.bind(this);

        back.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Called by EventsFragment with the tapped event as JSON; MapActivity reads it under
     * REQUEST_OPEN_MENU.
     */
    @DebugLog
    public void onEventSelected(String eventString) {
        setResult(RESULT_OK, new Intent().putExtra(MapActivity.EXTRA_EVENT, eventString));
        finish();
    }
}
