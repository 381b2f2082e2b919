/*
 * Drives one online driver through four booking offers from a customer played by a Phone socket
 * client. For each booking, the offer helper waits for a new dialog. The test checks the dialog's
 * content and alarm sound, then advances the main looper to run the countdown. The four offers end
 * in turn by the customer's cancel, by the 15 seconds running out, by Decline and by Accept. Each
 * offer is over before the next booking, because the helper compares against the latest dialog
 * before the wait. Accepting starts LocateRideDriver and saves the booking in booking_pref with
 * the status not_arrived.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.DriverRide.Ride;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A customer's booking offered to the online driver, who closed the drawer with Back: the 15-second dialog with
 * its alarm, withdrawn by the customer, unanswered, declined and accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class RideOfferTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void anOfferIsWithdrawnRunsOutIsDeclinedOrAcceptedIntoTheRide() throws Exception {
        Phone customer = new Phone("customer", "074000001", Phone.PICK_LAT, Phone.PICK_LNG);
        HomeScreenActivityDriver home = Ride.online("074000002", Phone.PICK_LAT).get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so its open state is set at once for the assertion.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();  // closes the drawer only: the driver stays connected

        String first = customer.book();
        Dialog offer = offer();
        assertEquals("Sok 074000001", text(offer, R.id.booking_customer_name));
        assertEquals(home.getString(R.string.drop) + "Wat Phnom", text(offer, R.id.booking_drop));
        assertEquals(home.getString(R.string.payment_type) + " CASH", text(offer, R.id.payment_mode));
        assertEquals("Blue door", text(offer, R.id.booking_comment));
        // The request alarm is played through the home screen's sound player as soon as the offer
        // shows.
        assertTrue(shadowOf(home.sp).wasResourcePlayed(R.raw.arrival_request));
        // Advancing five seconds of looper time leaves 10 of the 15 seconds, which the ticker
        // shows as 0 : 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0 : 10", text(offer, R.id.second_ticker));
        customer.emit("cancelrequest", first, customer.id, "customer", "", "", "1");  // the customer withdraws
        TestServer.waitFor(() -> !offer.isShowing());

        String second = customer.book();
        Dialog unanswered = offer();
        // Letting the full 15 seconds pass closes the dialog with no answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(unanswered.isShowing());
        // The unanswered booking is cancelled as well before the next booking is made.
        customer.emit("cancelrequest", second, customer.id, "customer", "", "", "1");

        String third = customer.book();
        offer().findViewById(R.id.decline).performClick();
        // Decline sends driverejected to the customer, carrying the id of the declined booking.
        assertEquals(third, customer.next("driverejected").getString("booking_id"));

        String fourth = customer.book();
        offer().findViewById(R.id.accept).performClick();
        assertEquals(fourth, customer.next("driveaccepted").getString("booking_id"));
        TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LocateRideDriver.class.getName(), next.getComponent().getClassName());
        // The accepted booking is saved as JSON under booking_data in booking_pref.
        assertEquals(fourth, new JSONObject(home.getSharedPreferences("booking_pref", 0).getString("booking_data", ""))
                .getString("booking_id"));
        assertEquals("not_arrived", home.getSharedPreferences("booking_pref", 0).getString("booking_status", ""));
    }

    /** The offer dialog, once the request has arrived. */
    private static Dialog offer() throws Exception {
        // Holding the previous latest dialog lets the wait tell a new offer apart from the one
        // just closed.
        Dialog before = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
