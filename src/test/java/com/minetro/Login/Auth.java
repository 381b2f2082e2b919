package com.minetro.Login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.minetro.Language_Change.LocalizationActivity;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the sign-in and sign-up tests share: the server, the device's part, English again after each test, accounts
 * made on the server as the sign-up screens would, and the login screen.
 */
abstract class Auth {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    /** A verified account of that type (a driver drives a Standard car); returns its user object. */
    static JSONObject make(String type, String phone, String email, String password) throws Exception {
        JSONObject form = new JSONObject().put("type", type).put("first_name", "Sok").put("last_name", "Dara")
                .put("email", email).put("password", password).put("cpassword", password)
                .put("phone_number", phone).put("phone_code", "33").put("car_type", "1");
        post("signup", form);
        String otp = TestServer.get().lastOtp(phone);
        return post("verifyOTP", new JSONObject().put("otp", otp).put("type", type).put("phone", phone)
                .put("phone_code", "33")).getJSONObject("data");
    }

    /** The device's part: the app as installed is signed (the login tabs log its hash) and the device has an id. */
    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.minetro").signatures =
                new Signature[] {new Signature("0102")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1f0e2a9b3c4d6e");
    }

    /** Back to English for the next test: the app keeps the language in a static field too. */
    @After
    public void english() throws Exception {
        Field language = LocalizationActivity.class.getDeclaredField("language");
        language.setAccessible(true);
        language.set(null, "en");
    }

    static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The view of a login or sign-up screen's tab: 0 customer, 1 driver. */
    static View tab(FragmentActivity screen, int index) {
        return screen.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** Types the login and password into a login tab and taps its button. */
    static void signIn(View tab, int passwordId, String login, String password) {
        ((EditText) tab.findViewById(R.id.customer_email)).setText(login);
        ((EditText) tab.findViewById(passwordId)).setText(password);
        tab.findViewById(R.id.btn_login).performClick();
    }

    static JSONObject post(String service, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().restUrl() + "webservices/" + service).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
