package com.minetro.Login;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.minetro.R;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Home screen activity for customers. It receives its own clicks, navigation drawer selections,
 * Google API client connection results, location updates, the map-ready callback and connectivity
 * changes.
 */
public class HomeScreenActivityCustomer extends FragmentActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {

    CustomTextView book;
    CustomTextView currency;
    CustomTextView min_amount;
    CustomTextView txtEstimatedFair;
    CustomTextView Cancel;
    CustomTextView Confirm;
    CustomTextView btnDismissForgotPassword;
    Boolean mMapIsTouched;
    Boolean currentLocationpressed;
    GoogleMap googleMap;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    TextView customer_name;
    TextView pickUpLocation;
    TextView pickUpLat;
    TextView pickUpLong;
    TextView DropOffLocation;
    TextView dropOffLat;
    TextView dropOffLong;
    LinearLayout linear_Layout_now;
    LinearLayout cash_tab;
    LinearLayout llCash;
    LinearLayout llCash2;
    LinearLayout llCash3;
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
    Location mLastLocation;
    Location prevLocation;
    ArrayList<String> TaxicompanyList1;
    ArrayList<JSONObject> TaxicompanyList;
    LinearLayout check_connection_layout_home_customer;
    MarkerOptions FixpickUp, FixDropOff;
    RecyclerAdapterForSelectTaxiCompany selectTaxiAdapter;
    RelativeLayout schedule_slide_layout;
    ImageView wheel_center;
    FrameLayout image_framelayout;
    RelativeLayout wheel_relativelayout;
    RelativeLayout circle_relativelayout;
    CustomTextView schedule_slide_count;
    Dialog driverActionDialog1;
    ImageView favourite_star_pick_up;
    ImageView favourite_star_drop_off;
    boolean promo = true;
    TouchableMapFragment supportMapTouchFragment;
    TextView select_vehicle;
    android.app.Dialog Calendar_TimePicker;
    Dialog dialog_select_taxi;
    private NumberPickerView mPickerViewD;
    private NumberPickerView mPickerViewH;
    private NumberPickerView mPickerViewM;
    RadioGroup radiogroup;
    RadioButton radio_pm;
    RadioButton radio_am;
    RadioButton radioButtonCustomized1;
    RadioButton radioButtonCustomized2;
    SharedPreferences preferences;
    SharedPreferences preferencesimage;
    int Hour_full_day;
    private LocationManager manager;
    private Boolean dialogShownOnce = false;
    double latitudeOnConnect;
    double longitudeOnConnect;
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
    JSONObject userJson;
    JSONObject userJsonimage;
    String type;
    private ViewPagerAdapter mAdapter;
    ViewPager pager1;
    ArrayList<String> id_user;
    ArrayList<String> favouriteLocationList;
    ArrayList<String> favouriteListIdList;
    ArrayList<Double> favouriteLatList;
    ArrayList<Double> favouriteLngList;
    ArrayList<LatLng> favouriteListLatLng;
    CircleImageView profile_image;
    ProgressDialog pd;
    File imageFilePP;
    String imagePath;
    Intent service_intent_customer;
    int unreadNotify = 0;
    int pending_ride = 0;
    Location previousLocation = null;
    Boolean checkpromocode = false;
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;
    final int LANGUAGE;
    AlertDialog alert = null;
    String driver;
    String ACTIVE;
    int total_cards;
    int init;
    String countryCode;
    RelativeLayout rlPickUp, rlDropOff;
    int PICKUP, DROPOFF;
    LatLng selectedPickupLatLng;
    LatLng selectedDropOffLatLng;
    String selectedPlaceNamePickUp;
    String selectedPlaceNameDropOff;
    String placeIdPickUp;
    String placeIdDropOff;
    String from;
    final int PROFILE_IMAGE_REQUEST;
    final int Image_From_Edit_Customer;
    int PICKUPFROMFAV;
    Polyline lPolyline;
    String Cash_Option, iduser, check;
    String bookingType;
    int mode;
    LatLng origin, dest;
    String booking_id;
    String Google_country, Google_code;
    Dialog driverActionDialog;
    String promo_vehicle_type, promo_kms, payment_mode_promo, promo_type, promo_user;
    String country, city, address;

    Boolean favouriteBooleanPickUp;
    Boolean favouriteBooleanDropOff;
    String month_numeric;
    String pickOrDrop;
    LatLng fixpickUpLatLng, fixpickUpLatLng_draw, fixDropOffLatLng, fixDropOffLatLng_draw;
    ArrayList<LatLng> shortestPath;
    final int PICK, DROP, CURRENT, DRAW;

    List<Marker> markers;

    String[] PERMISSIONS;
    private BroadcastReceiver mMessageReceiver;
    private BroadcastReceiver mNotificationReceiver;
    final int DRIVER_REQUEST;
    LatLng centerOfMap;
    String vehicle, company, booking_time, promocode, msg;

    SocketHelper.SocketEventListener socketEventListener = null;
    ResultCallback resultCallback = null;
    String amount;

    /**
     * Pager adapter for the home screen. It keeps one page per entry in the resource list it is
     * given.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Context mContext;
        /**
         * This holds the caller's list itself, so adding to or removing from that list changes
         * getCount(). PagerAdapter then needs notifyDataSetChanged() before the pager redraws.
         */
        private ArrayList<String> mResources;
        private ArrayList<String> Content_arr;
        private ArrayList<String> Links_arr;

        /**
         * The resources list must not be null, because getCount() reads its size without a check.
         * An empty list gives a pager with no pages.
         */
        public ViewPagerAdapter(Context context, ArrayList<String> resources) {
            mContext = context;
            mResources = resources;
        }

        @Override
        public int getCount() {
            // Only the size of the list is used. Every page inflates the same layout, whatever its
            // position or list entry.
            return mResources.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Pages are matched by identity, because instantiateItem returns the inflated view
            // itself as the key. The root of pager_item must be a LinearLayout, or this cast and
            // the one in destroyItem throw ClassCastException.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated with attachToRoot false, so that the next line adds it to the
            // container exactly once. Passing the container keeps the layout params from
            // pager_item.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);

            // ViewPager expects instantiateItem to add the page itself. Without this line the
            // returned page is never shown.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the same view that instantiateItem added. Otherwise ViewPager would
            // keep pages it has dropped attached to the container.
            container.removeView((LinearLayout) object);
        }
    }

}
