// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps on Play services can't be had here).
// Plain stand-in: a default marker of the given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
