/*
 * Runs the customer's "searching for a driver" screen: it sends a ride request through the
 * SocketHelper singleton, plays a waiting animation, and waits for socket events or a local
 * notification broadcast that report the outcome. The Bundle in data carries every ride parameter;
 * the first post goes out from onCreate, and each SEND_REQUEST reply schedules a 30-second repost
 * through runnable1 until a driver accepts or six timer runs have passed. An accept event or a
 * type-13 notification builds the driver-found dialog, which stores the booking in the
 * "booking_pref" preferences before moving on. onResume and onPause reconnect the socket and drop
 * the user from it, and onDestroy cancels both timers and the broadcast receiver.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.SocketHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.Constants;
import com.minetro.common.CustomTextView;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;

import org.json.JSONException;
import org.json.JSONObject;

public class Searching_For_Driver_Now_Activity extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Counts runs of runnable1 over the activity's life; nothing resets it, so the sixth run ends
     * the search.
     */
    int counter = 0;
    private VideoView mVideoView;
    /**
     * Comma-separated list of driver ids sent with every ride post. onCreate replaces the default
     * with the "driverid" extra, and REJECT_REQUEST appends to it.
     */
    String driver = "0";
    /**
     * Ride parameters taken from the launch intent extras. SEND_REQUEST adds "booking_id" to it,
     * so reposts and the close button use the server's id. It stays null when the screen is opened
     * from a notification.
     */
    Bundle data = null;
    ImageView imageView, close_search;

    private final int PERMISSION_REQUEST_CALL = 101;
    /**
     * Driver_Found doubles as a "driver already shown" flag: both the socket accept path and the
     * notification path check it for null, so only one dialog is built.
     */
    Dialog Try_again_Dialog, Driver_Found = null;
    /**
     * Only handler1 is created here; handler is assigned in loading_image, which onCreate calls
     * before anything posts to it.
     */
    Handler handler, handler1 = new Handler();

    /**
     * Each run reposts the same ride with the current driver list. The runnable does not
     * reschedule itself: the next run is queued only when the repost brings another SEND_REQUEST
     * reply. Runs 1 to 5 repost and run 6 shows the Try_Again dialog. If every repost is answered,
     * that is about 6 × 30 s = 180 s after the first reply.
     */
    Runnable runnable, runnable1 = new Runnable() {
        @Override
        public void run() {
            counter++;
            if (counter >= 6) {
                handler1.removeCallbacks(this);
                Try_Again();
            } else {
                SocketHelper.getInstance(Searching_For_Driver_Now_Activity.this).customerPostRide(data.getString("customer_id"), data.getString("pickuplat"), data.getString("pickuplong"), data.getString("dropofflat"), data.getString("dropofflong"), data.getString("vehicle"), data.getString("cashtype"), data.getString("booking_time"),
                        data.getString("promocode"), data.getString("promo_user"), data.getString("promo_amount"), data.getString("promo_type"), data.getString("payment_mode_promo"), data.getString("promo_kms"), data.getString("promo_vehicle_type"), data.getString("message"), data.getString("dropoflocname"), data.getString("cust_name"), driver, data.getString("booking_id"), data.getString("pickuplocname"), data.getString("type")
                        , data.getString("rating"), data.getString("profilepic"), data.getString("phoneno"));
            }
        }
    };
    LinearLayout check_connection_layout_searching_for_driver;
    /**
     * Pickup and drop-off coordinates and car type, kept so Dialog_Driver_Found can merge them
     * into the stored booking JSON. Accept events do not carry the coordinates.
     */
    String pickuplat, pickuplong, dropofflat, dropofflong, car_type;
    /**
     * Single listener for every socket outcome; onResume registers it again each time the screen
     * returns.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {
        @Override
        public void socketResult(Object object, Action action) {
            if (action == Action.SEND_REQUEST) {
                CommonUtill.print("Searching_For_Driver_Now_Activity == SEND_REQUEST ==" + object.toString());
                try {
                    // Status "0" means the request was accepted by the server, and its booking id
                    // is saved into data for later reposts and cancels. Any other status shows the
                    // server's "comment" text and returns to the home screen.
                    if (new JSONObject(object.toString()).getString("status").equalsIgnoreCase("0")) {
                        data.putString("booking_id", new JSONObject(object.toString()).getString("bookingid"));
                    } else {
                        CommonUtill.showTost(Searching_For_Driver_Now_Activity.this, new JSONObject(object.toString()).getString("comment"));
                        Intent intent = new Intent(Searching_For_Driver_Now_Activity.this, HomeScreenActivityCustomer.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                CommonUtill.print("Searching_For_Driver_Now_Activity == data ==" + data.toString());
                // Runs after either branch and after a parse failure, so the retry timer is always
                // armed once per reply. If the activity finishes, onDestroy removes it.
                handler1.postDelayed(runnable1, 30000);
            } else if (action == Action.ACCEPT_REQUEST) {
                // Clears the stored "points_table" route table before the new booking is shown.
                clearDbPath();
                CommonUtill.print("Searching_For_Driver_Now_Activity == ACCEPT_REQUEST ==" + object.toString());

                JSONObject CAR_TYPE = null;
                try {
                    CAR_TYPE = new JSONObject(object.toString());
                    // car_type arrives as an int and is kept as a string so it can be put into the
                    // booking JSON. If the key is missing, the earlier value stays.
                    car_type=String.valueOf(CAR_TYPE.getInt("car_type"));
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }


                // Stops further reposts; a driver has already accepted.
                handler1.removeCallbacks(runnable1);
                // The guard keeps a second accept, or an accept after a notification, from opening
                // another dialog over the first.
                if (Driver_Found == null) {
                    CommonUtill.playSound(Searching_For_Driver_Now_Activity.this, 25);
                    Dialog_Driver_Found(object.toString());
                }
            } else if (action == Action.REJECT_REQUEST) {
                CommonUtill.print("Searching_For_Driver_Now_Activity == REJECT_REQUEST ==" + object.toString());

                try {
                    // Both sides are wrapped in commas so only whole ids match. For example, with
                    // driver "0,12" and a rejecting id "2", ",0,12," does not contain ",2,", so
                    // the list becomes "0,12,2". A repeated "12" is not added again.
                    if (!("," + driver + ",").contains("," + new JSONObject(object.toString()).getString("driver_id") + ",")) {
                        driver = driver + "," + new JSONObject(object.toString()).getString("driver_id");
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            } else if (action == Action.BOOKING_CANCELED) {
                CommonUtill.print("LocateRideDriver == BOOKING_CANCELED ==" + object.toString());

                getResources().getString(R.string.customer_cancel_book);
                CommonUtill.playSound(Searching_For_Driver_Now_Activity.this, 10);
                // Wipes every stored booking value, including booking_data written by
                // Dialog_Driver_Found, before going home.
                getSharedPreferences("booking_pref", 0).edit().clear().commit();
                Intent intent = new Intent(Searching_For_Driver_Now_Activity.this, HomeScreenActivityCustomer.class);
                startActivity(intent);
                finish();
            } else if (action == Action.MY_BOOKING_REQUEST_CANCEL) {
                CommonUtill.print("LocateRideDriver == BOOKING_CANCELED ==" + object.toString());

                // Once a driver dialog is showing, this cancel event is ignored and the dialog's
                // own buttons decide where to go.
                if (Driver_Found == null) {
                    Intent intent = new Intent(Searching_For_Driver_Now_Activity.this, HomeScreenActivityCustomer.class);
                    startActivity(intent);
                    finish();
                }
            } else if (action == Action.CONNECTION_ERROR) {
                CommonUtill.print("LocateRideDriver == CONNECTION_ERROR ==" + object.toString());
                // Reconnects only when the device reports a network; otherwise the connectivity
                // banner stays up.
                if (NetworkUtill.isConnected(Searching_For_Driver_Now_Activity.this)) {
                    connectWithSocket(Searching_For_Driver_Now_Activity.this);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are removed so neither the retry nor the 20 ms animation posts to a
        // destroyed activity. The receiver registered in onCreate is released to match.
        handler1.removeCallbacks(runnable1);
        handler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtill.print("resume ==");
        // Marks this screen as current while it is in the foreground; onPause clears it.
        Constants.CURRENT_SCREEN = Searching_For_Driver_Now_Activity.class.getName();
        // The video is (re)started here rather than in onCreate, so it resumes after the screen
        // returns from the background.
        if (mVideoView != null) {
            selectvideo();
        }
        MyApplication.getInstance().setConnectivityListener(this);
        // The connection and login are redone before the listener is attached, so events arriving
        // after a resume reach socketEventListener.
        connectWithSocket(this);

        SocketHelper.getInstance(this).setListener(this, socketEventListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constants.CURRENT_SCREEN = "";
        try {
            // Takes the user id from the stored user JSON. If that preference is empty, the
            // JSONObject constructor throws, and the error is only logged.
            SocketHelper.getInstance(this).removeUser(new JSONObject(getSharedPreferences("minetro_pref", 0).getString("useremaildata", "")).getString("id"));

        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void clearDbPath() {
        DataBaseHelper.getInstance(this).deleteTable("points_table");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching__for__driver__now);
        mVideoView = (VideoView) findViewById(R.id.Searching_for_driver);
        close_search = (ImageView) findViewById(R.id.close_search);
        gif_image = (ImageView) findViewById(R.id.gif_image);

        // Live notifications arrive through this local broadcast action while the screen is open;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("ten.vehicle.fcm.action"));
        check_connection_layout_searching_for_driver = (LinearLayout) findViewById(R.id.check_connection_layout_searching_for_driver);

        // Sets the offline banner once at start; later changes come through
        // onNetworkConnectionChanged.
        checkConnection();
        close_search.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The cancel is sent only when launch extras exist.
                                                // The retry timer is stopped either way, and the
                                                // screen then waits for a cancel event to leave.
                                                if (data != null) {
                                                    SocketHelper.getInstance(Searching_For_Driver_Now_Activity.this).cancelRequest(data.getString("booking_id"), data.getString("customer_id")
                                                            , data.getString("user_type"), data.getString("pickuplat"), data.getString("pickuplong"), data.getString("vehicle"));
                                                }
                                                handler1.removeCallbacks(runnable1);

                                            }
                                        }
        );
        imageView = (ImageView) findViewById(R.id.dot_image);
        getAndSetCustomername();
        loading_image();
        // Looping is set on prepare, so the waiting video repeats until the activity leaves.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        // Connects before the first ride post below, so customerPostRide goes through a logged-in
        // socket.
        connectWithSocket(this);
        // When "from" equals 13, the launch came from a notification carrying a driver's details
        // in a "data" bundle. No ride is posted and data stays null.
        if (getIntent().hasExtra("from") && getIntent().getIntExtra("from", 0) == 13) {
            Bundle bd = getIntent().getBundleExtra("data");
            HandleDialogFromNotification(bd);
        } else {
            data = getIntent().getExtras();
            driver = data.getString("driverid");

            pickuplat=data.getString("pickuplat");
            pickuplong=data.getString("pickuplong");
            dropofflat=data.getString("dropofflat");
            dropofflong=data.getString("dropofflong");

            CommonUtill.print("data ==" + data);
            // First ride post; its SEND_REQUEST reply starts the 30-second retry cycle.
            SocketHelper.getInstance(this).customerPostRide(data.getString("customer_id"), data.getString("pickuplat"), data.getString("pickuplong"), data.getString("dropofflat"), data.getString("dropofflong"), data.getString("vehicle"), data.getString("cashtype"), data.getString("booking_time"),
                    data.getString("promocode"), data.getString("promo_user"), data.getString("promo_amount"), data.getString("promo_type"), data.getString("payment_mode_promo"), data.getString("promo_kms"), data.getString("promo_vehicle_type"), data.getString("message"), data.getString("dropoflocname"), data.getString("cust_name"), driver, data.getString("booking_id"), data.getString("pickuplocname"), data.getString("type")
                    , data.getString("rating"), data.getString("profilepic"), data.getString("phoneno"));
        }

    }

    /**
     * Cycles 52 dot frames on imageView, one every 20 ms, so a full loop takes 52 × 20 = 1040 ms.
     * The index wraps to 0 after frame 51. The runnable re-posts itself until onDestroy removes
     * it.
     */
    public void loading_image() {
        handler = new Handler();
        final int imageArray[] = {R.drawable.loading_dot_1, R.drawable.loading_dot_2, R.drawable.loading_dot_3, R.drawable.loading_dot_4, R.drawable.loading_dot_5, R.drawable.loading_dot_6, R.drawable.loading_dot_7,
                R.drawable.loading_dot_8, R.drawable.loading_dot_9, R.drawable.loading_dot_10, R.drawable.loading_dot_11, R.drawable.loading_dot_12, R.drawable.loading_dot_13, R.drawable.loading_dot_14, R.drawable.loading_dot_15, R.drawable.loading_dot_16, R.drawable.loading_dot_17,
                R.drawable.loading_dot_18, R.drawable.loading_dot_19, R.drawable.loading_dot_20, R.drawable.loading_dot_21, R.drawable.loading_dot_22, R.drawable.loading_dot_23, R.drawable.loading_dot_24, R.drawable.loading_dot_25, R.drawable.loading_dot_26, R.drawable.loading_dot_27,
                R.drawable.loading_dot_28, R.drawable.loading_dot_29, R.drawable.loading_dot_30, R.drawable.loading_dot_31, R.drawable.loading_dot_32, R.drawable.loading_dot_33, R.drawable.loading_dot_34, R.drawable.loading_dot_35, R.drawable.loading_dot_36, R.drawable.loading_dot_37,
                R.drawable.loading_dot_38, R.drawable.loading_dot_39, R.drawable.loading_dot_40, R.drawable.loading_dot_41, R.drawable.loading_dot_42, R.drawable.loading_dot_43, R.drawable.loading_dot_44, R.drawable.loading_dot_45, R.drawable.loading_dot_46, R.drawable.loading_dot_47,
                R.drawable.loading_dot_48, R.drawable.loading_dot_49, R.drawable.loading_dot_50, R.drawable.loading_dot_51, R.drawable.loading_dot_52};
        runnable = new Runnable() {
            int i = 0;

            @Override
            public void run() {
                imageView.setImageResource(imageArray[i]);
                i++;
                if (i > imageArray.length - 1) {
                    i = 0;
                }
                handler.postDelayed(this, 20);
            }
        };
        handler.postDelayed(runnable, 0);
    }

    public void selectvideo() {
        // Picks the raw video that matches the screen's density bucket. Any density not listed
        // (xxhdpi, tvdpi, in-between values and so on) falls to the default, the xxhdpi file.
        int density = getResources().getDisplayMetrics().densityDpi;
        String path = "";
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                CommonUtill.print("LDPI========" + density);
                // The android.resource URI addresses the raw resource by package name and numeric
                // resource id, which VideoView can open as a path.
                path = "android.resource://" + getPackageName() + "/" + R.raw.loading_video_ldpi;
                mVideoView.setVideoPath(path);
                mVideoView.start();
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                CommonUtill.print("MDPI=======" + density);
                path = "android.resource://" + getPackageName() + "/" + R.raw.loading_video_mdpi;
                mVideoView.setVideoPath(path);
                mVideoView.start();
                break;
            case DisplayMetrics.DENSITY_HIGH:
                CommonUtill.print("HDPI=======" + density);
                path = "android.resource://" + getPackageName() + "/" + R.raw.loading_video_hdpi;
                mVideoView.setVideoPath(path);
                mVideoView.start();

                break;
            case DisplayMetrics.DENSITY_XHIGH:
                CommonUtill.print("XHDPI=======" + density);
                path = "android.resource://" + getPackageName() + "/" + R.raw.loading_video_xhdpi;
                mVideoView.setVideoPath(path);
                mVideoView.start();

                break;
            default:
                CommonUtill.print("DEFAULT CASE==" + density);
                path = "android.resource://" + getPackageName() + "/" + R.raw.loading_video_xxhdpi;
                mVideoView.setVideoPath(path);
                mVideoView.start();
                break;
        }
    }

    ImageView gif_image;
    /**
     * Set by getAndSetCustomername. Dialog_Driver_Found declares a local of the same name that
     * hides it.
     */
    JSONObject userJson;

    public void getAndSetCustomername() {
        // Reads the stored logged-in user JSON; nothing is changed when it is absent.
        String channel = getSharedPreferences("minetro_pref", 0).getString("useremaildata", "");
        CommonUtill.print("channel1234===========" + channel);


        if (!TextUtils.isEmpty(channel)) {
            try {
                userJson = new JSONObject(channel);
                // A value of five characters or more counts as an advertisement path. The suffix
                // from the last "." picks the loader: for example, "ads/banner.gif" gives ".gif"
                // and is loaded by Glide as an animated GIF, and other extensions go through
                // Picasso. Both show the same placeholder.
                if (userJson.has("advertisment") && userJson.getString("advertisment").length() > 4) {
                    String advertisment = userJson.getString("advertisment");
                    String extension = advertisment.substring(advertisment.lastIndexOf("."));
                    CommonUtill.print("extension55522" + advertisment.substring(advertisment.lastIndexOf(".")));

                    if (extension.equalsIgnoreCase(".gif")) {
                        Glide.with(this).load(Urls.IMAGE_URL + advertisment).asGif().placeholder(R.drawable.minetro_bg_search).into(gif_image);
                    } else {
                        String _url = Urls.IMAGE_URL + advertisment;
                        Picasso.with(this).load(_url).placeholder(R.drawable.minetro_bg_search).into(gif_image);
                    }
                } else {
                    // With no advertisement the video is shown and the image hidden. In the advert
                    // branch the visibility is left as the layout sets it.
                    mVideoView.setVisibility(View.VISIBLE);
                    gif_image.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }


    }

    /**
     * Non-cancelable prompt: "yes" opens this app's system settings page in a new task, and "no"
     * finishes the given activity.
     */
    public void openPermissionDialog(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getResources().getString(R.string.allow_permission));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * If the system says a rationale should be shown, the settings prompt opens instead of a new
     * request. Otherwise the single permission is requested with perCode. _c is not read.
     */
    public void requestPermission(String strPermission, int perCode, Context _c, Activity _a) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(_a,
                strPermission)) {
            openPermissionDialog(this);
        } else {
            ActivityCompat.requestPermissions(_a, new String[]{strPermission}, perCode);
        }
    }

    /**
     * Builds and shows the driver-found dialog from a JSON string. This is either an
     * ACCEPT_REQUEST payload or one assembled by HandleDialogFromNotification.
     */
    public void Dialog_Driver_Found(String result) {
        Driver_Found = new Dialog(this);
        Driver_Found.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Driver_Found.setContentView(R.layout.search_customer_driver_found_dialog);
        Driver_Found.setCanceledOnTouchOutside(false);
        // Back still closes it, but a touch outside does not.
        Driver_Found.setCancelable(true);
        Driver_Found.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        CircleImageView driver_cir_img = (CircleImageView) Driver_Found.findViewById(R.id.driver_cir_img);
        CircleImageView call_img = (CircleImageView) Driver_Found.findViewById(R.id.call_img);
        CustomTextView driver_name = (CustomTextView) Driver_Found.findViewById(R.id.driver_name);
        CustomTextView plate_number1 = (CustomTextView) Driver_Found.findViewById(R.id.plate_number1);
        CustomTextView car_brand_name = (CustomTextView) Driver_Found.findViewById(R.id.car_brand_name);
        CustomTextView car_model_name = (CustomTextView) Driver_Found.findViewById(R.id.car_model_name);
        CustomTextView dissmiss_text = (CustomTextView) Driver_Found.findViewById(R.id.dissmiss_text);
        RatingBar ratingBar = (RatingBar) Driver_Found.findViewById(R.id.rating_bar);

        String phone_number = "";
        try {
            JSONObject userJson = new JSONObject(result);
            CommonUtill.print("userJson====" + userJson);

            CommonUtill.print("CHECK52525255CHECK52525255");
            // The stored pickup, drop-off and car type are merged in because the driver payload
            // lacks them; the result is saved as "booking_data".
            userJson.put("pickuplat",pickuplat);
            userJson.put("pickuplong",pickuplong);
            userJson.put("dropofflat",dropofflat);
            userJson.put("dropofflong",dropofflong);
            userJson.put("car_type",car_type);

            // The booking is persisted, with status "not_arrived", before any view is filled. If a
            // later key such as "phone_number" is missing, the prefs are already written and the
            // remaining views stay empty.
            getSharedPreferences("booking_pref", 0).edit().putString("booking_data", userJson.toString()).commit();
            getSharedPreferences("booking_pref", 0).edit().putString("booking_status", "not_arrived").commit();
            phone_number = userJson.getString("phone_number");
            CommonUtill.print("model_name ==" + userJson.toString());
            driver_name.setText(userJson.getString("name"));
            plate_number1.setText(userJson.getString("plate_number"));
            car_brand_name.setText(userJson.getString("car_model"));
            car_model_name.setText(userJson.getString("model_name"));
            // getDouble also parses a numeric string, which is how the notification path passes
            // "ratings".
            ratingBar.setRating((float) userJson.getDouble("ratings"));

            // An image value of four characters or fewer is treated as no photo, and the default
            // avatar stays.
            if (userJson.getString("image").length() > 4) {
                String _url = Urls.IMAGE_URL + userJson.getString("image");
                Picasso.with(this).load(_url).placeholder(R.drawable.blankprofilepicture).into(driver_cir_img);
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        // A copy that is effectively final is needed for the click listener. It stays "" if
        // parsing failed before the phone number was read.
        final String finalPhone_number = phone_number;
        call_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user places the
                // call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + finalPhone_number));
                startActivity(callIntent);
            }
        });

        dissmiss_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Driver_Found.dismiss();
                // A "driveronoff" value of "advance" returns to the home screen. Any other value
                // resets the found flag and restarts the task with Activity_Book as its new root,
                // clearing this screen from the back stack.
                if (getSharedPreferences("minetro_pref", 0).getString("driveronoff", "").equalsIgnoreCase("advance")) {
                    Intent intent = new Intent(Searching_For_Driver_Now_Activity.this, HomeScreenActivityCustomer.class);
                    startActivity(intent);
                    finish();
                } else {
                    Driver_Found = null;
                    Intent intent = new Intent(Searching_For_Driver_Now_Activity.this, Activity_Book.class);
                    ComponentName cn = intent.getComponent();
                    Intent mainIntent = Intent.makeRestartActivityTask(cn);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });
        try {
            // Showing a dialog on a finishing activity can throw a window error, so it is skipped
            // then, and any remaining exception is logged.
            if (!isFinishing()) {
                Driver_Found.show();
            }
        } catch (Exception e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Shown by runnable1 on its sixth run to report that no driver was found.
     */
    public void Try_Again() {
        Try_again_Dialog = new Dialog(this);
        Try_again_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Try_again_Dialog.setContentView(R.layout.connection_error_dialog);
        Try_again_Dialog.setCanceledOnTouchOutside(false);
        Try_again_Dialog.setCancelable(true);
        Try_again_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        CustomTextView try_again = (CustomTextView) Try_again_Dialog.findViewById(R.id.try_again);
        CustomTextView dialog_msg = (CustomTextView) Try_again_Dialog.findViewById(R.id.dialog_msg);
        ImageView dialog_img = (ImageView) Try_again_Dialog.findViewById(R.id.dialog_img);

        dialog_msg.setText(getResources().getString(R.string.no_driver_found));
        dialog_img.setImageResource(R.drawable.no_driver);

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Try_again_Dialog.dismiss();
            }
        });

        // Any dismissal, whether by the button or by back (the dialog is cancelable), opens the
        // home screen.
        Try_again_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(Searching_For_Driver_Now_Activity.this, HomeScreenActivityCustomer.class);
                startActivity(intent);
            }
        });

        Try_again_Dialog.show();


    }

    private void checkConnection() {
        // Reads the current state once; ConnectivityReceiver later pushes changes through
        // onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            // The banner is shown when offline and hidden again once online.
            if (check_connection_layout_searching_for_driver.getVisibility() == View.VISIBLE) {
                check_connection_layout_searching_for_driver.setVisibility((View.GONE));
            }
        } else {
            check_connection_layout_searching_for_driver.setVisibility((View.VISIBLE));
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);

    }

    /**
     * With no stored user data, nothing is connected. Otherwise the socket is started, then the
     * user is logged in with its id and type, two "0" values, the platform "android", and the
     * saved device token.
     */
    public void connectWithSocket(Context context) {
        CommonUtill.print("connectWithSocket ==");
        try {
            String userdata = context.getSharedPreferences("minetro_pref", 0).getString("useremaildata", "");
            if (!TextUtils.isEmpty(userdata)) {
                JSONObject userJson = new JSONObject(userdata);

                SocketHelper.getInstance(context).startConnection();
                CommonUtill.print("connectWithSocket 0==");
                SocketHelper.getInstance(context).loginUser(userJson.getString("id"), "0", "0", userJson.getString("type"), "android", Utils.getPreferenceValues(context, "device_token"));

            }

        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * For Getting Notification
     */
    private void HandleDialogFromNotification(Bundle data) {
        // Only bundles whose int "type" is 13 are handled; others are ignored. The steps mirror
        // ACCEPT_REQUEST: clear the route table and stop the retries.
        if (data.getInt("type", 0) == 13) {
            clearDbPath();
            handler1.removeCallbacks(runnable1);
            try {
                // Rebuilds the same keys that Dialog_Driver_Found reads from a socket accept. The
                // notification's "sender_id" becomes "driver_id".
                JSONObject result = new JSONObject();
                result.put("booking_id", data.getString("booking_id"));
                result.put("driver_id", data.getString("sender_id"));
                result.put("name", data.getString("name"));
                result.put("phone_number", data.getString("phone_number"));
                result.put("plate_number", data.getString("plate_number"));
                result.put("image", data.getString("image"));
                result.put("car_model", data.getString("car_model"));
                result.put("model_name", data.getString("model_name"));
                result.put("ratings", data.getString("ratings"));

                // These fields are filled before the dialog is built, because Dialog_Driver_Found
                // merges them into the saved booking JSON.
                pickuplat=data.getString("pickuplat");
                pickuplong=data.getString("pickuplong");
                dropofflat=data.getString("dropofflat");
                dropofflong=data.getString("dropofflong");
                car_type=data.getString("car_type");


                if (Driver_Found == null) {
                    Dialog_Driver_Found(result.toString());
                }
            } catch (Exception e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Gets notification broadcasts while this screen is open and passes their extras to the same
     * handler used for a notification launch.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtill.print("mNotificationReceiver ==" + intent.getIntExtra("type", 0));
            Bundle data = intent.getExtras();
            HandleDialogFromNotification(data);

        }
    };
}
