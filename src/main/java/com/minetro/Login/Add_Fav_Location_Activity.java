/*
 * Lets the user pick a place either by moving a map or by choosing an autocomplete suggestion,
 * then either hands the coordinates back to the calling screen or saves them on the server as a
 * favourite location. onCreate builds the Google API client and the autocomplete adapter and asks
 * for the map. Once the map is ready, mapcreation installs a camera listener that stores the map
 * centre in selectLatitude/selectLongitude and reverse-geocodes it into the search field. A picked
 * suggestion moves the camera to that place. The save button is gated by check1 and chooses its
 * path by the "from" extra. All of these callbacks share check1, Cross_Button, the selected
 * coordinates and the geocoded address fields on the main thread.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.listener.DialogCallback;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.AppUtill;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;
import com.minetro.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Fav_Location_Activity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,     View.OnClickListener, LocationListener, ConnectivityReceiver.ConnectivityReceiverListener, OnMapReadyCallback {

    GoogleMap googleMap;
    SupportMapFragment supportMapFragment;
    /**
     * country, city and address are written by both reverse-geocoding tasks; iduser comes from
     * getAndSetCustomername and is sent with a favourite save.
     */
    String country, city, address, iduser;
    /**
     * Built only from the intent coordinates and passed to the autocomplete adapter; it stays null
     * if it is never set.
     */
    LatLngBounds BOUNDS_CURRENT_CITY;
    protected GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LatLng latLng, centerOfMap;
    /**
     * Four parallel lists that the favourites adapter reads index by index, so entry i of each
     * list describes the same favourite.
     */
    ArrayList<String> favouriteLocation, favouriteListId, favouriteLat, favouriteLng;
    RecyclerView recyclerviewPickUp;
    ImageView back_pickUp, gpslocation, Remove_Text;
    LinearLayout layout_save,check_connection_layout_add_fav;
    /**
     * Supplies the suggestions shown by mAutocompleteView1; the item click listener reads the
     * chosen prediction back from it by position.
     */
    private PlaceAutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutocompleteView1;
    ProgressDialog pd;
    RecyclerAdpaterForFavouriteLocationForCustomer adapterForFavourite;

    /*********** Method for the first call on activity ************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__fav__location);
        favouriteLocation = new ArrayList<>();
        // The client is built once per activity instance. enableAutoManage ties it to this
        // activity with client id 0 and sends unresolved connection errors to onConnectionFailed.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .enableAutoManage(this, 0, this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(LocationServices.API)
                    .build();
        }

        back_pickUp = (ImageView) findViewById(R.id.navigation);
        gpslocation = (ImageView) findViewById(R.id.gpslocation);
        gpslocation.setOnClickListener(this);
        back_pickUp.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
        back_pickUp.setOnClickListener(this);

        layout_save = (LinearLayout)findViewById(R.id.layout_save);
        check_connection_layout_add_fav=(LinearLayout)findViewById(R.id.check_connection_layout_add_fav);
        layout_save.setOnClickListener(this);

        // Runs before pd is created, which is why Check_Error checks pd for null before dismissing
        // it.
        checkConnection();
        pd=new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);

        // Must run before any favourite save, because favouriteWebServicesPickUp sends iduser as
        // user_id.
        getAndSetCustomername();
        favouriteLng = new ArrayList<>(); favouriteLat = new ArrayList<>(); favouriteListId = new ArrayList<>();
        mAutocompleteView1 = (AutoCompleteTextView) findViewById(R.id.autoCompletetextfav);

        // The favourites list is bound only when the name, latitude and longitude lists all have
        // entries; otherwise recyclerviewPickUp and adapterForFavourite stay unset.
        if (favouriteLocation.size() > 0 && favouriteLat.size() > 0 && favouriteLng.size() > 0) {
            recyclerviewPickUp = (RecyclerView) findViewById(R.id.recyclerviewPickUp);
            adapterForFavourite = new RecyclerAdpaterForFavouriteLocationForCustomer(this, favouriteLocation, favouriteLat, favouriteLng,favouriteListId);
            recyclerviewPickUp.setLayoutManager(new LinearLayoutManager(this));
            recyclerviewPickUp.setAdapter(adapterForFavourite);
        }

        mAutocompleteView1.setOnItemClickListener(mAutocompleteClickListener);
        // The launching intent must carry extras, and "from" is read from them later as well. A
        // missing coordinate key yields 0.0, because Bundle.getDouble returns a primitive default.
        final Bundle bundle = getIntent().getExtras();
        Double latitude_onconnect = bundle.getDouble("latitude_on_connect");
        Double longitude_onconnect = bundle.getDouble("longitude_on_connect");

         /*Country_Code For Search According to the country*/
        SharedPreferences country_code_pref = getSharedPreferences("minetro_pref", Activity.MODE_PRIVATE);
        String country_code =country_code_pref.getString("countrycode","");
        CommonUtill.print("Country_Code"+country_code);

        // The type constant is passed through to the Places filter unchanged.
        AutocompleteFilter typeFilter =  new AutocompleteFilter.Builder()
                .setTypeFilter(1005)
                .setCountry(country_code)
                .build();

        if (latitude_onconnect != null && longitude_onconnect != null) {

            // Both corners are the same point, so the box has zero area and is centred on the
            // caller's coordinates.
            BOUNDS_CURRENT_CITY = new LatLngBounds(new LatLng(latitude_onconnect, longitude_onconnect), new LatLng(latitude_onconnect, longitude_onconnect));
        }

        mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, BOUNDS_CURRENT_CITY, typeFilter);
        mAutocompleteView1.setAdapter(mAdapter);

        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives asynchronously in onMapReady, and googleMap is null until then, which is
        // why onConnected and the GPS button check it before use.
        supportMapFragment.getMapAsync(this);
        mAutocompleteView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typing in the field clears check1, which blocks the save button until a
                // suggestion is picked or a reverse geocode finishes; both of those set it back to
                // true.
                check1 = false;
            }
        });

        Remove_Text = (ImageView)findViewById(R.id.Remove_Text);
        Remove_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared only when it has text. Cross_Button is set back to true by
                // a suggestion pick or a completed reverse geocode.
                if (!TextUtils.isEmpty(mAutocompleteView1.getText().toString())) {
                    Cross_Button = false;
                    mAutocompleteView1.setText("");
                }
            }
        });

        // The "from" extra must be present. "Locate_Ride" shows the drop-off marker, and any other
        // value shows the pick-up marker; the same check decides what the save button does.
        if (getIntent().getExtras().getString("from").equalsIgnoreCase("Locate_Ride")) {
            ((ImageView)findViewById(R.id.selected_marker)).setImageResource(R.drawable.drop_off_marker);
        } else {
            ((ImageView)findViewById(R.id.selected_marker)).setImageResource(R.drawable.pick_up_marker);
        }

    }

    /*************** Reads the logged-in user's id from preferences *********************/
    public void getAndSetCustomername(){
        // The stored user is a JSON string under "useremaildata". Parsing is skipped when it is
        // empty, and iduser stays null when parsing fails or "id" is missing.
        SharedPreferences preferences = getSharedPreferences("minetro_pref", Activity.MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);

        if (!channel.equals("")) {

            try {
                JSONObject json = new JSONObject(channel);
                iduser = json.getString("id");
                CommonUtill.print("iduser123===" + iduser);

            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only reports the Play Services error code to the user; nothing retries the connection.
        Toast.makeText(this,
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    /*************** Checking the Google Play Services is available or not ***************/
    public static boolean checkGooglePlayServices(Activity activity) {

        // Returns true only for SUCCESS. A user-recoverable error shows the Play Services dialog
        // with request code 9000 and still returns false, and any other error returns false
        // silently.
        boolean servicesAvailable = false;
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        if (result == ConnectionResult.SUCCESS) {
            servicesAvailable = true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
            GooglePlayServicesUtil.getErrorDialog(result, activity, 9000).show();
        }

        return servicesAvailable;
    }

    /*********** This method sets up the map ******************/
    public void mapcreation() {

        // The camera listener is installed only when Play Services are available and at least one
        // location permission is granted. Without it the map centre is never reverse-geocoded, and
        // selectLatitude stays null until a suggestion is picked.
        if (checkGooglePlayServices(this)) {

            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                googleMap.setMyLocationEnabled(true);

                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        // Each camera change starts its own geocoding task and nothing cancels
                        // earlier ones, so the field ends up with whichever response finishes
                        // last.
                        centerOfMap = googleMap.getCameraPosition().target;
                        GetAddress_Asyntask getAddress_asyntask = new GetAddress_Asyntask(new LatLng(centerOfMap.latitude, centerOfMap.longitude));
                        getAddress_asyntask.execute();
                        // The coordinates are stored right away, while the matching address text
                        // arrives later when the task finishes.
                        selectLatitude=centerOfMap.latitude;
                        selectLongitude=centerOfMap.longitude;

                    }
                });
            }
        }
    }

    /*********** Called when the Google API client connects; moves the camera to the last known location *************/
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Needs either fine or coarse location permission; with neither, connecting does nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // The map and the API client come up independently, so the map may not exist yet when
            // the client connects.
            if (googleMap != null) {
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }

            // The fused provider returns null when it has no cached fix, and in that case the
            // camera is not moved and no geocoding runs.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {

                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();

                Log.e("latitude", "inside latitude--" + latitude + "...." + longitude);

                latLng = new LatLng(latitude, longitude);
                if (googleMap != null) {
                    // The camera jumps to the point first and then animates to zoom level 14.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
                }
                CommonUtill.print("latLng.latitude=====" + latLng.latitude);
                CommonUtill.print("latLng.longitude=====" + latLng.longitude);

                // This task only fills address, city and country; unlike GetAddress_Asyntask it
                // does not touch the search field or check1.
                new GetAddress_AsyntaskOnlyForPickUpCondition(new LatLng(latitude, longitude)).execute();
                CommonUtill.print("ADDRESS" + address);


            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onMapReady(GoogleMap mgoogleMap) {

        googleMap = mgoogleMap;
        // The built-in my-location button is hidden because the gpslocation image performs the
        // recentering in onClick.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Runs only after googleMap is set, because mapcreation calls methods on it.
        mapcreation();


    }


    /*************** Reverse-geocodes the given point into address, city and country **************/
    public class GetAddress_AsyntaskOnlyForPickUpCondition extends AsyncTask<Void, Void, String> {

        LatLng point;
        Context context;

        public GetAddress_AsyntaskOnlyForPickUpCondition(LatLng point) {

            this.point = point;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final Void... params) {

            // The coordinates are appended to the base geocoding URL. For example, point (12.5,
            // 77.6) gives Urls.GOOGLE_GEOCODE + "12.5,77.6&sensor=true".
            String google_get_address_url = Urls.GOOGLE_GEOCODE + point.latitude + "," + point.longitude + "&sensor=true";
            CommonUtill.print("google_get_address_url==" + google_get_address_url);

            // Runs on the background thread; the response body is handed to onPostExecute on the
            // main thread.
            return  NetworkUtill.sendByGET(google_get_address_url);

        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            CommonUtill.print("google_get_addressResult" + result);
            // A response equal to the connection-error text is ignored, and the address fields
            // keep their previous values.
            if (!result.equalsIgnoreCase("Simple HTTP Connection Error")) {

                try {

                    JSONObject address_result = new JSONObject(result);

                    JSONArray result_array = new JSONArray();

                    // Only the first geocoding result is used. An empty "results" array throws
                    // here and is caught by the outer catch.
                    JSONArray address_components = address_result.getJSONArray("results")
                            .getJSONObject(0).getJSONArray("address_components");

                    CommonUtill.print("address_components" + address_components.toString());

                    if (address_components.length() > 0) {
                        CommonUtill.print("address_components" + address_components.toString());
                        try {
                            String type;

                            for (int i = 0; i < address_components.length(); i++) {

                                // Only the first type listed for each component is checked.
                                // "country" and "locality" fill country and city, and other types
                                // are ignored.
                                type = address_components.getJSONObject(i).getJSONArray("types").getString(0);

                                if (type.equals("country")) {
                                    country = address_components.getJSONObject(i).getString("long_name");

                                } else if (type.equals("locality")) {
                                    city = address_components.getJSONObject(i).getString("long_name");

                                } else if (type.equals("administrative_area_level_1")) {

                                }

                            }

                            // The address is the first two component names joined by a space, for
                            // example "12" and "Main Street" give "12 Main Street". With fewer
                            // than two components this throws after city and country are already
                            // set.
                            address = address_components.getJSONObject(0).getString("long_name")
                                    + " " + address_components.getJSONObject(1).getString("long_name");
                            CommonUtill.print("location add"+address);

                            CommonUtill.print("location city"+city);

                            CommonUtill.print("location country"+country);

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


    Boolean Cross_Button =true;
    Boolean check1 =true;
    /**
     * Of the three overloads, only the Object one acts. It handles the favourite-save response
     * started in favouriteWebServicesPickUp.
     */
    ResultCallback resultCallback = new ResultCallback() {

        public void onResult(String result, Action action) {

        }

        public void onResult(Object result, ResultCallback.Action action) {

            // The progress dialog is dismissed first, whatever the response, so a failed or
            // unparsable reply still releases the screen.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {

                CommonUtill.print("RESULT===" + result);

                try {
                    JSONObject resultJson = new JSONObject(result.toString());

                    // Only a "success" status for the favourite action finishes the activity. Any
                    // other status leaves it open with no message.
                    if (resultJson.getString("status").equalsIgnoreCase("success")) {

                        if (action == ResultCallback.Action.ACTION_FAVROUITE_PICKUP) {
                            // The server's new id goes back to the caller as "Fav_id" with
                            // RESULT_OK.
                            String id = resultJson.getJSONObject("data").getString("id");
                            Intent i = new Intent();
                            i.putExtra("Fav_id", id);
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        public void onResult(Bundle e, Action f) {
        }
    };

    DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onAction(Selection selection, Action action) {
            // CANCEL is deliberately a no-op; only YES and NO have effects, and those depend on
            // the action.
            if (selection == Selection.YES) {
                yesButtonClicked(action);
            } else if (selection == Selection.CANCEL) {

            } else if (selection == Selection.NO) {
                noButtonClicked(action);
            }
        }

        private void noButtonClicked(Action action) {
            // Declining either the GPS or the location-permission prompt closes this screen.
            if (action == Action.GPS || action == Action.LOCATION_PERMISSION) {
                Add_Fav_Location_Activity.this.finish();
            }
        }

        private void yesButtonClicked(Action action) {
            // Accepting the permission prompt opens the app's permission settings instead of
            // requesting the permission in place.
            if (action == Action.LOCATION_PERMISSION) {
                AppUtill.openPermissionSettingActivity(Add_Fav_Location_Activity.this);
            }
        }
    };

    /*********  Saves the entered address as a favourite location on the server ************/
    private void favouriteWebServicesPickUp() {

        JSONObject data = new JSONObject();
        // Nothing happens, with no message, when the field is blank or no coordinates were ever
        // selected.
        if (!TextUtils.isEmpty(mAutocompleteView1.getText().toString().trim()) && selectLatitude != null) {
            if (Utils.checkNetworkConnection(this)) {

                try {
                    // place_name and place_add both carry the same trimmed field text; lat and
                    // long are the last selected coordinates.
                    data.put("user_id", iduser);
                    data.put("place_name", mAutocompleteView1.getText().toString().trim());
                    data.put("lat", selectLatitude);
                    data.put("long", selectLongitude);
                    data.put("place_add", mAutocompleteView1.getText().toString().trim());

                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

                // The request takes its JSON body, target URL and action from this bundle;
                // resultCallback acts only when it gets ACTION_FAVROUITE_PICKUP back.
                Bundle input = new Bundle();
                input.putString("data", data.toString());
                input.putString("url", Urls.FAVROUITE);
                input.putSerializable("action", ResultCallback.Action.ACTION_FAVROUITE_PICKUP);
                CommonUtill.print("input=====" + input);
                // The dialog is not cancelable, so it stays up until resultCallback or a
                // connectivity loss in Check_Error dismisses it.
                if(pd!=null)
                    pd.show();
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        }
    }

    /******************** Ties the Google API client to the activity lifecycle *****************************/
    @Override
    protected void onStart() {
        // Connecting here makes onConnected fire each time the activity becomes visible, which
        // recentres the map on the last location.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Result code passed to setResult when a suggestion is picked.
     */
    int PICKUP = 111;
    /**
     * Holds the GPS dialog so only one is shown at a time; the No button clears it.
     */
    AlertDialog alert = null;
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layout_save:
                CommonUtill.print("layout_save == click");
                // check1 is false while the user is editing the field and no suggestion or reverse
                // geocode has completed since, so the save tap is ignored.
                if(check1){
                CommonUtill.print("layout_save == click1"+getIntent().getExtras().toString());
                if (getIntent().getExtras().getString("from").equalsIgnoreCase("Locate_Ride")) {
                    Intent intent = new Intent(   );
                    Bundle bundle_one = new Bundle();
                    // The coordinates are sent as strings built by concatenation. For example,
                    // 12.97 becomes "12.97", and a null coordinate becomes "null".
                    bundle_one.putString("lat_pickup", "" +  selectLatitude);
                    bundle_one.putString("lng_pickup", "" +  selectLongitude);
                    bundle_one.putString("pickup", mAutocompleteView1.getText().toString().trim());
                    intent.putExtras(bundle_one);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    // Any "from" value other than "Locate_Ride" saves a favourite on the server
                    // instead of returning the point directly.
                    favouriteWebServicesPickUp();
                }
                }
                break;
            case R.id.gpslocation:

                // The permission dialog is shown only when both fine and coarse permissions are
                // missing.
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    AppUtill.openPermissionDialog(this, dialogCallback,
                            DialogCallback.Action.LOCATION_PERMISSION);
                } else {
                    if (!(NetworkUtill.isGPSEnabled(getApplicationContext()))) {
                        buildAlertMessageNoGps();
                    } else {
                        // The recentering here fires the camera listener, which updates the
                        // selected coordinates and the address text. A null last location leaves
                        // the map where it is.
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (mLastLocation != null) {
                            if (googleMap != null) {
                                Double latitude = mLastLocation.getLatitude();
                                Double longitude = mLastLocation.getLongitude();

                                Log.e("latitude", "inside latitude--" + latitude + "...." + longitude);
                                LatLng gpsLatLng = new LatLng(latitude, longitude);
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(gpsLatLng));
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
                                CommonUtill.print("latLng.latitude=====" + latitude);
                                CommonUtill.print("latLng.longitude=====" + longitude);
                            }

                        }
                    }

                }
                break;

            case R.id.navigation:
                // Uses the normal back behaviour, so any result set earlier by a suggestion pick
                // is what the caller receives.
                onBackPressed();

                break;
            default:
        }


    }

    private void checkConnection() {

        // Reads the current connectivity state once at startup; later changes arrive through
        // onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();

        Check_Error(isConnected);

    }

    private void Check_Error(boolean isConnected) {

        // When online, the offline banner is hidden. When offline, it is shown and any open
        // progress dialog is dismissed, so a pending save never leaves the screen locked.
        if (isConnected) {
            if (check_connection_layout_add_fav.getVisibility() == View.VISIBLE) {
                check_connection_layout_add_fav.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_add_fav.setVisibility(View.VISIBLE);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered again on every resume so that connectivity changes reach this
        // activity while it is in front.
        MyApplication.getInstance().setConnectivityListener(this);

    }

    /*************** Shows the Dailog alert for the Gps enable or disable *************/
    private void buildAlertMessageNoGps() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.gps_seems))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings; the user has to come back and tap
                        // the GPS button again.
                        Add_Fav_Location_Activity . this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        alert = null;
                    }
                });
        // A new dialog is created and shown only when none is recorded in alert.
        if (alert == null) {
            alert = builder.create();
            alert.show();
        }

    }

    /**
     * Both stay null until the camera listener or a suggestion pick sets them, and null blocks the
     * favourite save.
     */
    Double selectLatitude = null;
    Double selectLongitude = null;
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a suggestion marks the field as settled again, which re-enables the save
            // button.
            Cross_Button =true;
            check1 =true;
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            CommonUtill.print("placeResult=========" + placeResult);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };


    private com.google.android.gms.common.api.ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new com.google.android.gms.common.api.ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed lookup or an empty buffer shows "place not found" and releases the buffer
            // before returning.
            if (!places.getStatus().isSuccess() || places.getCount() <= 0) {
                CommonUtill.print("place not found");
                Utils.showToastL(Add_Fav_Location_Activity.this, getResources().getString(R.string.place_not_found));
                places.release();
                return;
            }

            final Place place = places.get(0);
            CommonUtill.print("address==" + place.getAddress() + "   latlng===" + place.getLatLng() + "  name===" + place.getName());

            final LatLng selectedLatLng = place.getLatLng();

            selectLatitude = selectedLatLng.latitude;
            selectLongitude = selectedLatLng.longitude;

            centerOfMap = new LatLng(selectLatitude, selectLongitude);
            // Moving the camera also fires the camera listener from mapcreation, which
            // reverse-geocodes the new centre and rewrites the field text.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(centerOfMap));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));

            // This sets a result with code PICKUP but does not finish. The caller receives it only
            // if the activity later closes without another setResult, such as from the save
            // button, replacing it.
            Intent i = new Intent();
            i.putExtra("pickup", mAutocompleteView1.getText().toString().trim());
            i.putExtra("lat_pickup", selectLatitude.toString());
            i.putExtra("lng_pickup", selectLongitude.toString());
            i.putExtra("from", "auto_complete");
            setResult(PICKUP, i);

            places.getAttributions();
            // The PlaceBuffer holds Play Services data and has to be released once the place has
            // been read.
            places.release();

        }
    };


    /*********** Reverse-geocodes the map centre and shows the formatted address in the search field **************/
    public class GetAddress_Asyntask extends AsyncTask<Void, Void, String> {

        LatLng point;
        Context context;

        public GetAddress_Asyntask(LatLng point) {

            this.point = point;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final Void... params) {

            // Same URL format as the pick-up task, built from this task's point.
            String google_get_address_url = Urls.GOOGLE_GEOCODE + point.latitude + "," + point.longitude + "&sensor=true";
            CommonUtill.print("google_get_address_url==" + google_get_address_url);

            return  NetworkUtill.sendByGET(google_get_address_url);

        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            CommonUtill.print("google_get_addressResult" + result);
            // Connection-error responses leave the field and the flags unchanged.
            if (!result.equalsIgnoreCase("Simple HTTP Connection Error")) {

                try {

                    JSONObject address_result = new JSONObject(result);

                    JSONArray result_array = new JSONArray();

                    JSONArray address_components = address_result.getJSONArray("results")
                            .getJSONObject(0).getJSONArray("address_components");

                    CommonUtill.print("address_components" + address_components.toString());

                    if (address_components.length() > 0) {
                        CommonUtill.print("address_components" + address_components.toString());
                        try {
                            String type;

                            for (int i = 0; i < address_components.length(); i++) {

                                type = address_components.getJSONObject(i).getJSONArray("types").getString(0);

                                if (type.equals("country")) {
                                    country = address_components.getJSONObject(i).getString("long_name");

                                } else if (type.equals("locality")) {
                                    city = address_components.getJSONObject(i).getString("long_name");

                                } else if (type.equals("administrative_area_level_1")) {

                                }

                            }

                            // Same two-component join as the pick-up task. If it throws, the flag
                            // resets and the field update below are skipped.
                            address = address_components.getJSONObject(0).getString("long_name")
                                    + " " + address_components.getJSONObject(1).getString("long_name");
                            // A successful parse re-enables saving, because the field is about to
                            // hold a complete address for the current map centre.
                            check1 =true;
                            Cross_Button =true;

                            // The first result's formatted address replaces whatever the user
                            // typed in the search field.
                            String str_formatted_address = String.valueOf(address_result.getJSONArray("results").getJSONObject(0).getString("formatted_address"));
                                   mAutocompleteView1.setText(str_formatted_address);

                            CommonUtill.print("location add"+address);

                            CommonUtill.print("location city"+city);

                            CommonUtill.print("location country"+country);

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

}
