/*
 * Robolectric tests of the driver's side after the checkout. A ride is started and checked out
 * through the Ride helper, and the receipt screen it launches is built from that intent. The
 * customer's Phone and the in-process TestServer are then queried to confirm the payment, the
 * stored booking status and the rating. The second test drains the customer's credit first, so the
 * receipt falls back to cash.
 */
package com.minetro.DriverRide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.RatingBar;
import android.widget.TextView;

import com.minetro.Phone;
import com.minetro.R;
import com.minetro.Login.LauncherActivity;
import com.minetro.Login.Rate_Driver_Activity;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * After the checkout: the driver collects the fare (Rate_Driver_Activity's receipt) and rates the customer.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverPaymentTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared server once for the class, before any test builds a Phone or a ride.
        TestServer.get();
    }

    @Test
    public void theReceivedFareIsPaidAndTheCustomerRated() throws Exception {
        Phone customer = new Phone("customer", "072000001", Phone.PICK_LAT, Phone.PICK_LNG);
        LocateRideDriver ride = Ride.started("072000002", customer);
        JSONObject fare = Ride.checkout(ride, "", customer);
        // The activity the checkout started is built here from its intent, as the system would
        // start it.
        Rate_Driver_Activity rate = Robolectric.buildActivity(Rate_Driver_Activity.class,
                shadowOf(ride).getNextStartedActivity()).setup().get();
        SharedPreferences booking = rate.getSharedPreferences("booking_pref", 0);

        TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.total_txt);
        // The receipt shows the server's plain "5500" grouped with a comma and prefixed by the
        // riel sign.
        assertEquals(rate.getString(R.string.total) + " ៛" + "5,500", total.getText().toString());
        assertEquals("5500", fare.getString("totalTravelingCharge"));
        Ride.tapInDialog(R.id.dismiss_txt);  // "received"
        assertEquals("5500", customer.next("makepayment").getString("amount"));
        // The status update arrives asynchronously, so the clock is settled before booking_pref is
        // read.
        TestServer.settle(300);
        assertEquals("PAYMENTDONE", booking.getString("booking_status", ""));
        JSONObject done = TestServer.post("get_booking_list", "id_user", customer.id)
                .getJSONArray("data").getJSONObject(0);
        assertTrue(done.getString("route_image").endsWith(".png"));  // the map's snapshot, uploaded at the checkout

        // A submit with no stars given is refused with the rate_us toast. The second submit goes
        // through only after a rating of 4 and a feedback choice.
        rate.findViewById(R.id.Submit_Rating).performClick();
        assertEquals(rate.getString(R.string.rate_us), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.ratingBar_driver)).setRating(4);
        rate.findViewById(R.id.navigation_and_attitude).performClick();
        rate.findViewById(R.id.Submit_Rating).performClick();
        // peek waits without consuming the started intent, so the getNextStartedActivity call
        // below still finds it.
        TestServer.waitFor(() -> shadowOf(rate).peekNextStartedActivity() != null);
        assertEquals(rate.getString(R.string.rating_submitted), ShadowToast.getTextOfLatestToast());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4", TestServer.post("get_all_user_data", "id_user", customer.id)
                .getJSONObject("data").getString("rating"));
    }

    @Test
    public void aCreditRideTheCustomerCannotPayIsCollectedInCash() throws Exception {
        Phone customer = new Phone("customer", "072000003", Phone.PICK_LAT, Phone.PICK_LNG);
        TestServer.get().addCredit(customer.id, -18000);  // 2,000 KHR of TEN credit left
        customer.payment = "credit";
        LocateRideDriver ride = Ride.started("072000004", customer);
        // The checkout reports no usable credit for this fare.
        assertEquals("0", Ride.checkout(ride, "", customer).getString("havecredit"));
        Rate_Driver_Activity rate = Robolectric.buildActivity(Rate_Driver_Activity.class,
                shadowOf(ride).getNextStartedActivity()).setup().get();

        Dialog lowCredit = ShadowDialog.getLatestDialog();
        // With credit short, the receipt first shows the payment_failed_credit dialog, and
        // dismissing it leads to the normal receipt.
        assertEquals(rate.getString(R.string.payment_failed_credit),
                ((TextView) lowCredit.findViewById(R.id.dummy_msg)).getText().toString());
        lowCredit.findViewById(R.id.dismiss_arrived).performClick();
        Ride.tapInDialog(R.id.dismiss_txt);  // "received", in cash
        assertEquals("cash", customer.next("makepayment").getString("payment_mode"));
        // The cash payment leaves the credit balance untouched.
        assertEquals("2000", TestServer.post("get_all_user_data", "id_user", customer.id)
                .getJSONObject("data").getString("credit_value"));
    }
}
