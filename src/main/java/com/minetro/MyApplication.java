/*
 * Application class that sets up crash reporting and analytics at start, exposes itself as a
 * static singleton, and tracks screens, events and exceptions through one app tracker. A lifecycle
 * handler records foreground and background state in both Constants.IS_ACTIVE and the "app_status"
 * preference. On every activity resume with a saved user, it posts the user id to the device-token
 * URL. The reply comes back in resultCallback, which compares the returned device id with this
 * device's Android ID. On a mismatch it clears notifications, the points table and the saved user
 * and booking data, then restarts at SplashActivity if the app is in the foreground.
 */
package com.minetro;

import com.minetro.others.Urls;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.minetro.Login.HomeScreenActivityCustomer;
import com.minetro.Login.SplashActivity;
import com.minetro.booking.DataBaseHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.Constants;
import com.minetro.common.GPSStatusReceiver;
import com.minetro.listener.ResultCallback;
import com.minetro.others.AnalyticsTrackers;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication mInstance;
    /**
     * Acts only on USER_DEVICE_TOKEN_ACTION replies with status "success", and compares
     * "data.device_id" case-insensitively with the Settings.Secure android_id. The sign-out runs
     * only while a user is still saved, so a repeated reply after sign-out does nothing.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object values, ResultCallback.Action action) {
            CommonUtill.print("resultMYApplication" + values);
            if (values != null && action == ResultCallback.Action.USER_DEVICE_TOKEN_ACTION) {
                try {
                    JSONObject resultJson = new JSONObject(values.toString());
                    if (resultJson.getString("status").equals("success")) {
                        JSONObject dataObject = resultJson.getJSONObject("data");
                        String device_id = dataObject.getString("device_id");
                        String android_id = Settings.Secure.getString(MyApplication.this.getApplicationContext().getContentResolver(), "android_id");
                        SharedPreferences pref = MyApplication.this.getSharedPreferences("minetro_pref", 0);
                        String str = pref.getString("useremaildata", "");
                        // The account is registered on another device: sign out locally
                        if (!TextUtils.isEmpty(str) && !android_id.equalsIgnoreCase(device_id)) {
                            // cancelAll removes every notification this app has posted.
                            NotificationManager manager = (NotificationManager) MyApplication.this.getApplicationContext().getSystemService("notification");
                            manager.cancelAll();
                            MyApplication.this.clearDbPath();
                            Utils.savePreferenceValues(MyApplication.this.getApplicationContext(), "useremaildata", "");
                            Utils.savePreferenceValues(MyApplication.this.getApplicationContext(), "userimagedata", "");
                            // commit writes the cleared booking preferences synchronously before
                            // the restart below.
                            MyApplication.this.getSharedPreferences("booking_pref", 0).edit().clear().commit();
                            // IS_ACTIVE becomes "Yes" in onActivityResumed and "No" in
                            // onActivityPaused, and equalsIgnoreCase matches "Yes". So the restart
                            // only happens while an activity is in the foreground.
                            if (Constants.IS_ACTIVE.equalsIgnoreCase("yes")) {
                                Intent intent = new Intent(MyApplication.this.getApplicationContext(), SplashActivity.class);
                                ComponentName cn = intent.getComponent();
                                // makeRestartActivityTask builds an intent that starts a new task
                                // with SplashActivity as its root and clears the old one, so no
                                // screen from the signed-out session stays on the back stack.
                                Intent mainIntent = Intent.makeRestartActivityTask(cn);
                                MyApplication.this.startActivity(mainIntent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onResult(String response, ResultCallback.Action action) {
        }

        @Override
        public void onResult(Bundle responseBundle, ResultCallback.Action action) {
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // registerActivityLifecycleCallbacks exists only from API 14 on.
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new LifeCycleHandler());
        }
        Fabric.with(this, new Crashlytics());
        // After this line getInstance returns this object, which the lifecycle handler and
        // activities rely on.
        mInstance = this;
        AnalyticsTrackers.initialize(this);
        // Requests the APP tracker right away at start; the result is discarded.
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Logs every activity transition. Only create, pause and resume do more than log.
     */
    private class LifeCycleHandler implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("onActivitye = ", activity.getLocalClassName());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d("onActivityCreated =", activity.getLocalClassName());
            // Only the splash and home screens are reported as screen views.
            if (activity instanceof SplashActivity) {
                MyApplication.getInstance().trackScreenView("Splash Screen");
            } else if (activity instanceof HomeScreenActivityCustomer) {
                MyApplication.getInstance().trackScreenView("Home Screen");
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("onActivityDestroyed = ", activity.getLocalClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("onActivityPaused = ", activity.getLocalClassName());
            // A pause of any activity marks the app as background. The next resume, even of
            // another activity, marks it running again, so switching screens passes briefly
            // through "No".
            Constants.IS_ACTIVE = "No";
            Utils.savePreferenceValues(MyApplication.this.getApplicationContext(), "app_status", "app_background");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("onActivityResumed = ", activity.getLocalClassName());
            Utils.savePreferenceValues(MyApplication.this.getApplicationContext(), "app_status", "app_running");
            Constants.IS_ACTIVE = "Yes";
            SharedPreferences pref = MyApplication.this.getSharedPreferences("minetro_pref", 0);
            String str = pref.getString("useremaildata", "");
            // Each resume with a saved user sends the device-token check, so an account now
            // registered on another device is signed out the next time any screen comes to the
            // front.
            if (!TextUtils.isEmpty(str)) {
                MyApplication.this.webServices_For_Logout();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("onActivityStarted = ", activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("onActivityStopped = ", activity.getLocalClassName());
        }
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Stores the listener in a static field, so only the most recently registered listener
     * receives connectivity changes.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * Returns the shared APP tracker used by all three track methods.
     */
    public synchronized Tracker getGoogleAnalyticsTracker() {
        AnalyticsTrackers analyticsTrackers;
        analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.get(AnalyticsTrackers.Target.APP);
    }

    public void setGPSStatusListener(GPSStatusReceiver.GPSStatusListener listener) {
        GPSStatusReceiver.gpsStatusListener = listener;
    }

    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // dispatchLocalHits sends queued hits now instead of waiting for the next scheduled
        // dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * A null exception is ignored. The description is built from the current thread name and the
     * exception, and the hit is always marked non-fatal.
     */
    public void trackException(Exception e) {
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker();
            t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
        }
    }

    public void trackEvent(String category, String action, String label) {
        Tracker t = getGoogleAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Deletes only "points_table" through the DataBaseHelper singleton.
     */
    private void clearDbPath() {
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(getApplicationContext());
        String tableName = "points_table";
        dataBaseHelper.deleteTable(tableName);
    }

    /**
     * Reads the saved user JSON and posts {"user_id": id} to the device-token URL, and the reply
     * reaches resultCallback with USER_DEVICE_TOKEN_ACTION. If parsing fails, the error is logged
     * and an empty object is still sent. Without a network it shows a toast instead, and this can
     * happen on any resume.
     */
    public void webServices_For_Logout() {
        JSONObject object = new JSONObject();
        try {
            SharedPreferences pref = getSharedPreferences("minetro_pref", 0);
            String obj = pref.getString("useremaildata", "");
            JSONObject json_user_data = new JSONObject(obj);
            String iduser = json_user_data.getString("id");
            object.put("user_id", iduser);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        Bundle request = new Bundle();
        request.putString("data", object.toString());
        String user_device_token = Urls.USER_DEVICE_TOKEN;
        request.putString("url", user_device_token);
        request.putSerializable("action", ResultCallback.Action.USER_DEVICE_TOKEN_ACTION);
        if (Utils.checkNetworkConnection(getApplicationContext())) {
            RequestWithJSON req = new RequestWithJSON(this, request, this.resultCallback);
            req.execute(new Void[0]);
            return;
        }
        Context applicationContext = getApplicationContext();
        String string = getResources().getString(R.string.No_network_connection);
        Utils.showToastS(applicationContext, string);
    }
}
