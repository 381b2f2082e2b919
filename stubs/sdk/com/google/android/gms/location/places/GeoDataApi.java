// Stand-in for Google Play services places (not served here): asks the place endpoints under minetro.maps.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {
    GeoDataApi() {
    }

    /** GET {minetro.maps}/maps/api/place/autocomplete/json?input=query; bounds and filter are not sent. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        // The client is never used here, so it need not be built with Places.GEO_DATA_API; the
        // real call throws IllegalStateException when that API was not added.
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer compute() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                Status status;
                try {
                    JSONObject answer = get("/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8").replace("+", "%20"));
                    status = status(answer);
                    JSONArray list = answer.optJSONArray("predictions");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        predictions.add(new AutocompletePrediction(list.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    status = failure(e);
                }
                return new AutocompletePredictionBuffer(status, predictions);
            }
        };
    }

    /** GET {minetro.maps}/maps/api/place/details/json?placeid=ID for each id. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        // As above, the client is unused here, while the real lookup also needs a client that was
        // built with Places.GEO_DATA_API.
        return new PendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer compute() {
                List<Place> places = new ArrayList<>();
                Status status = new Status(Status.SUCCESS, "OK");
                try {
                    for (String id : placeIds) {
                        JSONObject answer = get("/maps/api/place/details/json?placeid=" + URLEncoder.encode(id, "UTF-8").replace("+", "%20"));
                        status = status(answer);
                        if (!status.isSuccess()) {
                            break;
                        }
                        if (answer.optJSONObject("result") != null) {
                            places.add(new Place(answer.getJSONObject("result")));
                        }
                    }
                } catch (Exception e) {
                    status = failure(e);
                }
                return new PlaceBuffer(status, status.isSuccess() ? places : new ArrayList<>());
            }
        };
    }

    private static Status status(JSONObject answer) {
        String status = answer.optString("status");
        boolean ok = "OK".equals(status) || "ZERO_RESULTS".equals(status);
        return new Status(ok ? Status.SUCCESS : Status.ERROR, status);
    }

    private static Status failure(Exception e) {
        return new Status(e instanceof IOException ? Status.NETWORK_ERROR : Status.ERROR, String.valueOf(e));
    }

    private static JSONObject get(String pathAndQuery) throws Exception {
        String base = System.getProperty("minetro.maps", "https://maps.googleapis.com");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + base + pathAndQuery);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
