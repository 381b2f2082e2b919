package com.minetro.DriverRide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;

import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.Login.HomeScreenActivityDriver;
import com.minetro.booking.LocationService;
import com.minetro.booking.SocketHelper;
import com.minetro.server.MinetroServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * What the driver tests share: accounts made as the sign-up screens make them (phone verified by its OTP), the
 * device's location as the host gives it, and the customer's side of a ride played by a socket client.
 */
public final class Ride {
    /** The pick-up (Royal Palace) and the drop-off (Wat Phnom) of the place list, 1.6 km apart. */
    public static final double PICK_LAT = 11.5637, PICK_LNG = 104.9310, DROP_LAT = 11.5762, DROP_LNG = 104.9232;
    public static MinetroServer server;
    private static Application located;

    private Ride() {
    }

    /**
     * Each test's session: the server started (once) and the last test's database helper forgotten before it;
     * after it, the app's socket session ended (so that no later test's ride is offered to this test's driver)
     * and the other phones closed.
     */
    public static final class Session extends ExternalResource {
        private final List<Phone> phones = new ArrayList<>();

        @Override
        protected void before() {
            server = TestServer.get();
        }

        @Override
        protected void after() {
            try {
                disconnect();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            phones.forEach(Phone::close);
        }

        /** The phone of another user: "customer", or "driver". */
        public Phone phone(String type, String number) throws Exception {
            Phone p = new Phone(type, number);
            phones.add(p);
            return p;
        }

        public Phone customer(String number) throws Exception {
            return phone("customer", number);
        }
    }

    public static JSONObject post(String service, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.restUrl() + "webservices/" + service)
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A signed-up user (a standard car for a driver) whose phone was verified: the user JSON the app keeps. */
    static JSONObject account(String type, String phone) throws Exception {
        post("signup", new JSONObject().put("type", type).put("first_name", "Sok").put("last_name", phone)
                .put("email", phone + "@example.com").put("password", "secret1").put("cpassword", "secret1")
                .put("phone_number", phone).put("phone_code", "33").put("gender", "Male").put("car_type", "1")
                .put("plate_num", "PP-" + phone).put("brand", "1").put("id_model", "101").put("device_id", deviceId()));
        return post("verifyOTP", new JSONObject().put("otp", server.lastOtp(phone)).put("type", type)
                .put("phone", phone).put("phone_code", "33")).getJSONObject("data");
    }

    /** A driver signed in on this device: the preferences that the login screen leaves. */
    public static JSONObject signedInDriver(String phone) throws Exception {
        return signIn(account("driver", phone));
    }

    public static JSONObject signIn(JSONObject driver) {
        RuntimeEnvironment.getApplication().getSharedPreferences("minetro_pref", 0).edit()
                .putString("useremaildata", driver.toString()).putString("userimagedata", driver.toString())
                .putString("type", "driver").putString("driveronoff", "offline").commit();
        return driver;
    }

    private static String deviceId() {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(r, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(r, Settings.Secure.ANDROID_ID, "robolectric-device");
        }
        return Settings.Secure.getString(r, Settings.Secure.ANDROID_ID);
    }

    /** Location permission, GPS on, LocationService running (as the host runs it) and a new fix 5 s later. */
    public static void at(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        if (located != app) {
            located = app;
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Robolectric.setupService(LocationService.class);
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches the GPS off or on, as the user does in the settings. */
    static void gps(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background work and socket traffic run for a while. */
    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Ends the app's socket session (as when the connection drops). */
    public static void disconnect() throws Exception {
        SocketHelper.getInstance(RuntimeEnvironment.getApplication()).stopConnection();
        TestServer.waitFor(() -> !SocketHelper.isConnected());
    }

    /** A signed-in driver at this latitude (the pick-up's longitude) on the home screen, gone online by itself. */
    public static ActivityController<HomeScreenActivityDriver> online(String driverPhone, double lat) throws Exception {
        signedInDriver(driverPhone);
        at(lat, PICK_LNG);
        ActivityController<HomeScreenActivityDriver> home = Robolectric.buildActivity(HomeScreenActivityDriver.class)
                .setup();
        String id = new JSONObject(home.get().getSharedPreferences("minetro_pref", 0).getString("useremaildata", ""))
                .getString("id");
        TestServer.waitFor(() -> "online".equals(post("get_all_user_data", new JSONObject().put("id_user", id))
                .getJSONObject("data").getString("online_status")));
        return home;
    }

    /**
     * A driver who went online 110 m from the pick-up and accepted the customer's booking from the offer dialog:
     * the ride screen that the home screen started, with its socket session.
     */
    static ActivityController<LocateRideDriver> accepted(String driverPhone, Phone customer) throws Exception {
        ActivityController<HomeScreenActivityDriver> home = online(driverPhone, PICK_LAT + 0.001);
        customer.book();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.accept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        TestServer.waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        ActivityController<LocateRideDriver> ride = Robolectric.buildActivity(LocateRideDriver.class,
                shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop().destroy();
        ride.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle();
        return ride;
    }

    /** An accepted ride that the driver, come to the pick-up, marked arrived and started. */
    static LocateRideDriver started(String driverPhone, Phone customer) throws Exception {
        LocateRideDriver ride = accepted(driverPhone, customer).get();
        at(PICK_LAT, PICK_LNG);
        ride.findViewById(R.id.arrived_btn).performClick();
        customer.got("justarrived");
        settle();
        ride.findViewById(R.id.start_jurney_area).performClick();
        customer.got("ridestart");
        settle();
        return ride;
    }

    /** Ends the ride with this extra charge (storage permission granted); the fare that the customer got, if given. */
    static JSONObject checkout(LocateRideDriver ride, String extraCharge, Phone customer) throws Exception {
        shadowOf(ride.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ride.findViewById(R.id.checkout_layout).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extra_charge_edittext)).setText(extraCharge);
        tapInDialog(R.id.submit_text);
        if (customer == null) {
            return null;
        }
        JSONObject fare = customer.got("checkout");
        settle();
        return fare;
    }

    /** Taps the button of that id in the newest dialog on screen that has it. */
    public static void tapInDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                shown.get(i).findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog with that button");
    }

    /** Another user's phone (the customer's, or another driver's): its socket, as the app's screens use it. */
    public static final class Phone {
        final JSONObject user;
        final Socket socket;
        final List<Object[]> events = new CopyOnWriteArrayList<>();
        String payment = "cash";

        private Phone(String type, String phone) throws Exception {
            user = account(type, phone);
            IO.Options own = new IO.Options();
            own.forceNew = true;  // a connection of its own, not the app's
            own.transports = new String[] {"websocket"};  // no polling-to-websocket upgrade to race with
            socket = IO.socket(server.socketUrl(), own);
            for (String e : new String[] {"driveaccepted", "driverejected", "justarrived", "ridestart", "checkout",
                    "makepayment", "cancelledafterbooking", "traffic", "destinationupdated", "driverlocationupdate"}) {
                socket.on(e, args -> {
                    if (args[args.length - 1] instanceof Ack) {
                        ((Ack) args[args.length - 1]).call(new JSONObject());
                    }
                    events.add(new Object[] {e, args[0]});
                });
            }
            socket.connect();
            call("adduser", id(), "" + PICK_LAT, "" + PICK_LNG, type, "android", "token");
        }

        public JSONObject user() {
            return user;
        }

        public String id() throws Exception {
            return user.getString("id");
        }

        /** Emits an event as the app's SocketHelper does and returns its ack. */
        public JSONObject call(String event, Object... args) throws Exception {
            BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
            Object[] all = Arrays.copyOf(args, args.length + 1);
            all[args.length] = (Ack) a -> answer.add(a[0]);
            socket.emit(event, all);
            Object a = answer.poll(10, TimeUnit.SECONDS);
            if (a == null) {
                throw new AssertionError("no answer to " + event);
            }
            return (JSONObject) a;
        }

        /** Books a ride now (standard car, paid in this way, with a note) as the searching screen posts it. */
        public String book() throws Exception {
            return book("current", "", payment);
        }

        public String book(String type, String utcTime, String payment) throws Exception {
            JSONObject r = call("postride", "", id(), "" + PICK_LAT, "" + PICK_LNG, "" + DROP_LAT, "" + DROP_LNG,
                    "1", payment, utcTime, "", "0", "0", "", "", "0", "", "Blue door", "Wat Phnom",
                    "Sok " + user.getString("last_name"), "0", "Royal Palace", type, "0", "",
                    user.getString("phone_number"));
            assertEquals(r.toString(), "0", r.getString("status"));
            return r.getString("bookingid");
        }

        /** The payload of the push of this name that the customer got (waits for it). */
        public JSONObject got(String event) throws Exception {
            TestServer.waitFor(() -> events.stream().anyMatch(e -> e[0].equals(event)));
            return (JSONObject) events.stream().filter(e -> e[0].equals(event)).findFirst().get()[1];
        }

        public void close() {
            socket.disconnect();
        }
    }
}
