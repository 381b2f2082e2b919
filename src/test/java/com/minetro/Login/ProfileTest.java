/*
 * Covers two customer-profile flows against the test server. In the photo test, the first click on
 * the drawer's image area without storage permission yields only a request with code 100. Once
 * permission is granted, the same click starts ChooseImageActivity, and the gallery result is fed
 * back through that chooser to the home screen. The upload is then checked by fetching the stored
 * image from the server. The edit tests open the profile editor, which first shows a
 * password-check dialog, and confirm that the right password unlocks editing while an empty or
 * wrong one keeps it locked.
 */
package com.minetro.Login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.minetro.AppStart;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.common.ChooseImageActivity;
import com.minetro.others.Urls;
import com.minetro.others.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * L10 and C22: a customer's profile photo changed from the drawer, and the profile edited behind the
 * password check.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Both storage permissions are granted together before the second click on the photo area.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the photo is read as on a device
    public void photoFromTheGalleryBecomesTheProfilePhoto() throws Exception {
        // Signing in with a null number leaves the choice of account to the helper; the home
        // screen then reads that session.
        AppStart.signIn("customer", null);
        HomeScreenActivityCustomer home = Robolectric.buildActivity(HomeScreenActivityCustomer.class).setup().get();
        home.findViewById(R.id.image_framelayout).performClick();
        // Without storage permission the click yields only the request with code 100; the null
        // check on the next line shows nothing else was started.
        assertEquals(100, shadowOf(home).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        home.findViewById(R.id.image_framelayout).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(home).getNextStartedActivityForResult();
        ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, choose.intent).setup().get();
        // Item 1 of the chooser's dialog is the gallery option, as the GET_CONTENT check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 8 by 8 JPEG is written because native graphics mode decodes the picked file as a
        // device would; its bytes are kept for comparison with what the server serves.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] photo = jpeg.toByteArray();
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), photo);
        // The gallery result carries a file URI pointing to the temporary JPEG, after which the
        // chooser finishes with its own result.
        shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(chooser.isFinishing());

        // The chooser's result is handed to the home screen under the original request, which
        // starts the upload.
        shadowOf(home).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Only the toast signals success, so the test polls for it.
        TestServer.waitFor(() -> home.getString(R.string.profile_image_str).equals(ShadowToast.getTextOfLatestToast()));
        // The server's image name is read from the saved preference JSON and fetched from the
        // image URL; an exact byte match shows the photo was stored unchanged.
        String image = new JSONObject(Utils.getPreferenceValues(home, "userimagedata")).getString("profileImage");
        try (InputStream served = new URL(Urls.IMAGE_URL + image).openStream()) {
            assertArrayEquals(photo, served.readAllBytes());
        }
    }

    @Test
    public void profileIsEditedAfterThePasswordCheck() throws Exception {
        String user = AppStart.signIn("customer", null).getString("id");
        Edit_Customer_Activity edit = Robolectric.buildActivity(Edit_Customer_Activity.class).setup().get();
        // The password dialog shows as soon as the editor starts, and TestServer.PASSWORD is the
        // account's password, so OK passes the server check and closes the dialog.
        edit.edit_password.setText(TestServer.PASSWORD);
        edit.PasswordVerifiction_dialog.findViewById(R.id.btn_ok).performClick();
        TestServer.waitFor(() -> !edit.PasswordVerifiction_dialog.isShowing());
        edit.Change_password.performClick();
        // Change password asks the server to send a link, which is confirmed only by the start of
        // the toast text.
        TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A link to change"));

        // An address with no top-level domain fails the app's e-mail check and shows a toast
        // without any save.
        edit.edit_customer_email.setText("dara.sok@example");
        edit.edit_customer_layout_save.performClick();
        assertEquals(edit.getString(R.string.please_vaild_email), ShadowToast.getTextOfLatestToast());
        // Adding the user id keeps the new address distinct for each account.
        edit.edit_customer_email.setText("dara.sok" + user + "@example.com");
        edit.edit_customer_layout_save.performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.user_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The new e-mail is checked in two places: the saved preferences and the server's user
        // data.
        JSONObject stored = new JSONObject(Utils.getPreferenceValues(edit, "useremaildata"));
        assertEquals("dara.sok" + user + "@example.com", stored.getString("email"));
        JSONObject onServer = TestServer.post("get_all_user_data", "id_user", user).getJSONObject("data");
        assertEquals("dara.sok" + user + "@example.com", onServer.getString("email"));
    }

    @Test
    public void emptyOrWrongPasswordKeepsTheProfileLocked() throws Exception {
        AppStart.signIn("customer", null);
        Edit_Customer_Activity edit = Robolectric.buildActivity(Edit_Customer_Activity.class).setup().get();
        // Pressing OK with an empty password is refused with a toast before any request.
        edit.PasswordVerifiction_dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(edit.getString(R.string.please_enter_pass), ShadowToast.getTextOfLatestToast());

        edit.edit_password.setText("Wrong123");
        edit.PasswordVerifiction_dialog.findViewById(R.id.btn_ok).performClick();
        // A wrong password goes to the server; once the progress dialog closes, the check has
        // answered and the password dialog must still be up.
        TestServer.waitFor(() -> !edit.pd.isShowing());
        assertTrue(edit.PasswordVerifiction_dialog.isShowing());
        // Cancel closes the editor itself, not just the dialog.
        edit.PasswordVerifiction_dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(edit.isFinishing());
    }
}
