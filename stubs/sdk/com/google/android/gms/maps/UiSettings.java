// Stand-in for Google Play services maps (not served here): the map's gesture and button switches, kept only.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButton = true, rotate = true, scroll = true, tilt = true, zoom = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }
}
