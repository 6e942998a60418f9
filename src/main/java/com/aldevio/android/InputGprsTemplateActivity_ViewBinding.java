/*
 * Binds InputGprsTemplateActivity's back and add controls and its title and message fields by
 * resource id under the window's decor view, and nulls them again on unbind.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife binder: the constructor sets the activity's four fields, and unbind clears them; one
 * instance can be unbound only once.
 */
public class InputGprsTemplateActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  private InputGprsTemplateActivity target;

  @UiThread
  public InputGprsTemplateActivity_ViewBinding(InputGprsTemplateActivity target) {
    // Uses the decor view as root, so the ids are searched in the whole window; the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputGprsTemplateActivity_ViewBinding(InputGprsTemplateActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing and names the field in its message; the
    // AsType lookups also throw when the view is not an EditText.
    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.addNew = Utils.findRequiredView(source, R.id.addNew, "field 'addNew'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputGprsTemplateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are, so a second unbind hits the check above instead of running
    // again.
    this.target = null;

    target.back = null;
    target.addNew = null;
    target.title = null;
    target.message = null;
  }
}
