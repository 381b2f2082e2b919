/*
 * Tests the information screens. Contact us loads the admin's email and phone from the server and
 * closes after a valid query is sent. An email without a domain suffix, or a phone number that is
 * too short, is refused with its own toast. About_Us_Activity shows about us by default and the
 * terms when started with "from" set to "signup". The fill helper sets all four contact fields, so
 * each case varies only the email or the phone.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.minetro.AppStart;
import com.minetro.R;
import com.minetro.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * L8 and L9: contact us (the admin's details, a query sent), about us and the terms.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void queryIsSentToTheAdmin() throws Exception {
        AppStart.signIn("customer", null);
        Contact_Us_Activity contact = Robolectric.buildActivity(Contact_Us_Activity.class).setup().get();
        // The admin details arrive from the server, so the test waits until the email field is
        // filled before asserting.
        TestServer.waitFor(() -> contact.contact_email_admin.getText().length() > 0);
        assertEquals("support@minetro.example", contact.contact_email_admin.getText().toString());
        assertEquals("+855 23 900 900", contact.contact_phone_admin.getText().toString());

        fill(contact, "dara@example.com", "012345678");
        contact.layout_contact_save.performClick();
        // A valid query finishes the screen once the server accepts it.
        TestServer.waitFor(contact::isFinishing);
        assertEquals(contact.getString(R.string.query_submitted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidEmailOrShortNumberIsRefused() throws Exception {
        AppStart.signIn("customer", null);
        Contact_Us_Activity contact = Robolectric.buildActivity(Contact_Us_Activity.class).setup().get();
        // "dara@example" has no domain suffix and is refused as an email.
        fill(contact, "dara@example", "012345678");
        contact.layout_contact_save.performClick();
        assertEquals(contact.getString(R.string.Please_enter_valid_email), ShadowToast.getTextOfLatestToast());
        // With a valid email, the seven-character number is refused instead, so the email is
        // checked before the phone.
        fill(contact, "dara@example.com", "0123456");
        contact.layout_contact_save.performClick();
        assertEquals(contact.getString(R.string.Please_enter_valid_contact), ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(contact.isFinishing());
    }

    @Test
    public void aboutUsAndTheTermsComeFromTheServer() throws Exception {
        // No sign-in is done here; the about screen is opened on its own.
        About_Us_Activity about = Robolectric.buildActivity(About_Us_Activity.class).setup().get();
        TestServer.waitFor(() -> about.about_us_title.getText().length() > 0);
        assertEquals("About Minetro", about.about_us_title.getText().toString());

        // The "from" extra set to "signup" makes the same activity load the terms instead of about
        // us.
        Intent fromSignUp = new Intent().putExtra("from", "signup");
        About_Us_Activity terms = Robolectric.buildActivity(About_Us_Activity.class, fromSignUp).setup().get();
        TestServer.waitFor(() -> terms.about_us_title.getText().length() > 0);
        assertEquals("Terms and Conditions", terms.about_us_title.getText().toString());
    }

    private static void fill(Contact_Us_Activity contact, String email, String phone) {
        contact.contact_name.setText("Dara Sok");
        contact.contact_email.setText(email);
        contact.contact_phone_no.setText(phone);
        contact.contact_feedback.setText("The driver was very kind.");
    }
}
