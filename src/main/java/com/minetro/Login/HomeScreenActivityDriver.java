/*
 * Runs the driver's home screen. It shows the driver record cached in shared preferences and
 * refreshes it from the server on every resume. It switches the driver online or offline through
 * the "driveronoff" preference and socket status events. Positions come from the fused location
 * provider when the API client connects, and from LocationService broadcasts; once one is known,
 * the driver is logged in on the socket and later moves are reported. A RECEIVE_REQUEST socket
 * event opens a timed accept/decline dialog, and an accepted ACCEPT_REQUEST reply hands over to
 * LocateRideDriver. Load_Second with LoadDialog, status, mLastLocation and driverActionDialog are
 * the state the callbacks share.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.squareup.picasso.Picasso;
import com.minetro.DriverRide.LocateRideDriver;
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
import com.minetro.listener.DialogCallback;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.AppUtill;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import com.minetro.util.NetworkUtill;
import com.minetro.util.PermissionUtill;
import com.minetro.webservices.RequestWithForm;
import com.minetro.webservices.RequestWithJSON;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the location client, view clicks, the drawer menu, map readiness
 * and connectivity changes. Socket events, dialog answers and web results arrive instead through
 * the anonymous socketEventListener, dialogCallback and resultCallback fields further down.
 */
public class HomeScreenActivityDriver extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,View.OnClickListener,NavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener{

    DrawerLayout drawer;
    ImageView navigation,img;
    RelativeLayout relative_layout_history_driver,relative_layout_earn_driver,relative_layout_notification_driver,relative_layout_langage_driver,relativelayout_driver_profile,relative_logout_driver,relativelayout_driver_about_us,relativelayout_driver_contact_us,relativelayout_ten_credit_customer,
    relative_layout_jobffer;
    /**
     * userJson holds the parsed "useremaildata" record from getAndSetCustomername and supplies the
     * id, type and car_type for socket and web calls; userJsonimage holds the parsed
     * "userimagedata" record used for the profile picture.
     */
    JSONObject userJsonimage,userJson;
    /**
     * imagePath is set from the image picker result, and its length decides whether
     * webServicesForImageChange attaches imageFilePP; expiry_date receives the text built by
     * convert_date for the header line.
     */
    String imagePath,iduser,type,gender,expiry_date;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the profile,
     * about-us and contact-us screens all share Image_From_Edit_Driver, so any of them returning
     * an image_path or plate_num updates the header.
     */
    final int Image_From_Edit_Driver =60;
    final int IMAGE_REQUEST = 50;
    final int LANGUAGE= 3333;
    CircleImageView img_profile;
    CustomTextView name,gender_and_date;
    File imageFilePP;
    ImageView profile_header_image;
    /**
     * All three point at the same "minetro_pref" file; preferences_on_off is fetched again before
     * each read of the "driveronoff" key, so it always reflects the latest stored online state.
     */
    SharedPreferences preferencesimage,preferences,preferences_on_off;
    CustomTextView online,offline;
    /**
     * Intent for LocationService, kept so the exit answer and onDestroy stop the same service that
     * onResume starts.
     */
    Intent service_intent_driver;
    CustomTextView customer_name,plate_no,points_value,ten_credit,amount_due;
    FrameLayout image_framelayout_driver;
    Boolean handlerrunning=true;
    /**
     * Last credit_value received from the server. Online refuses to go online while it is 0 or
     * less, and the user-data result calls Online or OFFline depending on it.
     */
    double credit_value=0.00;
    int soundId;
    /**
     * Raw JSON of the ride request shown in the current dialog. Accept and decline read booking_id
     * from it, and the ACCEPT_REQUEST handler stores it as booking_data for the ride screen. It
     * starts as an empty object.
     */
    String requestResult="{}";
    CustomTextView booking_customer_name ,booking_drop,payment_mode,booking_comment;
    /**
     * runnable drives the frame animation on handler and runnable1 the seconds countdown on
     * handler1; both pairs are replaced each time a request dialog is built, so removeCallbacks
     * always targets the latest pair.
     */
    Runnable runnable,runnable1,runnable3;
    SoundPool sp;
    Handler handler,handler1,handler3;
    CustomTextView second_ticker,decline,accept;
    Long timeValue;
    /**
     * Repeats the alert sound while a request dialog is open; accept, decline and dismissal cancel
     * it.
     */
    private CountDownTimer timer;
    /**
     * bookingtype comes from the last ride request and decides whether location updates carry
     * booking_id or "0". status is the in-memory online flag that connectWithSocket and the
     * ADD_USER_RESULT handler check; onResume resets it from the stored preference.
     */
    String bookingtype="",status="online";
    /**
     * Counts from the user-data result, shown as badges on the header and inside the drawer when
     * it opens.
     */
    int unreadNotify=0;
    int pending_ride=0;
    TextView notify_count;
    RelativeLayout notify_layout;
    CustomTextView jobOffer_slide_count;
    RelativeLayout jobOffer_slide_layout;



    /**
     * Both storage permissions must be held before the profile image picker opens; both location
     * permissions are checked together by isAllRequirePermission.
     */
    String []IMAGE_PERMISSIONS={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String []LOCATION_PERMISSIONS={Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};

    GoogleApiClient mGoogleApiClient;
    /**
     * The driver's current position, filled by onConnected or created on the first LocationService
     * broadcast. Every socket call that sends coordinates requires it to be non-null, and the
     * first value is what lets connectWithSocket proceed.
     */
    Location mLastLocation;
    /**
     * Reference point for marker rotation in the driver-location handler; a single field shared by
     * all markers drawn there.
     */
    Location prevLocation;
    GoogleMap googleMap;
    SupportMapFragment supportMapFragment;
    /**
     * Modal progress dialog shown during logout and image upload; resultCallback dismisses it on
     * any reply, and Check_Error dismisses it when connectivity is lost.
     */
    ProgressDialog pd;
    String paymentmode="";
/**
 * booking_id is "0" until the driver taps accept; the accepted reply sends it with a location
 * update and then resets it to "0". customer_mesage and customerid come from the latest ride
 * request and are reused by accept and decline.
 */
String booking_id = "0",customer_mesage="",customerid;

    private RatingBar ratingBar1;

    @Override
    public void finish() {
        if(Build.VERSION.SDK_INT>=21){
            super.finishAndRemoveTask();
        }else{
            super.finish();
        }
    }

    /**
     * Empties points_table in the local database. This runs right before a new ride starts and at
     * logout, so points from an earlier ride do not carry over.
     */
    private void clearDbPath(){
        DataBaseHelper.getInstance(HomeScreenActivityDriver.this).deleteTable("points_table");
    }

    /**
     * Binds views and listeners, fills the header from cached preferences, prepares the alert
     * sound, builds the location client and registers the two local broadcast receivers. Whether
     * the socket connects and the driver is online is decided later, in onResume and the location
     * callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile__driver);


        // Not cancelable, so it stays on screen until resultCallback or Check_Error dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        offline = (CustomTextView) findViewById(R.id.offline);
        online = (CustomTextView) findViewById(R.id.online);
        online.setOnClickListener(this);
        offline.setOnClickListener(this);
        ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
        navigation = (ImageView) findViewById(R.id.navigation);
        name = (CustomTextView) findViewById(R.id.name);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        customer_name = (CustomTextView) findViewById(R.id.customer_name);
        plate_no = (CustomTextView) findViewById(R.id.plate_no);
        // Must be bound before checkConnection, because Check_Error changes this banner and the
        // drawer lock mode; drawer is already bound above for the same reason.
        check_connection_layout_home_driver = (LinearLayout) findViewById(R.id.check_connection_layout_home_driver);
        checkConnection();
        gender_and_date = (CustomTextView) findViewById(R.id.gender_and_date);
        amount_due = (CustomTextView) findViewById(R.id.amount_due);
        // googleMap stays null until onMapReady runs, so loadMap and the socket handlers check it
        // before drawing.
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_driver);
        supportMapFragment.getMapAsync(this);
        relative_logout_driver = (RelativeLayout) findViewById(R.id.relative_logout_driver);
        relativelayout_driver_profile = (RelativeLayout) findViewById(R.id.relativelayout_driver_profile);
        relativelayout_driver_about_us = (RelativeLayout) findViewById(R.id.relativelayout_driver_about_us);
        relativelayout_driver_contact_us = (RelativeLayout) findViewById(R.id.relativelayout_driver_contact_us);
        relative_layout_langage_driver = (RelativeLayout) findViewById(R.id.relative_layout_langage_driver);
        relative_layout_notification_driver = (RelativeLayout) findViewById(R.id.relative_layout_notification_driver);
        relative_layout_history_driver = (RelativeLayout) findViewById(R.id.relative_layout_history_driver);
        relativelayout_ten_credit_customer = (RelativeLayout) findViewById(R.id.relativelayout_tencredit_driver);
        relative_layout_jobffer = (RelativeLayout) findViewById(R.id.relative_layout_jobffer);
        relative_layout_earn_driver = (RelativeLayout) findViewById(R.id.relative_layout_earn_driver);
        notify_layout = (RelativeLayout) findViewById(R.id.notify_layout);
        jobOffer_slide_layout = (RelativeLayout) findViewById(R.id.jobOffer_slide_layout);

        image_framelayout_driver = (FrameLayout) findViewById(R.id.image_framelayout_driver);
        image_framelayout_driver.setOnClickListener(this);
        relativelayout_ten_credit_customer.setOnClickListener(this);
        relative_layout_jobffer.setOnClickListener(this);
        img_profile = (CircleImageView) findViewById(R.id.img_profile);
        profile_header_image = (ImageView) findViewById(R.id.profile_header_image_driver);
        points_value = (CustomTextView) findViewById(R.id.points_value);
        ten_credit = (CustomTextView) findViewById(R.id.ten_credit);
        notify_count = (TextView) findViewById(R.id.notify_count);
        jobOffer_slide_count = (CustomTextView) findViewById(R.id.jobOffer_slide_count);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigation.setOnClickListener(this);
        relative_logout_driver.setOnClickListener(this);
        relativelayout_driver_profile.setOnClickListener(this);
        relativelayout_driver_contact_us.setOnClickListener(this);
        relativelayout_driver_about_us.setOnClickListener(this);
        relative_layout_langage_driver.setOnClickListener(this);
        relative_layout_notification_driver.setOnClickListener(this);
        relative_layout_history_driver.setOnClickListener(this);
        relative_layout_earn_driver.setOnClickListener(this);
        findViewById(R.id.gpslocationProfileDriver).setOnClickListener(this);
        CommonUtill.print("RUN AGAIN" + "RUN AGAIN");
        // Both read only the locally cached JSON; fresh data replaces it when GET_ALL_USER_DATA
        // answers after onResume.
        getAndSetCustomername();
        getImage();

        // Loads the alert sound now because SoundPool loads asynchronously, and the sound must be
        // ready when a ride request arrives.
        play_audio();

        // Built once per activity; onStart connects it and onStop disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // The notification receiver hands its extras to HandleDialogFromNotification, and the
        // location receiver updates mLastLocation; onDestroy unregisters both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("ten.vehicle.fcm.action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ten.vehicle.location.action"));
        // When launched from a notification with "from" equal to 16, its bundle goes through the
        // same handler as a live broadcast.
        if(getIntent().hasExtra("from") && getIntent().getIntExtra("from", 0)==16){
            Bundle data=getIntent().getBundleExtra("data");
            HandleDialogFromNotification(data);
        }
    }
    /**
     * Returns the English ordinal suffix for a day number. 11, 12 and 13 are tested before the
     * last-digit rule, so 11 gives "th" while 21 gives "st", 22 "nd", 23 "rd" and 24 "th".
     */
    String getDayOfMonthSuffix(int n) {

        String s="";
        if (n >= 11 && n <= 13) {
            s = "th";
        } else {
            switch (n % 10) {
                case 1:
                    s = "st";
                    break;
                case 2:
                    s = "nd";
                    break;
                case 3:
                    s = "rd";
                    break;
                default:
                    s = "th";
                    break;
            }
        }
        return s;
    }



    /**
     * Routes every registered view by its id. Most drawer entries start their screen and then
     * close the drawer. The profile, language, about-us and contact-us entries use
     * startActivityForResult so that onActivityResult can react to what comes back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.navigation:
                // The drawer opens only with network; without it the retry dialog appears instead.
                // Badge numbers come from the last user-data result.
                boolean isConnected = ConnectivityReceiver.isConnected();
                if(isConnected){
                    drawer.openDrawer(Gravity.LEFT);
                    // The two separate checks cover every value: a positive count shows the badge
                    // with its number, and zero or a negative count hides it.
                    if(pending_ride>0){
                        jobOffer_slide_layout.setVisibility(View.VISIBLE);
                        jobOffer_slide_count.setText(""+pending_ride);
                    }if(pending_ride<=0){
                        jobOffer_slide_layout.setVisibility(View.GONE);
                    }
                    if(unreadNotify >0){
                        findViewById(R.id.notify_slide_layout).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.notify_slide_count)).setText(""+ unreadNotify);
                    }
                    if(unreadNotify <=0){
                        findViewById(R.id.notify_slide_layout).setVisibility(View.GONE);
                    }
                }else{
                    // The same connection-error dialog is used by Online and OFFline when the
                    // device has no network.
                    No_NetworkConnection();
                }

                break;




            case R.id.relative_layout_notification_driver:
            {
                Intent notificationIntent = new Intent(HomeScreenActivityDriver.this,Notification_Activity.class);
                startActivity(notificationIntent);
                drawer.closeDrawer(Gravity.START);
            }
                break;
            case R.id.relative_layout_jobffer:
                Intent i=new Intent(getApplication(),Job_Offer_Activity.class);
                startActivity(i);
                break;
            case R.id.relativelayout_driver_profile:
                Intent i1 = new Intent(HomeScreenActivityDriver.this, Edit_Driver_Activity.class);
                startActivityForResult(i1,Image_From_Edit_Driver);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relative_layout_history_driver:
                Intent myIntent = new Intent(this, Activity_History.class);
                startActivity(myIntent);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relative_layout_langage_driver:
                Intent i3 = new Intent(HomeScreenActivityDriver.this, Select_Language_Activity.class);
                startActivityForResult(i3, LANGUAGE);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_driver_about_us:
                Intent aboutUsIntent = new Intent(HomeScreenActivityDriver.this, About_Us_Activity.class);
                startActivityForResult(aboutUsIntent,Image_From_Edit_Driver);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_driver_contact_us:
                Intent contactUsIntent=new Intent(HomeScreenActivityDriver.this, Contact_Us_Activity.class);
                startActivityForResult(contactUsIntent,Image_From_Edit_Driver);
                drawer.closeDrawer(Gravity.START);
                break;

            case R.id.relativelayout_tencredit_driver:
                Intent tenCreditIntent = new Intent(HomeScreenActivityDriver.this,Ten_Credit_Activity.class);
                startActivity(tenCreditIntent);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relative_layout_earn_driver:
                Intent earningIntent = new Intent(HomeScreenActivityDriver.this,Earning.class);
                startActivity(earningIntent);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relative_logout_driver:
                // The logout dialog answers through dialogCallback, which clears local data and
                // then calls logoutWebServices when the user confirms.
                AppUtill.openLogoutDialog(HomeScreenActivityDriver.this,dialogCallback);
                break;
                case R.id.image_framelayout_driver:
                    // Opens the picker only when both storage permissions are held; otherwise the
                    // permission dialog's YES sends the user to the app settings.
                    if(PermissionUtill.hasPermissions(HomeScreenActivityDriver.this,IMAGE_PERMISSIONS)) {
                        openChooseImage("Profile", IMAGE_REQUEST, true);
                    }else{
                        AppUtill.openPermissionDialog(HomeScreenActivityDriver.this,dialogCallback,DialogCallback.Action.IMAGE_PERMISSION);
                    }
                    break;
            case R.id.gpslocationProfileDriver:
                // isAllRequirePermission runs first and may show a GPS or permission dialog as a
                // side effect; the camera moves to zoom 16 only when it passes and a position is
                // known.
                if(isAllRequirePermission() && mLastLocation!=null){
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude())).zoom(16).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                break;
            case R.id.offline:
                OFFline();
                break;
            case R.id.online:
                Online();
                break;


        }
    }

    /**
     * Switches the driver online, but only when the stored state is "offline". It checks, in
     * order, network, an "Inactive" account, a credit_value of 0 or less, and then GPS and
     * location permission together with an "Active" account. While Driver_status is still empty
     * before the first user-data result, neither account check matches and nothing happens.
     */
    public void Online() {
        preferences_on_off = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        if (preferences_on_off.getString("driveronoff", "").equalsIgnoreCase("offline")) {
            boolean isConnected = ConnectivityReceiver.isConnected();
            if(isConnected) {
                if (Driver_status.trim().equalsIgnoreCase("Inactive")) {
                    // The toast explains the refusal; the stored state stays "offline".
                    Toast.makeText(HomeScreenActivityDriver.this, getResources().getString(R.string.acc_inactive), Toast.LENGTH_SHORT).show();
                }
                else if (credit_value <= 0.00) {
                    Toast.makeText(HomeScreenActivityDriver.this, getResources().getString(R.string.credit_balance), Toast.LENGTH_SHORT).show();
                } else {
                    if (isAllRequirePermission() && Driver_status.trim().equalsIgnoreCase("Active")) {
                        // The preference and status change locally before the server confirms.
                        // connectWithSocket then logs in, and the ADD_USER_RESULT reply sends the
                        // online status with the position.
                        Utils.savePreferenceValues(HomeScreenActivityDriver.this, "driveronoff", "online");
                        status = "online";
                        connectWithSocket();

                    }
                }
            }else {
                No_NetworkConnection();
            }

        }
    }

    /**
     * Asks the server to take the driver offline, but only when the stored state is "online". The
     * preference is not changed here; a MY_STATUS_CHANGED event with a non-online status later
     * recolors the buttons, stops the socket and stores "offline".
     */
    public void OFFline() {


        preferences_on_off = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        if (preferences_on_off.getString("driveronoff", "").equalsIgnoreCase("online")) {
            boolean isConnected = ConnectivityReceiver.isConnected();
            if(isConnected) {
                if (isAllRequirePermission()) {
                    status = "offline";
                    // Without a known position no status message is sent, although status is
                    // already "offline" in memory.
                    if (mLastLocation != null) {
                        try {
                            SocketHelper.getInstance(HomeScreenActivityDriver.this).UserStatusChange(userJson.getString("id"), "offline", String.valueOf(mLastLocation.getLatitude()), String.valueOf(mLastLocation.getLongitude()));
                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }

                }
            }else{
                No_NetworkConnection();
            }
        }
    }

    /**
     * Posts the driver id to the logout URL as JSON. The ACTION_LOGOUT branch of resultCallback
     * then stops the socket and opens LoginActivity. The id comes from the userJson field, which
     * still holds the record after the logout path has emptied the cached preference.
     */
    public void logoutWebServices() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", userJson.getString("id"));
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.LOGOUT);
            input.putSerializable("action", ResultCallback.Action.ACTION_LOGOUT);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(HomeScreenActivityDriver.this)) {
                // The progress dialog appears only after the network check passes, so an offline
                // tap produces a toast without blocking the screen.
                if(pd != null){
                    pd.show();
                }
                new RequestWithJSON(HomeScreenActivityDriver.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(HomeScreenActivityDriver.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }




    /**
     * Reads "userimagedata" and loads its profileImage into both header image views with Picasso,
     * showing the blank placeholder while loading. The stored value is a relative path appended to
     * IMAGE_URL; paths of four characters or fewer are skipped, and an empty cache does nothing.
     */
    public void getImage() {
        preferencesimage = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        String channelImage = preferencesimage.getString("userimagedata", "");
        CommonUtill.print("channelImage12" + "========" + channelImage);
        if (!channelImage.equals("")) {
            try {
                userJsonimage = new JSONObject(channelImage);
                String profileImage_url = userJsonimage.getString("profileImage");
                // Each load has its own try block, so a failure on one view does not stop the
                // other from loading.
                try {
                    if (profileImage_url.length() > 4) {
                        String _url = Urls.IMAGE_URL + profileImage_url;
                        Picasso.with(HomeScreenActivityDriver.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(profile_header_image);
                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                try {
                    if (profileImage_url.length() > 4) {
                        String _url = Urls.IMAGE_URL + profileImage_url;
                        Picasso.with(HomeScreenActivityDriver.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(img_profile);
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
     * Reparses a date string from one pattern into another using the default locale. If parsing
     * fails, the input is returned unchanged, so callers always get printable text. For example,
     * with "yyyy-MM-dd" in and "MMMM,yyyy" out, the result is the month name, a comma and the
     * four-digit year.
     */
    public String GEtDate(String date,String old,String new_format) {
        String OLD_FORMAT = old;
        String NEW_FORMAT = new_format;

        String oldDateString = date;

        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date d = null;
        try {
            d = sdf.parse(oldDateString);
        } catch (ParseException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        if (d == null) {
            return oldDateString;
        }
        sdf.applyPattern(NEW_FORMAT);
        String newDateString = sdf.format(d);
        CommonUtill.print("newDateString" + newDateString);
        return newDateString;
    }

    /**
     * Account status from the last user-data result. It stays empty until then, which makes both
     * account checks in Online fail.
     */
    String Driver_status = "";
    /**
     * Fills the header and drawer from the cached "useremaildata" JSON. It is skipped when the
     * cache is four characters or shorter, so an empty string or "{}" does nothing. Any missing
     * key throws JSONException and stops the rest of the fill at that point.
     */
    public void getAndSetCustomername() {
         preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel12" + "===========" + channel);
        int length = channel.length();
        try {
            if (length > 4) {
                userJson = new JSONObject(channel);
                iduser = userJson.getString("id");
                type=userJson.getString("type");
                String first_name = userJson.getString("first_name");
                String last_name = userJson.getString("last_name");
                gender = userJson.getString("gender");
                // Any gender other than "Male", in any letter case, shows the female label.
                if(gender.equalsIgnoreCase("Male")){
                    gender = getResources().getString(R.string.male);
                }else{
                    gender = getResources().getString(R.string.female);
                }
                convert_date(userJson.getString("expiry_date"));
                String plate_num = userJson.getString("plate_num");
                String status = userJson.getString("status");
                // Credits are shown with US grouping, so 12345.5 becomes "12,345.5". The
                // credit_value read here is a local variable, so the field with the same name is
                // left for the user-data result to set.
                Float credits =  Float.valueOf(userJson.getString("credits"));
                String new_credits = (NumberFormat.getNumberInstance(Locale.US).format(credits));

                Float credit_value = Float.valueOf(userJson.getString("credit_value"));
                String new_credits1 = (NumberFormat.getNumberInstance(Locale.US).format(credit_value));


                points_value.setText(new_credits1);
                ten_credit.setText(new_credits);
                // An inactive account is forced to the offline state in preferences, so onResume
                // will not reconnect it to the socket.
                if (status.equalsIgnoreCase("Inactive")) {
                    Utils.savePreferenceValues(HomeScreenActivityDriver.this, "driveronoff", "offline");

                }
                plate_no.setText(plate_num);
                CommonUtill.print("first_name12" + "==" + first_name);
                name.setText(first_name + " " +last_name);
                customer_name.setText(first_name +" " + last_name);

                // There are three cases. extended_period "off" hides the amount due and shows the
                // normal expiry. Any other value shows the extended-expiry label plus owed_amount
                // with the currency string. No key at all shows the normal expiry and leaves the
                // amount-due view as it is.
                if (userJson.has("extended_period") && userJson.getString("extended_period").equalsIgnoreCase("off")) {
                    amount_due.setVisibility(View.GONE);
                    gender_and_date.setText(gender + ", " + getResources().getString(R.string.expiry_on) + " " + expiry_date);
                }else if (userJson.has("extended_period")){
                    gender_and_date.setText(gender + ", " + getResources().getString(R.string.extended_expiry_on) + " " + expiry_date);
                    amount_due.setVisibility(View.VISIBLE);
                    amount_due.setText(getResources().getString(R.string.amount_due) + " " + userJson.getString("owed_amount")+ " " + getResources().getString(R.string.khr));
                }else {
                    gender_and_date.setText(gender + ", " + getResources().getString(R.string.expiry_on) + " " + expiry_date);
                }
            }


        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }


    }

    /**
     * Builds expiry_date as the day, its suffix, a comma, then the month name and year; for
     * example, day 3 gives "3rd," followed by that text. A parse failure stores the raw string
     * instead.
     */
    public void convert_date (String expiry_date1) {
        Select_Language_Activity select_language_activity = new Select_Language_Activity();
        // With language "ma" the default locale becomes Chinese (China) for the whole process, not
        // just this screen, and the later SimpleDateFormat calls in GEtDate use it for month
        // names.
        if(select_language_activity.getLanguage().equalsIgnoreCase("ma")) {
            Locale locale = new Locale("zh", "CN");
            Locale.setDefault(locale);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-mm-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(expiry_date1);
        } catch (ParseException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        if (date == null) {
            expiry_date = expiry_date1;
            return;
        }
        // Date.getDate returns the day of the month in the default time zone; it is used for both
        // the number and its suffix.
        int dayOfMonth = date.getDate();
        getDayOfMonthSuffix(dayOfMonth);

        CommonUtill.print("getDayOfMonthSuffix" +getDayOfMonthSuffix(dayOfMonth)+",,,,,,,,,,,,,,,,"+GEtDate(expiry_date1,"yyyy-MM-dd","MMM,yyyy"));
        // GEtDate returns its input unchanged if it cannot parse it, so date_text is never null
        // here.
        String date_text = GEtDate(expiry_date1,"yyyy-MM-dd","MMMM,yyyy");
        expiry_date = (String.valueOf(dayOfMonth)+ getDayOfMonthSuffix(dayOfMonth)+"," +date_text);

    }

    /**
     * Uploads the picked profile image as a multipart form together with type and id_user. The
     * file is attached only when imagePath is non-empty. On success, resultCallback stores the
     * returned data under "userimagedata".
     */
    public void webServicesForImageChange() {
        CommonUtill.print("web services running" + "========");
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        if (imagePath.length() > 0) {
            files.put("image_name", imageFilePP);
        }
        try {
            data.put("type", type);
            data.put("id_user", userJson.getString("id"));
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        CommonUtill.print("data=====" + data);
        CommonUtill.print("files=====" + files);
        // Network is checked before the progress dialog appears, so an offline upload only shows a
        // toast.
        if (Utils.checkNetworkConnection(HomeScreenActivityDriver.this)) {
            if(pd != null){
                pd.show();
            }
            new RequestWithForm(HomeScreenActivityDriver.this, data, files, resultCallback, Urls.EDITUSERIMAGE, ResultCallback.Action.EDIT_USER_IMAGE).execute();
        } else {
            Utils.showToastS(HomeScreenActivityDriver.this, getResources().getString(R.string.No_network_connection));
        }
    }

    /*--------------------------Methods to open        Choose Image Activity----------------*/

    private void openChooseImage(String profile, int ImageRequest, boolean isCroping) {
        // Opens the picker with a file name and a crop flag; the chosen path returns under
        // "image_path" to onActivityResult with the given request code.
        Intent intentImg = new Intent(this, ChooseImageActivity.class);
        intentImg.putExtra("file_name",profile);
        intentImg.putExtra("crop_option", isCroping);
        startActivityForResult(intentImg, ImageRequest);
    }

    /**
     * Handles picker, profile-edit and language results. The language branch sits in the else of
     * the data null check, so it runs only when no result Intent came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null){
            if (requestCode == IMAGE_REQUEST) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data.getStringExtra("image_path") != null && data.getStringExtra("image_path").trim().length() > 0) {

                        // Keeps the path and file for the upload, shows the decoded bitmap at once
                        // as a preview, and then uploads it.
                        imagePath = data.getStringExtra("image_path");
                        CommonUtill.print("image result ==" + imagePath);
                        imageFilePP = new File(imagePath);
                        Bitmap image = BitmapFactory.decodeFile(imagePath);
                        if (image != null) {
                            profile_header_image.setImageBitmap(image);
                        }
                        img_profile.setImageBitmap(image);
                        webServicesForImageChange();

                    }



                }
            }
            // Returns from the profile screen carry a relative image path, loaded from IMAGE_URL
            // as in getImage, and may also carry a new plate number.
            if(requestCode  == Image_From_Edit_Driver) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getStringExtra("image_path") != null && data.getStringExtra("image_path").trim().length() > 0) {
                        String selectedImagePath = data.getStringExtra("image_path");
                        CommonUtill.print("Image_path" + "======" + selectedImagePath);
                        try {

                            if (selectedImagePath.length() > 4) {
                                String _url = Urls.IMAGE_URL + selectedImagePath;
                                Picasso.with(HomeScreenActivityDriver.this).load(_url)
                                        .placeholder(R.drawable.blankprofilepicture)
                                        .into(profile_header_image);
                            }


                        } catch (Exception e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                        try {

                            if (selectedImagePath.length() > 4) {
                                String _url = Urls.IMAGE_URL + selectedImagePath;
                                Picasso.with(HomeScreenActivityDriver.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(img_profile);
                            }

                        } catch (Exception e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }


                    }
                    // A non-blank plate_num replaces the plate text directly, without fetching the
                    // user data again.
                    if (data.getStringExtra("plate_num").trim().length() > 0) {
                        String selected_Plate = data.getStringExtra("plate_num");
                        plate_no.setText(selected_Plate);

                    }
                }
            }
        }
       else if (requestCode == LANGUAGE) {
            if (resultCode == RESULT_OK) {
                // Restarts with the same Intent so the screen is rebuilt under the newly chosen
                // language.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                }
        }

    }

    /**
     * Menu items have no actions of their own; selecting one only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Back closes an open drawer first. Otherwise it opens the exit dialog, whose YES stops the
     * socket and the location service before finishing.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AppUtill.openAppExitDialog(HomeScreenActivityDriver.this, dialogCallback);
        }
    }

    /**
     * Reads the last known fused location and draws the map when permission is held. If no
     * position exists after that, one retry runs 20000 ms (20 s) later with the same checks; no
     * further retries are scheduled here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        CommonUtill.print("onConnected ==");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppUtill.openPermissionDialog(HomeScreenActivityDriver.this, dialogCallback, DialogCallback.Action.LOCATION_PERMISSION);
        } else {
            CommonUtill.print("onConnected ==" + LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            loadMap();
        }
        // This check also runs after the permission dialog branch, so the delayed retry shows the
        // dialog again if permission is still missing.
        if(mLastLocation == null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityCompat.checkSelfPermission(HomeScreenActivityDriver.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HomeScreenActivityDriver.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        AppUtill.openPermissionDialog(HomeScreenActivityDriver.this, dialogCallback, DialogCallback.Action.LOCATION_PERMISSION);
                    } else {
                        CommonUtill.print("onConnected ==" + LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        loadMap();
                    }
                }
            },20000);
        }
    }

    /**
     * Redraws the map around the current position: it clears the map, adds the driver's own
     * marker, enables the my-location layer when permitted, animates to zoom 16 and logs in on the
     * socket. It is called only from onConnected, so it does nothing if onMapReady has not yet
     * supplied googleMap by then.
     */
    private void loadMap() {
        if (googleMap != null) {
            googleMap.clear();
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            if (mLastLocation != null) {
                MarkerOptions FixDropOff = new MarkerOptions().position(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                googleMap.addMarker(FixDropOff);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AppUtill.openPermissionDialog(HomeScreenActivityDriver.this, dialogCallback, DialogCallback.Action.LOCATION_PERMISSION);
                }
                else {
                    googleMap.setMyLocationEnabled(true);
                }
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude())).zoom(16).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // Connects only if status is "online" at this moment.
                connectWithSocket();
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
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }
    /**
     * Connects the client on every start; onConnected follows once the connection is ready, and
     * onStop disconnects it.
     */
    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Receives positions from LocationService, using 0 when an extra is missing. The first fix
     * creates mLastLocation and triggers the socket login, which needed a position. Later fixes go
     * to locationUpdate while the driver is stored online and a user record is cached.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            double latitude=intent.getDoubleExtra("lat",0);
            double longitude=intent.getDoubleExtra("long",0);
            boolean firstLocation=mLastLocation==null;
            if(firstLocation){
                mLastLocation=new Location("");
            }
            mLastLocation.setLatitude(latitude);
            mLastLocation.setLongitude(longitude);
            if(firstLocation){
                connectWithSocket();
            }
            preferences_on_off = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
            if (preferences_on_off.getString("driveronoff", "").equalsIgnoreCase("online") && !TextUtils.isEmpty(getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).
                    getString("useremaildata",""))) {
                locationUpdate();
            }
        }
    };

    /**
     * Starts the socket and logs the driver in with the id, position, type, platform and device
     * token, but only when a position is known and status is "online". The user record is read
     * again from preferences rather than from the userJson field, so an empty cache throws
     * JSONException, which is logged.
     */
    public void connectWithSocket() {
        if(mLastLocation!=null && status.equalsIgnoreCase("online")) {
            try {
                CommonUtill.print("hello_jknvksnv"+"hello_jknvksnv");
                JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                SocketHelper.getInstance(HomeScreenActivityDriver.this).startConnection();
                SocketHelper.getInstance(HomeScreenActivityDriver.this).loginUser(userJson.getString("id"), "" + mLastLocation.getLatitude(), "" + mLastLocation.getLongitude(), userJson.getString("type"),"android",Utils.getPreferenceValues(this,"device_token"));
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Request dialog state. A new request opens a dialog only while Load_Second is null and
     * LoadDialog is true, and every close path resets both, which keeps one request on screen at a
     * time.
     */
    Dialog Load_Second = null;
    Boolean LoadDialog = true;

    /**
     * Builds and shows the instant-request dialog. It plays the alert at once and then every 3 s
     * through timer, cycles through 48 frames, and counts down 15 s. Accept, decline, the end of
     * the countdown and any dismissal all stop these and reset the dialog state. The caller fills
     * the customer name, drop-off and comment after this returns, because the text views are bound
     * here.
     */
    public void Dialog_calendar_time() {
         Load_Second = new Dialog(this);
        Load_Second.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Load_Second.setContentView(R.layout.dialog_load_second);
        Load_Second.setCanceledOnTouchOutside(false);
        Load_Second.setCancelable(false);
        Load_Second.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView img = (ImageView) Load_Second.findViewById(R.id.img);
        second_ticker = (CustomTextView) Load_Second.findViewById(R.id.second_ticker);
        decline =(CustomTextView) Load_Second.findViewById(R.id.decline);

        accept = (CustomTextView) Load_Second.findViewById(R.id.accept);
        booking_customer_name = (CustomTextView) Load_Second.findViewById(R.id.booking_customer_name);
        booking_drop = (CustomTextView) Load_Second.findViewById(R.id.booking_drop);
        payment_mode = (CustomTextView) Load_Second.findViewById(R.id.payment_mode);
        booking_comment = (CustomTextView) Load_Second.findViewById(R.id.booking_comment);

        // Cash shows the received mode in upper case, "credit" shows the localized credit label,
        // and any other value shows the credit_debit label.
        if(paymentmode.equalsIgnoreCase("cash"))
        {
            payment_mode.setText(getResources().getString(R.string.payment_type)+ " " +paymentmode.toUpperCase());
        }
        else if (paymentmode.equalsIgnoreCase("credit"))
        {
             payment_mode.setText(getResources().getString(R.string.payment_type)+ " " +getResources().getString(R.string.credit_tab1).toUpperCase());
        }
        else
    {
        payment_mode.setText(getResources().getString(R.string.payment_type)+ " " +getResources().getString(R.string.credit_debit).toUpperCase());
    }

        accept.setBackgroundColor(Color.parseColor("#55BF38"));

        // Plays the alert once right away; timer repeats it afterwards.
        new GIF_LOADER().execute();


        // Declines through the socket with booking_id from requestResult, the driver id and
        // customerid, then stops the animation, countdown and sound and clears the dialog state.
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject receieve = null;
                try {
                    receieve = new JSONObject(requestResult);
                    SocketHelper.getInstance(HomeScreenActivityDriver.this).Reject_Ride(receieve.getString("booking_id"),userJson.getString("id"),customerid);
                    handler1.removeCallbacks(runnable1);
                    handler.removeCallbacks(runnable);
                    timer.cancel();
                    if(Load_Second != null) {
                        Load_Second.dismiss();
                    }
                    Load_Second = null;
                    LoadDialog = true;


                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }

        });



        // Accepts through the socket, with the booking time converted from UTC to local. The move
        // to the ride screen waits for the ACCEPT_REQUEST reply; here the dialog only closes. A
        // parse error on the time skips the socket call but still closes the dialog.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject receieve = null;
                try {
                    receieve = new JSONObject(requestResult);
                    booking_id = receieve.getString("booking_id");
                    try {
                        SocketHelper.getInstance(HomeScreenActivityDriver.this).Accept_Ride(booking_id, userJson.getString("id"), customerid,bookingtype,userJson.getString("car_type"),DateTimeHandler.convertDateUTCtoLocal(receieve.getString("booking_time"),"yyyy-MM-dd HH:mm:ss"));
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    handler1.removeCallbacks(runnable1);
                    handler.removeCallbacks(runnable);
                    timer.cancel();
                    if(Load_Second != null) {
                        Load_Second.dismiss();
                    }
                    Load_Second = null;
                    LoadDialog = true;
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }

        });


        // Each 3000 ms run ends by playing the sound and restarting itself, so the alert repeats
        // every 3 s; the 312 ms ticks do nothing.
        timer = new CountDownTimer(3000, 312) {

            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                try {
                    new GIF_LOADER().execute();
                    timer.start();


                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }.start();

        handler = new Handler();
        final int[] imageArray = {R.drawable.load_1, R.drawable.load_2,
                R.drawable.load_3, R.drawable.load_4,
                R.drawable.load_5, R.drawable.load_6,
                R.drawable.load_7, R.drawable.load_8,
                R.drawable.load_9, R.drawable.load_10,
                R.drawable.load_11, R.drawable.load_12,
                R.drawable.load_13, R.drawable.load_14,
                R.drawable.load_15, R.drawable.load_16,
                R.drawable.load_17, R.drawable.load_18,
                R.drawable.load_19, R.drawable.load_20,
                R.drawable.load_21, R.drawable.load_22,
                R.drawable.load_23, R.drawable.load_24,
                R.drawable.load_25, R.drawable.load_26,
                R.drawable.load_27, R.drawable.load_28,
                R.drawable.load_29, R.drawable.load_30,
                R.drawable.load_31, R.drawable.load_32,
                R.drawable.load_33, R.drawable.load_34,
                R.drawable.load_35, R.drawable.load_36,
                R.drawable.load_37, R.drawable.load_38,
                R.drawable.load_39, R.drawable.load_40,
                R.drawable.load_41, R.drawable.load_42,
                R.drawable.load_43, R.drawable.load_44,
                R.drawable.load_45, R.drawable.load_46,
                R.drawable.load_47, R.drawable.load_48};


        // Shows frame i, then wraps to 0 after the 48th frame; at 230 ms per frame, a full loop
        // takes 48 × 230 = 11040 ms.
        runnable = new Runnable() {

            int i = 0;

            @Override
            public void run() {
                img.setImageResource(imageArray[i]);
                i++;
                if (i > imageArray.length - 1) {
                    i = 0;
                }
                handler.postDelayed(this, 230);
            }
        };

        handler.postDelayed(runnable, 0);

        handler1 = new Handler();
        // Counts down from 15, with a leading zero below 10, so the label reads "0 : 15", then "0
        // : 09", down to "0 : 00". After 0 is shown, j becomes -1 and the dialog closes. That
        // makes 16 updates about 950 ms apart, the last one after 15 × 950 = 14250 ms.
        runnable1 = new Runnable() {
            int j = 15;
            @Override
            public void run()
            {
                if(j < 10){

                    second_ticker.setText("0 : 0" + j);
                }
                else{
                    second_ticker.setText("0 : " + j);
                }
                --j;
                if (j<0)

                {
                    if(Load_Second != null) {
                        Load_Second.dismiss();
                    }
                    Load_Second = null;
                    LoadDialog = true;

                }

                handler1.postDelayed(this, 950);
            }
        };

        handler1.postDelayed(runnable1, 0);
        // Any close, including the one from the countdown, stops all three repeating tasks and
        // frees the slot for the next request.
        Load_Second.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler1.removeCallbacks(runnable1);

                handler.removeCallbacks(runnable);
                timer.cancel();
                Load_Second = null;
                LoadDialog = true;


            }
        });

        // Avoids showing a dialog on an activity that is already finishing.
        if (!isFinishing()) {
            Load_Second.show();
        }

    }


    /**
     * Forwards the broadcast extras to the same handler used when the screen is launched from a
     * notification.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtill.print("mNotificationReceiver ==" + intent.getIntExtra("type", 0));
            Bundle data = intent.getExtras();
            HandleDialogFromNotification(data);
       }
    };

    /**
     * Handles socket events. Each action is tested with its own if, so for a given event only the
     * matching block runs.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {
        @Override
        public void socketResult(Object result, Action action) {
            // Redraws the map from a list of nearby drivers. It clears the map, adds the driver's
            // own marker again, and, while stored online, adds one marker per entry from its lat
            // and long.
            if (action == Action.DRIVER_LOCATION_CHANGE) {
                try {
                    JSONArray dataArray = new JSONArray(result.toString());
                    if(googleMap!=null) {
                        googleMap.clear();
                        if(mLastLocation!=null) {
                            MarkerOptions FixDropOff = new MarkerOptions().
                                    position(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                            FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                            googleMap.addMarker(FixDropOff);
                        }
                        preferences_on_off = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
                        if (preferences_on_off.getString("driveronoff", "").equalsIgnoreCase("online")) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                LatLng latLng = new LatLng(dataArray.getJSONObject(i).getDouble("lat"), dataArray.getJSONObject(i).getDouble("long"));
                                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                                // car_type codes 1 to 6 pick their drawables, with 4 and 5 sharing
                                // the same one; a missing or different code uses the default
                                // driver marker.
                                if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("1")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.standard_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("2")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.premium_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("3")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.private_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("4")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("5")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("6")) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.van_driver));
                                } else {
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_marker));
                                }
                                Marker driverMarker = googleMap.addMarker(markerOptions);
                                // prevLocation is one field updated after each entry, so a
                                // marker's rotation is the bearing from the entry handled just
                                // before it. The very first entry ever handled gets no rotation.
                                if (prevLocation == null) {
                                    prevLocation = new Location("");
                                    prevLocation.setLatitude(dataArray.getJSONObject(i).getDouble("lat"));
                                    prevLocation.setLongitude(dataArray.getJSONObject(i).getDouble("long"));
                                } else {
                                    Location location = new Location("");
                                    location.setLatitude(dataArray.getJSONObject(i).getDouble("lat"));
                                    location.setLongitude(dataArray.getJSONObject(i).getDouble("long"));
                                    float rotation = prevLocation.bearingTo(location);
                                    driverMarker.setRotation(rotation);
                                    prevLocation.setLatitude(dataArray.getJSONObject(i).getDouble("lat"));
                                    prevLocation.setLongitude(dataArray.getJSONObject(i).getDouble("long"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));

                }
            }
            // Opens a request dialog only when both location permissions are held, and clears all
            // shown notifications first.
            if (action == Action.RECEIVE_REQUEST) {

                if(ActivityCompat.checkSelfPermission(HomeScreenActivityDriver.this, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(HomeScreenActivityDriver.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED){
                    CommonUtill.print("HomeScreenActivityDriver == socketEventListener == RECEIVE_REQUEST =="+result.toString());
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    JSONObject receieve;
                    try {
                        receieve = new JSONObject(result.toString());
                        // The age of the request, taken from added_date, is computed and only
                        // logged; a parse failure leaves it null. paymentmode is read inside the
                        // same try, so a bad added_date keeps the previous value. It is read
                        // before the guard below, so it changes even while a dialog is already
                        // open.
                        Long difference = null;
                        try {
                            String timecheck = DateTimeHandler.convertDateUTCtoLocal(receieve.getString("added_date"),"yyyy-MM-dd HH:mm:ss");
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date startDate = df.parse(timecheck);
                             paymentmode = receieve.getString("paymentmode");

                            Date TodayDate = df.parse(DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss"));
                            Long startDate_check = startDate.getTime();
                            difference = TodayDate.getTime() - startDate_check;
                        }catch (ParseException e) {
                            CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                        }
                        CommonUtill.print("difference2222222"+difference);
                        CommonUtill.print("Load_Second" +Load_Second + "==========" + LoadDialog);
                        // Claims the single dialog slot before building the dialog, so a second
                        // request arriving during setup is ignored.
                        if (Load_Second == null && LoadDialog) {
                            LoadDialog = false;
                            requestResult = result.toString();
                            String name = null,dropoflocation = null;
                            // A missing key stops the reads at that point, leaving the later
                            // fields with their previous values and any unread locals null.
                            try {
                               name = receieve.getString("customer_name");
                                dropoflocation = receieve.getString("dropoflocation");
                                customer_mesage = receieve.getString("customer_mesage");
                                customerid = receieve.getString("customerid");
                                bookingtype = receieve.getString("bookingtype");
                            } catch (JSONException e) {
                                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                            }

                            CommonUtill.print("CHECK11111111111122222222222222");
                            // The dialog must exist before the texts below are set, since it binds
                            // those views.
                            Dialog_calendar_time();
                            booking_customer_name.setText(name);
                            booking_drop.setText(getResources().getString(R.string.drop) + dropoflocation);
                            // An empty message hides the comment row; otherwise it shows the
                            // customer's text.
                            if(customer_mesage.length()>0){
                                booking_comment.setVisibility(View.VISIBLE);
                                booking_comment.setText(customer_mesage);
                            }else{
                                booking_comment.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                    }
                }
            }

            // Closes an open request dialog; its dismiss listener also stops the timers.
            if (action == Action.BOOKING_REQUEST_CANCEL) {
                CommonUtill.print("HomeScreenActivityDriver == socketEventListener == BOOKING_CANCEL ==" + result.toString());

                if(Load_Second != null) {
                    Load_Second.dismiss();
                    Load_Second = null;
                    LoadDialog = true;
                }
            }

            // Retries the socket login whenever the device still has network.
            if (action == Action.CONNECTION_ERROR) {
                CommonUtill.print("HomeScreenActivityCustomer == CONNECTION_ERROR ==" + result.toString());
                if(NetworkUtill.isConnected(HomeScreenActivityDriver.this)){
                    connectWithSocket();
                }
            }

            // After the socket login succeeds, announces the online status with the current
            // position, provided status is "online" and a position is known.
            if (action == Action.ADD_USER_RESULT) {
                CommonUtill.print("HomeScreenActivityCustomer == ADD_USER_RESULT ==" + result.toString());
                if(NetworkUtill.isConnected(HomeScreenActivityDriver.this) && mLastLocation!=null && status.equalsIgnoreCase("online")){
                    try {
                        SocketHelper.getInstance(HomeScreenActivityDriver.this).UserStatusChange(userJson.getString("id"),"online",String.valueOf(mLastLocation.getLatitude()),String.valueOf(mLastLocation.getLongitude()));
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                    }
                }
            }

            // Stores the ride as booking_data with status "not_arrived" and shows the popup, whose
            // dismissal opens LocateRideDriver. A popup already set suppresses the new one, but
            // the data is still stored.
            if (action == Action.ON_ADVANCE_RIDE_START){
                CommonUtill.print("HomeScreenActivityDriver == ON_ADVANCE_RIDE_START ==" + result.toString());

                getSharedPreferences("booking_pref",MODE_PRIVATE).edit().putString("booking_data",result.toString()).commit();
                getSharedPreferences("booking_pref",MODE_PRIVATE).edit().putString("booking_status","not_arrived").commit();

                String title = getResources().getString(R.string.booking);
                String message = getResources().getString(R.string.advance_ride_start_msg);
                if(driverActionDialog == null) {
                    tenCreditPopUp(message, title);
                }
            }

            // An "accepted" value of "0" leads to the ride. The position is sent with booking_id,
            // which then resets to "0"; old points are deleted; requestResult is saved as
            // booking_data with status "not_arrived"; and LocateRideDriver starts as a fresh task
            // before this screen finishes. Any other value shows the server's comment.
            if (action == Action.ACCEPT_REQUEST) {
                CommonUtill.print("I am here error1" + result.toString());
                try {


                    JSONObject resultJson = new JSONObject(result.toString());
                    if (resultJson.getString("accepted").equalsIgnoreCase("0")) {
                        if(mLastLocation!=null) {
                            CommonUtill.print("here print2");
                            SocketHelper.getInstance(HomeScreenActivityDriver.this).UserLocationChange(userJson.getString("id"), "" + mLastLocation.getLatitude(), "" + mLastLocation.getLongitude(), userJson.getString("type"), booking_id);
                            booking_id = "0";
                        }

                        clearDbPath();
                        getSharedPreferences("booking_pref",MODE_PRIVATE).edit().putString("booking_data",requestResult).commit();
                        getSharedPreferences("booking_pref",MODE_PRIVATE).edit().putString("booking_status","not_arrived").commit();

                        // makeRestartActivityTask clears the existing task, so LocateRideDriver
                        // becomes its root and back does not return here.
                        Intent mainIntent = Intent.makeRestartActivityTask(new Intent(HomeScreenActivityDriver.this, LocateRideDriver.class).getComponent());
                        mainIntent.putExtra("data",requestResult);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        CommonUtill.print("I am here error3");
                        CommonUtill.showTost(HomeScreenActivityDriver.this, resultJson.getString("comment"));
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                }
            }

            // Shows the cancellation popup unless another driver popup is already set.
            if (action == Action.BOOKING_CANCELED) {
                CommonUtill.print("HomeScreenActivityDriver == socketEventListener == BookingCancelled ==" + result.toString());
                if(driverActionDialog == null) {
                    Cancel();
                }
            }

            // Applies the status the server confirms. Online recolors the buttons, stores "online"
            // and sends the position with "0" as the booking id. Anything else recolors, redraws
            // only the driver's own marker, stops the socket and stores "offline".
            if (action == Action.MY_STATUS_CHANGED) {
                CommonUtill.print("HomeScreenActivityDriver == socketEventListener == MY_STATUS_CHANGED ==" + result.toString());
                try {
                    JSONObject receieve = new JSONObject(result.toString());
                    String status=receieve.getString("status");
                    if(status.equalsIgnoreCase("online")){
                        online.setBackgroundColor(Color.parseColor("#55BF38"));
                        offline.setBackgroundColor(Color.parseColor("#88f03030"));
                        Utils.savePreferenceValues(HomeScreenActivityDriver.this, "driveronoff", "online");
                        Log.d("mMessageReceiverS","mMessageReceiver");
                        if(mLastLocation!=null && !TextUtils.isEmpty(getSharedPreferences("minetro_pref",
                                Context.MODE_PRIVATE).getString("useremaildata",""))){
                            if(bookingtype.equalsIgnoreCase("advance")){
                                SocketHelper.getInstance(HomeScreenActivityDriver.this).UserLocationChange(userJson.getString("id"),""+mLastLocation.getLatitude(),""+mLastLocation.getLongitude(),userJson.getString("type"),"0");
                            }
                            else
                            {
                                CommonUtill.print("here print4");
                                SocketHelper.getInstance(HomeScreenActivityDriver.this).UserLocationChange(userJson.getString("id"),""+mLastLocation.getLatitude(),""+mLastLocation.getLongitude(),userJson.getString("type"),"0");
                            }
                        }

                    }else{
                        offline.setBackgroundColor(Color.parseColor("#f03030"));
                        online.setBackgroundColor(Color.parseColor("#8855BF38"));
                        if(googleMap!=null) {
                            googleMap.clear();
                            if(mLastLocation!=null) {
                                MarkerOptions FixDropOff = new MarkerOptions().
                                        position(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                                FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                                googleMap.addMarker(FixDropOff);
                            }
                        }

                        // Stopping the socket here means the next online attempt goes through
                        // connectWithSocket again.
                        SocketHelper.getInstance(HomeScreenActivityDriver.this).stopConnection();
                        Utils.savePreferenceValues(HomeScreenActivityDriver.this, "driveronoff", "offline");
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }




        }
    };

    /**
     * Creates a pool of up to five streams on the alarm stream and starts loading the alert.
     * GIF_LOADER plays soundId, and onDestroy releases the pool.
     */
    public void play_audio() {
         sp = new SoundPool(5, AudioManager.STREAM_ALARM, 0);
        soundId = sp.load(this, R.raw.arrival_request, 1);
    }

    /**
     * Does nothing in the background; onPostExecute runs on the main thread and plays the alert
     * once at full volume, with no loop and normal rate. Each play needs a new instance because an
     * AsyncTask executes only once.
     */
    public class GIF_LOADER extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            sp.play(soundId, 1, 1, 0, 0, 1); //(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate):
        }
    }
    /**
     * Bound by the advance dialog to its layout's date and time views.
     */
    CustomTextView booking_advance_date,booking_advance_time;
    String advance_booking_time="";

    /**
     * Builds the advance-booking variant. It follows the same flow as Dialog_calendar_time, with a
     * different layout and button ids, no payment line, and the frames shown in the img field.
     * Here the dialog is shown before its dismiss listener is attached.
     */
    public void Dialog_calendar_time_Advance() {
        Load_Second = new Dialog(this);
        Load_Second.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Load_Second.setContentView(R.layout.dialog_advance_booking);
        Load_Second.setCanceledOnTouchOutside(false);
        Load_Second.setCancelable(false);
        Load_Second.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       img = (ImageView) Load_Second.findViewById(R.id.img);
        second_ticker = (CustomTextView) Load_Second.findViewById(R.id.second_ticker);
        decline =(CustomTextView) Load_Second.findViewById(R.id.decline_advance);
        accept = (CustomTextView) Load_Second.findViewById(R.id.accept_advance);
        booking_customer_name = (CustomTextView) Load_Second.findViewById(R.id.booking_customer_name);
        booking_drop = (CustomTextView) Load_Second.findViewById(R.id.booking_drop);
        booking_comment = (CustomTextView) Load_Second.findViewById(R.id.booking_comment);
        booking_advance_time = (CustomTextView) Load_Second.findViewById(R.id.booking_advance_time);
        booking_advance_date = (CustomTextView) Load_Second.findViewById(R.id.booking_advance_date);

        accept.setBackgroundColor(Color.parseColor("#55BF38"));
        new GIF_LOADER().execute();


        // Same decline path as in the instant dialog.
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject receieve = null;
                try {
                    receieve = new JSONObject(requestResult);
                    SocketHelper.getInstance(HomeScreenActivityDriver.this).Reject_Ride(receieve.getString("booking_id"),userJson.getString("id"),customerid);
                    handler1.removeCallbacks(runnable1);
                    handler.removeCallbacks(runnable);
                    timer.cancel();
                    if(Load_Second != null) {
                        Load_Second.dismiss();
                    }
                    Load_Second = null;
                    LoadDialog = true;
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                }

            }

        });
        // Same accept path as in the instant dialog; navigation again waits for ACCEPT_REQUEST.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject receieve = null;
                try {
                    receieve = new JSONObject(requestResult);
                    booking_id = receieve.getString("booking_id");
                    try {
                        SocketHelper.getInstance(HomeScreenActivityDriver.this).Accept_Ride(booking_id, userJson.getString("id"), customerid,bookingtype,userJson.getString("car_type"),DateTimeHandler.convertDateUTCtoLocal(receieve.getString("booking_time"),"yyyy-MM-dd HH:mm:ss"));
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    handler1.removeCallbacks(runnable1);
                    handler.removeCallbacks(runnable);
                    timer.cancel();
                    if(Load_Second != null) {
                        Load_Second.dismiss();
                    }Load_Second = null;
                    LoadDialog = true;

                } catch (JSONException e) {
                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                }

            }

        });

        handler = new Handler();

        final int[] imageArray = {R.drawable.load_1, R.drawable.load_2,
                R.drawable.load_3, R.drawable.load_4,
                R.drawable.load_5, R.drawable.load_6,
                R.drawable.load_7, R.drawable.load_8,
                R.drawable.load_9, R.drawable.load_10,
                R.drawable.load_11, R.drawable.load_12,
                R.drawable.load_13, R.drawable.load_14,
                R.drawable.load_15, R.drawable.load_16,
                R.drawable.load_17, R.drawable.load_18,
                R.drawable.load_19, R.drawable.load_20,
                R.drawable.load_21, R.drawable.load_22,
                R.drawable.load_23, R.drawable.load_24,
                R.drawable.load_25, R.drawable.load_26,
                R.drawable.load_27, R.drawable.load_28,
                R.drawable.load_29, R.drawable.load_30,
                R.drawable.load_31, R.drawable.load_32,
                R.drawable.load_33, R.drawable.load_34,
                R.drawable.load_35, R.drawable.load_36,
                R.drawable.load_37, R.drawable.load_38,
                R.drawable.load_39, R.drawable.load_40,
                R.drawable.load_41, R.drawable.load_42,
                R.drawable.load_43, R.drawable.load_44,
                R.drawable.load_45, R.drawable.load_46,
                R.drawable.load_47, R.drawable.load_48};

        // Same 48-frame loop at 230 ms per frame.
        runnable = new Runnable() {

            int i = 0;

            @Override
            public void run() {
                img.setImageResource(imageArray[i]);
                i++;
                if (i > imageArray.length - 1) {
                    i = 0;

                }
                handler.postDelayed(this, 230);
            }
        };

        handler.postDelayed(runnable, 0);

        handler1 = new Handler();
        // Same 15 s countdown, ending in dismissal.
        runnable1 = new Runnable() {
            int j = 15;

            @Override
            public void run()
            {
                if(j < 10){

                    second_ticker.setText("0 : 0" + j);
                }
                else{
                    second_ticker.setText("0 : " + j);
                }

                --j;
                if (j<0)

                {

                    if(Load_Second != null) {
                        Load_Second.dismiss();
                    }
                    Load_Second = null;
                    LoadDialog = true;

                }

                handler1.postDelayed(this, 950);
            }
        };

        handler1.postDelayed(runnable1, 0);


        // Restarts every 3000 ms to replay the alert; the 230 ms ticks do nothing.
        timer = new CountDownTimer(3000, 230)
        {
            public void onTick(long millisUntilFinished)
            {

            }
            public void onFinish() {
                try {
                    new GIF_LOADER().execute();
                    timer.start();

                } catch (java.lang.Exception e) {
                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                }
            }
        }.start();

        if (!isFinishing()) {
            Load_Second.show();
        }
        Load_Second.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler1.removeCallbacks(runnable1);
                handler.removeCallbacks(runnable);
                timer.cancel();
                Load_Second = null;
                LoadDialog = true;
            }
        });
    }
    /**
     * On leaving the screen, clears CURRENT_SCREEN, removes the driver from the socket and closes
     * any open request dialog, freeing the slot. onResume logs in again if the driver is stored
     * online.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Constants.CURRENT_SCREEN = "";
        try {
            JSONObject userJson = new JSONObject(getSharedPreferences("minetro_pref",
                    Context.MODE_PRIVATE).getString("useremaildata",""));
            SocketHelper.getInstance(this).removeUser(userJson.getString("id"));
        } catch (JSONException e) {
            CommonUtill.printLog("Error:",Log.getStackTraceString(e));
        }
        if(Load_Second != null && Load_Second.isShowing()) {
            Load_Second.dismiss();
            Load_Second = null;
            LoadDialog = true;
        }
    }

    /**
     * Every return to the screen does the following: it checks GPS and permission again, restores
     * status and button colors from the preference, reconnects if online, and requests fresh user
     * data. It then registers the socket and connectivity listeners, starts LocationService and
     * cancels notification id 14.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtill.print("onResume ===");
        Constants.DIALOG_TYPE=0;
        Constants.CURRENT_SCREEN = HomeScreenActivityDriver.class.getName();
        isAllRequirePermission();
        preferences_on_off = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        if (preferences_on_off.getString("driveronoff", "").equalsIgnoreCase("online")) {
            status = "online";
            online.setBackgroundColor(Color.parseColor("#55BF38"));
            offline.setBackgroundColor(Color.parseColor("#88f03030"));
            connectWithSocket();
        } else {
            status = "offline";
            offline.setBackgroundColor(Color.parseColor("#f03030"));
            online.setBackgroundColor(Color.parseColor("#8855BF38"));
        }
        GET_ALL_USER_DATA();
        // Registers this screen's socket listener so that socket events come here while it is
        // visible.
        SocketHelper.getInstance(this).setListener(this,socketEventListener);
        MyApplication.getInstance().setConnectivityListener(this);
        service_intent_driver = new Intent(this, LocationService.class);
        startService(service_intent_driver);
        Context context=getApplicationContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(14);

    }

    /**
     * Checks GPS first, then location permissions, and shows the dialog for the first check that
     * fails; it returns true only when both pass. onResume calls it only for the dialog.
     */
    private boolean isAllRequirePermission() {

        boolean result=false;

        if (!NetworkUtill.isGPSEnabled(getApplicationContext())) {
            AppUtill.openAlertMessageNoGps(HomeScreenActivityDriver.this,dialogCallback);
        }else if (!PermissionUtill.hasPermissions(HomeScreenActivityDriver.this, LOCATION_PERMISSIONS)) {
            AppUtill.openPermissionDialog(HomeScreenActivityDriver.this, dialogCallback, DialogCallback.Action.LOCATION_PERMISSION);
        }else {
            result=true;
        }
        return  result;
    }
    LinearLayout check_connection_layout_home_driver;
    /**
     * Applies the current connectivity to the banner and drawer once at startup.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);

    }

    /**
     * Offline shows the banner, locks the drawer closed and dismisses any progress dialog. Online
     * hides the banner and unlocks the drawer only if the banner was visible, so a banner that was
     * never shown leaves the drawer's lock mode untouched.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_home_driver.getVisibility() == View.VISIBLE) {
                check_connection_layout_home_driver.setVisibility(View.GONE);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        } else {
            check_connection_layout_home_driver.setVisibility(View.VISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Called through the connectivity listener set on MyApplication in onResume.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    /**
     * Requests the full driver record with the id and type cached from preferences; resultCallback
     * stores it and refreshes the screen. With no cache, iduser is null, and JSONObject.put with a
     * null value leaves that key out.
     */
    public void GET_ALL_USER_DATA() {
        JSONObject data = new JSONObject();
        try {
            data.put("id_user", iduser);
            data.put("user_type",type);
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_ALL_USER_DATA);
            input.putSerializable("action", ResultCallback.Action.GET_ALL_USER_DATA_ACTION);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(HomeScreenActivityDriver.this)) {
                new RequestWithJSON(HomeScreenActivityDriver.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(HomeScreenActivityDriver.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:",Log.getStackTraceString(e));
        }
    }

    /**
     * Shows a cancelable connection-error dialog; its button only closes it.
     */
    public void No_NetworkConnection() {
        final Dialog Try_again_Dialog = new Dialog(this);
        Try_again_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Try_again_Dialog.setContentView(R.layout.connection_error_dialog);
        Try_again_Dialog.setCanceledOnTouchOutside(false);
        Try_again_Dialog.setCancelable(true);
        Try_again_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        CustomTextView try_again = (CustomTextView) Try_again_Dialog.findViewById(R.id.try_again);
        CustomTextView dialogMsg = (CustomTextView) Try_again_Dialog.findViewById(R.id.dialog_msg);
        ImageView dialogImg = (ImageView) Try_again_Dialog.findViewById(R.id.dialog_img);

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Try_again_Dialog.dismiss();

            }
        });
        Try_again_Dialog.show();

    }

    /**
     * Type 16 retries the socket login; type 18 shows the advance-ride popup unless one is already
     * set. Other types are ignored.
     */
    private void HandleDialogFromNotification(Bundle data){
        CommonUtill.print("IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII");
        if(data.getInt("type", 0)== 16){
            connectWithSocket();
        }
        if(data.getInt("type",0)==18){
            String title = getResources().getString(R.string.booking);
            String message = getResources().getString(R.string.advance_ride_start_msg);
            if(driverActionDialog == null) {
                tenCreditPopUp(message, title);
            }
        }
    }
    /**
     * Non-null while a driver popup exists; the socket and notification handlers skip new popups
     * while it is set.
     */
    Dialog driverActionDialog =null;

    /**
     * Shows the given title and message with a single button. Closing it in any way clears
     * driverActionDialog and opens LocateRideDriver.
     */
    public void tenCreditPopUp(String msg,String title) {
        driverActionDialog = new Dialog(this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);
        header_text.setText(title);
        dummy_msg.setText(msg);
        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverActionDialog.dismiss();
            }
        });
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                driverActionDialog=null;
                Intent intent = new Intent(HomeScreenActivityDriver.this, LocateRideDriver.class);
                startActivity(intent);
            }
        });
        driverActionDialog.show();

    }

    /**
     * Shows the fixed cancellation message. Unlike tenCreditPopUp, no dismiss listener clears
     * driverActionDialog here.
     */
    public void Cancel() {
        driverActionDialog = new Dialog(this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);
        header_text.setText(getResources().getString(R.string.booking_cancel));
        dummy_msg.setText(getResources().getString(R.string.your_booking_cancel));
        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(driverActionDialog!=null)
                    driverActionDialog.dismiss();
            }
        });

        // Shown only when the activity is not finishing and the dialog is not already visible.
        if (!isFinishing() && driverActionDialog != null &&  !driverActionDialog.isShowing()) {

            driverActionDialog.show();

        }
    }

    /**
     * Routes answers from the shared AppUtill dialogs: YES goes to yesButtonClicked, NO to
     * noButtonClicked, and CANCEL does nothing.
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

        // Refusing GPS or location permission closes the screen.
        private void noButtonClicked(Action action) {
            if (action == Action.GPS || action == Action.LOCATION_PERMISSION) {
                finish();
            }
        }

        // EXIT stops the socket and the location service before finishing. LOGOUT deletes points,
        // cancels notifications, removes the user from the socket, empties both cached records and
        // booking_pref, and then calls the logout web service. GPS and permission answers open the
        // matching system settings.
        private void yesButtonClicked(Action action) {
            if (action == Action.EXIT) {
                SocketHelper.getInstance(HomeScreenActivityDriver.this).stopConnection();
                if(service_intent_driver != null){
                    stopService(service_intent_driver);
                }
                finish();
            } else if (action == Action.LOGOUT) {
                clearDbPath();
                NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                JSONObject userData = null;
                try {
                    userData = new JSONObject(getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("useremaildata",""));
                    SocketHelper.getInstance(HomeScreenActivityDriver.this).removeUser(userData.getString("id"));
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                // The cache is emptied before the server reply, so a failed logout request still
                // leaves no stored record.
                Utils.savePreferenceValues(HomeScreenActivityDriver.this, "useremaildata", "");
                Utils.savePreferenceValues(HomeScreenActivityDriver.this, "userimagedata", "");
                getApplicationContext().getSharedPreferences("booking_pref",MODE_PRIVATE).edit().clear().commit();
                logoutWebServices();
            } else if (action == Action.GPS) {
                AppUtill.openLocationSettingActivity(HomeScreenActivityDriver.this);
            } else if (action == Action.LOCATION_PERMISSION || action==Action.IMAGE_PERMISSION) {
                AppUtill.openPermissionSettingActivity(HomeScreenActivityDriver.this);
            }
        }
    };

    /**
     * Only the Object overload acts; the Bundle and String overloads are empty.
     */
    ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(String result, Action action) {

        }

        @Override
        public void onResult(Object result, Action action) {

            // The progress dialog is dismissed first for every reply; a status other than
            // "success" is otherwise ignored.
            if(pd != null && pd.isShowing()){
                pd.dismiss();
            }

            if (result != null) {
                CommonUtill.print("RESULT ==" + result);
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    String message = resultJson.getString("message");
                    if (status.equalsIgnoreCase("success")) {
                        // Shows the server message and stores the returned data under
                        // "userimagedata" for getImage.
                        if (action == Action.EDIT_USER_IMAGE) {
                            JSONObject data = resultJson.getJSONObject("data");
                            Utils.showToastS(HomeScreenActivityDriver.this, message);

                            Utils.savePreferenceValues(HomeScreenActivityDriver.this, "userimagedata","");
                            Utils.savePreferenceValues(HomeScreenActivityDriver.this,"userimagedata",data.toString());
                        }

                        // Caches the record under both keys, then updates the rating, credits,
                        // Driver_status, expiry line and badges from it.
                        if(action == ResultCallback.Action.GET_ALL_USER_DATA_ACTION){
                            JSONObject userJson = resultJson.getJSONObject("data");
                            Utils.savePreferenceValues(HomeScreenActivityDriver.this,"userimagedata","");
                            Utils.savePreferenceValues(HomeScreenActivityDriver.this,"useremaildata","");
                            Utils.savePreferenceValues(HomeScreenActivityDriver.this,"userimagedata",userJson.toString());
                            Utils.savePreferenceValues(HomeScreenActivityDriver.this,"useremaildata",userJson.toString());
                            Float credits =  Float.valueOf(userJson.getString("credits"));
                            Float rating = Float.valueOf(userJson.getString("rating"));
                            ratingBar1.setRating(rating);
                            String new_credits = (NumberFormat.getNumberInstance(Locale.US).format(credits));
                            Driver_status = userJson.getString("status");
                            if (userJson.has("extended_period") && userJson.getString("extended_period").equalsIgnoreCase("off")) {
                                amount_due.setVisibility(View.GONE);
                                gender_and_date.setText(gender + ", " + getResources().getString(R.string.expiry_on) + " " + expiry_date);
                            }else if (userJson.has("extended_period")){
                                gender_and_date.setText(gender + ", " + getResources().getString(R.string.extended_expiry_on) + " " + expiry_date);
                                amount_due.setVisibility(View.VISIBLE);
                                amount_due.setText(getResources().getString(R.string.amount_due) + " " + userJson.getString("owed_amount")+ " " + getResources().getString(R.string.khr));
                            }else{
                                gender_and_date.setText(gender + ", " + getResources().getString(R.string.expiry_on) + " " + expiry_date);
                            }
                            // A Float parsed from text, widened into the double field that Online
                            // checks.
                            credit_value =  Float.valueOf(userJson.getString("credit_value"));
                            String new_credits1 = (NumberFormat.getNumberInstance(Locale.US).format(credit_value));
                            // Online and OFFline each act only when the stored state differs. So a
                            // positive credit may move an offline driver online, and zero or less
                            // moves an online driver offline; otherwise both do nothing.
                            if(credit_value>0.00) {
                                Online();
                            }else {
                                OFFline();
                            }

                            points_value.setText(new_credits1);
                            ten_credit.setText(new_credits);
                            unreadNotify=userJson.getInt("unread_notify");
                            pending_ride=userJson.getInt("pending_ride");
                            if(unreadNotify >0){
                                notify_layout.setVisibility(View.VISIBLE);
                                notify_count.setText(""+ unreadNotify);
                            }
                            else {
                                notify_layout.setVisibility(View.GONE);
                            }
                        }

                         // Completes logout once the server confirms: stops the socket, clears
                         // booking_pref and opens LoginActivity.
                         if (action == Action.ACTION_LOGOUT) {
                             SocketHelper.getInstance(HomeScreenActivityDriver.this).stopConnection();
                             getSharedPreferences("booking_pref",MODE_PRIVATE).edit().clear().commit();
                             Intent logoutIntent = new Intent(HomeScreenActivityDriver.this, LoginActivity.class);
                             startActivity(logoutIntent);
                             finish();
                         }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }
    };
    /**
     * Sends the position to the socket when CommonUtill.distance since the previous broadcast is
     * 10 or more. previousLocation updates on every call, so two steps of 6 each send nothing. The
     * first call compares a point with itself and sends nothing. Advance bookings send "0" as the
     * booking id; other bookings send booking_id.
     */
    public void locationUpdate(){
        Location currentLocation=new Location("");
        Double displacement = 0.00;
        if(mLastLocation!=null){
            currentLocation.setLatitude(mLastLocation.getLatitude());
            currentLocation.setLongitude(mLastLocation.getLongitude());
            if(previousLocation==null){
                previousLocation=currentLocation;
            }
            displacement = CommonUtill.distance(previousLocation.getLatitude(),previousLocation.getLongitude(),currentLocation.getLatitude(),currentLocation.getLongitude());
            previousLocation=currentLocation;
            if(displacement>=10){
                try {
                    if(bookingtype.equalsIgnoreCase("advance")){
                        SocketHelper.getInstance(HomeScreenActivityDriver.this).UserLocationChange(userJson.getString("id"),""+mLastLocation.getLatitude(),""+mLastLocation.getLongitude(),userJson.getString("type"),"0");
                    }
                    else
                    {
                        CommonUtill.print("here print3");
                        SocketHelper.getInstance(HomeScreenActivityDriver.this).UserLocationChange(userJson.getString("id"),""+mLastLocation.getLatitude(),""+mLastLocation.getLongitude(),userJson.getString("type"),booking_id);
                    }
                } catch (JSONException e) {
                   CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                }
            }
        }

    }
    /**
     * Position from the previous locationUpdate call; null until the first call.
     */
    Location previousLocation=null;
    int i =0;
    /**
     * Unregisters both receivers, stops LocationService and releases the SoundPool that holds the
     * alert sound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtill.print("onDestroyonDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if(service_intent_driver != null){
            stopService(service_intent_driver);
        }

        sp.release();
    }
}
