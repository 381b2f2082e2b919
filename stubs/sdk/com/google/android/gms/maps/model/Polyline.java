// Stand-in for Google Play services maps (not served here): a polyline kept by GoogleMap.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> owner;
    private final List<LatLng> points;
    private final int color;
    private float zIndex;

    /** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        points = List.copyOf(options.points);
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        owner.remove(this);
    }
}
