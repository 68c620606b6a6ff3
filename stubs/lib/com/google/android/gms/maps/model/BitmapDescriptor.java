// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps on Play services can't be had here).
// Plain stand-in: a marker icon, which nothing here draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
