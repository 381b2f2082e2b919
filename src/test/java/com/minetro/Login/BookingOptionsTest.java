/*
 * Each test builds a customer home screen with both points set, opens one bottom-bar option by
 * tapping its view, fills the dialog that appears and checks both the home screen and the extras
 * of the ride intent that Customers.book returns. Each test passes its own phone number. Checks on
 * answers that need the server, such as an unknown promo code or the new fare, poll with
 * TestServer.waitFor; checks on input refused on the phone, such as an empty box, read the toast
 * right after the tap.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * C6-C9, the bottom bar of the home screen: payment method, promo code, note to the driver, now or later.
 * Booking itself belongs to another screen: these end at the driver search that the book button starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingOptionsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    /** The home screen with both points set (Royal Palace to the Russian Market). */
    private static HomeScreenActivityCustomer homeWithRoute(String phone) throws Exception {
        HomeScreenActivityCustomer home = Customers.home(phone);
        // These drop-off coordinates reappear as lat2 and long2 in the fare request of the last
        // test, so a change here must be made there too.
        Customers.dropOff(home, "Russian Market", 11.5442, 104.918);
        return home;
    }

    /**
     * Reads the newest dialog right after the tap, so it depends on the tap showing its dialog at
     * once; if the tap shows none, an older dialog or null comes back.
     */
    private static Dialog open(HomeScreenActivityCustomer home, int tab) {
        home.findViewById(tab).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Types the text into the dialog's box and presses its button. */
    private static void submit(Dialog dialog, int box, String text, int button) {
        ((EditText) dialog.findViewById(box)).setText(text);
        dialog.findViewById(button).performClick();
    }

    @Test
    public void tenCreditChosenAsPaymentIsShownAndSentWithTheRide() throws Exception {
        HomeScreenActivityCustomer home = homeWithRoute("011000401");
        // The first row of the payment dialog picks the ten-credit payment, whose label then shows
        // on the bottom bar.
        open(home, R.id.llCash).findViewById(R.id.parent_emergency_layout1).performClick();
        assertEquals(home.getString(R.string.credit_tab1), ((TextView) home.findViewById(R.id.cash_text)).getText());
        // Picking credit opens a notice dialog, so the newest dialog is now that notice and no
        // longer the payment dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.ten_credit_msg), ((TextView) notice.findViewById(R.id.dummy_msg)).getText());
        notice.findViewById(R.id.dismiss_arrived).performClick();

        // The ride carries the value credit in cashtype, not the label shown on screen.
        assertEquals("credit", Customers.book(home).getStringExtra("cashtype"));
    }

    @Test
    public void aPromoCodeIsRefusedEmptyOrUnknownAndAppliedToTheRideWhenTheServerKnowsIt() throws Exception {
        HomeScreenActivityCustomer home = homeWithRoute("011000402");
        Dialog promo = open(home, R.id.llCash2);
        // An empty code is refused on the phone, so its toast can be read at once without waiting.
        submit(promo, R.id.promo_code_edittext, "", R.id.submit_text);
        assertEquals(home.getString(R.string.please_promo), ShadowToast.getTextOfLatestToast());
        submit(promo, R.id.promo_code_edittext, "NOSUCHCODE", R.id.submit_text);
        TestServer.waitFor(() -> home.getString(R.string.please_enter_valid_code).equals(
                ShadowToast.getTextOfLatestToast()));
        // The known code goes through the dialog opened again from the same tab.
        submit(open(home, R.id.llCash2), R.id.promo_code_edittext, "WELCOME10", R.id.submit_text);
        TestServer.waitFor(() -> home.getString(R.string.promo_matched).equals(ShadowToast.getTextOfLatestToast()));

        Intent ride = Customers.book(home);
        assertEquals("WELCOME10", ride.getStringExtra("promocode"));
        // The discount is the amount the server returned for the code, sent as the string 10.
        assertEquals("10", ride.getStringExtra("promo_amount"));
    }

    @Test
    public void theNoteToTheDriverGoesWithTheRide() throws Exception {
        HomeScreenActivityCustomer home = homeWithRoute("011000404");
        Dialog note = open(home, R.id.llCash3);
        // An empty note is refused the same way as an empty promo code, with an immediate toast.
        submit(note, R.id.note_edittext, "", R.id.submit_text_note);
        assertEquals(home.getString(R.string.please_msg), ShadowToast.getTextOfLatestToast());
        submit(note, R.id.note_edittext, "Blue gate, second floor", R.id.submit_text_note);

        assertEquals("Blue gate, second floor", Customers.book(home).getStringExtra("message"));
    }

    @Test
    public void aPickUpTomorrowMakesTheRideLaterWithAPrivateCar() throws Exception {
        HomeScreenActivityCustomer home = homeWithRoute("011000405");
        Dialog time = open(home, R.id.linear_Layout_now);
        // Confirming on the pager's first page keeps the booking at current and only shows the
        // advance_booking_request toast.
        time.findViewById(R.id.confirm_time).performClick();
        assertEquals(home.getString(R.string.advance_booking_request), ShadowToast.getTextOfLatestToast());
        assertEquals("current", home.bookingType);

        ((ViewPager) time.findViewById(R.id.pager1)).setCurrentItem(1);
        // On page 1 the same confirm switches the booking to advance and changes the now label to
        // the later label.
        time.findViewById(R.id.confirm_time).performClick();
        assertEquals(home.getString(R.string.later_tab), ((TextView) home.findViewById(R.id.now_text)).getText());
        assertEquals("advance", home.bookingType);
        // The fare shown changes only after the server answers, so the test waits until min_amount
        // has text.
        TestServer.waitFor(() -> home.min_amount.length() > 0);
        // The expected text is the minimum amount, a hyphen, the maximum amount and a trailing
        // space: minimum 5 and maximum 7 give "5-7 ".
        JSONObject fare = TestServer.post("getTaxiCharges", "car_type_id", "3", "lat1", "11.5637", "long1",
                "104.931", "lat2", "11.5442", "long2", "104.918");
        assertEquals(fare.getJSONObject("min_taxi").getString("amount") + "-"
                + fare.getJSONObject("max_taxi").getString("amount") + " ", home.min_amount.getText().toString());
    }
}
