/*
 * Drives a booked ride's screen from the customer's side under Robolectric, while a Phone plays
 * the driver and emits the events that the driver's app would. Each test signs in its own customer
 * and places a driver at a latitude of its own, then opens Activity_Book through
 * Customers.rideScreen. It then steps through the driver's events and waits on the test server
 * until the effect shows up in the latest dialog, in booking_pref, in points_table or in the
 * started intents. The private helpers read that state back.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.LocationService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Following the booked ride on Activity_Book (C13), cancelling it (C14) and the SOS during the journey (C15).
 */
@RunWith(RobolectricTestRunner.class)
public class RideTrackingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Runs once before the class's tests so the server is up before any sign-in or Phone
        // socket; the returned value is not kept.
        TestServer.get();
    }

    @Test
    public void theCustomerFollowsTheDriverToThePickUpAndRecordsTheJourney() throws Exception {
        JSONObject customer = AppStart.signIn("customer", "011200001");
        Phone driver = new Phone("driver", "012200001", 11.6564, 104.9282);
        // The ride's coordinates match the driver's own place, and for this ride the screen shows
        // 2 min as the expected time.
        Activity_Book book = Customers.rideScreen(customer, driver, 11.6564, 104.9282, false);
        TextView time = book.findViewById(R.id.time_expected);
        assertEquals("2 min", time.getText().toString());

        driver.emit("intraffic", driver.booking, driver.id);
        // While the header does not match, idled() runs 200 ms of due work and returns false, so
        // it only moves time on and never ends the wait by itself.
        TestServer.waitFor(() -> header().equals(book.getString(R.string.i_am_tra_dr)) || idled());
        driver.emit("arrived", driver.booking, "driver");
        TestServer.waitFor(() -> header().equals(book.getString(R.string.driver_arrived)) || idled());
        assertEquals("arrived", status());
        Customers.start(book, driver);
        assertEquals(book.getString(R.string.ride_start), header());
        assertEquals("start_journey", status());

        // Starting the journey asks for LocationService, and getNextStartedService takes that
        // request off the shadow's queue.
        assertEquals(LocationService.class.getName(), shadowOf(book).getNextStartedService().getComponent()
                .getClassName());
        AppStart.runLocationService();
        TestServer.idle(10000);
        // Each step moves the position 0.001 degrees north and idles 6 s. After three steps the
        // live fare reads ៛4000.00 and points_table holds four rows.
        for (int i = 1; i <= 3; i++) {
            AppStart.locate(11.6564 + i * 0.001, 104.9282);
            TestServer.idle(6000);
        }
        assertEquals(book.getString(R.string.live_fare) + ": ៛4000.00", time.getText().toString());
        assertEquals(4, points());
        // 11.6694 lies 0.01 degrees past the last step at 11.6594; the wait lasts until more than
        // five points are stored.
        AppStart.locate(11.6694, 104.9282);
        TestServer.waitFor(() -> points() > 5);

        driver.emit("updatedestination", driver.booking, "11.5762", "104.9232", "Wat Phnom");
        // On each poll this reads booking_data as JSON until its dropofflat equals the latitude
        // that the driver sent.
        TestServer.waitFor(() -> new JSONObject(app.getSharedPreferences("booking_pref", 0).getString("booking_data",
                "")).getDouble("dropofflat") == 11.5762);
    }

    @Test
    public void cancellingTheBookedRideTellsTheDriverAndReturnsHome() throws Exception {
        JSONObject customer = AppStart.signIn("customer", "011200002");
        Phone driver = new Phone("driver", "012200002", 11.7564, 104.9282);
        Activity_Book book = Customers.rideScreen(customer, driver, 11.7564, 104.9282, false);

        book.findViewById(R.id.cancel_booking).performClick();
        // Only the confirmation's positive button sends the cancel, which the driver's phone then
        // receives as cancelledafterbooking with the same booking id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(driver.booking, driver.next("cancelledafterbooking").getString("booking_id"));
        // Peeking waits for the home screen without taking the intent that the next assertion
        // reads.
        TestServer.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivityCustomer.class.getName(), shadowOf(book).getNextStartedActivity().getComponent()
                .getClassName());
        assertEquals("", app.getSharedPreferences("booking_pref", 0).getString("booking_data", ""));
    }

    @Test
    public void theDriverCancellingTheRideTakesTheCustomerHome() throws Exception {
        JSONObject customer = AppStart.signIn("customer", "011200004");
        Phone driver = new Phone("driver", "012200004", 11.9564, 104.9282);
        Activity_Book book = Customers.rideScreen(customer, driver, 11.9564, 104.9282, false);

        // A cancel from the driver shows the booking_cancel dialog, and the stored booking is
        // already cleared before that dialog is dismissed.
        driver.emit("cancelbookedrequest", driver.booking, "driver");
        TestServer.waitFor(() -> header().equals(book.getString(R.string.booking_cancel)) || idled());
        assertEquals("", app.getSharedPreferences("booking_pref", 0).getString("booking_data", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_arrived).performClick();
        // Dismissing starts the home screen; idle(0) runs the work already due so that the intent
        // is recorded.
        TestServer.idle(0);
        assertEquals(HomeScreenActivityCustomer.class.getName(), shadowOf(book).getNextStartedActivity().getComponent()
                .getClassName());
    }

    @Test
    public void holdingSosDuringTheJourneySharesTheLocation() throws Exception {
        JSONObject customer = AppStart.signIn("customer", "011200003");
        Phone driver = new Phone("driver", "012200003", 11.8564, 104.9282);
        Activity_Book book = Customers.rideScreen(customer, driver, 11.8564, 104.9282, false);
        Customers.start(book, driver);
        View sos = book.findViewById(R.id.emergency);

        touch(sos, MotionEvent.ACTION_DOWN);
        TestServer.idle(1000);
        // Released after about one second, the press is too short and gets the please_hold toast.
        touch(sos, MotionEvent.ACTION_UP);
        assertEquals(book.getString(R.string.please_hold), ShadowToast.getTextOfLatestToast());
        TestServer.idle(1000);
        touch(sos, MotionEvent.ACTION_DOWN);
        // Held for 3.2 s with no release, the second press opens the emergency contacts dialog.
        TestServer.idle(3200);
        // Another dialog may still be the latest one, so the wait looks for the contacts dialog's
        // number view.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.emergency_number_text) != null);
        Dialog contacts = ShadowDialog.getLatestDialog();
        assertEquals("117", ((TextView) contacts.findViewById(R.id.emergency_number_text)).getText().toString());
        contacts.findViewById(R.id.parent_emergency_layout2).performClick();
        TestServer.waitFor(() -> book.getString(R.string.location_share).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Dispatches one event at the view's origin with zero times, so a hold's length comes only
     * from the idles between down and up.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private long points() {
        return DatabaseUtils.queryNumEntries(DataBaseHelper.getInstance(app).getReadableDatabase(), "points_table");
    }

    private boolean idled() {
        TestServer.idle(200);
        return false;
    }

    private String status() {
        return app.getSharedPreferences("booking_pref", 0).getString("booking_status", "");
    }

    /**
     * Returns empty when the latest dialog has no header_text, so a wait can compare before the
     * expected dialog is up.
     */
    private String header() {
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.header_text);
        return header == null ? "" : header.getText().toString();
    }
}
