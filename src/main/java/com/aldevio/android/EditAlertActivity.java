/*
 * Alert editing screen: shows the views its binding needs; only back is wired (it closes the
 * screen).
 */
package com.aldevio.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.base.BaseActivity;

/**
 * Every field below is filled by ButterKnife.bind in onCreate and is null before that call; each
 * id is required, so the layout must contain all five views or binding throws.
 */
public class EditAlertActivity extends BaseActivity {

    @BindView(R.id.back)            View back;
    @BindView(R.id.saveAlert)       View saveAlert;
    @BindView(R.id.expandable_list) ExpandableListView expandable_list;
    @BindView(R.id.content_layout)  View content_layout;
    @BindView(R.id.loading_layout)  View loading_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alert);
        // Must run after setContentView, because the bound ids are looked up in the views that the
        // layout inflates.
        ButterKnife.bind(this);

        back.setOnClickListener(v -> onBackPressed());
    }
}
