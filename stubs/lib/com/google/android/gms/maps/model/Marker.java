// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps on Play services can't be had here).
// Plain stand-in: the options a marker was added with; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final MarkerOptions options;
    private final List<MarkerOptions> mapMarkers;

    public Marker(MarkerOptions options, List<MarkerOptions> mapMarkers) {
        this.options = options;
        this.mapMarkers = mapMarkers;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void remove() {
        mapMarkers.remove(options);
    }
}
