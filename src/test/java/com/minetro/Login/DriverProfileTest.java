/*
 * Tests the driver's profile screen, which opens behind a password dialog. The first test rejects
 * an empty and a wrong password, then an invalid email and another driver's email, and finally
 * saves a new plate and email. It checks them on the home screen through the returned result and
 * in the server's stored data. The other tests save a tuk-tuk account with only the plate changed,
 * and a new colour and photo. The unlocked helper opens the screen with the shared test password.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.DriverRide.Ride;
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

/**
 * The driver's profile, behind its password check, edited from the home screen's drawer, its lists and photo
 * included; a tuk-tuk driver's has no brand or model.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverProfileTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void theProfileOpensWithThePasswordAndSavesTheNewPlate() throws Exception {
        // Creates the other driver first; its email is used later to trigger the duplicate-email
        // refusal.
        AppStart.signIn("driver", "077000001");
        HomeScreenActivityDriver home = Ride.online("077000002", Phone.PICK_LAT).get();
        // The current driver's id comes from the preferences that Ride.online filled.
        JSONObject me = new JSONObject(home.getSharedPreferences("minetro_pref", 0).getString("useremaildata", ""));
        home.findViewById(R.id.relativelayout_driver_profile).performClick();
        // The profile is started for a result, and its intent is kept to route that result back to
        // the home screen.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        Edit_Driver_Activity edit = Robolectric.buildActivity(Edit_Driver_Activity.class, asked).setup().get();

        // The password dialog is shown as soon as the screen starts.
        Dialog gate = ShadowDialog.getLatestDialog();
        gate.findViewById(R.id.btn_ok).performClick();
        assertEquals(edit.getString(R.string.please_enter_pass), ShadowToast.getTextOfLatestToast());
        ((EditText) gate.findViewById(R.id.edit_password)).setText("wrong1");
        gate.findViewById(R.id.btn_ok).performClick();
        // A wrong password needs a server answer, so the test lets it settle and then expects the
        // dialog to stay open.
        TestServer.settle(300);
        assertTrue(gate.isShowing());
        ((EditText) gate.findViewById(R.id.edit_password)).setText("secret1");
        gate.findViewById(R.id.btn_ok).performClick();
        TestServer.waitFor(() -> !gate.isShowing());

        EditText email = edit.findViewById(R.id.edit_driver_email);
        email.setText("not-an-email");
        // The email format is checked on the screen before anything is sent.
        edit.findViewById(R.id.edit_driver_layout_save).performClick();
        assertEquals(edit.getString(R.string.please_vaild_email), ShadowToast.getTextOfLatestToast());
        email.setText("077000001@example.com");  // the other driver's
        edit.findViewById(R.id.edit_driver_layout_save).performClick();
        // A well-formed but taken email is refused only after the server answers, so the test
        // waits for the toast.
        TestServer.waitFor(() -> edit.getString(R.string.email_already).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        email.setText("sok@example.com");
        ((EditText) edit.findViewById(R.id.edit_driver_plate)).setText("2AB-1234");
        edit.findViewById(R.id.edit_driver_layout_save).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.user_updated), ShadowToast.getTextOfLatestToast());
        // The returned intent updates the home screen's plate without a reload.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("2AB-1234", ((TextView) home.findViewById(R.id.plate_no)).getText().toString());
        JSONObject stored = TestServer.post("get_all_user_data", "id_user", me.getString("id"))
                .getJSONObject("data");
        assertEquals("2AB-1234", stored.getString("plate_num"));
        assertEquals("sok@example.com", stored.getString("email"));
    }

    @Test
    public void aTukTukDriverWithoutBrandOrModelSavesTheProfile() throws Exception {
        // Only the plate is changed and no brand or model is chosen, yet the save must go through.
        JSONObject me = AppStart.signIn(TestServer.account("driver", "077000003", "car_type", "4"));
        Edit_Driver_Activity edit = unlocked();

        ((EditText) edit.findViewById(R.id.edit_driver_plate)).setText("3AB-1234");
        edit.findViewById(R.id.edit_driver_layout_save).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals("3AB-1234", TestServer.post("get_all_user_data", "id_user", me.getString("id"))
                .getJSONObject("data").getString("plate_num"));
    }

    @Test
    public void theDriverPicksAnotherColourAndPhotoAndSavesThem() throws Exception {
        JSONObject me = AppStart.signIn(TestServer.account("driver", "077000004"));
        Edit_Driver_Activity edit = unlocked();

        // Chooses "Red" from the list that the colour row opens.
        SignUpTest.pick(edit, edit.findViewById(R.id.relativelayout_car_color), null, "Red");
        // Storage permissions are granted before taking the photo.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignUpTest.takePhoto(edit, edit.findViewById(R.id.edit_driver_image));
        edit.findViewById(R.id.edit_driver_layout_save).performClick();
        TestServer.waitFor(edit::isFinishing);
        JSONObject stored = TestServer.post("get_all_user_data", "id_user", me.getString("id")).getJSONObject("data");
        assertEquals("Red", stored.getString("color_name"));
        // The stored image must differ from the one the account was signed in with.
        assertFalse(stored.getString("profileImage").equals(me.getString("profileImage")));
    }

    /** The profile screen, opened with the account's own password. */
    private static Edit_Driver_Activity unlocked() throws Exception {
        // Built without an intent, as in the tests that sign in directly.
        Edit_Driver_Activity edit = Robolectric.buildActivity(Edit_Driver_Activity.class).setup().get();
        Dialog gate = ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.edit_password)).setText(TestServer.PASSWORD);
        gate.findViewById(R.id.btn_ok).performClick();
        TestServer.waitFor(() -> !gate.isShowing());
        return edit;
    }
}
