/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (maps
 * need Play services, which can't run here): a marker's icon, here only its hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
