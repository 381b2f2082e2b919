/*
 * Robolectric tests that drive LocateRideDriver through a ride. The Ride helper accepts or starts
 * a booking for a driver's phone number against a customer Phone, and Ride.at feeds GPS fixes.
 * Each step is checked on three sides: the screen and its toasts, the booking_pref preferences,
 * and the messages the customer's Phone receives. Server round trips are asynchronous, so
 * assertions that depend on them come after TestServer.settle or waitFor. The two helpers at the
 * end read the breadcrumbs stored in DataBaseHelper's points table.
 */
package com.minetro.DriverRide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.database.Cursor;
import android.widget.TextView;

import com.minetro.Phone;
import com.minetro.R;
import com.minetro.Login.Add_Fav_Location_Activity;
import com.minetro.Login.HomeScreenActivityDriver;
import com.minetro.Login.Rate_Driver_Activity;
import com.minetro.TestServer;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.SocketHelper;
import com.minetro.util.CommonUtill;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/**
 * The ride screen (LocateRideDriver) from the accepted booking to the checkout, with the customer's phone on the
 * other end.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRideTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared server once for the class.
        TestServer.get();
    }

    @Test
    public void arrivedIsRefusedBeyond100MetresOfThePickUp() throws Exception {
        Phone customer = new Phone("customer", "071000001", Phone.PICK_LAT, Phone.PICK_LNG);
        LocateRideDriver ride = Ride.accepted("071000002", customer).get();
        SharedPreferences booking = ride.getSharedPreferences("booking_pref", 0);

        ride.findViewById(R.id.arrived_btn).performClick();  // still 110 m away
        assertEquals(ride.getString(R.string.distance_more), ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the stored status at not_arrived.
        assertEquals("not_arrived", booking.getString("booking_status", ""));

        // 0.0008 degrees of latitude is about 89 m, inside the 100 m limit, so the next tap is
        // accepted.
        Ride.at(Phone.PICK_LAT + 0.0008, Phone.PICK_LNG);
        ride.findViewById(R.id.arrived_btn).performClick();
        // The customer is told of the arrival with the same booking id that the driver's phone
        // stores.
        assertEquals(new JSONObject(booking.getString("booking_data", "")).getString("booking_id"),
                customer.next("justarrived").getString("booking_id"));
        TestServer.settle(300);
        assertEquals("arrived", booking.getString("booking_status", ""));
        // Once the driver has arrived, the start-journey area takes the place of the footer
        // button.
        assertTrue(ride.findViewById(R.id.start_jurney_area).isShown());
        assertFalse(ride.findViewById(R.id.footer_btn).isShown());
        View panel = ride.findViewById(R.id.botop_option_container);
        assertEquals(((View) panel.getParent()).getHeight(), panel.getBottom());  // in the footer's place
    }

    @Test
    public void theJourneyKeepsItsBreadcrumbsAndTheCheckoutChargesTheirDistance() throws Exception {
        Phone customer = new Phone("customer", "071000005", Phone.PICK_LAT, Phone.PICK_LNG);
        LocateRideDriver ride = Ride.started("071000006", customer);
        SharedPreferences booking = ride.getSharedPreferences("booking_pref", 0);
        // Ride.started leaves the booking in start_journey, with the arrived button hidden and the
        // checkout shown.
        assertEquals("start_journey", booking.getString("booking_status", ""));
        assertFalse(ride.findViewById(R.id.arrived_btn).isShown());
        assertTrue(ride.findViewById(R.id.checkout_layout).isShown());
        for (int k = 1; k <= 5; k++) {  // half way, a fix each 160 m
            // Each fix lies k tenths of the way from pick-up to drop-off, so k running from 1 to 5
            // stops at the middle.
            Ride.at(Phone.PICK_LAT + (Phone.DROP_LAT - Phone.PICK_LAT) * k / 10,
                    Phone.PICK_LNG + (Phone.DROP_LNG - Phone.PICK_LNG) * k / 10);
        }
        Ride.gps(false);  // then the GPS is off until the drop-off; its first fixes once back on are skipped
        Ride.gps(true);
        // Advances the main looper's clock by 11 seconds, so work the app posted with a delay runs
        // before the drop-off fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Ride.at(Phone.DROP_LAT, Phone.DROP_LNG);
        TestServer.waitFor(() -> points(ride) > 7);  // the gap of 800 m filled from the directions

        Ride.checkout(ride, "25000", null);  // more than the server allows
        // The refusal toast names 20000 as the allowed extra charge.
        String refused = ride.getString(R.string.extra_charge_) + " 20000";
        TestServer.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        JSONObject fare = Ride.checkout(ride, "1000", customer);
        // Formatting with Locale.US keeps a decimal point, as in the server's text, whatever the
        // default locale. The server's kilometres must equal the stored breadcrumbs' length to two
        // decimals.
        assertEquals(String.format(Locale.US, "%.2f", storedKm(ride)), fare.getString("kilometer"));
        assertEquals("6500", fare.getString("totalTravelingCharge"));  // 4,000 + 0.63 km x 2,400 + 1,000
        assertEquals(Rate_Driver_Activity.class.getName(),
                shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        // After the checkout, the stored booking holds the CHECKOUT status and the server's total.
        assertEquals("CHECKOUT", booking.getString("booking_status", ""));
        assertEquals("6500", new JSONObject(booking.getString("booking_data", "")).getString("totalTravelingCharge"));
    }

    @Test
    public void goingToTheCustomerTellsWhereTheDriverIsBySocketOrElseByTheWebService() throws Exception {
        Phone customer = new Phone("customer", "071000003", Phone.PICK_LAT, Phone.PICK_LNG);
        LocateRideDriver ride = Ride.accepted("071000004", customer).get();

        // The navigate button offers a choice of map apps. Choosing google_map starts a maps URL
        // from the driver's current fix to the pick-up, whose latitude is 11.5637.
        ride.findViewById(R.id.navigate_img).performClick();
        Ride.tapInDialog(R.id.google_map);
        assertEquals("http://ditu.google.cn/maps?f=d&source=s_d&saddr=11.5647,104.931&daddr=11.5637,104.931"
                + "&hl=zh&t=m&dirflg=d", shadowOf(ride).getNextStartedActivity().getDataString());
        // The customer card shows the name and phone together, along with the customer's note.
        ride.findViewById(R.id.profile_img).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Sok 071000003", ((TextView) info.findViewById(R.id.customer_name)).getText().toString());
        assertEquals("Blue door", ((TextView) info.findViewById(R.id.customer_note_des)).getText().toString());
        // CALL_PHONE is granted first so that the call button starts a tel: intent.
        shadowOf(ride.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.call_img_btn).performClick();
        assertEquals("tel:071000003", shadowOf(ride).getNextStartedActivity().getDataString());
        ride.findViewById(R.id.traffic_btn).performClick();
        customer.next("traffic");

        // Clearing the customer's queue makes the next driverlocationupdate the one sent for the
        // fix below.
        customer.pushes.clear();
        Ride.at(Phone.PICK_LAT + 0.0005, Phone.PICK_LNG);
        // 11.5642 is the pick-up latitude plus the 0.0005 just reported.
        assertEquals(11.5642, customer.next("driverlocationupdate").getDouble("lat"), 1e-6);
        customer.pushes.clear();
        // Stops the socket and waits until it reports disconnected, so the next fix cannot go out
        // by socket.
        SocketHelper.getInstance(ride).stopConnection();  // the socket is down: the position goes by the web service
        TestServer.waitFor(() -> !SocketHelper.isConnected());
        Ride.at(Phone.PICK_LAT + 0.0002, Phone.PICK_LNG);
        // 11.5639 is the pick-up latitude plus 0.0002, this time delivered through the web
        // service.
        assertEquals(11.5639, customer.next("driverlocationupdate").getDouble("lat"), 1e-6);
    }

    @Test
    public void theDestinationChangedOnTheMapGoesToTheCustomer() throws Exception {
        Phone customer = new Phone("customer", "071000007", Phone.PICK_LAT, Phone.PICK_LNG);
        LocateRideDriver ride = Ride.started("071000008", customer);

        ride.findViewById(R.id.change_destination_img).performClick();
        // The ride screen asks the search screen for the new destination with
        // startActivityForResult, tagging the request as coming from Locate_Ride.
        Intent asked = shadowOf(ride).getNextStartedActivityForResult().intent;
        assertEquals("Locate_Ride", asked.getStringExtra("from"));
        Add_Fav_Location_Activity search = Robolectric.buildActivity(Add_Fav_Location_Activity.class, asked).setup().get();
        TextView place = search.findViewById(R.id.autoCompletetextfav);
        // The search screen first fills the field with the current destination's address from the
        // server.
        TestServer.waitFor(() -> place.getText().toString().startsWith("Royal Palace"));
        View map = search.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        long t = SystemClock.uptimeMillis();
        // Down, move and up all share one timestamp. Dragging the finger 150 pixels down the map
        // shifts its centre, and with it the pin.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 250, 0));  // the pin goes north
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 250, 0));
        // A new address replaces the first one once the pin's new position has been looked up.
        TestServer.waitFor(() -> !place.getText().toString().startsWith("Royal Palace"));
        search.findViewById(R.id.layout_save).performClick();
        // The search screen's result is handed back to the ride screen as the system would return
        // it.
        shadowOf(ride).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        JSONObject changed = customer.next("destinationupdated");
        assertEquals(place.getText().toString(), changed.getString("dropoflocation"));
        // The new drop-off lies more than 0.005 degrees north of the pick-up, and the stored
        // booking takes the same latitude.
        assertTrue(changed.getDouble("dropofflat") > Phone.PICK_LAT + 0.005);
        assertEquals(changed.getDouble("dropofflat"), new JSONObject(ride.getSharedPreferences("booking_pref", 0)
                .getString("booking_data", "")).getDouble("dropofflat"), 1e-9);
    }

    @Test
    public void theDriverCancelsAnAcceptedRideAfterConfirmingAndGoesHome() throws Exception {
        Phone customer = new Phone("customer", "071000009", Phone.PICK_LAT, Phone.PICK_LNG);
        LocateRideDriver ride = Ride.accepted("071000010", customer).get();

        ride.findViewById(R.id.footer_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ride.getString(R.string.are_you_sure_cancel), shadowOf(confirm).getMessage().toString());
        // Confirming the cancel tells the customer that the driver cancelled.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("driver", customer.next("cancelledafterbooking").getString("usertype"));
        TestServer.settle(300);
        assertEquals(HomeScreenActivityDriver.class.getName(),
                shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        // Cancelling clears booking_pref entirely.
        assertTrue(ride.getSharedPreferences("booking_pref", 0).getAll().isEmpty());
    }

    @Test
    public void theCustomersCancellationIsShownAndLeadsHome() throws Exception {
        Phone customer = new Phone("customer", "071000011", Phone.PICK_LAT, Phone.PICK_LNG);
        LocateRideDriver ride = Ride.accepted("071000012", customer).get();
        String bookingId = new JSONObject(ride.getSharedPreferences("booking_pref", 0).getString("booking_data", ""))
                .getString("booking_id");

        // The customer's phone emits the cancellation event, and the server answers with status 1.
        assertEquals("1", customer.emit("cancelbookedrequest", bookingId, "customer").getString("status"));
        // The ride screen clears its stored booking once it hears of the cancellation.
        TestServer.waitFor(() -> ride.getSharedPreferences("booking_pref", 0).getAll().isEmpty());
        // One second on the main looper lets delayed main-thread work, such as the popup, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(ride.getString(R.string.your_booking_cancel),
                ((TextView) popup.findViewById(R.id.dummy_msg)).getText().toString());
        popup.findViewById(R.id.dismiss_arrived).performClick();
        // Runs the work the dismiss queued, which starts the driver's home screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeScreenActivityDriver.class.getName(),
                shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
    }

    /** The length of the breadcrumbs in the points table, in km. */
    private static double storedKm(LocateRideDriver ride) {
        // Rows are read in section order, so consecutive rows are consecutive fixes. The first row
        // only seeds lat and lng, and each later row adds its distance from the one before, so
        // fixes A, B, C give d(A,B) + d(B,C). An empty or one-row table gives 0.
        Cursor c = DataBaseHelper.getInstance(ride).getReadableDatabase()
                .rawQuery("select lat, long from points_table order by section", null);
        double m = 0, lat = 0, lng = 0;
        for (int i = 0; c.moveToNext(); i++) {
            if (i > 0) {
                m += CommonUtill.distance(lat, lng, c.getDouble(0), c.getDouble(1));
            }
            lat = c.getDouble(0);
            lng = c.getDouble(1);
        }
        c.close();
        // The sum is in metres, so dividing by 1000 gives km.
        return m / 1000;
    }

    private static int points(LocateRideDriver ride) {
        // Counts every stored row, whatever its section.
        Cursor c = DataBaseHelper.getInstance(ride).getReadableDatabase().rawQuery("select * from points_table", null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
