/*
 * Connects MapActivity's annotated view fields to the views of the map layout and later clears
 * them. It extends MarkerClustering_ViewBinding, which binds the superclass's fields first.
 */
package com.aldevio.android;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.aldevio.android.custom.NonScrollExpandableListView;
import com.aldevio.android.custom.TintableSwitch;
import com.aldevio.android.utils.MarkerClustering_ViewBinding;
import com.aldevio.android.utils.MyGridView;

/**
 * Mirrors the parent binder: the constructor binds the superclass's views first and then this
 * class's, and unbind clears this class's fields before calling super.
 */
public class MapActivity_ViewBinding extends MarkerClustering_ViewBinding {
  /**
   * This is kept apart from the superclass's own reference; it goes null after unbind and is
   * checked so that a second unbind is refused.
   */
  private MapActivity target;

  @UiThread
  public MapActivity_ViewBinding(MapActivity target) {
    // Uses the window's decor view as the root, so every id must be inside the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapActivity_ViewBinding(MapActivity target, View source) {
    // Runs first, so a missing id in the superclass's bindings throws before any MapActivity field
    // is set.
    super(target, source);

    this.target = target;

    // Every lookup below throws if its id is absent under source or the view is not of the given
    // class; the string names the field in that message. If one fails partway, the fields bound
    // earlier keep their views.
    target.openDrawerButton = Utils.findRequiredViewAsType(source, R.id.open_drawer_button, "field 'openDrawerButton'", ImageView.class);
    target.closeDrawerButton = Utils.findRequiredViewAsType(source, R.id.close_drawer_button, "field 'closeDrawerButton'", ImageView.class);
    target.ivDashboardLogo = Utils.findRequiredViewAsType(source, R.id.imageView_dashboard_logo, "field 'ivDashboardLogo'", ImageView.class);
    target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", FrameLayout.class);
    target.updatetimer = Utils.findRequiredViewAsType(source, R.id.updatetimer, "field 'updatetimer'", TextView.class);
    target.notifications = Utils.findRequiredViewAsType(source, R.id.notifications, "field 'notifications'", ImageView.class);
    target.menuDrawer = Utils.findRequiredViewAsType(source, R.id.menu_drawer, "field 'menuDrawer'", LinearLayout.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", TextView.class);
    // The type is the custom NonScrollExpandableListView, so the layout must use that class under
    // expandable_list; a plain ExpandableListView would fail the type check.
    target.expandable_list = Utils.findRequiredViewAsType(source, R.id.expandable_list, "field 'expandable_list'", NonScrollExpandableListView.class);
    // The field gridview is bound to id gridview1; the name and the id differ.
    target.gridview = Utils.findRequiredViewAsType(source, R.id.gridview1, "field 'gridview'", MyGridView.class);
    // This is the support-library DrawerLayout, so the layout must use that class under
    // drawer_layout.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.logoutButton = Utils.findRequiredViewAsType(source, R.id.logout_button, "field 'logoutButton'", TextView.class);
    // content_layout and nodata_layout are bound as plain View, so any view class is accepted
    // under those ids.
    target.content_layout = Utils.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.nodata_layout = Utils.findRequiredView(source, R.id.nodata_layout, "field 'nodata_layout'");
    target.logoutButtonEmptyList = Utils.findRequiredViewAsType(source, R.id.logout_button_empty_list, "field 'logoutButtonEmptyList'", TextView.class);
    // Two fragment hosts are bound: this one and full_screen_fragment_container further down, each
    // under its own id.
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.objectDetailsNavigationButton = Utils.findRequiredViewAsType(source, R.id.object_details_navigation_button, "field 'objectDetailsNavigationButton'", ImageView.class);
    target.mapNavigationButton = Utils.findRequiredViewAsType(source, R.id.map_navigation_button, "field 'mapNavigationButton'", ImageView.class);
    target.historyNavigationButton = Utils.findRequiredViewAsType(source, R.id.history_navigation_button, "field 'historyNavigationButton'", ImageView.class);
    target.slidingNavigation = Utils.findRequiredViewAsType(source, R.id.sliding_navigation, "field 'slidingNavigation'", RelativeLayout.class);
    // The field and its id differ here: closeSlidingNavLayout reads close_sliding_icon_layout.
    target.closeSlidingNavLayout = Utils.findRequiredViewAsType(source, R.id.close_sliding_icon_layout, "field 'closeSlidingNavLayout'", FrameLayout.class);
    target.rlLogoutButtonEmptyListContainer = Utils.findRequiredViewAsType(source, R.id.logout_button_empty_list_container, "field 'rlLogoutButtonEmptyListContainer'", RelativeLayout.class);
    target.fullScreenFragmentContainer = Utils.findRequiredViewAsType(source, R.id.full_screen_fragment_container, "field 'fullScreenFragmentContainer'", FrameLayout.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", LinearLayout.class);
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footer_layout, "field 'footerLayout'", LinearLayout.class);
    // Bound as a plain View, so any view class may sit under close_clickzone.
    target.closeClickZone = Utils.findRequiredView(source, R.id.close_clickzone, "field 'closeClickZone'");
    // The field name says notifications, but the id is events_close_clickzones_layout.
    target.notificationsCloseClickzoneLayout = Utils.findRequiredViewAsType(source, R.id.events_close_clickzones_layout, "field 'notificationsCloseClickzoneLayout'", RelativeLayout.class);
    // Only the zoom-out and center-in images are bound from the map controls.
    target.ivZoomOut = Utils.findRequiredViewAsType(source, R.id.imageView_zoom_out, "field 'ivZoomOut'", ImageView.class);
    target.ivCenterIn = Utils.findRequiredViewAsType(source, R.id.imageView_center_in, "field 'ivCenterIn'", ImageView.class);
    // The four map types each get a RelativeLayout container; each type's ImageView and TextView
    // pair follows.
    target.rlMapTypeNormalContainer = Utils.findRequiredViewAsType(source, R.id.relativeLayout_map_type_normal_container, "field 'rlMapTypeNormalContainer'", RelativeLayout.class);
    target.rlMapTypeHybridContainer = Utils.findRequiredViewAsType(source, R.id.relativeLayout_map_type_hybrid_container, "field 'rlMapTypeHybridContainer'", RelativeLayout.class);
    target.rlMapTypeSatelliteContainer = Utils.findRequiredViewAsType(source, R.id.relativeLayout_map_type_satellite_container, "field 'rlMapTypeSatelliteContainer'", RelativeLayout.class);
    target.rlMapTypeTerrainContainer = Utils.findRequiredViewAsType(source, R.id.relativeLayout_map_type_terrain_container, "field 'rlMapTypeTerrainContainer'", RelativeLayout.class);
    target.ivMapTypeNormal = Utils.findRequiredViewAsType(source, R.id.imageView_map_type_normal, "field 'ivMapTypeNormal'", ImageView.class);
    target.tvMapTypeNormal = Utils.findRequiredViewAsType(source, R.id.textView_map_type_normal, "field 'tvMapTypeNormal'", TextView.class);
    target.ivMapTypeHybrid = Utils.findRequiredViewAsType(source, R.id.imageView_map_type_hybrid, "field 'ivMapTypeHybrid'", ImageView.class);
    target.tvMapTypeHybrid = Utils.findRequiredViewAsType(source, R.id.textView_map_type_hybrid, "field 'tvMapTypeHybrid'", TextView.class);
    target.ivMapTypeSatellite = Utils.findRequiredViewAsType(source, R.id.imageView_map_type_satellite, "field 'ivMapTypeSatellite'", ImageView.class);
    target.tvMapTypeSatellite = Utils.findRequiredViewAsType(source, R.id.textView_map_type_satellite, "field 'tvMapTypeSatellite'", TextView.class);
    target.ivMapTypeTerrain = Utils.findRequiredViewAsType(source, R.id.imageView_map_type_terrain, "field 'ivMapTypeTerrain'", ImageView.class);
    target.tvMapTypeTerrain = Utils.findRequiredViewAsType(source, R.id.textView_map_type_terrain, "field 'tvMapTypeTerrain'", TextView.class);
    // The five switches use the custom TintableSwitch type; a standard Switch under these ids
    // would fail the type check.
    target.tsShowSensors = Utils.findRequiredViewAsType(source, R.id.tintableSwitch_show_device_sensors, "field 'tsShowSensors'", TintableSwitch.class);
    target.tsShowTails = Utils.findRequiredViewAsType(source, R.id.tintableSwitch_show_tails, "field 'tsShowTails'", TintableSwitch.class);
    target.tsShowGeofences = Utils.findRequiredViewAsType(source, R.id.tintableSwitch_show_geofences, "field 'tsShowGeofences'", TintableSwitch.class);
    target.tsEnableAutoZoom = Utils.findRequiredViewAsType(source, R.id.tintableSwitch_enable_auto_zoom, "field 'tsEnableAutoZoom'", TintableSwitch.class);
    target.tsShowMyLocation = Utils.findRequiredViewAsType(source, R.id.tintableSwitch_show_my_location, "field 'tsShowMyLocation'", TintableSwitch.class);
    // The hide and show images for map settings are bound as two separate ImageViews.
    target.ivHideMapSettings = Utils.findRequiredViewAsType(source, R.id.imageView_hide_map_settings, "field 'ivHideMapSettings'", ImageView.class);
    target.ivShowMapSettings = Utils.findRequiredViewAsType(source, R.id.imageView_show_map_settings, "field 'ivShowMapSettings'", ImageView.class);
    // The field name differs from its id: sortByABCButton is the ImageView under sort_button.
    target.sortByABCButton = Utils.findRequiredViewAsType(source, R.id.sort_button, "field 'sortByABCButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is nulled, so the clearing below works on that reference.
    MapActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only this class's fields are cleared here, in the same order they were bound; the superclass
    // binding is left to super.unbind.
    target.openDrawerButton = null;
    target.closeDrawerButton = null;
    target.ivDashboardLogo = null;
    target.rightDrawer = null;
    target.updatetimer = null;
    target.notifications = null;
    target.menuDrawer = null;
    target.badge = null;
    target.expandable_list = null;
    target.gridview = null;
    target.drawerLayout = null;
    target.logoutButton = null;
    target.content_layout = null;
    target.nodata_layout = null;
    target.logoutButtonEmptyList = null;
    target.fragmentContainer = null;
    target.objectDetailsNavigationButton = null;
    target.mapNavigationButton = null;
    target.historyNavigationButton = null;
    target.slidingNavigation = null;
    target.closeSlidingNavLayout = null;
    target.rlLogoutButtonEmptyListContainer = null;
    target.fullScreenFragmentContainer = null;
    target.controlLayout = null;
    target.footerLayout = null;
    target.closeClickZone = null;
    target.notificationsCloseClickzoneLayout = null;
    target.ivZoomOut = null;
    target.ivCenterIn = null;
    target.rlMapTypeNormalContainer = null;
    target.rlMapTypeHybridContainer = null;
    target.rlMapTypeSatelliteContainer = null;
    target.rlMapTypeTerrainContainer = null;
    target.ivMapTypeNormal = null;
    target.tvMapTypeNormal = null;
    target.ivMapTypeHybrid = null;
    target.tvMapTypeHybrid = null;
    target.ivMapTypeSatellite = null;
    target.tvMapTypeSatellite = null;
    target.ivMapTypeTerrain = null;
    target.tvMapTypeTerrain = null;
    target.tsShowSensors = null;
    target.tsShowTails = null;
    target.tsShowGeofences = null;
    target.tsEnableAutoZoom = null;
    target.tsShowMyLocation = null;
    target.ivHideMapSettings = null;
    target.ivShowMapSettings = null;
    target.sortByABCButton = null;

    // Called last, so release mirrors the constructor: this class's fields go first, then the
    // superclass binding.
    super.unbind();
  }
}
