// Stand-in for Google Play services maps (not served here): a marker kept by GoogleMap.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Nothing is drawn, so the marker keeps neither its visibility nor its rotation. */
    public void setVisible(boolean visible) {
    }

    public void setRotation(float rotation) {
    }

    /** Test hook: the drawable resource of the marker's icon, 0 if none. */
    public int getIconResource() {
        return icon == null ? 0 : icon.resourceId;
    }

    public void remove() {
        owner.remove(this);
    }
}
