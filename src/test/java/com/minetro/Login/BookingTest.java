/*
 * Each test signs in a customer through AppStart and places other users as Phone objects, a driver
 * or a second customer, at their coordinates. Each test's latitude lies 0.1° from the one before,
 * about 11 km. The customer's booking and search run through Customers, while the driver Phone
 * reads the events it is sent with next(name) and answers with emit. Results are read from the
 * newest dialog, the activities started, the booking_pref preferences, the app's log and the
 * pushes the server recorded for the customer.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * Booking a ride now (C10) and waiting for a driver (C12), from the home screen's book button; the driver's side is
 * played by a socket client.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void aDriverAcceptsTheBookingAndTheRideOpensWithHisDetails() throws Exception {
        JSONObject customer = AppStart.signIn("customer", "011100001");
        Phone driver = new Phone("driver", "012100001", 11.5564, 104.9282);
        Intent ride = Customers.acceptedRide(customer, driver, 11.5564, 104.9282, false);

        // The offer the driver received names the signed-in customer as the one booking.
        assertEquals(customer.getString("id"), driver.offer.getString("customerid"));
        // The acceptance dialog shows the driver's name before any ride screen exists.
        assertEquals("Sok 012100001", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.driver_name))
                .getText().toString());
        assertEquals(Activity_Book.class.getName(), ride.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        // booking_pref already holds not_arrived before Activity_Book is built from the intent.
        assertEquals("not_arrived", app.getSharedPreferences("booking_pref", 0).getString("booking_status", ""));
        Activity_Book book = Robolectric.buildActivity(Activity_Book.class, ride).setup().get();
        assertEquals("Sok 012100001", ((TextView) book.findViewById(R.id.driver_name)).getText().toString());
        assertEquals("PP-012100001", ((TextView) book.findViewById(R.id.plate_number)).getText().toString());
    }

    @Test
    public void cancellingTheSearchWithdrawsTheOfferAndReturnsHome() throws Exception {
        AppStart.signIn("customer", "011100002");
        Phone driver = new Phone("driver", "012100002", 11.4564, 104.9282);
        Searching_For_Driver_Now_Activity searching = Customers.search(11.4564, 104.9282, false).get();
        // The offer's booking id is kept to match it with the cancellation the driver gets next.
        String booking = driver.next("requesttoacceptride").getString("booking_id");

        searching.findViewById(R.id.close_search).performClick();
        assertEquals(booking, driver.next("bookingcancelled").getString("booking_id"));
        // The return to the home screen comes after the cancellation and not at the moment of the
        // tap, hence the wait.
        TestServer.waitFor(() -> shadowOf(searching).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivityCustomer.class.getName(), shadowOf(searching).getNextStartedActivity()
                .getComponent().getClassName());
    }

    @Test
    public void aSurchargeIsAskedWhenOpenRequestsOutnumberTheDrivers() throws Exception {
        AppStart.signIn("customer", "011100003");
        // A second customer's open request near the same point, with no driver placed nearby in
        // this test, is what brings the surcharge dialog up before the search starts.
        new Phone("customer", "011100004", 11.3564, 104.9282).book();  // another customer's open request
        HomeScreenActivityCustomer home = Customers.home(11.3564, 104.9282);
        Customers.dropOff(home, "Central Market", 11.3696, 104.9210);
        home.findViewById(R.id.book).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.accept) != null);

        // The message is the percentage followed by the surcharge string, here "15% " and then the
        // resource text.
        assertEquals("15% " + home.getString(R.string.surcharge_booking_msg), ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.dummy_msg)).getText().toString());
        // Accepting the surcharge starts the search screen at once, so it is read without waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertEquals(Searching_For_Driver_Now_Activity.class.getName(), shadowOf(home).getNextStartedActivity()
                .getComponent().getClassName());
    }

    @Test
    public void withNoDriverTheSearchGivesUpAfterItsLastRepost() throws Exception {
        AppStart.signIn("customer", "011100005");
        Searching_For_Driver_Now_Activity searching = Customers.search(11.1564, 104.9282, false).get();
        // Each poll moves the test on 30 s through TestServer.idle(30000), so the search's reposts
        // run out until the try_again dialog appears.
        TestServer.waitFor(() -> {
            TestServer.idle(30000);
            return ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.try_again) != null;
        });

        assertEquals(searching.getString(R.string.no_driver_found), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.try_again).performClick();
        // Runs what is due now, so the home screen the button starts can be read below.
        TestServer.idle(0);
        assertEquals(HomeScreenActivityCustomer.class.getName(), shadowOf(searching).getNextStartedActivity()
                .getComponent().getClassName());
    }

    @Test
    public void anAcceptanceWhileTheAppIsAwayComesAsANotificationThatOpensTheRide() throws Exception {
        JSONObject customer = AppStart.signIn("customer", "011100006");
        Phone driver = new Phone("driver", "012100006", 11.0564, 104.9282);
        ActivityController<Searching_For_Driver_Now_Activity> away = Customers.search(11.0564, 104.9282, false);
        JSONObject offer = driver.next("requesttoacceptride");
        // With the search screen paused and stopped, the socket log line removeuser shows the
        // customer was dropped from the socket before the driver accepts.
        away.pause().stop();
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("Minetro").stream().anyMatch(log -> log.msg.startsWith(
                "SocketHelper === removeuser ====")));
        // The acceptance is sent after that log line, so the test looks for it among the server's
        // pushes rather than on the screen.
        driver.emit("acceptride", offer.getString("booking_id"), driver.id, customer.getString("id"), "current", "1",
                offer.getString("booking_time"));

        // The first ride_accepted push for this customer; get() throws if the server recorded
        // none.
        Map<String, String> push = TestServer.get().pushes(customer.getString("id")).stream().filter(p -> p.get(
                "type").equals("ride_accepted")).findFirst().get();
        AppStart.push(push);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 13 holds the intent that opening it would start; that
        // intent rebuilds the search screen, which shows the driver's dialog.
        Searching_For_Driver_Now_Activity found = Robolectric.buildActivity(Searching_For_Driver_Now_Activity.class,
                shadowOf(shadowOf(notifications).getNotification(13).contentIntent).getSavedIntent()).setup().get();
        assertEquals("Sok 012100006", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.driver_name))
                .getText().toString());
        // Dismissing the driver dialog starts Activity_Book, built here from the intent the search
        // screen started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dissmiss_text).performClick();
        Activity_Book book = Robolectric.buildActivity(Activity_Book.class, shadowOf(found).getNextStartedActivity())
                .setup().get();
        assertEquals("PP-012100006", ((TextView) book.findViewById(R.id.plate_number)).getText().toString());
    }
}
