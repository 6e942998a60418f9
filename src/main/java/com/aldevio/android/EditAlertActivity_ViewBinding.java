/*
 * Finds the EditAlertActivity's views by resource id, writes them into its fields, and nulls those
 * fields again on unbind. The one-argument constructor searches from the window's decor view, so
 * the content view must already be set.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditAlertActivity_ViewBinding implements Unbinder {
  private EditAlertActivity target;

  @UiThread
  public EditAlertActivity_ViewBinding(EditAlertActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditAlertActivity_ViewBinding(EditAlertActivity target, View source) {
    this.target = target;

    // A required lookup throws if the id is absent, naming the quoted field, so a layout lacking
    // any of these ids fails during binding.
    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.saveAlert = Utils.findRequiredView(source, R.id.saveAlert, "field 'saveAlert'");
    target.expandable_list = Utils.findRequiredViewAsType(source, R.id.expandable_list, "field 'expandable_list'", ExpandableListView.class);
    target.content_layout = Utils.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.loading_layout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditAlertActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.saveAlert = null;
    target.expandable_list = null;
    target.content_layout = null;
    target.loading_layout = null;
  }
}
