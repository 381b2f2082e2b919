package com.minetro.webservices;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.minetro.TestServer;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Urls;
import com.minetro.server.MinetroServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's web-service requests (a form for sign-up, JSON for the rest) against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private static MinetroServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = TestServer.get();
    }

    @Test
    public void signUpVerifyThenSignInWithTheSamePassword() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("type", "customer");
        form.put("first_name", "Dara");
        form.put("last_name", "Sok");
        form.put("email", "dara@example.com");
        form.put("password", "secret1");
        form.put("cpassword", "secret1");
        form.put("phone_number", "012345678");
        form.put("phone_code", "33");
        Recorder signUp = new Recorder();
        new RequestWithForm(context, form, signUp, Urls.CUSTOMER_ADD, ResultCallback.Action.SIGN_UP_RESULT).execute();
        assertEquals("success", signUp.await().getString("status"));

        Recorder verify = post(Urls.VERIFYOTPNO, new JSONObject().put("otp", server.lastOtp("012345678"))
                .put("type", "customer").put("phone", "012345678").put("phone_code", "33"));
        assertEquals("success", verify.await().getString("status"));

        JSONObject signIn = new JSONObject().put("email", "dara@example.com").put("phone", "").put("phone_code", "")
                .put("type", "customer").put("fb_id", "").put("device_id", "d1").put("device_type", "android");
        JSONObject accepted = post(Urls.USERSLOGIN, signIn.put("password", "secret1")).await();
        assertEquals("success", accepted.getString("status"));
        assertEquals("Dara", accepted.getJSONObject("data").getString("first_name"));
        assertEquals("failed", post(Urls.USERSLOGIN, signIn.put("password", "wrong")).await().getString("status"));
    }

    private Recorder post(String url, JSONObject data) {
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", url);
        input.putSerializable("action", ResultCallback.Action.ACTION_LOGIN);
        Recorder recorder = new Recorder();
        new RequestWithJSON(context, input, recorder).execute();
        return recorder;
    }

    /** Keeps the answer that a request hands to its callback. */
    static class Recorder implements ResultCallback {
        Object result;

        JSONObject await() throws Exception {
            TestServer.waitFor(() -> result != null);
            return new JSONObject(result.toString());
        }

        @Override
        public void onResult(String data, Action action) {
        }

        @Override
        public void onResult(Object data, Action action) {
            result = data;
        }

        @Override
        public void onResult(Bundle bundle, Action action) {
        }
    }
}
