package com.minetro.Login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.booking.SocketHelper;
import com.minetro.others.Urls;
import com.minetro.util.NetworkUtill;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The parties of a ride: a customer signed in on this phone, and a driver's phone played by a socket client that
 * speaks the driver's side of SocketHelper's protocol.
 */
final class Riders {
    static final String DEVICE = "ride-test-phone";

    private Riders() {
    }

    /** Signs an account up and verifies its phone with the server's OTP, as sign-up does; returns its user JSON. */
    static JSONObject account(String type, String phone) throws Exception {
        post(Urls.CUSTOMER_ADD, new JSONObject().put("type", type).put("first_name", type.equals("driver") ? "Vanna"
                : "Dara").put("last_name", "Sok").put("email", phone + "@example.com").put("password", "secret1")
                .put("cpassword", "secret1").put("phone_number", phone).put("phone_code", "33").put("device_id", DEVICE)
                .put("plate_num", "PP-" + phone).put("car_type", "1").put("brand", "1").put("id_model", "Camry"));
        return post(Urls.VERIFYOTPNO, new JSONObject().put("otp", TestServer.get().lastOtp(phone)).put("type", type)
                .put("phone", phone).put("phone_code", "33")).getJSONObject("data");
    }

    static JSONObject post(String url, JSONObject body) throws Exception {
        return json(NetworkUtill.sendDataByPOST(url, body.toString()));
    }

    static JSONObject json(Object text) {
        try {
            return new JSONObject(String.valueOf(text));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Emits an event on a socket and returns the server's ack (the app's main loop runs meanwhile). */
    static JSONObject emit(Socket socket, String event, Object... args) throws Exception {
        CompletableFuture<Object> ack = new CompletableFuture<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = (Ack) reply -> ack.complete(reply[0]);
        socket.emit(event, all);
        TestServer.waitFor(ack::isDone);
        return json(ack.get());
    }

    /** Another customer's phone asks for a ride now from that place, as the search screen posts it. */
    static void otherRequest(String phone, double lat, double lng) throws Exception {
        Socket socket = IO.socket(System.getProperty("minetro.socket")).connect();
        emit(socket, "postride", "", account("customer", phone).getString("id"), String.valueOf(lat),
                String.valueOf(lng), String.valueOf(lat + 0.01), String.valueOf(lng), "1,2,3,6", "cash", "", "", "0",
                "", "", "", "", "", " ", "Wat Phnom", "Sophea Chan", "0", "Royal Palace", "current", "0", "", phone);
        socket.disconnect();
    }

    /** A customer signed in on this phone, with no ride stored. */
    static JSONObject customer(String phone) throws Exception {
        JSONObject user = account("customer", phone);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        context.getSharedPreferences("minetro_pref", 0).edit().putString("useremaildata", user.toString())
                .putString("userimagedata", user.toString()).putString("type", "customer").commit();
        context.getSharedPreferences("booking_pref", 0).edit().clear().commit();
        return user;
    }

    /**
     * The customer's home screen with the phone at that place: it locates the customer, fetches the account and
     * connects the socket, as it does on the phone.
     */
    static HomeScreenActivityCustomer home(double lat, double lng) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locate(lat, lng);
        HomeScreenActivityCustomer home = Robolectric.buildActivity(HomeScreenActivityCustomer.class).setup().get();
        TestServer.waitFor(() -> SocketHelper.isConnected() && home.ACTIVE.equals("Active")
                && home.pickUpLocation.getText().length() > 0);
        return home;
    }

    /** The phone's GPS reports this place. */
    static void locate(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Chooses the drop-off as the drop-off search hands it back. */
    static void dropOff(HomeScreenActivityCustomer home, double lat, double lng) {
        home.findViewById(R.id.rlDropOff).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("drop_off", "Central Market").putExtra("lat_dropoff", String.valueOf(lat))
                .putExtra("lng_dropoff", String.valueOf(lng)).putExtra("from", "search"));
    }

    /** Chooses the drop-off and books now: the intent of the search screen. */
    static Intent book(HomeScreenActivityCustomer home, double lat, double lng) throws Exception {
        dropOff(home, lat, lng);
        home.findViewById(R.id.book).performClick();
        TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Chooses TEN credit as the payment. */
    static void payWithCredit(HomeScreenActivityCustomer home) {
        home.findViewById(R.id.llCash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.parent_emergency_layout1).performClick();
    }

    /** Books for tomorrow at this time, paid with TEN credit, and confirms: the request goes to the server. */
    static void bookLater(HomeScreenActivityCustomer home, double lat, double lng) throws Exception {
        dropOff(home, lat, lng);
        payWithCredit(home);
        home.findViewById(R.id.linear_Layout_now).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((ViewPager) time.findViewById(R.id.pager1)).setCurrentItem(1);
        time.findViewById(R.id.confirm_time).performClick();
        home.findViewById(R.id.book).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.accept_advance) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_advance).performClick();
    }

    /**
     * A ride booked now from the home screen (in cash, or with TEN credit) and accepted by the driver: the search screen stores it and, once the
     * customer dismisses the driver's details, starts the ride screen; returns that intent.
     */
    static Intent acceptedRide(JSONObject customer, Driver driver, double lat, double lng, boolean credit)
            throws Exception {
        HomeScreenActivityCustomer home = home(lat, lng);
        if (credit) {
            payWithCredit(home);
        }
        Intent search = book(home, lat + 0.013, lng - 0.007);
        Searching_For_Driver_Now_Activity searching = Robolectric.buildActivity(
                Searching_For_Driver_Now_Activity.class, search).setup().get();
        driver.offer = driver.next("requesttoacceptride");
        driver.booking = driver.offer.getString("booking_id");
        driver.emit("acceptride", driver.booking, driver.id, customer.getString("id"), "current", "1",
                driver.offer.getString("booking_time"));
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dissmiss_text) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dissmiss_text).performClick();
        return shadowOf(searching).getNextStartedActivity();
    }

    /**
     * The ride screen of an accepted ride, once the customer's phone follows the driver coming from 1.1 km south of
     * the pick-up (its socket is then registered again).
     */
    static Activity_Book rideScreen(JSONObject customer, Driver driver, double lat, double lng, boolean credit)
            throws Exception {
        Activity_Book book = Robolectric.buildActivity(Activity_Book.class, acceptedRide(customer, driver, lat, lng,
                credit)).setup().get();
        TextView time = book.findViewById(R.id.time_expected);
        TestServer.waitFor(() -> {
            idle(1000);
            driver.move(lat - 0.01, lng);
            return time.getText().toString().endsWith(" min");
        });
        return book;
    }

    /** The driver starts the journey; the ride screen shows it. */
    static void start(Activity_Book book, Driver driver) throws Exception {
        driver.emit("startride", driver.booking);
        TestServer.waitFor(() -> {
            idle(200);
            return book.findViewById(R.id.emergency).getVisibility() == View.VISIBLE;
        });
    }

    /** Lets that much of the phone's time pass on the main loop (delayed posts, timers). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A driver online at the pick-up, on a socket of its own. */
    static final class Driver {
        final String id;
        JSONObject offer;
        String booking;
        private final Socket socket;
        private final Map<String, BlockingQueue<JSONObject>> events = new ConcurrentHashMap<>();

        Driver(String phone, double lat, double lng) throws Exception {
            id = account("driver", phone).getString("id");
            socket = IO.socket(System.getProperty("minetro.socket"));
            for (String event : new String[]{"requesttoacceptride", "bookingcancelled", "cancelledafterbooking"}) {
                socket.on(event, args -> {
                    JSONObject payload = json(args[0]);
                    queue(event).add(payload);
                    if (args[args.length - 1] instanceof Ack) {
                        ((Ack) args[args.length - 1]).call(new JSONObject(Map.of("booking_id", payload.optString(
                                "booking_id"), "type", event, "user_id", id)));
                    }
                });
            }
            socket.connect();
            emit("adduser", id, String.valueOf(lat), String.valueOf(lng), "driver", "android", "token-" + phone);
            emit("statusupdate", id, "online", String.valueOf(lat), String.valueOf(lng));
        }

        private BlockingQueue<JSONObject> queue(String event) {
            return events.computeIfAbsent(event, e -> new LinkedBlockingQueue<>());
        }

        /** Emits an event as the driver's app does and returns the server's ack. */
        JSONObject emit(String event, Object... args) throws Exception {
            return Riders.emit(socket, event, args);
        }

        /** Reports the driver's position on the way to the booked ride, as the ride screen does (no waiting). */
        void move(double lat, double lng) {
            socket.emit("locationchange", id, "driver", String.valueOf(lat), String.valueOf(lng), booking,
                    (Ack) reply -> { });
        }

        /** The next push of that event to the driver (the app's main loop runs meanwhile). */
        JSONObject next(String event) throws Exception {
            TestServer.waitFor(() -> !queue(event).isEmpty());
            return queue(event).poll();
        }

        void close() throws Exception {
            emit("statusupdate", id, "offline", "0", "0");
            socket.disconnect();
        }
    }
}
