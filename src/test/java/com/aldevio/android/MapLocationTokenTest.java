/*
 * Tests two MapActivity flows against a MockWebServer that answers every device request with an
 * empty list, so no devices are drawn. myLocation walks the permission request, with and without
 * the rationale dialog, then the switch picking the most accurate fix and the GPS-disabled dialog.
 * pushToken follows a refreshed FCM token: stored and marked pending while logged out, sent when
 * logged in, retried on resume after a failure, and sent at once when refreshed while logged in.
 * The mock answers fcm_token with the status in tokenStatus, which the test changes between sends.
 */
package com.aldevio.android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Checkable;

import com.aldevio.android.utils.FirebaseInstanceIDService;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.iid.FirebaseInstanceId;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.aldevio.android.MapDrawersTest.near;
import static com.aldevio.android.MapDrawersTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My location and the push token, against a quiet MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTokenTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Rule
    public MockWebServer mock = new MockWebServer();
    /**
     * Read by the mock's dispatcher thread while the test thread changes it, hence volatile.
     */
    private volatile int tokenStatus = 200;
    private final Application app = RuntimeEnvironment.getApplication();
    private final MyPreferenceManager prefs = MainApplication.get().getPrefManager();

    @Before
    public void backend() {
        // Empty device list; fcm_token answers tokenStatus with status 1; every other path gets
        // empty geofences.
        MapDrawersTest.useMock(mock, "[]", path -> path.contains("fcm_token") ? new MockResponse().setResponseCode(tokenStatus).setBody("{\"status\":1}") : null);
    }

    /**
     * Skips requests to other paths until an fcm_token request arrives, waiting up to 5 s for
     * each, and returns its body.
     */
    private String sentToken() throws InterruptedException {
        RecordedRequest r;
        do {
            r = mock.takeRequest(5, TimeUnit.SECONDS);
        } while (!r.getPath().contains("fcm_token"));
        return r.getBody().readUtf8();
    }

    /**
     * A fix with the given accuracy; a smaller value means a more accurate fix.
     */
    static Location fix(String provider, double lat, double lng, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        return fix;
    }

    /** My location: permission request (rationale dialog when due, denial toast), GPS-disabled dialog, camera to the most accurate fix. */
    @Test
    public void myLocation() {
        // Logged in but with no location permission, so the activity asks for it on start.
        MapDrawersTest.logIn();
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        TestSupport.mapOf(c.get());
        TestSupport.waitFor("the permission request", () -> shadowOf(c.get()).getLastRequestedPermission() != null);
        // Without a rationale flag the request comes with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Answering with a denial shows the location_disabled toast.
        c.get().onRequestPermissionsResult(MapActivity.MY_PERMISSIONS_REQUEST_LOCATION, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.location_disabled), ShadowToast.getTextOfLatestToast());
        MapNavigationTest.drawerOf(c.get());
        c.pause().stop().destroy();

        // With the rationale flag set, the next activity shows the explanation first and requests
        // nothing until its positive button is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        ActivityController<MapActivity> c2 = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity a = c2.get();
        GoogleMap map = TestSupport.mapOf(a);
        TestSupport.waitFor("the rationale", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.location_permission_explanation), text(rationale.getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(a).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the permission request", () -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(MapActivity.MY_PERMISSIONS_REQUEST_LOCATION, request.requestCode);
        assertArrayEquals(new String[]{FINE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(FINE);
        // The grant is recorded before the result is delivered, so enabling my location on the map
        // is allowed.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Network fix with accuracy 10 versus GPS fix with accuracy 50: the network fix is chosen,
        // so the camera goes to (52.2, 13.2).
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 52.2, 13.2, 10));
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.1, 13.1, 50));
        View toggle = a.findViewById(R.id.tintableSwitch_show_my_location);
        toggle.performClick();
        assertTrue(near(map.getCameraPosition().target, 52.2, 13.2));
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertTrue(((Checkable) toggle).isChecked());

        // With GPS disabled, the first click turns the switch off; the second fails to turn it on,
        // leaves it unchecked and shows the GPS-disabled dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        toggle.performClick();
        toggle.performClick();
        assertFalse(((Checkable) toggle).isChecked());
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.gps_disabled_description), text(gps.getWindow().getDecorView(), android.R.id.message));
        // The positive button opens the system location settings for result.
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the location settings", () -> {
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            return next != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.intent.getAction());
        });
        c2.pause().stop().destroy();
    }

    /** Push token: a refreshed token is stored, pending when logged out, sent when logged in; onResume resends a pending one until a success clears it. */
    @Test
    public void pushToken() throws Exception {
        // The token that the refresh below is expected to store and send.
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(token, prefs.getFCMToken());
        assertTrue(prefs.getIsFCMTokenRefreshed());
        // Logged out at this point, so the token stays pending and no request reaches the mock.
        assertEquals(0, mock.getRequestCount());

        MapDrawersTest.logIn();
        // The first send fails with 500, so the pending flag must survive.
        tokenStatus = 500;
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        assertTrue(sentToken().contains("token=" + token));
        TestSupport.waitFor("the error", () -> app.getString(R.string.errorHappened).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prefs.getIsFCMTokenRefreshed());
        tokenStatus = 200;
        // Pause and resume trigger onResume, which resends the pending token; this time it
        // succeeds and carries the user's key.
        c.pause().resume();
        assertTrue(sentToken().contains("user_api_hash=k"));
        TestSupport.waitFor("the pending flag to clear", () -> !prefs.getIsFCMTokenRefreshed());
        c.pause().stop().destroy();

        // Refreshed while logged in, the token is sent at once and the pending flag stays false.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertTrue(sentToken().contains("token=" + token));
        assertFalse(prefs.getIsFCMTokenRefreshed());
    }
}
