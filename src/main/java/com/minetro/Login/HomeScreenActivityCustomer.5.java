package com.minetro.Login;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.R;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomTextView;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer home screen: a map with pickup and drop-off markers, a navigation drawer, and a
 * cash/promo/note tab for the booking. Pickup and drop-off coordinates are kept as text in the
 * pickUpLat/pickUpLong and dropOffLat/dropOffLong views, and an empty latitude text means that
 * point is not set.
 */
public class HomeScreenActivityCustomer extends FragmentActivity implements View.OnClickListener,NavigationView.OnNavigationItemSelectedListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener, OnMapReadyCallback , ConnectivityReceiver.ConnectivityReceiverListener
{
    double latitudeOnConnect,longitudeOnConnect;
    String iduser;
    /**
     * The code here sets mode to 10 while the pickup is being chosen, 11 for drop-off and 12 after
     * the location button; 13 stops the location button from redrawing the markers.
     */
    int mode;
    RelativeLayout relative_layout_schedule,relative_layout_history_customer,relativelayout_ten_credit_customer,relative_layout_notification_driver,relativelayout_language,relativelayout_favourite,relativelayout_about_us,relativelayout_contact_us,relativelayout_manage_card,relativelayout_customer_gift_sharing,relative_logout;
    RelativeLayout relativelayout_driver_promo,relativelayout_profile;
    GoogleMap googleMap;
    GoogleApiClient mGoogleApiClient;
    RelativeLayout wheel_relativelayout;
    FrameLayout image_framelayout;
    ImageView gpslocation, navigation,crossMarkPickUp,crossMarkDropOff,selectedMarker;
    RelativeLayout rlPickUp, rlDropOff,circle_relativelayout;
    TextView pickUpLocation,pickUpLat,pickUpLong,DropOffLocation,dropOffLat,dropOffLong;
    DrawerLayout drawer;
    Location mLastLocation;
    MarkerOptions FixpickUp,FixDropOff;
    String address;
    CustomTextView currency, min_amount;
    int unreadNotify = 0;
    int pending_ride = 0;
    CustomTextView schedule_slide_count;
    RelativeLayout schedule_slide_layout;
    LinearLayout cash_tab;
    LinearLayout llCash, llCash2, llCash3;
    ImageView favourite_star_pick_up,favourite_star_drop_off;
    /**
     * These are used as startActivityForResult request codes for the pickup, drop-off and
     * favourite pickers.
     */
    int PICKUP,DROPOFF;
    String selectedPlaceNamePickUp;
    int PICKUPFROMFAV;
    Polyline lPolyline;
    String Cash_Option;
    LinearLayout linear_Layout_now;
    String check;
    Boolean favouriteBooleanPickUp;
    Boolean favouriteBooleanDropOff;
    /**
     * Set true only by the location button; every pickup or drop-off action sets it back to false.
     */
    Boolean currentLocationpressed;
    String pickOrDrop;

    CustomTextView txtEstimatedFair;
    LatLng fixDropOffLatLng,fixpickUpLatLng;

    String[] PERMISSIONS;

    String msg;

    @Override
    public void onClick(View view) {
        // Seeded from the pickup fields despite the name; the pickup and drop-off cases reassign
        // it before use.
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

                currentLocationpressed = true;
                selectedMarker.setVisibility(View.INVISIBLE);
                // googleMap.clear() removes every marker and any route line. Both fixed markers
                // are then rebuilt from the coordinate text, so only the points still set come
                // back.
                if(mode != 13 && googleMap != null) {
                    googleMap.clear();
                    mode = 12;

                    if (pickUpLat.getText().length() > 0) {
                        // Only the latitude length is checked, so the longitude text must always
                        // be set and cleared with it. Double.valueOf throws NumberFormatException
                        // on non-numeric text.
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
                // Either fine or coarse permission is enough to read the last fix.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    // getLastLocation returns null when no fix is available yet; the camera then
                    // stays where it is.
                    if (mLastLocation != null) {
                        if (googleMap != null) {
                            Double latitude = mLastLocation.getLatitude();
                            Double longitude = mLastLocation.getLongitude();

                            Log.e("latitude", "inside latitude--" + latitude + "...." + longitude + "");
                            if (googleMap != null) {
                                // Zoom 16 matches the recentre used when a pickup or drop-off is
                                // cleared.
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
                // The drawer opens only when online, because its badge counts come from the server
                // state held in pending_ride and unreadNotify.
                if(ConnectivityReceiver.isConnected()) {
                    drawer.openDrawer(Gravity.LEFT);
                    // A badge shows only for a count above zero; zero or a negative count hides
                    // it, so a stale badge is never left visible.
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
                // Request code 60 identifies the profile editor's result.
                startActivityForResult(intent4,60);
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

                Intent intent = new Intent(HomeScreenActivityCustomer.this,Favourite_Activity.class);
                Bundle b1 = new Bundle();
                b1.putDouble("latitude_on_connect", latitudeOnConnect);
                b1.putDouble("longitude_on_connect", longitudeOnConnect);
                b1.putString("id_user", iduser);
                b1.putString("from","home_customer");
                intent.putExtras(b1);
                // The picker gets the connect-time coordinates and user id, and "from" tells it
                // the caller is the customer home screen.
                startActivityForResult(intent,PICKUPFROMFAV);
                drawer.closeDrawer(Gravity.START);


                break;
            case R.id.relativelayout_language:
                Intent intent3 = new Intent(HomeScreenActivityCustomer.this,Select_Language_Activity.class);
                // Request code 3333 identifies the language picker's result.
                startActivityForResult(intent3,3333);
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

                // Logout needs confirmation; the dialog is not cancelable, so only Yes or No
                // closes it.
                new AlertDialog.Builder(HomeScreenActivityCustomer.this)
                        .setMessage(getResources().getString(R.string.are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Logout database code
                                clearDbPath();
                                // Pending notifications are cancelled so none from the old session
                                // stay in the tray after logout.
                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "useremaildata", "");
                                Utils.savePreferenceValues(HomeScreenActivityCustomer.this, "userimagedata", "");
                                // All stored booking state is wiped so the next user does not
                                // inherit a ride in progress.
                                getApplicationContext().getSharedPreferences("booking_pref", 0).edit().clear().commit();
                                try {
                                    // The user id is parsed from the JSON stored under
                                    // "useremaildata" in minetro_pref. A JSONException is only
                                    // logged, so logoutWebServices still runs.
                                    SocketHelper.getInstance(HomeScreenActivityCustomer.this).removeUser(new JSONObject(getSharedPreferences("minetro_pref", Context.MODE_PRIVATE).getString("useremaildata", "")).getString("id"));
                                } catch (JSONException je) {
                                    CommonUtill.printLog("Error:", Log.getStackTraceString(je));
                                }

                                // The server logout runs last, after all local cleanup, whether or
                                // not the socket removal succeeded.
                                logoutWebServices();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null).show();
                break;
            case R.id.llCash:
                Cash_Option();
                break;
            case R.id.linear_Layout_now:
                Dialog_calendar_time();
                break;
            case R.id.llCash2:
                // Promo dialog; it is not cancelable, so only submit with a code or dismiss closes
                // it.
                final Dialog promo_code_dialog = new Dialog(HomeScreenActivityCustomer.this);
                promo_code_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                promo_code_dialog.setContentView(R.layout.promo_code_dialog);
                final CustomEditText promo_code_edittext = (CustomEditText) promo_code_dialog.findViewById(R.id.promo_code_edittext);
                CustomTextView dissmiss_text = (CustomTextView) promo_code_dialog.findViewById(R.id.dissmiss_text);
                CustomTextView submit_text = (CustomTextView) promo_code_dialog.findViewById(R.id.submit_text);
                submit_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input shows a toast and leaves the dialog open. Otherwise the
                        // trimmed code is sent before the dialog closes.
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
                // The drawer is closed in case it was left open behind the dialog.
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.llCash3:
                // Dialog for a note to the driver; it is not cancelable, like the promo dialog.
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
                            // The note is kept in msg untrimmed. A later empty submit is refused
                            // by the check above, so msg keeps the last note entered.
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

            // Clears the drop-off. The fare label and currency are hidden because a fare needs
            // both points.
            case R.id.crossMarkDropOff:
                mode = 11;
                min_amount.setVisibility(View.GONE);
                currency.setVisibility(View.GONE);
                txtEstimatedFair.setText("");
                // A drawn route means the map holds a line plus both markers. The map is cleared
                // and only the pickup marker is put back.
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
                    // check is set only when a route was removed here, telling other code the
                    // route was dropped.
                    check = "check";
                    lPolyline = null;
                }
                // Emptying dropOffLat is what makes the fare wheel refuse to open until a new
                // drop-off is chosen.
                dropOffLat.setText("");
                dropOffLong.setText("");
                if (selectedMarker.getVisibility() != View.VISIBLE) {
                    selectedMarker.setVisibility(View.VISIBLE);
                }
                // FixDropOff is not reset to null here. Once a drop-off has been placed, every
                // later clear of the drop-off also clears and redraws the map.
                if(FixDropOff != null) {
                    googleMap.clear();
                    if(!TextUtils.isEmpty(pickUpLocation.getText().toString().trim())) {
                        // Parses the pickup text, so a pickup address with blank coordinate text
                        // would throw here.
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
                pickOrDrop = "drop";
                if(selectedPlaceNamePickUp.equalsIgnoreCase("")) {
                    DropOffLocation.setText("");
                }
                // This clear runs whatever selectedPlaceNamePickUp holds. selectedPlaceNamePickUp
                // must be non-null, or the equalsIgnoreCase call above throws.
                DropOffLocation.setText("");
                selectedMarker.setImageResource(R.drawable.drop_off_marker);
                // The recentre, cash tab update and currentLocationpressed reset all happen only
                // when location permission is granted.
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

                    // DropOffLocation was emptied just above, so with permission this always hides
                    // the cash tab.
                    if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                        cash_tab.setVisibility(View.VISIBLE);
                    }
                    else {

                        cash_tab.setVisibility(View.INVISIBLE);
                    }
                    currentLocationpressed = false;
                }
                break;

            case R.id.rlDropOff:
                // Mode 11 is set and the markers redrawn before the picker is launched, so this
                // happens even when offline.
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

                // The map is cleared only when a fixed marker was placed before; otherwise there
                // is nothing of ours to remove.
                if(FixpickUp != null || FixDropOff != null)
                    googleMap.clear();
                // Reads the pickup coordinates into fixLatDropOff, which is used below to rebuild
                // the pickup marker.
                fixLatDropOff = pickUpLat.getText().toString();
                fixLongDropOff = pickUpLong.getText().toString();
                // Both the pickup address and its latitude text must be non-empty before parsing.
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
                if(ConnectivityReceiver.isConnected()) {
                    // The drop-off picker gets the coordinates captured at connect time, not the
                    // current map centre.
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

            case R.id.wheel_relativelayout:
                if (ConnectivityReceiver.isConnected()) {
                    // The wheel needs both latitude texts set. Only the latitudes are compared:
                    // pickup "12.5" and drop-off "12.5" are rejected even if the longitudes
                    // differ.
                    if (!TextUtils.isEmpty(pickUpLat.getText().toString()) && !TextUtils.isEmpty(dropOffLat.getText().toString())) {
                        if (pickUpLat.getText().toString().equals(dropOffLat.getText().toString())) {

                            Utils.showToastS(this, getResources().getString(R.string.please_choose_pick_drop));
                        } else {

                            if(!TextUtils.isEmpty(pickUpLat.getText().toString()) && !TextUtils.isEmpty(dropOffLat.getText().toString())){

                                // Shows the option wheel only after both points pass the checks
                                // above.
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
                // If permissions are missing, this only asks for them under request code 100. The
                // image chooser is not opened in the same tap.
                if(!hasPermissions(this,PERMISSIONS)){
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                }
                else{
                    // "Profile" and 50 are passed to openChooseImage as they stand.
                    openChooseImage("Profile",50,true);
                }

                break;
            case R.id.crossMarkPickUp:
                // Mode 10 marks the pickup as being chosen again. The fare is hidden because a
                // fare needs both points.
                mode = 10;

                min_amount.setVisibility(View.GONE);
                currency.setVisibility(View.GONE);
                txtEstimatedFair.setText("");
                // The route line is removed on its own here. The map is cleared only in the
                // FixpickUp branch below.
                if (lPolyline != null) {

                    lPolyline.remove();
                    lPolyline = null;
                }
                // Emptying pickUpLat is what makes the fare wheel refuse to open until a new
                // pickup is chosen.
                pickUpLat.setText("");
                pickUpLong.setText("");
                if (selectedMarker.getVisibility() != View.VISIBLE) {
                    selectedMarker.setVisibility(View.VISIBLE);
                }
                currentLocationpressed = false;
                // After clearing, only the drop-off marker is redrawn, and only when a drop-off
                // address is set.
                if(FixpickUp != null) {
                    googleMap.clear();
                    if(!TextUtils.isEmpty(DropOffLocation.getText().toString().trim())){
                        CommonUtill.print("inside dropoff text not empty=====");
                        fixLatDropOff = dropOffLat.getText().toString();
                        fixLongDropOff = dropOffLong.getText().toString();

                        // Parses the drop-off text, so an address with blank coordinate text would
                        // throw here.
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
                // This clear runs whatever selectedPlaceNamePickUp holds; that field must be
                // non-null for the check above.
                pickUpLocation.setText("");
                selectedMarker.setImageResource(R.drawable.pick_up_marker);
                // As with the drop-off, the recentre and cash tab update need location permission.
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

                    // pickUpLocation was emptied above, so this branch always hides the cash tab.
                    if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                        cash_tab.setVisibility(View.VISIBLE);
                    }
                    else {
                        cash_tab.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.rlPickUp:
                // Mode 10 is set and the map redrawn before the pickup picker is launched, so this
                // happens even when offline.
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
                // Unlike the drop-off case, the drop-off marker is rebuilt from its latitude text
                // alone, without checking its address text.
                fixLatDropOff = dropOffLat.getText().toString();
                fixLongDropOff = dropOffLong.getText().toString();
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
                    // The pickup picker gets the connect-time coordinates, the user id and "from",
                    // so it knows it was opened from the customer home screen.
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
}
