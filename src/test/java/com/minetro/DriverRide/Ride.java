package com.minetro.DriverRide;

import static com.minetro.Phone.PICK_LAT;
import static com.minetro.Phone.PICK_LNG;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.minetro.AppStart;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.Login.HomeScreenActivityDriver;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * The driver's side of a ride on this phone: the location as the host gives it, the home screen gone online, and
 * the ride from the accepted offer to the checkout, with the customer's phone played by a test.
 */
public final class Ride {

    private Ride() {
    }

    /** LocationService running (as the host runs it) and a new fix at this place 5 s later. */
    public static void at(double lat, double lng) {
        AppStart.runLocationService();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        AppStart.locate(lat, lng);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches the GPS off or on, as the user does in the settings. */
    static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new driver signed in at this latitude (the pick-up's longitude) on the home screen, gone online by itself. */
    public static ActivityController<HomeScreenActivityDriver> online(String driverPhone, double lat) throws Exception {
        String id = AppStart.signIn("driver", driverPhone).getString("id");
        at(lat, PICK_LNG);
        ActivityController<HomeScreenActivityDriver> home = Robolectric.buildActivity(HomeScreenActivityDriver.class)
                .setup();
        TestServer.waitFor(() -> "online".equals(TestServer.post("get_all_user_data", "id_user", id)
                .getJSONObject("data").getString("online_status")));
        return home;
    }

    /**
     * A driver who went online 110 m from the pick-up and accepted the customer's booking from the offer dialog:
     * the ride screen that the home screen started, with its socket session.
     */
    static ActivityController<LocateRideDriver> accepted(String driverPhone, Phone customer) throws Exception {
        ActivityController<HomeScreenActivityDriver> home = online(driverPhone, PICK_LAT + 0.001);
        customer.book();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.accept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        TestServer.waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        ActivityController<LocateRideDriver> ride = Robolectric.buildActivity(LocateRideDriver.class,
                shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop().destroy();
        ride.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TestServer.settle(300);
        return ride;
    }

    /** An accepted ride that the driver, come to the pick-up, marked arrived and started. */
    static LocateRideDriver started(String driverPhone, Phone customer) throws Exception {
        LocateRideDriver ride = accepted(driverPhone, customer).get();
        at(PICK_LAT, PICK_LNG);
        ride.findViewById(R.id.arrived_btn).performClick();
        customer.next("justarrived");
        TestServer.settle(300);
        ride.findViewById(R.id.start_jurney_area).performClick();
        customer.next("ridestart");
        TestServer.settle(300);
        return ride;
    }

    /** Ends the ride with this extra charge (storage permission granted); the fare that the customer got, if given. */
    static JSONObject checkout(LocateRideDriver ride, String extraCharge, Phone customer) throws Exception {
        shadowOf(ride.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ride.findViewById(R.id.checkout_layout).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extra_charge_edittext)).setText(extraCharge);
        tapInDialog(R.id.submit_text);
        if (customer == null) {
            return null;
        }
        JSONObject fare = customer.next("checkout");
        TestServer.settle(300);
        return fare;
    }

    /** Taps the button of that id in the newest dialog on screen that has it. */
    public static void tapInDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                shown.get(i).findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog with that button");
    }
}
