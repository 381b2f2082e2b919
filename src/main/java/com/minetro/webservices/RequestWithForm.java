/*
 * Sends a multipart POST of text fields and, optionally, files on a background thread through
 * NetworkUtill.executeMultipartPost. A non-null response goes to ResultCallback together with the
 * Action chosen by the caller. The two constructors differ only in whether a file map is supplied.
 * The input Bundle field is never assigned here.
 */
package com.minetro.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.minetro.listener.ResultCallback;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;

import java.io.File;
import java.util.Map;

public class RequestWithForm extends AsyncTask {
    Context context;
    ResultCallback callback;
    Map<String, String> mapOfData;
    ResultCallback.Action action;
    String url;
    Bundle input;
    Map<String, File> mapOfFiles;

    public RequestWithForm(Context context, Map<String, String> mapOfData, Map<String, File> mapOfFiles,
                           ResultCallback callback, String url, ResultCallback.Action action) {
        this.context = context;
        this.callback = callback;
        this.mapOfData = mapOfData;
        this.mapOfFiles = mapOfFiles;
        this.url = url;
        this.action = action;

    }


    /**
     * Leaves mapOfFiles null, and that null is passed through unchanged to executeMultipartPost.
     */
    public RequestWithForm(Context context, Map<String, String> mapOfData,
                           ResultCallback callback, String url, ResultCallback.Action action) {
        this.context = context;
        this.callback = callback;
        this.mapOfData = mapOfData;
        this.url = url;
        this.action = action;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {

        CommonUtill.print("input url ==" + url);
        // mapOfData must be non-null, because toString is called on it before the request is made.
        CommonUtill.print("input mapOfData ==" + mapOfData.toString());
        // mapOfFiles is null when built without files
        CommonUtill.print("input mapOfFiles ==" + mapOfFiles);
        return NetworkUtill.executeMultipartPost(url, mapOfData, mapOfFiles);
    }

    protected void onPostExecute(Object response) {
        super.onPostExecute(response);

            // A null response produces no callback at all, so callers get no failure notification
            // from this class.
            if (response != null) {
                callback.onResult(response, action);
            }
    }
}
