// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps on Play services can't be had here).
// Plain stand-in: the options a polyline was added with.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
