/*
 * Robolectric tests that prepare the stored state (nothing, a signed-in driver or customer, a
 * stored ride, an account signed in elsewhere), launch the app through AppStart.launch and check
 * which activity comes up first. They also check what the first start stores and how leaving the
 * driver home ends. Screens reached after a click or a sign-out are picked up with
 * AppStart.follow.
 */
package com.minetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.Language_Change.SelectLangugageActivity;
import com.minetro.Login.LoginActivity;
import com.minetro.Login.Rate_Driver_Activity;
import com.minetro.booking.LocationService;
import com.minetro.others.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start from the launcher: MyApplication, the splash, and LauncherActivity's routing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void firstStartPlaysTheSplashKeepsThePushTokenAndOffersTheLanguagesThenTheSignIn() throws Exception {
        ActivityController<? extends Activity> start = AppStart.launch();
        assertTrue(start.get().toString(), start.get() instanceof SelectLangugageActivity);
        // On first start, the push token from FirebaseInstanceId is saved under device_token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Utils.getPreferenceValues(app, "device_token"));
        start.get().findViewById(R.id.llLanguageEng).performClick();
        // Choosing English leads to a screen with the sign-in button, and clicking that leads to
        // the login screen.
        start = AppStart.follow(null, start);
        start.get().findViewById(R.id.btnSignIn).performClick();
        Activity login = AppStart.follow(null, start).get();
        assertTrue(login.toString(), login instanceof LoginActivity);
        assertEquals(login.getString(R.string.want_a_ride),
                ((TextView) login.findViewById(R.id.txt_want_ride)).getText().toString());
    }

    @Test
    public void aDriverWithAStoredRideStartsOnTheRideScreen() throws Exception {
        AppStart.signIn("driver", null);
        // A driver with a stored ride in status arrived goes straight to LocateRideDriver instead
        // of home.
        AppStart.storeDriverRide("arrived");
        Activity screen = AppStart.launch().get();
        assertTrue(screen.toString(), screen instanceof LocateRideDriver);
    }

    @Test
    public void aCustomerWhoseRideWasCheckedOutStartsOnTheRatingScreen() throws Exception {
        AppStart.signIn("customer", null);
        AppStart.storeRide(new JSONObject().put("booking_id", "1").put("driver_id", "2").put("name", "Sok")
                .put("totalTravelingCharge", "5000").put("totalwithoutpromo", "5000"), "CHECKOUT");
        Activity screen = AppStart.launch().get();
        assertTrue(screen.toString(), screen instanceof Rate_Driver_Activity);
    }

    @Test
    public void anAccountSignedInOnAnotherDeviceIsSignedOutAndStartsAgain() throws Exception {
        // TestServer.post fills the body with JSONObject.put in order, so this device_id, put
        // after the form's HostApplication.ANDROID_ID, replaces it, and the server holds a device
        // other than this one.
        AppStart.signIn(TestServer.account("customer", null, "device_id", "another-phone"));
        ActivityController<? extends Activity> home = AppStart.launch();
        // The sign-out does not happen on the test thread, so the looper is run until the stored
        // email is empty, for up to fifteen seconds.
        TestServer.waitFor(() -> Utils.getPreferenceValues(app, "useremaildata").isEmpty());
        Activity screen = AppStart.follow(null, home).get();
        assertTrue(screen.toString(), screen instanceof SelectLangugageActivity);
    }

    @Test
    public void backOnTheDriverHomeAsksThenLeavesTheAppAndStopsFollowingTheLocation() throws Exception {
        AppStart.signIn("driver", null);
        Activity home = AppStart.launch().get();
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Back on the driver home asks first; only the positive button finishes the activity.
        assertEquals(app.getString(R.string.are_you_exit), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        // Leaving also stops LocationService, which is the next service stop Robolectric recorded.
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
