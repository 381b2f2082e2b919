package com.minetro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minetro.server.MinetroServer;
import com.minetro.util.NetworkUtill;

import org.json.JSONObject;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The replacement server, started once on free ports of this machine, with the app's settings pointed at it
 * before the app reads them; its web services and accounts as the tests use them; and waiting for the app's
 * background work.
 */
public final class TestServer {
    public static final String PASSWORD = "secret1";
    private static MinetroServer server;
    private static int accounts;

    private TestServer() {
    }

    public static synchronized MinetroServer get() {
        if (server == null) {
            server = MinetroServer.start();
            System.setProperty("minetro.server", server.restUrl());
            System.setProperty("minetro.socket", server.socketUrl());
            System.setProperty("minetro.maps", server.mapsUrl());
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds (background requests post their results to it).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets that much of the phone's time pass on the main loop (delayed posts, timers). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run, and its clock move, for that long in real time (background work and sockets). */
    public static void settle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle(50);
        }
    }

    /** A web service of the server called as the app calls it (a JSON body of these keys and values). */
    public static JSONObject post(String service, Object... keysAndValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(NetworkUtill.sendDataByPOST(get().restUrl() + "webservices/" + service,
                body.toString()));
    }

    /**
     * An account signed up from this device (a driver with a Standard car) and verified with the OTP that the
     * server sent to its phone, as the sign-up screens do; the given fields replace those of the form. Its user
     * JSON. A phone of null: a new one.
     */
    public static JSONObject account(String type, String phone, Object... fields) throws Exception {
        String number = phone != null ? phone : "06" + (1000000 + ++accounts);
        Object[] form = {"type", type, "first_name", "Sok", "last_name", number, "email", number + "@example.com",
            "password", PASSWORD, "cpassword", PASSWORD, "phone_number", number, "phone_code", "33", "device_id",
            HostApplication.ANDROID_ID, "gender", "Male", "car_type", "1", "plate_num", "PP-" + number, "brand", "1",
            "id_model", "1", "color", "1", "seat_num", "1", "state", "1"};
        post("signup", java.util.stream.Stream.of(form, fields).flatMap(java.util.Arrays::stream).toArray());
        return post("verifyOTP", "otp", get().lastOtp(number), "type", type, "phone", number, "phone_code", "33")
                .getJSONObject("data");
    }
}
