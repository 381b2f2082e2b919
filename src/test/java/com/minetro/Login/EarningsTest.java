package com.minetro.Login;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.minetro.DriverRide.Ride;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver's earnings screen after a paid ride.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    @Rule
    public final Ride.Session session = new Ride.Session();

    @Test
    public void aPaidRideCountsInTheEarningsLessTheCommission() throws Exception {
        Ride.Phone customer = session.customer("076000001");
        Ride.Phone driver = session.phone("driver", "076000002");  // the ride, played on the driver's own socket
        String d = driver.id(), c = customer.id();
        driver.call("statusupdate", d, "online", "" + Ride.PICK_LAT, "" + Ride.PICK_LNG);
        String b = customer.book();
        assertEquals("0", driver.call("acceptride", b, d, c, "current", "1", "").getString("accepted"));
        driver.call("arrived", b, "driver");
        driver.call("startride", b);
        JSONObject fare = driver.call("checkout", b, c, d, "PP", "cash", "0", "2.5", 0);
        assertEquals("7600", fare.getString("totalTravelingCharge"));  // 4,000 + 1.5 km x 2,400
        driver.call("makepayment", b, c, d, "PP", "cash", "0", "2.5", "0", "0", "7600", new JSONObject(), "0", "0",
                "0", "no", "0", new JSONObject());

        Ride.signIn(driver.user());
        Earning earning = Robolectric.buildActivity(Earning.class).setup().get();
        TestServer.waitFor(() -> text(earning, R.id.booking_count).equals("1"));
        assertEquals("7,200", text(earning, R.id.my_earning));  // less the 5 % commission, 400
        assertEquals("7,200", text(earning, R.id.today));
        assertEquals("7,200", text(earning, R.id.monthly));
        assertEquals("0", text(earning, R.id.card_earnings_text));
    }

    private static String text(Earning earning, int id) {
        return ((TextView) earning.findViewById(id)).getText().toString();
    }
}
