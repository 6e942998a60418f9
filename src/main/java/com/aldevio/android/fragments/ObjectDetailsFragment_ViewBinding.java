/*
 * Looks up each view the fragment displays inside a given root view, stores it in the fragment's
 * fields, and clears those fields again on unbind. The constructor does every lookup at once, and
 * a required id that is absent or of the wrong class makes it throw instead of leaving a field
 * null. unbind nulls the same seventeen fields plus the stored target, so each binding can be
 * cleared only once. Calling unbind when the fragment's view goes away drops the references to the
 * old views.
 */
package com.aldevio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldevio.android.R;
import com.aldevio.android.utils.ListViewForEmbeddingInScrollView;

public class ObjectDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets this to null, which also marks the binding as
   * cleared.
   */
  private ObjectDetailsFragment target;

  @UiThread
  public ObjectDetailsFragment_ViewBinding(ObjectDetailsFragment target, View source) {
    // Kept so that unbind later reaches the same fragment whose fields were set here.
    this.target = target;

    target.addressLabel = Utils.findRequiredViewAsType(source, R.id.address_label, "field 'addressLabel'", TextView.class);
    target.timeLabel = Utils.findRequiredViewAsType(source, R.id.time_label, "field 'timeLabel'", TextView.class);
    target.stopDurationLabel = Utils.findRequiredViewAsType(source, R.id.stop_duration_label, "field 'stopDurationLabel'", TextView.class);
    target.driverLabel = Utils.findRequiredViewAsType(source, R.id.driver_label, "field 'driverLabel'", TextView.class);
    // The commands spinner is found under the generic id spinner, so the layout has to use exactly
    // that id for it.
    target.sCommands = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'sCommands'", Spinner.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    // Looked up as a plain View with no class check, so any view type under this id is accepted.
    target.onlineStatusIcon = Utils.findRequiredView(source, R.id.onlineStatusIcon, "field 'onlineStatusIcon'");
    target.onlineStatusText = Utils.findRequiredViewAsType(source, R.id.onlineStatusText, "field 'onlineStatusText'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.stopDuration = Utils.findRequiredViewAsType(source, R.id.stop_duration, "field 'stopDuration'", TextView.class);
    target.driver = Utils.findRequiredViewAsType(source, R.id.driver, "field 'driver'", TextView.class);
    // The field name and the id differ (sensorsList and sensors_grid), so renaming one does not
    // follow from the other.
    target.sensorsList = Utils.findRequiredViewAsType(source, R.id.sensors_grid, "field 'sensorsList'", ListViewForEmbeddingInScrollView.class);
    target.llServicesContainer = Utils.findRequiredViewAsType(source, R.id.linearLayout_services_container, "field 'llServicesContainer'", LinearLayout.class);
    target.lvfeisvServices = Utils.findRequiredViewAsType(source, R.id.listViewForEmbeddingInScrollView_services, "field 'lvfeisvServices'", ListViewForEmbeddingInScrollView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ObjectDetailsFragment target = this.target;
    // A second call throws rather than doing nothing, because the first call already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above trips on any later call.
    this.target = null;

    target.addressLabel = null;
    target.timeLabel = null;
    target.stopDurationLabel = null;
    target.driverLabel = null;
    target.sCommands = null;
    target.deviceName = null;
    target.onlineStatusIcon = null;
    target.onlineStatusText = null;
    target.address = null;
    target.time = null;
    target.stopDuration = null;
    target.driver = null;
    target.sensorsList = null;
    target.llServicesContainer = null;
    target.lvfeisvServices = null;
    target.loadingLayout = null;
    target.contentLayout = null;
  }
}
