/*
 * Wraps the private "minetro_pref" shared preferences, where every value is stored as a string,
 * and hands the network check, keyboard hiding and short toasts on to other helpers.
 */
package com.minetro.others;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Patterns;
import android.widget.Toast;

import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;

/**
 * The app's preferences ("minetro_pref"), the network check and toasts.
 */
public class Utils {

    private static final String PREFERENCES = "minetro_pref";

    public static void savePreferenceValues(Context context, String key, String value) {
        // commit writes to disk before it returns; its success flag is ignored.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The stored text, or "" when there is none.
     */
    public static String getPreferenceValues(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean checkNetworkConnection(Context context) {
        return NetworkUtill.isConnected(context);
    }

    public static boolean isEmailValid(String email) {
        // Null gives false instead of a NullPointerException.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String appp_version(Context context) {
        // The versionName of this app's package; a missing package gives "".
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        CommonUtill.hideSoftKeyboard(activity);
    }

    public static void showToastS(Context context, String message) {
        // Short toasts go through CommonUtill.showTost, while long ones are made here.
        CommonUtill.showTost(context, message);
    }

    public static void showToastL(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
