/*
 * Lets a user choose a drop-off place and hands its name and coordinates back to the calling
 * activity as a result. onCreate sets up the Places client and an autocomplete field biased to the
 * start coordinates and limited by the stored country code. It then asks the server for the user's
 * saved favourites, which resultCallback adds to four parallel lists shown in a RecyclerView.
 * Picking a suggestion triggers a place-details lookup, and mUpdatePlaceDetailsCallback returns
 * the chosen place and finishes the activity.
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
import com.minetro.R;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropOff extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    protected GoogleApiClient mGoogleApiClient;
    /**
     * Built in onCreate from the start coordinates, with both corners at the same point, so it
     * gives the autocomplete adapter a point bias rather than a real area.
     */
    LatLngBounds BOUNDS_CURRENT_CITY;

    private AutoCompleteTextView mAutocompleteViewDropOff;
    private PlaceAutocompleteAdapter mAdapterDropOff;
    /**
     * Parallel lists: index i in each holds one favourite's name, latitude, longitude and id, all
     * kept as strings straight from the server JSON.
     */
    ArrayList<String> favouriteLocation, favouriteLat, favouriteLng, favouriteListId;
    RecyclerView recyclerviewPickUp;
    RecyclerAdapterForFavouriteDropOff adapterForFavourite;
    ImageView back_dropOff;
    SharedPreferences preferences;
    /**
     * Passed as the result code to setResult, so the caller sees 222 as resultCode when a place is
     * picked.
     */
    int DROPOFF = 222;
    Double latitude_onconnect = null, longitude_onconnect = null;

    String iduser;
    ProgressDialog pd;
    LinearLayout llpin_to_dropOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_off);

        // Reads the user id and start coordinates from the launching intent's extras. getDouble
        // yields 0.0 for a missing key.
        Bundle b = getIntent().getExtras();
        iduser = b.getString("id_user");
        latitude_onconnect = b.getDouble("latitude_on_connect");
        longitude_onconnect = b.getDouble("longitude_on_connect");
        CommonUtill.print("hellolat23" + latitude_onconnect);

        if (latitude_onconnect != null && longitude_onconnect != null) {
            this.BOUNDS_CURRENT_CITY = new LatLngBounds(
                    new LatLng(latitude_onconnect, longitude_onconnect), new LatLng(latitude_onconnect, longitude_onconnect));
        }

        llpin_to_dropOff = (LinearLayout) findViewById(R.id.llpin_to_dropOff);
        llpin_to_dropOff.setOnClickListener(this);


        favouriteLocation = new ArrayList<>();
        favouriteLat = new ArrayList<>();
        favouriteLng = new ArrayList<>();
        favouriteListId = new ArrayList<>();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        mAutocompleteViewDropOff = (AutoCompleteTextView)
                findViewById(R.id.autoCompletetextViewDropOff);
        back_dropOff = (ImageView) findViewById(R.id.back_dropOff);


        mAutocompleteViewDropOff.setOnItemClickListener(mAutocompleteClickListener);

        back_dropOff.setOnClickListener(this);

        preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String country_code = preferences.getString("countrycode", "");

        CommonUtill.print("Country_Code" + country_code);


        // Limits suggestions by the country code saved in the "minetro_pref" preferences.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(1005)
                .setCountry(country_code)
                .build();

        mAdapterDropOff = new PlaceAutocompleteAdapter(this, mGoogleApiClient, BOUNDS_CURRENT_CITY, typeFilter);
        mAutocompleteViewDropOff.setAdapter(mAdapterDropOff);


        //Progress Dialog
        pd = new ProgressDialog(this);
        // The dialog must exist before getFavouriteLocation runs, because that method shows it
        // only when pd is non-null.
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);

        getFavouriteLocation();

        // The lists are filled only by resultCallback, so this block builds the favourites list
        // only if they already hold entries when getFavouriteLocation returns.
        if (favouriteLocation.size() > 0 && favouriteLat.size() > 0 && favouriteLng.size() > 0) {
            recyclerviewPickUp = (RecyclerView) findViewById(R.id.recyclerviewPickUp);
            adapterForFavourite = new RecyclerAdapterForFavouriteDropOff(DropOff.this, favouriteLocation, favouriteLat, favouriteLng, favouriteListId);
            LinearLayoutManager managerpick = new LinearLayoutManager(this);
            recyclerviewPickUp.setLayoutManager(managerpick);
            recyclerviewPickUp.setAdapter(adapterForFavourite);
        }


    }


    /**
     * Turns a tapped suggestion into a details request. The prediction only carries a place id, so
     * coordinates need a second lookup through the Geo Data API.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final AutocompletePrediction item = mAdapterDropOff.getItem(position);
            final String placeId = item.getPlaceId();

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);

            CommonUtill.print("placeResult=========" + placeResult);

            // The details arrive asynchronously in mUpdatePlaceDetailsCallback.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

        }
    };


    /**
     * Handles the place-details answer. Every branch releases the PlaceBuffer, which must be freed
     * once read.
     */
    private com.google.android.gms.common.api.ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new com.google.android.gms.common.api.ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {

            CommonUtill.print("places====" + places);

            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                places.release();
                return;
            } else if (places.getStatus().isSuccess() && places.getCount() > 0) {
                CommonUtill.print("=====Check   data=======" + places.getCount());

                // Only the first place in the buffer is used.
                final Place placeDropOff = places.get(0);

                CommonUtill.print("address==" + placeDropOff.getAddress()
                        + "   latlng===" + placeDropOff.getLatLng()
                        + "  name===" + placeDropOff.getName()
                        + "===" + placeDropOff.getLocale());

                CommonUtill.print("getAttributions  ========" + placeDropOff.getAttributions()
                        + " ====" + placeDropOff.getPhoneNumber());

                LatLng selectedLatLngDropOff = placeDropOff.getLatLng();
                Double selectLatitudeDropOff = selectedLatLngDropOff.latitude;
                Double selectLongitudeDropOff = selectedLatLngDropOff.longitude;

                Intent i = new Intent();
                // The returned name is the text in the field, which the adapter filled from the
                // tapped suggestion. The coordinates are sent as strings, for example 12.34 as
                // "12.34".
                i.putExtra("drop_off", mAutocompleteViewDropOff.getText().toString().trim());
                i.putExtra("lat_dropoff", selectLatitudeDropOff.toString());
                i.putExtra("lng_dropoff", selectLongitudeDropOff.toString());
                i.putExtra("from", "auto_complete");
                // finish does not stop this method, so the lines after it still run and release
                // the buffer.
                DropOff.this.setResult(DROPOFF, i);
                finish();

                places.getAttributions();
                places.release();

            } else {
                Utils.showToastL(DropOff.this, getResources().getString(R.string.place_not_found));
                places.release();
            }
            return;
        }
    };

    /**
     * Fills the place_details string resource with name, id, address, phone and website, then
     * parses the result as HTML into styled text.
     */
    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id,
                                              CharSequence address, CharSequence phoneNumber, Uri websiteUri) {
        return Html.fromHtml(res.getString(R.string.place_details, name, id, address, phoneNumber,
                websiteUri));

    }


    /**
     * Same as formatPlaceDetails but fills place_details_trimmed with only name and address.
     */
    private static Spanned formatPlaceDetailsTrimmed(Resources res, CharSequence name,
                                                     CharSequence address) {
        return Html.fromHtml(res.getString(R.string.place_details_trimmed, name, address));
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Could not connect to Google API Client: Error " +
                connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();

    }


    /**
     * Posts {"user_id": iduser} to the favourites URL and tags the request with
     * ACTION_GET_FAVROUITE so resultCallback can tell what it is answering. Without a network
     * connection nothing is sent and no dialog is shown.
     */
    public void getFavouriteLocation() {

        if (Utils.checkNetworkConnection(this)) {

            JSONObject data = new JSONObject();

            if (pd != null) pd.show();

            try {

                data.put("user_id", iduser);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putSerializable("action", ResultCallback.Action.ACTION_GET_FAVROUITE);
            input.putString("url", Urls.GETFAVOURITE);

            CommonUtill.print("input=====" + input);
            new RequestWithJSON(this, input, resultCallback).execute();
        }
    }

    /**
     * Receives server replies. Only the Object overload does any work; the Bundle and String
     * overloads are left empty.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Bundle result, Action action) {
        }

        @Override
        public void onResult(String result, Action action) {
        }

        @Override
        public void onResult(Object callBackObject, Action action) {

            // Dismisses the spinner before anything else, so it also closes when the reply is null
            // or fails to parse.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (callBackObject != null) {

                CommonUtill.print("RESULT===" + callBackObject);

                JSONObject resultJson;

                try {
                    resultJson = new JSONObject(callBackObject.toString());
                    // Both "status" and "message" must exist. If either is missing, getString
                    // throws and the catch below only logs, so no toast appears and no list is
                    // updated.
                    String status = resultJson.getString("status");
                    resultJson.getString("message");

                    if (status.equalsIgnoreCase("success")) {

                        Toast.makeText(DropOff.this, getResources().getString(R.string.fav_location), Toast.LENGTH_SHORT).show();

                        // Each element of "data" must have place_name, lat, long and id. A missing
                        // key throws mid-loop and leaves the earlier entries in the lists.
                        if (action == ResultCallback.Action.ACTION_GET_FAVROUITE) {
                            JSONArray data = resultJson.getJSONArray("data");

                            for (int i = 0; i < data.length(); i++) {
                                // Items are only ever appended and the lists are never cleared, so
                                // a repeated request would add the same favourites again.
                                favouriteLocation.add(data.getJSONObject(i).getString("place_name"));
                                favouriteLat.add(data.getJSONObject(i).getString("lat"));
                                favouriteLng.add(data.getJSONObject(i).getString("long"));
                                favouriteListId.add(data.getJSONObject(i).getString("id"));

                                // Runs once per entry: with three entries the adapter is rebuilt
                                // and set three times, and the last pass shows all three.
                                if (favouriteLocation.size() > 0 && favouriteLat.size() > 0 && favouriteLng.size() > 0) {

                                    recyclerviewPickUp = (RecyclerView) findViewById(R.id.recyclerviewPickUp);
                                    adapterForFavourite = new RecyclerAdapterForFavouriteDropOff(DropOff.this, favouriteLocation, favouriteLat, favouriteLng, favouriteListId);
                                    LinearLayoutManager managerpick = new LinearLayoutManager(DropOff.this);
                                    recyclerviewPickUp.setLayoutManager(managerpick);
                                    recyclerviewPickUp.setAdapter(adapterForFavourite);

                                }

                            }

                        }

                    } else {
                        // Maps server error codes to messages. Codes other than 1, 2, 3, 6 and 7
                        // show nothing, and a reply without "code" is ignored.
                        if (resultJson.has("code")) {
                            int code = resultJson.getInt("code");

                            if (code == 1) {
                                Utils.showToastL(DropOff.this, getResources().getString(R.string.user_id));
                            }
                            if (code == 2) {
                                Utils.showToastL(DropOff.this, getResources().getString(R.string.user_id_not));
                            }
                            if (code == 3) {
                                Utils.showToastL(DropOff.this, getResources().getString(R.string.place_name));
                            }

                            if (code == 6) {
                                Utils.showToastL(DropOff.this, getResources().getString(R.string.place_add));
                            }

                            if (code == 7) {
                                Utils.showToastL(DropOff.this, getResources().getString(R.string.fav_location_exists));
                            }
                        }
                    }

                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }

        }
    };

    /**
     * Both the back arrow and the pin row just leave through onBackPressed. No result is set, so
     * the caller gets RESULT_CANCELED rather than DROPOFF.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_dropOff:
                onBackPressed();
                break;

            case R.id.llpin_to_dropOff:
                onBackPressed();
                break;
        }
    }
}
