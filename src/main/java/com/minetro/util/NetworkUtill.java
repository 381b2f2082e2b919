/*
 * Sends the app's HTTP requests and reports network and GPS state. Each request passes through
 * open, which sets both timeouts. It then writes a body if it has one, and ends in read, which
 * returns the body as UTF-8 text and disconnects in a finally block. The POST helpers turn an
 * IOException into a logged null, sendByGET turns it into a fixed error string, and ServerResponse
 * lets it propagate.
 */
package com.minetro.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.minetro.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP calls of the web services and the network and GPS state checks.
 */
public class NetworkUtill {

    /**
     * In milliseconds, applied separately to the connect and to each read.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Multipart framing needs CRLF line ends between boundaries, headers and bodies.
     */
    private static final String LINE_END = "\r\n";

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as disconnected.
        // A network that is still connecting counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so network-based location being on does not make this
        // true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void showNetworkTost(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.No_network_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the JSON text as the request body; returns the response body, or null on failure.
     */
    public static String sendDataByPOST(String url, String data) {
        try {
            HttpURLConnection connection = open(url);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // This inner catch disconnects only when writing fails, because read is then never
            // reached to disconnect. The rethrow carries the error to the outer catch, which logs
            // it.
            try {
                OutputStream out = connection.getOutputStream();
                try {
                    // The body is sent as UTF-8, matching the charset named in the Content-Type
                    // header.
                    out.write(data.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            }
            return read(connection);
        } catch (IOException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Posts the fields and files as multipart/form-data; returns the response body, or null on failure.
     */
    public static String executeMultipartPost(String url, Map<String, String> mapOfData, Map<String, File> mapOfFiles) {
        // The boundary must not occur inside any part. Appending the current time in milliseconds
        // gives each request its own boundary.
        String boundary = "----minetro" + System.currentTimeMillis();
        try {
            HttpURLConnection connection = open(url);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // mapOfData is iterated directly, so unlike mapOfFiles it must not be null. Each field
            // becomes one part with its value as UTF-8 text, and a null value is sent as the text
            // "null".
            for (Map.Entry<String, String> field : mapOfData.entrySet()) {
                out.writeBytes("--" + boundary + LINE_END);
                out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
                out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                out.write(String.valueOf(field.getValue()).getBytes("UTF-8"));
                out.writeBytes(LINE_END);
            }
            if (mapOfFiles != null) {
                for (Map.Entry<String, File> file : mapOfFiles.entrySet()) {
                    // A null file is skipped instead of failing the whole upload.
                    if (file.getValue() == null) {
                        continue;
                    }
                    out.writeBytes("--" + boundary + LINE_END);
                    out.writeBytes("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                            + file.getValue().getName() + "\"" + LINE_END);
                    out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    // The file is streamed into the request in 8 KB chunks rather than loaded
                    // whole.
                    FileInputStream in = new FileInputStream(file.getValue());
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.writeBytes(LINE_END);
                }
            }
            // The closing boundary carries a trailing "--", which tells the server that no more
            // parts follow.
            out.writeBytes("--" + boundary + "--" + LINE_END);
            out.close();
            return read(connection);
        } catch (IOException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * GET of a maps web service; "Simple HTTP Connection Error" on failure, as its callers test.
     */
    public static String sendByGET(String url) {
        try {
            return ServerResponse(url);
        } catch (IOException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            return "Simple HTTP Connection Error";
        }
    }

    /**
     * Unlike sendByGET, this lets an IOException through, so the caller decides how a failure
     * looks.
     */
    public static String ServerResponse(String url) throws IOException {
        return read(open(url));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            int code = connection.getResponseCode();
            // For status 400 and above it reads the error stream, so a server's error body comes
            // back as an ordinary result instead of an exception.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when there is no error body. That case becomes an
            // IOException naming the code, such as "HTTP 500".
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike, so every request that reaches read releases
            // its connection.
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 only at the end of the stream. Each pass writes just the count of bytes
        // actually read.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
