/*
 * Shows a map centred on the device's last known position and marks nearby points of sale fetched
 * from the service. onCreate first checks that the GPS provider is on. If it is, getMyLocation
 * obtains location permission and reads the fused last location. Once the map is ready, it draws a
 * yellow marker, zooms to it and calls getPositions with the coordinates. getPositions posts the
 * stored token and user id with those coordinates; on reply it either sends the user back to Login
 * when the token is rejected or adds a red marker for each returned point. The map field and the
 * request queue are shared between these steps and onDestroy.
 */
package com.drarevel.tecnostar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class location_nearest extends FragmentActivity implements OnMapReadyCallback  , LocationListener {

    /**
     * Created only once a location permission is held; getLastLocation is read once per
     * getMyLocation call.
     */
    private FusedLocationProviderClient client;
    /**
     * Set by both onMapReady and the map callback inside getMyLocation; the reply handler in
     * getPositions draws on it, so it must be set before a reply arrives.
     */
    GoogleMap map;
    LocationManager locationManager;
    /**
     * One MarkerOptions shared by every point-of-sale marker: its position and icon are
     * overwritten before each addMarker call, which takes the values current at that moment.
     */
    private MarkerOptions options = new MarkerOptions();
    /**
     * Points parsed from replies; the response handler only appends to this field and then draws
     * every entry it holds.
     */
    ArrayList<LatLng> locations = new ArrayList<>();
    /**
     * Kept so onDestroy can stop the queue created by the latest getPositions call.
     */
    private RequestQueue requestQueue;
    SharedPreferences preferences;
    String token , userID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_nearest);
        // Map loading is asynchronous; the map field stays null until a map-ready callback runs.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Location lookup starts only when the GPS provider is on; otherwise the dialog is shown
        // and this run of onCreate loads neither the position nor the points of sale.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "GPS is Enabled in your device", Toast.LENGTH_SHORT).show();
            getMyLocation() ;

        } else {
            //tell the user GPS is disabled
            showGPSDisabledAlertToUser();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap   ;


    }

    /**
     * lang carries the longitude and lut the latitude, matching how the reply's p object is parsed
     * below; a device at 30.05, 31.23 sends lang "31.23" and lut "30.05".
     */
    private void getPositions(String lang , String lut) {
        // Credentials that were never stored default to "0", which is sent as is.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // A new queue is made on every call, built on a HurlStack that uses the socket factory
        // from SecureConnection.
        RequestQueue requestQ = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        requestQueue = requestQ;

        final ArrayList<Location> arr = new ArrayList<>();
        final JSONArray sendArr = new JSONArray();
        final JSONObject object = new JSONObject();
        String url = "https://service-portal.example//api/servicesapi/listusermapapi";

        try {
            // The request body is a JSON array holding only this object; the key spellings are
            // exactly what the service receives.
            object.put("tooken", token);
            object.put("userid", userID);
            object.put("lang", lang);
            object.put("lut", lut);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendArr.put(object);

        JsonArrayRequest req = new JsonArrayRequest(Request.Method.POST, url, sendArr,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty array means no nearby points: only a toast is shown, and
                            // the map keeps just the user's own marker.
                            if (response.length() == 0) {
                                Toast.makeText(getBaseContext() , "لا يوجد أى مواقع نقط بيع قريبة" , Toast.LENGTH_LONG).show();
                            }else {
                                // A first element equal to this text signals a rejected token. The
                                // stored token and user id are overwritten with "x", and Login
                                // starts on a cleared task so Back cannot return here.
                                if (response.getString(0).equals("tookeen not found")) {
                                    preferences = getBaseContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    Intent home_intent = new Intent(getBaseContext(), Login.class);
                                    home_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(home_intent);
                                } else {
                                    Log.e("**array position", response + "");
                                    for (int i = 0; i < response.length(); i++) {
                                        try {
                                            // Each element must be an object holding a p object
                                            // with lut and lang strings. An element missing one of
                                            // those keys is logged and skipped, and the rest still
                                            // load.
                                            JSONObject obj = (JSONObject) response.get(i);
                                            JSONObject p = obj.getJSONObject("p");
                                            Location location = new Location() ;
                                            double latitude = Double.parseDouble(p.getString("lut"));
                                            double longitude = Double.parseDouble(p.getString("lang"));
                                            LatLng lt = new LatLng(latitude , longitude);
                                            locations.add(new LatLng(lt.latitude , lt.longitude));
                                        } catch (JSONException e) {
                                            Log.e("**array position", e.toString() + "");
                                        }
                                    }

                                    // Markers are added only after all parsing ends; map is set
                                    // here because getPositions is only called from inside a
                                    // map-ready callback.
                                    for (int i = 0 ; i<locations.size() ; i++){
                                        LatLng place = new LatLng(locations.get(i).latitude , locations.get(i).longitude);
                                        options.position(place);
                                        options.icon(BitmapDescriptorFactory.defaultMarker(
                                                BitmapDescriptorFactory.HUE_RED));
                                        map.addMarker(options).showInfoWindow() ;
                                    }
                                    Log.e("**array position", arr + "");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("**json arr", arr + "");
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                // Exact class match: only a TimeoutError gets the try-again text, while every
                // other error, subclasses included, shows its own toString.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getBaseContext() , getResources().getString(R.string.try_again) , Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getBaseContext() , error.toString() , Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQ.add(req);
    }

    //Get current location
    private void getMyLocation(){
        // Either permission is enough. If neither is granted, both are requested with code 1 and
        // nothing is read now. The result handler reads it once both are granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {

            // Reached with at least one location permission granted.
            client = LocationServices.getFusedLocationProviderClient(this);
            client.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<android.location.Location>() {
                @Override
                public void onSuccess(android.location.Location location) {

                    // getLastLocation can succeed with null, for example when no fix is cached;
                    // then only a log line is written, and no marker or request follows.
                    if (location != null) {

                        Log.e("** position" , location.getLatitude() + " " + location.getLongitude());
                        final LatLng myLocation = new LatLng(location.getLatitude() , location.getLongitude());
                        final MarkerOptions options = new MarkerOptions();
                        options.title("I am here ..!");
                        options.position(myLocation);
                        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                        final android.location.Location found = location;
                        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                map = googleMap;
                                map.addMarker(options);
                                // Zoom level 15 centres the camera on the user's position.
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation , 15));
                                // load nearby points of sale around the current position
                                getPositions(found.getLongitude()+"" , found.getLatitude()+"");
                            }
                        });

                    }else {
                        Log.e("** position" , "null");
                    }
                }
            });
        }
    }


    //Ask the user to enable GPS from the settings page
    private void showGPSDisabledAlertToUser() {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Goto Settings Page To Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the system location source settings so the user can turn
                                // GPS on there.
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    //Result of the location permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in getMyLocation. Unlike the check there, both fine
        // and coarse must be granted here, so granting only coarse location ends with the refusal
        // toast. An empty result array also fails the length check.
        if (requestCode==1){
            if (grantResults.length > 1 && grantResults[0]== PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this , "Done Take permission" , Toast.LENGTH_SHORT).show();
                getMyLocation();
            }else {
                Toast.makeText(this , "No Permitions Granted" , Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when getPositions never ran, for example when GPS was off or permission was
        // refused.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * The position this screen uses comes from the fused client in getMyLocation; these listener
     * callbacks do nothing.
     */
    @Override
    public void onLocationChanged(android.location.Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
