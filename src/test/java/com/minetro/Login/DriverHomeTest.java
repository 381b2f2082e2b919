/*
 * Tests the driver's home screen. The first test places a signed-in driver 11 km north of the
 * other tests, with a second driver online nearby. It checks the profile fields, the two map
 * markers and the credit after an 8,000 top-up and a pause and resume. The second test takes a
 * driver offline, drains the credit, and checks that going online is refused with a toast, in both
 * preferences and server data. The map helper fetches the GoogleMap from the fragment, and
 * onlineStatus reads the server's stored status.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.minetro.AppStart;
import com.minetro.DriverRide.Ride;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The driver's home screen: profile, map, account refresh, going online and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverHomeTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void theHomeShowsTheProfileOwnPositionNearbyDriversAndTheRefreshedAccount() throws Exception {
        double lat = Phone.PICK_LAT + 0.1;  // 11 km north, away from the other tests' drivers
        new Phone("driver", "073000001", lat + 0.0027, Phone.PICK_LNG);  // online 300 m away
        JSONObject driver = AppStart.signIn("driver", "073000002");
        // Set before the activity is built, so the home screen starts at this position.
        Ride.at(lat, Phone.PICK_LNG);
        ActivityController<HomeScreenActivityDriver> c = Robolectric.buildActivity(HomeScreenActivityDriver.class).setup();
        HomeScreenActivityDriver home = c.get();

        // The name and the plate both come from the account's phone number, as built by the test
        // sign-in.
        assertEquals("Sok 073000002", text(home, R.id.name));
        assertEquals("PP-073000002", text(home, R.id.plate_no));
        assertTrue(text(home, R.id.gender_and_date).startsWith("Male, " + home.getString(R.string.expiry_on)));
        assertEquals("10", text(home, R.id.ten_credit));  // the starting credit: 40,000 KHR
        // Two markers are expected, and in this order: the driver's own marker first, then the
        // nearby online driver.
        TestServer.waitFor(() -> map(home).getMarkers().size() == 2);
        assertEquals(List.of(R.drawable.drop_off_marker, R.drawable.standard_driver), map(home).getMarkers().stream()
                .map(Marker::getIconResource).collect(Collectors.toList()));
        // The second marker is the other driver, 0.0027 degrees north.
        assertEquals(lat + 0.0027, map(home).getMarkers().get(1).getPosition().latitude, 1e-9);

        TestServer.get().addCredit(driver.getString("id"), 8000);
        // Pausing and resuming makes the screen refresh the account: 40,000 + 8,000 = 48,000 KHR,
        // shown as 12.
        c.pause().resume();
        TestServer.waitFor(() -> text(home, R.id.ten_credit).equals("12"));
        assertEquals("48,000", text(home, R.id.points_value));
    }

    @Test
    public void theDriverGoesOfflineAndCannotGoOnlineWithoutCredit() throws Exception {
        ActivityController<HomeScreenActivityDriver> c = Ride.online("073000003", Phone.PICK_LAT);  // with credit
        HomeScreenActivityDriver home = c.get();
        // The preferences hold the signed-in user's JSON and the online flag that the screen
        // writes.
        SharedPreferences pref = home.getSharedPreferences("minetro_pref", 0);
        JSONObject driver = new JSONObject(pref.getString("useremaildata", ""));
        assertEquals("online", onlineStatus(driver));

        home.findViewById(R.id.offline).performClick();
        // Going offline is first seen in the preference, and is then checked on the server.
        TestServer.waitFor(() -> "offline".equals(pref.getString("driveronoff", "")));
        assertEquals("offline", onlineStatus(driver));

        // Subtracting the starting 40,000 leaves a balance of 0.
        TestServer.get().addCredit(driver.getString("id"), -40000);  // the credit is used up
        c.pause().resume();
        // Lets the resumed screen finish its account refresh before Online is pressed.
        TestServer.settle(300);
        home.findViewById(R.id.online).performClick();
        assertEquals(home.getString(R.string.credit_balance), ShadowToast.getTextOfLatestToast());
        // Waits again so that a late status change would show up in the two checks below.
        TestServer.settle(300);
        assertEquals("offline", pref.getString("driveronoff", ""));
        assertEquals("offline", onlineStatus(driver));
    }

    private static String text(HomeScreenActivityDriver home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(HomeScreenActivityDriver home) {
        // A one-element array lets the callback's lambda store the map, since it cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_driver)).getMapAsync(m -> map[0] = m);
        // Idling the main looper runs the getMapAsync callback before the map is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    private static String onlineStatus(JSONObject driver) throws Exception {
        return TestServer.post("get_all_user_data", "id_user", driver.getString("id"))
                .getJSONObject("data").getString("online_status");
    }
}
