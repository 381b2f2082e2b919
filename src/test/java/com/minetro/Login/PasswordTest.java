/*
 * Drives the forgot-password flows end to end against the test server, using the sign-in helpers
 * inherited from Auth. The SMS test sets up a customer account and asks for a code from the login
 * screen's dialog. It reads back the code the server recorded, then moves through the code and
 * reset screens, building each one from the intent the previous screen started, and finally signs
 * in with the new password. The e-mail test sets up a driver account and checks only that the
 * link-sent dialog and its toast appear.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.minetro.R;
import com.minetro.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B11 and B12 (through B10): forgot password by SMS code or by e-mail link, and the reset. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends Auth {

    @Test
    public void forgotPasswordBySmsCodeThenTheNewPasswordSignsIn() throws Exception {
        // The same number must be typed into the mobile dialog and used to read the code back from
        // the server below.
        TestServer.account("customer", "011200401");
        LoginActivity login = loginScreen();
        tab(login, 0).findViewById(R.id.txt_forgot).performClick();
        // The second radio option of the chooser dialog opens the mobile-number dialog, which then
        // becomes the latest dialog; the driver test picks the first option for e-mail.
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButtonCustomized2).performClick();
        Dialog mobile = ShadowDialog.getLatestDialog();
        ((EditText) mobile.findViewById(R.id.entermobilenumber_edittext)).setText("011200401");
        mobile.findViewById(R.id.sendcode_textview).performClick();
        // The code request goes through the server, so the test polls until the login screen has
        // started the next activity instead of reading the intent at once.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent otpIntent = shadowOf(login).getNextStartedActivity();

        // Robolectric does not launch started activities itself, so each screen is built by hand
        // from the intent the previous one started, keeping its extras.
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, otpIntent).setup().get();
        ((EditText) otp.findViewById(R.id.etEnterCode)).setText(TestServer.get().lastOtp("011200401"));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        TestServer.waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        Intent resetIntent = shadowOf(otp).getNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), resetIntent.getComponent().getClassName());

        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, resetIntent).setup().get();
        ((EditText) reset.findViewById(R.id.etNewPassword_Reset)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.etNewConfirmPassword_Reset)).setText("newpass2");
        // Mismatched passwords are refused on the screen with a toast, so the assertion that
        // follows needs no wait.
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals(reset.getString(R.string.newcnfrm_pswrd_not_match), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.etNewConfirmPassword_Reset)).setText("newpass1");
        // With both fields equal, the reset goes to the server and ends by returning to the login
        // screen.
        reset.findViewById(R.id.btnReset).performClick();
        TestServer.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // A fresh login screen shows that the new password took effect on the server, not only in
        // the old activity.
        LoginActivity again = loginScreen();
        View tab = tab(again, 0);
        signIn(tab, R.id.customer_password, "011200401", "newpass1");
        TestServer.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivityCustomer.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void driverForgotPasswordByEmail() throws Exception {
        TestServer.account("driver", "011200402");
        LoginActivity login = loginScreen();
        // The driver tab is at index 1 and uses a different forgot-password view id from the
        // customer tab.
        tab(login, 1).findViewById(R.id.txt_forgotpassword).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButtonCustomized1).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.email_edittxt)).setText("011200402@example.com");
        email.findViewById(R.id.verify_email).performClick();
        // The e-mail request is answered asynchronously, so the test polls until the link-sent
        // dialog with its dismiss button has become the latest dialog.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDismissEmailLinkSent) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.please_check), ShadowToast.getTextOfLatestToast());
    }
}
