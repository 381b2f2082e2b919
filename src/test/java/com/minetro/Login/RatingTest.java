package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.others.Urls;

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
 * The receipt of a checked-out ride and the customer's rating of the driver (C16).
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void theCustomerSeesTheServersFareAndRatesTheDriver() throws Exception {
        JSONObject customer = Riders.customer("011300001");
        Riders.Driver driver = new Riders.Driver("012300001", 11.2564, 104.9282);
        Activity_Book book = Riders.rideScreen(customer, driver, 11.2564, 104.9282);
        Riders.start(book, driver);
        JSONObject fare = driver.emit("checkout", driver.booking, customer.getString("id"), driver.id, "PP-012300001",
                "cash", "0", "2.5", 500f);
        TestServer.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent receipt = shadowOf(book).getNextStartedActivity();
        assertEquals(Rate_Driver_Activity.class.getName(), receipt.getComponent().getClassName());

        Rate_Driver_Activity rate = Robolectric.buildActivity(Rate_Driver_Activity.class, receipt).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(rate.getString(R.string.total) + " ៛" + NumberFormat.getNumberInstance(Locale.US).format(
                fare.getDouble("totalTravelingCharge")), ((TextView) dialog.findViewById(R.id.total_txt)).getText()
                .toString());
        dialog.findViewById(R.id.dismiss_txt).performClick();

        rate.findViewById(R.id.Submit_Rating).performClick();
        assertEquals(rate.getString(R.string.rate_us), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.ratingBar_driver)).setRating(4);
        rate.findViewById(R.id.navigation_and_attitude).performClick();
        rate.findViewById(R.id.Submit_Rating).performClick();
        TestServer.waitFor(() -> rate.getString(R.string.rating_submitted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LauncherActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent()
                .getClassName());
        assertEquals("4", Riders.post(Urls.GET_ALL_USER_DATA, new JSONObject().put("id_user", driver.id)
                .put("user_type", "driver")).getJSONObject("data").getString("rating"));
        driver.close();
    }
}
