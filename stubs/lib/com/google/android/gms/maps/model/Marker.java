// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps on Play services can't be had here).
// Plain stand-in: what GoogleMap.addMarker hands back; the map keeps the marker's options.
package com.google.android.gms.maps.model;

public final class Marker {
}
