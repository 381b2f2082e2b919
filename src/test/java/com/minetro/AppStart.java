package com.minetro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.messaging.RemoteMessage;
import com.minetro.Firebase.MyFirebaseMessagingService;
import com.minetro.booking.LocationService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android starts it, under Robolectric: MyApplication, then the manifest's MAIN/LAUNCHER
 * activity, playing the host's part (the splash clip reaches its end; each activity the app starts is started,
 * each one it finishes is destroyed), and saves what the screen it reaches shows: its texts (printed and in
 * target/start-screen.txt) and target/start-screen.png. The replacement server runs in-process unless the
 * settings (minetro.server ...) point elsewhere. Option -Dminetro.role=customer|driver: a signed-in account of
 * that role is stored first (made on the in-process server). Not a test: see README "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static Application locating;

    @Test
    public void start() throws Exception {
        if (System.getProperty("minetro.server") == null || System.getProperty("minetro.role") != null) {
            TestServer.get();
        }
        String role = System.getProperty("minetro.role", "");
        if (!role.isEmpty()) {
            signIn(role, null);
        }
        ActivityController<? extends Activity> screen = launch();
        ActivityController<? extends Activity> before;
        do {
            before = screen;
            TestServer.settle(3000);
            screen = follow(null, screen);
        } while (screen != before);
        save(screen.get());
    }

    /** A launcher's tap on the app: its MAIN/LAUNCHER activity, then each activity the app starts. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
    }

    /** Starts the activity of the intent (or none) and then each activity the app starts, as the system would. */
    public static ActivityController<? extends Activity> follow(Intent intent, ActivityController<? extends Activity> c)
            throws Exception {
        while (true) {
            if (intent == null && c != null) {
                shadowOf(Looper.getMainLooper()).idle();
                playToEnd(c.get().getWindow().getDecorView());
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (intent == null || intent.getComponent() == null) {
                return c;
            }
            if (c != null) {
                c.pause().stop();
                if (c.get().isFinishing() || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    c.destroy();
                }
            }
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            intent = null;
        }
    }

    /** A playing clip of the app's (its raw resource present) reaches its end: its completion listener is told. */
    private static void playToEnd(View view) throws Exception {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getCurrentVideoState() == ShadowVideoView.START && video.getOnCompletionListener() != null) {
                int raw = Integer.parseInt(Uri.parse(video.getVideoPath()).getLastPathSegment());
                view.getResources().openRawResource(raw).close();
                video.getOnCompletionListener().onCompletion(null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playToEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<String> texts = new ArrayList<>();
        texts.add("Screen: " + activity.getClass().getName());
        List<View> roots = new ArrayList<>(List.of(decor));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            roots.add(windows.getRootView(name));
        }
        for (View root : new java.util.LinkedHashSet<>(roots)) {
            if (root.isShown()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
                addTexts(root, texts);
            }
        }
        new File("target").mkdirs();
        Files.write(new File("target/start-screen.txt").toPath(), texts, StandardCharsets.UTF_8);
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(String.join("\n", texts) + "\nSaved target/start-screen.txt and target/start-screen.png");
    }

    private static void addTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The user signed in on this device, stored as the OTP screen stores a new account; returns the user. */
    public static JSONObject signIn(JSONObject user) throws Exception {
        SharedPreferences.Editor stored = RuntimeEnvironment.getApplication().getSharedPreferences("minetro_pref", 0)
                .edit().putString("useremaildata", user.toString()).putString("userimagedata", user.toString())
                .putString("type", user.getString("type"));
        if (user.getString("type").equals("driver")) {
            stored.putString("driveronoff", "offline");
        }
        stored.commit();
        return user;
    }

    /** A new account of that type and phone (null: a new one) signed in on this device. */
    public static JSONObject signIn(String type, String phone) throws Exception {
        return signIn(TestServer.account(type, phone));
    }

    /** A ride in progress as the driver's phone keeps it (booking_pref), at that status. */
    public static void storeDriverRide(String status) throws Exception {
        storeRide(new JSONObject().put("booking_id", "1").put("customerid", "2").put("customer_name", "Sok")
                .put("customer_mesage", "").put("rating", "4").put("profilepic", "").put("phoneno", "012")
                .put("pickuplat", "11.5564").put("pickuplong", "104.9282").put("dropofflat", "11.5449")
                .put("dropofflong", "104.8922").put("paymentmode", "cash"), status);
    }

    public static void storeRide(JSONObject booking, String status) {
        RuntimeEnvironment.getApplication().getSharedPreferences("booking_pref", 0).edit()
                .putString("booking_data", booking.toString()).putString("booking_status", status).commit();
    }

    /** A Firebase push as the host delivers it: to the app's messaging service. */
    public static void push(Map<String, String> data) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's GPS, on and allowed to the app, reports this place. */
    public static void locate(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** LocationService runs, as the host runs it once the app, allowed the location, has started it (once a test). */
    public static void runLocationService() {
        if (locating != RuntimeEnvironment.getApplication()) {
            locating = RuntimeEnvironment.getApplication();
            shadowOf(locating).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Robolectric.setupService(LocationService.class);
        }
    }
}
