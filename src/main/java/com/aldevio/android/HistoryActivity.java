/*
 * The menu's history screen: a search form (device, from, to) and the list, map and statistics
 * layouts its binding needs; only back is wired (it closes the screen).
 */
package com.aldevio.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.base.BaseActivity;

/**
 * Holds only view references; there is no other state, and no data is loaded or shown by this
 * class.
 */
public class HistoryActivity extends BaseActivity {

    /**
     * Twenty-two required bindings follow, and every one must exist in activity_history; a missing
     * id makes ButterKnife.bind throw in onCreate.
     */
    @BindView(R.id.back)                    View back;
    @BindView(R.id.search)                  View search;
    /**
     * The field name and its id differ (searchLayout), so renaming either side means keeping the
     * annotation in step.
     */
    @BindView(R.id.searchLayout)            View search_layout;
    @BindView(R.id.startSearch)             Button startSearch;
    @BindView(R.id.deviceSpinner)           Spinner deviceSpinner;
    @BindView(R.id.fromDateTextView)        TextView fromDateTextView;
    @BindView(R.id.toDateTextView)          TextView toDateTextView;
    @BindView(R.id.list_layout)             View list_layout;
    @BindView(R.id.list_layout_list)        ListView list_layout_list;
    @BindView(R.id.list_layout_map)         View list_layout_map;
    @BindView(R.id.list_layout_statistics)  View list_layout_statistics;
    @BindView(R.id.map_layout)              View map_layout;
    @BindView(R.id.zoom_in)                 View zoom_in;
    @BindView(R.id.zoom_out)                View zoom_out;
    @BindView(R.id.list_layout_historylog)  View list_layout_historylog;
    @BindView(R.id.list_layout_statistics2) View list_layout_statistics2;
    @BindView(R.id.stats_layout)            View stats_layout;
    /**
     * The field is bound to stats_layout_list, not to an id named stats_list; the view under that
     * id must be an ExpandableListView, or binding fails.
     */
    @BindView(R.id.stats_layout_list)       ExpandableListView stats_list;
    @BindView(R.id.list_layout_map2)        View list_layout_map2;
    @BindView(R.id.list_layout_historylog2) View list_layout_historylog2;
    @BindView(R.id.loading_layout)          View loading_layout;
    @BindView(R.id.nodata_layout)           View nodata_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Runs after setContentView so the ids resolve against the inflated history layout; before
        // this call every field above is null.
        ButterKnife.bind(this);

        back.setOnClickListener(v -> onBackPressed());
    }
}
