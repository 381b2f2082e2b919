package com.minetro.Login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.others.Utils;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A customer signed up, verified and signed in through the server, stored as Customer_login_fragment
 * stores the sign-in answer; the device placed at a spot; the home screen started.
 */
final class Customers {

    private Customers() {
    }

    static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("minetro.server") + "webservices/"
                + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs a new customer in and stores them as the app does; returns the stored user JSON. */
    static JSONObject signIn(String phone) throws Exception {
        post("signup", new JSONObject().put("type", "customer").put("first_name", "Sokha").put("last_name", "Chan")
                .put("email", phone + "@example.com").put("password", "secret1").put("cpassword", "secret1")
                .put("phone_number", phone).put("phone_code", "33"));
        post("verifyOTP", new JSONObject().put("otp", TestServer.get().lastOtp(phone)).put("type", "customer")
                .put("phone", phone).put("phone_code", "33"));
        JSONObject data = post("signin", new JSONObject().put("email", phone + "@example.com").put("password",
                "secret1").put("type", "customer").put("device_id", "d1").put("device_type", "android"))
                .getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        Utils.savePreferenceValues(app, "useremaildata", data.toString());
        Utils.savePreferenceValues(app, "userimagedata", data.toString());
        Utils.savePreferenceValues(app, "type", "customer");
        return data;
    }

    /** A driver of the given car type and company, signed up, verified and online at the spot over the socket. */
    static Socket onlineDriver(String phone, String carType, String company, double lat, double lng) throws Exception {
        String id = post("signup", new JSONObject().put("type", "driver").put("first_name", "Dara").put("password",
                "secret1").put("cpassword", "secret1").put("phone_number", phone).put("car_type", carType)
                .put("company", company)).getJSONObject("data").getJSONObject("user_detail").getString("id");
        post("verifyOTP", new JSONObject().put("otp", TestServer.get().lastOtp(phone)).put("type", "driver")
                .put("phone", phone).put("phone_code", "33"));
        Socket socket = IO.socket(System.getProperty("minetro.socket"));
        socket.connect();
        CountDownLatch online = new CountDownLatch(1);
        socket.emit("adduser", id, "" + lat, "" + lng, "driver", "android", "", (Ack) a -> { });
        socket.emit("statusupdate", id, "online", "" + lat, "" + lng, (Ack) a -> online.countDown());
        online.await(10, TimeUnit.SECONDS);
        return socket;
    }

    /** Grants location and makes the given spot the device's last known location, GPS on. */
    static void placeAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The drop-off chosen on the DropOff screen that the home screen opens, as that screen answers. */
    static void dropOffAt(HomeScreenActivityCustomer home, String name, double lat, double lng) {
        home.findViewById(R.id.rlDropOff).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 222, new Intent().putExtra("drop_off",
                name).putExtra("lat_dropoff", "" + lat).putExtra("lng_dropoff", "" + lng).putExtra("from",
                "auto_complete"));
    }

    /** The home screen of a new signed-in customer standing at the Royal Palace, once it shows their address. */
    static HomeScreenActivityCustomer home(String phone) throws Exception {
        signIn(phone);
        placeAt(11.5637, 104.9310);
        HomeScreenActivityCustomer home = Robolectric.buildActivity(HomeScreenActivityCustomer.class).setup().get();
        TestServer.waitFor(() -> home.pickUpLocation.length() > 0);
        return home;
    }
}
