/*
 * Signs in through LoginActivity's two tabs against the test server and checks which screen opens
 * and what is stored. loginScreen, tab and signIn are inherited from Auth. Each test first creates
 * its own account with TestServer.account, with a phone number no other test uses.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.others.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** B3 and B4: signing in from the login screen's customer and driver tabs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Auth {

    @Test
    public void customerSignsInByPhone() throws Exception {
        JSONObject user = TestServer.account("customer", "011200301");
        LoginActivity login = loginScreen();
        signIn(tab(login, 0), R.id.customer_password, "011200301", TestServer.PASSWORD);
        // Peeking waits for the next screen without taking the intent, which the assertion below
        // then reads.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivityCustomer.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // useremaildata holds the signed-in user as JSON, and its id must match the account
        // created above.
        JSONObject stored = new JSONObject(Utils.getPreferenceValues(login, "useremaildata"));
        assertEquals(user.getString("id"), stored.getString("id"));
        assertEquals("customer", Utils.getPreferenceValues(login, "type"));
    }

    @Test
    public void driverWithAStoredRideSignsInByEmailAndGoesToTheRide() throws Exception {
        TestServer.account("driver", "011200302");
        LoginActivity login = loginScreen();
        // With a stored booking_data that has a booking id, a driver's sign-in opens
        // LocateRideDriver instead of a home screen. commit() writes it synchronously before
        // sign-in reads it.
        login.getSharedPreferences("booking_pref", 0).edit().putString("booking_data", "{\"booking_id\":\"7\"}").commit();
        signIn(tab(login, 1), R.id.driver_password, "011200302@example.com", TestServer.PASSWORD);
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(LocateRideDriver.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A driver's sign-in also sets driveronoff to online.
        assertEquals("online", Utils.getPreferenceValues(login, "driveronoff"));
    }

    @Test
    public void badLoginsAreRefusedWithTheirMessages() throws Exception {
        TestServer.account("customer", "011200303");
        LoginActivity login = loginScreen();
        View tab = tab(login, 0);
        // The first two attempts are refused on the screen without waiting: "abc" as a bad email,
        // and a 7-digit number as a bad contact.
        signIn(tab, R.id.customer_password, "abc", TestServer.PASSWORD);
        assertEquals(login.getString(R.string.please_vaild_email), ShadowToast.getTextOfLatestToast());
        signIn(tab, R.id.customer_password, "1234567", TestServer.PASSWORD);
        assertEquals(login.getString(R.string.please_Valid_cont), ShadowToast.getTextOfLatestToast());
        // These two need the server's answer. A wrong password gets enter_valid, and 011200399,
        // which has no account, gets user_doesnot.
        signIn(tab, R.id.customer_password, "011200303@example.com", "wrong1");
        TestServer.waitFor(() -> login.getString(R.string.enter_valid).equals(ShadowToast.getTextOfLatestToast()));
        signIn(tab, R.id.customer_password, "011200399", TestServer.PASSWORD);
        TestServer.waitFor(() -> login.getString(R.string.user_doesnot).equals(ShadowToast.getTextOfLatestToast()));
        // None of the four attempts started a screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
