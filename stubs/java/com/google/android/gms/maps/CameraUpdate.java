/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (maps need Play
 * services, which can't run here): where the camera is asked to go.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
