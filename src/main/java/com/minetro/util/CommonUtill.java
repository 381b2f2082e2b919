/*
 * Static helpers that share no state but the log tag and the notification channel id. The language
 * code reads the "language" preference stored through Utils, and every notification path ends in
 * the private notify, which shows one notification under the given id, so a later call with the
 * same id replaces it.
 */
package com.minetro.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.minetro.R;
import com.minetro.common.Constants;
import com.minetro.others.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: logging, toasts, notifications, sounds, distances and the app language.
 */
public class CommonUtill {

    private static final String TAG = "Minetro";
    private static final String CHANNEL_ID = "minetro";

    /**
     * Debug messages go to Log.d and errors to Log.e, both under "Minetro"; printLog puts its tag
     * in front of the message.
     */
    public static void print(String message) {
        Log.d(TAG, message);
    }

    public static void printLog(String tag, String message) {
        Log.e(TAG, tag + " " + message);
    }

    public static void showTost(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Applies the saved app language ("en", "km" or "ma") to the activity's and the application's resources.
     */
    public static void changeLangauge(Activity activity) {
        // Reads the saved preference directly, so it applies whatever was stored last; an empty
        // value falls back to "en".
        String language = Utils.getPreferenceValues(activity, "language");
        Locale locale = new Locale(language.length() > 0 ? language : "en");
        updateLocale(activity.getResources(), locale);
        // The application's resources are updated too, so strings read through the application
        // context follow the same language.
        updateLocale(activity.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // updateConfiguration applies the new locale to these resources so that later lookups use
        // it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Localised name of a car type that the server gives by id or by name.
     */
    public static String Cartype_Change(String carType, Context context) {
        // Trimmed and lower-cased in the English locale, so " Premium " matches "premium" whatever
        // the device language; a null type throws NullPointerException.
        switch (carType.trim().toLowerCase(Locale.ENGLISH)) {
            case "1":
            case "standard":
                return context.getString(R.string.standard);
            case "2":
            case "premium":
                return context.getString(R.string.premium);
            case "3":
            case "private":
                return context.getString(R.string.private_car);
            case "4":
            case "tuk tuk normal":
                return context.getString(R.string.tuk_tuk_normal);
            case "5":
            case "tuk tuk handicap":
                return context.getString(R.string.tuk_tuk_handicap);
            case "6":
            case "van":
                return context.getString(R.string.van);
            default:
                // Unknown ids and names are shown as the server sent them.
                return carType;
        }
    }

    /**
     * Localised label of a payment mode: "cash", "credit" (ten credit) or "card".
     */
    public static String Cashtype_Change1(String cashType, Context context) {
        // Matched like the car types: " CARD " gives the card label, and anything else comes back
        // unchanged.
        switch (cashType.trim().toLowerCase(Locale.ENGLISH)) {
            case "cash":
                return context.getString(R.string.cash_tab);
            case "credit":
                return context.getString(R.string.credit_tab1);
            case "card":
                return context.getString(R.string.card);
            default:
                return cashType;
        }
    }

    /**
     * Distance in metres between two points.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // Haversine formula on a sphere of radius 6371000 m. From (0, 0) to (1, 0), dLat is
        // 0.017453 rad, a is about 0.0000762, the angle is 0.017453 rad and the result is about
        // 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double distance1(LatLng from, LatLng to) {
        return distance(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    /**
     * Decodes a Google encoded polyline; the list is an ArrayList, as the callers cast it.
     */
    public static List<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each point is two values, latitude then longitude, each a difference from the previous
        // point in units of 1E-5 degrees.
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    // Each character less 63 carries five bits of the value, lowest bits first,
                    // and bit 0x20 set means another character follows; a string that ends
                    // mid-value makes charAt throw.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit holds the sign: result 2 gives 1, and result 1 gives ~0, which is
                // -1.
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            // For "AA" each character gives result 2 and so value 1, so the single point is
            // (0.00001, 0.00001).
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * The alert of a ride event: the request tone for a new booking, the notification sound otherwise.
     */
    public static void playSound(Context context, int type) {
        try {
            if (type == Constants.BOOKING_NOTIFY) {
                MediaPlayer player = MediaPlayer.create(context, R.raw.arrival_request);
                // create returns null when the sound cannot be prepared, and then nothing plays.
                if (player != null) {
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Frees the player once the tone has played, since no reference to it
                            // is kept.
                            mp.release();
                        }
                    });
                    player.start();
                }
            } else {
                RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
            }
        } catch (Exception e) {
            // Any failure, such as a missing ringtone, is only logged, so a sound problem never
            // reaches the caller.
            printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * A ride event that reached no screen: bundle "msg" is the text, bundle "data" the event's extras. A tap
     * opens the screen that handles the event (extras "from" = type and "data"), or the app's start.
     */
    public static void showNotification(Context context, int type, Bundle bundle) {
        String screen;
        if (type == Constants.ACCEPT_NOTIFY) {
            screen = "com.minetro.Login.Searching_For_Driver_Now_Activity";
        } else if (type == Constants.REQUEST_RIDE) {
            screen = "com.minetro.Login.HomeScreenActivityDriver";
        } else {
            screen = "com.minetro.Login.SplashActivity";
        }
        Intent intent = new Intent().setClassName(context, screen);
        intent.putExtra("from", type);
        intent.putExtra("data", bundle.getBundle("data"));
        // The type doubles as the notification id, so a new event of the same type replaces the
        // earlier notification.
        notify(context, type, bundle.getString("msg"), intent);
    }

    public static void Show_Normal_Notification(Context context, String message, String notificationId) {
        Intent intent = new Intent().setClassName(context, "com.minetro.Login.Notification_Activity");
        // The hash of the id string is the notification id, so repeating an id replaces its
        // notification.
        notify(context, notificationId.hashCode(), message, intent);
    }

    /**
     * A ten-credit or payment message.
     */
    public static void DEBIT_CREDIT(Context context, String message) {
        // The hash of the message is the id, so the same message sent twice shows once.
        notify(context, message.hashCode(), message,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Hands a payment that the gateway refused, with its charges, to the rating screen.
     */
    public static void sendMessage(Context context, JSONObject jsonObject) {
        Intent intent = new Intent("Payment-Reject");
        intent.putExtra("jsonObject", jsonObject.toString());
        // Sends the JSON as text under "jsonObject", heard only by receivers in this app's
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void notify(Context context, int id, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating one again with the same id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // NEW_TASK lets a context that is not an activity start the screen; CLEAR_TOP removes the
        // screens above an open instance of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id is also the request code, and FLAG_UPDATE_CURRENT swaps the extras of an earlier
        // PendingIntent with the same code, so a tap opens the latest event's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // setAutoCancel removes the notification once the user taps it.
        manager.notify(id, builder.build());
    }
}
