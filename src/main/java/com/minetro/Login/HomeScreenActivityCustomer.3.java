package com.minetro.Login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.minetro.R;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivityCustomer extends FragmentActivity
        implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {
    ImageView navigation, gpslocation, glide_image_show;
    DrawerLayout drawer;
    ImageView item1, item2, item3, item4, item5, item6, wheel_center;
    LinearLayout llCash, llCash2, llCash3, cash_tab, linear_Layout_now, check_connection_layout_home_customer;
    RelativeLayout relative_layout_history_customer, relative_layout_schedule, relative_layout_notification_driver;
    RelativeLayout rlPickUp, rlDropOff, wheel_relativelayout, schedule_slide_layout;
    RelativeLayout relative_logout, circle_relativelayout;
    RelativeLayout relativelayout_profile, relativelayout_favourite, relativelayout_language, relativelayout_contact_us, relativelayout_about_us, relativelayout_manage_card;
    RelativeLayout relativelayout_customer_gift_sharing, relativelayout_driver_promo, relativelayout_ten_credit_customer;
    TextView pickUpLocation, DropOffLocation, select_vehicle, customer_name;
    TextView pickUpLat, pickUpLong, dropOffLat, dropOffLong;
    ArrayList<String> favouriteLocationList, id_user;
    ArrayList<Double> favouriteLatList, favouriteLngList;
    ArrayList<LatLng> favouriteListLatLng;
    ArrayList<LatLng> shortestPath;
    ArrayList<String> favouriteListIdList;
    CircleImageView profile_image;
    FrameLayout image_framelayout;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    private LocationManager manager;
    ImageView favourite_star_pick_up, favourite_star_drop_off, selectedMarker, crossMarkDropOff, crossMarkPickUp;
    LatLng centerOfMap;
    Dialog dialog_select_taxi;
    String placeIdPickUp, placeIdDropOff, booking_time;
    Boolean favouriteBooleanPickUp, favouriteBooleanDropOff;
    private BroadcastReceiver mMessageReceiver;
    private BroadcastReceiver mNotificationReceiver;
    RecyclerAdapterForSelectTaxiCompany selectTaxiAdapter;
    String pickOrDrop;
    CustomTextView currency, txtEstimatedFair, min_amount;
    ProgressDialog pd;
    CustomTextView book, schedule_slide_count;
    ArrayList<String> TaxicompanyList1;
    ArrayList<JSONObject> TaxicompanyList;
    String check;

    /**
     * Fills the favourite-place lists in parallel, so index i in each list describes the same
     * place. Entries are appended, never cleared here. A status other than "success" leaves all
     * lists untouched.
     */
    private void getFevResult(Object result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result.toString());
        String status = jsonObject.getString("status");
        if ("success".equalsIgnoreCase(status)) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                favouriteLocationList.add(jsonArray.getJSONObject(i).getString("place_name"));
                // Latitude and longitude arrive as strings. A non-numeric value throws
                // NumberFormatException, which is not covered by the declared JSONException.
                favouriteLatList.add(Double.valueOf(jsonArray.getJSONObject(i).getString("lat")));
                favouriteLngList.add(Double.valueOf(jsonArray.getJSONObject(i).getString("long")));
                favouriteListIdList.add(jsonArray.getJSONObject(i).getString("id"));
                // Pairs the values stored at index i, so it relies on the lat and lng lists having
                // the same length as the JSON index at this point.
                favouriteListLatLng.add(new LatLng(favouriteLatList.get(i), favouriteLngList.get(i)));
            }
        }
    }

    /**
     * Keeps the server id of the drop-off place. On failure the previous id stays in
     * placeIdDropOff.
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
     * Keeps the server id of the pick-up place. On failure the previous id stays in placeIdPickUp.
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
     * pickOrDrop chooses which address row gets the returned place name. Any value other than
     * "pick" or "drop" changes nothing.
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
                    favouriteBooleanDropOff = true;
                    favourite_star_drop_off.setImageResource(R.drawable.favourite_star_filled);
                }
                // The pick-up star is reset to empty whatever is_favourite says.
                favouriteBooleanPickUp = false;
                favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                pickUpLocation.setText(place_name);
                // centerOfMap must already be set, or this log line throws NullPointerException.
                CommonUtill.print("moving latitude===" + centerOfMap.latitude + "  moving longitude===" + centerOfMap.longitude);
            } else if ("drop".equalsIgnoreCase(pickOrDrop)) {
                if ("yes".equalsIgnoreCase(is_favourite)) {
                    CommonUtill.print("inside is_favourite==yes======");
                    favouriteBooleanDropOff = true;
                    favourite_star_drop_off.setImageResource(R.drawable.favourite_star_filled);
                }
                // The drop-off star ends up empty here even when the block above filled it,
                // because this runs after it.
                favouriteBooleanDropOff = false;
                favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                DropOffLocation.setText(place_name);
            }
        }
    }

    /**
     * The socket is stopped before the login screen opens. finish() takes this screen off the back
     * stack, so Back does not return to it.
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
     * On success the returned user object replaces the stored "userimagedata" preference. Any
     * other status leaves the preference as it was.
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
     * Same parsing as chargeResult, but a failed status shows no message and leaves the fare views
     * as they were.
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
            // Amounts are shown as the server sent them, without parsing. For example, min "50"
            // and max "120" display as "50-120 ".
            min_amount.setText(minamount + "-" + maxamount + " ");
        }
    }

    /**
     * Shows the min to max fare range on success and a "fare not" toast otherwise. Missing
     * "max_taxi" or "min_taxi" throws JSONException after the views are already visible.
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
     * The dialog is shown before the list is filled, so it updates in place as companies are
     * added.
     */
    private void companyResult(Object result) throws JSONException {
        JSONObject jsonObject_company = new JSONObject(result.toString());
        String status = jsonObject_company.getString("status");

        if ("success".equalsIgnoreCase(status)) {
            dialog_select_taxi.show();
            // Clearing first means each new response replaces the earlier company list rather than
            // adding to it.
            TaxicompanyList.clear();
            String other = jsonObject_company.getString("others");
            // "Others" goes into the name list, which starts with the two entries seeded in
            // onCreate.
            if ("yes".equalsIgnoreCase(other)) {
                TaxicompanyList1.add("Others");
                selectTaxiAdapter.setResult(TaxicompanyList1);
            }

            // A missing "company" key throws JSONException while the dialog is already open.
            JSONArray companyarrary = jsonObject_company.getJSONArray("company");
            CommonUtill.print("companyArray====" + companyarrary);
            for (int i = 0; i < companyarrary.length(); i++) {
                JSONObject company = companyarrary.getJSONObject(i);
                TaxicompanyList.add(company);
                // The adapter is notified once per added company rather than once after the loop.
                selectTaxiAdapter.notifyDataSetChanged();
                CommonUtill.print("TaxicompanyList====" + TaxicompanyList);
                CommonUtill.print("OTHER==" + TaxicompanyList);
            }
        }
    }

    /**
     * Binds every view and listener, builds the location client and request, and registers both
     * local broadcast receivers. Each findViewById cast must match the view type in activity_main,
     * or it throws ClassCastException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MarshmellowPermissionForGps();
        Utils.hideSoftKeyboard(this);
        select_vehicle = (TextView) findViewById(R.id.select_vehicle);
        // The booking time is captured once, when the screen is created, in "yyyy-MM-dd HH:mm:ss"
        // form. It is not refreshed while the screen stays open.
        booking_time = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
        CommonUtill.print("booking_time==" + booking_time);
        // These lists must exist before any result handler runs, because the handlers only append
        // to them.
        favouriteLocationList = new ArrayList<>();
        favouriteListIdList = new ArrayList<>();
        favouriteLatList = new ArrayList<>();
        favouriteLngList = new ArrayList<>();
        favouriteListLatLng = new ArrayList<>();
        shortestPath = new ArrayList<>();
        id_user = new ArrayList<>();
        // The receiver is registered for the local location action. It only gets broadcasts sent
        // through LocalBroadcastManager in this process.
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
        // Runs after check_connection_layout_home_customer is looked up, so that view is already
        // assigned when this is called.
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
        // The client and request are built only once per activity instance.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(HomeScreenActivityCustomer.this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mLocationRequest = LocationRequest.create();
            // High-accuracy updates come about every 5 s (5 * 1000 ms), but never faster than
            // every 1 s when another app asks for updates more often.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(5 * 1000);
            mLocationRequest.setFastestInterval(1 * 1000);
        }
        pd = new ProgressDialog(HomeScreenActivityCustomer.this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it. Code must dismiss it on every path that
        // shows it.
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
        // TaxicompanyList holds the company JSON objects, and TaxicompanyList1 holds display names
        // seeded with two fixed entries.
        TaxicompanyList = new ArrayList<>();
        TaxicompanyList1 = new ArrayList<>();
        TaxicompanyList1.add("Tuk tuk N");
        TaxicompanyList1.add("Tuk tuk H");
        // No reference is kept. The menu is tied to this activity only through the context passed
        // in.
        new RotateMenu2(this);
        // The map is set up after the pick-up and drop-off views are bound.
        mapcreation();
        relative_logout.setOnClickListener(this);
        gpslocation.setOnClickListener(this);
        navigation.setOnClickListener(this);
        getAndSetCustomername();
        getImage();
        Circel_image_change();
        // manager is set only here, near the end of onCreate, so code that runs earlier in
        // onCreate cannot use it.
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The book button goes through check() instead of the shared onClick handler.
                check();
            }
        });


        // The notification receiver is registered for the local FCM action, last in onCreate,
        // after all the views it might touch are bound.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter("ten.vehicle.fcm.action"));

    }
}
