/*
 * Connects AllEventsFragment's annotated view fields to the views of its layout and later clears
 * them.
 */
package com.aldevio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldevio.android.R;

/**
 * Every view is bound in the constructor. unbind may be called once; a second call throws.
 */
public class AllEventsFragment_ViewBinding implements Unbinder {
  /**
   * A null target means the bindings have been cleared, and the unbind guard relies on this.
   */
  private AllEventsFragment target;

  /**
   * Each required lookup throws IllegalStateException, naming the quoted field, when the layout
   * lacks that id or the view there has another type.
   */
  @UiThread
  public AllEventsFragment_ViewBinding(AllEventsFragment target, View source) {
    this.target = target;

    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'pbLoading'", ProgressBar.class);
    target.srlContainer = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout_container, "field 'srlContainer'", SwipeRefreshLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rvList'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.textView_no_data, "field 'tvNoData'", TextView.class);
    target.tvFailedToDownloadData = Utils.findRequiredViewAsType(source, R.id.textView_failed_to_download_data, "field 'tvFailedToDownloadData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllEventsFragment target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference to the fragment is dropped first, so this binding stops holding it.
    this.target = null;

    // Nulling the fields lets the old views be freed while the fragment object lives on.
    target.pbLoading = null;
    target.srlContainer = null;
    target.rvList = null;
    target.tvNoData = null;
    target.tvFailedToDownloadData = null;
  }
}
