/*
 * Answers whether the device has a connected active network, through one shared instance that each
 * getInstance call rebinds to the application context.
 */
package com.drarevel.tecnostar.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class AppStatus {

    private static AppStatus instance = new AppStatus();
    private Context context;

    public static AppStatus getInstance(Context context) {
        // Storing the application context keeps the static singleton from holding an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
