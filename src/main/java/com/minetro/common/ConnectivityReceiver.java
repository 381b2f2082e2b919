/*
 * Reacts to connectivity broadcasts: whenever a network is available it opens the socket and logs
 * in the user stored in preferences, then reports the connection state to the one registered
 * listener. The static isConnected gives the same check through the application context, for code
 * that has no Context at hand.
 */
package com.minetro.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.minetro.MyApplication;
import com.minetro.booking.SocketHelper;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check for network connectivity
 */

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * One static slot shared by the whole app; assigning it replaces any earlier listener, and
     * while it is null, changes go unreported.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent arg1) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
        if (NetworkUtill.isConnected(context)) {
            Log.d("network_check", "network_check");
            connectWithSocket(context);
        }
        // Runs on every broadcast, disconnects included, and only after any socket attempt above.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Interface to notify listeners of network changes
     */
    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    /**
     * Create socket object once a network connection available in SocketHelper
     *
     * @param context
     */
    public void connectWithSocket(Context context) {
        try {
            SharedPreferences mPrefrence = context.getSharedPreferences("minetro_pref", 0);
            // An empty value, the default, means there is no stored login, so no socket connection
            // is made.
            String loginval = mPrefrence.getString("useremaildata", "");
            if (!TextUtils.isEmpty(loginval)) {
                JSONObject data = new JSONObject(loginval);
                SocketHelper.getInstance(context).startConnection();
                // If the stored JSON lacks id or type, getString throws after startConnection has
                // already run, so the socket is started but no login is sent; the exception is
                // only logged.
                SocketHelper.getInstance(context).loginUser(data.getString("id"), "0", "0",
                        data.getString("type"), "android", Utils.getPreferenceValues(context, "device_token"));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }


}
