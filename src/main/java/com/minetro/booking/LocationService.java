/*
 * Registers for updates from the GPS and network providers when created, sends each provider's
 * last known fix at once, and turns every fix into a local broadcast. It can only be started,
 * never bound, and removes its updates when destroyed.
 */
package com.minetro.booking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.minetro.common.Constants;
import com.minetro.util.CommonUtill;

/**
 * Follows the device's location while it runs and broadcasts each fix as Constants.LOCATION_ACTION with the
 * double extras "lat" and "long".
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Hints to the providers of about 5000 ms and 5 metres between updates.
     */
    private static final long MIN_TIME = 5000;
    private static final float MIN_DISTANCE = 5;
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Providers that this device lacks are skipped.
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        // Gives listeners a position at once instead of waiting for the first new
                        // fix.
                        onLocationChanged(last);
                    }
                }
            } catch (SecurityException e) {
                // A missing location permission fails this provider only; the loop still tries the
                // next one.
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it kills it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(Constants.LOCATION_ACTION);
        intent.putExtra("lat", location.getLatitude());
        intent.putExtra("long", location.getLongitude());
        // A local broadcast reaches only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
