/*
 * Details screen of one history item: a map area with zoom controls, a list and a bottom button,
 * as its binding needs; only back is wired (it closes the screen).
 */
package com.aldevio.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.base.BaseActivity;

public class HistoryItemDetailsActivity extends BaseActivity {

    @BindView(R.id.back)         View back;
    @BindView(R.id.listview)     ListView listview;
    @BindView(R.id.bottomButton) Button bottomButton;
    @BindView(R.id.map)          View map_layout;
    @BindView(R.id.zoom_in)      View zoom_in;
    @BindView(R.id.zoom_out)     View zoom_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_item_details);
        ButterKnife.bind(this);

        back.setOnClickListener(v -> onBackPressed());
    }
}
