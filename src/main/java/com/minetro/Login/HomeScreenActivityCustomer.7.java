package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minetro.R;
import com.minetro.booking.LocationService;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivityCustomer extends FragmentActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ConnectivityReceiver.ConnectivityReceiverListener,
        LocationListener, View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    GoogleMap googleMap;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    double latitudeOnConnect, longitudeOnConnect;
    LatLng fixpickUpLatLng;
    LatLng fixDropOffLatLng;
    LatLng fixpickUpLatLng_draw;
    LatLng fixDropOffLatLng_draw;
    MarkerOptions FixDropOff, FixpickUp;
    ProgressDialog pd;
    CustomTextView currency, min_amount;
    Dialog dialog_select_taxi, dialogSelectTuktuk;
    LinearLayout cash_tab;
    TextView DropOffLocation, pickUpLong, pickUpLocation, pickUpLat,
            dropOffLong, dropOffLat;
    CustomTextView btnDismissForgotPassword;
    RadioGroup radiogroup;
    RadioButton radioButtonCustomized1, radioButtonCustomized2;
    Intent service_intent_customer;
    String company, vehicle;
    CustomTextView txtEstimatedFair;
    ResultCallback resultCallback;
    ImageView selectedMarker;
    LatLng selectedPickupLatLng, selectedDropOffLatLng;
    String address;
    JSONObject userJson;
    int mode;

    private void drawPolylinOnMap(LatLng curreLatLng, LatLng endPoint) {

        if (pd != null)
            pd.show();
        new FetchShortestPath(curreLatLng, endPoint).execute("");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        CommonUtill.print("onMapReadyonMapReady");
        //CONDITION ON WHICH CUSTOMER CAN CHOOSE BOTH PICK UP AND DROP LOCATION , THEN WE WILL DISPLAY TAB , IF BOTH NOT SELECTED THEN WE WILL NOT DISPLAY THE TAB
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            CommonUtill.print("onMapReadyonMapReady");
            service_intent_customer = new Intent(this, LocationService.class);
            startService(service_intent_customer);
            mapcreation();
            googleMap.getUiSettings().setTiltGesturesEnabled(true);
            googleMap.setBuildingsEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                cash_tab.setVisibility(View.VISIBLE);
            } else {
                cash_tab.setVisibility(View.INVISIBLE);
            }
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                latitudeOnConnect = mLastLocation.getLatitude();
                longitudeOnConnect = mLastLocation.getLongitude();
                Log.e("latitude", "inside latitude--" + latitudeOnConnect + "...." + longitudeOnConnect);
                connectWithSocket();
                if (selectedPickupLatLng == null && selectedDropOffLatLng == null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(
                            new LatLng(latitudeOnConnect, longitudeOnConnect)).zoom(16).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    String StrpickUpLat = "" + latitudeOnConnect;
                    String StrpickUpLong = "" + longitudeOnConnect;
                    pickUpLat.setText(StrpickUpLat);
                    pickUpLong.setText(StrpickUpLong);
                    new GetCountryCode_Asyntask(new LatLng(latitudeOnConnect, longitudeOnConnect)).execute();
                    CommonUtill.print("latLng.latitudefirst=====" + latitudeOnConnect);
                    CommonUtill.print("latLng.longitude=====" + longitudeOnConnect);
                    new GetAddress_AsyntaskOnlyForPickUpCondition(new LatLng(latitudeOnConnect, longitudeOnConnect)).execute();
                    try {
                        CommonUtill.print("Here i amHere i am1");
                        SocketHelper.getInstance(this).UserPinLocationChange(userJson.getString("id"), "" + pickUpLat.getText().toString(),
                                "" + pickUpLong.getText().toString(), userJson.getString("type"));
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
                CommonUtill.print("ADDRESS" + address);
                if (!TextUtils.isEmpty(pickUpLocation.getText().toString().trim()) && !TextUtils.isEmpty(DropOffLocation.getText().toString().trim())) {
                    cash_tab.setVisibility(View.VISIBLE);
                } else {
                    cash_tab.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    public static boolean checkGooglePlayServices(Activity activity) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                GooglePlayServicesUtil.getErrorDialog(result, activity,
                        9000).show();
            }
            return false;
        }
        return true;
    }

    public void selectTaxiCompany1(String i) throws JSONException {
        mode = 13;
        selectedMarker.setVisibility(View.GONE);
        fixpickUpLatLng = new LatLng(Double.valueOf(pickUpLat.getText().toString()), Double.valueOf(pickUpLong.getText().toString()));
        fixDropOffLatLng = new LatLng(Double.valueOf(dropOffLat.getText().toString()), Double.valueOf(dropOffLong.getText().toString()));
        fixpickUpLatLng_draw = fixpickUpLatLng;
        fixDropOffLatLng_draw = fixDropOffLatLng;
        CommonUtill.print("dropOffLat.getText()" + dropOffLat.getText() + "," + dropOffLong.getText());
        FixpickUp = new MarkerOptions()
                .position(fixpickUpLatLng);
        FixpickUp.icon(BitmapDescriptorFactory.fromResource(R.drawable.pick_up_marker));
        googleMap.addMarker(FixpickUp);
        FixDropOff = new MarkerOptions()
                .position(fixDropOffLatLng);
        FixDropOff.icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker));
        googleMap.addMarker(FixDropOff);
        LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
        builder1.include(FixpickUp.getPosition());
        builder1.include(FixDropOff.getPosition());
        LatLngBounds bounds = builder1.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = 0; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width / 4, height / 4, padding);
        googleMap.moveCamera(cu);
        googleMap.animateCamera(cu);
        drawPolylinOnMap(fixpickUpLatLng, fixDropOffLatLng);
        fixpickUpLatLng = null;
        fixDropOffLatLng = null;
        min_amount.setVisibility(View.GONE);
        currency.setVisibility(View.GONE);
        txtEstimatedFair.setText("");
        if (i.equalsIgnoreCase("all")) {
            vehicle = "1,2,3,6";
            company = "6";
            JSONObject data = new JSONObject();
            data.put("lat1", pickUpLat.getText().toString());
            data.put("long1", pickUpLong.getText().toString());
            data.put("lat2", dropOffLat.getText().toString());
            data.put("long2", dropOffLong.getText().toString());
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_TAXI_CHARGES_ON);
            input.putSerializable("action", ResultCallback.Action.GET_TAXI_CHARGES_ACTION_ALL);
            CommonUtill.print("ESTIMATED_FARE=all=input=====" + input);
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null)
                    pd.show();
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        } else {
            vehicle = i;
            JSONObject data = new JSONObject();
            data.put("car_type_id", i);
            data.put("lat1", pickUpLat.getText().toString());
            data.put("long1", pickUpLong.getText().toString());
            data.put("lat2", dropOffLat.getText().toString());
            data.put("long2", dropOffLong.getText().toString());
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_TAXI_CHARGES);
            input.putSerializable("action", ResultCallback.Action.GET_TAXI_CHARGES_ACTION);
            CommonUtill.print("ESTIMATED_FARE=input=====" + input);
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null)
                    pd.show();
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        }
    }

    public void selectTaxiCompany2() {
        dialogSelectTuktuk = new Dialog(this);
        dialogSelectTuktuk.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectTuktuk.setContentView(R.layout.activity_select_tuktuk);
        dialogSelectTuktuk.setCancelable(false);
        btnDismissForgotPassword = (CustomTextView) dialogSelectTuktuk.findViewById(R.id.btnDismissForgotPassword);
        radiogroup = (RadioGroup) dialogSelectTuktuk.findViewById(R.id.radiogroup);
        radioButtonCustomized1 = (RadioButton) dialogSelectTuktuk.findViewById(R.id.radioButtonCustomized1);
        radioButtonCustomized2 = (RadioButton) dialogSelectTuktuk.findViewById(R.id.radioButtonCustomized2);
        dialogSelectTuktuk.show();
        btnDismissForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSelectTuktuk.dismiss();
            }
        });
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioButtonCustomized1.isChecked()) {
                    try {
                        selectTaxiCompany1("4");
                        dialogSelectTuktuk.dismiss();
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                } else {
                    try {
                        selectTaxiCompany1("5");
                        dialogSelectTuktuk.dismiss();
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void selecteTaxiCompany3(String car_type_id) throws JSONException {
        //REQUESTS THE FARE FOR THE SELECTED CAR TYPE
        dialog_select_taxi.dismiss();
        company = car_type_id;
        JSONObject data = new JSONObject();
        data.put("car_type_id", car_type_id);
        data.put("lat1", pickUpLat.getText().toString());
        data.put("long1", pickUpLong.getText().toString());
        data.put("lat2", dropOffLat.getText().toString());
        data.put("long2", dropOffLong.getText().toString());
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.GET_TAXI_CHARGES);
        input.putSerializable("action", ResultCallback.Action.GET_TAXI_CHARGES_ACTION);
        CommonUtill.print("ESTIMATED_FARE=input=====" + input);
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null)
                pd.show();
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    public void selecteTaxiCompany4(String company_id) throws JSONException {
        dialog_select_taxi.dismiss();
        // "others" maps to company 6
        if (company_id.equalsIgnoreCase("others"))
            company = "6";
        else
            company = company_id;
        JSONObject data = new JSONObject();
        data.put("lat1", pickUpLat.getText().toString());
        data.put("long1", pickUpLong.getText().toString());
        data.put("lat2", dropOffLat.getText().toString());
        data.put("long2", dropOffLong.getText().toString());
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.GET_TAXI_CHARGES_ON);
        input.putSerializable("action", ResultCallback.Action.GET_TAXI_CHARGES_ACTION_ALL);
        CommonUtill.print("ESTIMATED_FARE=all=input=====" + input);
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null)
                pd.show();
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }
}
