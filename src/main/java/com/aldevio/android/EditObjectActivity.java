/*
 * Object editing screen: shows the views its binding needs; only back is wired (it closes the
 * screen).
 */
package com.aldevio.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.base.BaseActivity;

public class EditObjectActivity extends BaseActivity {

    /**
     * Set by ButterKnife.bind in onCreate and null until then; each id is required, so
     * activity_edit_object must hold all six views or binding throws.
     */
    @BindView(R.id.back)             View back;
    @BindView(R.id.action_bar_title) TextView action_bar_title;
    @BindView(R.id.expandable_list)  ExpandableListView expandable_list;
    @BindView(R.id.saveChanges)      View saveChanges;
    @BindView(R.id.content_layout)   View content_layout;
    @BindView(R.id.loading_layout)   View loading_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_object);
        // Placed after setContentView, since the views it looks up exist only once the layout is
        // inflated; back is wired after it for the same reason.
        ButterKnife.bind(this);

        back.setOnClickListener(v -> onBackPressed());
    }
}
