/*
 * Robolectric tests that launch a signed-in driver onto a stored ride and then change system state
 * under it. A connectivity broadcast, sent after the shadow's active network changes, must toggle
 * the ride screen's connection banner and get the device token stored on the server again. The GPS
 * provider coming back while the location service runs must set Constants.IS_LOCATION_SKIP after a
 * delay, and a later fix must become a row of the route-point table.
 */
package com.minetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.minetro.booking.DataBaseHelper;
import com.minetro.common.Constants;
import com.minetro.others.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * The system's broadcasts (network, GPS) and the location service, as they reach the driver's ride screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void theNetworkComingBackHidesTheBannerAndAddsTheUserToTheSocketAgain() throws Exception {
        JSONObject driver = AppStart.signIn("driver", null);
        AppStart.storeDriverRide("arrived");
        Activity ride = AppStart.launch().get();
        View banner = ride.findViewById(R.id.check_connection_layout_locate_ride);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored; a null active network is how the
        // shadow models being offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The token is changed before reconnecting, so finding it on the server shows that the
        // reconnect itself sent the current token.
        Utils.savePreferenceValues(app, "device_token", "token-after-reconnect");
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        // The server is updated from the background, so the token is polled until it matches or
        // fifteen seconds pass.
        TestServer.waitFor(() -> TestServer.post("user_device_token", "user_id", driver.getString("id"))
                .getJSONObject("data")
                .getString("device_token").equals("token-after-reconnect"));
    }

    @Test
    public void afterTheGpsComesBackTheLocationServiceFixesMakeTheRoute() throws Exception {
        AppStart.signIn("driver", null);
        AppStart.storeDriverRide("start_journey");
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before the launch and the service's run, so turning it on afterwards is the
        // change under test.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppStart.launch();
        AppStart.runLocationService();
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();
        // The flag is still false right after the provider returns and true once ten seconds of
        // looper time have passed, so delayed work sets it rather than the change itself.
        assertFalse(Constants.IS_LOCATION_SKIP);
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Constants.IS_LOCATION_SKIP);

        AppStart.locate(11.5600, 104.9200);
        ShadowLooper.idleMainLooper();
        // The fix at 11.5600 must give exactly one row whose lat equals 11.56.
        assertEquals(1, DataBaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("select * from points_table where lat = ?", new String[] {"11.56"}).getCount());
    }
}
