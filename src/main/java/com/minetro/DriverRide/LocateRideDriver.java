/*
 * Runs the driver's screen for one active ride. It shows the booked pickup, the drop-off and the
 * driver's position on a map. It moves the booking through the arrived, start_journey and CHECKOUT
 * states kept in the "booking_pref" preferences, and it reacts to socket events delivered by
 * SocketHelper. Location fixes come from the fused client in onConnected and from
 * "ten.vehicle.location.action" broadcasts, and both feed manageMap; during a journey manageMap
 * records the trail in points_table and asks FetchShortestPath to fill large gaps, while loadMap
 * redraws the whole map from that table. Checkout is a chain of steps: the extra-charge dialog,
 * the trail distance, a map snapshot, the route image upload, a socket checkOut call, and finally
 * the server's CHECKOUT_EMIT, which opens the rating screen. Drawer navigation, profile image
 * upload, notification dialogs and language change run alongside and share bookingJson, userJson
 * and mLastLocation.
 */
package com.minetro.DriverRide;

import com.minetro.others.Urls;
import android.Manifest;
import android.app.Activity;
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
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.Login.About_Us_Activity;
import com.minetro.Login.Activity_History;
import com.minetro.Login.Add_Fav_Location_Activity;
import com.minetro.Login.Contact_Us_Activity;
import com.minetro.Login.Edit_Driver_Activity;
import com.minetro.Login.HomeScreenActivityDriver;
import com.minetro.Login.Job_Offer_Activity;
import com.minetro.Login.MapStateListener;
import com.minetro.Login.Notification_Activity;
import com.minetro.Login.Rate_Driver_Activity;
import com.minetro.Login.Ten_Credit_Activity;
import com.minetro.Login.TouchableMapFragment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.util.Log.getStackTraceString;
import static com.minetro.common.Constants.IS_LOCATION_SKIP;
import static com.minetro.util.CommonUtill.distance;
import static com.minetro.util.CommonUtill.print;
import static com.minetro.util.CommonUtill.printLog;

/**
 * Implements the map, connectivity, GPS-status and Play services callbacks itself, so every
 * callback reads and writes the same activity fields. The GoogleApiClient built in onCreate is
 * connected in onStart and disconnected in onStop.
 */
public class LocateRideDriver extends FragmentActivity implements OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener, GPSStatusReceiver.GPSStatusListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    DrawerLayout drawer;
    TextView headerTxt, footerBtn;
    ImageView backImage;
    TouchableMapFragment supportMapTouchFragment;
    TextView customerName;
    SharedPreferences preferences;
    SharedPreferences preferencesimage;
    ProgressDialog pd;
    JSONObject userJsonimage;
    /**
     * bookingJson is parsed from booking_pref in onCreate and then updated by destination changes
     * and checkout. userJson is set only by getAndSetCustomername, and logout, GET_ALL_USER_DATA,
     * Location_Change, manageMap and the image upload all read it, so it must hold the stored user
     * before they run.
     */
    JSONObject bookingJson, userJson;
    RelativeLayout botopOptionContainer;
    GoogleMap googleMap;
    /**
     * Replaced by every loadMap call, because googleMap.clear() drops the previous marker. loadMap
     * rotates it by the bearing from prevLocation, and the checkout submit hides it before the
     * snapshot.
     */
    Marker driverMarker;
    LinearLayout checkConnectionLayoutLocateRide;
    CustomTextView jobOffer_slide_count;
    RelativeLayout jobOffer_slide_layout;
    ImageView profileHeaderImage;
    /**
     * Parsed from the booking in onCreate and replaced by a CHANGE_DESTINATION result. loadMap,
     * the arrived button and checkout unbox these Double values into LatLng, so they must be
     * non-null by the time those run.
     */
    Double dropLat, dropLong;
    Double picLat, picLong;
    /**
     * prevLocation is the last position loadMap drew and is used only to compute the marker
     * bearing. previousLocation is the last position checked in the pre-journey branch of
     * manageMap, where it is used for the 10-unit socket update threshold.
     */
    Location prevLocation;
    Location previousLocation;
    ImageView imgProfile;
    GoogleApiClient mGoogleApiClient;
    /**
     * Holds the latest fix shared across the class. onConnected assigns it, and mMessageReceiver
     * overwrites its coordinates in place. connectWithSocket keeps polling until it is non-null.
     */
    Location mLastLocation;
    /**
     * In-memory copy of points_table in section order. getPointsfromDB refills it, and
     * getLatestPointfromDB empties it as a side effect. Draw_Line and the checkout camera bounds
     * read it.
     */
    private ArrayList<LatLng> points;
    RelativeLayout footerRelativeLayout;
    final int LANGUAGE = 3333;
    /**
     * Holds the most recent dialog built by Arrived. Every caller dismisses an existing one before
     * calling Arrived again, so at most one of these dialogs is showing.
     */
    Dialog driverActionDialog = null;
    /**
     * Both are set when the extra-charge dialog is submitted. totalDistance is the summed trail
     * from calculateTotalDistance, and it is divided by 1000 wherever it is sent or stored, in
     * checkOut and in the CHECKOUT_EMIT handler.
     */
    float extraCharge = 0f;
    double totalDistance = 0;
    /**
     * Filled from the GET_ALL_USER_DATA reply and read only when the drawer opens. Until that
     * reply arrives both stay 0, so the job-offer and notification badges are hidden.
     */
    int unreadNotify, pending_ride;
    Intent service_intent_ride;
    final String[] IMAGEPERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    final String[] LOCATIONPERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    final String[] SMS_PERMISSIONS = new String[]{
            android.Manifest.permission.SEND_SMS
    };
    final String[] CALL_PERMISSIONS = new String[]{
            android.Manifest.permission.CALL_PHONE
    };
    /**
     * Request codes for onActivityResult. The contact and about screens are also started with
     * IMAGE_FROM_EDIT_DRIVER, so any OK result they return with an "image_path" extra goes through
     * the profile-image branch.
     */
    final int PROFILE_IMAGE_REQUEST = 50;
    final int IMAGE_FROM_EDIT_DRIVER = 60;
    final int CHANGE_DESTINATION = 1111;
    /**
     * Set from the image chooser result. webServicesForImageChange attaches imageFilePP only when
     * imagePath is not empty, so an upload without a chosen image sends only the form fields.
     */
    String imagePath = "";
    File imageFilePP;
    /**
     * The handler and runnable of the connectWithSocket polling loop. They are kept as fields so
     * that a later connectWithSocket call or onDestroy can cancel a loop that is still pending.
     */
    Handler socketHandle;
    Runnable socketrun;

    /**
     * Receives the directions response from each FetchShortestPath started by manageMap or
     * recallMissingPath, and hands the bundle to getPoints, which stores the decoded route points
     * and redraws the map.
     */
    FetchShortestPath.PathCallBack pathCallBack = new FetchShortestPath.PathCallBack() {
        @Override
        public void onPathReceived(Bundle bundle) {
            print("pathCallBack == " + bundle);
            getPoints(bundle);
        }
    };

    /**
     * Routes the Yes/No answers of the AppUtill dialogs, such as exit, logout, GPS and
     * permissions, to yesButtonClicked or noButtonClicked. The Action value tells which dialog
     * produced the answer.
     */
    DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onAction(DialogCallback.Selection Selection, DialogCallback.Action action) {
            if (Selection == DialogCallback.Selection.YES) {
                yesButtonClicked(action);
            } else if (Selection == DialogCallback.Selection.NO) {
                noButtonClicked(action);
            }
        }
    };

    /**
     * Registered with SocketHelper in onResume. Each if block below handles one Action value;
     * because a call carries a single action, at most one block runs per event.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {


        @Override
        public void socketResult(Object o, Action action) {
            print("LocateRideDriver == Socket ==" + o.toString());


            // Acts only while a booking is stored, and only when the event's booking_id matches
            // the current booking. A cancellation for any other booking is logged and ignored.
            if (action == Action.BOOKING_CANCELED   && !TextUtils.isEmpty(getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", ""))) {
                print("LocateRideDriver == BOOKING_CANCELED ==" + o.toString());
                try {
                    String  booking_id =  new JSONObject(o.toString()).getString("booking_id");
                    if (booking_id.equals(bookingJson.getString("booking_id"))) {
                        // The stored booking and the recorded trail are wiped before the dialog
                        // appears, so the home screen and any later ride start without leftover
                        // state.
                        getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().clear().commit();
                        clearDbPath();

                        // After one second, any open driver dialog is dismissed and an Arrived(14)
                        // dialog is shown. Dismissing a type-14 dialog opens the home screen and
                        // finishes this activity.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (driverActionDialog == null) {
                                    Arrived(14);
                                } else {
                                    driverActionDialog.dismiss();
                                    Arrived(14);
                                }
                            }
                        }, 1000);

                        try {
                            JSONObject jsonObject = new JSONObject(o.toString());
                            // The sound plays only when the event's customerid differs from this
                            // user's own id. A parse failure here is logged without affecting the
                            // cleanup already done.
                            if (!jsonObject.getString("customerid").equalsIgnoreCase(userJson.getString("id"))) {
                                CommonUtill.playSound(LocateRideDriver.this, 10);

                            }
                        } catch (JSONException e) {
                            printLog("Error:", getStackTraceString(e));
                        }
                    }
                } catch (JSONException e) {
                    printLog("Error:", getStackTraceString(e));
                }
            }

            // Unlike BOOKING_CANCELED, this path checks no booking id and shows no dialog. It
            // clears the trail and the stored booking, then goes straight to the home screen.
            if (action == Action.MY_BOOKING_CANCELED) {
                clearDbPath();
                    print("LocateRideDriver == MY_BOOKING_CANCELED ==" + o.toString());
                getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().clear().commit();
                Intent intent = new Intent(LocateRideDriver.this, HomeScreenActivityDriver.class);
                startActivity(intent);
                finish();
            }

            if (action == Action.START_JOURNEY_CALLBACK) {
                print("LocateRideDriver == START_JOURNEY_CALLBACK ==" + o.toString());
                // The status must be saved before setLocateDriveMode, because that method reads
                // booking_status to choose which controls to show. manageMap then sees
                // start_journey and records the first trail point.
                getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "start_journey").commit();
                setLocateDriveMode();
                if (mLastLocation != null) {
                    print("Startjourney  ==  Action.START_JOURNEY_CALLBACK == mLastLocation" + mLastLocation);
                    manageMap(mLastLocation);
                }
            }

            if (action == Action.CONNECTION_ERROR) {
                print("LocateRideDriver == CONNECTION_ERROR ==" + o.toString());
                if (NetworkUtill.isConnected(LocateRideDriver.this)) {
                    connectWithSocket();
                }
            }

            if (action == Action.ARRIVED_CALLBACK) {
                print("LocateRideDriver == ARRIVED_CALLBACK ==" + o.toString());
                // The status is saved as arrived whatever the reply says. A reply status of "0"
                // only adds the already-arrived toast; both cases rebuild the bottom panel for the
                // arrived state.
                getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "arrived").commit();
                try {

                    JSONObject jsonObject = new JSONObject(o.toString());
                    if(jsonObject.getString("status").equals("0")){
                        Toast.makeText(LocateRideDriver.this, getResources().getString(R.string.booking_already), Toast.LENGTH_SHORT).show();
                        setLocateDriveMode();
                    } else{
                        setLocateDriveMode();
                    }


                } catch (JSONException e) {
                    printLog("Error:", getStackTraceString(e));
                }

            }

            if (action == Action.Update_Destination_Callback) {
                print("LocateRideDriver == Update_Destination_Callback ==" + o.toString());

                Location dropOffLocation = new Location("");
                dropOffLocation.setLongitude(dropLat);
                dropOffLocation.setLongitude(dropLong);
                // Redraws the markers from the current dropLat and dropLong fields, which the
                // CHANGE_DESTINATION result already updated before the socket round trip.
                if (mLastLocation != null)
                    loadMap(mLastLocation);
            }

            if (action == Action.CHECKOUT_EMIT) {
                print("LocateRideDriver == CHECKOUT ==" + o.toString());
                try {
                    JSONObject checkOutJson = new JSONObject(o.toString());
                    // Copies the server's totals into bookingJson together with the locally
                    // computed distance and extra charge, so the rating screen can read everything
                    // from booking_pref. A missing key throws JSONException, which is logged, and
                    // then no navigation happens.
                    bookingJson.put("totalDistance", totalDistance / 1000);
                    bookingJson.put("extraCharge", extraCharge);
                    bookingJson.put("status", checkOutJson.getString("status"));
                    bookingJson.put("totalWaitingMinutes", checkOutJson.getString("totalWaitingMinutes"));
                    bookingJson.put("totalWaitingCharge", checkOutJson.getString("totalWaitingCharge"));
                    bookingJson.put("totalTravelingCharge", checkOutJson.getString("totalTravelingCharge"));
                    bookingJson.put("extra_charges", checkOutJson.getString("extra_charges"));
                    bookingJson.put("totalwithoutpromo", checkOutJson.getString("totalwithoutpromo"));
                    bookingJson.put("promoamount", checkOutJson.getString("promoamount"));
                    bookingJson.put("havecredit", checkOutJson.getString("havecredit"));
                    bookingJson.put("extra_surge_charge", checkOutJson.getString("extra_surge_charge"));
                    bookingJson.put("promo_code", checkOutJson.getString("promo_code"));
                    bookingJson.put("promo_kms", checkOutJson.getString("promo_kms"));
                    bookingJson.put("transaction_charge", checkOutJson.getString("transaction_charge"));
                    bookingJson.put("payment_mode", checkOutJson.getString("payment_mode"));
                    bookingJson.put("cash_json", checkOutJson.getString("cash_json"));

                    // The chosen payment mode becomes bookingJson "paymentmode". For example,
                    // payment_mode "credit" with havecredit "1" gives "credit", payment_mode
                    // "credit" with havecredit "0" gives "cash", and payment_mode "cash" is copied
                    // unchanged.
                    if (checkOutJson.getString("payment_mode").equalsIgnoreCase("credit"))
                    {
                        if (checkOutJson.getString("havecredit").equalsIgnoreCase("1")){
                            bookingJson.put("paymentmode", "credit");
                        }else{
                            bookingJson.put("paymentmode", "cash");
                        }
                    }
                    else
                    {
                        bookingJson.put("paymentmode", checkOutJson.getString("payment_mode"));
                    }
                    bookingJson.put("route_id", checkOutJson.getString("route_id"));
                    bookingJson.put("tencredits", checkOutJson.getString("tencredits"));
                    // Both booking_data and the CHECKOUT status are committed before
                    // Rate_Driver_Activity starts, and that screen reads them from the
                    // preferences.
                    getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_data", bookingJson.toString()).commit();
                    getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "CHECKOUT").commit();

                    Intent intent = new Intent(LocateRideDriver.this, Rate_Driver_Activity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    printLog("Error:", getStackTraceString(e));

                }
            }
        }
    };

    /**
     * Declining the GPS or location-permission prompt finishes the activity; declining any other
     * prompt leaves the screen open.
     */
    private void noButtonClicked(DialogCallback.Action action) {
        if (action == DialogCallback.Action.GPS || action == DialogCallback.Action.LOCATION_PERMISSION) {
            finish();
        }
    }

    /**
     * For EXIT, the socket is stopped before finishing. For LOGOUT, the userJson field still holds
     * the user because only the preferences are cleared, so logoutWebServices can still read the
     * id. GPS and permission answers open the matching system settings screen.
     */
    private void yesButtonClicked(DialogCallback.Action action) {
        if (action == DialogCallback.Action.EXIT) {
            SocketHelper.getInstance(LocateRideDriver.this).stopConnection();
            finish();
        } else if (action == DialogCallback.Action.LOGOUT) {
            NotificationManager mNM = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.cancelAll();
            clearDbPath();
            Utils.savePreferenceValues(this, "useremaildata", "");
            Utils.savePreferenceValues(this, "userimagedata", "");
            getApplicationContext().getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().clear().commit();
            logoutWebServices();
        } else if (action == DialogCallback.Action.GPS) {
            AppUtill.openLocationSettingActivity(this);
        } else if (action == DialogCallback.Action.LOCATION_PERMISSION || action == DialogCallback.Action.IMAGE_PERMISSION) {
            AppUtill.openPermissionSettingActivity(this);
        }
    }

    /**
     * Cancels the notification whose id equals type and builds a fresh dialog stored in
     * driverActionDialog. Type 14 is the booking-cancelled variant; every other type keeps the
     * layout's default texts, and dismissing it only closes the dialog.
     */
    public void Arrived(int type) {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(type);
        driverActionDialog = new Dialog(this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);
        if (type == 14) {
            header_text.setText(getResources().getString(R.string.booking_cancel));
            dummy_msg.setText(getResources().getString(R.string.your_booking_cancel));
        }
        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (driverActionDialog != null)
                    driverActionDialog.dismiss();
            }
        });

        // The type parameter is captured here, so the dismiss listener acts on the type the dialog
        // was built with. Only type 14 leaves for the home screen.
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (type == 14) {
                    Intent intent = new Intent(LocateRideDriver.this, HomeScreenActivityDriver.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Nothing is shown while the activity is finishing. The isShowing check stops the same
        // instance from being shown twice.
        if (!isFinishing()) {
            if (driverActionDialog != null && !driverActionDialog.isShowing()) {
                driverActionDialog.show();
            }
        }
    }

    /**
     * Offers two external navigation apps. Once the driver has arrived or the journey has started,
     * the route goes from pickup to drop-off; before that, it goes from the current fix to the
     * pickup.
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
            public void onClick(View v) {
                if (getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("arrived") || getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
                    // Both pickup and drop-off must be known; otherwise no intent is sent and the
                    // dialog just closes.
                    if (picLat != null && dropLat != null) {
                        Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d"
                                        + "&saddr="
                                        + picLat
                                        + "," + picLong
                                        + "&daddr="
                                        + dropLat
                                        + "," + dropLong
                                        + "&hl=zh&t=m&dirflg=d"));
                        navigation.addFlags(0);

                        // Names the maps activity explicitly so the route opens there instead of
                        // in a chooser. startActivity throws ActivityNotFoundException if that
                        // activity is not installed.
                        navigation.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(navigation);


                    }
                } else {
                    if (mLastLocation != null) {
                        Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d"
                                        + "&saddr="
                                        + mLastLocation.getLatitude()
                                        + "," + mLastLocation.getLongitude()
                                        + "&daddr="
                                        + picLat
                                        + "," + picLong
                                        + "&hl=zh&t=m&dirflg=d"));
                        navigation.addFlags(0);

                        navigation.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(navigation);

                    }
                }

                navigate_dialog.dismiss();
            }
        });

        waze_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("arrived") || getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {

                    // This app takes only a destination: the drop-off here and the pickup in the
                    // else branch. If it is missing, the exception text is checked for
                    // ActivityNotFoundException and the store listing is opened instead.
                    if (picLat != null && dropLat != null) {
                        try {
                            String wURI = "waze://?ll=" + dropLat
                                    + "," + dropLong
                                    + "&navigate=yes";
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wURI)));
                        } catch (Exception e) {
                            Log.e("ACTION_VIEW======", "" + e);
                            if (e.toString().contains("ActivityNotFoundException")) {
                                String nUri = "market://details?id=com.waze";
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nUri)));
                            }
                        }
                    }
                } else {
                    // This branch needs a current fix even though the URI it builds uses only the
                    // pickup coordinates.
                    if (mLastLocation != null) {
                        try {

                            String wURI = "waze://?ll=" + picLat
                                    + "," + picLong
                                    + "&navigate=yes";
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wURI)));
                        } catch (Exception e) {

                            Log.e("ACTION_VIEW======", "" + e);
                            if (e.toString().contains("ActivityNotFoundException")) {
                                String nUri = "market://details?id=com.waze";
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nUri)));
                            }
                        }
                    }
                }
                navigate_dialog.dismiss();
            }
        });


        // cancel button
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigate_dialog.dismiss();
            }
        });

        navigate_dialog.show();
    }

    /**
     * Collects an optional extra charge and starts checkout. Submitting freezes the trail,
     * computes its length, frames the whole route and hands over to Google_MAP_IMAGE, whose upload
     * callback finally emits checkOut.
     */
    public void extraChargeDialog() {
        final Dialog extraChargeDialog = new Dialog(this);
        extraChargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        extraChargeDialog.setContentView(R.layout.extra_charge_by_driver);
        extraChargeDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) extraChargeDialog.findViewById(R.id.dissmiss_text);
        CustomTextView submit_text = (CustomTextView) extraChargeDialog.findViewById(R.id.submit_text);
        final EditText extra_charge_edittext = (EditText) extraChargeDialog.findViewById(R.id.extra_charge_edittext);

        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                extraChargeDialog.dismiss();

            }
        });

        submit_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Unregistering the location receiver stops further trail points, so the distance
                // and the snapshot describe the same fixed route.
                LocalBroadcastManager.getInstance(LocateRideDriver.this).unregisterReceiver(mMessageReceiver);

                // An empty field means no extra charge (0). Any other text is parsed as a float.
                if (!TextUtils.isEmpty(extra_charge_edittext.getText().toString().trim())) {
                    extraCharge = Float.parseFloat(extra_charge_edittext.getText().toString().trim());
                } else {
                    extraCharge = 0f;
                }
                totalDistance = calculateTotalDistance();
                extraChargeDialog.dismiss();
                if (driverMarker != null)
                    driverMarker.setVisible(false);

                // The bounds cover the pickup, every recorded trail point and the drop-off, so the
                // snapshot shows the whole ride.
                LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
                MarkerOptions FixPicOff = new MarkerOptions().position(new LatLng(picLat, picLong));
                MarkerOptions FixDropOff = new MarkerOptions().position(new LatLng(dropLat, dropLong));

                builder1.include(FixPicOff.getPosition());

                if (points.size() > 0) {
                    for (int i = 0; i < points.size(); i++) {
                        builder1.include(points.get(i));
                    }
                }
                builder1.include(FixDropOff.getPosition());
                LatLngBounds bounds = builder1.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                int padding = 0;
                // Lays the bounds out in a box one fifth of the screen in each direction; on a
                // 1080 by 1920 screen that is 216 by 384 pixels, with no padding.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width / 5, height / 5, padding);
                googleMap.moveCamera(cu);
                googleMap.animateCamera(cu);

                // The snapshot is taken after the camera update is issued; Google_MAP_IMAGE also
                // starts a zoom animation before requesting it.
                Google_MAP_IMAGE();
            }
        });

        extraChargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        extraChargeDialog.show();
    }


    /**
     * Builds the location client (it connects in onStart), clears all notifications, registers the
     * location receiver, creates the points list, loads the booking coordinates and then wires the
     * views. setLocateDriveMode runs before the map is ready and needs only the views and
     * booking_pref.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localridedriver);

        if (mGoogleApiClient == null) {
            Log.d("mLastLocation", String.valueOf(mLastLocation));
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ten.vehicle.location.action"));
        points = new ArrayList<>();
        preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);


        try {
            // If booking_data is missing or malformed, the exception is logged and the four
            // coordinates stay null.
            bookingJson = new JSONObject(getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", ""));
            print("bookingJson" + bookingJson);
            picLat = Double.parseDouble(bookingJson.getString("pickuplat"));
            picLong = Double.parseDouble(bookingJson.getString("pickuplong"));
            dropLat = Double.parseDouble(bookingJson.getString("dropofflat"));
            dropLong = Double.parseDouble(bookingJson.getString("dropofflong"));
        } catch (JSONException e) {
            printLog("Error:", getStackTraceString(e));

        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("ten.vehicle.fcm.action"));

        botopOptionContainer = (RelativeLayout) findViewById(R.id.botop_option_container);
        backImage = (ImageView) findViewById(R.id.back_fav_image);
        headerTxt = (TextView) findViewById(R.id.common_text_header);
        footerBtn = (TextView) findViewById(R.id.footer_btn);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        customerName = (CustomTextView) findViewById(R.id.customer_name);
        checkConnectionLayoutLocateRide = (LinearLayout) findViewById(R.id.check_connection_layout_locate_ride);
        jobOffer_slide_count = (CustomTextView) findViewById(R.id.jobOffer_slide_count);
        profileHeaderImage = (ImageView) findViewById(R.id.profile_header_image_driver);
        imgProfile = (ImageView) findViewById(R.id.img_profile);
        footerRelativeLayout = (RelativeLayout) findViewById(R.id.footer_relative_layout);
        jobOffer_slide_layout = (RelativeLayout) findViewById(R.id.jobOffer_slide_layout);
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        backImage.setImageResource(R.drawable.navigation_bar_button);
        headerTxt.setText(getResources().getString(R.string.locate_your_driver));

        supportMapTouchFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.driver_map);
        // onMapReady runs later, asynchronously. Until then googleMap is null, and loadMap and the
        // recentre button do nothing.
        supportMapTouchFragment.getMapAsync(this);
        setLocateDriveMode();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge values come from the latest GET_ALL_USER_DATA reply. A count of 0 or
                // below hides its badge.
                drawer.openDrawer(Gravity.LEFT);

                if (pending_ride > 0) {
                    jobOffer_slide_layout.setVisibility(View.VISIBLE);
                    jobOffer_slide_count.setText("" + pending_ride);
                }
                if (pending_ride <= 0) {
                    jobOffer_slide_layout.setVisibility(View.GONE);
                }


                if (unreadNotify > 0) {
                    findViewById(R.id.notify_slide_layout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.notify_slide_count)).setText(unreadNotify + "");

                }
                if (unreadNotify <= 0) {
                    findViewById(R.id.notify_slide_layout).setVisibility(View.GONE);

                }
            }
        });

        footerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(LocateRideDriver.this)
                        .setMessage(getResources().getString(R.string.are_you_sure_cancel))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // A fresh user object is parsed from preferences for
                                            // the "type" field. The socket then reports the
                                            // cancellation through the MY_BOOKING_CANCELED or
                                            // BOOKING_CANCELED handlers.
                                            JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                                            SocketHelper.getInstance(LocateRideDriver.this).cancelBookedRequest(bookingJson.getString("booking_id"), userJson.getString("type"));
                                        } catch (JSONException e) {
                                            printLog("Error:", getStackTraceString(e));
                                        }
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.no), null).show();
            }
        });

        // getAndSetCustomername must run here, because it sets the userJson field that onResume's
        // GET_ALL_USER_DATA reads right after onCreate.
        getImage();
        getAndSetCustomername();
        setNavigationMenuClicking();
        checkConnection();

    }
    /**
     * Parses the stored user data into the userJson field and shows its first and last name. A
     * stored string of four characters or fewer is skipped, and userJson then stays null.
     */
    public void getAndSetCustomername() {
        String channel = preferences.getString("useremaildata", "");
        print("channel12===========" + channel);
        if (channel.length() > 4) {
            try {
                userJson = new JSONObject(channel);
                String first_name = userJson.getString("first_name");
                String last_name = userJson.getString("last_name");
                customerName.setText(first_name + " " + last_name);
            } catch (JSONException e) {
                printLog("Error:", getStackTraceString(e));
            }
        }
    }

    /**
     * Wires the drawer entries: the profile picture (after a storage permission check), history,
     * profile edit, contact, about, credit, language, notifications and job offers. Each entry
     * closes the drawer after starting its screen.
     */
    private void setNavigationMenuClicking() {
        findViewById(R.id.image_framelayout_driver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without both storage permissions, a permission dialog is shown whose Yes opens
                // the app settings. With them, the chooser is opened with cropping enabled and
                // reports back under PROFILE_IMAGE_REQUEST.
                if (!PermissionUtill.hasPermissions(LocateRideDriver.this, IMAGEPERMISSIONS)) {
                    AppUtill.openPermissionDialog(LocateRideDriver.this, dialogCallback, DialogCallback.Action.IMAGE_PERMISSION);
                } else {
                    openChooseImage("Profile", PROFILE_IMAGE_REQUEST, true);
                }
            }
        });

        findViewById(R.id.relative_layout_history_driver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LocateRideDriver.this, Activity_History.class);
                startActivity(i);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.relativelayout_driver_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent(LocateRideDriver.this, Edit_Driver_Activity.class);
                startActivityForResult(intent2, IMAGE_FROM_EDIT_DRIVER);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.relativelayout_driver_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent3 = new Intent(LocateRideDriver.this, Contact_Us_Activity.class);
                startActivityForResult(intent3, IMAGE_FROM_EDIT_DRIVER);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.relativelayout_driver_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent4 = new Intent(LocateRideDriver.this, About_Us_Activity.class);
                startActivityForResult(intent4, IMAGE_FROM_EDIT_DRIVER);
                drawer.closeDrawer(GravityCompat.START);
            }
        });


        findViewById(R.id.relativeCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent9 = new Intent(LocateRideDriver.this, Ten_Credit_Activity.class);
                startActivity(intent9);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.relative_layout_langage_driver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent5 = new Intent(LocateRideDriver.this, Select_Language_Activity.class);
                startActivityForResult(intent5, LANGUAGE);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.relative_layout_notification_driver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent8 = new Intent(LocateRideDriver.this, Notification_Activity.class);
                startActivity(intent8);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.relative_layout_jobffer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent6 = new Intent(LocateRideDriver.this.getApplication(), Job_Offer_Activity.class);
                startActivity(intent6);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Loads the stored profile image URL into the drawer header. The placeholder shows while it
     * loads; an empty preference, or a name of four characters or fewer, leaves the header as it
     * is.
     */
    public void getImage() {
        preferencesimage = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channelImage = preferencesimage.getString("userimagedata", "");
        print("channelImage12========" + channelImage);
        if (!channelImage.equals("")) {
            try {
                userJsonimage = new JSONObject(channelImage);
                String profileImage_url = userJsonimage.getString("profileImage");

                try {
                    if (profileImage_url.length() > 4) {

                        String _url = Urls.IMAGE_URL + profileImage_url;
                        Picasso.with(this).load(_url).placeholder(R.drawable.blankprofilepicture).into(profileHeaderImage);
                    }
                } catch (Exception e) {
                    printLog("Error:", getStackTraceString(e));
                }
            } catch (JSONException e) {
                printLog("Error:", getStackTraceString(e));
            }
        }

    }

    /**
     * Sends the user id to the logout URL through RequestWithJSON. The shared resultCallback has
     * no branch for ACTION_LOGOUT, so a successful reply only dismisses the progress dialog.
     */
    public void logoutWebServices() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", userJson.getString("id"));
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.LOGOUT);
            input.putSerializable("action", ResultCallback.Action.ACTION_LOGOUT);
            print("input=====" + input);
            if (Utils.checkNetworkConnection(LocateRideDriver.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(LocateRideDriver.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(LocateRideDriver.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            printLog("Error:", getStackTraceString(e));
        }

    }

    /**
     * Inflates a fresh bottom panel on every call and replaces the container's contents, so
     * listeners and visibility are rebuilt from booking_status. With no status, the layout's
     * default controls (traffic, arrived and so on) stay visible.
     */
    private void setLocateDriveMode() {
        View driveLocateView = getLayoutInflater().inflate(R.layout.activity_locate_rider_driver, null);
        TextView traffic_btn = (TextView) driveLocateView.findViewById(R.id.traffic_btn);
        TextView arrived_btn = (TextView) driveLocateView.findViewById(R.id.arrived_btn);
        ImageView profile_img = (ImageView) driveLocateView.findViewById(R.id.profile_img);
        ImageView gps_img = (ImageView) driveLocateView.findViewById(R.id.gps_img);
        ImageView navigate_img = (ImageView) driveLocateView.findViewById(R.id.navigate_img);
        ImageView call_img = (ImageView) driveLocateView.findViewById(R.id.call_img);
        final LinearLayout start_jurney_area = (LinearLayout) driveLocateView.findViewById(R.id.start_jurney_area);
        LinearLayout bottom_layout = (LinearLayout) driveLocateView.findViewById(R.id.bottom_layout);
        final LinearLayout checkout_layout = (LinearLayout) driveLocateView.findViewById(R.id.checkout_layout);
        final CustomTextView call_text = (CustomTextView) driveLocateView.findViewById(R.id.call_text);
        final CustomTextView change_destination_text = (CustomTextView) driveLocateView.findViewById(R.id.change_destination_text);
        final ImageView change_destination_img = (ImageView) driveLocateView.findViewById(R.id.change_destination_img);
        final RelativeLayout btn_menu_1 = (RelativeLayout) driveLocateView.findViewById(R.id.btn_menu_1);

        // Arrived state: the pre-arrival controls and the cancel footer are hidden, and only the
        // start-journey area is shown.
        if (getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("arrived")) {
            if (bottom_layout.getVisibility() == View.VISIBLE) {
                bottom_layout.setVisibility(View.GONE);
            }
            if (footerRelativeLayout.getVisibility() == View.VISIBLE) {
                footerRelativeLayout.setVisibility(View.GONE);
            }
            start_jurney_area.setVisibility(View.VISIBLE);
        }

        // Journey state: checkout and change-destination are shown, call, menu and start-journey
        // are hidden, and the header switches to the active-ride title.
        if (getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
            checkout_layout.setVisibility(View.VISIBLE);
            change_destination_text.setVisibility(View.VISIBLE);
            change_destination_img.setVisibility(View.VISIBLE);
            call_text.setVisibility(View.GONE);
            btn_menu_1.setVisibility(View.GONE);
            start_jurney_area.setVisibility(View.GONE);
            if (footerRelativeLayout.getVisibility() == View.VISIBLE) {
                footerRelativeLayout.setVisibility(View.GONE);
            }
            headerTxt.setText(getResources().getString(R.string.active_ride));
        }

        // Switches the panel locally right away and then asks the server to start the journey.
        // booking_status changes only when START_JOURNEY_CALLBACK arrives.
        start_jurney_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkout_layout.setVisibility(View.VISIBLE);
                change_destination_text.setVisibility(View.VISIBLE);
                change_destination_img.setVisibility(View.VISIBLE);
                call_text.setVisibility(View.GONE);
                btn_menu_1.setVisibility(View.GONE);
                start_jurney_area.setVisibility(View.GONE);
                try {
                    SocketHelper.getInstance(LocateRideDriver.this).startJurney(bookingJson.getString("booking_id"));
                } catch (JSONException e) {
                    printLog("Error:", getStackTraceString(e));
                }

            }
        });

        checkout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print("checkout == click");


                // The route snapshot is written to and read back from external storage. Without
                // READ_EXTERNAL_STORAGE, the local openPermissionDialog is shown instead, and its
                // No button finishes the activity.
                if (ActivityCompat.checkSelfPermission(LocateRideDriver.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    openPermissionDialog(LocateRideDriver.this);
                } else {

                    extraChargeDialog();
                }
            }
        });

        change_destination_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a current fix to seed the location picker. The result comes back to
                // onActivityResult under CHANGE_DESTINATION.
                if (mLastLocation != null) {

                    try {

                        Intent intent = new Intent(LocateRideDriver.this, Add_Fav_Location_Activity.class);
                        Bundle b = new Bundle();
                        b.putDouble("latitude_on_connect", mLastLocation.getLatitude());
                        b.putDouble("longitude_on_connect", mLastLocation.getLongitude());
                        b.putString("from", "Locate_Ride");
                        b.putString("id_user", userJson.getString("id"));
                        intent.putExtras(b);
                        startActivityForResult(intent, CHANGE_DESTINATION);
                    } catch (JSONException e) {
                        printLog("Error:", getStackTraceString(e));
                    }
                }
            }
        });

        traffic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reports a traffic delay for this booking, identified by the stored user's
                    // id.
                    JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                    SocketHelper.getInstance(LocateRideDriver.this).inTrafic(bookingJson.getString("booking_id"), userJson.getString("id"));
                } catch (JSONException e) {
                    printLog("Error:", getStackTraceString(e));
                }
            }
        });

        arrived_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrived report is sent only when CommonUtill.distance from the current fix
                // to the pickup is 100 or less. For example, 80 sends it and 150 shows the too-far
                // toast. Without a fix, nothing happens.
                if (mLastLocation != null) {


                    LatLng pick_latlng = new LatLng(picLat, picLong);

                    LatLng driver_latlng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                    double Distance_check_latlng = distance(pick_latlng.latitude, pick_latlng.longitude, driver_latlng.latitude, driver_latlng.longitude);

                    print("Distance11111=====" + String.valueOf(Distance_check_latlng));
                    if (Distance_check_latlng <= 100) {


                        try {
                            // The drop-off marker added here lasts only until the next loadMap,
                            // which clears the map and redraws every marker.
                            MarkerOptions FixPicOff = new MarkerOptions().position(new LatLng(dropLat, dropLong));
                            FixPicOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                            googleMap.addMarker(FixPicOff);
                            JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                            SocketHelper.getInstance(LocateRideDriver.this).arrived(bookingJson.getString("booking_id"), userJson.getString("type"));

                        } catch (JSONException e) {
                            printLog("Error:", getStackTraceString(e));
                        }
                    } else {
                        Toast.makeText(LocateRideDriver.this, getResources().getString(R.string.distance_more), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        profile_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // showcustomerinformationdialog throws JSONException when a booking field it
                    // needs is missing; that exception is logged here.
                    showcustomerinformationdialog();
                } catch (JSONException e) {
                    printLog("Error:", getStackTraceString(e));
                }
            }
        });

        gps_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recentres on the current fix at zoom 16, the same zoom loadMap uses.
                if (googleMap != null && mLastLocation != null) {


                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()))
                            .zoom(16)
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
        call_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without the CALL_PHONE permission, a permission dialog is shown; otherwise
                    // the booking's "phoneno" is dialled.
                    if (!PermissionUtill.hasPermissions(LocateRideDriver.this, CALL_PERMISSIONS)) {
                        AppUtill.openPermissionDialog(LocateRideDriver.this, dialogCallback, DialogCallback.Action.CALL_PERMISSION);
                    } else {
                        AppUtill.openCallActivity(LocateRideDriver.this, bookingJson.getString("phoneno"));
                    }
                } catch (Exception e) {
                    printLog("Error:", getStackTraceString(e));
                }
            }
        });


        navigate_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Navigate_dialog();

            }
        });
        botopOptionContainer.removeAllViews();
        botopOptionContainer.addView(driveLocateView);
    }

    /**
     * Wipes the recorded trail through DataBaseHelper.deleteTable. This runs on cancellation and
     * logout, so the next journey starts with an empty points_table.
     */
    private void clearDbPath() {
        DataBaseHelper.getInstance(LocateRideDriver.this).deleteTable("points_table");
    }

    /**
     * Fills the customer dialog from bookingJson, using profilepic, customer_name,
     * customer_mesage, rating and phoneno. A missing key throws JSONException to the caller before
     * the dialog is shown.
     */
    public void showcustomerinformationdialog() throws JSONException {

        final Dialog customer_information_dialog = new Dialog(LocateRideDriver.this);
        customer_information_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customer_information_dialog.setContentView(R.layout.dialog_customer_information);

        TextView customer_name = (TextView) customer_information_dialog.findViewById(R.id.customer_name);
        TextView customer_note_des = (TextView) customer_information_dialog.findViewById(R.id.customer_note_des);
        TextView customer_note = (TextView) customer_information_dialog.findViewById(R.id.customer_note);
        ImageView profile_pic = (ImageView) customer_information_dialog.findViewById(R.id.profile_pic);
        RatingBar cust_rating = (RatingBar) customer_information_dialog.findViewById(R.id.cust_rating);

        String _url = Urls.IMAGE_URL + bookingJson.getString("profilepic");
        Picasso.with(this).load(_url).placeholder(R.drawable.blankprofilepicture).into(profile_pic);
        customer_name.setText(bookingJson.getString("customer_name"));
        // The note title and the note text are hidden together when the customer left no message.
        if (TextUtils.isEmpty(bookingJson.getString("customer_mesage"))) {
            customer_note.setVisibility(View.GONE);
            customer_note_des.setVisibility(View.GONE);
        } else {
            customer_note.setVisibility(View.VISIBLE);
            customer_note_des.setVisibility(View.VISIBLE);
        }
        customer_note_des.setText(bookingJson.getString("customer_mesage"));
        print("rating ==" + bookingJson);
        // The rating string is parsed as a float for the RatingBar, for example "4.5" shows four
        // and a half stars.
        cust_rating.setRating(Float.parseFloat(bookingJson.getString("rating")));

        ImageView message_img_btn = (ImageView) customer_information_dialog.findViewById(R.id.message_img_btn);
        message_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // SMS works like calling: without SEND_SMS a permission dialog is shown; otherwise
                // the SMS screen opens for the booking's phone number with an empty body.
                if (!PermissionUtill.hasPermissions(LocateRideDriver.this, SMS_PERMISSIONS)) {
                    AppUtill.openPermissionDialog(LocateRideDriver.this, dialogCallback, DialogCallback.Action.SMS_PERMISSION);
                } else {
                    try {
                        AppUtill.openSendSMSActivity(LocateRideDriver.this, bookingJson.getString("phoneno"), "");
                    } catch (Exception e) {
                        printLog("Error:", getStackTraceString(e));
                    }
                }


            }
        });
        ImageView call_img_btn = (ImageView) customer_information_dialog.findViewById(R.id.call_img_btn);
        call_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!PermissionUtill.hasPermissions(LocateRideDriver.this, CALL_PERMISSIONS)) {
                        AppUtill.openPermissionDialog(LocateRideDriver.this, dialogCallback, DialogCallback.Action.CALL_PERMISSION);
                    } else {
                        AppUtill.openCallActivity(LocateRideDriver.this, bookingJson.getString("phoneno"));
                    }

                } catch (Exception e) {
                    printLog("Error:", getStackTraceString(e));
                }
            }
        });
        customer_information_dialog.show();


    }


    /**
     * Stores the map and, only when either location permission is granted, enables the my-location
     * layer, hides its default button and installs the touch overlay. Without permission none of
     * this is set up here; loadMap asks for permission later.
     */
    @Override
    public void onMapReady(GoogleMap mgoogleMap) {
        googleMap = mgoogleMap;
        if (ActivityCompat.checkSelfPermission(LocateRideDriver.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(LocateRideDriver.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mgoogleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // The touchView overlay takes every touch, so gestures are routed by hand below
            // instead of going straight to the map.
            findViewById(R.id.touchView).setOnTouchListener(new View.OnTouchListener() {
                final View mMapView = getSupportFragmentManager().findFragmentById(R.id.driver_map).getView();
                private float scaleFactor = 1;
                private GestureDetector simpleGestureDetector = new GestureDetector(LocateRideDriver.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return true;
                    }
                });
                private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(LocateRideDriver.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scaleFactor = detector.getScaleFactor();
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A double tap zooms in one level.
                    if (simpleGestureDetector.onTouchEvent(motionEvent)) {
                        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                    } else if (motionEvent.getPointerCount() == 1) {
                        // A single-finger touch is forwarded to the map's own view, so panning
                        // works as usual.
                        mMapView.dispatchTouchEvent(motionEvent);
                    } else {
                        if (scaleGestureDetector.onTouchEvent(motionEvent)) {
                            // A pinch changes zoom by a fifth of the scaled difference. For
                            // example, zoom 15 with a scale factor of 1.1 gives (16.5 − 15) / 5 =
                            // 0.3 levels.
                            googleMap.moveCamera(CameraUpdateFactory.zoomBy((googleMap.getCameraPosition().zoom * scaleFactor - googleMap.getCameraPosition().zoom) / 5));
                        }
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    }
                    // Returning true consumes every event, so the overlay never passes touches on
                    // by itself.
                    return true;
                }
            });

            // The listener is built on the map and fragment, but each of its callbacks takes no
            // action.
            MapStateListener mapStateListener = new MapStateListener(mgoogleMap, supportMapTouchFragment, this) {
                @Override
                public void onMapTouched() {
                    // Map touched
                }

                @Override
                public void onMapReleased() {
                    // Map released
                }

                @Override
                public void onMapUnsettled() {
                    // Map unsettled
                }

                @Override
                public void onMapSettled() {
                    // Map settled
                }

                @Override
                public void onMapChangeCamera(CameraPosition position) {
                    // Map change camera

                }
            };
        }
    }


    /**
     * Cancels any pending loop and starts a new one: it waits for a location fix, then draws the
     * map, opens the socket and logs the user in with that fix and the stored device token. The
     * first attempt runs after 500 ms and later ones every second.
     */
    public void connectWithSocket() {
        if (socketHandle != null) {
            socketHandle.removeCallbacks(socketrun);
        }
        socketHandle = new Handler();
        socketrun = new Runnable() {
            @Override
            public void run() {
                // Re-posts itself every second until mLastLocation is set.
                if (mLastLocation == null) {
                    socketHandle.postDelayed(socketrun, 1000);
                } else {

                    loadMap(mLastLocation);
                    try {
                        JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                        SocketHelper.getInstance(LocateRideDriver.this).startConnection();
                        SocketHelper.getInstance(LocateRideDriver.this).loginUser(userJson.getString("id"), mLastLocation.getLatitude() + "",
                                mLastLocation.getLongitude() + "", userJson.getString("type"), "android", Utils.getPreferenceValues(LocateRideDriver.this, "device_token"));
                        // After a successful login nothing is re-posted, and removeCallbacks drops
                        // any queued copy. A JSONException skips that cleanup but also does not
                        // re-post the runnable.
                        socketHandle.removeCallbacks(socketrun);
                    } catch (JSONException e) {
                        printLog("Error:", getStackTraceString(e));
                    }


                }

            }
        };
        socketHandle.postDelayed(socketrun, 500);
    }


    /**
     * Decides what to do with each new fix. During a journey it records trail points and fills GPS
     * gaps. Otherwise it reports the position by socket, or over HTTP when the socket is down, and
     * then redraws the map.
     */
    private void manageMap(Location location) {

        if (getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {

            double displacement = 0;
            Location dbLocation = getLatestPointfromDB();
            // The first fix of a journey is stored as the first trail point. With no earlier
            // point, displacement stays 0 and nothing else happens.
            if (dbLocation == null) {
                putPointsInDB(location);
            } else {
                displacement = distance(dbLocation.getLatitude(), dbLocation.getLongitude(), location.getLatitude(), location.getLongitude());
            }
            print("Startjourney  == manageMap == dbLocation ==" + dbLocation);
            print("Startjourney  == manageMap == location ==" + location);
            print("Startjourney  == manageMap == displacement ==" + displacement);


            // a large jump means GPS was lost; fetch the route between the two points
            if (dbLocation != null && displacement >= 500) {
                print("Startjourney  == manageMap == Constants.GPS_LOSS_DISTANDE");
                long gpsLossPointInDb = putPointsInDB(location);
                FetchShortestPath fetchShortestPath = new FetchShortestPath(new LatLng(dbLocation.getLatitude(), dbLocation.getLongitude()),
                        new LatLng(location.getLatitude(), location.getLongitude()), pathCallBack);
                // The new row gets section equal to its id, and the fetched route points get that
                // id minus one, so ordering by section puts them before the new point. For
                // example, a new row with id 42 has section 42, and its gap points get 41.
                fetchShortestPath.setDbIndex(gpsLossPointInDb-1);
                fetchShortestPath.execute();
            } else {
                print("Startjourney  == manageMap == Constants.LOCATION_CHANGE_MIN_DISTANCE");
                // A fix less than 15 from the last stored point is ignored: nothing is stored and
                // nothing is redrawn. For example, 8 is ignored, while 20 is stored and redraws
                // the trail.
                if (displacement >= 15) {
                    putPointsInDB(location);
                    loadMap(location);
                }
            }
            // The journey branch never reaches the loadMap below. In the gap case, the redraw
            // comes later from getPoints when the route arrives.
            return;
        } else {
            print("Startjourney  == manageMap ==NOT ARRIVED");
            if (SocketHelper.isConnected()) {
                Location currentLocation = new Location("");
                currentLocation.setLatitude(mLastLocation.getLatitude());
                currentLocation.setLongitude(mLastLocation.getLongitude());
                // On the first call, previousLocation equals the current position, so the
                // displacement is 0 and nothing is emitted.
                if (previousLocation == null) {
                    previousLocation = currentLocation;
                }
                double displacement = distance(previousLocation.getLatitude(), previousLocation.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude());
                previousLocation = currentLocation;
                // A socket update is sent only after moving 10 or more since the previous fix, and
                // only while a booking is stored. For example, 12 sends an update and 6 does not.
                if (displacement >= 10 && !TextUtils.isEmpty(getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_data", ""))) {
                    try {
                        SocketHelper.getInstance(this).UserLocationChange(userJson.getString("id"), mLastLocation.getLatitude() + "",
                                mLastLocation.getLongitude() + "", userJson.getString("type"), bookingJson.getString("booking_id"));
                    } catch (JSONException e) {
                        printLog("Error:", getStackTraceString(e));
                    }
                }
            } else {
                // With the socket down, each fix is posted over HTTP through Location_Change, with
                // no distance threshold.
                Location_Change();
            }
            loadMap(location);
        }

    }

    /**
     * Rebuilds the whole map for one position: it clears the map, checks location permission, adds
     * the pickup, drop-off and driver markers, draws the trail during a journey, rotates the
     * driver marker and moves the camera there. It does nothing before the map is ready or for a
     * null location.
     */
    private void loadMap(Location location) {
        print("Startjourney  == loadMap == location ==" + location);
        if (googleMap != null) {
            // clear() removes every marker and polyline, which is why each call re-adds all of
            // them.
            googleMap.clear();
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // When both location permissions are missing, the permission dialog is shown and the
            // my-location layer is left as it was; the markers are still drawn.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AppUtill.openPermissionDialog(this, dialogCallback, DialogCallback.Action.LOCATION_PERMISSION);
            } else {
                googleMap.setMyLocationEnabled(true);
            }
            if (location != null) {
                MarkerOptions FixPicOff = new MarkerOptions().position(new LatLng(picLat, picLong));
                FixPicOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                googleMap.addMarker(FixPicOff);

                MarkerOptions FixDropOff = new MarkerOptions().position(new LatLng(dropLat, dropLong));
                FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                googleMap.addMarker(FixDropOff);

                MarkerOptions driverOPt = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()));


                String car_type = "";
                try {

                    // car_type comes from the stored user JSON. If parsing fails, it stays empty
                    // and falls through to the standard icon.
                    car_type = new JSONObject(preferences.getString("useremaildata", "")).getString("car_type");
                    print("car_typecar_type" + car_type);
                } catch (JSONException e) {
                    printLog("Error:", getStackTraceString(e));
                }
                // Values "1" to "6" select the vehicle icon, and "4" and "5" share the same icon.
                // Any other value uses the standard driver icon.
                if (car_type.equals("1")) {
                    driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.standard_driver));
                } else if (car_type.equals("2")) {
                    driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.premium_driver));
                } else if (car_type.equals("3")) {
                    driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.private_driver));
                } else if (car_type.equals("4")) {
                    driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                } else if (car_type.equals("5")) {

                    driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                } else if (car_type.equals("6")) {
                    driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.van_driver));
                } else {
                    driverOPt.icon(BitmapDescriptorFactory.fromResource(R.drawable.standard_driver));
                }



                driverMarker = googleMap.addMarker(driverOPt);

                if (getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
                    // getPointsfromDB refreshes the points list from points_table before Draw_Line
                    // reads it.
                    getPointsfromDB();
                    Draw_Line();
                }
                // The first drawn fix only sets prevLocation. Later fixes rotate the marker by the
                // bearing from the previous drawn position to the new one.
                if (prevLocation == null) {
                    prevLocation = new Location("");
                    prevLocation.setLatitude(location.getLatitude());
                    prevLocation.setLongitude(location.getLongitude());
                } else {
                    Location newLocation = new Location("");
                    newLocation.setLatitude(location.getLatitude());
                    newLocation.setLongitude(location.getLongitude());
                    float rotation = prevLocation.bearingTo(newLocation);
                    driverMarker.setRotation(rotation);
                    prevLocation.setLatitude(location.getLatitude());
                    prevLocation.setLongitude(location.getLongitude());
                }
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(16)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Turns the points list into one or more polylines. Points closer than 15 to the last kept
     * point are skipped, and a jump of 500 or more starts a new polyline instead of joining the
     * two points.
     */
    private void Draw_Line() {
        LatLng prevPoint = null;
        ArrayList<PolylineOptions> polyLineList = new ArrayList<>();
        PolylineOptions options = new PolylineOptions().width(10f).color(Color.rgb(0, 179, 253)).geodesic(true);
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            // The first point starts the line. Its displacement to itself is then 0, so it is not
            // added a second time.
            if (prevPoint == null) {
                prevPoint = point;
                options.add(point);
            }

            double displacement = distance(prevPoint.latitude, prevPoint.longitude, point.latitude, point.longitude);
            print("Draw_Line == displacement ==" + displacement);
            // For example, A kept, B 10 from A skipped, C 20 from A kept, and D 600 from C closes
            // the first polyline and starts a new one at D.
            if (displacement >= 15 && displacement < 500) {
                print("Draw_Line == displacement1 ==" + displacement);
                options.add(point);
                prevPoint = point;
            } else if (displacement >= 500) {
                // gap too large: start a new polyline segment
                print("Draw_Line == pollyline ==");
                polyLineList.add(options);
                options = new PolylineOptions().width(10f).color(Color.rgb(0, 179, 253)).geodesic(true);
                options.add(point);
                prevPoint = point;
            }
        }
        // The line still being built is always added, so even an empty points list yields one
        // empty polyline.
        polyLineList.add(options);
        print("Draw_Line == pollyline ==");
        print("Draw_Line == polyLineList ==" + polyLineList.size());
        for (int i = 0; i < polyLineList.size(); i++) {
            googleMap.addPolyline(polyLineList.get(i));
        }
    }

    /**
     * Inserts a trail point and returns its row id. The follow-up update sets the row's section to
     * that id, so sorting by section follows insertion order. For example, the row inserted with
     * id 7 gets section 7.
     */
    private long putPointsInDB(Location point) {
        ContentValues cv = new ContentValues();
        cv.put("lat", point.getLatitude());
        cv.put("long", point.getLongitude());
        cv.put("section", 0);
        cv.put("is_missed", "");
        long id = DataBaseHelper.getInstance(this).getWritableDatabase().insert("points_table", null, cv);
        DataBaseHelper.getInstance(this).close();
        print("startjourney == putPointsInDB == point.getLatitude() == " + point.getLatitude());
        print("startjourney == putPointsInDB == point.getLongitude() == " + point.getLongitude());
        print("startjourney == putPointsInDB == SECTION == " + id);
        String sql = "UPDATE points_table SET section = " + id + " WHERE point_id = " + id;
        DataBaseHelper.getInstance(this).getWritableDatabase().execSQL(sql);
        DataBaseHelper.getInstance(this).close();
        return id;
    }

    /**
     * Stores a route point recovered for a gap. It shares the given section instead of getting its
     * own, and nothing is written unless the journey is in progress.
     */
    private void putMissesPointsInDB(LatLng point, double section) {
        if (getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
            ContentValues cv = new ContentValues();
            cv.put("lat", point.latitude);
            cv.put("long", point.longitude);
            cv.put("section", section);
            cv.put("is_missed", "");
            DataBaseHelper.getInstance(this).getWritableDatabase().insert("points_table", null, cv);
            DataBaseHelper.getInstance(this).close();
        }
    }

    /**
     * Reloads every stored point in section order into the points list. Coordinates are read as
     * strings and parsed to doubles.
     */
    private void getPointsfromDB() {
        points.clear();
        String sql = "select * from points_table order by section";
        Cursor cursor = DataBaseHelper.getInstance(this).getWritableDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                LatLng point = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
                points.add(point);
                print("Startjourney  == getPointsfromDB ==" + point);
                print("Startjourney  == getPointsfromDB ==" + cursor.getString(cursor.getColumnIndex("section")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DataBaseHelper.getInstance(this).close();
    }

    /**
     * Sums CommonUtill.distance1 between consecutive stored points in section order. For example,
     * gaps of 100 and 250 give 350; with zero or one point the result is 0.
     */
    private double calculateTotalDistance() {
        double distance = 0;
        LatLng prevPoint = null;
        String sql = "select * from points_table order by section";
        Cursor cursor = DataBaseHelper.getInstance(this).getWritableDatabase().rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                LatLng point = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
                if (prevPoint == null) {
                    prevPoint = point;
                } else {
                    distance = distance + CommonUtill.distance1(prevPoint, point);
                    prevPoint = point;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        DataBaseHelper.getInstance(this).close();
        return distance;
    }

    /**
     * Scans the stored trail in section order and requests a shortest path for every consecutive
     * pair 500 or more apart, so gaps left while offline are filled once connectivity returns.
     */
    private void recallMissingPath() {
        String sql = "select * from points_table order by section";
        Cursor cursor = DataBaseHelper.getInstance(this).getWritableDatabase().rawQuery(sql, null);
        LatLng prevLocation = null;
        long prevSec = 0;
        print("startjourney == recallMissingPath ==");
        if (cursor.moveToFirst()) {
            do {
                if (prevLocation == null) {
                    prevLocation = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
                    prevSec = cursor.getLong(cursor.getColumnIndex("section"));
                } else {
                    LatLng crntLocation = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));

                    if (distance(prevLocation.latitude, prevLocation.longitude, crntLocation.latitude, crntLocation.longitude) >= 500) {
                        print("startjourney == recallMissingPath == prevLocation ==" + prevLocation);
                        print("startjourney == recallMissingPath == crntLocation ==" + crntLocation);
                        print("startjourney == recallMissingPath == prevSec ==" + prevSec);
                        FetchShortestPath fetchShortestPath = new FetchShortestPath(prevLocation, crntLocation, pathCallBack);
                        // The recovered points take the earlier point's section, so they sort next
                        // to it and before the later point.
                        fetchShortestPath.setDbIndex(prevSec);
                        fetchShortestPath.execute();
                    }
                    prevLocation = crntLocation;
                    prevSec = cursor.getLong(cursor.getColumnIndex("section"));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        DataBaseHelper.getInstance(this).close();
    }

    /**
     * Returns the point with the highest section, or null when the table is empty. It also clears
     * the points list, which loadMap refills during a journey.
     */
    private Location getLatestPointfromDB() {
        Location dbLocation = null;
        points.clear();
        String sql = "select * from points_table order by section";
        Cursor cursor = DataBaseHelper.getInstance(this).getWritableDatabase().rawQuery(sql, null);
        if (cursor.moveToLast()) {
            dbLocation = new Location("");
            dbLocation.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))));
            dbLocation.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
            print("getLatestPointfromDB ==" + dbLocation.toString());
            print("getLatestPointfromDB == section == " + cursor.getString(cursor.getColumnIndex("section")));
        }
        cursor.close();
        DataBaseHelper.getInstance(this).close();
        return dbLocation;

    }

    /**
     * Parses the directions result, picks the shortest route, decodes its overview polyline and
     * stores every point under the bundle's "index" as its section, then redraws. A malformed
     * result is logged and nothing is stored.
     */
    private void getPoints(Bundle bundle) {
        try {
            JSONArray routeArray = new JSONObject(bundle.getString("result")).getJSONArray("routes");
            int shortestRootIndex = getShortestRoot(routeArray);
            print("Startjourney  == missedPoint == shortestRootIndex == " + shortestRootIndex);
            String encodedString = routeArray.getJSONObject(shortestRootIndex).getJSONObject("overview_polyline").getString("points");
            ArrayList<LatLng> missedPoints = (ArrayList<LatLng>) CommonUtill.decodePoly(encodedString);
            double section = bundle.getLong("index");
            for (int i = 0; i < missedPoints.size(); i++) {
                putMissesPointsInDB(missedPoints.get(i), section);
                print("Startjourney  == missedPoint ==" + missedPoints.get(i));
                print("Startjourney  == missedPoint == section ==" + bundle.getLong("index"));
            }
            if (mLastLocation != null) {
                print("Startjourney  == missedPoint == mLastLocation ==" + mLastLocation);
                loadMap(mLastLocation);
            }
        } catch (JSONException e) {
            printLog("Error:", getStackTraceString(e));
        }
    }

    /**
     * Returns the index of the route with the smallest numeric distance in its first leg. It
     * returns 0 when the array is empty or no route passes the check.
     */
    private int getShortestRoot(JSONArray routeArray) {
        double shortestDistence = 0;
        int index = 0;
        for (int i = 0; i < routeArray.length(); i++) {
            try {
                JSONObject distance = routeArray.getJSONObject(i).getJSONArray("legs").getJSONObject(0).getJSONObject("distance");
                String distanceTxt = distance.getString("text");
                // Only routes whose distance text is longer than four characters are compared.
                if (distanceTxt.length() - 3 > 1) {
                    // compare the numeric distance value (metres) rather than the display text
                    double distanceLocal = distance.getDouble("value");
                    if (i == 0) {
                        shortestDistence = distanceLocal;
                    }
                    if (distanceLocal <= shortestDistence) {
                        shortestDistence = distanceLocal;
                        index = i;
                    }
                }
            } catch (JSONException e) {
                printLog("Error:", getStackTraceString(e));
            }

        }
        return index;
    }

    /**
     * Opens the image chooser with a file name and a crop flag. Its result returns to
     * onActivityResult under the given request code.
     */
    private void openChooseImage(String profile, int ImageRequest, boolean isCroping) {
        Intent intentImg = new Intent(this, ChooseImageActivity.class);
        intentImg.putExtra("file_name", profile);
        intentImg.putExtra("crop_option", isCroping);
        startActivityForResult(intentImg, ImageRequest);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it shows the exit dialog, whose Yes stops
        // the socket and finishes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AppUtill.openAppExitDialog(this, dialogCallback);
        }
    }

    /**
     * Uploads the chosen profile image as a multipart form with the user's type and id. The
     * EDIT_USER_IMAGE reply then replaces the stored "userimagedata".
     */
    public void webServicesForImageChange() {
        print("web services running========");
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        if (imagePath.length() > 0) {
            files.put("image_name", imageFilePP);
        }
        try {
            data.put("type", userJson.getString("type"));
            data.put("id_user", userJson.getString("id"));
        } catch (JSONException e) {
            printLog("Error:", getStackTraceString(e));
        }
        print("data=====" + data);
        print("files=====" + files);
        if (Utils.checkNetworkConnection(LocateRideDriver.this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithForm(LocateRideDriver.this, data, files, resultCallback, Urls.EDITUSERIMAGE, ResultCallback.Action.EDIT_USER_IMAGE).execute();
        } else {
            Utils.showToastS(LocateRideDriver.this, getResources().getString(R.string.No_network_connection));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch except the language restart requires a result Intent.
        if (data != null) {
            if (requestCode == PROFILE_IMAGE_REQUEST && resultCode == RESULT_OK) {
                if (data.getStringExtra("image_path") != null && data.getStringExtra("image_path").trim().length() > 0) {
                    imagePath = data.getStringExtra("image_path");
                    print("image result ==" + imagePath);
                    imageFilePP = new File(imagePath);
                    // The header shows the decoded image only when decoding succeeds. imgProfile
                    // is set even when it fails, and the upload runs either way.
                    Bitmap image = BitmapFactory.decodeFile(imagePath);
                    if (image != null) {
                        profileHeaderImage.setImageBitmap(image);
                    }

                    imgProfile.setImageBitmap(image);

                    webServicesForImageChange();
                }
            }
            if (requestCode == IMAGE_FROM_EDIT_DRIVER && resultCode == RESULT_OK) {
                if (data.getStringExtra("image_path") != null && data.getStringExtra("image_path").trim().length() > 0) {
                    // Here the returned path is a server image name, joined to Urls.IMAGE_URL for
                    // both the header and the drawer image. Names of four characters or fewer are
                    // ignored.
                    String selectedImagePath = data.getStringExtra("image_path");

                    print("Image_path======" + selectedImagePath);

                    try {
                        if (selectedImagePath.length() > 4) {

                            String _url = Urls.IMAGE_URL + selectedImagePath;
                            Picasso.with(this).load(_url).into(profileHeaderImage);
                        }
                    } catch (Exception e) {
                        printLog("Error:", getStackTraceString(e));
                    }

                    try {
                        if (selectedImagePath.length() > 4) {

                            String _url = Urls.IMAGE_URL + selectedImagePath;
                            Picasso.with(this).load(_url).into(imgProfile);
                        }
                    } catch (Exception e) {
                        printLog("Error:", getStackTraceString(e));
                    }
                }
            }
            print("CHANGE_DESTINATION ==" + data.toString());
            if (requestCode == CHANGE_DESTINATION && resultCode == RESULT_OK) {


                // The picker returns the new destination under the "lat_pickup" and "lng_pickup"
                // keys. It is saved into the booking and sent to the server, whose
                // Update_Destination_Callback redraws the map.
                dropLat = Double.valueOf(data.getExtras().getString("lat_pickup"));
                dropLong = Double.valueOf(data.getExtras().getString("lng_pickup"));
                try {
                    bookingJson.put("dropofflat", dropLat);
                    bookingJson.put("dropofflong", dropLong);
                    getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_data", bookingJson.toString()).commit();
                    SocketHelper.getInstance(LocateRideDriver.this).UpdateDestination(bookingJson.getString("booking_id"), "" + dropLat, "" + dropLong, data.getExtras().getString("pickup"));
                } catch (JSONException e) {
                    printLog("Error:", getStackTraceString(e));
                }
            }

        } else if (requestCode == LANGUAGE && resultCode == RESULT_OK) {
            // Reached only when the result carries no Intent: the activity restarts itself with
            // its own Intent to rebuild the screen after a language change.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * Connected: the offline banner is hidden and recallMissingPath retries gap filling. Offline:
     * the banner is shown and any progress dialog is dismissed, so it does not hang.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (checkConnectionLayoutLocateRide.getVisibility() == View.VISIBLE) {
                checkConnectionLayoutLocateRide.setVisibility(View.GONE);
            }
            recallMissingPath();

        } else {
            checkConnectionLayoutLocateRide.setVisibility(View.VISIBLE);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();

            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    /**
     * Handles every HTTP reply started here. Only the Object overload acts: it dismisses the
     * progress dialog and reads status and message, and a reply without either key is logged and
     * ignored.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Bundle data, Action action) {

        }

        @Override
        public void onResult(String data, Action action) {

        }

        @Override
        public void onResult(Object result, Action action) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {

                if (result != null) {
                    JSONObject resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    String message = resultJson.getString("message");
                    print("LocateRideDriver_result===" + result);
                    if (status.equalsIgnoreCase("success")) {
                        if (action == Action.EDIT_USER_IMAGE) {
                            JSONObject data = resultJson.getJSONObject("data");
                            Utils.showToastS(LocateRideDriver.this, message);
                            // Stores the returned user image data so getImage and other screens
                            // load the new picture.
                            Utils.savePreferenceValues(LocateRideDriver.this, "userimagedata", "");
                            Utils.savePreferenceValues(LocateRideDriver.this, "userimagedata", data.toString());
                            print("resultmessageforImage========" + message);

                            print("EDIT_USER_IMAGE_Data===" + result);
                        }
                        else if (action == Action.GET_ALL_USER_DATA_ACTION) {
                            JSONObject data = resultJson.getJSONObject("data");

                            unreadNotify = data.getInt("unread_notify");
                            pending_ride = data.getInt("pending_ride");
                        } else if (action == Action.UPLOAD_ROUTE_IMAGE_ACTION) {
                            print("MAP_IMAGE_Data===" + result);
                            String imgId = resultJson.getString("data");

                            try {
                                JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                                print("checkout data == userJson ==" + userJson);
                                print("checkout data == bookingJson ==" + bookingJson);
                                SocketHelper.getInstance(LocateRideDriver.this).checkOut(bookingJson.getString("booking_id"), bookingJson.getString("customerid"), userJson.getString("id"), userJson.getString("plate_num"), bookingJson.getString("paymentmode"), "" + imgId, "" + totalDistance / 1000, extraCharge);
                            } catch (JSONException e) {
                                printLog("Error:", getStackTraceString(e));
                            }

                        }
                    } else {
                        // Any non-success reply, whatever the action, shows the extra-charge text
                        // using data.extra_charge. If that key is missing, the exception is logged
                        // and no toast appears.
                        Utils.showToastL(LocateRideDriver.this, getResources().getString(R.string.extra_charge_) + " " + resultJson.getJSONObject("data").getString("extra_charge"));
                    }
                }
            } catch (JSONException e) {
                printLog("Error:", getStackTraceString(e));
            }
        }
    };


    /**
     * Receives LocationService fixes, copies them into mLastLocation and runs manageMap. During a
     * journey, fixes are dropped until IS_LOCATION_SKIP becomes true, so the first fixes after GPS
     * starts are left out of the trail.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            print("mMessageReceiver == IS_LOCATION_SKIP == " + IS_LOCATION_SKIP);
            if (getSharedPreferences("booking_pref", Context.MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("start_journey")) {
                if (IS_LOCATION_SKIP) {
                    // Missing extras default to latitude and longitude 0.
                    double latitude = (double) intent.getDoubleExtra("lat", 0);
                    double longitude = (double) intent.getDoubleExtra("long", 0);
                    if (mLastLocation == null) {
                        mLastLocation = new Location("");
                    }
                    mLastLocation.setLatitude(latitude);
                    mLastLocation.setLongitude(longitude);
                    manageMap(mLastLocation);
                }
            } else {
                double latitude = (double) intent.getDoubleExtra("lat", 0);
                double longitude = (double) intent.getDoubleExtra("long", 0);
                if (mLastLocation == null) {
                    mLastLocation = new Location("");
                }
                mLastLocation.setLatitude(latitude);
                mLastLocation.setLongitude(longitude);
                manageMap(mLastLocation);
            }
        }
    };


    /**
     * After a one-second delay, any open driver dialog is replaced with an Arrived dialog for the
     * notification's "type"; type 14 is the booking-cancelled dialog.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            print("mNotificationReceiver ==" + intent.getIntExtra("type", 0));
            final Bundle data = intent.getExtras();
            new Handler().postDelayed(new Runnable() {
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
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A Constants.DIALOG_TYPE of 14 shows the cancellation dialog on return. onPause resets it
        // to 0, so it appears at most once per resume.
        if(Constants.DIALOG_TYPE == 14){
            if (driverActionDialog == null) {
                Arrived(14);
            } else {
                driverActionDialog.dismiss();
                Arrived(14);
            }

        }
        Constants.CURRENT_SCREEN = LocateRideDriver.class.getName();
        // These calls need userJson, which onCreate has already set; the permission check also
        // starts the 10-second IS_LOCATION_SKIP timer.
        GET_ALL_USER_DATA();
        isAllRequirePermission();
        MyApplication.getInstance().setConnectivityListener(this);
        MyApplication.getInstance().setGPSStatusListener(this);
        SocketHelper.getInstance(this).setListener(this, socketEventListener);
        service_intent_ride = new Intent(this, LocationService.class);
        // LocationService is started on every resume and stopped only in onDestroy. Its broadcasts
        // feed mMessageReceiver.
        startService(service_intent_ride);
        print("I am Here in On Resume" + mLastLocation);
        // Restarts the socket polling loop, which logs in again once a fix is known; onPause
        // removed the user from the socket.
        connectWithSocket();
        if (mLastLocation != null) {
            loadMap(mLastLocation);
        }
        NotificationManager mNM = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(18);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Resetting DIALOG_TYPE stops the cancellation dialog from reappearing on the next resume.
        // The user is then removed from the socket until onResume logs in again.
        Constants.DIALOG_TYPE = 0;
        try {
            SocketHelper.getInstance(this).removeUser(new JSONObject(getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("useremaildata", "")).getString("id"));
        } catch (JSONException e) {
            printLog("Error:", getStackTraceString(e));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location service, unregisters both local receivers and cancels any pending
        // socket poll before the activity goes away.
        if (service_intent_ride != null) {
            stopService(service_intent_ride);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        if (socketHandle != null) {
            socketHandle.removeCallbacks(socketrun);
        }
        super.onDestroy();
    }

    /**
     * Checks GPS first, then location permission, and prompts for whichever is missing. When both
     * are in place, location fixes count for the journey trail from 10 seconds later. For example,
     * fixes arriving 3 seconds after resume are skipped during a journey.
     */
    private boolean isAllRequirePermission() {
        boolean b = false;
        if (!NetworkUtill.isGPSEnabled(getApplicationContext())) {
            AppUtill.openAlertMessageNoGps(this, dialogCallback);
        } else if (!PermissionUtill.hasPermissions(this, LOCATIONPERMISSIONS)) {
            AppUtill.openPermissionDialog(this, dialogCallback, DialogCallback.Action.LOCATION_PERMISSION);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IS_LOCATION_SKIP = true;
                }
            }, 10000);
            b = true;
        }

        return b;
    }

    /**
     * When GPS comes back on, journey fixes are skipped for 10 seconds before recording resumes.
     * When GPS goes off, recording stops until it returns.
     */
    @Override
    public void onGPSStatusChanged(boolean isEnable) {
        if (isEnable) {
            IS_LOCATION_SKIP = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IS_LOCATION_SKIP = true;
                }
            }, 10000);
        } else {
            IS_LOCATION_SKIP = false;
        }
    }


    /**
     * Requests the unread notification and pending ride counts for the drawer badges; the reply
     * sets unreadNotify and pending_ride.
     */
    public void GET_ALL_USER_DATA() {
        JSONObject data = new JSONObject();
        try {
            data.put("id_user", userJson.getString("id"));
            data.put("user_type", userJson.getString("type"));
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_ALL_USER_DATA);
            input.putSerializable("action", ResultCallback.Action.GET_ALL_USER_DATA_ACTION);
            print("input=====" + input);
            if (Utils.checkNetworkConnection(LocateRideDriver.this)) {
                new RequestWithJSON(LocateRideDriver.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(LocateRideDriver.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            printLog("Error:", getStackTraceString(e));
        }
    }


    /**
     * HTTP fallback for reporting the driver's position on the current booking, used by manageMap
     * when the socket is not connected. It needs userJson, mLastLocation and bookingJson.
     */
    public void Location_Change() {
        JSONObject data = new JSONObject();

        try {
            data.put("sender_id", userJson.getString("id"));
            data.put("user_type", userJson.getString("type"));
            data.put("lat", String.valueOf(mLastLocation.getLatitude()));
            data.put("long", String.valueOf(mLastLocation.getLongitude()));
            data.put("id_booking", bookingJson.getString("booking_id"));

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.LOCATION_CHANGE);
            input.putSerializable("action", ResultCallback.Action.LOCATION_CHANGE_ACTION);

            print("input=====" + input);
            if (Utils.checkNetworkConnection(LocateRideDriver.this)) {

                new RequestWithJSON(LocateRideDriver.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(LocateRideDriver.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            printLog("Error:", getStackTraceString(e));
        }
    }

    /**
     * Shows the progress dialog, starts a zoom to level 14 and requests a map snapshot. The
     * snapshot is written as JPEG at quality 90 to a fixed file under external storage and then
     * uploaded by UPLOAD_IMAGE.
     */
    public void Google_MAP_IMAGE() {
        if (pd != null) {
            pd.show();

        }

        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getAbsolutePath() + "/MineTro/Route");
                dir.mkdirs();
                // The same file name is reused, so each checkout overwrites the previous snapshot.
                File file = new File(dir, "filename.png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    // The upload starts only after the file is written and closed. Any failure
                    // while writing or uploading dismisses the progress dialog, and checkout stops
                    // there.
                    UPLOAD_IMAGE();
                } catch (Exception e) {
                    printLog("Error:", getStackTraceString(e));
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

            }
        };

        googleMap.snapshot(callback);
    }

    /**
     * Asks for permission with a dialog that cannot be cancelled. Yes opens this app's settings
     * page in a new task, and No finishes the given activity.
     */
    public void openPermissionDialog(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getResources().getString(R.string.allow_permission));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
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
     * Sends the booking id and extra charge to the route image URL, attaching the snapshot file
     * only if it exists. The reply continues checkout in resultCallback; offline, the progress
     * dialog is dismissed and checkout stops.
     */
    public void UPLOAD_IMAGE() throws JSONException {

        print("web services running========");
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        File getRoot = Environment.getExternalStorageDirectory();
        File imgFile = new File(getRoot + "/MineTro/Route/filename.png");

        if (imgFile.exists()) {

            files.put("route_img", imgFile);

        }
        data.put("booking_id", bookingJson.getString("booking_id"));
        data.put("extra_charge", String.valueOf(extraCharge));


        print("data=====" + data);
        print("files=====" + files);
        if (Utils.checkNetworkConnection(LocateRideDriver.this)) {
            new RequestWithForm(LocateRideDriver.this, data, files, resultCallback, Urls.UPLOAD_ROUTE_IMAGE, ResultCallback.Action.UPLOAD_ROUTE_IMAGE_ACTION).execute();
        } else {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Utils.showToastS(LocateRideDriver.this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * Seeds mLastLocation from the fused provider's last known fix when fine location is granted.
     * A null fix leaves it unset, so connectWithSocket waits for a broadcast instead.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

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

    @Override
    protected void onStart() {
        // Connecting here pairs with the disconnect in onStop, so onConnected can seed a fix each
        // time the screen becomes visible.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }
}
