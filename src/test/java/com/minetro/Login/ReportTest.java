/*
 * Tests reporting a completed ride to the admin. The shared helper signs in a customer and has a
 * Phone driver finish a ride. It then reads the first row of the customer's booking history from
 * the server and opens that row's detail screen. From there the report screen is opened and a
 * concern is picked on a separate screen, whose result is handed back by hand. Submitting the
 * report closes the screen; a second report of the same ride is refused, and so is a report with
 * no concern.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * L5: reporting a completed ride to the admin from its detail, with a concern from the server's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void rideIsReportedWithAConcernOnlyOnce() throws Exception {
        Activity_History_Detail detail = detailOfACompletedRide();
        Report_To_Admin_Activity report = reportScreen(detail);

        // Choosing a concern opens a separate screen for a result; its first row is the first
        // concern in the server's list.
        report.findViewById(R.id.linearlayout_concern).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(report).getNextStartedActivityForResult();
        Select_Concern_Activity concerns = Robolectric.buildActivity(Select_Concern_Activity.class, asked.intent)
                .setup().get();
        TestServer.waitFor(() -> concerns.recyclerview_concern.getChildCount() > 0);
        concerns.recyclerview_concern.getChildAt(0).findViewById(R.id.parent_linearlayout).performClick();
        assertTrue(concerns.isFinishing());
        // The concern is passed back by hand because Robolectric does not deliver results between
        // activities.
        shadowOf(report).receiveResult(asked.intent, shadowOf(concerns).getResultCode(),
                shadowOf(concerns).getResultIntent());
        assertEquals("Driver was rude", report.concern_text.getText().toString());

        report.edit_comment.setText("He shouted at me");
        report.Submit.performClick();
        // The submit goes to the server, and the screen finishes only after it answers.
        TestServer.waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.your_comment), ShadowToast.getTextOfLatestToast());

        // A second report of the same ride is refused by the server with a toast instead of
        // opening a report screen.
        detail.Report_admin.performClick();
        TestServer.waitFor(() -> detail.getString(R.string.you_have_already).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportWithoutAConcernIsRefused() throws Exception {
        // A comment alone is not enough: the concern check refuses the submit and keeps the screen
        // open.
        Report_To_Admin_Activity report = reportScreen(detailOfACompletedRide());
        report.edit_comment.setText("Something happened");
        report.Submit.performClick();
        assertEquals(report.getString(R.string.please_select_concern), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }

    /** The detail screen of a completed ride, opened with its row of the customer's ride history. */
    private static Activity_History_Detail detailOfACompletedRide() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        Phone driver = new Phone("driver", null, Phone.PICK_LAT, Phone.PICK_LNG);
        // The driver plays the ride through to the end so that it shows up in the customer's
        // history.
        driver.ride(customer, true);
        JSONObject row = TestServer.post("get_booking_list", "id_user", customer.getString("id"), "user_type",
                "customer", "page", 1).getJSONArray("data").getJSONObject(0);
        // The whole history row is passed as JSON text under Booking_Id, which is how the detail
        // screen gets its ride.
        Intent open = new Intent().putExtra("Booking_Id", row.toString());
        return Robolectric.buildActivity(Activity_History_Detail.class, open).setup().get();
    }

    private static Report_To_Admin_Activity reportScreen(Activity_History_Detail detail) throws Exception {
        // The report screen is started only after an asynchronous step, so the test polls for the
        // started intent.
        detail.Report_admin.performClick();
        TestServer.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Report_To_Admin_Activity.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
    }
}
