/*
 * Base of the map screen: sets its layout and binding, holds the preferences, the device sensors
 * strip and the details bar with its navigation tabs, draws tinted vector icons as bitmaps, sends a
 * pending FCM token, and declares the cluster listeners the map screen implements.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.maps.android.clustering.ClusterManager;
import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.MyClusterItem;

import hugo.weaving.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MarkerClustering extends BaseActivity implements ClusterManager.OnClusterClickListener<MyClusterItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MyClusterItem>, ClusterManager.OnClusterItemClickListener<MyClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MyClusterItem> {
    private static final String TAG = MarkerClustering.class.getSimpleName();

    protected MyPreferenceManager prefs;

    /**
     * The tab shown in the details bar; MAP until another tab is chosen.
     */
    protected MapActivityHelper.NavigationItem mNavigationItem = MapActivityHelper.NavigationItem.MAP;

    @BindView(R.id.recyclerView_device_sensors)
    protected RecyclerView rvDeviceSensors;

    @BindView(R.id.sliding_navigation)
    RelativeLayout rlDetailsBar;
    @BindView(R.id.close_sliding_icon_layout)
    FrameLayout flCloseDetailsBar;
    @BindView(R.id.map_navigation_button)
    ImageView ivMapTab;
    @BindView(R.id.object_details_navigation_button)
    ImageView ivObjectDetailsTab;
    @BindView(R.id.history_navigation_button)
    ImageView ivHistoryTab;
    @BindView(R.id.notifications_navigation_button)
    ImageView ivNotificationsTab;

    @DebugLog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Binds the subclass's fields and these ones (its binding extends this class's binding).
        ButterKnife.bind(this);
        prefs = MainApplication.get().getPrefManager();

        changeNavigationIcon(mNavigationItem);
    }

    /**
     * Whether the sensors strip is shown with the details bar.
     */
    protected abstract boolean shouldShownDeviceSensors();

    /**
     * Makes {@code navigationItem} the current tab and tints its icon; the other tab icons turn
     * grey.
     */
    @DebugLog
    protected void changeNavigationIcon(MapActivityHelper.NavigationItem navigationItem) {
        mNavigationItem = navigationItem;

        int activeColor = ContextCompat.getColor(this, R.color.colorPrimary);
        int inactiveColor = ContextCompat.getColor(this, R.color.grey2);

        ivMapTab.setColorFilter(navigationItem == MapActivityHelper.NavigationItem.MAP ? activeColor : inactiveColor);
        ivObjectDetailsTab.setColorFilter(navigationItem == MapActivityHelper.NavigationItem.OBJECT_DETAILS ? activeColor : inactiveColor);
        ivHistoryTab.setColorFilter(navigationItem == MapActivityHelper.NavigationItem.HISTORY ? activeColor : inactiveColor);
        ivNotificationsTab.setColorFilter(navigationItem == MapActivityHelper.NavigationItem.NOTIFICATIONS ? activeColor : inactiveColor);
    }

    /**
     * Shows the details bar (tabs and close zone) and, when enabled, the sensors strip.
     */
    @DebugLog
    protected void showDeviceDetailsViews() {
        rlDetailsBar.setVisibility(View.VISIBLE);
        flCloseDetailsBar.setVisibility(View.VISIBLE);

        if (shouldShownDeviceSensors()) {
            rvDeviceSensors.setVisibility(View.VISIBLE);
        } else {
            rvDeviceSensors.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the details bar and the sensors strip.
     */
    @DebugLog
    protected void hideDeviceDetailsViews() {
        rlDetailsBar.setVisibility(View.GONE);
        flCloseDetailsBar.setVisibility(View.GONE);
        rvDeviceSensors.setVisibility(View.GONE);
    }

    /**
     * Draws the drawable (a vector drawable too) tinted with {@code color} into a bitmap of its
     * intrinsic size. Returns null when the drawable cannot be loaded.
     */
    @DebugLog
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int color) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        if (drawable == null) {
            Log.d(TAG, "getBitmapFromVectorDrawable: drawable == null");
            return null;
        }

        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);

        // A drawable without an intrinsic size reports -1; one pixel keeps createBitmap valid.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Sends the stored FCM token to the server, as FirebaseInstanceIDService does for a logged-in
     * user. A successful reply clears the pending flag; otherwise it stays set for the next try.
     */
    @DebugLog
    protected void sendFCMTokenToServer() {
        String api_key = prefs.getAPIKey();
        if (api_key == null) {
            Log.d(TAG, "sendFCMTokenToServer: not logged in, token stays pending");
            return;
        }

        Call<RefreshFCMTokenResult> call = API.get(this).refreshFCMToken(api_key,
                Lang.getCurrentLanguage(),
                prefs.getFCMToken());
        call.enqueue(new Callback<RefreshFCMTokenResult>() {
            @Override
            public void onResponse(Call<RefreshFCMTokenResult> call, Response<RefreshFCMTokenResult> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    RefreshFCMTokenResult result = response.body();
                    if (result != null) {
                        Log.d(TAG, "Refresh token success:" + result);
                        prefs.setIsFCMTokenRefreshed(false);
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(MarkerClustering.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "Refresh token fail: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    Toast.makeText(MarkerClustering.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RefreshFCMTokenResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                Toast.makeText(MarkerClustering.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
