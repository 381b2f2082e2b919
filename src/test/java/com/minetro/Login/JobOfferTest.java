/*
 * Follows an advance booking from the customer's request to the driver's job offers. The customer
 * Phone books two hours ahead in UTC, and the online driver home accepts the offer in its dialog.
 * After a pause, resume and settle, the drawer's job-offer count reads 1. The test then builds the
 * job-offer list and detail screens from the started intents, checks the call and message intents,
 * and cancels from the detail. Finally it confirms that the customer socket is told and that the
 * list row shows its cancel mark once the result comes back.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minetro.DriverRide.Ride;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An advance booking the driver accepted: listed under the job offers, its detail with call, message and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class JobOfferTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void anAcceptedAdvanceJobIsListedAndCancelledFromItsDetail() throws Exception {
        Phone customer = new Phone("customer", "075000001", Phone.PICK_LAT, Phone.PICK_LNG);
        // Builds the driver home and brings it online, keeping the controller so the lifecycle can
        // be driven later.
        ActivityController<HomeScreenActivityDriver> c = Ride.online("075000002", Phone.PICK_LAT);
        HomeScreenActivityDriver home = c.get();
        // Formats the booking time in UTC with a fixed locale, so the string does not depend on
        // the machine's time zone or language.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 7200_000 ms is two hours, so 10:00:00 UTC now gives a booking at 12:00:00 UTC.
        String bookingId = customer.book(customer.user, "advance", utc.format(new Date(System.currentTimeMillis()
                + 7200_000)), "credit");
        // The offer appears as a dialog over the home screen; the test waits for it to show before
        // tapping accept.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Ride.tapInDialog(R.id.accept);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Advance booking accepted: it starts at its time and is listed under your job offers",
                ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the home, then letting the server settle for 300, gives it a chance
        // to refresh before the drawer count is read.
        c.pause().resume();
        TestServer.settle(300);
        home.findViewById(R.id.navigation).performClick();
        assertEquals("1", ((TextView) home.findViewById(R.id.jobOffer_slide_count)).getText().toString());

        home.findViewById(R.id.relative_layout_jobffer).performClick();
        // Builds the job-offer list from the intent the home just started.
        ActivityController<Job_Offer_Activity> jobs = Robolectric.buildActivity(Job_Offer_Activity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView list = jobs.get().findViewById(R.id.recyclerview);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Lays the list out so that its first child view exists to be read.
        View row = layOut(list).getChildAt(0);
        assertEquals("Sok 075000001", ((TextView) row.findViewById(R.id.row_name)).getText().toString());
        assertEquals("Royal Palace", ((TextView) row.findViewById(R.id.address_txt)).getText().toString());
        row.performClick();

        // The detail is started for a result, so the list can react when it returns.
        Intent detailIntent = shadowOf(jobs.get()).getNextStartedActivityForResult().intent;
        Advance_Booking_Actvity detail = Robolectric.buildActivity(Advance_Booking_Actvity.class, detailIntent).setup().get();
        assertEquals("Wat Phnom", ((TextView) detail.findViewById(R.id.destination_text)).getText().toString());
        assertEquals("Blue door", ((TextView) detail.findViewById(R.id.des_txt)).getText().toString());
        detail.findViewById(R.id.linear_Layout_call).performClick();
        assertEquals("tel:075000001", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.linear_Layout_message).performClick();
        // The message screen receives the customer's number in its "address" extra.
        assertEquals("075000001", shadowOf(detail).getNextStartedActivity().getStringExtra("address"));

        detail.findViewById(R.id.cancel_advance_booking).performClick();
        // Confirms the cancel dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The customer socket receives cancelledafterbooking carrying this booking's id.
        assertEquals(bookingId, customer.next("cancelledafterbooking").getString("booking_id"));
        TestServer.waitFor(detail::isFinishing);
        // Hands the detail's result back with RESULT_OK, after which the row is expected to show
        // its cancel mark.
        shadowOf(jobs.get()).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(View.VISIBLE, layOut(list).getChildAt(0).findViewById(R.id.cancel_book).getVisibility());
    }

    /**
     * Measures and lays out the list at a fixed 480 by 800 pixels so the RecyclerView creates and
     * binds its child views under Robolectric. It returns the same list for chaining and is called
     * again after a change so the children reflect the new data.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
