/*
 * Finds each of HistoryActivity's annotated views by resource id and assigns it to the matching
 * field, and unbind sets all of those fields back to null. Views held as Button, Spinner,
 * TextView, ListView or ExpandableListView are fetched with the typed lookup so the field gets
 * that class, and the rest stay plain View. A required id that is missing stops binding with an
 * exception, so every id listed must exist in the layout under the root.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  @UiThread
  public HistoryActivity_ViewBinding(HistoryActivity target) {
    // Binds against the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.search = Utils.findRequiredView(source, R.id.search, "field 'search'");
    // Field name and id differ here: search_layout is bound from searchLayout.
    target.search_layout = Utils.findRequiredView(source, R.id.searchLayout, "field 'search_layout'");
    target.startSearch = Utils.findRequiredViewAsType(source, R.id.startSearch, "field 'startSearch'", Button.class);
    target.deviceSpinner = Utils.findRequiredViewAsType(source, R.id.deviceSpinner, "field 'deviceSpinner'", Spinner.class);
    target.fromDateTextView = Utils.findRequiredViewAsType(source, R.id.fromDateTextView, "field 'fromDateTextView'", TextView.class);
    target.toDateTextView = Utils.findRequiredViewAsType(source, R.id.toDateTextView, "field 'toDateTextView'", TextView.class);
    target.list_layout = Utils.findRequiredView(source, R.id.list_layout, "field 'list_layout'");
    target.list_layout_list = Utils.findRequiredViewAsType(source, R.id.list_layout_list, "field 'list_layout_list'", ListView.class);
    target.list_layout_map = Utils.findRequiredView(source, R.id.list_layout_map, "field 'list_layout_map'");
    target.list_layout_statistics = Utils.findRequiredView(source, R.id.list_layout_statistics, "field 'list_layout_statistics'");
    target.map_layout = Utils.findRequiredView(source, R.id.map_layout, "field 'map_layout'");
    target.zoom_in = Utils.findRequiredView(source, R.id.zoom_in, "field 'zoom_in'");
    target.zoom_out = Utils.findRequiredView(source, R.id.zoom_out, "field 'zoom_out'");
    target.list_layout_historylog = Utils.findRequiredView(source, R.id.list_layout_historylog, "field 'list_layout_historylog'");
    target.list_layout_statistics2 = Utils.findRequiredView(source, R.id.list_layout_statistics2, "field 'list_layout_statistics2'");
    target.stats_layout = Utils.findRequiredView(source, R.id.stats_layout, "field 'stats_layout'");
    // stats_list comes from stats_layout_list, an ExpandableListView, not from stats_layout above,
    // which is a separate plain view.
    target.stats_list = Utils.findRequiredViewAsType(source, R.id.stats_layout_list, "field 'stats_list'", ExpandableListView.class);
    target.list_layout_map2 = Utils.findRequiredView(source, R.id.list_layout_map2, "field 'list_layout_map2'");
    target.list_layout_historylog2 = Utils.findRequiredView(source, R.id.list_layout_historylog2, "field 'list_layout_historylog2'");
    // These ids are the same as in GeofencingActivity; each activity finds its own view because
    // the lookup is limited to its own root.
    target.loading_layout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.nodata_layout = Utils.findRequiredView(source, R.id.nodata_layout, "field 'nodata_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryActivity target = this.target;
    // The null check makes a second unbind throw instead of clearing a target that is no longer
    // held.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.search = null;
    target.search_layout = null;
    target.startSearch = null;
    target.deviceSpinner = null;
    target.fromDateTextView = null;
    target.toDateTextView = null;
    target.list_layout = null;
    target.list_layout_list = null;
    target.list_layout_map = null;
    target.list_layout_statistics = null;
    target.map_layout = null;
    target.zoom_in = null;
    target.zoom_out = null;
    target.list_layout_historylog = null;
    target.list_layout_statistics2 = null;
    target.stats_layout = null;
    target.stats_list = null;
    target.list_layout_map2 = null;
    target.list_layout_historylog2 = null;
    target.loading_layout = null;
    target.nodata_layout = null;
  }
}
