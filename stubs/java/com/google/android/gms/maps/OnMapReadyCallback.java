/*
 * Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback (maps need
 * Play services, which can't run here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
