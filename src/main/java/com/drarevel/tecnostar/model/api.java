/*
 * Posts the user id and token as JSON to the ACCOUNTDATA endpoint through a Volley queue built on
 * SecureConnection's SSL socket factory. A reply carrying a credit fills the given TextView and
 * stores the credit under "credit" in the "userinfo" preferences. A token-not-found status instead
 * wipes the session and opens Login. Because the request is asynchronous, getCredit returns the
 * credit stored before this reply. toastError turns Volley failures into a toast and is shared
 * with other callers.
 */
package com.drarevel.tecnostar.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the agent's credit (ACCOUNTDATA), as Home's getPoints does.
 */
public class api {

    private Context context;
    private SharedPreferences preferences;

    public api(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored credit at once and fills creditView when the reply comes. An invalid
     * token logs out to Login.
     */
    public String getCredit(String userID, String token, final TextView creditView) {
        // The reply listener writes through this same field, so it must be set before the request
        // is queued.
        preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        // A fresh queue is built on every call, and each listener stops it once the single request
        // has answered or failed.
        final RequestQueue requestQueue = Volley.newRequestQueue(context, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            // The key is sent as "tooken" exactly, and changing the spelling changes the request
            // body.
            jsonObject.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service-host.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The queue is stopped before the reply is read, so it does not outlive this one
                // request.
                requestQueue.stop();
                // getString throws JSONException when "status" is absent, and only that path
                // reaches the credit parsing in the catch block below.
                try {
                    // A "status" key means no credit came back.
                    if (response.getString("status").equals("tookeen not found")) {
                        // Logging out writes "x" for the token and user id and "0" for the credit,
                        // the same values a fresh check for a logged-out session expects. Any
                        // other status only shows a toast.
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(context, Login.class);
                        // NEW_TASK together with CLEAR_TASK clears the back stack, so Back cannot
                        // return to screens of the ended session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "there exists error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    try {
                        // getDouble takes a JSON number or numeric string. For example, 150
                        // becomes 150.0, which is shown and stored as "150.0".
                        String money = String.valueOf(response.getDouble("cridet1"));
                        creditView.setText(money);
                        preferences.edit().putString("credit", money).apply();
                        Log.e("**credit**", money);
                    } catch (JSONException e1) {
                        // If neither key is present, the failure is only logged and the view keeps
                        // its earlier text.
                        Log.e("**credit", e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The queue is stopped on failure too, and the stored credit is left untouched.
                requestQueue.stop();
                Log.e("**credit", error.toString());
                toastError(context, error);
            }
        });

        // Caching is off, so every call reaches the server instead of reusing an earlier answer.
        request.setShouldCache(false);
        // There is a 10 s timeout. A retry count below 1 leaves no second attempt, so the first
        // timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0f));
        requestQueue.add(request);

        // The listener has not run yet, so this returns the value from an earlier call, or "0" if
        // none was ever stored.
        return preferences.getString("credit", "0");
    }

    /** Toasts the kind of a network failure: a timeout, a server error or any other. */
    public static void toastError(Context context, VolleyError error) {
        // Any failure that is not an exact timeout or server error gets this message.
        int text = R.string.try_again;
        // The comparison is on the exact class, so a subclass of TimeoutError or ServerError falls
        // through to the default message.
        if (error.getClass().equals(TimeoutError.class)) {
            text = R.string.notConnect;
        } else if (error.getClass().equals(ServerError.class)) {
            text = R.string.err_try;
        }
        Toast.makeText(context, context.getResources().getString(text), Toast.LENGTH_LONG).show();
    }
}
