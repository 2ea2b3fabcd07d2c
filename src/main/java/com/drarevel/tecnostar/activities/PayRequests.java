package com.drarevel.tecnostar.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * What the pay screens on ServicePay and PayFragment share: the language, the credentials from
 * "userinfo", the GetInvoce/PayInvoice bodies, one post of a request with its replies and the
 * invalid-key logout, and the receipt after a payment.
 */
public class PayRequests {
    public static final String URL_GET_INVOICE = "https://payments.example//api/v2/InqueryMobServices/GetInvoce";
    public static final String URL_PAY_INVOICE = "https://payments.example//api/PaymentMobServices/PayInvoice";

    public final String userID, token;
    public final progressDialog progress;
    private final Activity activity;
    private final SharedPreferences preferences;
    private final RequestQueue requestQueue;

    /** A reply with Response "Success". */
    public interface Reply {
        void success(JSONObject response) throws JSONException;
    }

    public PayRequests(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        progress = new progressDialog(activity);
        requestQueue = sharedQueue(activity);
    }

    private static RequestQueue sharedQueue;

    private static synchronized RequestQueue sharedQueue(Activity activity) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return sharedQueue;
    }

    /** Call before the layout is inflated. */
    public void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /** The toolbar's back arrow, pointing the way the language reads. */
    public void backArrow(Toolbar toolbar) {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private String getLangCode() {
        return activity.getSharedPreferences("lang", Activity.MODE_PRIVATE).getString("key_lang", "ar");
    }

    /** Toasts notConnect_internet when offline. */
    public boolean isOnline() {
        if (AppStatus.getInstance(activity.getApplicationContext()).isOnline()) {
            return true;
        }
        Toast.makeText(activity, activity.getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        return false;
    }

    /** The GetInvoce body. */
    public JSONObject invoiceBody(String serviceID, String phone, String customerPhone) {
        JSONObject body = new JSONObject();
        try {
            body.put("AgentId", userID);
            body.put("SecretKey", token);
            body.put("ServiceId", serviceID);
            body.put("Phone", phone);
            body.put("CustomerPhone", customerPhone);
        } catch (JSONException e) {
            Log.e("** err Json", e.toString());
        }
        return body;
    }

    /** The PayInvoice body: the GetInvoce keys and the amounts the inquiry quoted. */
    public JSONObject payBody(String serviceID, String phone, String customerPhone, String amount, String total, String commission) {
        JSONObject body = invoiceBody(serviceID, phone, customerPhone);
        try {
            body.put("AmountInServiceProvider", amount);
            body.put("ActualAmount", total);
            body.put("Commission", commission);
        } catch (JSONException e) {
            Log.e("** err Json", e.toString());
        }
        return body;
    }

    /**
     * Shows the progress dialog and posts body once, never resent. Response "Success" goes to
     * reply. Otherwise a Message holding "Invalied SecretKey" (sent with and without a trailing
     * space) logs out, any other Message is toasted and failed runs, as after a network error
     * (its kind toasted). A reply missing a key read toasts try_again and failed runs.
     */
    public void post(String url, JSONObject body, int timeout, final Runnable failed, final Reply reply) {
        progress.ShowProgressDialog(false);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, response -> {
            progress.HideProgressDialog();
            Log.e("** response", response.toString());
            try {
                if (response.getString("Response").equals("Success")) {
                    reply.success(response);
                } else {
                    String message = response.getString("Message");
                    if (message.contains("Invalied SecretKey")) {
                        logout();
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        failed.run();
                    }
                }
            } catch (JSONException e) {
                Log.e("** err Json", e.toString());
                Toast.makeText(activity, activity.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                failed.run();
            }
        }, error -> {
            progress.HideProgressDialog();
            Log.e("** err", error.toString());
            api.toastError(activity, error);
            failed.run();
        });
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, -1, 0f));
        requestQueue.add(request);
    }

    private void logout() {
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
        Intent intent = new Intent(activity, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Adds "label : InvoiceId" of a payment reply, unless org.json gives the text "null" for it. */
    public void addOperation(List<String> lines, String label, JSONObject response) throws JSONException {
        String operationID = response.getString("InvoiceId");
        if (!operationID.equals("null")) {
            lines.add(label + " : " + operationID);
        }
    }

    /** After a payment: toasts paiddone, prints the receipt under title, then opens next. */
    public void paid(String title, List<String> lines, Intent next) {
        Toast.makeText(activity, R.string.paiddone, Toast.LENGTH_LONG).show();
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        new Priniting().print(activity, title, lines, next);
    }
}
