package com.minetro.Login;

import com.minetro.others.Urls;import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivityCustomer extends FragmentActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {

    String address;
    String city;
    String country;
    String Google_country;
    String Google_code;
    String countryCode;
    GoogleMap googleMap;
    ProgressDialog pd;

    //------------------------------HomeScreen------------------------------------//
    TextView pickUpLocation;
    TextView DropOffLocation;
    ImageView selectedMarker;
    LatLng selectedDropOffLatLng;
    String selectedPlaceNamePickUp;
    TextView pickUpLat;
    TextView pickUpLong;
    TextView dropOffLat;
    TextView dropOffLong;
    String type;
    MarkerOptions FixpickUp;
    MarkerOptions FixDropOff;
    LinearLayout cash_tab;

    /**
     * Fetches a driving route between the two points from the directions service and draws it with
     * both end markers. If either point is null, the request fails or the JSON is malformed, it
     * yields null, so no redraw happens.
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

            // The old list is emptied before the field is pointed at the new result. Any other
            // holder of the old list sees it empty afterwards.
            if(shortestPath != null){
                shortestPath.clear();
            }
            shortestPath = result;
            // A null or empty result leaves the map and the progress dialog as they are. Only a
            // non-empty path redraws.
            if(shortestPath != null && shortestPath.size() > 0){
                // clear() removes every marker and polyline on the map, so the pick-up and
                // drop-off markers have to be added again below, before the route is drawn.
                googleMap.clear();
                // pickUpLat and pickUpLong must hold numeric text by now. Double.valueOf throws on
                // empty or non-numeric text, and nothing here catches it.
                LatLng fixpickUpLatLng = new LatLng(Double.valueOf(pickUpLat.getText().toString()), Double.valueOf(pickUpLong.getText().toString()));
                // The marker is placed at the coordinates parsed from the pick-up text views, not
                // at fixpickUpLatLng_draw. This field only decides whether the pick-up marker is
                // drawn at all.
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

                for ( int i = 0; i< shortestPath.size(); i++ ) {
                    lPolylineOptions.add(shortestPath.get(i));
                    lPolyline = googleMap.addPolyline(lPolylineOptions);
                    // A z-index of 1000 keeps the route above overlays with a lower z-index.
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
            if (pStartLoc != null && EndLoc != null) {
                // The request uses alternatives=true, which can return several routes, but only
                // routes[0] is parsed below.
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
                        // An empty "routes" or "legs" array makes getJSONObject(0) throw. The
                        // JSONException is caught below and null is returned, so nothing is drawn.
                        JSONObject lJObjRoutes1 = lJsonObj.getJSONArray("routes").getJSONObject(0);
                        // The leg distance is only logged and never returned.
                        JSONObject lJobjdistance = lJObjRoutes1.getJSONArray("legs").getJSONObject(0).getJSONObject("distance");
                        CommonUtill.print("fixpickUpLatLngDist===" + lJobjdistance);
                        String encodedString = lJObjRoutes1.getJSONObject("overview_polyline").getString("points");
                        // The cast assumes decodePoly returns an ArrayList. Each LatLng is a
                        // vertex of the route's overview polyline.
                        lPathGeocode = (ArrayList<LatLng>) CommonUtill.decodePoly(encodedString);
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }

            return lPathGeocode;
        }
    }




    LatLng fixpickUpLatLng_draw;
    Polyline lPolyline;
    LatLng fixDropOffLatLng_draw;
    LatLng fixpickUpLatLng;
    String pickOrDrop; //For differentiating between pick and dropOff while reverse geocoding
    ArrayList<LatLng> shortestPath;

    /**
     * Reverse-geocodes a tapped point. Depending on pickOrDrop, it writes the formatted address
     * and coordinates into either the pick-up or the drop-off fields.
     */
    public class GetAddress_Asyntask extends AsyncTask<Void, Void, String> {
        Context context;
        LatLng point;

        public GetAddress_Asyntask(LatLng point) {
            this.point = point;
            // This is recorded on the calling thread when the task is built, even for a pick-up
            // point and before any response arrives.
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
            // sendByGET reports failure through this fixed text instead of an exception. Only a
            // non-error body is parsed.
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
                                // Only the first entry of each component's "types" is tested, so a
                                // component listing "country" second is skipped. country and city
                                // are shared fields and keep their previous values when a response
                                // lacks that type.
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
                            // This needs at least two address components. With only one,
                            // getJSONObject(1) throws, and the catch below skips the pick-up and
                            // drop-off update.
                            address = address_components.getJSONObject(0)
                                    .getString("long_name")
                                    + " "
                                    + address_components.getJSONObject(1)
                                    .getString("long_name");
                            String geoCodeAddress = String.valueOf(address_result.getJSONArray("results")
                                    .getJSONObject(0)
                                    .getString("formatted_address"));
                            // pickOrDrop must be non-null here. A response that arrives while
                            // selectedMarker is hidden changes no field.
                            if(pickOrDrop.equalsIgnoreCase("pick") && selectedMarker.getVisibility()==View.VISIBLE){
                                pickUpLocation.setText(geoCodeAddress);
                                pickUpLat.setText("" + point.latitude);
                                pickUpLong.setText("" + point.longitude);
                                // The cash tab is shown only once all four texts are non-empty.
                                // Nothing in this task hides it again.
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
     * Updates only the pick-up address text and never its coordinates. A place name already chosen
     * by the user takes priority over the geocoded address.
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
                                    // short_name holds the country code and long_name holds the
                                    // full country name.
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
                            // selectedPlaceNamePickUp must be non-null. An empty name means
                            // nothing was chosen, so the geocoded address is shown instead.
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
     * Reverse-geocodes a point only to find its country, then stores the country code in
     * preferences under "countrycode".
     */
    public class GetCountryCode_Asyntask extends AsyncTask<Void, Void, String> {
        LatLng point;

        public GetCountryCode_Asyntask(LatLng point) {
            this.point = point;
            // Like GetAddress_Asyntask, this also overwrites selectedDropOffLatLng when the task
            // is built.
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
                                    // The loop does not stop at the first match, so if several
                                    // components start with "country", the last one is saved.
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
     * Pages are counted by mResources, but each page is the same inflated layout with no data
     * bound to it.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<String> mResources;
        private ArrayList<String> Content_arr;
        private ArrayList<String> Links_arr;

        public ViewPagerAdapter(Context context, ArrayList<String> Resources) {
            mContext = context;
            mResources = Resources;

        }

        @Override
        public int getCount() {
            return mResources.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself. The cast requires
            // pager_item's root to be a LinearLayout, or it throws ClassCastException.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = layoutInflater.inflate(R.layout.pager_item, container, false);

            // The view has to be attached here because the pager expects instantiateItem to add
            // the page to the container itself.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the page key.
            container.removeView((LinearLayout) object);
        }
    }
}
