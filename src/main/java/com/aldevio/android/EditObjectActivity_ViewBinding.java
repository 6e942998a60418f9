/*
 * Binds EditObjectActivity's views by resource id into its fields and releases them on unbind.
 * Lookups start from the given source view, the window decor view by default, so the layout must
 * be in place before construction, and unbind is allowed once per binding.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditObjectActivity_ViewBinding implements Unbinder {
  private EditObjectActivity target;

  @UiThread
  public EditObjectActivity_ViewBinding(EditObjectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditObjectActivity_ViewBinding(EditObjectActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    // The typed lookup also casts, throwing if the view under action_bar_title is not a TextView,
    // so that widget in the layout must stay a TextView.
    target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
    target.expandable_list = Utils.findRequiredViewAsType(source, R.id.expandable_list, "field 'expandable_list'", ExpandableListView.class);
    target.saveChanges = Utils.findRequiredView(source, R.id.saveChanges, "field 'saveChanges'");
    target.content_layout = Utils.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.loading_layout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditObjectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes repeat calls throw.
    this.target = null;

    target.back = null;
    target.action_bar_title = null;
    target.expandable_list = null;
    target.saveChanges = null;
    target.content_layout = null;
    target.loading_layout = null;
  }
}
