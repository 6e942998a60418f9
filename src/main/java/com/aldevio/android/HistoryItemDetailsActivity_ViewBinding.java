/*
 * Assigns HistoryItemDetailsActivity's back, list, bottom button, map and zoom fields from the
 * views found by resource id under the window or a given root. unbind nulls them all, and a second
 * unbind throws.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryItemDetailsActivity_ViewBinding implements Unbinder {
  private HistoryItemDetailsActivity target;

  @UiThread
  public HistoryItemDetailsActivity_ViewBinding(HistoryItemDetailsActivity target) {
    // Roots the lookup at the decor view, so the layout must already be inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryItemDetailsActivity_ViewBinding(HistoryItemDetailsActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    // bottomButton is cast to Button, so the view with that id must be a Button or a subclass.
    target.bottomButton = Utils.findRequiredViewAsType(source, R.id.bottomButton, "field 'bottomButton'", Button.class);
    // map_layout comes from the id map, as on the coord details screen.
    target.map_layout = Utils.findRequiredView(source, R.id.map, "field 'map_layout'");
    target.zoom_in = Utils.findRequiredView(source, R.id.zoom_in, "field 'zoom_in'");
    target.zoom_out = Utils.findRequiredView(source, R.id.zoom_out, "field 'zoom_out'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryItemDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.listview = null;
    target.bottomButton = null;
    target.map_layout = null;
    target.zoom_in = null;
    target.zoom_out = null;
  }
}
