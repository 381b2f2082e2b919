/*
 * Tests the screen that shows a finished ride's receipt and lets the customer rate the driver. The
 * receipt helper signs in a customer and plays the driver with a Phone socket client. It books and
 * starts a ride through the Customers helpers, has the driver emit a checkout, and waits for the
 * ride screen to open Rate_Driver_Activity. The helper stores the driver and the server's checkout
 * reply in fields that each test then reads, so it must run first. One test checks the cash total
 * and a submitted rating; the other checks the low-credit prompt shown over a cash receipt.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The receipt of a checked-out ride and the customer's rating of the driver (C16); the driver's side is played by a
 * socket client.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * Set by receipt and read afterwards to look up the driver's rating on the server.
     */
    private Phone driver;
    /**
     * The server's reply to the checkout; its totalTravelingCharge is the expected receipt total.
     */
    private JSONObject fare;

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void theCustomerSeesTheServersFareAndRatesTheDriver() throws Exception {
        Rate_Driver_Activity rate = receipt("300001", 104.9282, false, "2.5", 500f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The total is shown in riel with US grouping: a charge of 12500 reads as the total label,
        // a space, then ៛12,500.
        assertEquals(rate.getString(R.string.total) + " ៛" + NumberFormat.getNumberInstance(Locale.US).format(
                fare.getDouble("totalTravelingCharge")), ((TextView) dialog.findViewById(R.id.total_txt)).getText()
                .toString());
        dialog.findViewById(R.id.dismiss_txt).performClick();

        // Submitting before any stars are set is refused with a toast.
        rate.findViewById(R.id.Submit_Rating).performClick();
        assertEquals(rate.getString(R.string.rate_us), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.ratingBar_driver)).setRating(4);
        // One feedback option is chosen along with the four stars before submitting.
        rate.findViewById(R.id.navigation_and_attitude).performClick();
        rate.findViewById(R.id.Submit_Rating).performClick();
        TestServer.waitFor(() -> rate.getString(R.string.rating_submitted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LauncherActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent()
                .getClassName());
        // The driver's rating stored on the server matches the four stars given.
        assertEquals("4", TestServer.post("get_all_user_data", "id_user", driver.id, "user_type", "driver")
                .getJSONObject("data").getString("rating"));
    }

    @Test
    public void aFareAboveTheTenCreditIsToBePaidInCash() throws Exception {
        // A credit ride of 12 km puts a low-credit dialog on top of the receipt.
        Rate_Driver_Activity rate = receipt("300002", 105.0282, true, "12", 0f);
        assertEquals(rate.getString(R.string.low_ten_credit), ((TextView) ShadowDialog.getLatestDialog().findViewById(
                R.id.header_text)).getText().toString());
        // The receipt is the second-to-last dialog shown, just beneath the low-credit prompt.
        Dialog receipt = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals(" " + rate.getString(R.string.cash_option).toUpperCase(), ((TextView) receipt.findViewById(
                R.id.payment_type1)).getText().toString());
    }

    /**
     * A ride (in cash or with TEN credit) that the driver checks out after that many km with that extra charge: the
     * ride screen opens the receipt and rating screen.
     */
    private Rate_Driver_Activity receipt(String phone, double lng, boolean credit, String km, float extra)
            throws Exception {
        // The phone suffix gives each test its own customer and driver numbers.
        JSONObject customer = AppStart.signIn("customer", "011" + phone);
        driver = new Phone("driver", "012" + phone, 11.2564, lng);
        Activity_Book book = Customers.rideScreen(customer, driver, 11.2564, lng, credit);
        Customers.start(book, driver);
        // The checkout carries the booking, the customer and driver ids, an id built from the
        // driver's number, the payment type, a zero, the km and the extra charge; the reply is
        // kept as the fare.
        fare = driver.emit("checkout", driver.booking, customer.getString("id"), driver.id, "PP-012" + phone,
                credit ? "credit" : "cash", "0", km, extra);
        // The receipt screen opens only after the server relays the checkout, so the test polls
        // for it.
        TestServer.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(Rate_Driver_Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Rate_Driver_Activity.class, next).setup().get();
    }
}
