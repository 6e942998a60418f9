/*
 * Binds EventsFragment's list, interval labels, date fields and content, loading and no-data
 * layouts by resource id under the fragment's view, and nulls them again on unbind.
 */
package com.aldevio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldevio.android.R;

/**
 * All fourteen views are bound in the constructor and cleared in unbind. The target's fields must
 * stay non-private so they can be written here.
 */
public class EventsFragment_ViewBinding implements Unbinder {
  /**
   * A null target marks cleared bindings, and unbind checks for it.
   */
  private EventsFragment target;

  /**
   * Each lookup throws IllegalStateException naming the field when its id is missing under the
   * view, or when the view there is not of the stated type.
   */
  @UiThread
  public EventsFragment_ViewBinding(EventsFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.todayLabel = Utils.findRequiredViewAsType(source, R.id.today_label, "field 'todayLabel'", TextView.class);
    target.yesterdayLabel = Utils.findRequiredViewAsType(source, R.id.yesterday_label, "field 'yesterdayLabel'", TextView.class);
    target.weekLabel = Utils.findRequiredViewAsType(source, R.id.week_label, "field 'weekLabel'", TextView.class);
    target.monthLabel = Utils.findRequiredViewAsType(source, R.id.month_label, "field 'monthLabel'", TextView.class);
    target.intervalLabel = Utils.findRequiredViewAsType(source, R.id.interval_label, "field 'intervalLabel'", TextView.class);
    target.fromDateTextView = Utils.findRequiredViewAsType(source, R.id.fromDateTextView, "field 'fromDateTextView'", TextView.class);
    target.toDateTextView = Utils.findRequiredViewAsType(source, R.id.toDateTextView, "field 'toDateTextView'", TextView.class);
    // loading_layout, nodata_layout and content_layout are cast to RelativeLayout, and
    // fromToLayout to FrameLayout. Changing their types in the layout means changing these casts
    // and the fields.
    target.loading_layout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loading_layout'", RelativeLayout.class);
    target.nodata_layout = Utils.findRequiredViewAsType(source, R.id.nodata_layout, "field 'nodata_layout'", RelativeLayout.class);
    // startSearch is fetched as a plain View with no cast, so any widget type in the layout is
    // accepted.
    target.startSearch = Utils.findRequiredView(source, R.id.startSearch, "field 'startSearch'");
    // titleText is found under the id events_text.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.events_text, "field 'titleText'", TextView.class);
    // fromToLayout is the only binding here cast to FrameLayout.
    target.fromToLayout = Utils.findRequiredViewAsType(source, R.id.from_to_layout, "field 'fromToLayout'", FrameLayout.class);
    target.content_layout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'content_layout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventsFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fragment reference is dropped before its fields are nulled.
    this.target = null;

    // The fields nulled here must be the same set bound in the constructor. A field added there
    // but left out here keeps its view after unbind.
    target.list = null;
    target.todayLabel = null;
    target.yesterdayLabel = null;
    target.weekLabel = null;
    target.monthLabel = null;
    target.intervalLabel = null;
    target.fromDateTextView = null;
    target.toDateTextView = null;
    target.loading_layout = null;
    target.nodata_layout = null;
    target.startSearch = null;
    target.titleText = null;
    target.fromToLayout = null;
    target.content_layout = null;
  }
}
