/*
 * Attaches EventsActivity's period labels, interval controls, event list, action buttons and its
 * content, loading and no-data layouts by resource id, and detaches them all on unbind. Lookups
 * run from the source view, which defaults to the window decor view, so the activity's layout must
 * be in place first. Every id is required: a missing one, or one of the wrong widget class, throws
 * during construction.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EventsActivity_ViewBinding implements Unbinder {
  private EventsActivity target;

  @UiThread
  public EventsActivity_ViewBinding(EventsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventsActivity_ViewBinding(EventsActivity target, View source) {
    this.target = target;

    // One field name differs from its id: linearLayoutInterval reads R.id.interval_layout, so
    // renaming either side means editing this mapping.
    target.todayLabel = Utils.findRequiredViewAsType(source, R.id.today_label, "field 'todayLabel'", TextView.class);
    target.yesterdayLabel = Utils.findRequiredViewAsType(source, R.id.yesterday_label, "field 'yesterdayLabel'", TextView.class);
    target.weekLabel = Utils.findRequiredViewAsType(source, R.id.week_label, "field 'weekLabel'", TextView.class);
    target.monthLabel = Utils.findRequiredViewAsType(source, R.id.month_label, "field 'monthLabel'", TextView.class);
    target.intervalLabel = Utils.findRequiredViewAsType(source, R.id.interval_label, "field 'intervalLabel'", TextView.class);
    target.fromToLayout = Utils.findRequiredViewAsType(source, R.id.from_to_layout, "field 'fromToLayout'", FrameLayout.class);
    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.clearAllEvents = Utils.findRequiredView(source, R.id.clearAllEvents, "field 'clearAllEvents'");
    target.content_layout = Utils.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.loading_layout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.nodata_layout = Utils.findRequiredView(source, R.id.nodata_layout, "field 'nodata_layout'");
    // Typed as LinearLayout, so the view under interval_layout must be one, or binding fails.
    target.linearLayoutInterval = Utils.findRequiredViewAsType(source, R.id.interval_layout, "field 'linearLayoutInterval'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and clearing the field first means a second unbind throws, and the
    // nulled fields stop the activity holding its views afterwards.
    EventsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.todayLabel = null;
    target.yesterdayLabel = null;
    target.weekLabel = null;
    target.monthLabel = null;
    target.intervalLabel = null;
    target.fromToLayout = null;
    target.back = null;
    target.list = null;
    target.clearAllEvents = null;
    target.content_layout = null;
    target.loading_layout = null;
    target.nodata_layout = null;
    target.linearLayoutInterval = null;
  }
}
