/*
 * Handles incoming Firebase Cloud Messaging data messages by switching on the payload's "type"
 * string. Each branch may first update the "booking_pref" SharedPreferences file, which holds the
 * current ride as a JSON string under "booking_data" and its stage under "booking_status". It then
 * either sends a local broadcast with action "ten.vehicle.fcm.action", when
 * Constants.CURRENT_SCREEN names the activity that handles that type, or posts a notification
 * through CommonUtill. Across separate messages the status moves from not_arrived to arrived, then
 * start_journey, then CHECKOUT, and each step requires the one before it. Cancellation and logout
 * wipe the booking file and the "points_table" table.
 */
package com.minetro.Firebase;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.Login.Activity_Book;
import com.minetro.Login.HomeScreenActivityCustomer;
import com.minetro.Login.HomeScreenActivityDriver;
import com.minetro.Login.Searching_For_Driver_Now_Activity;
import com.minetro.Login.SplashActivity;
import com.minetro.R;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.SocketHelper;
import com.minetro.common.Constants;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-message state of its own. Everything a later message needs is shared through
 * SharedPreferences, the static Constants fields and the DataBaseHelper singleton.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read, so any notification section of the message plays no part in
        // the handling below.
        CommonUtill.print("MyFirebaseMsgServiceFrom: " + remoteMessage.getData());

        // All dispatching happens in this one call; nothing runs after it returns.
        sendNotification(remoteMessage.getData());
    }

    /**
     * Handles the received FCM data payload according to its "type": updates the stored booking,
     * broadcasts to the visible screen or shows a notification.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(Map messageBody) {
        // The payload is a raw Map, and every value is read as get(key).toString(). Each key a
        // branch reads must therefore be present, because a missing key makes toString() throw
        // NullPointerException.
        CommonUtill.print("sendNotification === type ==" + messageBody.get("type"));
        // The type checks are separate ifs rather than else-ifs. Every one compares against a
        // different literal, so at most one branch acts on a given message. This branch runs only
        // while no booking is stored, so an advance ride never replaces a ride already in
        // progress.
        if (messageBody.containsKey("type")
                && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("start_advance_ride")
                && TextUtils.isEmpty(this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", ""))

                ) {
            CommonUtill.print("MyFirebaseMsgServiceFrom 12: " + messageBody);
            // Integer code 18 tags this event for whichever receiver gets the bundle. The branches
            // below use 17, 16, 11, 12, 13, 14, 15 and 19, and ride_request and
            // advance_ride_request share 16.
            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 18);
            try {
                // The logged-in user's JSON, saved as "useremaildata" in minetro_pref, decides
                // which side of the booking is stored. An empty value makes new JSONObject("")
                // throw JSONException, which the catch below logs, so nothing is stored, broadcast
                // or shown.
                JSONObject jsonObject = new JSONObject(getApplicationContext().getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("useremaildata", ""));
                CommonUtill.print("showNotification ==Constants.START_ADVANCE_RIDE" + jsonObject.getString("type"));
                // A user typed "driver" stores the customer's details. Any other type stores the
                // driver's and vehicle's details.
                if (jsonObject.getString("type").equalsIgnoreCase("driver")) {
                    // Holds the driver-side record: the customer's contact, rating and message
                    // plus the pickup and drop-off coordinates. bookingtype is fixed to "advance"
                    // instead of being read from the payload.
                    JSONObject object = new JSONObject();
                    object.put("booking_id", messageBody.get("booking_id").toString());
                    object.put("customerid", messageBody.get("customerid").toString());
                    object.put("customer_mesage", messageBody.get("customer_mesage").toString());
                    object.put("dropoflocation", messageBody.get("dropoflocation").toString());
                    object.put("customer_name", messageBody.get("customer_name").toString());
                    object.put("bookingtype", "advance");
                    object.put("rating", messageBody.get("rating").toString());
                    object.put("profilepic", messageBody.get("profilepic").toString());
                    object.put("phoneno", messageBody.get("phoneno").toString());
                    object.put("pickuplat", messageBody.get("pickuplat").toString());
                    object.put("pickuplong", messageBody.get("pickuplong").toString());
                    object.put("dropofflat", messageBody.get("dropofflat").toString());
                    object.put("dropofflong", messageBody.get("dropofflong").toString());
                    object.put("booking_time", messageBody.get("booking_time").toString());
                    object.put("paymentmode", messageBody.get("paymentmode").toString());
                    // Each commit() writes synchronously, so booking_data is on disk before
                    // booking_status is set. not_arrived is the only status that
                    // arrived_notification will advance.
                    this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_data", object.toString()).commit();
                    this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "not_arrived").commit();
                } else {
                    // Holds the customer-side record. It uses the same keys that ride_accepted
                    // stores further down, plus bookingtype, so later code reads one layout
                    // whichever path created the booking.
                    JSONObject object2 = new JSONObject();
                    object2.put("booking_id", messageBody.get("booking_id").toString());
                    object2.put("pickuplong", messageBody.get("pickuplong").toString());
                    object2.put("phone_number", messageBody.get("phone_number").toString());
                    object2.put("dropofflong", messageBody.get("dropofflong").toString());
                    object2.put("dropofflat", messageBody.get("dropofflat").toString());
                    object2.put("bookingtype", "advance");
                    object2.put("car_model", messageBody.get("car_model").toString());
                    object2.put("name", messageBody.get("name").toString());
                    object2.put("image", messageBody.get("image").toString());
                    object2.put("driver_id", messageBody.get("driver_id").toString());
                    object2.put("pickuplat", messageBody.get("pickuplat").toString());
                    object2.put("car_type", messageBody.get("car_type").toString());
                    object2.put("plate_number", messageBody.get("plate_number").toString());
                    object2.put("model_name", messageBody.get("model_name").toString());
                    object2.put("ratings", messageBody.get("ratings").toString());

                    this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_data", object2.toString()).commit();
                    this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "not_arrived").commit();
                }
                // Both home screens receive the identical broadcast. LocalBroadcastManager
                // delivers it only to receivers registered inside this app's process.
                if (Constants.CURRENT_SCREEN.equalsIgnoreCase(HomeScreenActivityDriver.class.getName())) {
                    Intent intent = new Intent("ten.vehicle.fcm.action");
                    intent.putExtras(notifydata);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else if (Constants.CURRENT_SCREEN.equalsIgnoreCase(HomeScreenActivityCustomer.class.getName())) {
                    Intent intent = new Intent("ten.vehicle.fcm.action");
                    intent.putExtras(notifydata);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    // Every notification bundle has the same shape: "msg" holds the text to
                    // display, and "data" holds the same bundle the screen would have received by
                    // broadcast.
                    String messageNotify = getResources().getString(R.string.your_advance);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", messageNotify);
                    bundle.putBundle("data", notifydata);
                    CommonUtill.showNotification(getApplicationContext(), 18, bundle);
                }
            } catch (Exception e) {
                // Catches every Exception, including a NullPointerException from a missing payload
                // key. Such a failure ends this branch with only a log entry.
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

        // A checkout counts only while the status is start_journey. A repeated checkout, when the
        // status is already CHECKOUT, or one sent before the ride started is ignored entirely.
        if (messageBody.containsKey("type")
                && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("checkout")
                && this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {

            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 17);
            try {
                // The fare fields are merged into the stored booking rather than replacing it, so
                // the passenger or driver details stay in the same record. The "type" key is
                // overwritten with the payload's type.
                String notifyData = this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", "");
                JSONObject jsonObject = new JSONObject(notifyData);
                jsonObject.put("totalTravelingCharge", messageBody.get("totalTravelingCharge").toString());
                jsonObject.put("totalwithoutpromo", messageBody.get("totalwithoutpromo").toString());
                jsonObject.put("extra_charges", messageBody.get("extra_charges").toString());
                jsonObject.put("promoamount", messageBody.get("promoamount").toString());
                jsonObject.put("havecredit", messageBody.get("havecredit").toString());
                jsonObject.put("promo_code", messageBody.get("promo_code").toString());
                jsonObject.put("totalWaitingMinutes", messageBody.get("totalWaitingMinutes").toString());
                jsonObject.put("booking_id", messageBody.get("booking_id").toString());
                jsonObject.put("type", messageBody.get("type").toString());
                jsonObject.put("extra_surge_charge", messageBody.get("extra_surge_charge").toString());
                jsonObject.put("transaction_charge", messageBody.get("transaction_charge").toString());
                jsonObject.put("totalWaitingCharge", messageBody.get("totalWaitingCharge").toString());
                jsonObject.put("promo_kms", messageBody.get("promo_kms").toString());
                jsonObject.put("route_id", messageBody.get("route_id").toString());
                jsonObject.put("sender_id", messageBody.get("sender_id").toString());
                jsonObject.put("tencredits", messageBody.get("tencredits").toString());
                // The payload's payment_mode is written under both "paymentmode" and
                // "payment_mode", so a reader of either key gets the same value.
                jsonObject.put("paymentmode", messageBody.get("payment_mode").toString());
                jsonObject.put("payment_mode", messageBody.get("payment_mode").toString());
                jsonObject.put("cash_json", messageBody.get("cash_json").toString());
                this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_data", jsonObject.toString()).commit();
                this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "CHECKOUT").commit();
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            // Only the booking screen takes the checkout as a broadcast. Anywhere else a
            // notification with code 17 is posted.
            if (Constants.CURRENT_SCREEN.equalsIgnoreCase(Activity_Book.class.getName())) {
                Intent intent = new Intent("ten.vehicle.fcm.action");
                intent.putExtras(notifydata);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                String messageNotify = getResources().getString(R.string.your_ride_is_completed);
                Bundle bundle = new Bundle();
                bundle.putString("msg", messageNotify);
                bundle.putBundle("data", notifydata);
                CommonUtill.showNotification(getApplicationContext(), 17, bundle);
            }
        }
        // A ride request is shown only if it is recent. Its UTC "added_date" is converted to local
        // time, then both it and the current local time are parsed with the same pattern and
        // subtracted, giving the age in milliseconds.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("ride_request")) {
            // Stays null when parsing fails, which the check below treats as too old, so an
            // unreadable date drops the request.
            Long difference = null;
            try {
                String timecheck =
                        DateTimeHandler.convertDateUTCtoLocal(messageBody.get("added_date").toString(), "yyyy-MM-dd HH:mm:ss");
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = df.parse(timecheck);

                Date TodayDate =
                        df.parse(DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss"));

                Long startDate_check = startDate.getTime();
                Long TodayDate_check = TodayDate.getTime();

                // Worked example: an added time of 10:00:00 with a current time of 10:03:30 gives
                // 210000 ms, which is shown. A current time of 10:04:01 gives 241000 ms, which is
                // dropped. An added time later than now gives a negative value, which passes the
                // check.
                difference = TodayDate_check - startDate_check;
            } catch (ParseException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            // Only requests younger than four minutes are shown
            if (difference != null && difference <= 240000L) {
                // The request details travel only in this bundle. Nothing is written to
                // SharedPreferences for a plain ride request.
                Bundle notifydata = new Bundle();
                notifydata.putInt("type", 16);
                notifydata.putString("customer_name", messageBody.get("customer_name").toString());
                notifydata.putString("customerid", messageBody.get("customerid").toString());
                notifydata.putString("booking_id", messageBody.get("booking_id").toString());
                notifydata.putString("profilepic", messageBody.get("profilepic").toString());
                notifydata.putString("phoneno", messageBody.get("phoneno").toString());
                notifydata.putString("bookingtype", messageBody.get("bookingtype").toString());
                notifydata.putString("rating", messageBody.get("rating").toString());
                notifydata.putString("customer_mesage", messageBody.get("customer_mesage").toString());
                notifydata.putString("dropoflocation", messageBody.get("dropoflocation").toString());
                notifydata.putString("pickuplat", messageBody.get("pickuplat").toString());
                notifydata.putString("pickuplong", messageBody.get("pickuplong").toString());
                notifydata.putString("dropofflat", messageBody.get("dropofflat").toString());
                notifydata.putString("dropofflong", messageBody.get("dropofflong").toString());
                notifydata.putString("booking_time", messageBody.get("booking_time").toString());
                notifydata.putString("paymentmode", messageBody.get("paymentmode").toString());
                // Only the driver home screen takes the request as a broadcast. On every other
                // screen the driver sees a notification with code 16.
                if (Constants.CURRENT_SCREEN.equalsIgnoreCase(HomeScreenActivityDriver.class.getName())) {
                    Intent intent = new Intent("ten.vehicle.fcm.action");
                    intent.putExtras(notifydata);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    String messageNotify = getResources().getString(R.string.a_customer_request);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", messageNotify);
                    bundle.putBundle("data", notifydata);
                    CommonUtill.showNotification(getApplicationContext(), 16, bundle);
                }
            }
        }
        // A traffic update is handled only while a booking is stored. The sound is played only on
        // the notification path, with the same code 11 used for both.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("traffic_notification")
                && !TextUtils.isEmpty(this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", ""))
                ) {
            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 11);
            if (Constants.CURRENT_SCREEN.equalsIgnoreCase(Activity_Book.class.getName())) {
                Intent intent = new Intent("ten.vehicle.fcm.action");
                intent.putExtras(notifydata);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                String messageNotify = getResources().getString(R.string.your_drver_traffic);
                Bundle bundle = new Bundle();
                bundle.putString("msg", messageNotify);
                bundle.putBundle("data", notifydata);
                CommonUtill.showNotification(getApplicationContext(), 11, bundle);
                CommonUtill.playSound(getApplicationContext(), 11);
            }
        }
        // Requires a stored booking. The status advances only from not_arrived, so a late or
        // repeated arrival message cannot move a ride back from start_journey or CHECKOUT.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("arrived_notification")
                && !TextUtils.isEmpty(this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", ""))
                ) {
            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 12);
            if (this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("not_arrived")) {
                this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "arrived").commit();
            }
            if (Constants.CURRENT_SCREEN.equalsIgnoreCase(Activity_Book.class.getName())) {
                Intent intent = new Intent("ten.vehicle.fcm.action");
                intent.putExtras(notifydata);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                String messageNotify = getResources().getString(R.string.your_driver_arrived);
                Bundle bundle = new Bundle();
                bundle.putString("msg", messageNotify);
                bundle.putBundle("data", notifydata);
                CommonUtill.showNotification(getApplicationContext(), 12, bundle);
                CommonUtill.playSound(getApplicationContext(), 12);
            }
        }
        // Unlike the neighbouring branches, this one does not require a stored booking. The bundle
        // carries the payload's driver_id under "sender_id", while the JSON stored below keeps it
        // under "driver_id".
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("ride_accepted")) {
            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 13);
            notifydata.putString("booking_id", messageBody.get("booking_id").toString());
            notifydata.putString("phone_number", messageBody.get("phone_number").toString());
            notifydata.putString("car_model", messageBody.get("car_model").toString());
            notifydata.putString("name", messageBody.get("name").toString());
            notifydata.putString("sender_id", messageBody.get("driver_id").toString());
            notifydata.putString("image", messageBody.get("image").toString());
            notifydata.putString("ratings", messageBody.get("ratings").toString());
            notifydata.putString("plate_number", messageBody.get("plate_number").toString());
            notifydata.putString("pickuplat", messageBody.get("pickuplat").toString());
            notifydata.putString("pickuplong", messageBody.get("pickuplong").toString());
            notifydata.putString("dropofflat", messageBody.get("dropofflat").toString());
            notifydata.putString("dropofflong", messageBody.get("dropofflong").toString());
            notifydata.putString("model_name", messageBody.get("model_name").toString());
            notifydata.putString("car_type", messageBody.get("car_type").toString());
            // While the driver-search screen is in front, the acceptance is only broadcast and
            // nothing is stored here.
            if (Constants.CURRENT_SCREEN.equalsIgnoreCase(Searching_For_Driver_Now_Activity.class.getName())) {
                Intent intent = new Intent("ten.vehicle.fcm.action");
                intent.putExtras(notifydata);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                // A missing key throws NullPointerException, which this JSONException catch does
                // not handle. A JSONException instead leaves object partly filled, and it may
                // still be stored below.
                JSONObject object = new JSONObject();
                try {
                    object.put("booking_id", messageBody.get("booking_id").toString());
                    object.put("phone_number", messageBody.get("phone_number").toString());
                    object.put("car_model", messageBody.get("car_model").toString());
                    object.put("name", messageBody.get("name").toString());
                    object.put("driver_id", messageBody.get("driver_id").toString());
                    object.put("image", messageBody.get("image").toString());
                    object.put("ratings", messageBody.get("ratings").toString());
                    object.put("plate_number", messageBody.get("plate_number").toString());
                    object.put("pickuplat", messageBody.get("pickuplat").toString());
                    object.put("pickuplong", messageBody.get("pickuplong").toString());
                    object.put("dropofflat", messageBody.get("dropofflat").toString());
                    object.put("dropofflong", messageBody.get("dropofflong").toString());
                    object.put("model_name", messageBody.get("model_name").toString());
                    object.put("car_type", messageBody.get("car_type").toString());
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                CommonUtill.print("getSharedPreferences" + this.getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("driveronoff", ""));
                // The booking is saved only when minetro_pref "driveronoff" equals "current".
                // Otherwise the notification still appears, but booking_data stays empty, so the
                // traffic, arrived, cancelled and ridestarted branches ignore later messages for
                // that ride.
                if (this.getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("driveronoff", "").equalsIgnoreCase("current")) {
                    this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_data", object.toString()).commit();
                    this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "not_arrived").commit();
                }
                String messageNotify = getResources().getString(R.string.your_booking_request);
                Bundle bundle = new Bundle();
                bundle.putString("msg", messageNotify);
                bundle.putBundle("data", notifydata);
                CommonUtill.showNotification(getApplicationContext(), 13, bundle);
                // The sound code 25 differs from the notification code 13 that is posted with it.
                CommonUtill.playSound(getApplicationContext(), 25);
            }
        }
        // A cancellation is handled only while a booking is stored. Its bundle carries the sender,
        // receiver and user type so the receiver can tell who cancelled.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("cancelled_notification")
                && !TextUtils.isEmpty(this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", ""))
                ) {
            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 14);
            notifydata.putString("booking_id", messageBody.get("booking_id").toString());
            notifydata.putString("sender_id", messageBody.get("sender_id").toString());
            notifydata.putString("reciever_id", messageBody.get("reciever_id").toString());
            notifydata.putString("usertype", messageBody.get("usertype").toString());
            // Clearing booking_pref removes booking_data, booking_status and any other key in that
            // file at once. This happens before the broadcast, so the screen receiving it already
            // finds no booking stored.
            if (!TextUtils.isEmpty(this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", ""))) {
                clearDbPath();
                this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().clear().commit();
            }
            // The booking screen and the driver's ride-locating screen both take the cancellation
            // as a broadcast.
            if (Constants.CURRENT_SCREEN.equalsIgnoreCase(Activity_Book.class.getName())
                    || Constants.CURRENT_SCREEN.equalsIgnoreCase(LocateRideDriver.class.getName())
                    ) {
                Intent intent = new Intent("ten.vehicle.fcm.action");
                intent.putExtras(notifydata);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                // cancelAll removes every notification this app has posted, including earlier ride
                // notifications, before the cancellation notice goes up. The table and preferences
                // are cleared again here whether or not a status was set.
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancelAll();
                clearDbPath();
                // Resets the shared static Constants.DIALOG_TYPE to 0. This happens only on the
                // notification path, not when a screen receives the broadcast.
                Constants.DIALOG_TYPE = 0;
                getApplicationContext().getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().clear().commit();
                String messageNotify = getResources().getString(R.string.your_booking_cancelled);
                Bundle bundle = new Bundle();
                bundle.putString("msg", messageNotify);
                bundle.putBundle("data", notifydata);
                CommonUtill.showNotification(getApplicationContext(), 14, bundle);
                CommonUtill.playSound(getApplicationContext(), 14);
            }
        }
        // Requires a stored booking. The status advances only from arrived to start_journey, which
        // is the status checkout later requires.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("ridestarted_notification")
                && !TextUtils.isEmpty(this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", ""))
                ) {
            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 15);
            if (this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("arrived")) {
                this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "start_journey").commit();
            }
            if (Constants.CURRENT_SCREEN.equalsIgnoreCase(Activity_Book.class.getName())) {
                Intent intent = new Intent("ten.vehicle.fcm.action");
                intent.putExtras(notifydata);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                String messageNotify = getResources().getString(R.string.your_journey);
                Bundle bundle = new Bundle();
                bundle.putString("msg", messageNotify);
                bundle.putBundle("data", notifydata);
                CommonUtill.showNotification(getApplicationContext(), 15, bundle);
                CommonUtill.playSound(getApplicationContext(), 15);
            }
        }
        // A remote logout acts only while a user record is saved in minetro_pref.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("logout"
        ) && !TextUtils.isEmpty(this.getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("useremaildata", ""))
                ) {
            // The user JSON is read before it is blanked on the next line, because its "id" is
            // still needed for removeUser further down.
            String userEmailData = this.getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("useremaildata", "");
            Utils.savePreferenceValues(getApplicationContext(), "useremaildata", "");
            Utils.savePreferenceValues(getApplicationContext(), "userimagedata", "");
            // Signing out also drops the current ride, every posted notification and the points
            // table.
            getApplicationContext().getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().clear().commit();
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
            clearDbPath();
            // A user JSON without a parsable "id" only skips the socket removal. The restart below
            // still runs.
            try {
                SocketHelper.getInstance(getApplicationContext()).
                        removeUser(new JSONObject(userEmailData).getString("id"));
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            // The app restarts only when minetro_pref "app_status" equals "app_running".
            // makeRestartActivityTask builds a new-task, clear-task intent, so SplashActivity
            // becomes the only activity in the task, and the new-task flag allows the launch from
            // this service.
            if (getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("app_status", "").equalsIgnoreCase("app_running")) {
                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                ComponentName cn = i.getComponent();
                Intent mainIntent = Intent.makeRestartActivityTask(cn);
                startActivity(mainIntent);
            }
        }
        // A generic message: its text and id are passed to CommonUtill unchanged.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("normal")) {
            String notification = messageBody.get("notification").toString();
            String notification_id = messageBody.get("notification_id").toString();
            CommonUtill.Show_Normal_Notification(getApplicationContext(), notification, notification_id);
        }

        // Builds the text from two resource strings placed around the credit amount. For example,
        // a ten_credit of "50" gives "<amount_debit_blank> 50 <amount_debit>".
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("debit")) {
            String tencredit = messageBody.get("ten_credit").toString();
            String message = getResources().getString(R.string.amount_debit_blank) + " " + tencredit + " " + getResources().getString(R.string.amount_debit);
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        // Mirrors the debit branch, but uses the credit strings.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("credit")) {
            String tencredit = messageBody.get("ten_credit").toString();
            String message = getResources().getString(R.string.amount_credit_blank) + " " + tencredit + " " + getResources().getString(R.string.amount_credit);
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        // This type and the eight that follow it, up to credit_by_admin, each show the server's
        // "alert" text as is through the same DEBIT_CREDIT call.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("top_up")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("monthly_fee_due")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("monthly_fee_expired")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("low_credit")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("negative_credit")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("extended_expiry")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("deduct_by_admin")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("added_by_admin")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("credit_by_admin")) {
            String message = messageBody.get("alert").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        // A rejected payment merges the fare fields into the stored booking, as checkout does, but
        // never saves the result back to booking_pref and does not check the status. The merged
        // JSON goes to CommonUtill.sendMessage instead.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("gateway_rejected")) {
            String message = messageBody.get("transaction_message").toString();
            // DEBIT_CREDIT sits inside the try, so an empty or unparsable booking_data, or a
            // missing key, suppresses the message as well as the send.
            try {
                String notifyData = this.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", "");
                JSONObject jsonObject = new JSONObject(notifyData);
                jsonObject.put("totalTravelingCharge", messageBody.get("totalTravelingCharge").toString());
                jsonObject.put("totalwithoutpromo", messageBody.get("totalwithoutpromo").toString());
                jsonObject.put("extra_charges", messageBody.get("extra_charges").toString());
                jsonObject.put("promoamount", messageBody.get("promoamount").toString());
                jsonObject.put("havecredit", messageBody.get("havecredit").toString());
                jsonObject.put("promo_code", messageBody.get("promo_code").toString());
                jsonObject.put("totalWaitingMinutes", messageBody.get("totalWaitingMinutes").toString());
                jsonObject.put("booking_id", messageBody.get("booking_id").toString());
                jsonObject.put("type", messageBody.get("type").toString());
                jsonObject.put("extra_surge_charge", messageBody.get("extra_surge_charge").toString());
                jsonObject.put("transaction_charge", messageBody.get("transaction_charge").toString());
                jsonObject.put("totalWaitingCharge", messageBody.get("totalWaitingCharge").toString());
                jsonObject.put("promo_kms", messageBody.get("promo_kms").toString());
                jsonObject.put("route_id", messageBody.get("route_id").toString());
                jsonObject.put("tencredits", messageBody.get("tencredits").toString());
                jsonObject.put("payment_mode", messageBody.get("payment_mode").toString());
                CommonUtill.sendMessage(getApplicationContext(), jsonObject);
                CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
            } catch (Exception e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
        // The text is a fixed prefix followed by the payload's pickup location, separated by one
        // space.
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase("hundred_mt")) {
            String message = getResources().getString(R.string.your_driver) + " " + messageBody.get("pickuplocation").toString();
            CommonUtill.DEBIT_CREDIT(getApplicationContext(), message);
        }
        //destination_change
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase(
                "destination_change"
        )) {
            // Both coordinates are parsed as doubles, so a non-numeric value throws
            // NumberFormatException, which nothing here catches.
            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 19);
            notifydata.putDouble("dropofflat", Double.parseDouble(messageBody.get("dropofflat").toString()));
            notifydata.putDouble("dropofflong", Double.parseDouble(messageBody.get("dropofflong").toString()));
            // A destination change reaches only the booking screen. On any other screen it is
            // dropped, with no notification posted.
            if (Constants.CURRENT_SCREEN.equalsIgnoreCase(Activity_Book.class.getName())) {
                Intent intent = new Intent("ten.vehicle.fcm.action");
                intent.putExtras(notifydata);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        // Uses the same code 16 as ride_request but has no age check. Its bundle adds "added_date"
        // and "status" and omits "rating" and "dropoflocation".
        if (messageBody.containsKey("type") && messageBody.get("type") != null
                && messageBody.get("type").toString().equalsIgnoreCase(
                "advance_ride_request"
        )) {
            Bundle notifydata = new Bundle();
            notifydata.putInt("type", 16);
            notifydata.putString("customer_name", messageBody.get("customer_name").toString());
            notifydata.putString("added_date", messageBody.get("added_date").toString());
            notifydata.putString("customerid", messageBody.get("customerid").toString());
            notifydata.putString("pickuplat", messageBody.get("pickuplat").toString());
            notifydata.putString("booking_id", messageBody.get("booking_id").toString());
            notifydata.putString("profilepic", messageBody.get("profilepic").toString());
            notifydata.putString("pickuplong", messageBody.get("pickuplong").toString());
            notifydata.putString("status", messageBody.get("status").toString());
            notifydata.putString("phoneno", messageBody.get("phoneno").toString());
            notifydata.putString("bookingtype", messageBody.get("bookingtype").toString());
            notifydata.putString("customer_mesage", messageBody.get("customer_mesage").toString());
            notifydata.putString("dropofflong", messageBody.get("dropofflong").toString());
            notifydata.putString("dropofflat", messageBody.get("dropofflat").toString());
            notifydata.putString("booking_time", messageBody.get("booking_time").toString());
            notifydata.putString("paymentmode", messageBody.get("paymentmode").toString());

            // As with ride_request, only the driver home screen gets the broadcast, and every
            // other screen gets a notification.
            if (Constants.CURRENT_SCREEN.equalsIgnoreCase(HomeScreenActivityDriver.class.getName())) {
                Intent intent = new Intent("ten.vehicle.fcm.action");
                intent.putExtras(notifydata);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                String messageNotify = getResources().getString(R.string.a_customer_request);
                Bundle bundle = new Bundle();
                bundle.putString("msg", messageNotify);
                bundle.putBundle("data", notifydata);
                CommonUtill.showNotification(getApplicationContext(), 16, bundle);
            }

        }
    }

    /**
     * Calls deleteTable on "points_table" through the DataBaseHelper singleton. Cancellation and
     * logout both call it alongside clearing booking_pref.
     */
    private void clearDbPath() {
        DataBaseHelper dbhelper = DataBaseHelper.getInstance(getApplicationContext());
        dbhelper.deleteTable("points_table");
    }
}
