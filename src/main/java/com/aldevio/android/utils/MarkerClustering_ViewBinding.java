/*
 * Connects MarkerClustering's annotated view fields (sensors strip, details bar, tab icons) to the
 * views of the map layout and later clears them. MapActivity_ViewBinding extends it, so binding a
 * MapActivity binds these fields first.
 */
package com.aldevio.android.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldevio.android.R;

/**
 * Each field is looked up by id in the given layout; Butterknife's findRequiredViewAsType throws
 * when a view is missing or has a different type, and the quoted field text goes into that error
 * message. Views must exist in the layout passed as source.
 */
public class MarkerClustering_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a second unbind can be detected.
   */
  private MarkerClustering target;

  @UiThread
  public MarkerClustering_ViewBinding(MarkerClustering target, View source) {
    this.target = target;

    target.rvDeviceSensors = Utils.findRequiredViewAsType(source, R.id.recyclerView_device_sensors, "field 'rvDeviceSensors'", RecyclerView.class);
    target.rlDetailsBar = Utils.findRequiredViewAsType(source, R.id.sliding_navigation, "field 'rlDetailsBar'", RelativeLayout.class);
    target.flCloseDetailsBar = Utils.findRequiredViewAsType(source, R.id.close_sliding_icon_layout, "field 'flCloseDetailsBar'", FrameLayout.class);
    target.ivMapTab = Utils.findRequiredViewAsType(source, R.id.map_navigation_button, "field 'ivMapTab'", ImageView.class);
    target.ivObjectDetailsTab = Utils.findRequiredViewAsType(source, R.id.object_details_navigation_button, "field 'ivObjectDetailsTab'", ImageView.class);
    target.ivHistoryTab = Utils.findRequiredViewAsType(source, R.id.history_navigation_button, "field 'ivHistoryTab'", ImageView.class);
    target.ivNotificationsTab = Utils.findRequiredViewAsType(source, R.id.notifications_navigation_button, "field 'ivNotificationsTab'", ImageView.class);
  }

  /**
   * Subclass bindings that override unbind must call this one, or MarkerClustering's fields would
   * keep their views.
   */
  @Override
  @CallSuper
  public void unbind() {
    MarkerClustering target = this.target;
    // The first unbind nulls target just below, so any later call ends here instead of clearing a
    // half-gone activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the destroyed layout be collected while the activity
    // object lives on.
    target.rvDeviceSensors = null;
    target.rlDetailsBar = null;
    target.flCloseDetailsBar = null;
    target.ivMapTab = null;
    target.ivObjectDetailsTab = null;
    target.ivHistoryTab = null;
    target.ivNotificationsTab = null;
  }
}
