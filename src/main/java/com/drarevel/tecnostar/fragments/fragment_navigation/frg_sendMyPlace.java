/*
 * Sends the last known GPS fix to the server when a button is pressed. onCreateView wires the
 * button through the inherited online check to sendPlace. sendPlace either asks for location
 * permission and stops, or reads the GPS provider's cached fix, builds a JSON body with the stored
 * token and user id, and hands it to postStatus. onRequestPermissionsResult closes the loop: a
 * grant for request code 1 calls sendPlace again, so the place goes out without a second tap.
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.drarevel.tecnostar.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's last known GPS position as the agent's place, with the keys
 * listusermapapi reads a position under (lang longitude, lut latitude).
 */
public class frg_sendMyPlace extends navigation_base {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate also loads token and userID from "userinfo"; sendPlace reads both later, so this
        // call must come first.
        View view = inflate(inflater, container, R.layout.frg_send_my_place, R.string.send_myPlace);
        view.findViewById(R.id.send_my_place).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, isOnline shows the no-connection toast itself and returns false,
                // so nothing is sent.
                if (isOnline()) {
                    sendPlace();
                }
            }
        });
        return view;
    }

    private void sendPlace() {
        // Without the permission it is asked for (code 1) and the place is sent once granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // This returns the provider's cached fix without starting a new GPS request, and null when
        // GPS has no cached fix.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            toast(R.string.no_location);
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("tooken", token);
            object.put("userid", userID);
            // Coordinates are sent as JSON strings, not numbers: a longitude of 12.5 goes as
            // "12.5".
            object.put("lang", location.getLongitude() + "");
            object.put("lut", location.getLatitude() + "");
        } catch (JSONException e) {
            Log.e("** err json", e.toString());
        }
        postStatus("https://service-portal.example//api/servicesapi/addusermapapi", object, R.string.place_sent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which belongs to ACCESS_FINE_LOCATION, the permission
        // sendPlace tests; a denial does nothing further.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendPlace();
        }
    }
}
