/*
 * Checks that a ride the driver checks out and pays in cash appears on the driver's earnings
 * screen. Two Phone clients book, check out and pay through the test server with socket messages.
 * The driver is then signed in on the app side and the Earning activity is built. The test polls
 * until the booking count reads 1 before it reads the totals, because they arrive asynchronously.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;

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

/**
 * The driver's earnings screen after a paid ride.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    /**
     * Starts the shared test server once for the class, before any Phone connects to it.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void aPaidRideCountsInTheEarningsLessTheCommission() throws Exception {
        Phone customer = new Phone("customer", "076000001", Phone.PICK_LAT, Phone.PICK_LNG);
        Phone driver = new Phone("driver", "076000002", Phone.PICK_LAT, Phone.PICK_LNG);  // the ride on its own socket
        String d = driver.id, c = customer.id;
        String b = customer.book();
        // The driver checks out this booking with a distance of "2.5" km, and the fare comes back
        // from the server.
        JSONObject fare = driver.checkout(b, c, "2.5");
        assertEquals("7600", fare.getString("totalTravelingCharge"));  // 4,000 + 1.5 km x 2,400
        // Pays the booking in cash with the full 7600 total and no card amount, so card earnings
        // are expected to read 0 below.
        driver.emit("makepayment", b, c, d, "PP", "cash", "0", "2.5", "0", "0", "7600", new JSONObject(), "0", "0",
                "0", "no", "0", new JSONObject());

        AppStart.signIn(driver.user);
        Earning earning = Robolectric.buildActivity(Earning.class).setup().get();
        // Waits for the server's answer, so the totals are checked only after the count has been
        // filled in.
        TestServer.waitFor(() -> text(earning, R.id.booking_count).equals("1"));
        assertEquals("7,200", text(earning, R.id.my_earning));  // less the 5 % commission, 400
        assertEquals("7,200", text(earning, R.id.today));
        assertEquals("7,200", text(earning, R.id.monthly));
        assertEquals("0", text(earning, R.id.card_earnings_text));
    }

    /**
     * Reads a TextView's current text by view id, and throws ClassCastException if that id belongs
     * to another kind of view.
     */
    private static String text(Earning earning, int id) {
        return ((TextView) earning.findViewById(id)).getText().toString();
    }
}
