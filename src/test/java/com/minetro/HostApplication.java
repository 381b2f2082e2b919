package com.minetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.minetro.Language_Change.LocalizationActivity;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.Constants;
import com.minetro.common.GPSStatusReceiver;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * MyApplication as the host starts it (robolectric.properties): like every device, this one has an ANDROID_ID,
 * which Robolectric leaves unset (the app compares it with the server's device of the last sign-in), and like
 * every installed app, this one is signed (Robolectric leaves it unsigned). Each test
 * is a run of the app's process: when it ends (Robolectric terminates the application after each test), the
 * process's socket closes, its requests under way finish, the test's other phones close, and what the process
 * kept in static fields goes with it, so that the next test starts afresh.
 */
public class HostApplication extends MyApplication {

    public static final String ANDROID_ID = "5b2c1d0e7f3a9c41";
    /** The app's signing certificate (DER bytes, in hex), which the login tabs log the hash of. */
    private static final String SIGNATURE = "3082010a0282010100c4";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature(SIGNATURE)};  // every installed app is signed
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        try {
            finishRequests();
            if (System.getProperty("minetro.socket") != null) {  // SocketHelper reads the setting once: not before
                SocketHelper.getInstance(this).stopConnection();
                reset(SocketHelper.class, "socketHelper", null);  // the next run makes a socket of its own
            }
            Phone.closeAll();  // the other phones of the test
            DataBaseHelper.dbHandler = null;
            Constants.CURRENT_SCREEN = "";
            Constants.IS_LOCATION_SKIP = false;
            Constants.DIALOG_TYPE = 0;
            Constants.IS_ACTIVE = "Yes";
            ConnectivityReceiver.connectivityReceiverListener = null;
            GPSStatusReceiver.gpsStatusListener = null;
            LoginManager.setTestAccount(null, null, null);
            reset(LocalizationActivity.class, "language", "en");
            reset(LocalBroadcastManager.class, "mInstance", null);  // it keeps the screens' receivers
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    /** The requests still under way finish, and their answers reach this test's screens (not the next test's). */
    private static void finishRequests() throws InterruptedException {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            quiet = requests.getActiveCount() == 0 ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void reset(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
