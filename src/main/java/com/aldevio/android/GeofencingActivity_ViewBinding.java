/*
 * Connects GeofencingActivity's annotated view fields to the views in its layout and later clears
 * them. Each field is found by resource id under a root view, so binding must happen after
 * setContentView. unbind nulls every field and may run only once.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GeofencingActivity_ViewBinding implements Unbinder {
  private GeofencingActivity target;

  @UiThread
  public GeofencingActivity_ViewBinding(GeofencingActivity target) {
    // Uses the window's decor view as the root, so every id must be inside the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GeofencingActivity_ViewBinding(GeofencingActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.addGeofence = Utils.findRequiredView(source, R.id.addGeofence, "field 'addGeofence'");
    // Also casts the found view to ListView.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.content_layout = Utils.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.loading_layout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.nodata_layout = Utils.findRequiredView(source, R.id.nodata_layout, "field 'nodata_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GeofencingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.addGeofence = null;
    target.list = null;
    target.content_layout = null;
    target.loading_layout = null;
    target.nodata_layout = null;
  }
}
