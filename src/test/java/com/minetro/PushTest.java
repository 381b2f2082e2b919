/*
 * Robolectric tests that hand Firebase-style data maps to the app through AppStart.push and check
 * what each one changes: dialogs on the screen in front, the ride stored in the booking_pref
 * preferences, posted notifications, the signed-in user and the next screen started. Each test
 * signs in an account on the shared TestServer, which startServer brings up first. Some tests
 * build the push maps by hand with rideAccepted and fare. Others let the server produce them
 * through a real booking or sign-in and replay the pushes it queued for the account.
 */
package com.minetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.minetro.Login.Activity_Book;
import com.minetro.Login.Searching_For_Driver_Now_Activity;
import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.Language_Change.SelectLangugageActivity;
import com.minetro.Login.Rate_Driver_Activity;
import com.minetro.others.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Firebase pushes as the host delivers them, to the screen in front (a local broadcast) or as notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // TestServer.get starts the server once and sets the minetro.server, minetro.socket and
        // minetro.maps system properties, so it must run before any test launches the app.
        TestServer.get();
    }

    @Test
    public void aRideAcceptedOnTheSearchingScreenShowsTheDriverThenTheRide() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        Bundle ride = new Bundle();
        // Each of these extras is put as an empty string only so that the key is present; the
        // customer, places, vehicle, payment and type below carry the real values.
        for (String key : new String[]{"promocode", "promo_user", "promo_amount", "promo_type", "payment_mode_promo",
                "promo_kms", "promo_vehicle_type", "message", "booking_id", "booking_time", "rating", "profilepic"}) {
            ride.putString(key, "");
        }
        ride.putString("customer_id", customer.getString("id"));
        ride.putString("pickuplat", "11.5564");
        ride.putString("pickuplong", "104.9282");
        ride.putString("dropofflat", "11.5449");
        ride.putString("dropofflong", "104.8922");
        ride.putString("vehicle", "1");
        ride.putString("cashtype", "cash");
        ride.putString("driverid", "0");
        ride.putString("type", "current");
        // The searching screen is opened with the ride as its extras after the app has launched,
        // so the push below reaches it while it is in front.
        Activity searching = AppStart.follow(new Intent(app, Searching_For_Driver_Now_Activity.class).putExtras(ride),
                AppStart.launch()).get();
        AppStart.push(rideAccepted());
        // Accepting shows a dialog instead of leaving at once; the next screen starts only after
        // its dismiss text is clicked.
        Dialog found = ShadowDialog.getLatestDialog();
        assertTrue(found.isShowing());
        found.findViewById(R.id.dissmiss_text).performClick();
        Intent next = shadowOf(searching).getNextStartedActivity();
        assertEquals(Activity_Book.class.getName(), next.getComponent().getClassName());
        // The accepted ride is saved as JSON in booking_pref, and driver_id 77 is the value that
        // rideAccepted sends, so the push's fields reached the stored ride.
        assertEquals("77", new JSONObject(app.getSharedPreferences("booking_pref", 0).getString("booking_data", ""))
                .getString("driver_id"));
    }

    @Test
    public void rideEventsOutsideTheRideScreenMoveTheStoredRideAndTheirNotificationOpensTheReceipt() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        String id = customer.getString("id");
        // A driver phone at the pickup point books a current cash ride for the customer and checks
        // it out with 3.5, so the server queues that ride's pushes for the customer.
        Phone driver = new Phone("driver", null, Phone.PICK_LAT, Phone.PICK_LNG);
        JSONObject fare = driver.checkout(driver.book(customer, "current", "", "cash"), id, "3.5");
        for (Map<String, String> push : TestServer.get().pushes(id)) {  // the server's, as the app is away
            // The accepted push is not replayed but written straight into the stored ride with
            // status not_arrived; pushes of type normal are skipped, and every other one is
            // delivered as it came.
            if (push.get("type").equals("ride_accepted")) {
                AppStart.storeRide(new JSONObject(push), "not_arrived");
            } else if (!push.get("type").equals("normal")) {
                AppStart.push(push);
            }
        }
        assertEquals("CHECKOUT", app.getSharedPreferences("booking_pref", 0).getString("booking_status", ""));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the ids the app posts them under: 12 must carry the
        // driver-arrived text.
        assertEquals(app.getString(R.string.your_driver_arrived),
                shadowOf(shadowOf(notifications).getNotification(12)).getContentText());
        Intent tap = shadowOf(shadowOf(notifications).getNotification(17).contentIntent).getSavedIntent();
        Activity screen = AppStart.follow(tap, null).get();
        assertTrue(screen.toString(), screen instanceof Rate_Driver_Activity);
        // The receipt's stored fare must equal the totalTravelingCharge that the checkout call
        // returned.
        assertEquals(fare.getString("totalTravelingCharge"), new JSONObject(app.getSharedPreferences("booking_pref", 0)
                .getString("booking_data", "")).getString("totalTravelingCharge"));
    }

    @Test
    public void aRefusedCardPaymentReachesTheRatingScreen() throws Exception {
        AppStart.signIn("customer", null);
        // A checked-out ride is stored first; as StartTest shows, such a customer launches on the
        // rating screen, which is then in front when the refused payment arrives.
        AppStart.storeRide(new JSONObject(rideAccepted()).put("totalwithoutpromo", "5000"), "CHECKOUT");
        AppStart.launch();
        Map<String, String> refused = fare("gateway_rejected", "card");
        // fare returns a HashMap copy, so these keys can be added; booking_id 5 matches the stored
        // ride.
        refused.putAll(Map.of("booking_id", "5", "transaction_message", "Card declined"));
        AppStart.push(refused);
        // The failure dialog is expected only once up to a second of main-looper time has passed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.payment_failed_customer),
                ((TextView) failed.findViewById(R.id.dummy_msg)).getText().toString());
    }

    @Test
    public void aSignInOnAnotherPhoneSignsOutHereThroughTheLogoutPush() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        ActivityController<? extends Activity> home = AppStart.launch();
        // A second of real time with the looper running lets the app's start-up work with the
        // server finish before the other phone signs in.
        TestServer.settle(1000);
        TestServer.post("signin", "type", "customer", "email", customer.getString("email"), "password",
                TestServer.PASSWORD, "device_id", "another-phone");
        List<Map<String, String>> pushes = TestServer.get().pushes(customer.getString("id"));
        // The test takes the last entry, as the logout caused by the second sign-in is the newest
        // push queued for this account.
        AppStart.push(pushes.get(pushes.size() - 1));
        assertEquals("", Utils.getPreferenceValues(app, "useremaildata"));
        Activity screen = AppStart.follow(null, home).get();
        assertTrue(screen.toString(), screen instanceof SelectLangugageActivity);
    }

    @Test
    public void anAdvanceRideThatStartsTakesTheDriverFromHomeToTheRide() throws Exception {
        AppStart.signIn("driver", null);
        Activity home = AppStart.launch().get();
        Map<String, String> started = new HashMap<>();
        for (String key : new String[]{"customerid", "customer_mesage", "dropoflocation", "customer_name", "rating",
                "profilepic", "phoneno", "booking_time", "paymentmode"}) {
            started.put(key, "1");
        }
        started.putAll(Map.of("type", "start_advance_ride", "booking_id", "8", "pickuplat", "11.5564",
                "pickuplong", "104.9282", "dropofflat", "11.5449", "dropofflong", "104.8922"));
        AppStart.push(started);
        assertEquals("not_arrived", app.getSharedPreferences("booking_pref", 0).getString("booking_status", ""));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.advance_ride_start_msg),
                ((TextView) popup.findViewById(R.id.dummy_msg)).getText().toString());
        // Dismissing the popup and then running the looper is what starts the driver's ride
        // screen.
        popup.findViewById(R.id.dismiss_arrived).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LocateRideDriver.class.getName(), next.getComponent().getClassName());
    }

    /** The fare breakdown of a ride of 6000 KHR that a checkout or a refused payment carries. */
    private static Map<String, String> fare(String type, String paymentMode) {
        // Map.of takes at most ten pairs and gives an unmodifiable map, so the four named values
        // are copied into a HashMap, which then takes the eleven zero fields and lets callers add
        // more.
        Map<String, String> m = new HashMap<>(Map.of("type", type, "payment_mode", paymentMode,
                "totalTravelingCharge", "6000", "totalwithoutpromo", "6000"));
        for (String key : new String[]{"extra_charges", "promoamount", "havecredit", "promo_code", "totalWaitingMinutes",
                "extra_surge_charge", "transaction_charge", "totalWaitingCharge", "promo_kms", "route_id", "tencredits"}) {
            m.put(key, "0");
        }
        return m;
    }

    private static Map<String, String> rideAccepted() {
        // driver_id 77 and booking_id 5 are the values the tests check against the stored ride.
        Map<String, String> m = new HashMap<>();
        m.put("type", "ride_accepted");
        m.put("booking_id", "5");
        m.put("driver_id", "77");
        m.put("name", "Vuthy");
        m.put("phone_number", "012345678");
        m.put("car_model", "Toyota");
        m.put("model_name", "Camry");
        m.put("plate_number", "2A-1234");
        m.put("image", "");
        m.put("ratings", "4.5");
        m.put("car_type", "1");
        m.put("pickuplat", "11.5564");
        m.put("pickuplong", "104.9282");
        m.put("dropofflat", "11.5449");
        m.put("dropofflong", "104.8922");
        return m;
    }
}
