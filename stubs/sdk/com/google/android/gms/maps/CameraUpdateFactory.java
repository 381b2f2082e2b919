// Stand-in for Google Play services maps (not served here): the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(c -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    /** Centres the bounds and picks the largest zoom at which they fit in width x height pixels less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
        double fit = Math.min(Math.max(width - 2 * padding, 1) / lngSpan, Math.max(height - 2 * padding, 1) / latSpan);
        float zoom = (float) Math.max(2, Math.min(21, Math.log(fit * 360 / 256) / Math.log(2)));
        return new CameraUpdate(c -> new CameraPosition(bounds.getCenter(), zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }
}
