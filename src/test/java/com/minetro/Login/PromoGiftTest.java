/*
 * Checks the promotions list and the gift-code sharing screen for a signed-in customer. The promo
 * test waits until the list shows three promotions and reads the code, text and expiry of the
 * first row, building the expected expiry day from today's date. The gift test waits for the
 * referral code to load. It then checks that the e-mail invite carries the code, and that the
 * text-message invite carries it too once SMS permission is granted.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * C18 and C19: the promotions open to a customer, and the customer's gift code shared with friends.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoGiftTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void promotionsAreListedWithTheirCodeAndExpiry() throws Exception {
        AppStart.signIn("customer", null);
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
        // The test waits for three rows, the number of promotions the server lists, so it never
        // reads an empty list.
        TestServer.waitFor(() -> promo.recyclerview.getChildCount() == 3);
        assertEquals(promo.getString(R.string.listing_promo), ShadowToast.getTextOfLatestToast());
        assertEquals("WELCOME10", text(promo, R.id.promo_code));
        assertEquals("10% off your ride", text(promo, R.id.row_promo_txt));
        // The expected date is 365 days ahead at 23:00 UTC, then formatted as dd-MM-yyyy by a
        // formatter in the default time zone.
        Calendar expiry = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        expiry.add(Calendar.DAY_OF_YEAR, 365);
        expiry.set(Calendar.HOUR_OF_DAY, 23);
        String day = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(expiry.getTime());
        assertEquals("Expires on " + day, text(promo, R.id.expiry_date));
    }

    @Test
    public void giftCodeIsSharedByEmailOrByTextMessage() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        Gift_Activity gift = Robolectric.buildActivity(Gift_Activity.class).setup().get();
        TestServer.waitFor(() -> gift.referral_code.getText().length() > 0);
        String code = gift.referral_code.getText().toString();
        // The referral code begins with MT followed by the customer's id.
        assertTrue(code.startsWith("MT" + customer.getString("id")));
        assertTrue(gift.message_gift.getText().toString().contains(code));

        gift.findViewById(R.id.linearlayout_email_invite_btn).performClick();
        Intent email = shadowOf(gift).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // Without SMS permission, the first click only shows an alert asking for it and starts no
        // activity.
        gift.findViewById(R.id.linearlayout_message_invite_btn).performClick();
        assertEquals(gift.getString(R.string.allow_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        gift.findViewById(R.id.linearlayout_message_invite_btn).performClick();
        Intent sms = shadowOf(gift).getNextStartedActivity();
        // The SMS intent targets smsto: with no recipient, and the code travels in the sms_body
        // extra.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(code));
    }

    /**
     * Reads a text view from the first promotion row.
     */
    private static String text(PromoActivity promo, int id) {
        return ((TextView) promo.recyclerview.getChildAt(0).findViewById(id)).getText().toString();
    }
}
