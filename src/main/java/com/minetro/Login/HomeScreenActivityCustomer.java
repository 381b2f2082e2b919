/*
 * Drives the customer booking screen. Map camera moves and GPS broadcasts fill the pickup or
 * drop-off coordinate views, and geocoding tasks turn those points into place names. A vehicle
 * wheel leads to fare, route and taxi company requests. Booking runs check, then a socket
 * validation; its VALIDATE_BOOKING_REQUEST reply leads to requestForRide, which either opens the
 * driver search screen or, for an advance ride, shows a confirmation and posts the ride over the
 * socket. Web replies return through resultCallback and socket events through socketEventListener,
 * and both switch on an action. pickOrDrop, mode, bookingType, Cash_Option and the promo fields
 * are state that all these paths share.
 */
package com.minetro.Login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import com.minetro.others.Urls;
import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.LocationService;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ChooseImageActivity;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.Constants;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomRadioButton;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import com.minetro.util.NetworkUtill;
import com.minetro.webservices.RequestWithForm;
import com.minetro.webservices.RequestWithJSON;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Home screen activity for customers. It receives its own clicks, navigation drawer selections,
 * Google API client connection results, location updates, the map-ready callback and connectivity
 * changes.
 *
 * Customer home screen. It shows the map with the pick-up pin, draws nearby drivers from socket
 * updates, and handles booking, promo, favourite and profile results.
 *
 * Customer home screen. It picks pickup and drop-off points by panning a map under a fixed pin,
 * and sends ride requests either straight to driver search or, for advance bookings, over the
 * socket.
 *
 * Customer home screen: a map with pickup and drop-off markers, a navigation drawer, and a
 * cash/promo/note tab for the booking. Pickup and drop-off coordinates are kept as text in the
 * pickUpLat/pickUpLong and dropOffLat/dropOffLong views, and an empty latitude text means that
 * point is not set.
 *
 * Customer home screen. It tracks the chosen payment mode in Cash_Option, checks promo codes
 * against that mode, and asks the socket service to validate the ride before booking.
 */
public class HomeScreenActivityCustomer extends FragmentActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {

    //------------------------------HomeScreen------------------------------------//

    CustomTextView book;
    /**
     * min_amount and currency are hidden when a point is cleared or a new vehicle is chosen. They
     * become visible again only after a successful chargeResult or chargeAllResult, so a range on
     * screen comes from the latest successful fare reply.
     */
    CustomTextView currency;
    CustomTextView min_amount;
    /**
     * txtEstimatedFair holds only the label text. The numeric range is written separately into
     * min_amount in the form "min-max ".
     */
    CustomTextView txtEstimatedFair;
    /**
     * Cancel and Confirm are looked up again inside Dialog_calendar_time_Advance each time that
     * dialog is built. requestForRide therefore has to call that method before it attaches click
     * listeners to them.
     */
    CustomTextView Cancel;
    CustomTextView Confirm;
    /**
     * btnDismissForgotPassword closes the tuk tuk selection dialog built by selectTaxiCompany2. It
     * is reassigned every time that dialog is created.
     */
    CustomTextView btnDismissForgotPassword;
    /**
     * googleMap stays null until onMapReady delivers it. The location receiver, the pin socket
     * handler and the gps button test for null before they use it.
     */
    GoogleMap googleMap;
    /**
     * mGoogleApiClient is built once in onCreate, connected in onStart and disconnected in onStop.
     * The getLastLocation calls made on it across this class need it to be connected.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * This request is set to high accuracy with a 5 second interval and a 1 second fastest
     * interval.
     */
    LocationRequest mLocationRequest;
    TextView customer_name;
    /**
     * The coordinate views hold decimal text, such as "11.55". Wherever a LatLng is needed, these
     * views are parsed back with Double.valueOf or Double.parseDouble.
     */
    TextView pickUpLocation;
    TextView pickUpLat;
    TextView pickUpLong;
    TextView DropOffLocation;
    TextView dropOffLat;
    TextView dropOffLong;
    /**
     * linear_Layout_now opens the date and time picker, which decides between a current and an
     * advance booking.
     */
    LinearLayout linear_Layout_now;
    /**
     * cash_tab is made visible only after both place names are non-empty, and this is rechecked
     * after every pickup or drop-off change. A successful advance booking reply hides it again.
     */
    LinearLayout cash_tab;
    LinearLayout llCash;
    LinearLayout llCash2;
    LinearLayout llCash3;
    /**
     * selectedMarker is the pin image fixed over the map centre. GetAddress_Asyntask writes its
     * result only while this pin is VISIBLE, so hiding the pin with the gps button, or when a
     * route is drawn, freezes the text fields.
     */
    ImageView selectedMarker;
    ImageView gpslocation;
    ImageView navigation;
    ImageView crossMarkPickUp;
    ImageView crossMarkDropOff;
    ImageView dialog_dismiss;
    ImageView glide_image_show;
    Dialog dialogSelectTuktuk;
    Dialog Advance_booking_Dialog;
    ImageView item1;
    ImageView item2;
    ImageView item3;
    ImageView item4;
    ImageView item5;
    ImageView item6;
    /**
     * mLastLocation is refreshed from the fused provider on connect and in several click handlers.
     * connectWithSocket does nothing while it is null.
     */
    Location mLastLocation;
    /**
     * prevLocation is the last driver position processed from a CHANGE_PIN_RESULT array. It
     * persists across socket replies and supplies the start point for each marker's bearing.
     */
    Location prevLocation;
    /**
     * TaxicompanyList1 holds plain names: the two tuk tuk entries added in onCreate, plus "Others"
     * once the server reports it. TaxicompanyList holds the company JSON objects from the most
     * recent companyResult.
     */
    ArrayList<String> TaxicompanyList1;
    ArrayList<JSONObject> TaxicompanyList;
    LinearLayout check_connection_layout_home_customer;
    /**
     * FixpickUp and FixDropOff are the marker options last added for the fixed pickup and
     * drop-off. When either is non-null, the cross and row click handlers clear the map and redraw
     * it.
     */
    MarkerOptions FixpickUp;
    MarkerOptions FixDropOff;
    RecyclerAdapterForSelectTaxiCompany selectTaxiAdapter;
    /**
     * schedule_slide_layout and schedule_slide_count show the pending ride badge in the drawer.
     * They are filled from pending_ride each time the drawer opens.
     */
    RelativeLayout schedule_slide_layout;
    ImageView wheel_center;
    FrameLayout image_framelayout;
    RelativeLayout wheel_relativelayout;
    /**
     * circle_relativelayout is the vehicle wheel. The wheel click shows it only after both points
     * are set, and Taxi and Taxi_ALL hide it again.
     */
    RelativeLayout circle_relativelayout;
    CustomTextView schedule_slide_count;
    /**
     * The favourite stars mirror favouriteBooleanPickUp and favouriteBooleanDropOff. Each path
     * that changes one of those flags also sets the matching drawable.
     */
    ImageView favourite_star_pick_up;
    ImageView favourite_star_drop_off;
    /**
     * promo gates the payment-mode warning in check. While it is true, a promo whose payment mode
     * differs from Cash_Option opens PromoConfirm. Accepting that warning sets promo to false, so
     * check goes on to validation.
     */
    boolean promo = true;
    /**
     * supportMapTouchFragment is the map fragment found in mapcreation. It is handed to
     * MapStateListener so touches on the fragment can be tracked.
     */
    TouchableMapFragment supportMapTouchFragment;
    TextView select_vehicle;
    /**
     * Calendar_TimePicker is rebuilt every time the now/later tab is tapped. Its listeners close
     * over the views of that particular instance.
     */
    android.app.Dialog Calendar_TimePicker;
    /**
     * dialog_select_taxi is created by selectTaxiCompany1 and shown by companyResult when the
     * company list arrives. selecteTaxiCompany3 and selecteTaxiCompany4 dismiss it, so
     * selectTaxiCompany1 must have run before either of them.
     */
    Dialog dialog_select_taxi;
    private NumberPickerView mPickerViewH;// Hour
    private NumberPickerView mPickerViewM;//Minute
    private NumberPickerView mPickerViewD;//am or pm
    /**
     * radiogroup and the two customised radio buttons belong to the tuk tuk dialog. The first
     * button selects car type "4", and any other choice selects "5".
     */
    RadioGroup radiogroup;
    /**
     * radio_pm decides whether 12 is added to the picked hour when the booking time is confirmed.
     */
    RadioButton radio_pm;
    RadioButton radio_am;
    RadioButton radioButtonCustomized1;
    RadioButton radioButtonCustomized2;
    /**
     * preferences and preferencesimage both point at the "minetro_pref" file and are set in
     * getAndSetCustomername and getImage. requestForRide, check and connectWithSocket read them,
     * so those methods need onCreate to have run first.
     */
    SharedPreferences preferences;
    SharedPreferences preferencesimage;
    /**
     * Hour_full_day keeps the 0-23 hour read by initTime. It is used only to preselect AM or PM.
     */
    int Hour_full_day;
    /**
     * manager is the system LocationManager. mMessageReceiver reads it to test whether the GPS
     * provider is enabled before moving the camera.
     */
    private LocationManager manager;
/**
 * dialogShownOnce stops openPermissionDialog from stacking a second dialog when onCreate and
 * onResume both ask for the permission. The dismiss listener resets it.
 */
private Boolean dialogShownOnce = false;
    /**
     * latitudeOnConnect and longitudeOnConnect hold the fix taken in onConnected. They are passed
     * as extras to the pickup, drop-off and favourite screens, and stay 0.0 until a fix arrives.
     */
    double latitudeOnConnect;
    double longitudeOnConnect;
    /**
     * drawer is locked closed while Check_Error reports no network, and unlocked again once a
     * connection is reported.
     */
    DrawerLayout drawer;
    RelativeLayout relativelayout_favourite;
    RelativeLayout relativelayout_ten_credit_customer;
    RelativeLayout relativelayout_language;
    RelativeLayout relativelayout_profile;
    RelativeLayout relativelayout_manage_card;
    RelativeLayout relativelayout_customer_gift_sharing;
    RelativeLayout relativelayout_contact_us;
    RelativeLayout relativelayout_about_us;
    RelativeLayout relativelayout_driver_promo;
    RelativeLayout relative_layout_notification_driver;
    RelativeLayout relative_layout_schedule;
    RelativeLayout relative_layout_history_customer;
    RelativeLayout relative_logout;
    /**
     * userJsonimage is parsed from "userimagedata" in getImage and supplies the profileImage path.
     */
    JSONObject userJsonimage;
    /**
     * type and iduser come from the stored user JSON in getAndSetCustomername. They are sent with
     * image uploads, promo checks, favourites and logout.
     */
    String type;
    /**
     * mAdapter and pager1 drive the seven-day strip inside the time picker dialog.
     */
    private ViewPagerAdapter mAdapter;
    ViewPager pager1;
    ArrayList<String> id_user;
    /**
     * The four favourite lists are parallel. getFevResult appends one entry to each list per
     * server item, so index i refers to the same place in every list, including
     * favouriteListLatLng.
     */
    ArrayList<String> favouriteLocationList;
    ArrayList<String> favouriteListIdList;
    ArrayList<Double> favouriteLatList;
    ArrayList<Double> favouriteLngList;
    ArrayList<LatLng> favouriteListLatLng;
    CircleImageView profile_image;
    /**
     * pd is the single shared progress dialog. Requests show it, and resultCallback dismisses it
     * on every reply. The validation reply handler and Check_Error also dismiss it, the latter
     * when the network drops.
     */
    ProgressDialog pd;
    /**
     * imageFilePP and imagePath hold the locally chosen profile picture between onActivityResult
     * and webServicesForImageChange.
     */
    File imageFilePP;
    String imagePath;
    /**
     * service_intent_customer is set only when onConnected starts LocationService. onDestroy stops
     * the service only when this field is non-null.
     */
    Intent service_intent_customer;
    /**
     * checkpromocode becomes true when the user accepts the promo mode warning in PromoConfirm.
     */
    Boolean checkpromocode = false;
    /**
     * This request code matches the only case that onRequestPermissionsResult handles.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;
    RelativeLayout rlPickUp, rlDropOff;
    /**
     * placeIdPickUp and placeIdDropOff are the server ids of favourite places. They are filled by
     * pickupResult, dropOffResult or a favourite pick result, and sent when a filled star is
     * tapped to delete the favourite.
     */
    String placeIdPickUp;
    String placeIdDropOff;
    String iduser;
    /**
     * mode tells the gps button whether a route is drawn. Only the value 13 changes that button's
     * behaviour.
     */
    int mode;
    /**
     * Google_country and Google_code come from GetCountryCode_Asyntask. The code is also saved as
     * the "countrycode" preference.
     */
    String Google_country;
    String Google_code;
    /**
     * address, city and country are filled by the geocode tasks. address joins the long names of
     * the first two address components.
     */
    String address;
    String city;
    String country;



    /**
     * centerOfMap is the camera target from the last camera change. The socket handlers resend the
     * pin only once it is non-null, that is, after the camera has moved at least once.
     */
    LatLng centerOfMap;

    /**
     * userJson is the stored user record parsed in getAndSetCustomername and replaced by each
     * successful user data reply. It stays null if nothing is stored.
     */
    JSONObject userJson = null;
    /**
     * mMessageReceiver handles location broadcasts on "ten.vehicle.location.action". It centres
     * the map once and forwards the customer's movement to the socket.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                double latitude = intent.getDoubleExtra("lat", 0.0);
                double longitude = intent.getDoubleExtra("long", 0.0);
                // The camera is moved only when the map exists and the GPS provider is on. In
                // every case the broadcast still feeds the displacement check below.
                if (googleMap != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Center the map on the first received location only
                    if (init == 0) {
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        // The coordinates are written with Java's default double formatting, so a
                        // later Double.valueOf reads back the same value.
                        String StrpickUpLat = "" + latitude;
                        String StrpickUpLong = "" + longitude;
                        CommonUtill.print("Here i amHere i am5");
                        pickUpLat.setText(StrpickUpLat);
                        pickUpLong.setText(StrpickUpLong);
                        // This task fills only the pickup name and leaves the coordinates just
                        // written untouched.
                        new GetAddress_AsyntaskOnlyForPickUpCondition(new LatLng(latitude, longitude)).execute(new Void[0]);
                    }
                    // init is set only inside the map and GPS branch. If early broadcasts arrive
                    // before the map is ready, the first broadcast after that still centres the
                    // camera.
                    init = 1;
                }
                Location currentLocation = new Location("");
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longitude);
                // On the very first broadcast the previous point is the current one. The
                // displacement is then zero and nothing is sent.
                if (previousLocation == null) {
                    previousLocation = currentLocation;
                }
                double displacement = CommonUtill.distance(previousLocation.getLatitude(), previousLocation.getLongitude(),
                        currentLocation.getLatitude(), currentLocation.getLongitude());
                // The previous point moves forward on every broadcast, not only after a send, so
                // displacement is measured between consecutive broadcasts. For example, three
                // steps of 4 never reach the threshold, even though together they cover 12.
                previousLocation = currentLocation;
                // Send the user's location to the socket only after a displacement of at least 10
                if (displacement >= 10.0) {
                    // The extras are read again here rather than reusing the local doubles; both
                    // hold the same values.
                    SocketHelper.getInstance(HomeScreenActivityCustomer.this).UserLocationChange(userJson.getString("id"),
                            "" + intent.getDoubleExtra("lat", 0.0), "" + intent.getDoubleExtra("long", 0.0),
                            userJson.getString("type"), "0");
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    };
    /**
     * mNotificationReceiver listens on "ten.vehicle.fcm.action". A type extra of 18 shows the
     * advance ride start message, unless another driverActionDialog is already open; dismissing
     * the message opens Activity_Book.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The log reads getIntExtra while the test below reads getExtras().getInt. Both see
            // the same "type" value, defaulting to 0.
            CommonUtill.print("mNotificationReceiver ==" + intent.getIntExtra("type", 0));
            if (intent.getExtras().getInt("type", 0) == 18) {
                String title = getResources().getString(R.string.booking);
                String message = getResources().getString(R.string.advance_ride_start_msg);
                if (driverActionDialog == null)
                    tenCreditPopUp(message, title);
            }
        }
    };
    /**
     * unreadNotify and pending_ride come from the user data reply and drive the drawer badges. A
     * RESULT_OK from the DRIVER_REQUEST screen adds one to pending_ride locally.
     */
    int unreadNotify = 0, pending_ride = 0;
    Location previousLocation = null;
    /**
     * LANGUAGE is the request code for the language screen. A RESULT_OK from that screen restarts
     * this activity.
     */
    final int LANGUAGE = 3333;
    /**
     * alert makes sure buildAlertMessageNoGps shows only one GPS dialog at a time. Both buttons of
     * that dialog set it back to null.
     */
    AlertDialog alert = null;
    /**
     * driver is only ever "0" here and is passed as the driver argument of customerPostRide.
     */
    String driver = "0";
    /**
     * ACTIVE is the account status from the user data reply. check refuses to book unless it
     * equals "Active", ignoring case, so booking stays blocked until GET_ALL_USER_DATA has
     * answered.
     */
    String ACTIVE = "";
    /**
     * total_cards must be above 0 for the card payment row to change Cash_Option to "card".
     */
    int total_cards = 0;
    int init = 0;
    /**
     * countryCode is the short country name set by GetAddress_AsyntaskOnlyForPickUpCondition.
     */
    String countryCode = "";
    /**
     * PICKUP and DROPOFF are the request codes of the pickup and drop-off search screens.
     */
    int PICKUP = 111;
    int DROPOFF = 222;
    /**
     * onConnected centres the map on the device and fills the pickup only while both of these are
     * null. The GetCountryCode_Asyntask and GetAddress_Asyntask constructors set
     * selectedDropOffLatLng, so that branch runs at most once per activity instance.
     */
    LatLng selectedPickupLatLng = null;
    LatLng selectedDropOffLatLng = null;
    /**
     * A non-empty selectedPlaceNamePickUp wins over the geocoded name in
     * GetAddress_AsyntaskOnlyForPickUpCondition. from records which screen a pick came from, and
     * the value "favourite_list" marks a favourite.
     */
    String selectedPlaceNamePickUp = "",
            selectedPlaceNameDropOff = "",
            from = "";
    /**
     * PROFILE_IMAGE_REQUEST belongs to the local image chooser and Image_From_Edit_Customer to the
     * profile edit screen. onActivityResult treats their results differently: a local file for the
     * first, a server path for the second.
     */
    final int PROFILE_IMAGE_REQUEST = 50;
    final int Image_From_Edit_Customer = 60;
    /**
     * PICKUPFROMFAV is the request code of the favourites screen opened from the drawer. Its
     * result becomes the pickup.
     */
    int PICKUPFROMFAV = 1234;
    /**
     * lPolyline is non-null while a route is drawn. During that time, camera moves do not
     * overwrite the drop-off coordinates and a favourites result is ignored.
     */
    Polyline lPolyline = null;
    /**
     * Cash_Option holds "cash", "credit" or "card" and is sent as cashtype. check is set to
     * "check" when the drop-off cross removes a drawn route.
     */
    String Cash_Option = "cash", check = "";
    /**
     * bookingType is "current" or "advance". booking_time is local time in "yyyy-MM-dd HH:mm:ss"
     * and is reset to now whenever the booking goes back to current.
     */
    String bookingType = "current", booking_time = "";

    /**
     * origin and dest are rebuilt from the coordinate text after a camera move, once both points
     * exist.
     */
    LatLng origin = null, dest = null;
    String booking_id = "";
    /**
     * driverActionDialog holds whichever popup is open. The socket handlers show a new popup only
     * while it is null, and the dismiss listeners of tenCreditPopUp and tenCreditPopUp1 set it
     * back to null. PromoConfirm keeps its own dialog in driverActionDialog1.
     */
    Dialog driverActionDialog = null, driverActionDialog1 = null;
    /**
     * company defaults to "6", which is also the value that "all" and "others" map to.
     */
    String promo_vehicle_type = "", company = "6";
    /**
     * favouriteBooleanPickUp and favouriteBooleanDropOff decide whether a star tap adds a
     * favourite or deletes it.
     */
    Boolean favouriteBooleanPickUp = false, favouriteBooleanDropOff = false;
    /**
     * mMapIsTouched starts true and becomes false only when a touch is released. The camera
     * listener acts when it is false and sets it back to true, so one released gesture produces
     * one geocode. currentLocationpressed blocks that handling after the gps button until a cross
     * or row is tapped.
     */
    Boolean mMapIsTouched = true, currentLocationpressed = false;
    //For differentiating between pick and dropOff while reverse geocoding
    String month_numeric = "", pickOrDrop = "pick";
    /**
     * fixpickUpLatLng and fixDropOffLatLng are working values that are cleared after a route is
     * requested. The _draw copies keep the route end points so FetchShortestPath can redraw the
     * markers.
     */
    LatLng fixDropOffLatLng = null, fixDropOffLatLng_draw = null, fixpickUpLatLng = null, fixpickUpLatLng_draw = null;
    /**
     * shortestPath holds the decoded route points from the last directions reply.
     */
    ArrayList<LatLng> shortestPath = null;

    /**
     * mode is assigned these numbers as literals: 10 by the pickup controls, 11 by the drop-off
     * controls, 12 by the gps button and 13 once selectTaxiCompany1 draws a route.
     */
    final int PICK = 10;
    final int DROP = 11;
    final int CURRENT = 12;
    final int DRAW = 13;
    /**
     * markers holds the driver markers drawn from the last CHANGE_PIN_RESULT array. They are
     * removed before each redraw, and googleMap.clear also takes them off the map.
     */
    List<Marker> markers = new ArrayList<>();

    /**
     * PERMISSIONS lists the storage permissions that are checked before the image chooser opens.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    /**
     * socketEventListener is registered in onResume. Each action is tested by its own if
     * statement, so only the block matching the event's action runs.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {
        @Override
        public void socketResult(Object result, SocketHelper.SocketEventListener.Action action) {
            // CHANGE_PIN_RESULT carries the nearby drivers as a JSON array. Any other JSON value
            // leaves the existing markers on the map.
            if (action == SocketHelper.SocketEventListener.Action.CHANGE_PIN_RESULT) {
                try {
                    if (googleMap != null) {
                        Object json = new JSONTokener(result.toString()).nextValue();
                        if (json instanceof JSONArray) {
                            // The previous reply's markers are removed first, so the map shows
                            // only drivers from the latest array; an empty array clears them all.
                            if (markers != null && !markers.isEmpty()) {
                                for (Marker marker : markers) {
                                    marker.remove();
                                }
                                markers.clear();
                            }
                            JSONArray dataArray = new JSONArray(result.toString());
                            for (int i = 0; i < dataArray.length(); i++) {
                                LatLng point = new LatLng(dataArray.getJSONObject(i).getDouble("lat"),
                                        dataArray.getJSONObject(i).getDouble("long"));
                                MarkerOptions addOption = new MarkerOptions().position(point);
                                // car_type selects the icon: "1" standard, "2" premium, "3"
                                // private, "4" and "5" tuk tuk, "6" van. A missing or unknown
                                // value gets the generic driver marker.
                                if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("1")) {
                                    addOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.standard_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("2")) {
                                    addOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.premium_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("3")) {
                                    addOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.private_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("4")) {
                                    addOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("5")) {
                                    addOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_tuk_driver));
                                } else if (dataArray.getJSONObject(i).has("car_type") && dataArray.getJSONObject(i).getString("car_type").equals("6")) {
                                    addOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.van_driver));
                                } else {
                                    addOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_marker));
                                }
                                Marker mm = googleMap.addMarker(addOption);
                                markers.add(mm);
                                // Each marker is rotated by the bearing from the previously
                                // processed driver to this one. The first driver ever seen only
                                // seeds prevLocation, and a later reply starts from the last
                                // driver of the previous array.
                                if (prevLocation == null) {
                                    prevLocation = new Location("");
                                    prevLocation.setLatitude(dataArray.getJSONObject(i).getDouble("lat"));
                                    prevLocation.setLongitude(dataArray.getJSONObject(i).getDouble("long"));
                                } else {
                                    Location newLocation = new Location("");
                                    newLocation.setLatitude(dataArray.getJSONObject(i).getDouble("lat"));
                                    newLocation.setLongitude(dataArray.getJSONObject(i).getDouble("long"));
                                    float bearing = prevLocation.bearingTo(newLocation);
                                    mm.setRotation(bearing);
                                    prevLocation.setLatitude(dataArray.getJSONObject(i).getDouble("lat"));
                                    prevLocation.setLongitude(dataArray.getJSONObject(i).getDouble("long"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
            // SEND_REQUEST answers the advance booking post. Status "0" resets the screen for a
            // new booking; any other status shows the server's comment text.
            if (action == SocketHelper.SocketEventListener.Action.SEND_REQUEST) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        CommonUtill.print("HomeScreenActivityCustomer == SEND_REQUEST ==" + result.toString());
                        Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.advance_booking_sub), Toast.LENGTH_SHORT).show();
                        // Both points, both names, the fare label and the payment tab are cleared.
                        // The vehicle, company, promo, note and payment fields return to their
                        // declared defaults.
                        pickUpLat.setText("");
                        pickUpLong.setText("");
                        dropOffLat.setText("");
                        dropOffLong.setText("");
                        pickUpLocation.setText("");
                        DropOffLocation.setText("");
                        txtEstimatedFair.setText("");
                        cash_tab.setVisibility(View.INVISIBLE);
                        vehicle = "1,2,3,6";
                        company = "6";
                        // booking_time returns to now, so the next booking starts as a current
                        // one.
                        booking_time = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
                        promocode = "";
                        msg = " ";
                        promo_user = "0";
                        amount = "";
                        promo_type = "";
                        payment_mode_promo = "";
                        promo_kms = "";
                        promo_vehicle_type = "";
                        Cash_Option = "cash";
                        pickOrDrop = "pick";
                        ((CustomTextView) findViewById(R.id.cash_text)).setText(getResources().getString(R.string.cash_tab));
                        ((ImageView) findViewById(R.id.cash_img)).setImageDrawable(getResources().getDrawable(R.drawable.cash_icon));
                        ((CustomTextView) findViewById(R.id.now_text)).setText(getResources().getString(R.string.now_tab));
                        bookingType = "current";
                        // Clearing the map removes the fixed markers, the route and the driver
                        // markers. The pin is then shown again as a pickup pin, matching
                        // pickOrDrop "pick".
                        googleMap.clear();
                        favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                        favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                        selectedMarker.setVisibility(View.VISIBLE);
                        selectedMarker.setImageResource(R.drawable.pick_up_marker);
                        // Without a location permission the handler stops here, before re-centring
                        // the map and before Taxi_ALL resets the vehicle wheel.
                        if (ActivityCompat.checkSelfPermission(HomeScreenActivityCustomer.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HomeScreenActivityCustomer.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (mLastLocation != null) {
                            double latitude = mLastLocation.getLatitude();
                            double longitude = mLastLocation.getLongitude();
                            Log.e("latitude", "inside latitude--" + latitude + "...." + longitude);
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                        // Taxi_ALL restores the "all" wheel images and makes the wheel clickable
                        // again after an advance booking had disabled it.
                        Taxi_ALL();
                    } else {
                        try {
                            JSONObject jObject = new JSONObject(result.toString());
                            CommonUtill.showTost(HomeScreenActivityCustomer.this, jObject.getString("comment"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a socket error the connection is retried only when the device is online.
            // connectWithSocket also needs a known last location.
            if (action == SocketHelper.SocketEventListener.Action.CONNECTION_ERROR) {
                CommonUtill.print("HomeScreenActivityCustomer == CONNECTION_ERROR ==" + result.toString());
                if (NetworkUtill.isConnected(HomeScreenActivityCustomer.this)) {
                    connectWithSocket();
                }
            }
            // The cancellation popup appears only when no other driverActionDialog is open.
            if (action == SocketHelper.SocketEventListener.Action.BOOKING_CANCELED) {
                CommonUtill.print("HomeScreenActivityDriver == socketEventListener == BookingCancelled ==" + result.toString());
                if (driverActionDialog == null) {
                    Cancel();
                }
            }

            // After a customer location change the pin is resent 5000 ms later. It uses the pickup
            // text as it stands at that moment, not the camera centre.
            if (action == SocketHelper.SocketEventListener.Action.CUSTOMER_LOCATION_CHANGE) {
                if (centerOfMap != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtill.print("Here i amHere i am2");
                            try {
                                SocketHelper.getInstance(HomeScreenActivityCustomer.this).UserPinLocationChange(userJson.getString("id"),
                                        "" + pickUpLat.getText().toString(), "" + pickUpLong.getText().toString(), userJson.getString("type"));
                            } catch (JSONException e) {
                                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                            }
                        }
                    }, 5000);

                }
            }
            // A driver status change resends the pickup pin at once, provided the camera has moved
            // at least once.
            if (action == SocketHelper.SocketEventListener.Action.DRIVER_STATUS_CHANGED) {
                CommonUtill.print("HomeScreenActivityCustomer == DRIVER_STATUS_CHANGED ==" + result.toString());
                try {
                    if (centerOfMap != null) {
                        CommonUtill.print("Here i amHere i am3");
                        SocketHelper.getInstance(HomeScreenActivityCustomer.this).UserPinLocationChange(userJson.getString("id"),
                                "" + pickUpLat.getText().toString(), "" + pickUpLong.getText().toString(), userJson.getString("type"));
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
            // VALIDATE_BOOKING_REQUEST answers check. "failed" shows the advance booking message,
            // a surge reply asks for acceptance first, and any other reply runs requestForRide
            // straight away.
            if (action == SocketHelper.SocketEventListener.Action.VALIDATE_BOOKING_REQUEST) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                CommonUtill.print("HomeScreenActivityCustomer == VALIDATE_BOOKING_REQUEST ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("status").trim().equalsIgnoreCase("failed")) {
                        String title = getResources().getString(R.string.booking);
                        String message = getResources().getString(R.string.advance_booking_msg);
                        if (driverActionDialog == null)
                            tenCreditPopUp(message, title, false);
                    } else {
                        String title = getResources().getString(R.string.surcharge);
                        if (jsonObject.getBoolean("surge_charge")) {
                            String extra_surge_charge = jsonObject.getString("extra_surge_charge");
                            // The percentage comes directly from the reply. For example, an
                            // extra_surge_charge of "20" gives "20% " followed by the surcharge
                            // text.
                            String message = extra_surge_charge + "% " + getResources().getString(R.string.surcharge_booking_msg);
                            if (driverActionDialog == null)
                                tenCreditPopUp1(message, title, true);
                        } else {
                            requestForRide();
                        }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
            // The booking data and an initial "not_arrived" status are committed synchronously to
            // booking_pref before the popup. Activity_Book, opened when the popup is dismissed,
            // can therefore read them.
            if (action == SocketHelper.SocketEventListener.Action.ON_ADVANCE_RIDE_START) {
                CommonUtill.print("HomeScreenActivityCustomer == ON_ADVANCE_RIDE_START ==" + result.toString());
                getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_data", result.toString()).commit();
                getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_status", "not_arrived").commit();
                String title = getResources().getString(R.string.booking);
                String message = getResources().getString(R.string.advance_ride_start_msg);
                if (driverActionDialog == null)
                    tenCreditPopUp(message, title);
            }

        }
    };
    /**
     * vehicle defaults to "1,2,3,6", the list used for "all". An empty promocode means no promo,
     * which lets check skip the payment-mode warning. msg is a single space until a note is
     * entered.
     */
    String vehicle = "1,2,3,6", promocode = "", msg = " ", promo_user = "0", payment_mode_promo = "", promo_kms = "";

    /**
     * resultCallback receives every web reply started from this screen. Only the Object overload
     * does any work.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(String result, Action action) {
        }

        @Override
        public void onResult(Object result, ResultCallback.Action action) {
            CommonUtill.print("ESTIMATED_FARE=result ==" + result.toString());
            // The shared progress dialog is dismissed for every action before dispatch, including
            // replies whose requests never showed it.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                // Each action goes to one handler. ACTION_DEL_FAVROUITE has no branch here, so a
                // delete reply only dismisses pd.
                if (action == ResultCallback.Action.SELECT_COMPANY) {
                    companyResult(result);
                } else if (action == ResultCallback.Action.GET_TAXI_CHARGES_ACTION) {
                    chargeResult(result);
                } else if (action == ResultCallback.Action.GET_TAXI_CHARGES_ACTION_ALL) {
                    chargeAllResult(result);

                } else if (action == Action.EDIT_USER_IMAGE) {
                    editImageResult(result);
                } else if (action == Action.ACTION_LOGOUT) {
                    logoutResult(result);
                } else if (action == Action.ACTION_FAVROUITE_PICKUP) {
                    pickupResult(result);
                } else if (action == Action.ACTION_FAVROUITE_DROP_OFF) {
                    dropOffResult(result);
                } else if (action == Action.ACTION_GET_FAVOURITE_ADD) {
                    addFevResult(result);
                } else if (action == Action.ACTION_GET_FAVROUITE) {
                    getFevResult(result);
                } else if (action == ResultCallback.Action.GET_ALL_USER_DATA_ACTION) {
                    // The user data reply refreshes userJson, the cached preferences and the
                    // counters that check, the drawer and the card option read.
                    JSONObject resultJson = new JSONObject(result.toString());
                    CommonUtill.print("result.toString()" + result.toString());
                    String status = resultJson.getString("status");
                    if ("success".equalsIgnoreCase(status)) {
                        final JSONObject jsonObject = resultJson.getJSONObject("data");
                        userJson = jsonObject;
                        // An advertisement path is used only when it is longer than 4 characters.
                        // Its extension is the text from the last dot: "ads/banner.gif" gives
                        // ".gif" and loads as an animated GIF through Glide, while anything else
                        // loads through Picasso.
                        if (resultJson.has("advertisment") && resultJson.getString("advertisment").length() > 4) {
                            jsonObject.put("advertisment", resultJson.getString("advertisment"));
                            String data_url11 = resultJson.getString("advertisment");
                            String extension1 = data_url11.substring(data_url11.lastIndexOf("."));
                            CommonUtill.print("extension55522" + data_url11.substring(data_url11.lastIndexOf(".")));
                            if (extension1.equalsIgnoreCase(".gif")) {
                                Glide.with(HomeScreenActivityCustomer.this).load(Urls.IMAGE_URL + data_url11).asGif().placeholder(R.drawable.minetro_bg_search).into(glide_image_show);
                            } else {
                                String _url = Urls.IMAGE_URL + data_url11;
                                Picasso.with(HomeScreenActivityCustomer.this).load(_url).placeholder(R.drawable.minetro_bg_search).into(glide_image_show);
                            }
                        }

                        // Each key is blanked and then written with the same user object, so
                        // "userimagedata" and "useremaildata" both end up holding the full record.
                        Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "userimagedata", "");
                        Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "useremaildata", "");

                        Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "userimagedata", jsonObject.toString());
                        Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "useremaildata", jsonObject.toString());

                        CommonUtill.print("USEREMAILDATA2222" + jsonObject.toString());

                        // getInt and getString throw when a field is missing. That skips the
                        // remaining counters, and the outer catch only logs the error.
                        unreadNotify = jsonObject.getInt("unread_notify");
                        pending_ride = jsonObject.getInt("pending_ride");
                        ACTIVE = jsonObject.getString("status");
                        total_cards = jsonObject.getInt("total_cards");
                    }
                } else if (action == ResultCallback.Action.PROMO_ACTION) {
                    JSONObject resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    if ("success".equalsIgnoreCase(status)) {
                        final JSONObject jsonObject = resultJson.getJSONObject("data");
                        if (resultJson.has("code")) {
                            if (resultJson.getInt("code") == 1) {
                                promo_user = jsonObject.getString("promo_user");
                                Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.referral_matched), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.promo_matched), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // payment_mode_promo is compared with Cash_Option later in check, where a
                        // value of "any" matches every payment mode.
                        promocode = jsonObject.getString("code_alias");
                        amount = jsonObject.getString("amount");
                        promo_type = jsonObject.getString("promo_type");

                        payment_mode_promo = jsonObject.getString("payment_mode");
                        promo_kms = jsonObject.getString("promo_kms");
                        promo_vehicle_type = jsonObject.getString("promo_vehicle_type");

                    } else {
                        // A rejected code leaves any previously accepted promo fields unchanged.
                        CommonUtill.showTost(HomeScreenActivityCustomer.this, getResources().getString(R.string.please_enter_valid_code));
                    }
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    };
    /**
     * amount and promo_type come from the last accepted promo and are sent as promo_amount and
     * promo_type.
     */
    String amount = "";
    String promo_type = "";
    /**
     * DRIVER_REQUEST is tested only in onActivityResult, where a RESULT_OK that carries no data
     * increments pending_ride.
     */
    final int DRIVER_REQUEST = 201;

    /**
     * getFevResult appends to the favourite lists and never clears them, so a second successful
     * reply adds every place a second time.
     */
    private void getFevResult(Object result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result.toString());
        String status = jsonObject.getString("status");
        if ("success".equalsIgnoreCase(status)) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                favouriteLocationList.add(jsonArray.getJSONObject(i).getString("place_name"));
                // lat and long arrive as strings and are parsed with Double.valueOf before they
                // are stored.
                favouriteLatList.add(Double.valueOf(jsonArray.getJSONObject(i).getString("lat")));
                favouriteLngList.add(Double.valueOf(jsonArray.getJSONObject(i).getString("long")));
                favouriteListIdList.add(jsonArray.getJSONObject(i).getString("id"));
                // Pairs the values just added at the end of the lat and lng lists.
                favouriteListLatLng.add(new LatLng(favouriteLatList.get(favouriteLatList.size() - 1), favouriteLngList.get(favouriteLngList.size() - 1)));
            }
        }
    }

    /**
     * dropOffResult keeps the server id of the place just added, so a later tap on the drop-off
     * star can delete it by id.
     */
    private void dropOffResult(Object result) throws JSONException {
        JSONObject jsonobj = new JSONObject(result.toString());
        String status_dropoff = jsonobj.getString("status");
        if ("success".equalsIgnoreCase(status_dropoff)) {
            JSONObject job = jsonobj.getJSONObject("data");
            String id = job.getString("id");
            placeIdDropOff = id;
        }
    }

    /**
     * pickupResult keeps the server id of the new pickup favourite, for a later delete request.
     */
    private void pickupResult(Object result) throws JSONException {
        JSONObject jsonobj = new JSONObject(result.toString());
        String status_pickup = jsonobj.getString("status");
        if ("success".equalsIgnoreCase(status_pickup)) {
            JSONObject job = jsonobj.getJSONObject("data");
            String id = job.getString("id");
            placeIdPickUp = id;
        }
    }

    /**
     * addFevResult writes the returned place name and favourite flag to the pickup or drop-off
     * side, whichever pickOrDrop names when the reply arrives.
     */
    private void addFevResult(Object result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result.toString());
        String status = jsonObject.getString("status");
        if ("success".equalsIgnoreCase(status)) {
            String place_name = jsonObject.getString("place_name");
            String is_favourite = jsonObject.getString("is_favourite");
            if ("pick".equalsIgnoreCase(pickOrDrop)) {
                if ("yes".equalsIgnoreCase(is_favourite)) {
                    CommonUtill.print("inside is_favourite==yes======");
                    favouriteBooleanPickUp = true;
                    favourite_star_pick_up.setImageResource(R.drawable.favourite_star_filled);
                } else {
                    // The pick-up star is reset to empty when the place is not a favourite.
                    favouriteBooleanPickUp = false;
                    favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                }
                pickUpLocation.setText(place_name);
                CommonUtill.print("moving latitude===" + centerOfMap.latitude + "  moving longitude===" + centerOfMap.longitude);
            } else if ("drop".equalsIgnoreCase(pickOrDrop)) {
                if ("yes".equalsIgnoreCase(is_favourite)) {
                    CommonUtill.print("inside is_favourite==yes======");
                    favouriteBooleanDropOff = true;
                    favourite_star_drop_off.setImageResource(R.drawable.favourite_star_filled);
                } else {
                    // The drop-off star is reset to empty when the place is not a favourite.
                    favouriteBooleanDropOff = false;
                    favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                }
                DropOffLocation.setText(place_name);
            }
        }
    }

    /**
     * logoutResult closes the socket and opens LoginActivity only on success. On failure the
     * screen stays open, although the logout click has already cleared the local user data.
     */
    private void logoutResult(Object result) throws JSONException {
        JSONObject json = new JSONObject(result.toString());
        String status = json.getString("status");
        if ("success".equalsIgnoreCase(status)) {
            SocketHelper.getInstance(HomeScreenActivityCustomer.this).stopConnection();
            Intent i = new Intent(HomeScreenActivityCustomer.this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * editImageResult updates only "userimagedata". The preview was already shown from the local
     * file before the upload started.
     */
    private void editImageResult(Object result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result.toString());
        String status = jsonObject.getString("status");
        if ("success".equalsIgnoreCase(status)) {
            JSONObject userObject = jsonObject.getJSONObject("data");
            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.profile_image_str), Toast.LENGTH_SHORT).show();
            Utils.savePreferenceValues(this, "userimagedata", "");
            Utils.savePreferenceValues(this, "userimagedata", userObject.toString());
            CommonUtill.print("EDIT_USER_IMAGE_Data===" + result);
        } else {
            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.user_type_match), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * chargeAllResult shows the fare as a min-max range; for example, min "5" and max "12" give
     * "5-12 ". A failed reply changes nothing, whereas chargeResult shows a toast.
     */
    private void chargeAllResult(Object result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result.toString());
        String status = jsonObject.getString("status");
        if ("success".equalsIgnoreCase(status)) {
            currency.setVisibility(View.VISIBLE);
            min_amount.setVisibility(View.VISIBLE);
            CommonUtill.print("GET_TAXI_CHARGES===" + jsonObject.toString());
            JSONObject userObject_max = jsonObject.getJSONObject("max_taxi");
            String maxamount = userObject_max.getString("amount");
            JSONObject userObject_min = jsonObject.getJSONObject("min_taxi");
            String minamount = userObject_min.getString("amount");
            txtEstimatedFair.setText(getResources().getString(R.string.estimated_fare) + " ");
            min_amount.setText(minamount + "-" + maxamount + " ");
        }
    }

    /**
     * chargeResult handles the fare reply for a single car type, using the same min-max layout as
     * chargeAllResult.
     */
    private void chargeResult(Object result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result.toString());
        String status = jsonObject.getString("status");
        if ("success".equalsIgnoreCase(status)) {
            currency.setVisibility(View.VISIBLE);
            min_amount.setVisibility(View.VISIBLE);
            CommonUtill.print("GET_TAXI_CHARGES===" + jsonObject.toString());
            JSONObject userObject_max = jsonObject.getJSONObject("max_taxi");
            String maxamount = userObject_max.getString("amount");
            JSONObject userObject_min = jsonObject.getJSONObject("min_taxi");
            String minamount = userObject_min.getString("amount");
            txtEstimatedFair.setText(getResources().getString(R.string.estimated_fare) + " ");
            min_amount.setText(minamount + "-" + maxamount + " ");
        } else {
            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.fare_not), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * companyResult shows the company dialog first and then refills TaxicompanyList from the
     * reply. The adapter is notified after each added item.
     */
    private void companyResult(Object result) throws JSONException {
        JSONObject jsonObject_company = new JSONObject(result.toString());
        String status = jsonObject_company.getString("status");

        if ("success".equalsIgnoreCase(status)) {
            dialog_select_taxi.show();
            TaxicompanyList.clear();
            String other = jsonObject_company.getString("others");
            // "Others" is added to the name list at most once, guarded by contains, and the
            // adapter is switched to that list through setResult.
            if ("yes".equalsIgnoreCase(other)) {
                if (!TaxicompanyList1.contains("Others"))
                    TaxicompanyList1.add("Others");
                selectTaxiAdapter.setResult(TaxicompanyList1);
            }

            JSONArray companyarrary = jsonObject_company.getJSONArray("company");
            CommonUtill.print("companyArray====" + companyarrary);
            for (int i = 0; i < companyarrary.length(); i++) {
                JSONObject company = companyarrary.getJSONObject(i);
                TaxicompanyList.add(company);
                selectTaxiAdapter.notifyDataSetChanged();
                CommonUtill.print("TaxicompanyList====" + TaxicompanyList);
                CommonUtill.print("OTHER==" + TaxicompanyList);
            }
        }
    }

    /**
     * onCreate wires the views, builds the Google API client and location request, starts loading
     * the map and reads the stored user. The view lookups must come before checkConnection, which
     * reads drawer and the connection layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The permission dialog is raised as soon as the layout is set. Choosing No there finishes
        // the activity.
        MarshmellowPermissionForGps();
        Utils.hideSoftKeyboard(this);
        select_vehicle = (TextView) findViewById(R.id.select_vehicle);
        // The booking starts as a current one, with booking_time set to now.
        booking_time = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
        CommonUtill.print("booking_time==" + booking_time);
        favouriteLocationList = new ArrayList<>();
        favouriteListIdList = new ArrayList<>();
        favouriteLatList = new ArrayList<>();
        favouriteLngList = new ArrayList<>();
        favouriteListLatLng = new ArrayList<>();
        shortestPath = new ArrayList<>();
        id_user = new ArrayList<>();
        // The location receiver is registered here and unregistered only in onDestroy, so it keeps
        // running while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("ten.vehicle.location.action"));
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        gpslocation = (ImageView) findViewById(R.id.gpslocation);
        navigation = (ImageView) findViewById(R.id.navigation);
        glide_image_show = (ImageView) findViewById(R.id.glide_image_show);
        relative_logout = (RelativeLayout) findViewById(R.id.relative_logout);
        favourite_star_pick_up = (ImageView) findViewById(R.id.favourite_star_pick_up);
        favourite_star_drop_off = (ImageView) findViewById(R.id.favourite_star_drop_off);
        pickUpLat = (TextView) findViewById(R.id.pickUpLat);
        pickUpLong = (TextView) findViewById(R.id.pickUpLong);
        dropOffLat = (TextView) findViewById(R.id.dropOffLat);
        dropOffLong = (TextView) findViewById(R.id.dropOffLong);
        cash_tab = (LinearLayout) findViewById(R.id.cash_tab);
        wheel_relativelayout = (RelativeLayout) findViewById(R.id.wheel_relativelayout);
        circle_relativelayout = (RelativeLayout) findViewById(R.id.circle_relativelayout);
        relativelayout_profile = (RelativeLayout) findViewById(R.id.relativelayout_profile);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        image_framelayout = (FrameLayout) findViewById(R.id.image_framelayout);
        relativelayout_favourite = (RelativeLayout) findViewById(R.id.relativelayout_favourite);
        relativelayout_language = (RelativeLayout) findViewById(R.id.relativelayout_language);
        relativelayout_contact_us = (RelativeLayout) findViewById(R.id.relativelayout_contact_us);
        relativelayout_about_us = (RelativeLayout) findViewById(R.id.relativelayout_about_us);
        relative_layout_history_customer = (RelativeLayout) findViewById(R.id.relative_layout_history_customer);
        relative_layout_schedule = (RelativeLayout) findViewById(R.id.relative_layout_schedule);
        relative_layout_notification_driver = (RelativeLayout) findViewById(R.id.relative_layout_notification_driver);
        relativelayout_manage_card = (RelativeLayout) findViewById(R.id.relativelayout_manage_card);
        schedule_slide_layout = (RelativeLayout) findViewById(R.id.schedule_slide_layout);
        book = (CustomTextView) findViewById(R.id.book);
        wheel_center = (ImageView) findViewById(R.id.wheel_center);
        item1 = (ImageView) findViewById(R.id.item1);
        item2 = (ImageView) findViewById(R.id.item2);
        item3 = (ImageView) findViewById(R.id.item3);
        item4 = (ImageView) findViewById(R.id.item4);
        item5 = (ImageView) findViewById(R.id.item5);
        item6 = (ImageView) findViewById(R.id.item6);
        txtEstimatedFair = (CustomTextView) findViewById(R.id.txtEstimatedFair);
        min_amount = (CustomTextView) findViewById(R.id.min_amount);
        currency = (CustomTextView) findViewById(R.id.currency);
        schedule_slide_count = (CustomTextView) findViewById(R.id.schedule_slide_count);
        check_connection_layout_home_customer = (LinearLayout) findViewById(R.id.check_connection_layout_home_customer);
        // checkConnection reads drawer and the connection layout, so it must come after both
        // lookups.
        checkConnection();
        linear_Layout_now = (LinearLayout) findViewById(R.id.linear_Layout_now);
        linear_Layout_now.setOnClickListener(this);
        llCash2 = (LinearLayout) findViewById(R.id.llCash2);
        llCash = (LinearLayout) findViewById(R.id.llCash);
        llCash2.setOnClickListener(this);
        llCash.setOnClickListener(this);
        llCash3 = (LinearLayout) findViewById(R.id.llCash3);
        llCash3.setOnClickListener(this);
        image_framelayout.setOnClickListener(this);
        relativelayout_profile.setOnClickListener(this);
        relativelayout_favourite.setOnClickListener(this);
        relativelayout_language.setOnClickListener(this);
        relativelayout_contact_us.setOnClickListener(this);
        relativelayout_about_us.setOnClickListener(this);
        relative_layout_history_customer.setOnClickListener(this);
        relative_layout_schedule.setOnClickListener(this);
        relative_layout_notification_driver.setOnClickListener(this);
        relativelayout_manage_card.setOnClickListener(this);
        relativelayout_customer_gift_sharing = (RelativeLayout) findViewById(R.id.relativelayout_customer_gift_sharing);
        relativelayout_driver_promo = (RelativeLayout) findViewById(R.id.relativelayout_driver_promo);
        relativelayout_ten_credit_customer = (RelativeLayout) findViewById(R.id.relativelayout_ten_credit_customer);
        relativelayout_customer_gift_sharing.setOnClickListener(this);
        relativelayout_driver_promo.setOnClickListener(this);
        relativelayout_ten_credit_customer.setOnClickListener(this);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The client is built only once per instance. onStart connects it, and onConnected
        // continues the setup.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(HomeScreenActivityCustomer.this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(5 * 1000);
            mLocationRequest.setFastestInterval(1 * 1000);
        }
        // pd is not cancelable. It stays up until a reply, the route task or a network loss
        // dismisses it.
        pd = new ProgressDialog(HomeScreenActivityCustomer.this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        rlPickUp = (RelativeLayout) findViewById(R.id.rlPickUp);
        rlDropOff = (RelativeLayout) findViewById(R.id.rlDropOff);
        pickUpLocation = (TextView) findViewById(R.id.pickUpLocation);
        DropOffLocation = (TextView) findViewById(R.id.DropOffLocation);
        selectedMarker = (ImageView) findViewById(R.id.selected_marker);
        crossMarkDropOff = (ImageView) findViewById(R.id.crossMarkDropOff);
        crossMarkPickUp = (ImageView) findViewById(R.id.crossMarkPickUp);
        customer_name = (TextView) findViewById(R.id.customer_name);
        rlPickUp.setOnClickListener(this);
        rlDropOff.setOnClickListener(this);
        favourite_star_pick_up.setOnClickListener(this);
        favourite_star_drop_off.setOnClickListener(this);
        crossMarkDropOff.setOnClickListener(this);
        crossMarkPickUp.setOnClickListener(this);
        wheel_relativelayout.setOnClickListener(this);
        // TaxicompanyList1 starts with the two tuk tuk names. TaxicompanyList starts empty until
        // companyResult fills it.
        TaxicompanyList = new ArrayList<>();
        TaxicompanyList1 = new ArrayList<>();
        TaxicompanyList1.add("Tuk tuk N");
        TaxicompanyList1.add("Tuk tuk H");
        new RotateMenu2(this);
        mapcreation();
        relative_logout.setOnClickListener(this);
        gpslocation.setOnClickListener(this);
        navigation.setOnClickListener(this);
        // getAndSetCustomername must run before any booking path, because it sets preferences,
        // userJson, type and iduser.
        getAndSetCustomername();
        // getImage sets preferencesimage, which requestForRide reads for the profile picture.
        getImage();
        Circel_image_change();
        // manager is assigned after the receiver is registered. Local broadcasts are delivered on
        // the main thread, so none can be handled before onCreate returns.
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The book button only starts check. Nothing is booked until the socket validation reply
        // arrives.
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });


        // The notification receiver is unregistered in onDestroy together with the location
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter("ten.vehicle.fcm.action"));

    }

    /**
     * requestForRide builds the booking Bundle from the stored user data and the current screen
     * state. It then either confirms an advance booking or hands the Bundle to the driver search
     * screen.
     */
    private void requestForRide() {

        try {
            // This local userJson shadows the field and is read again from preferences. Empty
            // stored text makes the JSONObject constructor throw; the catch below handles it and
            // nothing is sent.
            JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
            JSONObject userJsonimage = new JSONObject(preferencesimage.getString("userimagedata", ""));
            CommonUtill.print("user json ==" + userJson);

            String first_name = userJson.getString("first_name");
            String last_name = userJson.getString("last_name");

            Bundle requestdata = new Bundle();

            requestdata.putString("customer_id", userJson.getString("id"));
            requestdata.putString("user_type", userJson.getString("type"));

            requestdata.putString("phoneno", userJson.getString("phone_number"));
            // rating falls back to "0" when it is missing or empty.
            if (userJson.has("rating")) {
                if (userJson.getString("rating") != null && !TextUtils.isEmpty(userJson.getString("rating"))) {
                    requestdata.putString("rating", userJson.getString("rating"));
                } else {
                    requestdata.putString("rating", "0");
                }

            } else {
                requestdata.putString("rating", "0");
            }

            if (userJsonimage.has("profileImage")) {
                requestdata.putString("profilepic", userJsonimage.getString("profileImage"));
            } else {
                requestdata.putString("profilepic","");
            }

            // The name is trimmed, so a first name "A" with an empty last name gives "A" rather
            // than "A ".
            requestdata.putString("cust_name", (first_name + " " + last_name).trim());

            requestdata.putString("pickuplat", pickUpLat.getText().toString());
            requestdata.putString("pickuplong", pickUpLong.getText().toString());
            requestdata.putString("dropofflat", dropOffLat.getText().toString());
            requestdata.putString("dropofflong", dropOffLong.getText().toString());
            requestdata.putString("vehicle", vehicle);
            requestdata.putString("company", company);

            requestdata.putString("booking_id", "");
            requestdata.putString("driverid", "0");
            requestdata.putString("dropoflocname", DropOffLocation.getText().toString());
            requestdata.putString("pickuplocname", pickUpLocation.getText().toString());
            requestdata.putString("message", msg);
            requestdata.putString("cashtype", Cash_Option);

            //promocode
            requestdata.putString("promo_user", promo_user);
            requestdata.putString("promo_amount", amount);
            requestdata.putString("promo_type", promo_type);
            requestdata.putString("payment_mode_promo", payment_mode_promo);
            requestdata.putString("promo_kms", promo_kms);
            requestdata.putString("promo_vehicle_type", promo_vehicle_type);
            // booking_time is converted from local time to UTC. If parsing fails, booking_time1
            // stays empty and the empty value is sent.
            String booking_time1 = "";
            CommonUtill.print("booking_time111_before_utc" + booking_time);
            try {
                booking_time1 = DateTimeHandler.convertDateLocalToUTC(booking_time, "yyyy-MM-dd HH:mm:ss");
                CommonUtill.print("booking_time111" + booking_time);

            } catch (ParseException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            requestdata.putString("booking_time", booking_time1);
            requestdata.putString("promocode", promocode);

            requestdata.putString("type", bookingType);
            CommonUtill.print("bookingType" + bookingType);

            // For an advance booking the confirmation dialog must be built first, because it
            // assigns the Cancel and Confirm views used below.
            if (bookingType.equalsIgnoreCase("advance")) {
                Dialog_calendar_time_Advance();
                Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Advance_booking_Dialog.dismiss();
                    }
                });

                Confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Advance_booking_Dialog.dismiss();
                        // An advance booking is posted only for non-cash payment. With Cash_Option
                        // "cash" a toast is shown and nothing is sent.
                        if (!Cash_Option.equalsIgnoreCase("cash")) {
                            // request receives the Bundle built when requestForRide ran, so later
                            // changes on the screen do not alter the booking.
                            request(requestdata);
                        } else {
                            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.you_connot), Toast.LENGTH_SHORT).show();
                        }
                        CommonUtill.print("booking_time_CHECK"+booking_time);
                    }
                });
            } else {
                // For a current booking the type is saved as "driveronoff", the driver search
                // screen receives the Bundle, and this activity finishes.
                Utils.savePreferenceValues(this, "driveronoff", bookingType);
                Intent intent = new Intent(this, Searching_For_Driver_Now_Activity.class);
                intent.putExtras(requestdata);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }


    /**
     * Circel_image_change sets the wheel images for the current language. "en" uses the plain
     * drawables, "km" the _k ones and every other language the _c ones, with item1 highlighted as
     * the "all" choice.
     */
    public void Circel_image_change() {
        Select_Language_Activity
                select_language_activity = new Select_Language_Activity();
        if (select_language_activity.getLanguage().equalsIgnoreCase("en")) {
            wheel_center.setImageResource(R.drawable.all);
            item1.setImageResource(R.drawable.all_hover);
            item6.setImageResource(R.drawable.premium_light);
            item2.setImageResource(R.drawable.tuktuk_light);
            item4.setImageResource(R.drawable.standard_light);
            item3.setImageResource(R.drawable.van_light);
            item5.setImageResource(R.drawable.private_light);
        } else if (select_language_activity.getLanguage().equalsIgnoreCase("km")) {
            wheel_center.setImageResource(R.drawable.all_k);
            item1.setImageResource(R.drawable.all_hover_k);
            item6.setImageResource(R.drawable.premium_light_k);
            item2.setImageResource(R.drawable.tuktuk_light_k);
            item4.setImageResource(R.drawable.standard_light_k);
            item3.setImageResource(R.drawable.van_light_k);
            item5.setImageResource(R.drawable.private_light_k);
        } else {
            wheel_center.setImageResource(R.drawable.all_c);
            item1.setImageResource(R.drawable.all_hover_c);
            item6.setImageResource(R.drawable.premium_light_c);
            item2.setImageResource(R.drawable.tuktuk_light_c);
            item4.setImageResource(R.drawable.standard_light_c);
            item3.setImageResource(R.drawable.van_light_c);
            item5.setImageResource(R.drawable.private_light_c);
        }

    }

    /**
     * isValid stops at the first failing check and shows one toast. It checks, in order: the
     * pickup latitude and drop-off longitude text, then both names, then vehicle, then company.
     */
    private boolean isValid() {
        boolean ans = true;
        if (TextUtils.isEmpty(pickUpLat.getText().toString()) || TextUtils.isEmpty(dropOffLong.getText().toString())) {

            Utils.showToastS(this, getResources().getString(R.string.please_choose_pick_drop));
            ans = false;
        } else if (TextUtils.isEmpty(pickUpLocation.getText().toString()) ||
                TextUtils.isEmpty(DropOffLocation.getText().toString())) {
            Utils.showToastS(this, getResources().getString(R.string.please_choose_pick_drop));
            ans = false;
        } else if (TextUtils.isEmpty(vehicle)) {
            Utils.showToastS(this, getResources().getString(R.string.please_choose_vehicle));
            ans = false;
        } else if (TextUtils.isEmpty(company)) {
            Utils.showToastS(this, getResources().getString(R.string.please_choose_compnay));
            ans = false;
        }
        return ans;
    }

    /**
     * onMapReady installs the touch overlay, the MapStateListener and the camera listener only
     * when a location permission is granted. Without one, panning never fills the coordinates.
     */
    @Override
    public void onMapReady(GoogleMap mgoogleMap) {
        CommonUtill.print("onMapReadyonMapReady1");
        googleMap = mgoogleMap;
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mgoogleMap.setMyLocationEnabled(true);


            // The touchView overlay receives every touch and decides what to forward. Double taps
            // zoom in, single pointers go to the map view, and two pointers drive the scale
            // detector.
            findViewById(R.id.touchView).setOnTouchListener(new View.OnTouchListener() {

                /** Used to detect two-pointer scaling on a view */
                private ScaleGestureDetector scaleGestureDetector;
                /** Used to concurrenctly detect DoubleTap on a view */
                private GestureDetector simpleGestureDetector;
                /** Stores scaling factor to determine if Scale Event is ZoomIn/ZoomOut */
                private float scaleFactor = 1.0f;

                /** Map view that receives the single-pointer touch events */
                final View mMapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

                {
                    /** Distance change of two pointers on the screen is used to determine how much to Zoom the google Map */
                    /** scaleFactor is evaluated to determine if ZoomIn or ZoomOut happened */
                    scaleGestureDetector = new ScaleGestureDetector(HomeScreenActivityCustomer.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // scaleFactor keeps the most recent per-event factor for the zoom step
                            // computed in onTouch.
                            scaleFactor = detector.getScaleFactor();
                            return true;
                        }
                    });

                    simpleGestureDetector = new GestureDetector(HomeScreenActivityCustomer.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // Returning true makes simpleGestureDetector.onTouchEvent report the
                            // double tap back to onTouch.
                            return true;
                        }


                    });

                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CommonUtill.print("touchView ===");
                    // Any touch marks the map as touched, so camera changes during the gesture are
                    // not geocoded.
                    mMapIsTouched = true;
                    if (simpleGestureDetector.onTouchEvent(event)) {
                        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                    } else if (event.getPointerCount() == 1) {
                        mMapView.dispatchTouchEvent(event);
                    } else if (scaleGestureDetector.onTouchEvent(event)) {
                        // The zoom change is a fifth of the scaled difference. At zoom 16 with a
                        // factor of 1.1, the step is (17.6 - 16) / 5 = 0.32.
                        googleMap.moveCamera(CameraUpdateFactory.zoomBy((googleMap.getCameraPosition().zoom * scaleFactor - googleMap.getCameraPosition().zoom) / 5));
                    }
                    // Only ACTION_UP clears the flag, which lets the next camera change be handled
                    // as the end of the gesture.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mMapIsTouched = false;
                    }
                    // Every event is consumed, so the map sees only what this listener forwards to
                    // it.
                    return true;
                }
            });
            // MapStateListener sets the same touched flag from the fragment's own touch tracking.
            // The settle and camera callbacks only log or do nothing.
            new MapStateListener(mgoogleMap, supportMapTouchFragment, this) {
                @Override
                public void onMapTouched() {
                    // Map touched
                    mMapIsTouched = true;
                }

                @Override
                public void onMapReleased() {
                    // Map released
                    mMapIsTouched = false;
                }

                @Override
                public void onMapUnsettled() {

                }

                @Override
                public void onMapSettled() {

                }

                @Override
                public void onMapChangeCamera(CameraPosition mlatlong) {
                    CommonUtill.print("inside======onMapChangeCamera");

                }
            };
            // Every camera change, touched or not, sends the new centre to the socket as the pin
            // location.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition arg0) {

                    centerOfMap = googleMap.getCameraPosition().target;
                    CommonUtill.print("inside oncamera change====csssssssssss222");
                    try {
                        SocketHelper.getInstance(HomeScreenActivityCustomer.this).UserPinLocationChange(userJson.getString("id"), "" + centerOfMap.latitude, "" + centerOfMap.longitude, userJson.getString("type"));
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    // Setting the flag back to true makes the rest of this block run once per
                    // released gesture.
                    if (!mMapIsTouched) {
                        mMapIsTouched = true;
                        CommonUtill.print("inside oncamera change====csssssssssss");
                        // After the gps button, the camera moves to the device without that point
                        // being taken as pickup or drop-off.
                        if (!currentLocationpressed) {

                            CommonUtill.print("inside oncamera change====cssssssssssssc");
                            // The payment tab is shown once all four texts are non-empty; this
                            // listener never hides it.
                            if (pickUpLat.length() > 0 && dropOffLat.length() > 0 && pickUpLocation.length() > 0 && DropOffLocation.length() > 0) {
                                cash_tab.setVisibility(View.VISIBLE);
                            }
                            (new GetAddress_Asyntask(new LatLng(centerOfMap.latitude, centerOfMap.longitude))).execute();
                            // In pick mode the coordinates are written now, before the address
                            // arrives, and any favourite flag is dropped because the point has
                            // moved.
                            if (pickOrDrop.equalsIgnoreCase("pick")) {
                                if (favouriteBooleanPickUp) {
                                    favouriteBooleanPickUp = false;
                                    favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                                }
                                CommonUtill.print("Here i amHere i am4");
                                pickUpLat.setText("" + centerOfMap.latitude);
                                pickUpLong.setText("" + centerOfMap.longitude);
                                CommonUtill.print("pickUpLat===" + pickUpLat.getText());
                                CommonUtill.print("pickUpLong===" + pickUpLong.getText());
                            } else if (pickOrDrop.equalsIgnoreCase("drop")) {
                                if (favouriteBooleanDropOff) {
                                    favouriteBooleanDropOff = false;
                                    favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                                }
                                // While a route is drawn, the drop-off coordinates are kept, so
                                // panning cannot move the point the route was built for.
                                if (null == lPolyline) {
                                    CommonUtill.print("point.latitudeworking1");
                                    dropOffLat.setText("" + centerOfMap.latitude);
                                    dropOffLong.setText("" + centerOfMap.longitude);
                                }
                                CommonUtill.print("dropOffLat===" + dropOffLat.getText());
                                CommonUtill.print("dropOffLong===" + dropOffLong.getText());
                                // FixDropOff is nulled, so the cross and row handlers no longer
                                // treat a fixed drop-off marker as present.
                                if (null != FixDropOff) {
                                    FixDropOff.visible(false);
                                    FixDropOff = null;
                                }
                            }
                            CommonUtill.print("ADDRESS" + address);
                            // origin and dest are set only when both latitudes exist, and the
                            // longitude texts are parsed along with them.
                            if (!TextUtils.isEmpty(dropOffLat.getText().toString()) && !TextUtils.isEmpty(pickUpLat.getText().toString())) {
                                double picklat = Double.parseDouble(pickUpLat.getText().toString());
                                double picklong = Double.parseDouble(pickUpLong.getText().toString());
                                double droplat = Double.parseDouble(dropOffLat.getText().toString());
                                double droplong = Double.parseDouble(dropOffLong.getText().toString());
                                origin = new LatLng(picklat, picklong);
                                dest = new LatLng(droplat, droplong);
                            }
                        }
                    }

                }
            });
        }

    }


    /**
     * request opens the socket connection and posts the ride. Its arguments follow
     * customerPostRide's order, with driver "0" and every other value read from the Bundle as a
     * string.
     */
    public void request(Bundle data) {
        connectWithSocket();
        SocketHelper.getInstance(this).customerPostRide(data.getString("customer_id"), data.getString("pickuplat"), data.getString("pickuplong"), data.getString("dropofflat"), data.getString("dropofflong"), data.getString("vehicle"), data.getString("cashtype"), data.getString("booking_time"), data.getString("promocode"), data.getString("promo_user"), data.getString("promo_amount"), data.getString("promo_type"), data.getString("payment_mode_promo"), data.getString("promo_kms"), data.getString("promo_vehicle_type"), data.getString("message"), data.getString("dropoflocname"), data.getString("cust_name"), driver, data.getString("booking_id"), data.getString("pickuplocname"), data.getString("type"),data.getString("rating"),data.getString("profilepic"),data.getString("phoneno"));


    }

    /**
     * Only fine location is checked here. When it is missing, the user is sent to the app settings
     * page rather than shown a runtime permission request.
     */
    private void MarshmellowPermissionForGps() {
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getApplicationContext(), this)) {
            openPermissionDialog(this);
        }
    }

    public void openPermissionDialog(final Activity activity) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getResources().getString(R.string.allow_permission));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Yes opens this package's details page in the system settings as a new
                        // task.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No finishes the activity that was passed in.
                activity.finish();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);

        // The flag keeps a second dialog from appearing while one is open. The dismiss listener
        // resets it once the shown dialog closes.
        if(!dialogShownOnce) {
            alertDialog.show();
            dialogShownOnce=true;
        }
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShownOnce=false;
            }
        });
    }

    /**
     * Only request code 1 is handled. A grant for the storage request code 100 leads to no action
     * here, so the image chooser opens on the next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    /**
     * checkPermission returns true only when the permission's state is PERMISSION_GRANTED.
     */
    public static boolean checkPermission(final String strPermission, final Context _c, final Activity _a) {
        final int result = ContextCompat.checkSelfPermission(_c, strPermission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The GPS dialog sends the user to the location settings or finishes the activity. Both
     * buttons null alert, so a later onResume can show the dialog again.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.gps_seems))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        alert = null;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));


                    }
                })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                finish();
                                alert = null;

                            }
                        });
        if (alert == null) {
            alert = builder.create();
            alert.show();
        }
    }

    /**
     * mapcreation runs from onCreate and again on every onConnected. Each call requests the map
     * again, so onMapReady runs again and installs its listeners again.
     */
    public void mapcreation() {
        // If Play Services is missing or outdated, a recoverable error dialog may appear and the
        // map is not requested.
        if (checkGooglePlayServices(HomeScreenActivityCustomer.this)) {
            supportMapTouchFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            supportMapTouchFragment.getMapAsync(this);


            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            }

        }
    }

    @Override
    public void onClick(View view) {
        // These locals start as the pickup coordinates and are reassigned by the row and cross
        // cases before use.
        String fixLatDropOff = pickUpLat.getText().toString();
        String fixLongDropOff = pickUpLong.getText().toString();
        switch(view.getId())
        {

            case R.id.gpslocation:
                if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                    cash_tab.setVisibility(View.VISIBLE);
                }
                else {
                    cash_tab.setVisibility(View.INVISIBLE);
                }

                // The gps button hides the pin and sets currentLocationpressed, so the move to the
                // device is not taken as a point choice.
                currentLocationpressed = true;
                selectedMarker.setVisibility(View.INVISIBLE);
                // With a route drawn (mode 13) the map is left as it is. Otherwise the map is
                // cleared and the fixed markers are redrawn from the coordinate text.
                if(mode != 13 && googleMap != null) {
                    googleMap.clear();
                    mode = 12;

                    if (pickUpLat.getText().length() > 0) {
                        LatLng pickUpLatLng = new LatLng(Double.valueOf(pickUpLat.getText().toString()), Double.valueOf(pickUpLong.getText().toString()));
                        FixpickUp = new MarkerOptions().position(pickUpLatLng);
                        FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                        googleMap.addMarker(FixpickUp);
                    }
                    if (dropOffLat.getText().length() > 0) {
                        LatLng dropOffLatLng = new LatLng(Double.valueOf(dropOffLat.getText().toString()), Double.valueOf(dropOffLong.getText().toString()));
                        FixDropOff = new MarkerOptions().position(dropOffLatLng);
                        FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                        googleMap.addMarker(FixDropOff);
                    }
                }
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // getLastLocation can return null when no fix is known; in that case the
                    // camera does not move.
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (mLastLocation != null) {
                        if (googleMap != null) {
                            Double latitude = mLastLocation.getLatitude();
                            Double longitude = mLastLocation.getLongitude();

                            Log.e("latitude", "inside latitude--" + latitude + "...." + longitude + "");
                            if (googleMap != null) {
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                CommonUtill.print("latLng.latitude=====" + latitude + "");
                                CommonUtill.print("latLng.longitude=====" + longitude + "");
                            }
                        }
                    }
                }

                break;

            case R.id.navigation:
                if(ConnectivityReceiver.isConnected()) {
                    drawer.openDrawer(Gravity.LEFT);
                    // The badges are refreshed from the counters of the last user data reply each
                    // time the drawer opens.
                    if (pending_ride > 0) {
                        schedule_slide_layout.setVisibility(View.VISIBLE);
                        schedule_slide_count.setText(pending_ride + "");
                    }
                    if (pending_ride <= 0) {
                        schedule_slide_layout.setVisibility(View.GONE);
                    }
                    if (unreadNotify > 0) {
                        findViewById(R.id.notify_slide_layout).setVisibility(View.VISIBLE);
                        ((TextView) (findViewById(R.id.notify_slide_count))).setText(unreadNotify + "");
                    }
                    if (unreadNotify <= 0) {
                        findViewById(R.id.notify_slide_layout).setVisibility(View.GONE);
                    }
                }
                else {
                    // With no network the drawer stays closed and the retry dialog is shown
                    // instead.
                    No_NetworkConnection();
                }

                break;
            case R.id.relativelayout_manage_card:
                Intent intent20 = new Intent(HomeScreenActivityCustomer.this, Manage_card_Activity.class);
                startActivity(intent20);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relative_layout_schedule:
                Intent intent14 = new Intent(HomeScreenActivityCustomer.this, Customer_Schedule_Activity.class);
                startActivity(intent14);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relative_layout_notification_driver:
                Intent intent16 = new Intent(HomeScreenActivityCustomer.this,Notification_Activity.class);
                startActivity(intent16);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_ten_credit_customer:
                Intent intent9 = new Intent(HomeScreenActivityCustomer.this, Ten_Credit_Activity.class);
                startActivity(intent9);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_profile:
                Intent intent4 = new Intent(HomeScreenActivityCustomer.this,Edit_Customer_Activity.class);
                // The profile edit screen returns a server image path, which onActivityResult
                // loads into the drawer picture.
                startActivityForResult(intent4,Image_From_Edit_Customer);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_driver_promo:
                // Code here executes on main thread after user presses button
                Intent intent7 = new Intent(HomeScreenActivityCustomer.this,PromoActivity.class);
                startActivity(intent7);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_customer_gift_sharing:
                Intent intent6 = new Intent(HomeScreenActivityCustomer.this,Gift_Activity.class);
                startActivity(intent6);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relative_layout_history_customer:
                Intent intent8 = new Intent(HomeScreenActivityCustomer.this,Activity_History.class);
                startActivity(intent8);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_favourite:

                // The favourites screen receives the location taken at connect time and the user
                // id. Its result is handled as a pickup under PICKUPFROMFAV.
                Intent intent = new Intent(HomeScreenActivityCustomer.this,Favourite_Activity.class);
                Bundle b1 = new Bundle();
                b1.putDouble("latitude_on_connect", latitudeOnConnect);
                b1.putDouble("longitude_on_connect", longitudeOnConnect);
                b1.putString("id_user", iduser);
                b1.putString("from","home_customer");
                intent.putExtras(b1);
                startActivityForResult(intent,PICKUPFROMFAV);
                drawer.closeDrawer(Gravity.START);


                break;
            case R.id.relativelayout_language:
                Intent intent3 = new Intent(HomeScreenActivityCustomer.this,Select_Language_Activity.class);
                // The language screen is opened for a result, so a change can restart this
                // activity.
                startActivityForResult(intent3,LANGUAGE);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_contact_us:
                Intent intent1 = new Intent(HomeScreenActivityCustomer.this,Contact_Us_Activity.class);
                startActivity(intent1);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relativelayout_about_us:
                Intent intent2 = new Intent(HomeScreenActivityCustomer.this,About_Us_Activity.class);
                startActivity(intent2);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.relative_logout:

                // Logout clears the local points table, notifications, booking preferences and the
                // socket user, then blanks the stored user before calling logoutWebServices.
                // logoutWebServices uses the iduser field, which is still set.
                new AlertDialog.Builder(HomeScreenActivityCustomer.this)
                        .setMessage(getResources().getString(R.string.are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Logout database code
                                clearDbPath();
                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                getApplicationContext().getSharedPreferences("booking_pref", 0).edit().clear().commit();
                                try {
                                    // The user id is parsed from the JSON stored under
                                    // "useremaildata" in minetro_pref. A JSONException is only
                                    // logged, so logoutWebServices still runs.
                                    SocketHelper.getInstance(HomeScreenActivityCustomer.this).removeUser(new JSONObject(getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("useremaildata", "")).getString("id"));
                                } catch (JSONException je) {
                                    CommonUtill.printLog("Error:", Log.getStackTraceString(je));
                                }
                                Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "useremaildata", "");
                                Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "userimagedata", "");

                                logoutWebServices();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null).show();
                break;
            case R.id.llCash:
                // Cash_Option opens the payment chooser dialog.
                Cash_Option();
                break;
            case R.id.linear_Layout_now:
                // Dialog_calendar_time lets the user choose between now and a later booking time.
                Dialog_calendar_time();
                break;
            case R.id.llCash2:
                // The promo dialog sends the trimmed code to Promo_Webservice, and the reply
                // arrives as PROMO_ACTION.
                final Dialog promo_code_dialog = new Dialog(HomeScreenActivityCustomer.this);
                promo_code_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                promo_code_dialog.setContentView(R.layout.promo_code_dialog);
                final CustomEditText promo_code_edittext = (CustomEditText) promo_code_dialog.findViewById(R.id.promo_code_edittext);
                CustomTextView dissmiss_text = (CustomTextView) promo_code_dialog.findViewById(R.id.dissmiss_text);
                CustomTextView submit_text = (CustomTextView) promo_code_dialog.findViewById(R.id.submit_text);
                submit_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(promo_code_edittext.getText().toString())) {
                            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.please_promo), Toast.LENGTH_SHORT).show();
                        } else {
                            Promo_Webservice(promo_code_edittext.getText().toString().trim());
                            promo_code_dialog.dismiss();
                        }
                    }
                });
                dissmiss_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promo_code_dialog.dismiss();
                    }
                });
                promo_code_dialog.setCancelable(false);
                promo_code_dialog.show();
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.llCash3:
                // The note dialog stores a non-empty note in msg, which requestForRide sends as
                // message.
                final Dialog note_to_driver_dilaog = new Dialog(HomeScreenActivityCustomer.this);
                note_to_driver_dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                note_to_driver_dilaog.setContentView(R.layout.note_to_driver_dilaog);
                note_to_driver_dilaog.setCancelable(false);
                final EditText note_edittext = (EditText) note_to_driver_dilaog.findViewById(R.id.note_edittext);
                CustomTextView submit_text_note = (CustomTextView) note_to_driver_dilaog.findViewById(R.id.submit_text_note);
                submit_text_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(note_edittext.getText().toString())) {
                            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.please_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            msg = note_edittext.getText().toString();
                            CommonUtill.print("customer msg ==" + msg);
                            CommonUtill.print("customer msg ==" + note_edittext.getText().toString());
                            note_to_driver_dilaog.dismiss();
                        }
                    }
                });
                CustomTextView dissmiss_text1 = (CustomTextView) note_to_driver_dilaog.findViewById(R.id.dissmiss_text);
                dissmiss_text1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        note_to_driver_dilaog.dismiss();
                    }
                });
                note_to_driver_dilaog.show();
                drawer.closeDrawer(Gravity.START);
                break;

            // The drop-off cross switches the pin to drop-off mode, drops the fare and any route,
            // clears the drop-off point and redraws the pickup as a fixed marker.
            case R.id.crossMarkDropOff:
                mode = 11;
                min_amount.setVisibility(View.GONE);
                currency.setVisibility(View.GONE);
                txtEstimatedFair.setText("");
                // If a route was drawn, it is removed and the map cleared. The pickup marker is
                // then redrawn when a pickup name exists.
                if (lPolyline != null) {
                    lPolyline.remove();
                    googleMap.clear();
                    if(!TextUtils.isEmpty(pickUpLocation.getText().toString().trim())) {
                        LatLng fixpickUpLatLng = new LatLng(Double.valueOf(pickUpLat.getText().toString()), Double.valueOf(pickUpLong.getText().toString()));

                        if (FixpickUp == null) {
                            CommonUtill.print("inside  fix pickup null======");
                            FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                            FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                            googleMap.addMarker(FixpickUp);
                        } else {
                            CommonUtill.print("inside  fix pickup not null======");
                            FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                            FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                            googleMap.addMarker(FixpickUp);

                        }
                    }
                    check = "check";
                    lPolyline = null;
                }
                // Clearing these coordinates makes isValid and the wheel reject booking until a
                // new drop-off is chosen.
                dropOffLat.setText("");
                dropOffLong.setText("");
                if (selectedMarker.getVisibility() != View.VISIBLE) {
                    selectedMarker.setVisibility(View.VISIBLE);
                }
                if(FixDropOff != null) {
                    googleMap.clear();
                    if(!TextUtils.isEmpty(pickUpLocation.getText().toString().trim())) {
                        LatLng fixpickUpLatLng = new LatLng(Double.valueOf(pickUpLat.getText().toString()), Double.valueOf(pickUpLong.getText().toString()));
                        if (FixpickUp == null) {
                            CommonUtill.print("inside  fix pickup null======");
                            FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                            FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                            googleMap.addMarker(FixpickUp);
                        } else {
                            CommonUtill.print("inside  fix pickup not null======");
                            FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                            FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                            googleMap.addMarker(FixpickUp);

                        }
                    }
                }
                favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                favouriteBooleanDropOff = false;
                // pickOrDrop "drop" makes later camera moves and address replies fill the drop-off
                // side.
                pickOrDrop = "drop";
                if(selectedPlaceNamePickUp.equalsIgnoreCase("")) {
                    DropOffLocation.setText("");
                }
                DropOffLocation.setText("");
                selectedMarker.setImageResource(R.drawable.drop_off_marker);
                // Re-centring to the device happens only with a location permission, and
                // currentLocationpressed is reset inside that branch.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (mLastLocation != null) {
                        double latitude = mLastLocation.getLatitude();
                        double longitude = mLastLocation.getLongitude();

                        Log.e("latitude", "inside latitude--" + latitude + "...." + longitude + "");
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        CommonUtill.print("latLng.latitude=====" + latitude + "");
                        CommonUtill.print("latLng.longitude=====" + longitude + "");
                    }

                    if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                        cash_tab.setVisibility(View.VISIBLE);
                    }
                    else {

                        cash_tab.setVisibility(View.INVISIBLE);
                    }
                    currentLocationpressed = false;
                }
                break;

            // The drop-off row keeps the pickup as a fixed marker, switches to drop-off mode and
            // opens the drop-off search screen.
            case R.id.rlDropOff:
                mode = 11;
                CommonUtill.print("check88112652==" + pickUpLat.getText().toString());
                if (selectedMarker.getVisibility() != View.VISIBLE) {
                    selectedMarker.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                    cash_tab.setVisibility(View.VISIBLE);
                }
                else {
                    cash_tab.setVisibility(View.INVISIBLE);
                }
                currentLocationpressed = false;

                // The map is cleared only if a fixed marker was drawn; the pickup is then redrawn
                // from its text.
                if(FixpickUp != null || FixDropOff != null)
                    googleMap.clear();
                fixLatDropOff = pickUpLat.getText().toString();
                fixLongDropOff = pickUpLong.getText().toString();
                if(!TextUtils.isEmpty(pickUpLocation.getText().toString().trim())) {
                    if (fixLatDropOff.length() > 0) {
                        fixpickUpLatLng = new LatLng(Double.valueOf(fixLatDropOff), Double.valueOf(fixLongDropOff));
                        if (FixpickUp == null) {
                            CommonUtill.print("inside  fix pickup null======");
                            FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                            FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                            googleMap.addMarker(FixpickUp);
                        } else {
                            CommonUtill.print("inside  fix pickup not null======");
                            FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                            FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                            googleMap.addMarker(FixpickUp);

                        }
                    }
                }
                pickOrDrop = "drop";
                selectedMarker.setImageResource(R.drawable.drop_off_marker);
                selectedMarker.setVisibility(View.VISIBLE);
                // Without a network the search screen does not open, but the switch to drop-off
                // mode above still applies.
                if(ConnectivityReceiver.isConnected()) {
                    Intent i = new Intent(HomeScreenActivityCustomer.this, DropOff.class);
                    Bundle b = new Bundle();
                    b.putDouble("latitude_on_connect", latitudeOnConnect);
                    b.putDouble("longitude_on_connect", longitudeOnConnect);
                    b.putString("id_user", iduser);
                    i.putExtras(b);
                    CommonUtill.print("Check5236==" + latitudeOnConnect + longitudeOnConnect);
                    startActivityForResult(i, DROPOFF);
                }
                else {
                    No_NetworkConnection();
                }
                break;

            case R.id.favourite_star_drop_off:
                favouriteWebServicesdropOff();
                break;

            // The wheel opens only when both latitudes are set and differ. Equal latitude texts,
            // such as "11.5" for both points, are treated as the same place and rejected.
            case R.id.wheel_relativelayout:
                if (ConnectivityReceiver.isConnected()) {
                    if (!TextUtils.isEmpty(pickUpLat.getText().toString()) && !TextUtils.isEmpty(dropOffLat.getText().toString())) {
                        if (pickUpLat.getText().toString().equals(dropOffLat.getText().toString())) {

                            Utils.showToastS(this, getResources().getString(R.string.please_choose_pick_drop));
                        } else {

                            if(!TextUtils.isEmpty(pickUpLat.getText().toString()) && !TextUtils.isEmpty(dropOffLat.getText().toString())){

                                circle_relativelayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else{

                        Utils.showToastS(this, getResources().getString(R.string.please_choose_pick_drop));
                    }
                }
                else{
                    No_NetworkConnection();
                }
                break;

            case R.id.image_framelayout:
                // Missing storage permissions are requested with code 100. Otherwise the chooser
                // opens with cropping enabled.
                if(!hasPermissions(this,PERMISSIONS)){
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                }
                else{
                    openChooseImage("Profile",PROFILE_IMAGE_REQUEST,true);
                }

                break;
            // The pickup cross mirrors the drop-off cross: it clears the pickup point, keeps the
            // drop-off as a fixed marker and switches the pin to pickup mode.
            case R.id.crossMarkPickUp:
                mode = 10;

                min_amount.setVisibility(View.GONE);
                currency.setVisibility(View.GONE);
                txtEstimatedFair.setText("");
                // The drawn route is removed and its reference dropped, so camera moves can set
                // the drop-off again.
                if (lPolyline != null) {

                    lPolyline.remove();
                    lPolyline = null;
                }
                pickUpLat.setText("");
                pickUpLong.setText("");
                if (selectedMarker.getVisibility() != View.VISIBLE) {
                    selectedMarker.setVisibility(View.VISIBLE);
                }
                currentLocationpressed = false;
                // A fixed pickup marker means the map holds markers to reset. The drop-off marker
                // is redrawn when its name is set.
                if(FixpickUp != null) {
                    googleMap.clear();
                    if(!TextUtils.isEmpty(DropOffLocation.getText().toString().trim())){
                        CommonUtill.print("inside dropoff text not empty=====");
                        fixLatDropOff = dropOffLat.getText().toString();
                        fixLongDropOff = dropOffLong.getText().toString();

                        fixDropOffLatLng = new LatLng(Double.valueOf(fixLatDropOff), Double.valueOf(fixLongDropOff));
                        if (FixDropOff == null) {
                            CommonUtill.print("inside  fix pickup null======");
                            FixDropOff = new MarkerOptions().position(fixDropOffLatLng);
                            FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                            googleMap.addMarker(FixDropOff);
                        } else {
                            CommonUtill.print("inside  fix pickup null======");
                            FixDropOff = new MarkerOptions().position(fixDropOffLatLng);
                            FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                            googleMap.addMarker(FixDropOff);
                        }
                    }
                }
                favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                favouriteBooleanPickUp = false;
                pickOrDrop = "pick";
                if(selectedPlaceNamePickUp.equalsIgnoreCase("")) {
                    pickUpLocation.setText("");
                }
                pickUpLocation.setText("");
                selectedMarker.setImageResource(R.drawable.pick_up_marker);
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (mLastLocation != null) {
                        double latitude = mLastLocation.getLatitude();
                        double longitude = mLastLocation.getLongitude();

                        Log.e("latitude", "inside latitude--" + latitude + "...." + longitude + "");
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        CommonUtill.print("latLng.latitude=====" + latitude + "");
                        CommonUtill.print("latLng.longitude=====" + longitude + "");
                        CommonUtill.print("ADDRESS" + address);
                    }

                    if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                        cash_tab.setVisibility(View.VISIBLE);
                    }
                    else {
                        cash_tab.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // The pickup row keeps the drop-off as a fixed marker, switches to pickup mode and
            // opens the pickup search screen.
            case R.id.rlPickUp:
                mode = 10;
                if (selectedMarker.getVisibility() != View.VISIBLE) {
                    selectedMarker.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                    cash_tab.setVisibility(View.VISIBLE);
                }
                else  {
                    cash_tab.setVisibility(View.INVISIBLE);
                }
                currentLocationpressed = false;
                if(FixpickUp != null || FixDropOff != null)
                    googleMap.clear();
                fixLatDropOff = dropOffLat.getText().toString();
                fixLongDropOff = dropOffLong.getText().toString();
                // The drop-off marker is redrawn whenever its latitude text is non-empty; its name
                // is not checked here.
                if(fixLatDropOff.length() > 0) {
                    fixDropOffLatLng = new LatLng(Double.valueOf(fixLatDropOff), Double.valueOf(fixLongDropOff));
                    FixDropOff = new MarkerOptions().position(fixDropOffLatLng);
                    FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                    googleMap.addMarker(FixDropOff);
                }
                pickOrDrop = "pick";
                selectedMarker.setImageResource(R.drawable.pick_up_marker);
                selectedMarker.setVisibility(View.VISIBLE);

                if(ConnectivityReceiver.isConnected()) {
                    Intent i = new Intent(HomeScreenActivityCustomer.this, PickUpLocation.class);
                    Bundle b = new Bundle();
                    b.putDouble("latitude_on_connect", latitudeOnConnect);
                    b.putDouble("longitude_on_connect", longitudeOnConnect);
                    b.putString("id_user", iduser);
                    b.putString("from","home_customer");
                    i.putExtras(b);
                    CommonUtill.print("Check5236==" + latitudeOnConnect + longitudeOnConnect);
                    startActivityForResult(i, PICKUP);
                }
                else{
                    No_NetworkConnection();
                }
                break;
            case R.id.favourite_star_pick_up:
                // SET PICK UP FAV
                favouriteWebServicesPickUp();
                break;
        }
    }

    /**
     * Promo_Webservice sends the user id and the code, and resultCallback handles the reply under
     * PROMO_ACTION.
     */
    public void Promo_Webservice(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", iduser);
            jsonObject.put("promo", code);
            Bundle input = new Bundle();
            input.putString("data", jsonObject.toString());
            input.putString("url", Urls.PROMO);
            input.putSerializable("action", ResultCallback.Action.PROMO_ACTION);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(HomeScreenActivityCustomer.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(HomeScreenActivityCustomer.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString(R.string.No_network_connection));
            }


        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }


    /**
     * clearDbPath empties "points_table" in the local database when the user logs out.
     */
    private void clearDbPath() {
        DataBaseHelper.getInstance(this).deleteTable("points_table");
    }


    /**
     * openChooseImage passes the file name and the crop flag. The chosen path comes back under the
     * given request code.
     */
    private void openChooseImage(String profile, int ImageRequest, boolean cIsCroping) {
        Intent intentImg = new Intent(HomeScreenActivityCustomer.this, ChooseImageActivity.class);
        intentImg.putExtra("file_name", profile);
        intentImg.putExtra("crop_option", cIsCroping);
        startActivityForResult(intentImg, ImageRequest);

    }

    /**
     * Below API 23, or when the context or the list is null, hasPermissions returns true.
     * Otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tapping the pickup star adds the place when it is not a favourite, and deletes it by
     * placeIdPickUp when it is. The star and the flag change before the reply arrives.
     */
    private void favouriteWebServicesPickUp() {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim())) {
            if (Utils.checkNetworkConnection(HomeScreenActivityCustomer.this)) {
                if (!favouriteBooleanPickUp) {
                    try {
                        jsonObject.put("user_id", iduser);
                        // The add request sends the name twice, as place_name and place_add, and
                        // the coordinate text as lat and long.
                        jsonObject.put("place_name", pickUpLocation.getText().toString().trim());
                        jsonObject.put("lat", pickUpLat.getText().toString().trim());
                        jsonObject.put("long", pickUpLong.getText().toString().trim());
                        jsonObject.put("place_add", pickUpLocation.getText().toString().trim());
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    Bundle input = new Bundle();
                    input.putString("data", jsonObject.toString());
                    input.putString("url", Urls.FAVROUITE);
                    input.putSerializable("action", ResultCallback.Action.ACTION_FAVROUITE_PICKUP);
                    CommonUtill.print("input=====" + input);
                    favourite_star_pick_up.setImageResource(R.drawable.favourite_star_filled);
                    favouriteBooleanPickUp = true;

                    new RequestWithJSON(HomeScreenActivityCustomer.this, input, resultCallback).execute();

                } else {
                    try {
                        jsonObject.put("id", placeIdPickUp);
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    Bundle input = new Bundle();
                    input.putString("data", jsonObject.toString());
                    input.putString("url", Urls.DELFAVOURITE);
                    input.putSerializable("action", ResultCallback.Action.ACTION_DEL_FAVROUITE);
                    CommonUtill.print("input=====" + input);
                    favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                    // The same place may also be shown as the drop-off favourite
                    if (pickUpLat.getText().toString().equals(dropOffLat.getText().toString())) {
                        favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                    }
                    favouriteBooleanPickUp = false;

                    new RequestWithJSON(HomeScreenActivityCustomer.this, input, resultCallback).execute();

                }


            } else {
                Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString(R.string.No_network_connection));
            }
        } else {
            Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString(R.string.enter_pick));
        }
    }

    /**
     * The drop-off star works the same way: placeIdDropOff is used for deletion and
     * ACTION_FAVROUITE_DROP_OFF for additions.
     */
    private void favouriteWebServicesdropOff() {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
            if (Utils.checkNetworkConnection(HomeScreenActivityCustomer.this)) {
                if (!favouriteBooleanDropOff) {
                    try {
                        jsonObject.put("user_id", iduser);
                        jsonObject.put("place_name", DropOffLocation.getText().toString().trim());
                        jsonObject.put("lat", dropOffLat.getText().toString().trim());
                        jsonObject.put("long", dropOffLong.getText().toString().trim());
                        jsonObject.put("place_add", DropOffLocation.getText().toString().trim());
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    Bundle input = new Bundle();
                    input.putString("data", jsonObject.toString());
                    input.putString("url", Urls.FAVROUITE);
                    input.putSerializable("action", ResultCallback.Action.ACTION_FAVROUITE_DROP_OFF);
                    CommonUtill.print("input=====" + input);
                    favourite_star_drop_off.setImageResource(R.drawable.favourite_star_filled);
                    favouriteBooleanDropOff = true;

                    new RequestWithJSON(HomeScreenActivityCustomer.this, input, resultCallback).execute();

                } else {
                    try {
                        jsonObject.put("id", placeIdDropOff);
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    Bundle input = new Bundle();
                    input.putString("data", jsonObject.toString());
                    input.putString("url", Urls.DELFAVOURITE);
                    input.putSerializable("action", ResultCallback.Action.ACTION_DEL_FAVROUITE);
                    CommonUtill.print("input=====" + input);
                    favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                    // The same place may also be shown as the pick-up favourite
                    if (pickUpLat.getText().toString().equals(dropOffLat.getText().toString())) {
                        favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                    }

                    favouriteBooleanDropOff = false;
                    new RequestWithJSON(HomeScreenActivityCustomer.this, input, resultCallback).execute();

                }


            } else {
                Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString(R.string.No_network_connection));
            }
        } else {
            Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString(R.string.enter_drop));
        }
    }

    /**
     * Back closes the drawer if it is open. Otherwise, confirming the exit stops the socket, shows
     * the launcher and finishes.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.are_you_exit)).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Go to the launcher home screen and close this activity
                            SocketHelper.getInstance(HomeScreenActivityCustomer.this).stopConnection();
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

    @Override
    protected void onStart() {
        // Connecting here leads to onConnected, which starts the location service and may centre
        // the map.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // While the client is disconnected, the getLastLocation calls made in click handlers
        // cannot be served.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * logoutWebServices posts the user id, and logoutResult completes the logout when the reply
     * succeeds.
     */
    public void logoutWebServices() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", iduser);
            Bundle input = new Bundle();
            input.putString("data", jsonObject.toString());
            input.putString("url", Urls.LOGOUT);
            input.putSerializable("action", ResultCallback.Action.ACTION_LOGOUT);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(HomeScreenActivityCustomer.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(HomeScreenActivityCustomer.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString(R.string.No_network_connection));
            }


        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }

    /**
     * Every result that carries data is handled in the first block. The LANGUAGE and
     * DRIVER_REQUEST branches are reached only when data is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == PICKUP) {

                // The pickup screen returns the coordinates as strings, which are parsed with
                // Double.valueOf.
                selectedPlaceNamePickUp = data.getExtras().getString("pickup");
                Double lat = Double.valueOf(data.getExtras().getString("lat_pickup"));
                Double lng = Double.valueOf(data.getExtras().getString("lng_pickup"));

                from = data.getExtras().getString("from");
                selectedPickupLatLng = new LatLng(lat, lng);
                // A pick from the favourite list fills the star and keeps the place id for
                // deletion. Any other source empties the star.
                if (from.equalsIgnoreCase("favourite_list")) {
                    favouriteBooleanPickUp = true;
                    placeIdPickUp = data.getExtras().getString("id_pickup");
                    favourite_star_pick_up.setImageResource(R.drawable.favourite_star_filled);
                } else {
                    favouriteBooleanPickUp = false;
                    favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                }
                pickUpLat.setText(selectedPickupLatLng.latitude + "");
                pickUpLong.setText(selectedPickupLatLng.longitude + "");
                CommonUtill.print("selectedPickupLatLng.latitude=====" + selectedPickupLatLng.latitude);
                CommonUtill.print("selectedPickupLatLng.longitude=====" + selectedPickupLatLng.longitude);
                CommonUtill.print("placeHomeScreenCustomerPickUP=======selectedPlaceName==" + selectedPlaceNamePickUp + "   selectedPickupLatLng===" + selectedPickupLatLng);
                pickUpLocation.setText(selectedPlaceNamePickUp);
                // The camera moves to the chosen pickup at zoom 16.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(selectedPickupLatLng).zoom(16).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                selectedMarker.setImageResource(R.drawable.pick_up_marker);


                if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                    cash_tab.setVisibility(View.VISIBLE);

                } else {
                    cash_tab.setVisibility(View.INVISIBLE);
                }

            }
            if (requestCode == DROPOFF) {

                selectedPlaceNameDropOff = data.getExtras().getString("drop_off");
                Double lat_dropoff = Double.valueOf(data.getExtras().getString("lat_dropoff"));
                Double lng_dropoff = Double.valueOf(data.getExtras().getString("lng_dropoff"));
                from = data.getExtras().getString("from");

                // A drop-off from the favourite list fills the star; any other source empties it.
                if (from.equalsIgnoreCase("favourite_list")) {
                    favouriteBooleanDropOff = true;
                    favourite_star_drop_off.setImageResource(R.drawable.favourite_star_filled);
                    placeIdDropOff = data.getExtras().getString("id_dropoff");
                } else {
                    favouriteBooleanDropOff = false;
                    favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                }
                // id_dropoff is stored again for every source, so a non-favourite result replaces
                // the id with whatever the screen sent.
                placeIdDropOff = data.getExtras().getString("id_dropoff");
                selectedDropOffLatLng = new LatLng(lat_dropoff, lng_dropoff);
                dropOffLat.setText(selectedDropOffLatLng.latitude + "");
                dropOffLong.setText(selectedDropOffLatLng.longitude + "");
                CommonUtill.print("selectedDropOffLatLng.latitude=====" + selectedDropOffLatLng.latitude);
                CommonUtill.print("selectedDropOffLatLng.longitude=====" + selectedDropOffLatLng.longitude);
                CommonUtill.print("placeHomeScreenCustomerdropOff=======selectedPlaceName==" + selectedPlaceNameDropOff + "   selectedPickupLatLng===" + selectedDropOffLatLng);
                DropOffLocation.setText(selectedPlaceNameDropOff);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(selectedDropOffLatLng).zoom(16).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                selectedMarker.setImageResource(R.drawable.drop_off_marker);
                if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                    cash_tab.setVisibility(View.VISIBLE);
                } else {
                    cash_tab.setVisibility(View.INVISIBLE);
                }
            }

            // New profile image picked locally: show it and upload it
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

            // Profile image path on the server: load it from there
            if (requestCode == Image_From_Edit_Customer && resultCode == RESULT_OK && data.getStringExtra("image_path") != null
                    && !TextUtils.isEmpty(data.getStringExtra("image_path").trim())) {
                String selectedImagePath = data.getStringExtra("image_path");
                CommonUtill.print("Image_path======" + selectedImagePath);
                try {
                    if (selectedImagePath.length() > 4) {
                        String _url = Urls.IMAGE_URL + selectedImagePath;
                        Picasso.with(HomeScreenActivityCustomer.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(profile_image);
                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }

            // A favourite chosen from the drawer becomes both the pickup and the origin, but only
            // while no route is drawn.
            if (requestCode == PICKUPFROMFAV && lPolyline == null) {

                selectedPlaceNamePickUp = data.getExtras().getString("pickup");
                Double latpickfrom = Double.valueOf(data.getExtras().getString("lat_pickup"));
                Double lng = Double.valueOf(data.getExtras().getString("lng_pickup"));
                from = data.getExtras().getString("from");
                CommonUtill.print("hellooo1=" + selectedPlaceNamePickUp);
                origin = new LatLng(latpickfrom, lng);
                selectedPickupLatLng = new LatLng(latpickfrom, lng);

                if ("favourite_list".equalsIgnoreCase(from)) {
                    favouriteBooleanPickUp = true;
                    placeIdPickUp = data.getExtras().getString("id_pickup");
                    favourite_star_pick_up.setImageResource(R.drawable.favourite_star_filled);
                } else {
                    favouriteBooleanPickUp = false;
                    favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);

                }

                pickUpLat.setText(selectedPickupLatLng.latitude + "");
                pickUpLong.setText(selectedPickupLatLng.longitude + "");
                CommonUtill.print("selectedPickupLatLng.latitude=====" + selectedPickupLatLng.latitude);
                CommonUtill.print("selectedPickupLatLng.longitude=====" + selectedPickupLatLng.longitude);
                CommonUtill.print("placeHomeScreenCustomerPickUP=======selectedPlaceName==" + selectedPlaceNamePickUp + " selectedPickupLatLng===" + selectedPickupLatLng);
                pickUpLocation.setText(selectedPlaceNamePickUp);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(selectedPickupLatLng).zoom(16).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                selectedMarker.setImageResource(R.drawable.pick_up_marker);


                if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                    cash_tab.setVisibility(View.VISIBLE);

                } else {
                    cash_tab.setVisibility(View.INVISIBLE);
                }
            }

        } else if (requestCode == LANGUAGE && resultCode == RESULT_OK) {
            // Restart this activity
            Intent intent = getIntent();
            // Finishing and then restarting with the same intent reloads the screen in the new
            // language.
            finish();
            startActivity(intent);

        } else if (requestCode == DRIVER_REQUEST && resultCode == RESULT_OK) {
            pending_ride = pending_ride + 1;
        }
    }

    /**
     * getAndSetCustomername reads "useremaildata". If it is empty, userJson, type and iduser
     * remain unset.
     */
    public void getAndSetCustomername() {
        preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel1234===========" + channel);
        if (!TextUtils.isEmpty(channel)) {

            try {
                userJson = new JSONObject(channel);
                String first_name = userJson.getString("first_name");
                String last_name = userJson.getString("last_name");
                type = userJson.getString("type");
                iduser = userJson.getString("id");
                customer_name.setText(first_name + " " + last_name);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }
    }
    /**
     * getImage loads the stored profile picture when its path is longer than 4 characters.
     */
    public void getImage() {
        preferencesimage = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        String channelImage = preferencesimage.getString("userimagedata", "");
        CommonUtill.print("channelImage===========" + channelImage);
        if (!TextUtils.isEmpty(channelImage)) {

            try {
                userJsonimage = new JSONObject(channelImage);
                String profileImage_url = userJsonimage.getString("profileImage");
                if (profileImage_url.length() > 4) {
                    String _url = Urls.IMAGE_URL + profileImage_url;
                    Picasso.with(HomeScreenActivityCustomer.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(profile_image);
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * webServicesForImageChange uploads the picture as "image_name" together with type and
     * id_user, and the reply goes to editImageResult.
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
        if (Utils.checkNetworkConnection(HomeScreenActivityCustomer.this)) {
            if (pd != null) {
                pd.show();
            }

            new RequestWithForm(HomeScreenActivityCustomer.this, data, files, resultCallback
                    , Urls.EDITUSERIMAGE,
                    ResultCallback.Action.EDIT_USER_IMAGE).execute();
        } else {
            Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * Drawer menu items only close the drawer; navigation is handled by the row click listeners.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * drawPolylinOnMap shows pd and starts the directions task. The task dismisses pd only when it
     * receives a non-empty path; otherwise the next resultCallback reply dismisses it.
     */
    private void drawPolylinOnMap(LatLng curreLatLng, LatLng endPoint) {

        if (pd != null)
            pd.show();
        new FetchShortestPath(curreLatLng, endPoint).execute("");
    }

    /**
     * onConnected starts LocationService, requests the map again and sets the gesture options. On
     * the first fix with no chosen points, it takes the device position as the pickup.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        CommonUtill.print("onMapReadyonMapReady");
        //CONDITION ON WHICH CUSTOMER CAN CHOOSE BOTH PICK UP AND DROP LOCATION , THEN WE WILL DISPLAY TAB , IF BOTH NOT SELECTED THEN WE WILL NOT DISPLAY THE TAB
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            CommonUtill.print("onMapReadyonMapReady");
            service_intent_customer = new Intent(this, LocationService.class);
            startService(service_intent_customer);
            mapcreation();
            if (googleMap != null) {
                // Tilt, zoom and scroll gestures are enabled, while rotation and the built-in
                // location button are disabled.
                googleMap.getUiSettings().setTiltGesturesEnabled(true);
                googleMap.setBuildingsEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
            if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                cash_tab.setVisibility(View.VISIBLE);
            } else {
                cash_tab.setVisibility(View.INVISIBLE);
            }
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                latitudeOnConnect = mLastLocation.getLatitude();
                longitudeOnConnect = mLastLocation.getLongitude();
                Log.e("latitude", "inside latitude--" + latitudeOnConnect + "...." + longitudeOnConnect);
                // The socket is joined here once a fix exists, because connectWithSocket needs
                // mLastLocation.
                connectWithSocket();
                // This first-fix setup also looks up the country code and the pickup name, and
                // sends the pin to the socket.
                if (selectedPickupLatLng == null && selectedDropOffLatLng == null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(
                            new LatLng(latitudeOnConnect, longitudeOnConnect)).zoom(16).build();
                    if (googleMap != null)
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    String StrpickUpLat = "" + latitudeOnConnect;
                    String StrpickUpLong = "" + longitudeOnConnect;
                    pickUpLat.setText(StrpickUpLat);
                    pickUpLong.setText(StrpickUpLong);
                    // GetCountryCode_Asyntask's constructor sets selectedDropOffLatLng, so this
                    // block does not run again on a later reconnect.
                    new GetCountryCode_Asyntask(new LatLng(latitudeOnConnect, longitudeOnConnect)).execute();
                    CommonUtill.print("latLng.latitudefirst=====" + latitudeOnConnect);
                    CommonUtill.print("latLng.longitude=====" + longitudeOnConnect);
                    new GetAddress_AsyntaskOnlyForPickUpCondition(new LatLng(latitudeOnConnect, longitudeOnConnect)).execute();
                    try {
                        CommonUtill.print("Here i amHere i am1");
                        SocketHelper.getInstance(this).UserPinLocationChange(userJson.getString("id"), "" + pickUpLat.getText().toString(),
                                "" + pickUpLong.getText().toString(), userJson.getString("type"));
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
                CommonUtill.print("ADDRESS" + address);
                if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                    cash_tab.setVisibility(View.VISIBLE);
                } else {
                    cash_tab.setVisibility(View.INVISIBLE);
                }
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
     * Position updates reach this screen through the mMessageReceiver broadcasts, so this listener
     * does nothing.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * checkGooglePlayServices returns true only on SUCCESS. A recoverable error also shows the
     * Play Services error dialog.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                GooglePlayServicesUtil.getErrorDialog(result, activity,
                        9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * selectTaxiCompany1 takes a car type id or "all". It draws fixed pickup and drop-off markers
     * and the route, then requests the fare and the company list for that type.
     */
    public void selectTaxiCompany1(String i) throws JSONException {
        // Setting mode to 13 makes the gps button leave the drawn route alone.
        mode = 13;
        selectedMarker.setVisibility(View.GONE);
        fixpickUpLatLng = new LatLng(Double.valueOf(pickUpLat.getText().toString()), Double.valueOf(pickUpLong.getText().toString()));
        fixDropOffLatLng = new LatLng(Double.valueOf(dropOffLat.getText().toString()), Double.valueOf(dropOffLong.getText().toString()));
        // The _draw copies keep the end points for FetchShortestPath after the working values are
        // nulled below.
        fixpickUpLatLng_draw = fixpickUpLatLng;
        fixDropOffLatLng_draw = fixDropOffLatLng;
        CommonUtill.print("dropOffLat.getText()" + dropOffLat.getText() + "," + dropOffLong.getText());
        FixpickUp = new MarkerOptions()
                .position(fixpickUpLatLng);
        FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
        googleMap.addMarker(FixpickUp);
        FixDropOff = new MarkerOptions()
                .position(fixDropOffLatLng);
        FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
        googleMap.addMarker(FixDropOff);
        LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
        builder1.include(FixpickUp.getPosition());
        builder1.include(FixDropOff.getPosition());
        LatLngBounds bounds = builder1.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = 0; // offset from edges of the map in pixels
        // The bounds are fitted into a quarter of the screen size. On a 1080x1920 pixel screen
        // that is 270x480, with zero padding.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width / 4, height / 4, padding);
        googleMap.moveCamera(cu);
        // moveCamera applies the bounds at once, and animateCamera then applies the same update
        // again.
        googleMap.animateCamera(cu);
        drawPolylinOnMap(fixpickUpLatLng, fixDropOffLatLng);
        fixpickUpLatLng = null;
        fixDropOffLatLng = null;
        min_amount.setVisibility(View.GONE);
        currency.setVisibility(View.GONE);
        txtEstimatedFair.setText("");
        // "all" selects vehicles "1,2,3,6" and company "6" and requests the range across all
        // types. A single type sets vehicle to that id and requests that type's fare.
        if (i.equalsIgnoreCase("all")) {
            vehicle = "1,2,3,6";
            company = "6";
            JSONObject data = new JSONObject();
            data.put("lat1", pickUpLat.getText().toString());
            data.put("long1", pickUpLong.getText().toString());
            data.put("lat2", dropOffLat.getText().toString());
            data.put("long2", dropOffLong.getText().toString());
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_TAXI_CHARGES_ON);
            input.putSerializable("action", ResultCallback.Action.GET_TAXI_CHARGES_ACTION_ALL);
            CommonUtill.print("ESTIMATED_FARE=all=input=====" + input);
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null)
                    pd.show();
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        } else {
            vehicle = i;
            JSONObject data = new JSONObject();
            data.put("car_type_id", i);
            data.put("lat1", pickUpLat.getText().toString());
            data.put("long1", pickUpLong.getText().toString());
            data.put("lat2", dropOffLat.getText().toString());
            data.put("long2", dropOffLong.getText().toString());
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_TAXI_CHARGES);
            input.putSerializable("action", ResultCallback.Action.GET_TAXI_CHARGES_ACTION);
            CommonUtill.print("ESTIMATED_FARE=input=====" + input);
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null)
                    pd.show();
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        }
        // The taxi companies of the chosen vehicle: companyResult shows them in this dialog
        dialog_select_taxi = new Dialog(this);
        dialog_select_taxi.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_select_taxi.setContentView(R.layout.dialog_select_taxi);
        selectTaxiAdapter = new RecyclerAdapterForSelectTaxiCompany(this, TaxicompanyList, i);
        RecyclerView recyclerview_select_taxi = (RecyclerView) dialog_select_taxi.findViewById(R.id.recyclerview_select_taxi);
        recyclerview_select_taxi.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_select_taxi.setAdapter(selectTaxiAdapter);
        Bundle companyInput = new Bundle();
        companyInput.putString("data", new JSONObject().put("car_type_id", i).toString());
        companyInput.putString("url", Urls.TAXI_COMPANY);
        companyInput.putSerializable("action", ResultCallback.Action.SELECT_COMPANY);
        // The company list is requested without showing pd, but its reply still dismisses pd.
        if (Utils.checkNetworkConnection(this))
            new RequestWithJSON(this, companyInput, resultCallback).execute();
    }

    /**
     * selectTaxiCompany2 asks which tuk tuk type to book. Any change in the radio group picks "4"
     * when the first button is checked and "5" otherwise, then closes the dialog.
     */
    public void selectTaxiCompany2() {
        dialogSelectTuktuk = new Dialog(this);
        dialogSelectTuktuk.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectTuktuk.setContentView(R.layout.activity_select_tuktuk);
        dialogSelectTuktuk.setCancelable(false);
        btnDismissForgotPassword = (CustomTextView) dialogSelectTuktuk.findViewById(R.id.btnDismissForgotPassword);
        radiogroup = (RadioGroup) dialogSelectTuktuk.findViewById(R.id.radiogroup);
        radioButtonCustomized1 = (RadioButton) dialogSelectTuktuk.findViewById(R.id.radioButtonCustomized1);
        radioButtonCustomized2 = (RadioButton) dialogSelectTuktuk.findViewById(R.id.radioButtonCustomized2);
        dialogSelectTuktuk.show();
        btnDismissForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSelectTuktuk.dismiss();
            }
        });
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioButtonCustomized1.isChecked()) {
                    try {
                        selectTaxiCompany1("4");
                        dialogSelectTuktuk.dismiss();
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                } else {
                    try {
                        selectTaxiCompany1("5");
                        dialogSelectTuktuk.dismiss();
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * selecteTaxiCompany3 stores the given id in company, not vehicle, and requests the fare for
     * that type.
     */
    public void selecteTaxiCompany3(String car_type_id) throws JSONException {
        //REQUESTS THE FARE FOR THE SELECTED CAR TYPE
        dialog_select_taxi.dismiss();
        company = car_type_id;
        JSONObject data = new JSONObject();
        data.put("car_type_id", car_type_id);
        data.put("lat1", pickUpLat.getText().toString());
        data.put("long1", pickUpLong.getText().toString());
        data.put("lat2", dropOffLat.getText().toString());
        data.put("long2", dropOffLong.getText().toString());
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.GET_TAXI_CHARGES);
        input.putSerializable("action", ResultCallback.Action.GET_TAXI_CHARGES_ACTION);
        CommonUtill.print("ESTIMATED_FARE=input=====" + input);
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null)
                pd.show();
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * selecteTaxiCompany4 records the chosen company and requests the fare range across all types.
     */
    public void selecteTaxiCompany4(String company_id) throws JSONException {
        dialog_select_taxi.dismiss();
        // "others" maps to company 6
        if (company_id.equalsIgnoreCase("others"))
            company = "6";
        else
            company = company_id;
        JSONObject data = new JSONObject();
        data.put("lat1", pickUpLat.getText().toString());
        data.put("long1", pickUpLong.getText().toString());
        data.put("lat2", dropOffLat.getText().toString());
        data.put("long2", dropOffLong.getText().toString());
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.GET_TAXI_CHARGES_ON);
        input.putSerializable("action", ResultCallback.Action.GET_TAXI_CHARGES_ACTION_ALL);
        CommonUtill.print("ESTIMATED_FARE=all=input=====" + input);
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null)
                pd.show();
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * Dialog_calendar_time builds a seven-day pager and hour, minute and AM/PM pickers. Confirming
     * a time more than an hour ahead makes an advance booking; a nearer time keeps a current one.
     */
    public void Dialog_calendar_time(){

        Calendar_TimePicker=new Dialog(HomeScreenActivityCustomer.this);
        Calendar_TimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Calendar_TimePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Calendar_TimePicker.setContentView(R.layout.dialog_for_calendar_timepicker);
        Calendar_TimePicker.setCanceledOnTouchOutside(false);
        Calendar_TimePicker.setCancelable(false);
        ArrayList <String> weekday=new ArrayList<>();
        ArrayList <String> date=new ArrayList<>();
        ArrayList <String> month_list=new ArrayList<>();

        pager1=(ViewPager)Calendar_TimePicker.findViewById(R.id.pager1);
        final TextView first=(TextView)Calendar_TimePicker.findViewById(R.id.first);
        final TextView second=(TextView)Calendar_TimePicker.findViewById(R.id.second);
        final TextView third=(TextView)Calendar_TimePicker.findViewById(R.id.third);
        final TextView first_text=(TextView)Calendar_TimePicker.findViewById(R.id.first_text);
        final TextView second_text=(TextView)Calendar_TimePicker.findViewById(R.id.second_text);
        final TextView third_text=(TextView)Calendar_TimePicker.findViewById(R.id.third_text);
        final TextView month_name=(TextView)Calendar_TimePicker.findViewById(R.id.month_name);
        final TextView year=(TextView)Calendar_TimePicker.findViewById(R.id.year);
        dialog_dismiss=(ImageView)Calendar_TimePicker.findViewById(R.id.dialog_dismiss);
        CustomTextView pick_up_now_time=(CustomTextView)Calendar_TimePicker.findViewById(R.id.pick_up_now_time);
        CustomTextView confirm_time=(CustomTextView)Calendar_TimePicker.findViewById(R.id.confirm_time);
        radio_am=(RadioButton)Calendar_TimePicker.findViewById(R.id.radio_am);
        radio_pm=(RadioButton)Calendar_TimePicker.findViewById(R.id.radio_pm);

        Select_Language_Activity select_language_activity=new Select_Language_Activity();
        // For "ma" the JVM default locale is set to Chinese (China). That affects every later
        // default-locale format in the process, including the month names below.
        if(select_language_activity.getLanguage().equalsIgnoreCase("ma")){
            Locale locale = new Locale("zh", "CN");
            Locale.setDefault(locale);


        }

        dialog_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Calendar_TimePicker.dismiss();
            }
        });


        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
        SimpleDateFormat sdf3 = new SimpleDateFormat("MM");
        SimpleDateFormat sdf4 = new SimpleDateFormat("MMMM");
        SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdf7 = new SimpleDateFormat("EEEE dd.MM.yyyy");

        // The header month uses the calendar's display name, while later pages use month_list from
        // the "MMMM" format. Confirm maps the name back to a number through the month string
        // resources.
        String month=cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        month_name.setText(month);
        year.setText(sdf5.format(cal.getTime()));

        if(weekday.size()>0)
        {weekday.clear();}
        if(date.size()>0)
        {date.clear();}
        if(month_list.size()>0){month_list.clear();}
        // Seven days starting today are listed, with the calendar advanced one day on each pass.
        for(int i=1;i<8;i++)
        {
            weekday.add(sdf.format(cal.getTime()));
            date.add(sdf1.format(cal.getTime()));
            month_list.add(sdf4.format(cal.getTime()));
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }

        mAdapter=new HomeScreenActivityCustomer.ViewPagerAdapter(HomeScreenActivityCustomer.this,
                                                                                       weekday);
        pager1.setAdapter(mAdapter);
        // The first page has no previous day, so the first slot starts hidden.
        first.setVisibility(View.INVISIBLE);
        first_text.setVisibility(View.INVISIBLE);

        second.setText(weekday.get(0));
        third.setText(weekday.get(1));
        second_text.setText(date.get(0));
        third_text.setText(date.get(1));
        CommonUtill.print("Detail123="+weekday);


        pager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                CommonUtill.print("hello1hello1");
            }

            @Override
            public void onPageSelected(int position) {
                month_name.setText(month_list.get(position));
                first.setVisibility(View.VISIBLE);
                // The neighbour slots are hidden at the ends: page 0 has no previous day and page
                // 6 has no next day.
                if((position-1)<0){
                    first.setVisibility(View.INVISIBLE);
                    first_text.setVisibility(View.INVISIBLE);
                }else{
                    first.setVisibility(View.VISIBLE);
                    first_text.setVisibility(View.VISIBLE);
                    first.setText(weekday.get(position-1));
                    first_text.setText(date.get(position-1));
                }
                second.setText(weekday.get(position));
                second_text.setText(date.get(position));
                if((position+1)>6){
                    third.setVisibility(View.INVISIBLE);
                    third_text.setVisibility(View.INVISIBLE);
                }else{
                    third.setVisibility(View.VISIBLE);
                    third_text.setVisibility(View.VISIBLE);
                    third.setText(weekday.get(position+1));
                    third_text.setText(date.get(position+1));
                }

                CommonUtill.print("hello2hello2");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                CommonUtill.print("hello3hello3");
            }

        });

        mPickerViewH = (NumberPickerView) Calendar_TimePicker.findViewById(R.id.picker_hour);
        mPickerViewM = (NumberPickerView) Calendar_TimePicker.findViewById(R.id.picker_minute);
        mPickerViewD = (NumberPickerView) Calendar_TimePicker.findViewById(R.id.picker_half_day);
        // initTime must run after the three pickers have been found.
        initTime();

        confirm_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CommonUtill.print("month)name"+month_name.getText().toString()
                        +" "+getResources().getString(R.string.June));

                // The month name is matched against the month string resources. If none matches,
                // month_numeric keeps its previous value, which is empty at first.
                if(month_name.getText().toString().equalsIgnoreCase(getResources().
                                                                            getString(R.string.January)))
                {
                    month_numeric="01";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.February)))
                {
                    month_numeric="02";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                              (getResources().getString(R.string.March)))
                {
                    month_numeric="03";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                              (getResources().getString(R.string.April)))
                {
                    month_numeric="04";
                }
                else if(month_name.getText().toString().equalsIgnoreCase(getResources().getString(R.string.May)))
                { month_numeric="05";}
                else if(month_name.getText().toString().equalsIgnoreCase(getResources().getString(R.string.June)))
                {
                    month_numeric="06";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.July)))
                {
                    month_numeric="07";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                             (getResources().getString(R.string.August)))
                {
                    month_numeric="08";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                           (getResources().getString(R.string.September)))
                {
                    month_numeric="09";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.October)))
                {
                    month_numeric="10";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.November)))
                {
                    month_numeric="11";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.December)))
                {
                    month_numeric="12";
                }

                // The day comes from the middle slot and the year from today plus the current
                // page, so a week that crosses the new year gets the right year.
                String date=second_text.getText().toString();
                Calendar chosenDay = Calendar.getInstance();
                chosenDay.add(Calendar.DAY_OF_YEAR, pager1.getCurrentItem());
                String year_numeric=sdf5.format(chosenDay.getTime());


                // The hour picker shows 0-11 and PM adds 12, so picker value 3 with PM gives 15.
                int hour=Integer.parseInt(mPickerViewH.getContentByCurrValue());
                if(radio_pm.isChecked()){
                    hour=hour+12;
                }
                String minute=mPickerViewM.getContentByCurrValue();
                String second="00";


                // The hour is not zero-padded, for example "9". Parsing with HH still accepts it,
                // and booking_time is then reformatted with two digits.
                final String booking_time_string=year_numeric+"-"+month_numeric+"-"+date+" "+
                                                                     hour+":"+minute+":"+second;


                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate=null;
                Date TodayDate=null;
                try
                {
                    startDate =df.parse(booking_time_string);
                    TodayDate = df.parse(DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss"));
                    booking_time   =df.format(startDate);
                    CommonUtill.print("booking_time_string7777"+booking_time);

                }
                catch (ParseException e)
                {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                // Both parse results must exist; otherwise nothing changes and the dialog stays
                // open.
                if(startDate !=null && TodayDate!=null){
                    Long startDate_check=startDate.getTime();
                    Long TodayDate_check=TodayDate.getTime();
                    CommonUtill.print("startDate_check"+startDate_check+" "+TodayDate_check);
                    Long difference=Long.valueOf(startDate_check-TodayDate_check);
                    CommonUtill.print("difference="+difference);
                    // A time more than 3600000 ms ahead is an advance booking. A time 90 minutes
                    // away differs by 5400000 ms and qualifies; one 30 minutes away differs by
                    // 1800000 ms and does not.
                    if(difference>3600000) {
                        bookingType="advance";
                        // Taxi selects the private car type, and the wheel is made unclickable so
                        // the type cannot be changed.
                        Taxi();
                        wheel_relativelayout.setClickable(false);
                        Calendar_TimePicker.dismiss();

                        CustomTextView now_text=(CustomTextView)findViewById(R.id.now_text);
                        now_text.setText(getResources().getString(R.string.later_tab));

                    }
                    else{

                        // A time within the hour reverts to a current booking at now. The dialog
                        // stays open after the toast.
                        bookingType="current";
                        wheel_relativelayout.setClickable(true);

                        booking_time = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
                        Toast.makeText(HomeScreenActivityCustomer.this , getResources().
                                                getString(R.string.advance_booking_request), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        pick_up_now_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // "Pick up now" resets to a current booking at the present time and makes the
                // wheel clickable again.
                bookingType="current";
                wheel_relativelayout.setClickable(true);
                booking_time = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
                CommonUtill.print("booking_time_string7777"+ booking_time);
                Calendar_TimePicker.dismiss();

                CustomTextView now_text=(CustomTextView)findViewById(R.id.now_text);
                now_text.setText(getResources().getString(R.string.now_tab));


            }
        });

        Calendar_TimePicker.show();

    }

    /**
     * Taxi sets the wheel images with the private type highlighted, hides the wheel and calls
     * selectTaxiCompany1 with type "3".
     */
    public  void Taxi(){

        Select_Language_Activity select_language_activity=new Select_Language_Activity();
        if(select_language_activity.getLanguage().equalsIgnoreCase("en")){
            wheel_center.setImageResource(R.drawable.private_x);
            item5.setImageResource(R.drawable.private_hover);
            item3.setImageResource(R.drawable.tuktuk_light);
            item4.setImageResource(R.drawable.standard_light);
            item1.setImageResource(R.drawable.all_light);
            item2.setImageResource(R.drawable.van_light);
            item6.setImageResource(R.drawable.premium_light);

        }else if(select_language_activity.getLanguage().equalsIgnoreCase("km")){


            wheel_center.setImageResource(R.drawable.private_x_k);
            item5.setImageResource(R.drawable.private_hover_k);
            item3.setImageResource(R.drawable.tuktuk_light_k);
            item4.setImageResource(R.drawable.standard_light_k);
            item1.setImageResource(R.drawable.all_light_k);
            item2.setImageResource(R.drawable.van_light_k);
            item6.setImageResource(R.drawable.premium_light_k);

        }else{

            wheel_center.setImageResource(R.drawable.private_x_c);
            item5.setImageResource(R.drawable.private_hover_c);
            item3.setImageResource(R.drawable.tuktuk_light_c);
            item4.setImageResource(R.drawable.standard_light_c);
            item1.setImageResource(R.drawable.all_light_c);
            item2.setImageResource(R.drawable.van_light_c);
            item6.setImageResource(R.drawable.premium_light_c);

        }

        select_vehicle.setVisibility(View.INVISIBLE);
        circle_relativelayout.setVisibility(View.GONE);



        try {
            selectTaxiCompany1("3");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    //*************taxi all*******************************

    public  void Taxi_ALL(){

        // Taxi_ALL restores the "all" highlight and makes the wheel clickable again. It does not
        // reset vehicle or company; the SEND_REQUEST handler resets them before calling it.
        Select_Language_Activity select_language_activity=new Select_Language_Activity();
        if(select_language_activity.getLanguage().equalsIgnoreCase("en")) {

            wheel_center.setImageResource(R.drawable.all);
            item1.setImageResource(R.drawable.all_hover);
            item6.setImageResource(R.drawable.premium_light);
            item3.setImageResource(R.drawable.tuktuk_light);
            item4.setImageResource(R.drawable.standard_light);
            item2.setImageResource(R.drawable.van_light);
            item5.setImageResource(R.drawable.private_light);
        }else if(select_language_activity.getLanguage().equalsIgnoreCase("km")){

            wheel_center.setImageResource(R.drawable.all_k);
            item1.setImageResource(R.drawable.all_hover_k);
            item6.setImageResource(R.drawable.premium_light_k);
            item3.setImageResource(R.drawable.tuktuk_light_k);
            item4.setImageResource(R.drawable.standard_light_k);
            item2.setImageResource(R.drawable.van_light_k);
            item5.setImageResource(R.drawable.private_light_k);

        }else{
            wheel_center.setImageResource(R.drawable.all_c);
            item1.setImageResource(R.drawable.all_hover_c);
            item6.setImageResource(R.drawable.premium_light_c);
            item3.setImageResource(R.drawable.tuktuk_light_c);
            item4.setImageResource(R.drawable.standard_light_c);
            item2.setImageResource(R.drawable.van_light_c);
            item5.setImageResource(R.drawable.private_light_c);

        }

        wheel_relativelayout.setClickable(true);

        select_vehicle.setVisibility(View.INVISIBLE);

        circle_relativelayout.setVisibility(View.GONE);

    }

    private void initTime()
    {

        // initTime presets the pickers to the current time. At 15:40, h becomes 3 after h %= 12,
        // the minute is 40, the half-day value is 1 and PM is checked.
        GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        Hour_full_day = calendar.get(Calendar.HOUR_OF_DAY);

        int m = calendar.get(Calendar.MINUTE);
        int d = 0;
        if (h < 12) {
            d = 0;
        } else {
            d = 1;
        }
        // Midnight and noon both show 0 on the hour picker; the AM/PM choice tells them apart.
        h %= 12;
        setData(mPickerViewH, 0, 11, h);
        setData(mPickerViewM, 0, 59, m);
        setData(mPickerViewD, 0, 1, d);
        if(Hour_full_day>=12){
            radio_pm.setChecked(true);
        }else{
            radio_am.setChecked(true);
        }

    }


    /**
     * setData sets the range before the value, so the value always falls within it.
     */
    private void setData(NumberPickerView pickerView, int minValue, int maxValue, int value) {
        pickerView.setMinValue(minValue);
        pickerView.setMaxValue(maxValue);
        pickerView.setValue(value);
    }

    /**
     * connectWithSocket starts the socket and logs the user in with the last location and the
     * stored device token. Without a fix it does nothing, and empty stored user data is only
     * logged.
     */
    public void connectWithSocket() {


        if (mLastLocation != null) {

            try {
                JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                SocketHelper.getInstance(HomeScreenActivityCustomer.this).
                        startConnection();
                SocketHelper.getInstance(HomeScreenActivityCustomer.this).loginUser
                                                   (userJson.getString("id"), "" + mLastLocation.getLatitude(),
                                                    "" + mLastLocation.getLongitude(), userJson.getString("type"),
                                                    "android", Utils.getPreferenceValues(HomeScreenActivityCustomer
                                                    .this, "device_token"));


            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }
    }

    /**
     * onResume marks this screen as current and rechecks GPS and the location permission. It then
     * reconnects the socket, refreshes user data and registers the listeners again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Constants.CURRENT_SCREEN = HomeScreenActivityCustomer.class.getName();

        CommonUtill.print("onMapReadyonMapReady2");

        if (!NetworkUtill.isGPSEnabled(getApplicationContext()))
        {
            buildAlertMessageNoGps();
        }

        MarshmellowPermissionForGps();

        connectWithSocket();
        GET_ALL_USER_DATA();
        Utils.hideSoftKeyboard(HomeScreenActivityCustomer.this);
        MyApplication.getInstance().setConnectivityListener(this);

        // The socket listener is set on every resume, and onPause removes the user from the
        // socket.
        SocketHelper.getInstance(HomeScreenActivityCustomer.this).
                                                 setListener(this, socketEventListener);

        Context ctx = getApplicationContext();
        NotificationManager notificationManager =
                                  (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications with these ids are cleared whenever the screen comes to the front.
        notificationManager.cancel(13);
        notificationManager.cancel(12);
        notificationManager.cancel(15);
        notificationManager.cancel(14);
        notificationManager.cancel(11);


    }

    //************get All User Data **************************

    public void GET_ALL_USER_DATA(){

        // GET_ALL_USER_DATA reads userJson. When userJson is null, the resulting exception is
        // caught by the catch below and logged.
        JSONObject data = new JSONObject();
        try {
            data.put("id_user", userJson.getString("id"));
            data.put("user_type", userJson.getString("type"));

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_ALL_USER_DATA);
            input.putSerializable("action", ResultCallback.Action.GET_ALL_USER_DATA_ACTION);

            CommonUtill.print("input=====" + input);

            if (Utils.checkNetworkConnection(HomeScreenActivityCustomer.this)) {
                new RequestWithJSON(HomeScreenActivityCustomer.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString
                        (R.string.No_network_connection));

            }

        } catch (Exception e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }

    /**
     * checkConnection applies the current connectivity state once at start. Later changes arrive
     * through onNetworkConnectionChanged.
     */
    private void checkConnection() {

        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);

    }
    private void Check_Error(boolean onNetworkConnectionChanged) {
        // When connected, the banner is hidden and the drawer unlocked, but only if the banner was
        // showing.
        if (onNetworkConnectionChanged) {
            if (check_connection_layout_home_customer.getVisibility() == View.VISIBLE) {
                check_connection_layout_home_customer.setVisibility(View.GONE);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            }
        } else {
            // Without a network, the banner is shown, the drawer is locked closed and pd is
            // dismissed.
            check_connection_layout_home_customer.setVisibility(View.VISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
    @Override
    public void onNetworkConnectionChanged(boolean onNetworkConnectionChanged) {
        Check_Error(onNetworkConnectionChanged);
    }
    /**
     * onPause clears the current screen marker and removes the user from the socket, using the
     * stored id.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Constants.CURRENT_SCREEN = "";
        SharedPreferences preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        try {
            SocketHelper.getInstance(HomeScreenActivityCustomer.this).removeUser(new JSONObject(preferences.getString("useremaildata", "")).getString("id"));
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }
    /**
     * Cash_Option reuses the emergency dialog layout as a payment chooser. The card row is hidden,
     * so only cash and credit can be chosen here.
     */
    public void Cash_Option() {
        final Dialog Cash_Option_dialog = new Dialog(this);
        Cash_Option_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Cash_Option_dialog.setContentView(R.layout.emergency_layout);
        Cash_Option_dialog.setCanceledOnTouchOutside(false);

        CustomTextView emergency_number_text = (CustomTextView) Cash_Option_dialog.findViewById(R.id.emergency_number_text);
        CustomTextView emergency_number_text1 = (CustomTextView) Cash_Option_dialog.findViewById(R.id.emergency_number_text1);
        CustomTextView emergency_number_text2 = (CustomTextView) Cash_Option_dialog.findViewById(R.id.emergency_number_text2);
        CustomTextView dummy_text3 = (CustomTextView) Cash_Option_dialog.findViewById(R.id.dummy_text3);
        dummy_text3.setVisibility(View.GONE);
        CustomTextView dismiss_emergency = (CustomTextView) Cash_Option_dialog.findViewById(R.id.dismiss_emergency);

        CustomTextView header_text_emergency = (CustomTextView) Cash_Option_dialog.findViewById(R.id.header_text_emergency);

        LinearLayout parent_emergency_layout1 = (LinearLayout) Cash_Option_dialog.findViewById(R.id.parent_emergency_layout1);
        LinearLayout parent_emergency_layout = (LinearLayout) Cash_Option_dialog.findViewById(R.id.parent_emergency_layout);
        LinearLayout parent_emergency_layout2 = (LinearLayout) Cash_Option_dialog.findViewById(R.id.parent_emergency_layout2);
        LinearLayout dummy_layout = (LinearLayout) Cash_Option_dialog.findViewById(R.id.dummy_layout);
        dummy_layout.setVisibility(View.GONE);
        parent_emergency_layout2.setVisibility(View.GONE);
        emergency_number_text2.setText(getResources().getString(R.string.credit_debit));

        final CustomRadioButton radio_button_emergency = (CustomRadioButton) Cash_Option_dialog.findViewById(R.id.radio_button_emergency);
        final CustomRadioButton radio_button_emergency1 = (CustomRadioButton) Cash_Option_dialog.findViewById(R.id.radio_button_emergency1);
        final CustomRadioButton radio_button_emergency2 = (CustomRadioButton) Cash_Option_dialog.findViewById(R.id.radio_button_emergency2);

        // The three radio buttons are not in a group, so each click unchecks the other two by
        // hand.
        radio_button_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_button_emergency1.setChecked(false);
                radio_button_emergency2.setChecked(false);
            }
        });
        radio_button_emergency1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_button_emergency.setChecked(false);
                radio_button_emergency2.setChecked(false);
            }
        });
        radio_button_emergency2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_button_emergency1.setChecked(false);
                radio_button_emergency.setChecked(false);
            }
        });

        parent_emergency_layout1.setVisibility(View.VISIBLE);
        header_text_emergency.setText(getResources().getString(R.string.select_payment));
        emergency_number_text.setText(getResources().getString(R.string.cash_option));
        emergency_number_text1.setText(getResources().getString(R.string.ten_credit_option));
        CommonUtill.print("payment mode == " + Cash_Option);
        // The radio matching the current Cash_Option is preselected, and any other value checks
        // the third button.
        if (Cash_Option.equalsIgnoreCase("cash")) {
            radio_button_emergency.setChecked(true);

        } else if (Cash_Option.equalsIgnoreCase("credit")) {
            radio_button_emergency1.setChecked(true);
        } else {
            radio_button_emergency2.setChecked(true);
        }

        parent_emergency_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing cash updates the tab text and icon on the main screen.
                Cash_Option = "cash";
                ((CustomTextView) findViewById(R.id.cash_text)).setText(getResources().getString(R.string.cash_tab));
                ((ImageView) findViewById(R.id.cash_img)).setImageDrawable(getResources().getDrawable(R.drawable.cash_icon));

                Cash_Option_dialog.dismiss();
            }
        });
        parent_emergency_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CustomTextView) findViewById(R.id.cash_text)).setText(getResources().getString(R.string.credit_tab1));
                ((ImageView) findViewById(R.id.cash_img)).setImageDrawable(getResources().getDrawable(R.drawable.credit_icon));
                // Choosing credit also shows an information popup. It is built with isSurcharge
                // false, so closing it does not book.
                Cash_Option = "credit";

                Cash_Option_dialog.dismiss();

                String msg = getResources().getString(R.string.ten_credit_msg);
                tenCreditPopUp(msg, getResources().getString(R.string.ten_credit_option), false);
            }
        });
        parent_emergency_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Card payment is accepted only when the account has at least one card.
                if (total_cards > 0) {
                    Cash_Option = "card";
                    ((CustomTextView) findViewById(R.id.cash_text)).setText(getResources().getString(R.string.card));
                    ((ImageView) findViewById(R.id.cash_img)).setImageDrawable(getResources().getDrawable(R.drawable.manage_card));

                    Cash_Option_dialog.dismiss();
                } else {
                    Cash_Option_dialog.dismiss();
                    Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.no_card), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dismiss_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cash_Option_dialog.dismiss();
            }
        });

        Cash_Option_dialog.show();
    }

    /**
     * This tenCreditPopUp shows a message with one dismiss button. On dismissal it frees
     * driverActionDialog and calls requestForRide only when isSurcharge is true.
     */
    public void tenCreditPopUp(String msg, String title, final boolean isSurcharge) {

        driverActionDialog = new Dialog(HomeScreenActivityCustomer.this);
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
            public void onClick(View view) {
                driverActionDialog.dismiss();
            }
        });
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog = null;
                if (isSurcharge)
                    requestForRide();
            }
        });
        driverActionDialog.show();
    }
    /**
     * tenCreditPopUp1 asks the user to accept a surcharge. Accept dismisses the popup and books
     * through requestForRide; decline dismisses it and sets promo back to true.
     */
    public void tenCreditPopUp1(String msg, String title, final boolean isSurcharge) {

        driverActionDialog = new Dialog(HomeScreenActivityCustomer.this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.surge_charge);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView decline = (CustomTextView) driverActionDialog.findViewById(R.id.decline);
        CustomTextView accept = (CustomTextView) driverActionDialog.findViewById(R.id.accept);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);
        header_text.setText(title);

        dummy_msg.setText(msg);

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
			// Declining resets promo, so the next check warns about a mismatched promo again.
			promo = true;
                driverActionDialog.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverActionDialog.dismiss();
                if (isSurcharge)
                    requestForRide();
            }
        });
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog = null;
            }
        });
        driverActionDialog.show();
    }
	

    /**
     * PromoConfirm warns that the promo does not fit the current payment mode and names that mode.
     * Accepting turns promo off and runs check again, which then goes on to validation.
     */
    public void PromoConfirm() {

        driverActionDialog1 = new Dialog(HomeScreenActivityCustomer.this);
        driverActionDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog1.setContentView(R.layout.surge_charge);
        driverActionDialog1.setCanceledOnTouchOutside(false);
        CustomTextView decline = (CustomTextView) driverActionDialog1.findViewById(R.id.decline);
        CustomTextView accept = (CustomTextView) driverActionDialog1.findViewById(R.id.accept);
        CustomTextView header_text = (CustomTextView) driverActionDialog1.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog1.findViewById(R.id.dummy_msg);
        header_text.setText(getResources().getString(R.string.promocode));
		// promo is set to true each time the warning opens, so declining keeps the warning active.
		promo =true;
        if(Cash_Option.equalsIgnoreCase("cash"))
            dummy_msg.setText(getResources().getString(R.string.this_promo)+" "+getResources().getString(R.string.cash_tab)+" "+getResources().getString(R.string.mode)+"\n");
        else if(Cash_Option.equalsIgnoreCase("credit"))
            dummy_msg.setText(getResources().getString(R.string.this_promo)+" "+getResources().getString(R.string.ten_credit)+" "+getResources().getString(R.string.mode)+"\n");
        else
            dummy_msg.setText(getResources().getString(R.string.this_promo)+" "+getResources().getString(R.string.credit_debit)+" "+getResources().getString(R.string.mode)+"\n");

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverActionDialog1.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            promo =false;
             checkpromocode =true;
                driverActionDialog1.dismiss();
				check();

            }
        });
        driverActionDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog1 = null;
            }
        });
        driverActionDialog1.show();
    }
	

    /**
     * Dialog_calendar_time_Advance shows the advance time and the drop-off before booking. It sets
     * the Cancel and Confirm fields that requestForRide then wires up.
     */
    public void Dialog_calendar_time_Advance() {
        Advance_booking_Dialog = new Dialog(this);
        Advance_booking_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Advance_booking_Dialog.setContentView(R.layout.dialog_advance_booking);
        Advance_booking_Dialog.setCanceledOnTouchOutside(false);
        Advance_booking_Dialog.setCancelable(false);
        Advance_booking_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String time = null, date = null;
        try {
            // booking_time is reformatted for display: 14:30:00 becomes "02:30" followed by the
            // locale's PM marker, and the date becomes "dd-MM". If parsing fails, both values stay
            // null.
            time = DateTimeHandler.changeFormate(booking_time, "yyyy-MM-dd HH:mm:ss", "hh:mm aaa");
            date = DateTimeHandler.changeFormate(booking_time, "yyyy-MM-dd HH:mm:ss", "dd-MM");
        } catch (ParseException e1) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e1));
        }
        RelativeLayout circle_image_layout = (RelativeLayout) Advance_booking_Dialog.findViewById(R.id.circle_image_layout);
        circle_image_layout.setVisibility(View.GONE);
        Cancel = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.decline_advance);
        Confirm = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.accept_advance);

        CustomTextView booking_customer_name = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_customer_name);
        CustomTextView booking_drop = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_drop);
        CustomTextView booking_advance_time = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_advance_time);
        CustomTextView booking_advance_date = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_advance_date);

        CustomTextView booking_dummy_text2 = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_dummy_text2);
        CustomTextView booking_dummy_text = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_dummy_text);


        CustomTextView header_advance = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.header_advance);

        booking_dummy_text.setVisibility(View.GONE);
        booking_dummy_text2.setVisibility(View.GONE);
        booking_customer_name.setVisibility(View.GONE);

        header_advance.setText(getResources().getString(R.string.continue_advance));
        booking_advance_time.setText(time);
        booking_advance_date.setText(date);
        booking_drop.setText(DropOffLocation.getText().toString());

        Confirm.setBackgroundColor(Color.parseColor("#55BF38"));

        Confirm.setText(getResources().getString(R.string.confirm_button));
        Cancel.setText(getResources().getString(R.string.negative_button_text));

        Advance_booking_Dialog.show();
    }

    /**
     * This two-argument tenCreditPopUp opens Activity_Book whenever it is dismissed. It is called
     * for the ride start messages from the FCM receiver and from ON_ADVANCE_RIDE_START.
     */
    public void tenCreditPopUp(String msg, String title) {

        driverActionDialog = new Dialog(HomeScreenActivityCustomer.this);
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
            public void onClick(View view) {
                driverActionDialog.dismiss();
            }
        });
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog = null;
                Intent intent = new Intent(HomeScreenActivityCustomer.this, Activity_Book.class);
                startActivity(intent);
            }
        });
        driverActionDialog.show();
    }

    /**
     * No_NetworkConnection shows a retry dialog whose button only closes it. Back can cancel it,
     * but a touch outside cannot.
     */
    public void No_NetworkConnection() {
        final Dialog Try_again_Dialog = new Dialog(this);
        Try_again_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Try_again_Dialog.setContentView(R.layout.connection_error_dialog);
        Try_again_Dialog.setCanceledOnTouchOutside(false);
        Try_again_Dialog.setCancelable(true);
        Try_again_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        CustomTextView try_again = (CustomTextView) Try_again_Dialog.findViewById(R.id.try_again);
        CustomTextView view1 = (CustomTextView) Try_again_Dialog.findViewById(R.id.dialog_msg);
        ImageView view2 = (ImageView) Try_again_Dialog.findViewById(R.id.dialog_img);

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Try_again_Dialog.dismiss();
            }
        });
        Try_again_Dialog.show();
    }
    /**
     * check books only for an "Active" account. It then checks the promo against the payment mode
     * and asks the socket to validate the ride; the reply arrives as VALIDATE_BOOKING_REQUEST.
     */
    public void check()
    {
        if (ACTIVE.equalsIgnoreCase("Active")) {
		
		// With payment_mode_promo "credit", Cash_Option "cash" and a promo code set, none of the
		// conditions below hold while promo is true, so PromoConfirm is shown instead.
		CommonUtill.print("payment_mode_promo"+payment_mode_promo+"    ========="+Cash_Option+"========   "+promocode+"========="+ promo);
			// The promo code fits the chosen payment mode or was already confirmed: validate the ride directly
			if(payment_mode_promo.equalsIgnoreCase(Cash_Option)||payment_mode_promo.equalsIgnoreCase("any")|| promocode.isEmpty()||promo==false )
			   {

	            try{
                    boolean onNetworkConnected = ConnectivityReceiver.isConnected();
                            if (onNetworkConnected){
                            if (isValid()) {
                                JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                                // The pd shown here is dismissed by the VALIDATE_BOOKING_REQUEST
                                // handler.
                                if (pd != null) {
                                    pd.show();
                                }
                                // Validation always sends the current time, whatever bookingType
                                // is; bookingType and vehicle are sent alongside it.
                                String booking_time1 = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
                                CommonUtill.print("booking_time1 ===" + booking_time1);
                                SocketHelper.getInstance(this).customerValidateRide(userJson.getString("id"), pickUpLat.getText().toString(), pickUpLong.getText().toString(), dropOffLat.getText().toString(), dropOffLong.getText().toString(), booking_time1, bookingType, vehicle);
                            }
                        }else {
                            No_NetworkConnection();
                        }
                    }catch(JSONException je) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(je));
            }
			
			 }
			else
			{
			PromoConfirm();
			CommonUtill.print("PromoConfirmPromoConfirm");
			}	
			
        }else {
            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.acc_inactive), Toast.LENGTH_SHORT).show();
        }
	}
    /**
     * Cancel shows the booking-cancelled message, unless the activity is finishing or the dialog
     * is already showing.
     */
    public void Cancel() {
        driverActionDialog = new Dialog(HomeScreenActivityCustomer.this);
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
            public void onClick(View view) {
                if (driverActionDialog != null)
                    driverActionDialog.dismiss();
            }
        });

        if (!HomeScreenActivityCustomer.this.isFinishing()) {
            if (driverActionDialog != null && !driverActionDialog.isShowing())
                driverActionDialog.show();

        }
    }
    /**
     * onDestroy unregisters both broadcast receivers and stops LocationService if onConnected
     * started it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        if (service_intent_customer != null) {
            stopService(service_intent_customer);
        }
    }

    /**
     * FetchShortestPath requests a driving route between two points in the background and draws it
     * on the main thread.
     */
    private class FetchShortestPath extends AsyncTask< String, Void, ArrayList<LatLng>> {
        LatLng pStartLoc;
        LatLng EndLoc;

        public FetchShortestPath(LatLng pStartLoc, LatLng EndLoc){
            this.pStartLoc = pStartLoc;
            this.EndLoc = EndLoc;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(Void... params){}

        @Override
        protected void onPostExecute(ArrayList<LatLng> result) {

            // The old path list is cleared before the reference is replaced. A null or empty
            // result leaves the map as it is and pd showing.
            if(shortestPath != null){
                shortestPath.clear();
            }
            shortestPath = result;
            if(shortestPath != null && shortestPath.size() > 0){
                googleMap.clear();
                // The pickup marker is placed from the text fields, while the drop-off marker uses
                // the stored _draw point.
                LatLng fixpickUpLatLng = new LatLng(Double.valueOf(pickUpLat.getText().toString()), Double.valueOf(pickUpLong.getText().toString()));
                if(fixpickUpLatLng_draw != null ) {
                    FixpickUp = new MarkerOptions().position(fixpickUpLatLng);
                    FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
                    googleMap.addMarker(FixpickUp);

                }
                if(fixDropOffLatLng_draw != null)
                {
                    FixDropOff = new MarkerOptions().position(fixDropOffLatLng_draw);
                    FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
                    googleMap.addMarker(FixDropOff);
                }
                PolylineOptions lPolylineOptions = new PolylineOptions();
                lPolylineOptions.geodesic(true);
                lPolylineOptions.color(Color.rgb(0, 179, 253));
                lPolylineOptions.width(10);

                // Each pass adds the next point and adds a polyline holding all points so far.
                // lPolyline ends up as the polyline with the full path, and its high z-index keeps
                // it above other overlays.
                for ( int i = 0; i< shortestPath.size(); i++ ) {
                    lPolylineOptions.add(shortestPath.get(i));
                    lPolyline = googleMap.addPolyline(lPolylineOptions);
                    lPolyline.setZIndex(1000);
                }
                if(pd!=null) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        }

        @Override
        protected ArrayList<LatLng> doInBackground(String... In) {

            String lUrl = "";
            String lRetVal = null;
            JSONObject lJsonObj = null;
            ArrayList<LatLng> lPathGeocode = null;
            // Without both end points no request is made and null is returned.
            if (pStartLoc != null && EndLoc != null) {
                // alternatives=true may return several routes, but only the first route and its
                // first leg are used.
                lUrl = Urls.GOOGLE_PLACES_API_DIRECTION
                        + "origin=" + Double.toString(pStartLoc.latitude) + "," + Double.toString(pStartLoc.longitude)
                        + "&destination=" + Double.toString(EndLoc.latitude) + "," + Double.toString(EndLoc.longitude)
                        + "&sensor=false&mode=driving&alternatives=true";
                System.out.println("LINK : " + lUrl);
                try {
                    lRetVal = NetworkUtill.ServerResponse(lUrl);
                } catch (IOException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                // No response body means the request failed; there is nothing to parse
                if (lRetVal != null) {
                    try {
                        lJsonObj = new JSONObject(lRetVal);
                        JSONObject lJObjRoutes1 = lJsonObj.getJSONArray("routes").getJSONObject(0);
                        JSONObject lJobjdistance = lJObjRoutes1.getJSONArray("legs").getJSONObject(0).getJSONObject("distance");
                        CommonUtill.print("fixpickUpLatLngDist===" + lJobjdistance);
                        String encodedString = lJObjRoutes1.getJSONObject("overview_polyline").getString("points");
                        // The encoded overview polyline is decoded into points by
                        // CommonUtill.decodePoly.
                        lPathGeocode = (ArrayList<LatLng>) CommonUtill.decodePoly(encodedString);
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }

            return lPathGeocode;
        }
    }

    /**
     * GetAddress_Asyntask reverse-geocodes a camera centre and fills the pickup or drop-off name
     * and coordinates, according to pickOrDrop.
     */
    public class GetAddress_Asyntask extends AsyncTask<Void, Void, String> {
        Context context;
        LatLng point;

        public GetAddress_Asyntask(LatLng point) {
            this.point = point;
            // Building the task records its point in selectedDropOffLatLng, whichever side the
            // point is for.
            selectedDropOffLatLng = point;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            CommonUtill.print("google_get_address_url==" + "I am here1");
            String google_get_address_url =
                    Urls.GOOGLE_GEOCODE
                            + point.latitude + "," + point.longitude + "&sensor=true";
            CommonUtill.print("google_get_address_url==" + google_get_address_url);
            String resultString = NetworkUtill.sendByGET(google_get_address_url);
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonUtill.print("google_get_addressResult12" + result);
            // sendByGET reports a failed connection with the text "Simple HTTP Connection Error",
            // and such a reply is skipped.
            if (!result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                try {
                    JSONObject address_result = new JSONObject(result);
                    JSONArray address_components = address_result.getJSONArray("results")
                            .getJSONObject(0)
                            .getJSONArray("address_components");
                    CommonUtill.print("address_components" + address_components.toString());
                    if (address_components.length() > 0) {
                        CommonUtill.print("address_components" + address_components.toString());

                        try {

                            for (int i = 0; i < address_components.length(); i++) {
                                // Only the first type of each component is checked: "country"
                                // fills country and "locality" fills city.
                                String type = address_components.getJSONObject(i)
                                        .getJSONArray("types")
                                        .getString(0);
                                if (type.equals("country")) {
                                    country = address_components.getJSONObject(i)
                                            .getString("long_name");
                                } else if (type.equals("locality")) {
                                    city = address_components.getJSONObject(i).getString("long_name");
                                } else if (type.equals("administrative_area_level_1")) {
                                }
                            }
                            // address joins the long names of the first two components with a
                            // space. A reply with only one component throws here, and the fields
                            // below are left unchanged.
                            address = address_components.getJSONObject(0)
                                    .getString("long_name")
                                    + " "
                                    + address_components.getJSONObject(1)
                                    .getString("long_name");
                            String geoCodeAddress = String.valueOf(address_result.getJSONArray("results")
                                    .getJSONObject(0)
                                    .getString("formatted_address"));
                            // The result is written only if the pin is still visible, so a reply
                            // arriving after the gps button or a route drawing is dropped.
                            if(pickOrDrop.equalsIgnoreCase("pick") && selectedMarker.getVisibility()==View.VISIBLE){
                                pickUpLocation.setText(geoCodeAddress);
                                pickUpLat.setText("" + point.latitude);
                                pickUpLong.setText("" + point.longitude);
                                if(pickUpLat.length()>0 && dropOffLat.length()>0 && pickUpLocation.length()>0 && DropOffLocation.length()>0){
                                    cash_tab.setVisibility(View.VISIBLE);
                                }
                            }
                            else if(pickOrDrop.equalsIgnoreCase("drop") && selectedMarker.getVisibility()==View.VISIBLE){
                                CommonUtill.print("point.latitudeworking");
                                DropOffLocation.setText(geoCodeAddress);
                                dropOffLat.setText("" + point.latitude);
                                dropOffLong.setText("" + point.longitude);
                                if(pickUpLat.length()>0 && dropOffLat.length()>0 && pickUpLocation.length()>0 && DropOffLocation.length()>0){
                                    cash_tab.setVisibility(View.VISIBLE);
                                }

                            }
                            CommonUtill.print("location add" + address);
                            CommonUtill.print("location city" + city);
                            CommonUtill.print("location country" + country);
                        } catch (Exception e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }

                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }

        }
    }

    /**
     * GetAddress_AsyntaskOnlyForPickUpCondition geocodes the device position, sets only the pickup
     * name and stores the country code.
     */
    public class GetAddress_AsyntaskOnlyForPickUpCondition extends AsyncTask<Void, Void, String> {
        Context context;
        LatLng point;

        public GetAddress_AsyntaskOnlyForPickUpCondition(LatLng point) {
            this.point = point;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            CommonUtill.print("google_get_address_url==" + "I am here2");
            String google_get_address_url =
                    Urls.GOOGLE_GEOCODE
                            + point.latitude + "," + point.longitude + "&sensor=true";
            CommonUtill.print("google_get_address_url==" + google_get_address_url);
            String resultString = NetworkUtill.sendByGET(google_get_address_url);
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonUtill.print("google_get_addressResult123" + result);
            if (!result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                try {
                    JSONObject address_result = new JSONObject(result);
                    JSONArray address_array = new JSONArray();
                    JSONArray address_components = address_result.getJSONArray("results")
                            .getJSONObject(0)
                            .getJSONArray("address_components");
                    CommonUtill.print("address_components" + address_components.toString());
                    if (address_components.length() > 0) {
                        CommonUtill.print("address_components" + address_components.toString());

                        try {

                            for (int i = 0; i < address_components.length(); i++) {

                                String type = address_components.getJSONObject(i)
                                        .getJSONArray("types")
                                        .getString(0);
                                if (type.equals("country")) {
                                    country = address_components.getJSONObject(i)
                                            .getString("long_name");
                                    countryCode = address_components.getJSONObject(i)
                                            .getString("short_name");
                                    CommonUtill.print("location country code" + countryCode);
                                } else if (type.equals("locality")) {
                                    city = address_components.getJSONObject(i)
                                            .getString("long_name");
                                } else if (type.equals("administrative_area_level_1")) {
                                }
                            }
                            address = address_components.getJSONObject(0)
                                    .getString("long_name")
                                    + " "
                                    + address_components.getJSONObject(1)
                                    .getString("long_name");
                            String geoCode = String.valueOf(address_result.getJSONArray("results")
                                    .getJSONObject(0)
                                    .getString("formatted_address"));
                            CommonUtill.print("formatted_address123===" + geoCode);
                            // A name chosen on the pickup screen wins over the geocoded address.
                            if (selectedPlaceNamePickUp.equalsIgnoreCase("")) {
                                pickUpLocation.setText(geoCode);
                            } else {
                                pickUpLocation.setText(selectedPlaceNamePickUp);
                            }

                            CommonUtill.print("location add" + address);
                            CommonUtill.print("location city" + city);
                            CommonUtill.print("location country" + country);
                        } catch (Exception e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }

                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * GetCountryCode_Asyntask geocodes the first fix only to save the country's short name as the
     * "countrycode" preference.
     */
    public class GetCountryCode_Asyntask extends AsyncTask<Void, Void, String> {
        LatLng point;

        public GetCountryCode_Asyntask(LatLng point) {
            this.point = point;
            // As in GetAddress_Asyntask, building this task sets selectedDropOffLatLng.
            selectedDropOffLatLng = point;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            CommonUtill.print("google_get_address_url==" + "I am here3");
            String google_get_address_url =
                    Urls.GOOGLE_GEOCODE
                            + point.latitude + "," + point.longitude + "&sensor=true";
            CommonUtill.print("google_get_address_url==" + google_get_address_url);
            String resultString = NetworkUtill.sendByGET(google_get_address_url);
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonUtill.print("google_get_addressResult" + result);
            if (!result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                try {
                    JSONObject address_result = new JSONObject(result);
                    JSONArray address_array = new JSONArray();
                    JSONArray address_components = address_result.getJSONArray("results")
                            .getJSONObject(0)
                            .getJSONArray("address_components");
                    CommonUtill.print("address_components" + address_components.toString());
                    if (address_components.length() > 0) {
                        CommonUtill.print("address_components" + address_components.toString());

                        try {


                            for (int i = 0; i < address_components.length(); i++) {
                                String type = address_components.getJSONObject(i)
                                        .getJSONArray("types")
                                        .getString(0);
                                if (type.equals("country")) {
                                    Google_country = address_components.getJSONObject(i)
                                            .getString("long_name");
                                    Google_code = address_components.getJSONObject(i)
                                            .getString("short_name");
                                    CommonUtill.print("code==" + Google_country + ',' + Google_code);
                                    CommonUtill.print("code===" + Google_code);
                                    Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "countrycode", Google_code);
                                }
                            }

                        } catch (Exception e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }

                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }

        }
    }

    /**
     * ViewPagerAdapter gives the date pager one page per weekday string. Every page inflates the
     * same pager_item layout, and the visible day text lives in the slots outside the pager.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<String> mResources;
        private ArrayList<String> Content_arr;
        private ArrayList<String> Links_arr;

        public ViewPagerAdapter(Context context, ArrayList<String> resources) {
            mContext = context;
            mResources = resources;
        }

        @Override
        public int getCount() {
            return mResources.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Pages are matched by identity. This assumes pager_item's root is a LinearLayout, as
            // the cast in destroyItem does too.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);

            // The page is added to the container and then returned as its own key object.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

}
