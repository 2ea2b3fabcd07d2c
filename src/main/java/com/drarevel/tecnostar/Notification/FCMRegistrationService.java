/*
 * Background service that fetches the current Firebase instance token and saves it in the
 * sharedToken preferences under token. When it is started with a true refreshed extra, it first
 * resets the token_sent flag to false.
 */
package com.drarevel.tecnostar.Notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCMRegistrationService extends IntentService {

    SharedPreferences preferences;
    public FCMRegistrationService() {
        // IntentService uses this name for its worker thread.
        super("school");
    }

    public FCMRegistrationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String token;
        preferences=getSharedPreferences("sharedToken",MODE_PRIVATE);
        token= FirebaseInstanceId.getInstance().getToken();
        Log.d("** token ********** ", "" + token);

        if (intent.getExtras() != null) {
            if (intent.getExtras().getBoolean("refreshed"))
                // if it's true ===> then we want to force update of saved token after using SharedPreferences
                preferences.edit().putBoolean("token_sent", false).apply();
        }
        Boolean token_sent = preferences.getBoolean("token_sent", false);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString("token", token).apply();
    }
}
