// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps on Play services can't be had here).
// Plain stand-in: what GoogleMap.addPolyline hands back; the map keeps the line's options.
package com.google.android.gms.maps.model;

public final class Polyline {
}
