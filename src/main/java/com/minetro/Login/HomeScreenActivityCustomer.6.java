package com.minetro.Login;

import com.minetro.others.Urls;import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.picasso.Picasso;
import com.minetro.R;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ChooseImageActivity;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithForm;
import com.minetro.webservices.RequestWithJSON;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivityCustomer extends FragmentActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {

    GoogleMap googleMap;
    DrawerLayout drawer;
    SharedPreferences preferences, preferencesimage;
    JSONObject userJson, userJsonimage;
    TextView customer_name;
    CircleImageView profile_image;
    String type, imagePath, iduser;
    int pending_ride = 0;
    File imageFilePP;
    TextView pickUpLocation, DropOffLocation;
    LinearLayout cash_tab;
    int PICKUP, DROPOFF;
    LatLng selectedPickupLatLng, selectedDropOffLatLng;
    String selectedPlaceNamePickUp, selectedPlaceNameDropOff, from, placeIdPickUp, placeIdDropOff;
    TextView pickUpLat, pickUpLong;
    TextView dropOffLat, dropOffLong;
    ImageView selectedMarker, favourite_star_pick_up, favourite_star_drop_off;
    ProgressDialog pd;
    GoogleApiClient mGoogleApiClient;
    int PICKUPFROMFAV;
    Polyline lPolyline;
    LatLng origin;
    Boolean favouriteBooleanPickUp, favouriteBooleanDropOff;
    ResultCallback resultCallback;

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


    private void clearDbPath() {
        DataBaseHelper.getInstance(this).deleteTable("points_table");
    }


    private void openChooseImage(String profile, int ImageRequest, boolean cIsCroping) {
        Intent intentImg = new Intent(HomeScreenActivityCustomer.this, ChooseImageActivity.class);
        intentImg.putExtra("file_name", profile);
        intentImg.putExtra("crop_option", cIsCroping);
        startActivityForResult(intentImg, ImageRequest);

    }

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

    private void favouriteWebServicesPickUp() {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim())) {
            if (Utils.checkNetworkConnection(HomeScreenActivityCustomer.this)) {
                if (!favouriteBooleanPickUp) {
                    try {
                        jsonObject.put("user_id", iduser);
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

    @Override
    public void onBackPressed() {
        SocketHelper.getInstance(HomeScreenActivityCustomer.this).stopConnection();
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.are_you_exit)).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Go to the launcher home screen and close this activity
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
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == PICKUP) {

                selectedPlaceNamePickUp = data.getExtras().getString("pickup");
                Double lat = Double.valueOf(data.getExtras().getString("lat_pickup"));
                Double lng = Double.valueOf(data.getExtras().getString("lng_pickup"));

                from = data.getExtras().getString("from");
                selectedPickupLatLng = new LatLng(lat, lng);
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

                if (from.equalsIgnoreCase("favourite_list")) {
                    favouriteBooleanDropOff = true;
                    favourite_star_drop_off.setImageResource(R.drawable.favourite_star_filled);
                    placeIdDropOff = data.getExtras().getString("id_dropoff");
                } else {
                    favouriteBooleanDropOff = false;
                    favourite_star_drop_off.setImageResource(R.drawable.fav_star_empty);
                }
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
            if (requestCode == 50 && resultCode == RESULT_OK && data.getStringExtra("image_path") != null && data.getStringExtra("image_path").trim().length() > 0) {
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
            if (requestCode == 60 && resultCode == RESULT_OK && data.getStringExtra("image_path") != null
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

        } else if (requestCode == 3333 && resultCode == RESULT_OK) {
            // Restart this activity
            Intent intent = getIntent();
            finish();
            startActivity(intent);

        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            pending_ride = pending_ride + 1;
        }
    }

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

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
