/*
 * Requests driving directions between two LatLng points on a background thread. It hands the raw
 * response text, plus a caller-supplied index, back through PathCallBack. The URL is the endpoint
 * prefix followed by the origin and destination coordinates and fixed query options, and it is
 * fetched with NetworkUtill.ServerResponse. setDbIndex has to be called before execute for the
 * index to travel with the result.
 */
package com.minetro.webservices;

import com.minetro.others.Urls;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;

import java.io.IOException;

public class FetchShortestPath extends AsyncTask<String, Void, String> {

    public static final String GOOGLE_PLACES_API_DIRECTION = Urls.GOOGLE_PLACES_API_DIRECTION;
    LatLng pStartLoc;
    LatLng EndLoc;
    PathCallBack pathCallBack;
    public interface PathCallBack {

        public void onPathReceived(Bundle pResult);
    }

    /**
     * Not used in the request; it is only echoed back under "index", and it is 0 if setDbIndex is
     * never called.
     */
    long gpsLossPointInDb;
    public void setDbIndex(long pIndex){
        gpsLossPointInDb = pIndex;
    }


    public FetchShortestPath(LatLng startLoc, LatLng EndLoc, PathCallBack pathCallBack) {
        this.pStartLoc = startLoc;
        this.EndLoc = EndLoc;
        this.pathCallBack = pathCallBack;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {

        // Stays empty when either point is null or the request throws, so in those cases the
        // callback receives an empty "result" rather than null.
        String lRetVal = "";

        CommonUtill.print("FetchShortestPath doInBackground ==");
        if (pStartLoc != null && EndLoc != null) {

            // For example, a start of (12.5, 77.6) and an end of (13.0, 77.7) append
            // "origin=12.5,77.6&destination=13.0,77.7&sensor=false..." to the prefix.
            String lUrl = GOOGLE_PLACES_API_DIRECTION + "origin="
                    + Double.toString(pStartLoc.latitude) + "," + Double.toString(pStartLoc.longitude)
                    + "&destination=" + Double.toString(EndLoc.latitude) + "," + Double.toString(EndLoc.longitude)
                    + "&sensor=false&mode=driving&avoid=ferries&alternatives=true";

            CommonUtill.print("FetchShortestPath lUrl ==" + lUrl);
            try {
                lRetVal = NetworkUtill.ServerResponse(lUrl);
            } catch (IOException e) {
                CommonUtill.printLog("Error:",Log.getStackTraceString(e));
            }

        } else {
            CommonUtill.print("FetchShortestPath else ==");

        }

        return lRetVal;
    }

    @Override
    protected void onPostExecute(String result2) {
        CommonUtill.print("FetchShortestPath result ==" + result2);
        // Runs on the UI thread and builds a new Bundle each time, so the callback never shares
        // state with this task.
        Bundle lResult = new Bundle();
        lResult.putString("result", result2);
        lResult.putLong("index", gpsLossPointInDb);
        pathCallBack.onPathReceived(lResult);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

}
