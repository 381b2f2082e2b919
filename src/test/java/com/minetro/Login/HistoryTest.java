/*
 * Checks the ride history list and its detail screen. Each test signs a customer in, has a driver
 * Phone run rides for that customer, then builds Activity_History and polls its adapter count. The
 * first case checks that a cancelled row opens nothing, then opens a completed row and checks the
 * fare breakdown, the e-receipt URL with its served text, and the dial intent. The second case
 * makes 21 rides to show that the list loads 20 and fetches the rest when scrolled to the end.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.others.Urls;
import com.minetro.util.NetworkUtill;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * L3 and L4: the ride history with its pages, and a completed ride's detail with its e-receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void completedRideOpensItsDetailWithTheFareAndTheReceipt() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        Phone driver = new Phone("driver", null, Phone.PICK_LAT, Phone.PICK_LNG);
        // The boolean chooses whether the ride is completed or cancelled, and each call returns
        // the booking id that the rows are matched against.
        String completed = driver.ride(customer, true);
        String cancelled = driver.ride(customer, false);
        Activity_History history = Robolectric.buildActivity(Activity_History.class).setup().get();
        // Both rides must be listed before rows are looked up.
        TestServer.waitFor(() -> history.recyclerviewhistory.getAdapter().getItemCount() == 2);

        View cancelledRow = row(history, cancelled);
        assertEquals(View.VISIBLE, cancelledRow.findViewById(R.id.cancelled_history).getVisibility());
        cancelledRow.performClick();
        // Tapping a cancelled ride starts no detail screen.
        assertNull(shadowOf(history).getNextStartedActivity());
        View completedRow = row(history, completed);
        assertEquals("៛ 10,000", text(completedRow, R.id.khr_amount_history));
        completedRow.performClick();
        Intent detailIntent = shadowOf(history).getNextStartedActivity();

        Activity_History_Detail detail = Robolectric.buildActivity(Activity_History_Detail.class, detailIntent)
                .setup().get();
        assertEquals("៛ 10,000", detail.trip_total.getText().toString());
        assertEquals("៛ 4,000", detail.base_fare_text.getText().toString());
        assertEquals("3.5 km", detail.kilometer.getText().toString());
        assertEquals("Cash", detail.payment_mode.getText().toString());
        detail.findViewById(R.id.skip_text).performClick();
        // The receipt link opens as an intent whose data string is the invoice URL built from the
        // booking id.
        String receipt = shadowOf(detail).getNextStartedActivity().getDataString();
        assertEquals(Urls.IMAGE_URL + "invoices/" + completed + ".html", receipt);
        // Fetches that URL through the app's network helper and checks the payment line in the
        // served page.
        assertTrue(NetworkUtill.ServerResponse(receipt).contains("Paid: 10000 KHR (cash)"));
        detail.contact_number.performClick();  // dialling the driver needs no call permission
        assertEquals("tel:" + detail.contact_number.getText(), shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        Phone driver = new Phone("driver", null, Phone.PICK_LAT, Phone.PICK_LNG);
        // 21 rides is one more than the first page of 20, so the second page holds exactly one.
        for (int i = 0; i < 21; i++) {
            driver.ride(customer, false);
        }
        Activity_History history = Robolectric.buildActivity(Activity_History.class).setup().get();
        RecyclerView list = history.recyclerviewhistory;
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 20);

        // Scrolls far past the end so the last row comes into view and the next page is requested.
        list.scrollBy(0, 100000);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    /**
     * Scrolls each position into view and idles the looper so its view holder is bound. It then
     * matches the booking id at the end of the row's id text, after a space: "ID 123" matches
     * booking "123" but not "23". If no row matches, it throws AssertionError.
     */
    private static View row(Activity_History history, String booking) {
        RecyclerView list = history.recyclerviewhistory;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // findViewHolderForAdapterPosition gives null for a row that is not laid out, which
            // the scroll and idle above are there to prevent.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text(row, R.id.booking_id).endsWith(" " + booking)) {
                return row;
            }
        }
        throw new AssertionError("no row of booking " + booking);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
