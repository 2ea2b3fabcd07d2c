/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (maps need Play
 * services, which can't run here): draws nothing, keeps the markers added and the camera moves
 * asked for, in order, for a run to read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<>();

    GoogleMap() {
    }

    /** Adds a marker as the options stand now; later changes to the options don't move it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<CameraUpdate> getCameraUpdates() {
        return cameraUpdates;
    }
}
