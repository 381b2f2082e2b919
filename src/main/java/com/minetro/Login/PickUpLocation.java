/*
 * Lets the user search for a place with autocomplete suggestions and hands the chosen text and
 * coordinates back to the activity that started it. onCreate reads the launch extras. When "from"
 * is "home_customer" it keeps the user id and asks the server for saved favourite locations, which
 * resultCallback lists. Otherwise it restyles the screen for entering a destination. Suggestions
 * come from PlaceAutocompleteAdapter over the shared GoogleApiClient, which onStart connects and
 * onStop disconnects. Picking a suggestion starts a lookup by place id, and that callback returns
 * result code PICKUP and finishes the activity.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpLocation extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,  ConnectivityReceiver.ConnectivityReceiverListener{

    private AutoCompleteTextView mAutocompleteView;
    ImageView back_pickUp;
    ProgressDialog pd;

    LinearLayout llpin_to_pickup;


    /**
     * Supplies the dropdown suggestions; onItemClick reads the AutocompletePrediction at the
     * clicked position back from it.
     */
    private PlaceAutocompleteAdapter mAdapter;

    GoogleApiClient mGoogleApiClient;
    RecyclerView recyclerviewPickUp;
    View view_pick;

    RecyclerAdpaterForFavouriteLocationForCustomer adapterForFavourite;

    JSONObject userJson;

    SharedPreferences preferences;

    /**
     * Four parallel lists where index i of each describes the same favourite, taken from the i-th
     * element of the server's "data" array; they are handed together to the favourites adapter.
     */
    ArrayList<String> favouriteLocation;
    ArrayList<String> favouriteLat;
    ArrayList<String> favouriteLng;
    ArrayList<String> favouriteListId;

    String iduser;

    CustomTextView tvPickUpLocation;
    LinearLayout check_connection_layout_PickUpLocation;

    /**
     * Both corners sit on the launch coordinates, so this is a single-point box passed to the
     * suggestion adapter; it stays null unless both coordinates are set before the adapter is
     * built.
     */
    LatLngBounds BOUNDS_CURRENT_CITY;

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String response, Action action) {

        }

        @Override
        public void onResult(Bundle response, Action action) {

        }

        // Dismisses the dialog, then parses the response. A "success" status for
        // ACTION_GET_FAVROUITE appends every favourite; any other status with a numeric "code"
        // picks an error toast. A JSONException is only logged, so nothing changes on screen.
        @Override
        public void onResult(Object response, Action action) {

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (response != null) {


                CommonUtill.print("RESULT===" + response);
                try {

                    JSONObject resultObj = new JSONObject(response.toString());

                    String status = resultObj.getString("status");
                    // The value is discarded, but the call throws JSONException when the key is
                    // absent, so such a response ends in the catch block with no list and no
                    // toast.
                    resultObj.getString("message");
                    if(status.equalsIgnoreCase("success")){


                        // Shown for every success response, before the action is checked.
                        Toast.makeText(PickUpLocation.this,getResources().getString(R.string.fav_location),Toast.LENGTH_SHORT).show();

                        if(action==Action.ACTION_GET_FAVROUITE){

                            JSONArray jaddaarraay = resultObj.getJSONArray("data");

                            // With a two-entry array each list grows by two, and the adapter is
                            // rebuilt after each append, so the last rebuild covers every entry.
                            for(int i=0;i<jaddaarraay.length();i++){


                                favouriteLocation.add(jaddaarraay.getJSONObject(i).getString("place_name"));
                                favouriteLat.add(jaddaarraay.getJSONObject(i).getString("lat"));
                                favouriteLng.add(jaddaarraay.getJSONObject(i).getString("long"));
                                favouriteListId.add(jaddaarraay.getJSONObject(i).getString("id"));
                                // True from the first appended entry on, so the list view is
                                // attached as soon as one favourite exists.
                                if(favouriteLocation.size()>0 && favouriteLat.size()>0 && favouriteLng.size()>0){


                                    recyclerviewPickUp = (RecyclerView) findViewById(R.id.recyclerviewPickUp);
                                    adapterForFavourite = new RecyclerAdpaterForFavouriteLocationForCustomer(PickUpLocation.this, favouriteLocation, favouriteLat, favouriteLng,favouriteListId);
                                    recyclerviewPickUp.setLayoutManager(new LinearLayoutManager(PickUpLocation.this));
                                    recyclerviewPickUp.setAdapter(adapterForFavourite);
                                }


                            }

                        }

                    }
                    else if(resultObj.has("code"))
                    {
                        int code = resultObj.getInt("code");
                        if (code == 1){
                            //user id is empty
                            Utils.showToastL(PickUpLocation.this,getResources().getString(R.string.user_id));

                        }
                        if (code == 2){
                            //user id not find
                            Utils.showToastL(PickUpLocation.this,getResources().getString(R.string.user_id_not));

                        }
                        if (code == 3){
                            //place name is empty
                            Utils.showToastL(PickUpLocation.this,getResources().getString(R.string.place_name));


                        }
                        if (code == 6){
                            //place address is empty
                            Utils.showToastL(PickUpLocation.this,getResources().getString(R.string.place_add));

                        }
                        if (code == 7){
                            //fav location already exists
                            Utils.showToastL(PickUpLocation.this,getResources().getString(R.string.fav_location_exists));

                        }



                    }


                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }


            }

        }
    };
    /**
     * Result code passed to setResult when a place is chosen, so the caller can tell this result
     * apart from others.
     */
    int PICKUP=111;
    /**
     * Boxed so that null can mean "not set"; the bounds are built only when both are non-null.
     */
    Double latitude_onconnect = null;
    Double longitude_onconnect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_up_location);


        // The lists must exist before getFavouriteLocation runs, because its callback appends to
        // them; the other three are created further down, still before that call.
        favouriteLocation = new ArrayList<>();

        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);

        check_connection_layout_PickUpLocation = (LinearLayout)findViewById(R.id.check_connection_layout_PickUpLocation);

        // Runs after the banner layout is looked up, since Check_Error toggles its visibility.
        checkConnection();

        tvPickUpLocation = (CustomTextView) findViewById(R.id.tvPickUpLocation);
        view_pick =(View)findViewById(R.id.view_pick);
        mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.autoCompletetextViewPickUp);

        llpin_to_pickup = (LinearLayout) findViewById(R.id.llpin_to_pickup);
        back_pickUp = (ImageView) findViewById(R.id.back_pickUp);

        llpin_to_pickup.setOnClickListener(this);
        back_pickUp.setOnClickListener(this);

        favouriteLng = new ArrayList<>();
        favouriteLat = new ArrayList<>();
        favouriteListId = new ArrayList<>();

        // enableAutoManage ties the client to this activity's lifecycle and routes connection
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this) .enableAutoManage(PickUpLocation.this, 0 /* clientId */, this) .addApi(Places.GEO_DATA_API) .build();

        // The favourites list is attached here only if the lists already hold entries; otherwise
        // the server callback attaches it.
        if(favouriteLocation.size()>0 && favouriteLat.size()>0 && favouriteLng.size()>0){

            recyclerviewPickUp = (RecyclerView) findViewById(R.id.recyclerviewPickUp);
            adapterForFavourite = new RecyclerAdpaterForFavouriteLocationForCustomer(PickUpLocation.this, favouriteLocation, favouriteLat, favouriteLng,favouriteListId);
            recyclerviewPickUp.setLayoutManager(new LinearLayoutManager(PickUpLocation.this));
            recyclerviewPickUp.setAdapter(adapterForFavourite);
        }

        // The launch intent must carry extras with a "from" string; without them this line or the
        // next throws NullPointerException.
        Bundle bundle =getIntent().getExtras();
        // "home_customer" means pickup mode with favourites; any other value means destination
        // mode, with no user id and no favourites request.
        if(bundle.getString("from").equalsIgnoreCase("home_customer")){
            iduser=bundle.getString("id_user");
            latitude_onconnect =bundle.getDouble("latitude_on_connect");
            longitude_onconnect =bundle.getDouble("longitude_on_connect");


            getFavouriteLocation();
        }
        else{

            latitude_onconnect =bundle.getDouble("latitude_on_connect");
            longitude_onconnect =bundle.getDouble("longitude_on_connect");

            // Destination mode hides the pin-to-pickup row and switches the title, underline
            // colour and hint to their destination forms.
            llpin_to_pickup.setVisibility(View.GONE);
            tvPickUpLocation.setText(getResources().getString(R.string.destination));
            tvPickUpLocation.setTextColor(getResources().getColor(R.color.red));
            view_pick.setBackgroundColor(getResources().getColor(R.color.red));
            mAutocompleteView.setHint(getResources().getString(R.string.enter_destination));
        }
         CommonUtill.print("hellolat23"+latitude_onconnect);
        if (latitude_onconnect != null && longitude_onconnect != null) {
            BOUNDS_CURRENT_CITY = new LatLngBounds(new LatLng(latitude_onconnect, longitude_onconnect), new LatLng(latitude_onconnect, longitude_onconnect));
        }

        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);


        preferences =getSharedPreferences("minetro_pref",MODE_PRIVATE);

       String country_code =  preferences.getString("countrycode","");


        CommonUtill.print("Country_Code"+country_code);
        // Suggestions are limited by type and to the country code saved in preferences.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setTypeFilter(1005).setCountry(country_code).build();

        // Created after BOUNDS_CURRENT_CITY is set, so the adapter receives the bounds.
        mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, BOUNDS_CURRENT_CITY,typeFilter);


        mAutocompleteView.setAdapter(mAdapter);

    }

    /**
     * Reads the connection state once at creation; later changes arrive through
     * onNetworkConnectionChanged after onResume registers this activity.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();

        Check_Error(isConnected);
    }

    /**
     * When disconnected, it also dismisses the progress dialog, which cannot be cancelled by the
     * user and would otherwise block the screen.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_PickUpLocation.getVisibility() == View.VISIBLE) {
                check_connection_layout_PickUpLocation.setVisibility(View.GONE);
            }
        }
        else {
            check_connection_layout_PickUpLocation.setVisibility(View.VISIBLE);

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
     * Registration is repeated on every resume, so the application-wide listener points back at
     * this activity whenever it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(PickUpLocation.this);
    }

    /**
     * Does nothing when offline. Otherwise it shows the dialog and posts {"user_id": iduser} to
     * Urls.GETFAVOURITE, tagged ACTION_GET_FAVROUITE; resultCallback receives the reply and
     * dismisses the dialog.
     */
    public void getFavouriteLocation(){
        if (Utils.checkNetworkConnection(PickUpLocation.this)) {
            JSONObject data;
            data=new JSONObject();
            if (pd != null) {
                pd.show();
            }

            try {

                data.put("user_id", iduser);
            }
            catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putSerializable("action", ResultCallback.Action.ACTION_GET_FAVROUITE);
            input.putString("url",Urls.GETFAVOURITE);

            CommonUtill.print("input=====" + input);
            new RequestWithJSON(PickUpLocation.this, input, resultCallback).execute();
        }
    }
    /**
     * Fills the place_details string resource with the given values in order and parses the result
     * as HTML.
     */
    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id,
                                              CharSequence address, CharSequence phoneNumber, Uri websiteUri) {

        return Html.fromHtml(res.getString(R.string.place_details, name, id, address, phoneNumber,
                websiteUri));

    }
    /**
     * Same as formatPlaceDetails, with only the name and the address filling
     * place_details_trimmed.
     */
    private static Spanned formatPlaceDetailsTrimmed(Resources res,CharSequence name, CharSequence address) {

        return Html.fromHtml(res.getString(R.string.place_details_trimmed, name, address));

    }


    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in a AutocompletePrediction from which we
             read the place ID and title.
              */
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            // The returned text is not used; the place id alone drives the lookup.
            item.getPrimaryText(null);

             /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
            CommonUtill.print("placeResult=========" + placeResult);
            // The lookup is asynchronous; its result arrives in mUpdatePlaceDetailsCallback on a
            // later call.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

        }
    };


    private com.google.android.gms.common.api.ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new com.google.android.gms.common.api.ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {

            // On a failed status or an empty buffer, it shows a toast, releases the buffer and
            // leaves the activity open so the user can pick again.
            if (!places.getStatus().isSuccess() || places.getCount() <= 0) {


                CommonUtill.print("place not found");
                Utils.showToastL(PickUpLocation.this,getResources().getString(R.string.place_not_found));
            places.release();
            return;
            }

            // Selecting the first object buffer.



                final Place place = places.get(0);

            CommonUtill.print("address=="+place.getAddress() +"   latlng==="+ place.getLatLng() +"  name==="+place.getName());
            LatLng latLng = place.getLatLng();
            Double latitude = latLng.latitude;
            Double longitude = latLng.longitude;

            Intent i = new Intent();
            // "pickup" carries the text in the search field rather than the looked-up place name;
            // the coordinates go as strings, so a latitude of 12.5 is sent as "12.5".
            i.putExtra("pickup",mAutocompleteView.getText().toString().trim());
            i.putExtra("lat_pickup",latitude.toString());
            i.putExtra("lng_pickup",longitude.toString());
            i.putExtra("from","auto_complete");
            // finish only schedules the close, so the buffer is still released on the lines that
            // follow.
            setResult(PICKUP,i);
            finish();

            places.getAttributions();
            places.release();

        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only shows the error code; autocomplete is not retried here.
        Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The back arrow and the pin row both call onBackPressed, so either closes the activity
     * without setting a result here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_pickUp:
                onBackPressed();
                break;

            case R.id.llpin_to_pickup:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onStart() {
        // The client is connected for the visible lifetime of the activity, paired with disconnect
        // in onStop.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }


}
