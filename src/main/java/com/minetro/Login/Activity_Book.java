/*
 * Shows a customer's active ride on a map and moves the ride forward from pushed events. The
 * booking saved as JSON in the booking_pref preferences supplies the driver details, pickup and
 * drop-off. The booking_status string saved beside it (not_arrived, arrived, start_journey,
 * CHECKOUT) decides what each handler does. Positions come from the fused location client and from
 * local broadcasts. During start_journey they are stored as a trail in points_table, and gaps are
 * filled from route JSON fetched through FetchShortestPath; the trail gives the polyline and a
 * live fare. Socket events and FCM broadcasts change the status, show the shared
 * driverActionDialog, and lead to the rating or home screen.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.LocationService;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ChooseImageActivity;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.Constants;
import com.minetro.common.CustomTextView;
import com.minetro.common.GPSStatusReceiver;
import com.minetro.listener.DialogCallback;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.AppUtill;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;
import com.minetro.util.PermissionUtill;
import com.minetro.webservices.FetchShortestPath;
import com.minetro.webservices.RequestWithForm;
import com.minetro.webservices.RequestWithJSON;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for connectivity, GPS status, map readiness, clicks and Play
 * services connection events. onCreate hands it to GoogleApiClient and onResume hands it to
 * MyApplication, so those callbacks arrive only after those points.
 */
public class Activity_Book extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, GPSStatusReceiver.GPSStatusListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    LinearLayout check_connection_layout_book;
    ImageView current_location, navigation, navigation_path;
    CircleImageView profile_image;
    String type, iduser;
    File imageFilePP;
    ImageView emergency;
    ProgressDialog pd;
    /**
     * START_JOURNEY, ARRIVED, CANCEL and CHECK_OUT below are 0/1 guards. Each is set to 1 once its
     * socket event for this booking has been handled, so repeated deliveries of that event do
     * nothing; a new activity instance starts them at 0 again.
     */
    int START_JOURNEY = 0;

    JSONObject userJson_id;
    JSONObject userJsonimage1;

    SharedPreferences preferencesimage;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these values together with RESULT_OK.
     */
    final int PROFILE_IMAGE_REQUEST = 50;
    final int Image_From_Edit_Customer = 60;
    String imagePath;
    FrameLayout image_framelayout;
    private CountDownTimer timer = null;
    /**
     * i is also the frame index of the emergency loader animation. The touch handler compares it
     * with 51 to decide whether a loader may start or be cut short, and the loader's finish and
     * dismiss paths reset it to 0.
     */
    int ARRIVED = 0, i = 0, CANCEL = 0;
    CustomTextView customer_name, cancel_booking, schedule_slide_count;
    int CHECK_OUT = 0;
    RelativeLayout relativelayout_ten_credit_book, relativelayout_profile_book, relative_logout_book, relativelayout_driver_promo_book, relativelayout_customer_gift_sharing_book, relative_layout_history_book, relativelayout_language_book, relativelayout_contact_us_book, relativelayout_about_us_book, relative_layout_schedule, relative_layout_notification_driver, schedule_slide_layout;
    final int EMERGENCY_ON = 12;
    final int EMERGENCY_OFF = 13;
    RatingBar ratingBar1, rating_bar;
    /**
     * Last drawn driver position. The bearing from it to the next position sets the driver
     * marker's rotation, and both the socket location handler and loadMap read and move it.
     */
    Location prevLocation;
    int unreadNotify = 0, pending_ride = 0;
    AlertDialog alert = null;
    ArrayList<JSONObject> Emergency_Contact_List;
    /**
     * Duration text written by FetchShortestPath1 from its background thread; it stays empty until
     * a fetch succeeds.
     */
    String time_exp = "";
    /**
     * driverActionDialog is shared by the status dialog built in Arrived and the emergency hold
     * loader built in LoaderImage. Opening either one replaces the reference to the other, and
     * several handlers dismiss whatever it holds before showing a new dialog.
     */
    Dialog driverActionDialog = null, emergency_dialog = null;
    /**
     * Permission groups checked with PermissionUtill before opening the image picker, enabling the
     * map's location layer and placing calls.
     */
    String[] IMAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] LOCATION_PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    String[] SMS_PERMISSIONS = {android.Manifest.permission.SEND_SMS};
    String[] CALL_PERMISSIONS = {android.Manifest.permission.CALL_PHONE};
    /**
     * Driver details copied from booking_data in onCreate; they stay empty strings when no booking
     * is stored.
     */
    String name = "", car_model = "", image = "", plate_number_string = "", result = "";
    Marker Drop_Off_Marker, driverMarker, Pickup_Marker;
    /**
     * Compared with the userid in CUSTOMER_LOCATION_CHANGE socket events, so only this booking's
     * driver moves the marker.
     */
    String driver_id = "";
    ImageView call_img, profile_image_book;
    Intent service_intent_book;
    /**
     * Handler and runnable of the login polling loop in connectWithSocket. They are kept as fields
     * so an earlier loop can be removed before a new one starts, and again in onDestroy.
     */
    Handler socketHandle;
    Runnable socketrun;
    CustomTextView car_model_name, car_brand_name, driver_name, plate_number, time_expected;
    RelativeLayout relativelayout_fav_book;
    /**
     * Picks the driver marker icon. Codes 1 to 6 select drawables (4 and 5 share one), and any
     * other value, including the empty default, falls back to standard_driver.
     */
    String car_type = "";
    DrawerLayout drawer;
    /**
     * Receives local broadcasts on the ten.vehicle.fcm.action filter registered in onCreate and
     * branches on the integer extra type, which reads as 0 when missing.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtill.print("mNotificationReceiver ==" + intent.getIntExtra("type", 0));
            final Bundle data = intent.getExtras();
            // Type 17 leaves for the rating screen at once and finishes this activity, without any
            // status check.
            if (intent.getIntExtra("type", 0) == 17) {
                Intent intent1 = new Intent(Activity_Book.this, Rate_Driver_Activity.class);
                startActivity(intent1);
                finish();
            } else if (intent.getIntExtra("type", 0) == 19) {
                // Drop-off location changed by the driver
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Destination = new LatLng(data.getDouble("dropofflat"), data.getDouble("dropofflong"));
                        fixDropOffLatLng = new LatLng(data.getDouble("dropofflat"), data.getDouble("dropofflong"));
                        String bookingData = bookingPreferences.getString("booking_data", "");
                        try {
                            JSONObject bookingJson = new JSONObject(bookingData);
                            bookingJson.put("dropofflat", data.getDouble("dropofflat"));
                            bookingJson.put("dropofflong", data.getDouble("dropofflong"));
                            bookingPreferences.edit().putString("booking_data", bookingJson.toString()).commit();
                            // Redraw only when a position is known; loadMap itself also checks for
                            // the map and both fixed points.
                            if (mLastLocation != null) {
                                loadMap(mLastLocation);
                            }
                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }
                }, 1000);
            } else {
                // Any other type plays its sound and, one second later, shows the matching dialog
                // through Arrived. An open driverActionDialog is dismissed first so only one
                // dialog stays on screen.
                CommonUtill.playSound(Activity_Book.this, intent.getIntExtra("type", 0));
                // Once the ride has started, the cancel action is hidden and stays hidden.
                if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
                    cancel_booking.setVisibility(View.GONE);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (driverActionDialog == null) {
                            Arrived(data.getInt("type", 0));
                        } else {
                            driverActionDialog.dismiss();
                            Arrived(data.getInt("type", 0));
                        }
                    }
                }, 1000);
            }
        }
    };
    /**
     * Receives position broadcasts on ten.vehicle.location.action; missing lat or long extras read
     * as 0.0. During start_journey a broadcast is used only once IS_LOCATION_SKIP is true, which
     * is set 10 seconds after GPS is seen enabled. In any other status every broadcast updates
     * mLastLocation.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtill.print("mMessageReceiver == IS_LOCATION_SKIP == " + Constants.IS_LOCATION_SKIP);
            if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
                if (Constants.IS_LOCATION_SKIP) {
                    double latitude = intent.getDoubleExtra("lat", 0.0);
                    double longitude = intent.getDoubleExtra("long", 0.0);
                    if (mLastLocation == null) {
                        // A Location with an empty provider string is enough here, since only
                        // latitude and longitude are read from it.
                        mLastLocation = new Location("");
                    }
                    mLastLocation.setLatitude(latitude);
                    mLastLocation.setLongitude(longitude);
                    // manageMap records and draws only in start_journey; in other statuses the new
                    // position is just kept in mLastLocation, where connectWithSocket and loadMap
                    // pick it up.
                    manageMap(mLastLocation);
                }
            } else {
                double latitude = intent.getDoubleExtra("lat", 0.0);
                double longitude = intent.getDoubleExtra("long", 0.0);
                if (mLastLocation == null) {
                    mLastLocation = new Location("");
                }
                mLastLocation.setLatitude(latitude);
                mLastLocation.setLongitude(longitude);
                manageMap(mLastLocation);
            }
        }
    };
    int MODE = 13;
    final int LANGUAGE = 3333;
    Location previousLocation = null;
    long prevtime = System.currentTimeMillis();
    /**
     * In-memory copy of points_table. getPointsfromDB refills it and Draw_Line reads it;
     * getLatestPointfromDB empties it as a side effect.
     */
    private ArrayList<LatLng> points;
    SupportMapFragment supportMapFragment;
    GoogleMap googleMap;
    SharedPreferences preferences, bookingPreferences;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;

    /**
     * Pickup and drop-off from booking_data, set in onMapReady. Many map paths require both to be
     * non-null, so nothing is drawn before the map is ready. The drop-off is also changed by type
     * 19 broadcasts and by Destination_Update_On events.
     */
    LatLng fixpickUpLatLng;
    LatLng fixDropOffLatLng;
    /**
     * Handles answers from dialogs opened through AppUtill. NO on the GPS or location-permission
     * prompt closes the activity, CANCEL does nothing, and YES acts on the dialog's action.
     */
    DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onAction(Selection selection, Action action) {
            if (selection == Selection.YES) {
                yesButtonClicked(action);
            } else if (selection == Selection.CANCEL) {

            } else if (selection == Selection.NO) {
                noButtonClicked(action);
            }
        }

        private void noButtonClicked(Action action) {
            if (action == Action.GPS) {
                finish();
            } else if (action == Action.LOCATION_PERMISSION) {
                finish();
            }
        }

        // LOGOUT clears all notifications, the stored trail, the saved user and image JSON and
        // every booking preference before sending the logout request. The switch to the login
        // screen happens only when that request reports success.
        private void yesButtonClicked(Action action) {
            if (action == Action.EXIT) {
                finish();
            } else if (action == Action.LOGOUT) {

                // The notification service is fetched through the application context, so the
                // clear-all does not depend on this activity's window.
                NotificationManager mNotificationManager1 = (NotificationManager) getApplicationContext().
                        getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                mNotificationManager1.cancelAll();
                clearDbPath();

                Utils.savePreferenceValues(Activity_Book.this, "useremaildata", "");
                Utils.savePreferenceValues(Activity_Book.this, "userimagedata", "");

                // Wiping booking_pref removes both booking_data and booking_status, so every
                // status check in this screen afterwards sees an empty status.
                getApplicationContext().getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();
                logoutWebServices();

            } else if (action == Action.GPS) {
                AppUtill.openLocationSettingActivity(Activity_Book.this);
            } else if (action == Action.LOCATION_PERMISSION) {
                AppUtill.openPermissionSettingActivity(Activity_Book.this);
            } else if (action == Action.IMAGE_PERMISSION) {
                AppUtill.openPermissionSettingActivity(Activity_Book.this);
            }
        }
    };
    /**
     * Receives replies from RequestWithJSON and RequestWithForm; only the Object overload does any
     * work. It hides the progress dialog, parses the reply as JSON and acts on the action when
     * status is success. Any other status shows the user_type_match toast, whichever request it
     * was.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result, Action action) {
        }

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(Object result, Action action) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CommonUtill.print("resultContactUs====" + result);
            try {
                // A null reply only hides the progress dialog; a reply that is not JSON or has no
                // status is logged through the JSONException catch.
                if (result != null) {
                    JSONObject resultJson = new JSONObject(result.toString());
                    if (resultJson.getString("status").equals("success")) {
                        if (action == Action.ACTION_LOGOUT) {
                            // The socket is stopped before LoginActivity opens, so no socket
                            // listener of this screen keeps receiving events after logout.
                            SocketHelper.getInstance(Activity_Book.this).stopConnection();
                            Intent i = new Intent(Activity_Book.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                        // The contact list is rebuilt on every reply. The emergency dialog reads
                        // at least the first entry, so an empty data array shows the no_emergency
                        // toast instead of the dialog.
                        if (action == Action.GET_EMERGENCY_CONTACTS_ACTION) {
                            Emergency_Contact_List.clear();
                            JSONArray jsonArray = resultJson.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Emergency_Contact_List.add(object);
                                }
                                CommonUtill.print("Emergency_Contact_List" + Emergency_Contact_List);
                                Get_Emeregency_Number();
                            } else {
                                Toast.makeText(Activity_Book.this, getResources().getString(R.string.no_emergency), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The returned data object replaces userimagedata; getImage reads that
                        // value the next time the screen is created.
                        if (action == Action.EDIT_USER_IMAGE) {
                            Toast.makeText(Activity_Book.this, getResources().getString(R.string.profile_image_str), Toast.LENGTH_SHORT).show();
                            JSONObject data = resultJson.getJSONObject("data");

                            Utils.savePreferenceValues(Activity_Book.this, "userimagedata", "");
                            Utils.savePreferenceValues(Activity_Book.this, "userimagedata", data.toString());
                            CommonUtill.print("EDIT_USER_IMAGE_Data===" + result);
                        }

                        // These counts feed the drawer badges, which are refreshed when the
                        // navigation button opens the drawer.
                        if (action == Action.GET_ALL_USER_DATA_ACTION) {
                            JSONObject data = resultJson.getJSONObject("data");
                            unreadNotify = data.getInt("unread_notify");
                            pending_ride = data.getInt("pending_ride");

                        }
                    } else {
                        Toast.makeText(Activity_Book.this, getResources().getString(R.string.user_type_match), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    };
    /**
     * Source is the driver position from the last CUSTOMER_LOCATION_CHANGE event. Destination
     * starts as the pickup point in onCreate, so the ETA measures driver to pickup until a type 19
     * broadcast moves it.
     */
    LatLng Source = null;
    LatLng Destination = null;
    /**
     * Receives route JSON fetched by FetchShortestPath. Points are stored only while
     * booking_status is start_journey, so replies to requests made in other statuses are only
     * logged.
     */
    FetchShortestPath.PathCallBack pathCallBack = new FetchShortestPath.PathCallBack() {
        @Override
        public void onPathReceived(Bundle result) {

            CommonUtill.print("pathCallBack == " + result);
            if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
                getPoints(result);
            }
        }
    };
    /**
     * Dispatches socket events by action. Most ride events first parse booking_data and compare
     * its booking_id with the event's, so events for other bookings are ignored. A missing or
     * malformed booking_data or event throws JSONException, and that event is logged and dropped.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {
        @Override
        public void socketResult(Object result, Action action) {

            // Driver-location events are used only once both fixed points exist, and only while
            // the status is not_arrived.
            if (fixpickUpLatLng != null && fixDropOffLatLng != null) {

                if (action == Action.CUSTOMER_LOCATION_CHANGE) {
                    if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("not_arrived")) {
                        String userid = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            userid = jsonObject.getString("userid");

                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                        // If userid could not be read it stays empty and does not match a
                        // driver_id taken from booking_data.
                        if (driver_id.equals(userid)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                Double lat = Double.valueOf(jsonObject.getString("lat"));
                                Double lng = Double.valueOf(jsonObject.getString("long"));
                                // lat and long arrive as strings and are parsed with
                                // Double.valueOf.
                                Source = new LatLng(Double.valueOf(lat), Double.valueOf(lng));

                                // The expected time is dis / 40000 * 60 rounded up. For dis =
                                // 10000 that gives 15.0, shown as "15 min"; a distance of 0 shows
                                // "0 min".
                                Double dis = CommonUtill.distance1(Source, Destination);
                                Double Time = Double.valueOf((dis / 40000) * 60);
                                int hours = (int) Math.ceil(Time);
                                time_expected.setText(hours + " min");

                                // The whole map is cleared and the pickup, drop-off and driver
                                // markers are re-added for each event, so only one driver marker
                                // is on the map at a time.
                                if (googleMap != null) {
                                    googleMap.clear();
                                }
                                MarkerOptions FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                                FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                                Pickup_Marker = googleMap.addMarker(FixpickUp);
                                MarkerOptions FixDropOff = new MarkerOptions().position(fixDropOffLatLng);
                                FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                                Drop_Off_Marker = googleMap.addMarker(FixDropOff);

                                LatLng nearDriverLatLng = new LatLng(lat, lng);
                                MarkerOptions nearDriverMarker = new MarkerOptions().position(nearDriverLatLng);
                                // Same car_type to icon mapping as loadMap, so the marker keeps
                                // its look whichever path drew it last.
                                if (car_type.equalsIgnoreCase("1")) {
                                    nearDriverMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.standard_driver));
                                } else if (car_type.equalsIgnoreCase("2")) {
                                    nearDriverMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.premium_driver));
                                } else if (car_type.equalsIgnoreCase("3")) {
                                    nearDriverMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.private_driver));
                                } else if (car_type.equalsIgnoreCase("4")) {
                                    nearDriverMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                                } else if (car_type.equalsIgnoreCase("5")) {
                                    nearDriverMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                                } else if (car_type.equalsIgnoreCase("6")) {
                                    nearDriverMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.van_driver));
                                } else {
                                    nearDriverMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.standard_driver));
                                }

                                driverMarker = googleMap.addMarker(nearDriverMarker);
                                // Centers on the driver, then animates to zoom 16 around that
                                // center.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
                                // The first event only seeds prevLocation. Later events rotate the
                                // marker by the bearing from the previous point; for example, a
                                // move due east gives about 90 degrees.
                                if (prevLocation == null) {
                                    prevLocation = new Location("");
                                    prevLocation.setLatitude(lat);
                                    prevLocation.setLongitude(lng);
                                } else {
                                    Location newLocation = new Location("");
                                    newLocation.setLatitude(lat);
                                    newLocation.setLongitude(lng);
                                    float rotation = prevLocation.bearingTo(newLocation);
                                    driverMarker.setRotation(rotation);
                                    prevLocation.setLatitude(lat);
                                    prevLocation.setLongitude(lng);
                                }
                            } catch (JSONException e) {
                                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                            }

                        }
                    }


                }
            }
            // A socket connection error restarts the login loop when the network is up; otherwise
            // a no-network toast is shown.
            if (action == Action.CONNECTION_ERROR) {
                CommonUtill.print("HomeScreenActivityCustomer == CONNECTION_ERROR ==" + result.toString());
                if (NetworkUtill.isConnected(Activity_Book.this)) {
                    connectWithSocket();
                } else {
                    NetworkUtill.showNetworkTost(Activity_Book.this);
                }
            }
            // START_JOURNEY_ON sets the status to start_journey and hides cancel and live_fare. It
            // also shows time_area and passes the current position to manageMap so the trail
            // starts. The code 15 dialog follows one second later.
            if (action == Action.START_JOURNEY_ON) {
                if (START_JOURNEY == 0) {
                    try {
                        JSONObject receieve = new JSONObject(bookingPreferences.getString("booking_data", ""));
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String booking_id = jsonObject.getString("booking_id");
                        if (booking_id.equals(receieve.getString("booking_id"))) {
                            START_JOURNEY = 1;
                            SharedPreferences preferences = getSharedPreferences("booking_pref", MODE_PRIVATE);
                            // The status is written with commit, so manageMap's preference check
                            // right after already reads start_journey.
                            preferences.edit().putString("booking_status", "start_journey").commit();
                            cancel_booking.setVisibility(View.GONE);
                            ((CustomTextView) findViewById(R.id.live_fare)).setVisibility(View.GONE);
                            findViewById(R.id.time_area).setVisibility(View.VISIBLE);
                            CommonUtill.playSound(Activity_Book.this, 15);
                            if (mLastLocation != null) {
                                manageMap(mLastLocation);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (driverActionDialog == null) {
                                        Arrived(15);
                                    } else {
                                        driverActionDialog.dismiss();
                                        Arrived(15);
                                    }

                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }

            }
            // DRIVER_IN_TRAFFIC has no guard flag, so each matching event plays sound 11 again and
            // reopens the code 11 dialog.
            if (action == Action.DRIVER_IN_TRAFFIC) {
                CommonUtill.print("Activity_Book == DRIVER_IN_TRAFFIC ==" + result.toString());
                try {
                    JSONObject receieve = new JSONObject(bookingPreferences.getString("booking_data", ""));
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String booking_id = jsonObject.getString("booking_id");
                    if (booking_id.equals(receieve.getString("booking_id"))) {
                        CommonUtill.playSound(Activity_Book.this, 11);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (driverActionDialog == null) {
                                    Arrived(11);
                                } else {
                                    driverActionDialog.dismiss();
                                    Arrived(11);
                                }

                            }
                        }, 1000);
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }
            // DRIVER_ARRIVED stores status arrived, hides both the time area and live_fare, and
            // shows the code 12 dialog once per activity instance.
            if (action == Action.DRIVER_ARRIVED) {

                if (ARRIVED == 0) {
                    try {
                        JSONObject receieve = new JSONObject(bookingPreferences.getString("booking_data", ""));
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String booking_id = jsonObject.getString("booking_id");
                        if (booking_id.equals(receieve.getString("booking_id"))) {
                            ARRIVED = 1;
                            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_status", "arrived").commit();
                            findViewById(R.id.time_area).setVisibility(View.GONE);
                            ((CustomTextView) findViewById(R.id.live_fare)).setVisibility(View.GONE);
                            CommonUtill.playSound(Activity_Book.this, 12);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (driverActionDialog == null) {
                                        Arrived(12);
                                    } else {
                                        driverActionDialog.dismiss();
                                        Arrived(12);
                                    }

                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }
            // After the booking_id matches, the trail is always cleared. The preference wipe and
            // dialog happen only when the event carries a driver_id different from this user's id
            // and a status is still stored; an event without driver_id only sets CANCEL and clears
            // the trail.
            if (action == Action.BOOKING_CANCELED) {
                if (CANCEL == 0) {
                    CommonUtill.print("Activity_Book == BOOKING_CANCELED ==" + result.toString() + "...." + iduser);
                    try {
                        JSONObject receieve = new JSONObject(bookingPreferences.getString("booking_data", ""));
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String booking_id = jsonObject.getString("booking_id");
                        CommonUtill.print("jsonObjectbooking_id" + jsonObject.getString("booking_id") + receieve.getString("booking_id"));
                        if (booking_id.equals(receieve.getString("booking_id"))) {
                            CANCEL = 1;
                            clearDbPath();

                            JSONObject resultJson = new JSONObject(result.toString());
                            CommonUtill.print("Activity_Book == BOOKING_CANCELED ==" + resultJson.toString() + "...." + iduser);
                            if (resultJson.has("driver_id")) {
                                if (!resultJson.getString("driver_id").equalsIgnoreCase(iduser)) {
                                    if (!TextUtils.isEmpty(getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", ""))) {
                                        // The booking preferences are cleared before the dialog
                                        // shows, and closing that code 14 dialog returns to the
                                        // home screen.
                                        getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();
                                        CommonUtill.playSound(Activity_Book.this, 14);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (driverActionDialog == null) {
                                                    Arrived(14);
                                                } else {
                                                    driverActionDialog.dismiss();
                                                    Arrived(14);
                                                }

                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }
            // MY_BOOKING_CANCELED has no booking_id check and no flag. Any such event clears the
            // trail and the booking preferences and returns to HomeScreenActivityCustomer.
            if (action == Action.MY_BOOKING_CANCELED) {
                CommonUtill.print("Activity_Book == MY_BOOKING_CANCELED ==" + result.toString());
                clearDbPath();
                getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();
                Intent intent = new Intent(Activity_Book.this, HomeScreenActivityCustomer.class);
                startActivity(intent);
                finish();
            }
            if (action == Action.EMERGENCY_LOCATION_UPDATE) {
                CommonUtill.print("Activity_Book == Emergency_Location_Update ==" + result.toString());
                Toast.makeText(Activity_Book.this, getResources().getString(R.string.location_share), Toast.LENGTH_SHORT).show();

            }

            // CHECKOUT_ON copies the final charge fields of the event into booking_data and then
            // sets status CHECKOUT before opening the rating screen. A missing field throws
            // JSONException before anything is written, so the screen stays and CHECK_OUT is
            // already 1.
            if (action == Action.CHECKOUT_ON) {
                CommonUtill.print("Activity_Book == CHECKOUT_ON ==" + result.toString());
                if (CHECK_OUT == 0) {
                    try {
                        JSONObject receieve = new JSONObject(bookingPreferences.getString("booking_data", ""));
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String booking_id = jsonObject.getString("booking_id");
                        if (booking_id.equals(receieve.getString("booking_id"))) {
                            CHECK_OUT = 1;

                            JSONObject dataJson = new JSONObject(result.toString());
                            String bookingData = bookingPreferences.getString("booking_data", "");
                            JSONObject bookingJson = new JSONObject(bookingData);
                            bookingJson.put("totalTravelingCharge", dataJson.getString("totalTravelingCharge"));
                            bookingJson.put("extra_charges", dataJson.getString("extra_charges"));
                            bookingJson.put("totalwithoutpromo", dataJson.getString("totalwithoutpromo"));
                            bookingJson.put("promoamount", dataJson.getString("promoamount"));
                            bookingJson.put("promo_code", dataJson.getString("promo_code"));
                            bookingJson.put("totalWaitingCharge", dataJson.getString("totalWaitingCharge"));
                            bookingJson.put("havecredit", dataJson.getString("havecredit"));
                            bookingJson.put("totalWaitingMinutes", dataJson.getString("totalWaitingMinutes"));
                            bookingJson.put("extra_surge_charge", dataJson.getString("extra_surge_charge"));
                            bookingJson.put("transaction_charge", dataJson.getString("transaction_charge"));
                            bookingJson.put("promo_kms", dataJson.getString("promo_kms"));
                            bookingJson.put("tencredits", dataJson.getString("tencredits"));
                            bookingJson.put("payment_mode", dataJson.getString("payment_mode"));
                            bookingJson.put("cash_json", dataJson.getString("cash_json"));

                            //payment mode
                            if (dataJson.getString("payment_mode").equalsIgnoreCase("credit")) {
                                if (dataJson.getString("havecredit").equalsIgnoreCase("1")) {
                                    bookingJson.put("paymentmode", "credit");
                                } else {
                                    bookingJson.put("paymentmode", "cash");
                                }

                            } else {
                                bookingJson.put("paymentmode", dataJson.getString("payment_mode"));
                            }
                            // booking_data is committed before the status, and both are committed
                            // before the next screen starts.
                            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_data", bookingJson.toString()).commit();


                            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_status", "CHECKOUT").commit();

                            Intent intent = new Intent(Activity_Book.this, Rate_Driver_Activity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }
            // Destination_Update_On changes only fixDropOffLatLng and the stored drop-off. Unlike
            // the type 19 broadcast it leaves Destination unchanged and redraws at once rather
            // than after a delay.
            if (action == Action.Destination_Update_On) {
                CommonUtill.print("Activity_Book == Destination_Update_On ==" + result.toString());
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    Double dropofflat = resultJson.getDouble("dropofflat");
                    Double dropofflong = resultJson.getDouble("dropofflong");
                    fixDropOffLatLng = new LatLng(dropofflat, dropofflong);
                    String bookingData = bookingPreferences.getString("booking_data", "");
                    JSONObject bookingJson = new JSONObject(bookingData);
                    bookingJson.put("dropofflat", (Double) dropofflat);
                    bookingJson.put("dropofflong", (Double) dropofflong);
                    bookingPreferences.edit().putString("booking_data", bookingJson.toString()).commit();
                    if (mLastLocation != null) {
                        loadMap(mLastLocation);
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }


        }

    };

    /**
     * Deletes the recorded trail so the next ride starts with an empty points_table; it is called
     * on logout and on both cancel paths.
     */
    private void clearDbPath() {
        DataBaseHelper.getInstance(Activity_Book.this).deleteTable("points_table");

    }

    /**
     * Setup order matters here. booking_data fills the driver views and Destination, and
     * getAndSetCustomername sets the iduser and type that onResume's GET_ALL_USER_DATA sends. The
     * fixed map points arrive later, from onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_layout);
        // The client is only built here; onStart connects it, onStop disconnects it, and
        // onConnected reads the last known location.
        if (mGoogleApiClient == null) {
            Log.d("mLastLocation", String.valueOf(mLastLocation));
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        // The driveronoff preferences are wiped each time this screen is created.
        getSharedPreferences("driveronoff", MODE_PRIVATE).edit().clear().commit();
        // Both receivers live from here until onDestroy, so broadcasts are handled even while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("ten.vehicle.fcm.action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ten.vehicle.location.action"));
        Emergency_Contact_List = new ArrayList<JSONObject>();
        points = new ArrayList<LatLng>();
        // getMapAsync calls onMapReady later on the main thread; until then googleMap is null and
        // map drawing is skipped.
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_book);
        supportMapFragment.getMapAsync(this);
        call_img = (ImageView) findViewById(R.id.call_img);
        check_connection_layout_book = (LinearLayout) findViewById(R.id.check_connection_layout_book);
        current_location = (ImageView) findViewById(R.id.current_location);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        current_location.setOnClickListener(this);
        car_model_name = (CustomTextView) findViewById(R.id.car_model_name);
        car_brand_name = (CustomTextView) findViewById(R.id.car_brand_name);
        driver_name = (CustomTextView) findViewById(R.id.driver_name);
        plate_number = (CustomTextView) findViewById(R.id.plate_number);
        time_expected = (CustomTextView) findViewById(R.id.time_expected);
        customer_name = (CustomTextView) findViewById(R.id.customer_name);
        cancel_booking = (CustomTextView) findViewById(R.id.cancel_booking);
        schedule_slide_count = (CustomTextView) findViewById(R.id.schedule_slide_count);
        profile_image_book = (ImageView) findViewById(R.id.profile_image_book);
        image_framelayout = (FrameLayout) findViewById(R.id.image_framelayout);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        image_framelayout.setOnClickListener(this);
        //Relative_Layout

        relativelayout_ten_credit_book = (RelativeLayout) findViewById(R.id.relativelayout_ten_credit_book);
        relativelayout_profile_book = (RelativeLayout) findViewById(R.id.relativelayout_profile_book);
        relativelayout_driver_promo_book = (RelativeLayout) findViewById(R.id.relativelayout_driver_promo_book);
        relativelayout_customer_gift_sharing_book = (RelativeLayout) findViewById(R.id.relativelayout_customer_gift_sharing_book);
        relative_layout_history_book = (RelativeLayout) findViewById(R.id.relative_layout_history_book);
        schedule_slide_layout = (RelativeLayout) findViewById(R.id.schedule_slide_layout);
        relativelayout_language_book = (RelativeLayout) findViewById(R.id.relativelayout_language_book);
        relativelayout_contact_us_book = (RelativeLayout) findViewById(R.id.relativelayout_contact_us_book);
        relativelayout_about_us_book = (RelativeLayout) findViewById(R.id.relativelayout_about_us_book);
        relative_layout_schedule = (RelativeLayout) findViewById(R.id.relative_layout_schedule);
        relative_layout_notification_driver = (RelativeLayout) findViewById(R.id.relative_layout_notification_driver);
        relativelayout_ten_credit_book.setOnClickListener(this);
        relativelayout_profile_book.setOnClickListener(this);
        relativelayout_driver_promo_book.setOnClickListener(this);
        relativelayout_customer_gift_sharing_book.setOnClickListener(this);
        relative_layout_history_book.setOnClickListener(this);
        relativelayout_language_book.setOnClickListener(this);
        relativelayout_contact_us_book.setOnClickListener(this);
        relativelayout_about_us_book.setOnClickListener(this);
        relative_layout_schedule.setOnClickListener(this);
        relative_layout_notification_driver.setOnClickListener(this);
        findViewById(R.id.relativelayout_manage_card).setOnClickListener(this);

        cancel_booking.setOnClickListener(this);
        navigation = (ImageView) findViewById(R.id.navigation);
        navigation_path = (ImageView) findViewById(R.id.navigation_path);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigation.setOnClickListener(this);
        navigation_path.setOnClickListener(this);

        bookingPreferences = getSharedPreferences("booking_pref", MODE_PRIVATE);
        preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String bookingData = bookingPreferences.getString("booking_data", "");
        CommonUtill.print("booking_check==========" + bookingData);
        // Without a stored booking, the driver views, Destination and the call button's listener
        // are left unset.
        if (!bookingData.equals("")) {
            try {
                JSONObject bookingJson = new JSONObject(bookingData);
                name = bookingJson.getString("name");
                car_model = bookingJson.getString("car_model");
                image = bookingJson.getString("image");
                plate_number_string = bookingJson.getString("plate_number");
                driver_id = bookingJson.getString("driver_id");
                car_type = bookingJson.getString("car_type");
                // Destination is set to the pickup, not the drop-off, so the ETA in the socket
                // handler measures the driver's approach.
                Destination = new LatLng(bookingJson.getDouble("pickuplat"), bookingJson.getDouble("pickuplong"));

                driver_name.setText(name);
                car_model_name.setText(bookingJson.getString("model_name"));
                car_brand_name.setText(car_model);
                plate_number.setText(plate_number_string);
                // ratings is read as a string and parsed as a float for the rating bar.
                rating_bar.setRating(Float.parseFloat(bookingJson.getString("ratings")));

                // Image names of four characters or fewer count as absent, and the layout's
                // default picture stays.
                if (image.length() > 4) {
                    String _url = Urls.IMAGE_URL + image;
                    Picasso.with(this)
                            .load(_url)
                            .placeholder(R.drawable.blankprofilepicture)
                            .into(profile_image_book);

                }
                // The phone number is read from booking_data at click time, not from the copy
                // parsed above. Without CALL_PHONE permission a permission dialog opens instead of
                // the call.
                call_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject customerJson = new JSONObject(bookingPreferences.getString("booking_data", ""));
                            if (!PermissionUtill.hasPermissions(Activity_Book.this, CALL_PERMISSIONS)) {
                                AppUtill.openPermissionDialog(Activity_Book.this, dialogCallback, DialogCallback.Action.CALL_PERMISSION);

                            } else {
                                AppUtill.openCallActivity(Activity_Book.this, customerJson.getString("phone_number"));
                            }
                        } catch (Exception e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }
                });
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
        // checkConnection also runs recallMissingPath when online, so gaps left in points_table by
        // an earlier run are requested again on start.
        checkConnection();
        getAndSetCustomername();
        emergency = (ImageView) findViewById(R.id.emergency);


        // The emergency button is shown only while the ride itself is running.
        if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
            emergency.setVisibility(View.VISIBLE);
        } else {
            emergency.setVisibility(View.GONE);
        }
        // Press and hold works as follows. A press starts the three-second loader, and releasing
        // early cancels it with a please_hold toast. Holding until the timer ends sends the
        // emergency contacts request from the timer's onFinish.
        emergency.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // i is 0 whenever no loader is running, because the loader's finish and
                        // dismiss paths reset it, so a fresh press starts a loader.
                        if (i < 51) {
                            LoaderImage();
                        }
                        System.out.println("touch down1==");
                        return true;
                    case MotionEvent.ACTION_UP:

                        // After a full hold, the dismiss listener has already nulled
                        // driverActionDialog, so the late release does nothing.
                        if (driverActionDialog != null) {
                            if (i < 51) {
                                i = 0;
                                driverActionDialog.dismiss();
                                driverActionDialog = null;
                                timer.cancel();
                                Toast.makeText(Activity_Book.this, getResources().getString(R.string.please_hold), Toast.LENGTH_SHORT).show();

                            }
                        }

                        System.out.println("touch up1==");
                        return true;
                }
                return false;
            }
        });
        getImage();

        CommonUtill.print("booking_check== status =====" + getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", ""));
        if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
            cancel_booking.setVisibility(View.GONE);
        }
    }

    /**
     * Starts FetchShortestPath1 for the two points. That task only records a duration text in
     * time_exp and draws nothing.
     */
    private void drawPolylinOnMap(LatLng curreLatLng, LatLng endPoint) {
        new FetchShortestPath1(curreLatLng, endPoint).execute("");

    }


    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * Online, this hides the no-connection banner and requests routes again for gaps in the stored
     * trail. Offline, it shows the banner and hides any progress dialog that is still up.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_book.getVisibility() == View.VISIBLE) {
                check_connection_layout_book.setVisibility(View.GONE);
            }
            recallMissingPath();
        } else {
            check_connection_layout_book.setVisibility(View.VISIBLE);
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    /**
     * Clears the current-screen marker and the pending dialog code, then removes this user from
     * the socket using the id stored in useremaildata; without stored user data the JSONException
     * is logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Constants.CURRENT_SCREEN = "";
        Constants.DIALOG_TYPE = 0;
        try {
            SocketHelper.getInstance(this).removeUser(new JSONObject(getSharedPreferences("minetro_pref", MODE_PRIVATE).getString("useremaildata", "")).getString("id"));
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }

    /**
     * Stops the location service started in onResume and the login polling, and unregisters both
     * receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (service_intent_book != null) {
            stopService(service_intent_book);
        }
        if (socketHandle != null) {
            socketHandle.removeCallbacks(socketrun);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
    }

    /**
     * Every resume re-attaches the socket, connectivity and GPS listeners and restarts
     * LocationService, and the socket login repeats. If GPS is off, a one-time alert is shown.
     * Otherwise IS_LOCATION_SKIP becomes true after 10 seconds, which lets start_journey position
     * broadcasts through.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkUtill.isGPSEnabled(getApplicationContext())) {
            buildAlertMessageNoGps();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Constants.IS_LOCATION_SKIP = true;
                }
            }, 10000);
        }
        // A pending code in Constants.DIALOG_TYPE (11, 12, 14 or 15) reopens the matching Arrived
        // dialog when the screen comes back; onPause resets the code to 0.
        if (Constants.DIALOG_TYPE == 12) {

            if (driverActionDialog == null) {
                Arrived(12);
            } else {
                driverActionDialog.dismiss();
                Arrived(12);
            }

        }
        if (Constants.DIALOG_TYPE == 11) {
            if (driverActionDialog == null) {
                Arrived(11);
            } else {
                driverActionDialog.dismiss();
                Arrived(11);
            }
        }
        if (Constants.DIALOG_TYPE == 14) {
            CommonUtill.print("CANCEL_BOOKINGCANCEL_BOOKING" + Constants.DIALOG_TYPE);
            if (driverActionDialog == null) {
                Arrived(14);
            } else {
                driverActionDialog.dismiss();
                Arrived(14);
            }

        }

        if (Constants.DIALOG_TYPE == 15) {
            if (driverActionDialog == null) {
                Arrived(15);
            } else {
                driverActionDialog.dismiss();
                Arrived(15);
            }
        }
        // Refreshes the drawer badge counts; it relies on iduser and type set by
        // getAndSetCustomername in onCreate.
        GET_ALL_USER_DATA();
        Constants.CURRENT_SCREEN = Activity_Book.class.getName();
        SocketHelper.getInstance(this).setListener(this, socketEventListener);
        MyApplication.getInstance().setConnectivityListener(this);
        MyApplication.getInstance().setGPSStatusListener(this);
        service_intent_book = new Intent(this, LocationService.class);
        startService(service_intent_book);

        // The socket is started here and again inside the login loop just before loginUser.
        SocketHelper.getInstance(this).startConnection();
        connectWithSocket();
        if (mLastLocation != null) {
            loadMap(mLastLocation);
        }

        // In not_arrived, a route between pickup and drop-off is requested, though pathCallBack
        // stores points only in start_journey. In other statuses live_fare is hidden and time_area
        // is shown only in start_journey.
        if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("not_arrived")) {
            new FetchShortestPath(fixpickUpLatLng, fixDropOffLatLng, pathCallBack).execute();
            CommonUtill.print("FetchShortestPathFetchShortestPath");
            CommonUtill.print("FetchShortestPath" + getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", ""));
        } else {
            if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
                findViewById(R.id.time_area).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.time_area).setVisibility(View.GONE);
            }
            ((CustomTextView) findViewById(R.id.live_fare)).setVisibility(View.GONE);
        }

        // Notification id 18 is removed each time this screen resumes.
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        mNotificationManager.cancel(18);


    }

    /**
     * Posts id_user and user_type as JSON. The reply sets unreadNotify and pending_ride in
     * resultCallback, and no progress dialog is shown for this call.
     */
    public void GET_ALL_USER_DATA() {
        JSONObject data = new JSONObject();
        try {
            data.put("id_user", iduser);
            data.put("user_type", type);

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_ALL_USER_DATA);
            input.putSerializable("action", ResultCallback.Action.GET_ALL_USER_DATA_ACTION);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(this)) {
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }

        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }


    /**
     * Records the trail during start_journey by comparing the newest stored point with the new
     * position. With no stored point, this one is stored and displacement stays 0, so nothing else
     * happens. A jump of 500.0 or more stores the point and asks for a route to fill the gap. From
     * 15.0 to under 500.0 the point is stored and the map redrawn; below 15.0 it is not stored.
     */
    private void manageMap(Location location) {
        if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {

            Location dbLocation = null;
            double displacement = 0;
            dbLocation = getLatestPointfromDB();
            if (dbLocation == null) {
                putPointsInDB(new LatLng(location.getLatitude(), location.getLongitude()));
            } else {
                displacement = CommonUtill.distance(dbLocation.getLatitude(), dbLocation.getLongitude(), location.getLatitude(), location.getLongitude());
            }
            CommonUtill.print("Startjourney  ==  manageMap == dbLocation ==" + dbLocation);
            CommonUtill.print("Startjourney  ==  manageMap == location ==" + location);
            CommonUtill.print("Startjourney  ==  manageMap == displacement ==" + displacement);
            if (displacement >= 500.0) {
                CommonUtill.print("Startjourney  == manageMap == Constants.GPS_LOSS_DISTANDE");
                // The route reply is tagged with one less than the new row's id. getPoints gives
                // the fetched points that section, so reading in section order puts them before
                // the new point.
                long gpsLossPointInDb = putPointsInDB(new LatLng(location.getLatitude(), location.getLongitude()));
                if (dbLocation != null && NetworkUtill.isConnected(this)) {
                    FetchShortestPath fetchShortestPath = new FetchShortestPath(new LatLng(dbLocation.getLatitude(), dbLocation.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()), pathCallBack);
                    fetchShortestPath.setDbIndex(gpsLossPointInDb - 1);
                    fetchShortestPath.execute();
                } else {
                    CommonUtill.print("Startjourney  == manageMap == no internet");
                }
            } else {
                CommonUtill.print("Startjourney  == manageMap == Constants.LOCATION_CHANGE_MIN_DISTANCE");
                if (displacement >= 15.0) {
                    putPointsInDB(new LatLng(location.getLatitude(), location.getLongitude()));
                    loadMap(location);
                }
            }
        }
    }

    /**
     * Redraws everything from scratch. It clears the map and re-adds pickup, drop-off and a driver
     * marker at the given location. During start_journey it also reloads the trail from the
     * database, draws it and recomputes the live fare. It needs the map and both fixed points;
     * with a null location only the clear and the location-layer setup run.
     */
    private void loadMap(Location location) {
        CommonUtill.print("loadMap == location ==" + location);
        if (googleMap != null) {
            if (fixpickUpLatLng != null && fixDropOffLatLng != null) {

                googleMap.clear();
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Without either location permission, a permission dialog opens instead of the
                // my-location layer; the markers are still drawn.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AppUtill.openPermissionDialog(this, dialogCallback, DialogCallback.Action.LOCATION_PERMISSION);
                } else {
                    googleMap.setMyLocationEnabled(true);
                }

                if (location != null) {
                    MarkerOptions FixPicOff = new MarkerOptions().position(fixpickUpLatLng);
                    FixPicOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                    // These local markers shadow the fields of the same names, so the fields keep
                    // the markers drawn by the socket handler.
                    Marker Pickup_Marker = googleMap.addMarker(FixPicOff);
                    MarkerOptions FixDropOff = new MarkerOptions().position(fixDropOffLatLng);
                    FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                    Marker Drop_Off_Marker = googleMap.addMarker(FixDropOff);
                    MarkerOptions driverOPt = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()));
                    if (car_type.equalsIgnoreCase("1")) {
                        driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.standard_driver));
                    } else if (car_type.equalsIgnoreCase("2")) {
                        driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.premium_driver));
                    } else if (car_type.equalsIgnoreCase("3")) {
                        driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.private_driver));
                    } else if (car_type.equalsIgnoreCase("4")) {
                        driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                    } else if (car_type.equalsIgnoreCase("5")) {
                        driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                    } else if (car_type.equalsIgnoreCase("6")) {
                        driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.van_driver));

                    } else {
                        driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.standard_driver));
                    }
                    Marker driverMarker = googleMap.addMarker(driverOPt);

                    if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
                        // The trail is read back into points before Draw_Line, since
                        // getLatestPointfromDB may have emptied that list.
                        getPointsfromDB();
                        Draw_Line();

                        String bookingData = bookingPreferences.getString("booking_data", "");
                        try {
                            JSONObject bookingJson = new JSONObject(bookingData);
                            Double estimated_fare;
                            Double start_fare = bookingJson.getDouble("start_fare");
                            Double after_fare = bookingJson.getDouble("after_fare");
                            // The fare uses the summed trail distance divided by 1000. Under 1 the
                            // start fare applies; otherwise it is start_fare + (distance - 1) *
                            // after_fare. With start_fare 5000, after_fare 1000 and 3.5 that gives
                            // 7500. A nonzero surge_charge then adds surge_percent, so 20 makes it
                            // 9000, shown as "9000.00".
                            Double totalDistance = calculateTotalDistance() / (double) 1000;
                            if (totalDistance < 1) {
                                estimated_fare = (start_fare);
                                CommonUtill.print("estimated_fare == = " + estimated_fare);

                            } else {
                                estimated_fare = start_fare + ((totalDistance - 1) * after_fare);
                                CommonUtill.print("estimated_fare == = " + estimated_fare);

                            }

                            if (bookingJson.getInt("surge_charge") != 0) {
                                estimated_fare = estimated_fare + ((estimated_fare * bookingJson.getDouble("surge_percent")) / (double) 100);
                                CommonUtill.print("estimated_fare == = " + estimated_fare);
                            }

                            CommonUtill.print("estimated_fare == = " + estimated_fare);
                            time_expected.setTextColor(getResources().getColor(R.color.black));
                            // Formats with two decimals after the live_fare label; String.format
                            // uses the default locale, so the decimal separator follows the device
                            // setting.
                            time_expected.setText(getResources().getString(R.string.live_fare) + ": ៛" + String.format("%.2f", estimated_fare));
                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }
                    // Rotation uses the bearing from the previously drawn point. The first call
                    // only seeds prevLocation, and an unchanged position gives bearing 0.
                    if (prevLocation == null) {
                        prevLocation = new Location("");
                        prevLocation.setLatitude(location.getLatitude());
                        prevLocation.setLongitude(location.getLongitude());
                    } else {
                        Location newLocation = new Location("");
                        newLocation.setLatitude(location.getLatitude());
                        newLocation.setLongitude(location.getLongitude());
                        float rotation = prevLocation.bearingTo(newLocation);
                        Log.d("rotation", String.valueOf(rotation));
                        driverMarker.setRotation(rotation);
                        prevLocation.setLatitude(location.getLatitude());
                        prevLocation.setLongitude(location.getLongitude());
                    }
                    CommonUtill.print("I am Here +===" + location.getLatitude() + "=========" + location.getLongitude());

                    LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(mLatLng).zoom(16).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }

    }

    /**
     * Replaces any earlier loop, then polls, first after 500 ms and then every 1000 ms while
     * mLastLocation is null. Once a location exists, it redraws the map, starts the socket and
     * logs in with the stored user id and type, the position, "android" and the device token, and
     * then stops. If useremaildata does not parse, the loop ends without logging in.
     */
    public void connectWithSocket() {
        if (socketHandle != null) {
            socketHandle.removeCallbacks(socketrun);
        }
        socketHandle = new Handler();
        socketrun = new Runnable() {
            @Override
            public void run() {
                if (mLastLocation == null) {
                    socketHandle.postDelayed(socketrun, 1000);
                } else {
                    loadMap(mLastLocation);
                    try {
                        JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                        SocketHelper.getInstance(Activity_Book.this).startConnection();
                        SocketHelper.getInstance(Activity_Book.this).loginUser(userJson.getString("id"), mLastLocation.getLatitude() + "", mLastLocation.getLongitude() + "", userJson.getString("type"), "android", Utils.getPreferenceValues(Activity_Book.this, "device_token"));
                        // Removing the callback after a successful login means no further runs are
                        // scheduled; the null-location branch is the only one that reposts.
                        socketHandle.removeCallbacks(socketrun);
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }

                }
            }
        };
        socketHandle.postDelayed(socketrun, 500);
    }


    /**
     * Opens ChooseImageActivity with a file name and a crop flag; the chosen path comes back in
     * onActivityResult as image_path under the given request code.
     */
    private void openChooseImage(String profile, int ImageRequest, boolean isCroping) {
        Intent intentImg = new Intent(this, ChooseImageActivity.class);
        intentImg.putExtra("file_name", profile);
        intentImg.putExtra("crop_option", isCroping);
        startActivityForResult(intentImg, ImageRequest);
    }


    /**
     * Routes taps from the views registered in onCreate. Each drawer entry opens its screen and
     * closes the drawer.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_location:
                if (googleMap != null && mLastLocation != null) {
                    Double latitude = mLastLocation.getLatitude();
                    Double longitude = mLastLocation.getLongitude();
                    Log.e("latitude", "inside latitude--" + latitude + "...." + longitude);
                    LatLng latLng = new LatLng(latitude, longitude);
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(16).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                break;
            case R.id.navigation_path:
                Navigate_dialog();
                break;
            case R.id.navigation:
                drawer.openDrawer(Gravity.LEFT);
                // Badge layouts show only for positive counts from the last GET_ALL_USER_DATA
                // reply; zero or negative counts hide them.
                if (pending_ride > 0) {
                    schedule_slide_layout.setVisibility(View.VISIBLE);
                    schedule_slide_count.setText("" + pending_ride);
                }
                if (pending_ride <= 0) {
                    schedule_slide_layout.setVisibility(View.GONE);
                }
                if (unreadNotify > 0) {
                    findViewById(R.id.notify_slide_layout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.notify_slide_count)).setText("" + unreadNotify);
                }
                if (unreadNotify <= 0) {
                    findViewById(R.id.notify_slide_layout).setVisibility(View.GONE);
                }

                break;
            // Cancel asks for confirmation, then sends the booking_id and the user type over the
            // socket. This screen changes only when a cancel event comes back.
            case R.id.cancel_booking:
                new AlertDialog.Builder(Activity_Book.this)
                        .setMessage(getResources().getString(R.string.are_you_sure_cancel))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    JSONObject receieve = new JSONObject(bookingPreferences.getString("booking_data", ""));
                                    JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                                    SocketHelper.getInstance(Activity_Book.this).cancelBookedRequest(receieve.getString("booking_id"), userJson.getString("type"));
                                } catch (JSONException e) {
                                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .show();
                break;
            case R.id.relativelayout_ten_credit_book:
                Intent intent9 = new Intent(this, Ten_Credit_Activity.class);
                startActivity(intent9);
                drawer.closeDrawer(GravityCompat.START);
                break;
            // Profile editing is started for a result so that a returned image path can update the
            // drawer picture.
            case R.id.relativelayout_profile_book:
                Intent intent4 = new Intent(this, Edit_Customer_Activity.class);

                startActivityForResult(intent4, Image_From_Edit_Customer);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.relativelayout_manage_card:
                Intent intent20 = new Intent(this, Manage_card_Activity.class);

                startActivity(intent20);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.relativelayout_driver_promo_book:
                Intent intent7 = new Intent(this, PromoActivity.class);
                startActivity(intent7);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.relativelayout_customer_gift_sharing_book:
                Intent intent6 = new Intent(this, Gift_Activity.class);
                startActivity(intent6);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.relative_layout_schedule:
                Intent intent14 = new Intent(this, Customer_Schedule_Activity.class);
                startActivity(intent14);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.relative_layout_history_book:
                Intent intent8 = new Intent(this, Activity_History.class);
                startActivity(intent8);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.relative_layout_notification_driver:
                Intent intent16 = new Intent(this, Notification_Activity.class);
                startActivity(intent16);
                drawer.closeDrawer(GravityCompat.START);
                break;
            // Started for a result; onActivityResult recreates this activity when it returns
            // RESULT_OK without a data intent.
            case R.id.relativelayout_language_book:
                Intent intent3 = new Intent(this, Select_Language_Activity.class);
                startActivityForResult(intent3, LANGUAGE);
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.relativelayout_contact_us_book:
                Intent intent1 = new Intent(this, Contact_Us_Activity.class);
                startActivity(intent1);
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.relativelayout_about_us_book:
                Intent intent2 = new Intent(this, About_Us_Activity.class);
                startActivity(intent2);
                drawer.closeDrawer(GravityCompat.START);
                break;

            // Picking a profile image needs the storage permissions; otherwise a permission dialog
            // is shown.
            case R.id.image_framelayout:
                if (!PermissionUtill.hasPermissions(Activity_Book.this, IMAGE_PERMISSIONS)) {

                    AppUtill.openPermissionDialog(Activity_Book.this, dialogCallback, DialogCallback.Action.IMAGE_PERMISSION);

                } else {
                    openChooseImage("Profile", PROFILE_IMAGE_REQUEST, true);
                }
                break;
        }
    }

    /**
     * Offers two navigation apps for the pickup to drop-off route. Each option does nothing when
     * either fixed point is missing, and every option closes the dialog.
     */
    public void Navigate_dialog() {
        final Dialog navigate_dialog = new Dialog(this);
        navigate_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        navigate_dialog.setContentView(R.layout.navigate_dialog);
        navigate_dialog.setCanceledOnTouchOutside(false);
        CustomTextView google_map = (CustomTextView) navigate_dialog.findViewById(R.id.google_map);
        CustomTextView waze_map = (CustomTextView) navigate_dialog.findViewById(R.id.waze_map);
        CustomTextView cancel = (CustomTextView) navigate_dialog.findViewById(R.id.cancel);
        google_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fixpickUpLatLng != null && fixDropOffLatLng != null) {
                    // Starts pickup to drop-off directions in the Google Maps app, addressed by
                    // its explicit class name.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d" + "&saddr=" + fixpickUpLatLng.latitude + "," + fixpickUpLatLng.longitude + "&daddr=" + fixDropOffLatLng.latitude + "," + fixDropOffLatLng.longitude + "&hl=zh&t=m&dirflg=d"));
                    intent.addFlags(0);
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                }
                navigate_dialog.dismiss();
            }
        });


        waze_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fixpickUpLatLng != null && fixDropOffLatLng != null) {
                    try {
                        // Only the drop-off is passed. If starting fails with
                        // ActivityNotFoundException, the exception text is matched and the store
                        // page for the app is opened instead.
                        String wURI = "waze://?ll=" + fixDropOffLatLng.latitude + "," + fixDropOffLatLng.longitude + "&navigate=yes";
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(wURI)));
                    } catch (Exception e) {
                        Log.e("ACTION_VIEW======", String.valueOf(e));
                        // If Waze is not installed, open it in Google Play:
                        if (e.toString().contains("ActivityNotFoundException")) {
                            String nUri = "market://details?id=com.waze";
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(nUri)));
                        }
                    }

                }
                navigate_dialog.dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navigate_dialog.dismiss();
            }
        });
        navigate_dialog.show();
    }

    /**
     * Same Maps directions intent as the first Navigate_dialog option, started without a dialog.
     */
    public void navigation() {
        if (fixpickUpLatLng != null && fixDropOffLatLng != null) {
            Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d" + "&saddr=" + fixpickUpLatLng.latitude + "," + fixpickUpLatLng.longitude + "&daddr=" + fixDropOffLatLng.latitude + "," + fixDropOffLatLng.longitude + "&hl=zh&t=m&dirflg=d"));
            intent1.addFlags(0);
            intent1.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent1);
        }
    }


    /**
     * Connects the location client each time the screen becomes visible; onConnected then reads
     * the last known location.
     */
    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    /**
     * Disconnects the client and dismisses both dialogs. Nulling them lets onResume and the
     * emergency touch handler start fresh; a code 14 dialog closed here still returns home through
     * its dismiss listener.
     */
    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        if (driverActionDialog != null) {
            driverActionDialog.dismiss();
            driverActionDialog = null;
        }

        if (emergency_dialog != null) {
            emergency_dialog.dismiss();
            emergency_dialog = null;
        }
        super.onStop();
    }


    /**
     * Back closes the drawer first. Otherwise a confirmed exit stops the socket, brings up the
     * device home screen and finishes.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(Activity_Book.this)
                    .setMessage(getResources().getString(R.string.are_you_exit))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SocketHelper.getInstance(Activity_Book.this).stopConnection();
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .show();
        }
    }

    /**
     * Reads the signed-in user JSON from minetro_pref and sets type and iduser, which the
     * user-data, logout, image and cancel paths use; with no stored data they stay null.
     */
    public void getAndSetCustomername() {
        preferencesimage = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = preferencesimage.getString("useremaildata", "");
        CommonUtill.print("channel1234===========" + channel);
        if (!channel.equals("")) {
            try {
                userJson_id = new JSONObject(channel);
                type = userJson_id.getString("type");
                iduser = userJson_id.getString("id");
                String first_name = userJson_id.getString("first_name");
                String last_name = userJson_id.getString("last_name");
                customer_name.setText(first_name + " " + last_name);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Loads the drawer profile picture from the stored userimagedata, with the same four-character
     * minimum as the other image loads.
     */
    public void getImage() {
        preferencesimage = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channelImage = preferencesimage.getString("userimagedata", "");
        CommonUtill.print("channelImage===========" + channelImage);
        if (!channelImage.equals("")) {
            try {
                userJsonimage1 = new JSONObject(channelImage);
                String profileImage_url = userJsonimage1.getString("profileImage");
                try {
                    if (profileImage_url.length() > 4) {
                        String _url = Urls.IMAGE_URL + profileImage_url;
                        Picasso.with(this)
                                .load(_url)
                                .placeholder(R.drawable.blankprofilepicture)
                                .into(profile_image);
                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Posts a rating of driver_id by this user, using ratingBar1's value and an empty message,
     * with the progress dialog shown. resultCallback has no branch for RATE_THE_RIDE_ACTION beyond
     * hiding that dialog.
     */
    public void RatingWebServices() {
        JSONObject data = new JSONObject();
        try {
            data.put("rated_by_type", type);
            data.put("rated_by", iduser);
            data.put("rate_to", driver_id);
            data.put("ratings", ratingBar1.getRating());
            data.put("message", "");
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.RATE_THE_RIDE);
            input.putSerializable("action", ResultCallback.Action.RATE_THE_RIDE_ACTION);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }

        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }

    /**
     * Posts the user id. On success resultCallback stops the socket and opens LoginActivity;
     * offline only a toast appears, and the local data the caller already cleared stays cleared.
     */
    public void logoutWebServices() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", iduser);
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.LOGOUT);
            input.putSerializable("action", ResultCallback.Action.ACTION_LOGOUT);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }

        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }


    }

    /**
     * Requests emergency contacts with an empty JSON body. A successful reply with entries opens
     * the contact dialog through Get_Emeregency_Number.
     */
    public void EmergencyWebServices() {
        JSONObject data = new JSONObject();
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.GET_EMERGENCY_CONTACTS);
        input.putSerializable("action", ResultCallback.Action.GET_EMERGENCY_CONTACTS_ACTION);
        CommonUtill.print("input=====" + input);
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }

    }

    /**
     * Requests that return a data intent are the two image flows. The language screen's RESULT_OK
     * is handled only when no data intent comes back, by finishing and restarting with the same
     * intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == Image_From_Edit_Customer && resultCode == RESULT_OK && data.getStringExtra("image_path") != null && data.getStringExtra("image_path").trim().length() > 0) {
                String selectedImagePath = data.getStringExtra("image_path");
                CommonUtill.print("Image_path======" + selectedImagePath);
                try {
                    if (selectedImagePath.length() > 4) {
                        String _url = Urls.IMAGE_URL + selectedImagePath;
                        Picasso.with(this)
                                .load(_url)
                                .placeholder(R.drawable.blankprofilepicture)
                                .into(profile_image);
                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }

            // A newly chosen image is shown from the local file at once and then uploaded; the
            // server reply updates userimagedata.
            if (requestCode == PROFILE_IMAGE_REQUEST && resultCode == RESULT_OK && data.getStringExtra("image_path") != null && data.getStringExtra("image_path").trim().length() > 0) {
                imagePath = data.getStringExtra("image_path");
                CommonUtill.print("image result ==" + imagePath);
                imageFilePP = new File(imagePath);
                Bitmap image = BitmapFactory.decodeFile(imagePath);
                if (image != null) {
                    profile_image.setImageBitmap(image);
                }
                webServicesForImageChange();
            }
        } else {
            if (requestCode == LANGUAGE && resultCode == RESULT_OK) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Sends type and id_user as form fields, with the chosen file under image_name; imagePath must
     * already be set, as onActivityResult does before calling.
     */
    public void webServicesForImageChange() {
        CommonUtill.print("web services running========");
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        if (imagePath.length() > 0) {
            files.put("image_name", imageFilePP);
        }

        data.put("type", type);
        data.put("id_user", iduser);
        CommonUtill.print("data=====" + data);
        CommonUtill.print("files=====" + files);

        if (Utils.checkNetworkConnection(this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithForm(this, data, files, resultCallback, Urls.EDITUSERIMAGE, ResultCallback.Action.EDIT_USER_IMAGE).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * Builds the emergency dialog from Emergency_Contact_List. The first value is always shown and
     * the second only when a second entry exists. The list must not be empty, which resultCallback
     * checks before calling.
     */
    public void Get_Emeregency_Number() {
        emergency_dialog = new Dialog(this);
        emergency_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emergency_dialog.setContentView(R.layout.emergency_layout);
        emergency_dialog.setCanceledOnTouchOutside(false);
        final CustomTextView emergency_number_text = (CustomTextView) emergency_dialog.findViewById(R.id.emergency_number_text);
        final CustomTextView emergency_number_text1 = (CustomTextView) emergency_dialog.findViewById(R.id.emergency_number_text1);
        final CustomTextView view1 = (CustomTextView) emergency_dialog.findViewById(R.id.emergency_number_text2);
        CustomTextView dismiss_emergency = (CustomTextView) emergency_dialog.findViewById(R.id.dismiss_emergency);
        LinearLayout parent_emergency_layout = (LinearLayout) emergency_dialog.findViewById(R.id.parent_emergency_layout);
        LinearLayout parent_emergency_layout1 = (LinearLayout) emergency_dialog.findViewById(R.id.parent_emergency_layout1);
        LinearLayout parent_emergency_layout2 = (LinearLayout) emergency_dialog.findViewById(R.id.parent_emergency_layout2);
        try {
            emergency_number_text.setText(Emergency_Contact_List.get(0).getString("value"));
            if (Emergency_Contact_List.size() > 1) {
                emergency_number_text1.setText(Emergency_Contact_List.get(1).getString("value"));
            }
        } catch (JSONException e1) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e1));
        }


        // The first two rows dial fixed numbers, going through a permission dialog when CALL_PHONE
        // is missing; every row closes the dialog after its action.
        parent_emergency_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!PermissionUtill.hasPermissions(Activity_Book.this, CALL_PERMISSIONS)) {
                        AppUtill.openPermissionDialog(Activity_Book.this, dialogCallback, DialogCallback.Action.CALL_PERMISSION);
                    } else {
                        AppUtill.openCallActivity(Activity_Book.this, "117");
                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                emergency_dialog.dismiss();
            }
        });
        parent_emergency_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!PermissionUtill.hasPermissions(Activity_Book.this, CALL_PERMISSIONS)) {
                        AppUtill.openPermissionDialog(Activity_Book.this, dialogCallback, DialogCallback.Action.CALL_PERMISSION);
                    } else {
                        AppUtill.openCallActivity(Activity_Book.this, "119");
                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                emergency_dialog.dismiss();
            }
        });
        // The third row sends this user's id, the booking_id and the current position over the
        // socket; with no known position nothing is sent. The confirmation toast comes later from
        // the EMERGENCY_LOCATION_UPDATE event.
        parent_emergency_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject receieve = new JSONObject(bookingPreferences.getString("booking_data", ""));
                    JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                    if (mLastLocation != null) {
                        SocketHelper.getInstance(Activity_Book.this).Emergency_LocationUpdate(userJson.getString("id"), receieve.getString("booking_id"), String.valueOf(mLastLocation.getLatitude()), String.valueOf(mLastLocation.getLongitude()));
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

                emergency_dialog.dismiss();
            }
        });

        dismiss_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emergency_dialog.dismiss();
            }
        });
        emergency_dialog.show();
    }


    /**
     * Only the first call creates and shows the alert; later calls find alert non-null and show
     * nothing. Yes opens the location settings screen.
     */
    private void buildAlertMessageNoGps() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.gps_seems)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        if (alert == null) {
            alert = builder.create();
            alert.show();
        }

    }

    /**
     * Shows the status dialog for a code and cancels the notification whose id equals that code.
     * Code 12 sets ARRIVED, 14 sets CANCEL and returns home when the dialog closes, 15 shows the
     * starting fare and the ride views, and 11 only sets texts. Any other code keeps the layout's
     * default texts.
     */
    public void Arrived(final int type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(type);
        driverActionDialog = new Dialog(this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);

        if (type == 12) {
            ARRIVED = 1;
            header_text.setText(getResources().getString(R.string.driver_arrived));
            dummy_msg.setText(getResources().getString(R.string.your_driver_arrived));

        } else if (type == 11) {

            header_text.setText(getResources().getString(R.string.i_am_tra_dr));
            dummy_msg.setText(getResources().getString(R.string.your_drver_traffic));
        } else if (type == 14) {

            CANCEL = 1;
            header_text.setText(getResources().getString(R.string.booking_cancel));
            dummy_msg.setText(getResources().getString(R.string.your_booking_cancel));
        } else if (type == 15) {
            // The starting fare for code 15 is start_fare, raised by surge_percent when
            // surge_charge is nonzero; for example 4000 with 25 gives 5000, shown as "5000.00".
            String bookingData = bookingPreferences.getString("booking_data", "");
            try {
                JSONObject bookingJson = new JSONObject(bookingData);
                Double estimated_fare;
                Double start_fare = bookingJson.getDouble("start_fare");
                time_expected.setTextColor(getResources().getColor(R.color.black));
                if (bookingJson.getInt("surge_charge") != 0) {
                    estimated_fare = start_fare + ((start_fare * bookingJson.getDouble("surge_percent")) / (double) 100);
                    CommonUtill.print("estimated_fare == = " + estimated_fare);
                } else {
                    estimated_fare = start_fare;
                }
                time_expected.setText(getResources().getString(R.string.live_fare) + ": ៛" + String.format("%.2f", estimated_fare));
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            ((CustomTextView) findViewById(R.id.live_fare)).setVisibility(View.GONE);
            findViewById(R.id.time_area).setVisibility(View.VISIBLE);
            // The ride views are switched on here as well, so a code 15 dialog reopened from
            // onResume or a broadcast brings the screen into the started state.
            emergency.setVisibility(View.VISIBLE);
            START_JOURNEY = 1;
            header_text.setText(getResources().getString(R.string.ride_start));
            dummy_msg.setText(getResources().getString(R.string.ride_start_msg));

        }


        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (driverActionDialog != null) {
                    driverActionDialog.dismiss();
                }

            }
        });
        // Any dismissal of a code 14 dialog opens HomeScreenActivityCustomer and finishes; this
        // includes dismissal from onStop or from a newer dialog replacing it.
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (type == 14) {
                    Intent intent = new Intent(Activity_Book.this, HomeScreenActivityCustomer.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Showing is skipped while the activity is finishing, so no dialog window is attached to a
        // closing screen.
        if ((!isFinishing()) && driverActionDialog != null) {
            if (!driverActionDialog.isShowing()) {
                driverActionDialog.show();

            }
        }
    }

    /**
     * Background fetch of a driving route between two points. It stores the first route's
     * first-leg duration text in time_exp and returns null, so onPostExecute receives null and
     * does nothing.
     */
    private class FetchShortestPath1 extends AsyncTask<String, Void, ArrayList<LatLng>> {
        LatLng pStartLoc, EndLoc;

        public FetchShortestPath1(LatLng StartLoc, LatLng EndLoc) {
            pStartLoc = StartLoc;

            this.EndLoc = EndLoc;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<LatLng> doInBackground(String... params) {
            ArrayList<LatLng> lPoints = null;

            if (pStartLoc != null && EndLoc != null) {
                // Builds the query for the directions endpoint held in Urls: origin and
                // destination as lat,lng, driving mode, with alternatives requested.
                String lUrl = Urls.GOOGLE_PLACES_API_DIRECTION + "origin=" + Double.toString(pStartLoc.latitude)

                        + "," + Double.toString(pStartLoc.longitude) + "&destination=" + Double.toString(EndLoc.latitude)

                        + "," + Double.toString(EndLoc.longitude) + "&sensor=false&mode=driving&alternatives=true";

                System.out.println("LINK : " + lUrl);

                String lRetVal = null;
                try {
                    lRetVal = NetworkUtill.ServerResponse(lUrl);
                } catch (IOException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

                try {

                    JSONObject lJobjduration = new JSONObject(lRetVal).
                            getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).
                            getJSONObject("duration");
                    CommonUtill.print("fixpickUpLatLngDist===" + lJobjduration);
                    // The duration is taken from the first route only, not from the shortest one
                    // that getShortestRoot would pick.
                    time_exp = lJobjduration.getString("text");

                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }


            }
            return lPoints;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(ArrayList<LatLng> result) {


        }
    }

    /**
     * Turns points into one or more polylines. A point is added when it is 15.0 to under 500.0
     * from the last added point. A jump of 500.0 or more closes the current line and starts a new
     * one at that point, and closer points are skipped. Distances 0, 20, 700 and 30 give two
     * lines: points one and two, then three and four. An empty list still adds one empty polyline.
     */
    private void Draw_Line() {
        LatLng point;
        LatLng prevPoint = null;
        ArrayList<PolylineOptions> polyLineList = new ArrayList<PolylineOptions>();
        PolylineOptions options = new PolylineOptions().width(10).color(
                Color.rgb(0, 179, 253)).geodesic(true);
        for (int i = 0; i < points.size(); i++) {
            point = points.get(i);
            if (prevPoint == null) {
                prevPoint = point;
                options.add(point);
            }

            // For the very first point, prevPoint was just set to itself, so the displacement is 0
            // and it is not added twice.
            double displacement = CommonUtill.distance(prevPoint.latitude, prevPoint.longitude, point.latitude, point.longitude);
            CommonUtill.print("Draw_Line == displacement ==" + displacement);
            if (displacement >= 15.0 && displacement < 500.0) {
                options.add(point);
                prevPoint = point;
            } else if (displacement >= 500.0) {
                CommonUtill.print("Draw_Line == pollyline ==");
                polyLineList.add(options);
                options = new PolylineOptions().width(10).color(
                        Color.rgb(0, 179, 253)).geodesic(true);

                options.add(point);
                prevPoint = point;
            }
        }
        polyLineList.add(options);
        CommonUtill.print("Draw_Line == pollyline ==");
        CommonUtill.print("Draw_Line == polyLineList ==" + polyLineList.size());
        for (int i = 0; i < polyLineList.size(); i++) {
            googleMap.addPolyline(polyLineList.get(i));
        }
    }

    /**
     * Inserts a live point with section 0, then sets its section to its own row id, so section
     * order follows insertion order. The id is returned so manageMap can tag a gap request with
     * it.
     */
    private long putPointsInDB(LatLng point) {

        ContentValues cv = new ContentValues();
        cv.put("lat", point.latitude);
        cv.put("long", point.longitude);
        cv.put("section", 0);
        cv.put("is_missed", "");
        // The helper's database is closed after each statement and reopened by the next
        // getWritableDatabase call.
        long id = DataBaseHelper.getInstance(Activity_Book.this).getWritableDatabase().insert("points_table", null, cv);
        DataBaseHelper.getInstance(Activity_Book.this).close();

        CommonUtill.print("Startjourney  == putPointsInDB == point.getLatitude() == " + point.latitude);
        CommonUtill.print("Startjourney  == putPointsInDB == point.getLongitude() == " + point.longitude);
        CommonUtill.print("Startjourney  == putPointsInDB == SECTION == " + id);
        String sql = "UPDATE points_table SET section = " + id + " WHERE point_id = " + id;
        DataBaseHelper.getInstance(Activity_Book.this).getWritableDatabase().execSQL(sql);
        DataBaseHelper.getInstance(Activity_Book.this).close();
        return id;
    }

    /**
     * Sums distance1 between consecutive stored points in section order; fewer than two stored
     * points give 0.
     */
    private double calculateTotalDistance() {
        LatLng point;
        LatLng prevPoint = null;
        double distance = 0;
        String sql = "select * from points_table order by section";
        Cursor cursor = DataBaseHelper.getInstance(Activity_Book.this).getWritableDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // lat and long are read as strings and parsed, matching the way getPointsfromDB
                // and recallMissingPath read them.
                point = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
                if (prevPoint == null) {
                    prevPoint = point;
                } else {
                    distance = distance + CommonUtill.distance1(prevPoint, point);
                    prevPoint = point;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        DataBaseHelper.getInstance(Activity_Book.this).close();
        return distance;
    }

    /**
     * Reloads points from points_table in section order, replacing the earlier contents of the
     * list.
     */
    private void getPointsfromDB() {
        points.clear();
        LatLng point;
        String sql = "select * from points_table order by section";
        Cursor cursor = DataBaseHelper.getInstance(Activity_Book.this).getWritableDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                point = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
                points.add(point);
                CommonUtill.print("getPointsfromDB ==" + point);
                CommonUtill.print("getPointsfromDB ==" + cursor.getString(cursor.getColumnIndex("section")));
            } while (cursor.moveToNext());
            cursor.close();
        }
        DataBaseHelper.getInstance(Activity_Book.this).close();
    }

    /**
     * Returns the stored point with the highest section, or null when the table is empty. It also
     * empties points, which loadMap refills before drawing.
     */
    private Location getLatestPointfromDB() {
        Location dbLocation = null;
        points.clear();
        String sql = "select * from points_table order by section";
        Cursor cursor = DataBaseHelper.getInstance(Activity_Book.this).getWritableDatabase().rawQuery(sql, null);
        if (cursor.moveToLast()) {
            dbLocation = new Location("");
            dbLocation.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))));
            dbLocation.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
            CommonUtill.print("Startjourney  ==  getLatestPointfromDB ==" + dbLocation.toString());
            CommonUtill.print("Startjourney  ==  getLatestPointfromDB == section ==" + cursor.getString(cursor.getColumnIndex("section")));
        }
        cursor.close();
        DataBaseHelper.getInstance(Activity_Book.this).close();
        return dbLocation;
    }

    /**
     * Walks the stored trail in section order. For each consecutive pair 500.0 or more apart it
     * requests a route tagged with the earlier point's section, so getPoints inserts the filler
     * points at that position. Offline, gaps are skipped and looked at again on the next
     * connectivity change.
     */
    private void recallMissingPath() {

        String sql = "select * from points_table order by section";
        Cursor cursor = DataBaseHelper.getInstance(Activity_Book.this).getWritableDatabase().rawQuery(sql, null);
        LatLng prevLocation = null;
        LatLng crntLocation;
        long prevSec = 0;
        if (cursor.moveToFirst()) {
            do {
                if (prevLocation == null) {
                    prevLocation = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
                    prevSec = cursor.getLong(cursor.getColumnIndex("section"));
                } else {
                    crntLocation = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
                    double displacement = CommonUtill.distance(prevLocation.latitude, prevLocation.longitude, crntLocation.latitude, crntLocation.longitude);
                    if (displacement >= 500.0) {
                        if (NetworkUtill.isConnected(this)) {
                            FetchShortestPath fetchShortestPath = new FetchShortestPath(prevLocation, crntLocation, pathCallBack);
                            fetchShortestPath.setDbIndex(prevSec);
                            fetchShortestPath.execute();
                        } else {
                            CommonUtill.print("Startjourney  == manageMap == no internet");
                        }
                    }
                    prevLocation = crntLocation;
                    prevSec = cursor.getLong(cursor.getColumnIndex("section"));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        DataBaseHelper.getInstance(Activity_Book.this).close();
    }

    /**
     * Takes the result JSON and index from the reply bundle, picks the shortest route, decodes its
     * overview polyline and inserts each point with section set to the index, then redraws. A
     * reply without routes logs the JSONException and stores nothing.
     */
    private void getPoints(Bundle result) {
        try {
            JSONArray routeArray = new JSONObject(result.getString("result")).getJSONArray("routes");
            int shortestRootIndex = getShortestRoot(routeArray);
            CommonUtill.print("Startjourney  == shortestRootIndex ==" + shortestRootIndex);
            String encodedString = routeArray.getJSONObject(shortestRootIndex).getJSONObject("overview_polyline").getString("points");
            ArrayList<LatLng> missedPoints = (ArrayList<LatLng>) CommonUtill.decodePoly(encodedString);
            // index arrives as a long and is kept as a double section; rows with equal sections
            // sort together when read back.
            double section = result.getLong("index");
            for (int i = 0; i < missedPoints.size(); i++) {
                putMissesPointsInDB(missedPoints.get(i), section);
                CommonUtill.print("Startjourney  == missedPoint ==" + String.valueOf(missedPoints.get(i)));
                CommonUtill.print("Startjourney  == section ==" + section);
            }
            if (mLastLocation != null) {
                loadMap(mLastLocation);
            }

        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the index of the route with the smallest first-leg distance value; ties go to the
     * later route because of <=. Routes whose distance text is four characters or shorter are not
     * compared. For values 5200, 4800 and 4800 the result is 2.
     */
    private int getShortestRoot(JSONArray routeArray) {
        int index = 0;
        double shortestDistence = 0;
        for (int i = 0; i < routeArray.length(); i++) {
            try {
                JSONObject lJobjdistance = routeArray.getJSONObject(i).
                        getJSONArray("legs").getJSONObject(0).
                        getJSONObject("distance");

                CommonUtill.print("distance text == " + lJobjdistance.getString("text"));
                CommonUtill.print("distance text0 == " + lJobjdistance.getString("text").substring(0, lJobjdistance.getString("text").length() - 3) + "t");
                String distanceTxt = lJobjdistance.getString("text");
                if (distanceTxt.length() - 3 > 1) {
                    double distanceLocal = lJobjdistance.getDouble("value");
                    if (i == 0) {
                        shortestDistence = distanceLocal;
                    }
                    if (distanceLocal <= shortestDistence) {
                        shortestDistence = distanceLocal;
                        index = i;
                    }
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
        return index;
    }

    /**
     * Inserts a gap-filling point with the given section, but only while the status is still
     * start_journey, so a reply that arrives after the ride ended stores nothing.
     */
    private void putMissesPointsInDB(LatLng point, double section) {
        if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
            ContentValues cv = new ContentValues();
            cv.put("lat", point.latitude);
            cv.put("long", point.longitude);
            cv.put("section", section);
            cv.put("is_missed", "");
            DataBaseHelper.getInstance(Activity_Book.this).getWritableDatabase().insert("points_table", null, cv);
            DataBaseHelper.getInstance(Activity_Book.this).close();
        }
    }

    /**
     * Turning GPS off stops start_journey position broadcasts at once; turning it back on lets
     * them through again after 10 seconds.
     */
    @Override
    public void onGPSStatusChanged(boolean isEnable) {
        if (isEnable) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Constants.IS_LOCATION_SKIP = true;
                }
            }, 10000);
        } else {
            Constants.IS_LOCATION_SKIP = false;
        }
    }

    /**
     * Stores the map and sets the fixed pickup and drop-off points from booking_data. loadMap and
     * the socket handler need these points before they draw anything.
     */
    @Override
    public void onMapReady(GoogleMap mgoogleMap) {
        googleMap = mgoogleMap;
        String bookingData = bookingPreferences.getString("booking_data", "");
        CommonUtill.print("booking_check==========" + bookingData);
        if (!bookingData.equals("")) {
            try {
                JSONObject bookingJson = new JSONObject(bookingData);
                fixpickUpLatLng = new LatLng(bookingJson.getDouble("pickuplat"), bookingJson.getDouble("pickuplong"));
                fixDropOffLatLng = new LatLng(bookingJson.getDouble("dropofflat"), bookingJson.getDouble("dropofflong"));
                MarkerOptions FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                googleMap.addMarker(FixpickUp);
                MarkerOptions FixDropOff = new MarkerOptions().position(fixDropOffLatLng);
                FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                googleMap.addMarker(FixDropOff);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Reads the last known location only when fine location is granted. A null result leaves
     * mLastLocation for the broadcast receiver to fill.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                manageMap(mLastLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Shows the non-cancelable emergency loader in driverActionDialog and starts a CountDownTimer
     * of 3150 ms that ticks every 60 ms, stepping the animation through the shared i index.
     */
    public void LoaderImage() {


        driverActionDialog = new Dialog(this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.dialog_emergency_loader);
        driverActionDialog.setCanceledOnTouchOutside(false);
        driverActionDialog.setCancelable(false);
        driverActionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final ImageView img = (ImageView) driverActionDialog.findViewById(R.id.img);
        final CustomTextView second_ticker = (CustomTextView) driverActionDialog.findViewById(R.id.second_ticker);
        second_ticker.setText("0 : 03");
        // 52 frames, indices 0 to 51, with the last five entries all load_48; the touch handler's
        // 51 refers to the final index.
        final int imageArray[] = {R.drawable.load_1, R.drawable.load_2, R.drawable.load_3, R.drawable.load_4, R.drawable.load_5, R.drawable.load_6, R.drawable.load_7, R.drawable.load_8, R.drawable.load_9, R.drawable.load_10, R.drawable.load_11, R.drawable.load_12, R.drawable.load_13, R.drawable.load_14, R.drawable.load_15, R.drawable.load_16, R.drawable.load_17, R.drawable.load_18, R.drawable.load_19, R.drawable.load_20, R.drawable.load_21, R.drawable.load_22, R.drawable.load_23, R.drawable.load_24, R.drawable.load_25, R.drawable.load_26, R.drawable.load_27, R.drawable.load_28, R.drawable.load_29, R.drawable.load_30, R.drawable.load_31, R.drawable.load_32, R.drawable.load_33, R.drawable.load_34, R.drawable.load_35, R.drawable.load_36, R.drawable.load_37, R.drawable.load_38, R.drawable.load_39, R.drawable.load_40, R.drawable.load_41, R.drawable.load_42, R.drawable.load_43, R.drawable.load_44, R.drawable.load_45, R.drawable.load_46, R.drawable.load_47, R.drawable.load_48, R.drawable.load_48, R.drawable.load_48, R.drawable.load_48, R.drawable.load_48};
        // For the ticker, j starts at 3 and drops each time i reaches a multiple of 16. At 16, 32
        // and 48 the text reads 0 : 02, 0 : 01 and 0 : 00, and 16 ticks of 60 ms are about one
        // second.
        timer = new CountDownTimer(3150, 60) {
            int j = 3;

            @Override
            public void onTick(long l) {
                img.setImageResource(imageArray[i]);
                i++;
                if (i > imageArray.length - 1) {
                    i = 0;
                }
                if ((i % 16) == 0) {

                    if (j > -1) {
                        j--;
                        if (j >= 0) {
                            second_ticker.setText("0 : 0" + j);
                        }
                    }
                }
            }

            // Resets i, closes the loader and requests the emergency contacts; any exception is
            // logged.
            @Override
            public void onFinish() {
                try {
                    i = 0;
                    driverActionDialog.dismiss();
                    Log.d("Load_Second", "Load_Second");
                    EmergencyWebServices();
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }.start();
        // Closing the loader by any path resets i and clears driverActionDialog, which tells the
        // touch handler that no loader is active.
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                i = 0;
                driverActionDialog = null;
            }
        });
        driverActionDialog.show();
    }

    /**
     * Computes the initial bearing from start to toend and turns the camera to it with zoom 17 and
     * a 45 degree tilt. It also slides driverMarker to toend over 3000 ms in 16 ms steps. The
     * return value is the raw bearing in degrees (-180 to 180), while the camera gets it shifted
     * into 0 to 360. From (0,0) to (0,1), x is 0 and y is positive, giving 90.
     */
    private double bearingBetweenLocations(final LatLng start, final LatLng toend) {
        float f_brng = 0;
        double PI = 3.14159;
        double lat1 = start.latitude * PI / 180;
        double long1 = start.longitude * PI / 180;
        double lat2 = toend.latitude * PI / 180;
        double long2 = toend.longitude * PI / 180;
        final double dLon = long2 - long1;
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);
        double brng = Math.atan2(y, x);
        brng = Math.toDegrees(brng);
        f_brng = (float) (brng + 360) % 360;
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(googleMap.getCameraPosition().target).zoom(17).bearing(f_brng).tilt(45).build()));
        final LatLng startPosition = driverMarker.getPosition();
        final LatLng finalPosition = toend;
        final Handler handler = new Handler();
        final long start1 = SystemClock.uptimeMillis();
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 3000;
        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start1;
                // t grows linearly with elapsed time and the position is a straight blend of start
                // and end; the loop stops once t reaches 1 and the marker is left visible.
                t = elapsed / durationInMs;
                LatLng currentPosition = new LatLng(startPosition.latitude * (1 - t) + (finalPosition.latitude) * t, startPosition.longitude * (1 - t) + (finalPosition.longitude) * t);
                driverMarker.setPosition(currentPosition);
                // Repeat till progress is complete
                if (t < 1) {
                    handler.postDelayed(this, 16);
                } else {
                    driverMarker.setVisible(true);
                }
            }
        });

        return brng;
    }


    /**
     * Animates the marker rotation linearly from st to toRotation over 1555 ms in 16 ms steps.
     * Values below -180 are halved before being applied, so -200 becomes -100.
     */
    public void rotateMarker(final Marker marker, final float toRotation, final float st) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = st;
        final long duration = 1555;

        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                float rot = t * toRotation + (1 - t) * startRotation;
                marker.setRotation(-rot > 180 ? rot / 2 : rot);
                Toast.makeText(Activity_Book.this, ("setRotation=" + (-rot > 180 ? rot / 2 : rot)) + "", Toast.LENGTH_SHORT).show();
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }


            }
        });
    }
}
