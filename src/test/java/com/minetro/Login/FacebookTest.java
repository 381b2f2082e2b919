/*
 * Drives Facebook sign-up from the sign-up screen's first tab, then Facebook sign-in from the
 * login screen, using the account set through LoginManager.setTestAccount. The facebook helper
 * builds the LoginToSocial activity from the intent the host started and runs it until it
 * finishes. It then feeds that result back to the host, which goes on to start the customer home
 * screen. The user id stored after sign-up must match the one stored after the later login.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.common.LoginToSocial;
import com.minetro.others.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B6: Facebook sign-up from the sign-up screen and sign-in from the login screen (the stand-in's test account). */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends Auth {

    /** Runs the Facebook screen that the host started and hands its result back; returns the result. */
    static Intent facebook(Activity host) throws Exception {
        // Takes the intent the host just started and removes it from the queue, so this must be
        // called right after the click that opens the Facebook screen.
        Intent started = shadowOf(host).getNextStartedActivity();
        LoginToSocial fb = Robolectric.buildActivity(LoginToSocial.class, started).setup().get();
        // Polls until LoginToSocial finishes, so its result code and intent are final before they
        // are copied.
        TestServer.waitFor(fb::isFinishing);
        // Delivers that result to the host as onActivityResult would, which is what lets the host
        // carry on to its next screen.
        shadowOf(host).receiveResult(started, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        return shadowOf(fb).getResultIntent();
    }

    @Test
    public void signUpThenSignInWithFacebook() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        tab(signup, 0).findViewById(R.id.txt_loginfb).performClick();
        assertNull(facebook(signup));  // nobody signed in to Facebook: the login is cancelled
        // After the cancelled login the host has started nothing else.
        assertNull(shadowOf(signup).getNextStartedActivity());

        // Sets the account that the Facebook login returns for the rest of this test.
        LoginManager.setTestAccount("fb601", "Srey Leak", "leak601@example.com");
        tab(signup, 0).findViewById(R.id.txt_loginfb).performClick();
        facebook(signup);
        TestServer.waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivityCustomer.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        // Keeps the user id that sign-up stored in preferences, so the later login can be checked
        // against the same user.
        String id = new JSONObject(Utils.getPreferenceValues(signup, "useremaildata")).getString("id");

        LoginActivity login = loginScreen();
        tab(login, 0).findViewById(R.id.fb_login).performClick();
        facebook(login);
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivityCustomer.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A matching id shows the login found the account made by sign-up instead of creating a
        // second one.
        assertEquals(id, new JSONObject(Utils.getPreferenceValues(login, "useremaildata")).getString("id"));
    }
}
