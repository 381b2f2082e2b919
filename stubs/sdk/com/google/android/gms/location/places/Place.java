// Stand-in for Google Play services places (not served here): one place's details.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.Locale;

public final class Place {
    private final String id, name, address, phoneNumber;
    private final LatLng latLng;

    /** From the details answer's "result". */
    Place(JSONObject json) {
        JSONObject location = json.optJSONObject("geometry") == null ? null : json.optJSONObject("geometry").optJSONObject("location");
        id = json.optString("place_id");
        name = json.optString("name");
        address = json.optString("formatted_address");
        phoneNumber = json.optString("formatted_phone_number");
        latLng = location == null ? null : new LatLng(location.optDouble("lat"), location.optDouble("lng"));
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public Locale getLocale() {
        // This is always the device default here; the real Place gives the locale in which its
        // name and address were localized.
        return Locale.getDefault();
    }

    public CharSequence getAttributions() {
        return null;
    }

    @Override
    public String toString() {
        return "Place{" + id + ", " + name + ", " + address + ", " + latLng + "}";
    }
}
