/*
 * Checks the choice of language across the first screens. Picking Khmer writes "km" to preferences
 * and hands off to the landing screen, whose sign-in button then reads in Khmer. The landing
 * screen's two buttons start the login and sign-up screens. The login screen's Mandarin flag
 * writes "ma", finishes the screen and starts a new login screen that shows the new language. Each
 * test builds the next activity from the intent the previous one started.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.minetro.Language_Change.SelectLangugageActivity;
import com.minetro.R;
import com.minetro.others.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B1, B2 and B5: the first run's language, the landing screen and the login screen's flags. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends Auth {

    /**
     * Reads a TextView's text by id from any activity, and throws ClassCastException if the view
     * is of another type.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunPicksKhmerAndTheLandingSpeaksKhmer() {
        SelectLangugageActivity select = Robolectric.buildActivity(SelectLangugageActivity.class).setup().get();
        select.findViewById(R.id.llLanguageKhmer).performClick();
        assertEquals("km", Utils.getPreferenceValues(select, "language"));
        // Selecting a language finishes the chooser, so it does not remain under the landing
        // screen.
        assertTrue(select.isFinishing());
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        assertEquals("ចូល", text(landing, R.id.btnSignIn));
    }

    @Test
    public void landingOpensSignInOrRegister() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btnSignIn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        landing.findViewById(R.id.btnRegister).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mandarinFlagRestartsTheLoginScreenInMandarin() {
        LoginActivity login = loginScreen();
        // The language flags are on the login screen's second tab, index 1.
        tab(login, 1).findViewById(R.id.Mandarin_Flag).performClick();
        assertTrue(login.isFinishing());
        assertEquals("ma", Utils.getPreferenceValues(login, "language"));
        // The old screen is finishing, so the intent it started must be built into a new activity
        // for the new language to appear.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        assertEquals("登录", ((TextView) tab(restarted, 0).findViewById(R.id.btn_login)).getText().toString());
        assertEquals("创建账户", text(restarted, R.id.txt_createaccount));
    }
}
