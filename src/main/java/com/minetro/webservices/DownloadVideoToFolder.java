/*
 * Downloads the resource whose URL is stored under the "image" key of the caller's Bundle into the
 * file path given as the first execute argument, then reports the outcome through DownloadCallback
 * on the UI thread. doInBackground streams the HTTP body to disk. onPostExecute judges success by
 * the file's existence and size, writes "status" (and on success the absolute path under "image")
 * into that same Bundle, and hands it to the callback. The static downloadingProcessing flag is
 * shared by all instances: it is raised in onPreExecute and lowered in onPostExecute.
 */
package com.minetro.webservices;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.minetro.util.CommonUtill;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadVideoToFolder extends AsyncTask<String, Void, String> {

    DownloadCallback resultCall;
    Bundle inputBundle;
    /**
     * Shared by every instance, so it tells whether any download has started and has not yet
     * reached onPostExecute.
     */
    public static boolean downloadingProcessing = false;
    Activity activity;


    /**
     * The Bundle is kept, later mutated and handed back, so the caller receives its own object
     * with the result keys added.
     */
    public DownloadVideoToFolder(Activity activity, DownloadCallback call, Bundle data) {
        this.activity = activity;
        resultCall = call;
        inputBundle = data;
    }


    @Override
    protected void onPreExecute() {
        downloadingProcessing = true;
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... path) {

        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {

            URL url = new URL(inputBundle.getString("image"));
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            File file = new File(path[0]);

            // FileOutputStream creates or truncates the target, so an existing file at this path
            // is overwritten even if the download later fails.
            fos = new FileOutputStream(file);

            is = c.getInputStream();

            int lenghtOfFile = c.getContentLength();
            byte[] buffer = new byte[1024];
            int len1 = 0;
            int total = 0;
            // read returns -1 at end of stream and copies at most 1024 bytes per pass; for
            // example, a 2500-byte body may arrive as 1024, 1024 and 452.
            while ((len1 = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len1);
                total += len1;

            }
            fos.close();
        } catch (final MalformedURLException e) {
            CommonUtill.printLog("Error:",Log.getStackTraceString(e));
            return null;
        } catch (final IOException e) {
            CommonUtill.printLog("Error:",Log.getStackTraceString(e));
            return null;
        } finally {
            // Closing in finally covers the error paths; on success fos is already closed, and
            // closing a Closeable twice has no effect.
            closeQuietly(is);
            closeQuietly(fos);
            if (c != null) {
                c.disconnect();
            }
        }

        // The path is returned only after a completed copy; onPostExecute still judges success by
        // checking the file itself.
        return path[0];

    }

    @Override
    protected void onPostExecute(String result) {
        downloadingProcessing = false;
        // A null result comes from either caught exception; otherwise result is the requested
        // path.
        if(result!=null && result.length()>0) {

            File file = new File(result);
            // A zero-length file counts as failure, for example when the response body was empty.
            if (file.exists() && file.length() > 0) {
                inputBundle.putString("image", file.getAbsolutePath());
                inputBundle.putString("status","success");
                resultCall.onResult(inputBundle, DownloadCallback.Action.FILE_DOWNLOAD);

            } else {
                inputBundle.putString("status","fail");
                resultCall.onResult(inputBundle, DownloadCallback.Action.FILE_DOWNLOAD);
            }
        }else{
            inputBundle.putString("status","fail");
            resultCall.onResult(inputBundle, DownloadCallback.Action.FILE_DOWNLOAD);
        }
    }

    /**
     * Errors from close are swallowed so that they cannot replace the return value or the
     * exception already being handled.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface DownloadCallback {
        public void onResult(Bundle output, DownloadCallback.Action action);

        public enum Action {FILE_DOWNLOAD}
    }
}
