package com.minetro.Login;

import android.content.Context;
import android.provider.Settings;

import com.minetro.TestServer;
import com.minetro.others.Urls;
import com.minetro.others.Utils;
import com.minetro.util.NetworkUtill;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Accounts made on the replacement server through its sign-up and OTP check, stored as the app stores a
 * signed-in user; and rides played on its socket by the driver's side and the customer's request.
 */
public final class Accounts {
    static final String PASSWORD = "Secret12";
    private static final String DEVICE = "a1b2c3d4e5f60718";
    private static int seq;

    private Accounts() {
    }

    /** A web service called as the app calls it (a JSON body). */
    public static JSONObject post(String url, Object... keysAndValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(NetworkUtill.sendDataByPOST(url, body.toString()));
    }

    /** A verified account of that type ("customer" or "driver"), signed in on this device. */
    public static JSONObject signedIn(String type) throws Exception {
        String phone = "0" + (70000000 + ++seq);
        JSONObject signUp = post(Urls.CUSTOMER_ADD, "type", type, "first_name", "Sok", "last_name", type + seq,
                "email", type + seq + "@example.com", "password", PASSWORD, "cpassword", PASSWORD,
                "phone_number", phone, "phone_code", "33", "car_type", "1", "gender", "Male", "plate_num", "PP-" + seq,
                "device_id", DEVICE);
        String id = signUp.getJSONObject("data").getJSONObject("user_detail").getString("id");
        JSONObject user = post(Urls.VERIFYOTPNO, "otp", TestServer.get().lastOtp(id), "type", type, "phone", phone,
                "phone_code", "33").getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        Utils.savePreferenceValues(app, "useremaildata", user.toString());
        Utils.savePreferenceValues(app, "userimagedata", user.toString());
        Utils.savePreferenceValues(app, "type", type);
        return user;
    }

    /**
     * A ride of the customer with the driver, requested and played to its end on the server's socket:
     * paid in cash when completed, else cancelled by the customer before any driver takes it. Its booking id.
     */
    public static String ride(JSONObject customer, JSONObject driver, boolean completed) throws Exception {
        Socket socket = IO.socket(System.getProperty("minetro.socket"));
        socket.connect();
        try {
            String d = driver.getString("id"), c = customer.getString("id");
            emit(socket, "adduser", d, "11.5564", "104.9282", "driver", "android", "");
            emit(socket, "statusupdate", d, "online", "11.5564", "104.9282");
            String booking = emit(socket, "postride", "", c, "11.5564", "104.9282", "11.5700", "104.9200", "1",
                    "cash", "", "", "0", "0", "", "", "0", "", "", "Central Market", "", "", "Wat Phnom",
                    "current", "0", "", "").getString("bookingid");
            if (!completed) {
                emit(socket, "cancelrequest", booking, c, "", "", "", "");
            } else {
                emit(socket, "acceptride", booking, d, c, "current", "1", "");
                emit(socket, "startride", booking);
                emit(socket, "checkout", booking, c, d, "", "cash", "0", "3.5", "0");
                emit(socket, "makepayment", booking, c, d, "", "cash");
            }
            emit(socket, "statusupdate", d, "offline", "11.5564", "104.9282");
            return booking;
        } finally {
            socket.disconnect();
        }
    }

    private static JSONObject emit(Socket socket, String event, Object... args) throws Exception {
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = (Ack) reply -> answer.offer(reply.length > 0 ? reply[0] : "{}");
        socket.emit(event, all);
        Object reply = answer.poll(10, TimeUnit.SECONDS);
        if (reply == null) {
            throw new AssertionError("no answer to " + event);
        }
        return reply instanceof JSONObject ? (JSONObject) reply : new JSONObject(String.valueOf(reply));
    }
}
