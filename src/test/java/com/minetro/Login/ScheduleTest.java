/*
 * Covers booking a ride for later from the customer's home screen, and managing such bookings
 * afterwards. Each test signs in its own customer and books through Customers.bookLater. It checks
 * the result both on screen and directly on the test server through advanceBookings, which posts
 * get_advance_bookings for the first page of that customer's bookings.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Booking for later (C11) and the list of advance bookings with their cancellation (C17).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the class's tests so the server is up before any sign-in; the returned
        // value is not kept.
        TestServer.get();
    }

    @Test
    public void aRideBookedForTomorrowIsSubmittedToTheServer() throws Exception {
        JSONObject customer = AppStart.signIn("customer", "011400001");
        HomeScreenActivityCustomer home = Customers.home(11.5564, 105.0282);
        Customers.bookLater(home, 11.5696, 105.0210);

        // The advance_booking_sub toast confirms the submission before the server is asked for the
        // list.
        TestServer.waitFor(() -> home.getString(R.string.advance_booking_sub).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray scheduled = advanceBookings(customer);
        assertEquals(1, scheduled.length());
        assertEquals("Central Market", scheduled.getJSONObject(0).getString("dropuplocation"));

        assertEquals(View.INVISIBLE, home.cash_tab.getVisibility());  // the form is empty again, time tab too
        // The pick-up is cleared along with the form. Dragging the map and waiting for an address
        // is needed before the second booking, which brings the list to two.
        PickUpDropOffTest.drag(home, 363, 582);
        TestServer.waitFor(() -> home.pickUpLocation.getText().length() > 0);
        Customers.bookLater(home, 11.5696, 105.0210);
        TestServer.waitFor(() -> advanceBookings(customer).length() == 2);
    }

    @Test
    public void anAdvanceBookingIsListedAndCancelled() throws Exception {
        JSONObject customer = AppStart.signIn("customer", "011400002");
        Customers.bookLater(Customers.home(11.5564, 104.8282), 11.5696, 104.8210);
        TestServer.waitFor(() -> advanceBookings(customer).length() == 1);

        // The schedule screen loads its list by itself, so the wait lets the adapter fill before
        // any row is laid out.
        Customer_Schedule_Activity schedule = Robolectric.buildActivity(Customer_Schedule_Activity.class).setup().get();
        RecyclerView list = schedule.findViewById(R.id.recyclerview);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out; laying it out
        // at 1080 x 1920 gives the first row a view to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView cancel = list.getChildAt(0).findViewById(R.id.cancel_book);
        assertEquals("Central Market", ((TextView) list.getChildAt(0).findViewById(R.id.destination_text)).getText()
                .toString());
        cancel.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row's button text changes to the cancel string only after the server answers, so
        // each poll lays the list out again before reading it.
        TestServer.waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return cancel.getText().toString().equals(schedule.getString(R.string.cancel));
        });
        // The server's record of the cancelled booking has accepted set to "2".
        assertEquals("2", advanceBookings(customer).getJSONObject(0).getString("accepted"));
    }

    /**
     * Posts the request with an empty booking id and page 1, and returns the data array of the
     * answer.
     */
    private static JSONArray advanceBookings(JSONObject customer) throws Exception {
        return TestServer.post("get_advance_bookings", "user_type", "customer", "id_user", customer.getString("id"),
                "booking_id", "", "page", 1).getJSONArray("data");
    }
}
