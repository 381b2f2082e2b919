/*
 * Signs in a customer, opens the language screen from the home screen's language row, switches it
 * from English to Khmer and confirms, then checks the choice in three places: the language
 * screen's own value, the local preference and the user's record on the server. Finally it hands
 * the language screen's result back to the home screen, which must finish and start a new
 * HomeScreenActivityCustomer so that the new language takes effect.
 */
package com.minetro.Language_Change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.minetro.AppStart;
import com.minetro.Login.HomeScreenActivityCustomer;
import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.others.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {

    /**
     * Runs once before the class's tests, so the shared server is there before the first sign-in.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void chosenLanguageIsSavedAndTheHomeScreenRestartsInIt() throws Exception {
        JSONObject user = AppStart.signIn("customer", null);
        HomeScreenActivityCustomer home = Robolectric.buildActivity(HomeScreenActivityCustomer.class).setup().get();
        home.findViewById(R.id.relativelayout_language).performClick();
        // The request that the home screen started for a result: its intent builds the language
        // screen, and the same intent is handed back in receiveResult below.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();

        Select_Language_Activity screen = Robolectric.buildActivity(Select_Language_Activity.class, asked.intent)
                .setup().get();
        // English is the starting choice, so the Khmer tap is a real change.
        assertTrue(screen.english.isChecked());
        screen.khmer.performClick();
        screen.findViewById(R.id.select_language_layout).performClick();
        // The screen does not finish at once after the tap, so the checks below wait until it is
        // finishing rather than run right after the click.
        TestServer.waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("km", screen.getLanguage());
        assertEquals("km", Utils.getPreferenceValues(screen, "language"));
        JSONObject stored = TestServer.post("get_all_user_data", "id_user", user.getString("id"));
        assertEquals("km", stored.getJSONObject("data").getString("language"));

        // RESULT_OK returned to the home screen is what makes it finish itself and start its own
        // class again.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeScreenActivityCustomer.class.getName(), restart.getComponent().getClassName());
    }
}
