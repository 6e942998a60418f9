/*
 * Binds HistoryItemCoordDetailsActivity's back control, list, bottom button, map area and zoom
 * views to their fields by resource id. unbind clears them again and throws if called twice.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryItemCoordDetailsActivity_ViewBinding implements Unbinder {
  private HistoryItemCoordDetailsActivity target;

  @UiThread
  public HistoryItemCoordDetailsActivity_ViewBinding(HistoryItemCoordDetailsActivity target) {
    // Roots the lookup at the decor view, so call it only after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryItemCoordDetailsActivity_ViewBinding(HistoryItemCoordDetailsActivity target,
      View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    // listview is cast to ListView; a view of another type under that id raises an error at bind
    // time.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.bottomButton = Utils.findRequiredViewAsType(source, R.id.bottomButton, "field 'bottomButton'", Button.class);
    // map_layout is found under the id map, not map_layout.
    target.map_layout = Utils.findRequiredView(source, R.id.map, "field 'map_layout'");
    target.zoom_in = Utils.findRequiredView(source, R.id.zoom_in, "field 'zoom_in'");
    target.zoom_out = Utils.findRequiredView(source, R.id.zoom_out, "field 'zoom_out'");
    // zoom_container is the one view this screen binds beyond those bound for
    // HistoryItemDetailsActivity.
    target.zoom_container = Utils.findRequiredView(source, R.id.zoom_container, "field 'zoom_container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryItemCoordDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.listview = null;
    target.bottomButton = null;
    target.map_layout = null;
    target.zoom_in = null;
    target.zoom_out = null;
    target.zoom_container = null;
  }
}
