package com.minetro.Login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.R;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import java.text.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer home screen. It picks pickup and drop-off points by panning a map under a fixed pin,
 * and sends ride requests either straight to driver search or, for advance bookings, over the
 * socket.
 */
public class HomeScreenActivityCustomer extends FragmentActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {
    GoogleMap googleMap;
    TouchableMapFragment supportMapTouchFragment;
    TextView pickUpLat, pickUpLong, dropOffLat, dropOffLong, pickUpLocation, DropOffLocation;
    String address;
    LinearLayout cash_tab;
    ImageView favourite_star_pick_up, favourite_star_drop_off;
    ImageView wheel_center, item1, item2, item3, item4, item5, item6;
/**
 * Stops openPermissionDialog from stacking a second dialog. It is set when the dialog is shown and
 * cleared when it is dismissed.
 */
private Boolean dialogShownOnce = false;
    SharedPreferences preferences,preferencesimage;
    JSONObject userJson,userJsonimage;
    String driver;
    AlertDialog alert;
    String Cash_Option,bookingType;
    String vehicle, company;
    String msg, booking_time, promocode, promo_user, amount, promo_type, payment_mode_promo,
            promo_kms;

    /**
     * Builds the ride request bundle from the stored user JSON and the screen fields. If either
     * stored JSON string is empty or malformed, the JSONException is caught at the end and no
     * request is sent.
     */
    private void requestForRide() {

        try {
            JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
            JSONObject userJsonimage = new JSONObject(preferencesimage.getString("userimagedata", ""));
            CommonUtill.print("user json ==" + userJson);

            String first_name = userJson.getString("first_name");
            String last_name = userJson.getString("last_name");

            Bundle requestdata = new Bundle();

            requestdata.putString("customer_id", userJson.getString("id"));
            requestdata.putString("user_type", userJson.getString("type"));

            requestdata.putString("phoneno", userJson.getString("phone_number"));
            // Rating falls back to "0" when the key is missing or its value is empty.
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

            // Trimming stops a missing part from leaving a stray space, so "Ana" + " " + ""
            // becomes "Ana".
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
            // Stays empty if booking_time fails to parse, so an empty booking_time is sent rather
            // than no request at all.
            String booking_time1 = "";
            CommonUtill.print("booking_time111_before_utc" + booking_time);
            try {
                // booking_time must be local time in "yyyy-MM-dd HH:mm:ss" form. It is sent as
                // UTC.
                booking_time1 = DateTimeHandler.convertDateLocalToUTC(booking_time, "yyyy-MM-dd HH:mm:ss");
                CommonUtill.print("booking_time111" + booking_time);

            } catch (ParseException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            requestdata.putString("booking_time", booking_time1);
            requestdata.putString("promocode", promocode);

            requestdata.putString("type", bookingType);
            CommonUtill.print("bookingType" + bookingType);

            // Advance bookings go through the confirm dialog and the socket. Every other type
            // hands the bundle to the driver search screen.
            if (bookingType.equalsIgnoreCase("advance")) {
                Dialog_calendar_time_Advance();
                // These listeners are attached after Dialog_calendar_time_Advance() has run.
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
                        // Advance bookings are refused for the cash option. Only non-cash options
                        // post the ride.
                        if (!Cash_Option.equalsIgnoreCase("cash")) {
                            request(requestdata);
                        } else {
                            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.you_connot), Toast.LENGTH_SHORT).show();
                        }
                        CommonUtill.print("booking_time_CHECK"+booking_time);
                    }
                });
            } else {
                // Stores the booking type under "driveronoff" before the search screen starts.
                Utils.savePreferenceValues(this, "driveronoff", bookingType);
                Intent intent = new Intent(this, Searching_For_Driver_Now_Activity.class);
                intent.putExtras(requestdata);
                startActivity(intent);
                // Finishing removes this screen from the back stack once the request has been
                // handed off.
                finish();
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    Dialog Advance_booking_Dialog;
    CustomTextView Cancel, Confirm;


    /**
     * Loads the wheel images for the current language: "en", then "km", and the "_c" set for any
     * other value. item1 gets the hover image, so "all" shows as selected.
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

    Polyline lPolyline;
    Boolean mMapIsTouched;
    LatLng origin, dest;
    String promo_vehicle_type;

    /**
     * Stops at the first failing check, so only one toast is shown, and the order decides which
     * one. Returns true only when every check passes.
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

    MarkerOptions FixDropOff;
    Boolean currentLocationpressed;
    String pickOrDrop;
    LatLng centerOfMap;
    Boolean favouriteBooleanPickUp, favouriteBooleanDropOff;

    @Override
    public void onMapReady(GoogleMap mgoogleMap) {
        CommonUtill.print("onMapReadyonMapReady1");
        googleMap = mgoogleMap;
        // The custom touch handling and camera listener are installed only when fine or coarse
        // location permission is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mgoogleMap.setMyLocationEnabled(true);


            // This overlay takes every touch and decides what reaches the map. Returning true
            // means nothing beneath it sees the event directly.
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
                            scaleFactor = detector.getScaleFactor();
                            return true;
                        }
                    });

                    simpleGestureDetector = new GestureDetector(HomeScreenActivityCustomer.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return true;
                        }


                    });

                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CommonUtill.print("touchView ===");
                    // Marks the map as touched for the whole gesture. It is cleared on ACTION_UP.
                    mMapIsTouched = true;
                    if (simpleGestureDetector.onTouchEvent(event)) {
                        // A double tap zooms in one level instead of being passed to the map.
                        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                    } else if (event.getPointerCount() == 1) {
                        // Single-pointer events are forwarded to the map view so panning keeps
                        // working under the overlay.
                        mMapView.dispatchTouchEvent(event);
                    } else if (scaleGestureDetector.onTouchEvent(event)) {
                        // Zooms by a fifth of the pinch change. For zoom 15 and scaleFactor 1.1
                        // that is (16.5 - 15) / 5 = 0.3 levels.
                        googleMap.moveCamera(CameraUpdateFactory.zoomBy((googleMap.getCameraPosition().zoom * scaleFactor - googleMap.getCameraPosition().zoom) / 5));
                    }
                    // ACTION_UP fires only when the last pointer lifts, so a pinch keeps the
                    // touched state until both fingers are up.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mMapIsTouched = false;
                    }
                    return true;
                }
            });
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
            // Runs on every camera move, including moves made by code, so the steps below must
            // tolerate repeated calls.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition arg0) {

                    centerOfMap = googleMap.getCameraPosition().target;
                    CommonUtill.print("inside oncamera change====csssssssssss222");
                    try {
                        // The pin position is sent to the socket on every camera change, before
                        // the touched check, whether or not the fields below get updated.
                        SocketHelper.getInstance(HomeScreenActivityCustomer.this).UserPinLocationChange(userJson.getString("id"), "" + centerOfMap.latitude, "" + centerOfMap.longitude, userJson.getString("type"));
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    // mMapIsTouched, currentLocationpressed, favouriteBooleanPickUp and
                    // favouriteBooleanDropOff are Boolean objects unboxed here. They must be
                    // non-null before the camera first moves.
                    if (!mMapIsTouched) {
                        mMapIsTouched = true;
                        CommonUtill.print("inside oncamera change====csssssssssss");
                        if (!currentLocationpressed) {

                            CommonUtill.print("inside oncamera change====cssssssssssssc");
                            // The payment tab appears only once both coordinates and both place
                            // names are filled.
                            if (pickUpLat.length() > 0 && dropOffLat.length() > 0 && pickUpLocation.length() > 0 && DropOffLocation.length() > 0) {
                                cash_tab.setVisibility(View.VISIBLE);
                            }
                            (new GetAddress_Asyntask(new LatLng(centerOfMap.latitude, centerOfMap.longitude))).execute();
                            if (pickOrDrop.equalsIgnoreCase("pick")) {
                                // Moving the pin leaves the saved favourite place, so the star is
                                // cleared.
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
                                // Drop-off coordinates follow the pin only while no route polyline
                                // is drawn.
                                if (null == lPolyline) {
                                    CommonUtill.print("point.latitudeworking1");
                                    dropOffLat.setText("" + centerOfMap.latitude);
                                    dropOffLong.setText("" + centerOfMap.longitude);
                                }
                                CommonUtill.print("dropOffLat===" + dropOffLat.getText());
                                CommonUtill.print("dropOffLong===" + dropOffLong.getText());
                                if (null != FixDropOff) {
                                    // Hides and forgets the fixed drop-off marker once the drop
                                    // pin has been moved.
                                    FixDropOff.visible(false);
                                    FixDropOff = null;
                                }
                            }
                            CommonUtill.print("ADDRESS" + address);
                            // Parsing assumes each latitude field is filled together with its
                            // longitude. Both are written together above as text made from
                            // doubles.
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
     * Opens the socket connection before posting, then passes the bundle fields positionally. The
     * argument order must match customerPostRide. The driver field is passed as well.
     */
    public void request(Bundle data) {
        connectWithSocket();
        SocketHelper.getInstance(this).customerPostRide(data.getString("customer_id"), data.getString("pickuplat"), data.getString("pickuplong"), data.getString("dropofflat"), data.getString("dropofflong"), data.getString("vehicle"), data.getString("cashtype"), data.getString("booking_time"), data.getString("promocode"), data.getString("promo_user"), data.getString("promo_amount"), data.getString("promo_type"), data.getString("payment_mode_promo"), data.getString("promo_kms"), data.getString("promo_vehicle_type"), data.getString("message"), data.getString("dropoflocname"), data.getString("cust_name"), driver, data.getString("booking_id"), data.getString("pickuplocname"), data.getString("type"),data.getString("rating"),data.getString("profilepic"),data.getString("phoneno"));


    }

    private void MarshmellowPermissionForGps() {
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getApplicationContext(), this)) {
            openPermissionDialog(this);
        }
    }

    /**
     * Sends the user to this app's settings page to grant location, or finishes the activity on
     * "no". It is not cancelable, so one of the two buttons must be chosen.
     */
    public void openPermissionDialog(final Activity activity) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getResources().getString(R.string.allow_permission));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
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
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);

        if(!dialogShownOnce) {
            alertDialog.show();
            dialogShownOnce=true;
        }
        // Clearing the flag on dismiss lets a later call show the dialog again.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShownOnce=false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled. A granted result needs no further step here.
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
     * Returns true only when the permission is currently granted.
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
     * A non-null alert means the GPS dialog is already up, so repeated calls show it only once.
     * Both buttons clear alert so a later call can show it again.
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
                                // Declining GPS closes this screen.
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
     * Runs only when Google Play services is available. The map fragment must be a
     * TouchableMapFragment. onMapReady is called later, once the map has loaded.
     */
    public void mapcreation() {
        if (checkGooglePlayServices(HomeScreenActivityCustomer.this)) {
            supportMapTouchFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            supportMapTouchFragment.getMapAsync(this);


            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            }

        }
    }


}
