/*
 * Logs a signed-in customer or driver out from their home screen's drawer. Both cases wait for the
 * home to load the account, then share logsOut. That helper seeds a booking preference, taps the
 * logout row and confirms the dialog. It then checks that the home finishes into the login screen
 * with the user data and all booking preferences cleared.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minetro.AppStart;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.others.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * L2: logging out from the drawer of either home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void customerLogsOutToTheLoginScreen() throws Exception {
        AppStart.signIn("customer", null);
        HomeScreenActivityCustomer home = Robolectric.buildActivity(HomeScreenActivityCustomer.class).setup().get();
        TestServer.waitFor(() -> home.unreadNotify == 1);  // the home has refreshed the account
        logsOut(home, R.id.relative_logout);
    }

    @Test
    public void driverLogsOutToTheLoginScreen() throws Exception {
        AppStart.signIn("driver", null);
        HomeScreenActivityDriver home = Robolectric.buildActivity(HomeScreenActivityDriver.class).setup().get();
        TestServer.waitFor(() -> home.unreadNotify == 1);
        logsOut(home, R.id.relative_logout_driver);
    }

    /**
     * row is the id of the drawer's logout view, which differs between the customer home and the
     * driver home.
     */
    private static void logsOut(Activity home, int row) throws Exception {
        SharedPreferences booking = home.getSharedPreferences("booking_pref", Context.MODE_PRIVATE);
        // Seeds a booking status and writes it with commit before logging out, so the empty check
        // at the end shows that logout cleared it.
        booking.edit().putString("booking_status", "not_arrived").commit();
        home.findViewById(row).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The home finishes asynchronously, so the test polls until it does.
        TestServer.waitFor(home::isFinishing);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // An empty string means the stored user data has been cleared.
        assertEquals("", Utils.getPreferenceValues(home, "useremaildata"));
        assertTrue(booking.getAll().isEmpty());
    }
}
