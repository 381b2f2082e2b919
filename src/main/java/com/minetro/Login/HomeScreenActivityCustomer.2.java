package com.minetro.Login;

import com.minetro.others.Urls;import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.picasso.Picasso;
import com.minetro.R;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import com.minetro.util.NetworkUtill;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Customer home screen. It shows the map with the pick-up pin, draws nearby drivers from socket
 * updates, and handles booking, promo, favourite and profile results.
 */
public class HomeScreenActivityCustomer extends FragmentActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {
    TextView pickUpLocation, DropOffLocation, pickUpLat, pickUpLong, dropOffLat, dropOffLong;
    CustomTextView txtEstimatedFair;
    GoogleApiClient mGoogleApiClient;
    GoogleMap googleMap;
    LatLng centerOfMap;
    ImageView selectedMarker, favourite_star_pick_up, favourite_star_drop_off, glide_image_show;
    JSONObject userJson = null;
    /**
     * Receives location broadcasts carrying "lat" and "long" extras. It centres the map on the
     * first one and reports movement to the socket.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Missing extras default to 0.0 and are then treated as a real position.
                double latitude = intent.getDoubleExtra("lat", 0.0);
                double longitude = intent.getDoubleExtra("long", 0.0);
                // The camera only centres while the GPS provider is enabled and the map exists.
                // init stays 0 otherwise, so centring happens on the first fix received after GPS
                // is turned on.
                if (googleMap != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Center the map on the first received location only
                    if (init == 0) {
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        String StrpickUpLat = "" + latitude;
                        String StrpickUpLong = "" + longitude;
                        CommonUtill.print("Here i amHere i am5");
                        pickUpLat.setText(StrpickUpLat);
                        pickUpLong.setText(StrpickUpLong);
                        new GetAddress_AsyntaskOnlyForPickUpCondition(new LatLng(latitude, longitude)).execute(new Void[0]);
                    }
                    init = 1;
                }
                Location currentLocation = new Location("");
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longitude);
                if (previousLocation == null) {
                    previousLocation = currentLocation;
                }
                // Units are whatever CommonUtill.distance returns. The threshold of 10 below is
                // compared in those units.
                double displacement = CommonUtill.distance(previousLocation.getLatitude(), previousLocation.getLongitude(),
                        currentLocation.getLatitude(), currentLocation.getLongitude());
                // previousLocation advances on every broadcast, not only on a send. Each
                // displacement is therefore measured from the immediately preceding fix, and the
                // first broadcast always yields 0, so nothing is sent.
                previousLocation = currentLocation;
                // Send the user's location to the socket only after a displacement of at least 10
                if (displacement >= 10.0) {
                    // Relies on userJson being set by a successful GET_ALL_USER_DATA_ACTION
                    // result. Until then userJson is null, and only JSONException is caught here.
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
     * Receives notification broadcasts keyed by an int "type" extra.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtill.print("mNotificationReceiver ==" + intent.getIntExtra("type", 0));
            // Only notification type 18 shows a popup. getExtras() must be non-null here, unlike
            // the getIntExtra call above.
            if (intent.getExtras().getInt("type", 0) == 18) {
                String title = getResources().getString(R.string.booking);
                String message = getResources().getString(R.string.advance_ride_start_msg);
                // No popup is shown while driverActionDialog is set. The same guard appears on the
                // other popups in the socket listener.
                if (driverActionDialog == null)
                    tenCreditPopUp(message, title);
            }
        }
    };
    private LocationManager manager;
    int unreadNotify = 0, pending_ride = 0;
    Location previousLocation = null;
    final int LANGUAGE = 3333;
    Location mLastLocation;
    Location prevLocation;
    ProgressDialog pd;
    AlertDialog alert = null;
    String driver = "0";
    String ACTIVE = "";
    int total_cards = 0;
    int init = 0;
    String countryCode = "";
    LinearLayout cash_tab;
    int PICKUP = 111;
    int DROPOFF = 222;
    LatLng selectedPickupLatLng = null;
    LatLng selectedDropOffLatLng = null;
    String selectedPlaceNamePickUp = "",
            selectedPlaceNameDropOff = "",
            from = "";
    final int PROFILE_IMAGE_REQUEST = 50;
    final int Image_From_Edit_Customer = 60;
    int PICKUPFROMFAV = 1234;
    Polyline lPolyline = null;
    String Cash_Option = "cash", check = "";
    String bookingType = "current", booking_time = "";

    LatLng origin = null, dest = null;
    CustomTextView Cancel;
    String booking_id = "";
    Dialog driverActionDialog = null, driverActionDialog1 = null;
    String promo_vehicle_type = "", company = "6";
    Boolean favouriteBooleanPickUp = false, favouriteBooleanDropOff = false;
    Boolean mMapIsTouched = true, currentLocationpressed = false;
    String month_numeric = "", pickOrDrop = "pick";
    LatLng fixDropOffLatLng = null, fixDropOffLatLng_draw = null, fixpickUpLatLng = null, fixpickUpLatLng_draw = null;
    ArrayList<LatLng> shortestPath = null;

    final int PICK = 10;
    final int DROP = 11;
    final int CURRENT = 12;
    final int DRAW = 13;
    List<Marker> markers = new ArrayList<>();

    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    /**
     * Socket results are checked against each action in turn without else. Only the branch
     * matching the given action does any work.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {
        @Override
        public void socketResult(Object result, SocketHelper.SocketEventListener.Action action) {
            if (action == SocketHelper.SocketEventListener.Action.CHANGE_PIN_RESULT) {
                try {
                    if (googleMap != null) {
                        // Peeks at the JSON type first. If the result is not an array, such as an
                        // error object, the existing driver markers are left on the map untouched.
                        Object json = new JSONTokener(result.toString()).nextValue();
                        if (json instanceof JSONArray) {
                            // Each marker must be removed from the map before the list is cleared.
                            // Clearing the list alone would leave the old markers drawn.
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
                                // car_type is compared as a string. "4" and "5" share the tuk-tuk
                                // icon, and a missing key or any other value falls back to
                                // driver_marker.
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
            if (action == SocketHelper.SocketEventListener.Action.SEND_REQUEST) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Status "0" is the only value treated as an accepted request. Any other
                    // status shows the server's "comment" field instead.
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        CommonUtill.print("HomeScreenActivityCustomer == SEND_REQUEST ==" + result.toString());
                        Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.advance_booking_sub), Toast.LENGTH_SHORT).show();
                        pickUpLat.setText("");
                        pickUpLong.setText("");
                        dropOffLat.setText("");
                        dropOffLong.setText("");
                        pickUpLocation.setText("");
                        DropOffLocation.setText("");
                        txtEstimatedFair.setText("");
                        // Resets the booking state to the same defaults as the field initializers:
                        // vehicle, company, promo fields, Cash_Option and pickOrDrop. Keep the two
                        // in step. Only booking_time differs: it becomes the current time
                        // formatted as "yyyy-MM-dd HH:mm:ss" instead of "".
                        vehicle = "1,2,3,6";
                        company = "6";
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
                        // Removes every marker and polyline from the map. The pick-up pin is an
                        // ImageView overlay, not a map marker, so it is shown again separately.
                        googleMap.clear();
                        favourite_star_pick_up.setImageResource(R.drawable.fav_star_empty);
                        favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                        selectedMarker.setVisibility(View.VISIBLE);
                        selectedMarker.setImageResource(R.drawable.pick_up_marker);
                        // Without either location permission this returns early. The form reset
                        // above has already happened, but the camera is not re-centred and
                        // Taxi_ALL() is skipped.
                        if (ActivityCompat.checkSelfPermission(HomeScreenActivityCustomer.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HomeScreenActivityCustomer.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // getLastLocation can return null. In that case the camera stays put, but
                        // Taxi_ALL() still runs.
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (mLastLocation != null) {
                            double latitude = mLastLocation.getLatitude();
                            double longitude = mLastLocation.getLongitude();
                            Log.e("latitude", "inside latitude--" + latitude + "...." + longitude);
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                        Taxi_ALL();
                    } else {
                        // Parses the result a second time to read "comment". A parse failure is
                        // only printed.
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

            // No reconnect is attempted while offline. The error is only logged.
            if (action == SocketHelper.SocketEventListener.Action.CONNECTION_ERROR) {
                CommonUtill.print("HomeScreenActivityCustomer == CONNECTION_ERROR ==" + result.toString());
                if (NetworkUtill.isConnected(HomeScreenActivityCustomer.this)) {
                    connectWithSocket();
                }
            }
            if (action == SocketHelper.SocketEventListener.Action.BOOKING_CANCELED) {
                CommonUtill.print("HomeScreenActivityDriver == socketEventListener == BookingCancelled ==" + result.toString());
                // Cancel() runs only when no driver action dialog is open.
                if (driverActionDialog == null) {
                    Cancel();
                }
            }

            if (action == SocketHelper.SocketEventListener.Action.CUSTOMER_LOCATION_CHANGE) {
                // centerOfMap stays null until the map has a centre. Until then no pin location is
                // sent.
                if (centerOfMap != null) {
                    // Handler() binds to the calling thread's Looper, so this callback must run on
                    // a thread that has one. The pin coordinates are read from the text views when
                    // the runnable fires, 5000 ms later, not when the event arrives.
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
            if (action == SocketHelper.SocketEventListener.Action.DRIVER_STATUS_CHANGED) {
                CommonUtill.print("HomeScreenActivityCustomer == DRIVER_STATUS_CHANGED ==" + result.toString());
                try {
                    // Sends the current pick-up pin again so the driver list reflects the status
                    // change. It is skipped while centerOfMap is null.
                    if (centerOfMap != null) {
                        CommonUtill.print("Here i amHere i am3");
                        SocketHelper.getInstance(HomeScreenActivityCustomer.this).UserPinLocationChange(userJson.getString("id"),
                                "" + pickUpLat.getText().toString(), "" + pickUpLong.getText().toString(), userJson.getString("type"));
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
            if (action == SocketHelper.SocketEventListener.Action.VALIDATE_BOOKING_REQUEST) {
                // The progress dialog is dismissed before parsing, so it closes even when the
                // result is not valid JSON.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                CommonUtill.print("HomeScreenActivityCustomer == VALIDATE_BOOKING_REQUEST ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // "failed" is matched after trimming and ignoring case. Every other status
                    // goes on to the surcharge check. If surge_charge is missing, getBoolean
                    // throws, and neither a popup nor a ride request follows.
                    if (jsonObject.getString("status").trim().equalsIgnoreCase("failed")) {
                        String title = getResources().getString(R.string.booking);
                        String message = getResources().getString(R.string.advance_booking_msg);
                        if (driverActionDialog == null)
                            tenCreditPopUp(message, title, false);
                    } else {
                        String title = getResources().getString(R.string.surcharge);
                        if (jsonObject.getBoolean("surge_charge")) {
                            String extra_surge_charge = jsonObject.getString("extra_surge_charge");
                            // For example, extra_surge_charge "15" gives "15% " followed by the
                            // surcharge text.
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
            if (action == SocketHelper.SocketEventListener.Action.ON_ADVANCE_RIDE_START) {
                CommonUtill.print("HomeScreenActivityCustomer == ON_ADVANCE_RIDE_START ==" + result.toString());
                // Two separate synchronous commits. booking_data holds the raw socket result, and
                // booking_status is set to "not_arrived".
                getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_data", result.toString()).commit();
                getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_status", "not_arrived").commit();
                String title = getResources().getString(R.string.booking);
                String message = getResources().getString(R.string.advance_ride_start_msg);
                if (driverActionDialog == null)
                    tenCreditPopUp(message, title);
            }

        }
    };
    String vehicle = "1,2,3,6", promocode = "", msg = " ", promo_user = "0", payment_mode_promo = "", promo_kms = "";

    /**
     * Only the Object overload does any work. It routes each action's result to its handler, and
     * the user data and promo results are parsed inline.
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
            // Any showing progress dialog is dismissed for every action, before dispatching.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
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
                    JSONObject resultJson = new JSONObject(result.toString());
                    CommonUtill.print("result.toString()" + result.toString());
                    String status = resultJson.getString("status");
                    if ("success".equalsIgnoreCase(status)) {
                        final JSONObject jsonObject = resultJson.getJSONObject("data");
                        // userJson is assigned before any field is parsed. If a later getInt or
                        // getString throws, userJson is still set, but the counters after the
                        // failing key keep their old values.
                        userJson = jsonObject;
                        if (resultJson.has("advertisment") && resultJson.getString("advertisment").length() > 4) {
                            // The advertisment value is copied into the user JSON before that JSON
                            // is saved to preferences below. Moving this after the saves would
                            // drop it from the stored copy.
                            jsonObject.put("advertisment", resultJson.getString("advertisment"));
                            String data_url11 = resultJson.getString("advertisment");
                            // The advertisment path must contain a '.'.
                            // substring(lastIndexOf(".")) keeps the dot, so "ads/banner.gif" gives
                            // ".gif". Without a dot, lastIndexOf returns -1 and substring throws
                            // an exception that this catch does not handle.
                            String extension1 = data_url11.substring(data_url11.lastIndexOf("."));
                            CommonUtill.print("extension55522" + data_url11.substring(data_url11.lastIndexOf(".")));
                            // Glide's asGif plays animated GIFs. Every other extension is loaded
                            // with Picasso.
                            if (extension1.equalsIgnoreCase(".gif")) {
                                Glide.with(HomeScreenActivityCustomer.this).load(Urls.IMAGE_URL + data_url11).asGif().placeholder(R.drawable.minetro_bg_search).into(glide_image_show);
                            } else {
                                String _url = Urls.IMAGE_URL + data_url11;
                                Picasso.with(HomeScreenActivityCustomer.this).load(_url).placeholder(R.drawable.minetro_bg_search).into(glide_image_show);
                            }
                        }

                        // Both keys are cleared and then rewritten with the same full user JSON.
                        Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "userimagedata", "");
                        Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "useremaildata", "");

                        Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "userimagedata", jsonObject.toString());
                        Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "useremaildata", jsonObject.toString());

                        CommonUtill.print("USEREMAILDATA2222" + jsonObject.toString());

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
                        // With no "code" key no toast is shown, but the promo fields below are
                        // still applied. A code of 1 also records promo_user.
                        if (resultJson.has("code")) {
                            if (resultJson.getInt("code") == 1) {
                                promo_user = jsonObject.getString("promo_user");
                                Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.referral_matched), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.promo_matched), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Every promo field uses getString, which throws on a missing key. Fields
                        // assigned before the missing one keep their new values, and those after
                        // it keep their previous ones.
                        promocode = jsonObject.getString("code_alias");
                        amount = jsonObject.getString("amount");
                        promo_type = jsonObject.getString("promo_type");

                        payment_mode_promo = jsonObject.getString("payment_mode");
                        promo_kms = jsonObject.getString("promo_kms");
                        promo_vehicle_type = jsonObject.getString("promo_vehicle_type");

                    } else {
                        // A non-success status leaves any previously applied promo values in
                        // place.
                        CommonUtill.showTost(HomeScreenActivityCustomer.this, getResources().getString(R.string.please_enter_valid_code));
                    }
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    };
    String amount = "";
    String promo_type = "";
    final int DRIVER_REQUEST = 201;
}
