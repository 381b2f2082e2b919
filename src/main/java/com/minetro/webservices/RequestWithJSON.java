/*
 * Posts a string payload to a URL on a background thread with NetworkUtill.sendDataByPOST and
 * passes a non-null response to ResultCallback. All request settings come from the input Bundle
 * keys "action", "url" and "data", which are read once in the constructor.
 */
package com.minetro.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.minetro.listener.ResultCallback;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;

public class RequestWithJSON extends AsyncTask {
    Context context;
    ResultCallback callback;
    ResultCallback.Action action;
    String inputData;
    String url;

    public RequestWithJSON(Context context, Bundle input, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.action = (ResultCallback.Action) input.getSerializable("action");
        this.url = input.getString("url");
        this.inputData = input.getString("data");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // inputData must be non-null here, because toString is called on it.
        CommonUtill.print("input == " + action + " " + inputData.toString());
        return NetworkUtill.sendDataByPOST(url, inputData);
    }

    protected void onPostExecute(Object response) {
        super.onPostExecute(response);


            // As in the form request, a null response skips the callback entirely.
            if (response != null) {
                callback.onResult(response, action);
            }
    }
}
