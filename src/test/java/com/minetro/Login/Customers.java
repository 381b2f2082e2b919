package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.booking.SocketHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The customer's side of a ride on this phone: the home screen where the customer stands, the drop-off and the
 * booking options chosen there, and the ride booked and accepted by a driver whose phone a test plays.
 */
final class Customers {

    private Customers() {
    }

    /**
     * The home screen of the signed-in customer with the phone at that place: it locates the customer, fetches the
     * account and connects the socket, as it does on the phone.
     */
    static HomeScreenActivityCustomer home(double lat, double lng) throws Exception {
        AppStart.locate(lat, lng);
        HomeScreenActivityCustomer home = Robolectric.buildActivity(HomeScreenActivityCustomer.class).setup().get();
        TestServer.waitFor(() -> SocketHelper.isConnected() && home.ACTIVE.equals("Active")
                && home.pickUpLocation.getText().length() > 0);
        return home;
    }

    /** The home screen of a new customer with that phone, standing at the Royal Palace. */
    static HomeScreenActivityCustomer home(String phone) throws Exception {
        AppStart.signIn("customer", phone);
        return home(Phone.PICK_LAT, Phone.PICK_LNG);
    }

    /** Chooses the drop-off as the drop-off search hands it back. */
    static void dropOff(HomeScreenActivityCustomer home, String name, double lat, double lng) {
        home.findViewById(R.id.rlDropOff).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("drop_off", name).putExtra("lat_dropoff", String.valueOf(lat))
                .putExtra("lng_dropoff", String.valueOf(lng)).putExtra("from", "search"));
    }

    /** Books: the ride request that the driver search screen is started with. */
    static Intent book(HomeScreenActivityCustomer home) throws Exception {
        home.findViewById(R.id.book).performClick();
        TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(Searching_For_Driver_Now_Activity.class.getName(), search.getComponent().getClassName());
        return search;
    }

    /** Chooses TEN credit as the payment. */
    static void payWithCredit(HomeScreenActivityCustomer home) {
        home.findViewById(R.id.llCash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.parent_emergency_layout1).performClick();
    }

    /** Books for tomorrow at this time, paid with TEN credit, and confirms: the request goes to the server. */
    static void bookLater(HomeScreenActivityCustomer home, double lat, double lng) throws Exception {
        dropOff(home, "Central Market", lat, lng);
        payWithCredit(home);
        home.findViewById(R.id.linear_Layout_now).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((ViewPager) time.findViewById(R.id.pager1)).setCurrentItem(1);
        time.findViewById(R.id.confirm_time).performClick();
        home.findViewById(R.id.book).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.accept_advance) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_advance).performClick();
    }

    /** A ride booked now from the home screen at that place (in cash, or with TEN credit): the driver search. */
    static ActivityController<Searching_For_Driver_Now_Activity> search(double lat, double lng, boolean credit)
            throws Exception {
        HomeScreenActivityCustomer home = home(lat, lng);
        if (credit) {
            payWithCredit(home);
        }
        dropOff(home, "Central Market", lat + 0.013, lng - 0.007);
        return Robolectric.buildActivity(Searching_For_Driver_Now_Activity.class, book(home)).setup();
    }

    /**
     * The ride booked (see search) and accepted by the driver:
     * the search screen stores it and, once the customer dismisses the driver's details, starts the ride screen;
     * returns that intent.
     */
    static Intent acceptedRide(JSONObject customer, Phone driver, double lat, double lng, boolean credit)
            throws Exception {
        Searching_For_Driver_Now_Activity searching = search(lat, lng, credit).get();
        driver.offer = driver.next("requesttoacceptride");
        driver.booking = driver.offer.getString("booking_id");
        driver.emit("acceptride", driver.booking, driver.id, customer.getString("id"), "current", "1",
                driver.offer.getString("booking_time"));
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dissmiss_text) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dissmiss_text).performClick();
        return shadowOf(searching).getNextStartedActivity();
    }

    /**
     * The ride screen of an accepted ride, once the customer's phone follows the driver coming from 1.1 km south of
     * the pick-up (its socket is then registered again).
     */
    static Activity_Book rideScreen(JSONObject customer, Phone driver, double lat, double lng, boolean credit)
            throws Exception {
        Activity_Book book = Robolectric.buildActivity(Activity_Book.class, acceptedRide(customer, driver, lat, lng,
                credit)).setup().get();
        TextView time = book.findViewById(R.id.time_expected);
        TestServer.waitFor(() -> {
            TestServer.idle(1000);
            driver.move(lat - 0.01, lng);
            return time.getText().toString().endsWith(" min");
        });
        return book;
    }

    /** The driver starts the journey; the ride screen shows it. */
    static void start(Activity_Book book, Phone driver) throws Exception {
        driver.emit("startride", driver.booking);
        TestServer.waitFor(() -> {
            TestServer.idle(200);
            return book.findViewById(R.id.emergency).getVisibility() == View.VISIBLE;
        });
    }
}
