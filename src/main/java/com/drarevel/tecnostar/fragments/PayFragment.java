package com.drarevel.tecnostar.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Priniting;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.progressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * What the pay screens of the mobile bills, donations and administrative services share:
 * credentials from "userinfo", the language, the toolbar back arrow, the general inquiry and pay
 * requests with their replies ("Response" "Success"/"Error", the invalid-key logout), and the
 * receipt after a payment. Each screen gives its title, service id and back action.
 */
public abstract class PayFragment extends Fragment {
    protected static final String URL_GET_INVOICE = "https://payments.example//api/v2/InqueryMobServices/GetInvoce";
    protected static final String URL_PAY_INVOICE = "https://payments.example//api/PaymentMobServices/PayInvoice";

    protected String userID, token;
    protected SharedPreferences preferences;
    protected progressDialog progress;
    protected RequestQueue requestQueue;
    /** Amounts of the last successful inquiry. */
    protected String amount, ServiceCost, Commission, totalAmount;
    Locale locale;

    /** The screen's title (string resource). */
    protected abstract int title();

    /** Sent as ServiceId. */
    protected abstract String serviceId();

    /** Called by the toolbar back arrow. */
    protected abstract void back();

    /** Called after a request that did not succeed, once the progress dialog is hidden. */
    protected void failed() {
    }

    /** Loads the language, inflates the layout and reads the credentials. */
    protected View inflate(LayoutInflater inflater, ViewGroup container, int layout) {
        loadLanguage();
        View view = inflater.inflate(layout, container, false);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        return view;
    }

    protected void toolbar(Toolbar toolbar) {
        toolbar.setTitle(title());
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /** Toasts notConnect_internet when offline. */
    protected boolean isOnline() {
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
            return true;
        Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        return false;
    }

    /** The GetInvoce body. */
    protected JSONObject invoiceBody(String phone) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AgentId", userID);
        body.put("SecretKey", token);
        body.put("ServiceId", serviceId());
        body.put("Phone", phone);
        body.put("CustomerPhone", "");
        return body;
    }

    /** Keeps the amounts of a successful inquiry; returns BalancePayable. */
    protected boolean readInvoice(JSONObject response) throws JSONException {
        amount = response.getString("AmountInServiceProvider");
        ServiceCost = response.getString("ServiceCost");
        Commission = response.getString("Commission");
        totalAmount = response.getString("EndUserPay");
        return response.getBoolean("BalancePayable");
    }

    /** The PayInvoice body: the inquiry's keys and the amounts it returned. */
    protected JSONObject payBody(String phone) throws JSONException {
        JSONObject body = invoiceBody(phone);
        body.put("AmountInServiceProvider", amount);
        body.put("ActualAmount", totalAmount);
        body.put("Commission", Commission);
        return body;
    }

    public interface Reply {
        void success(JSONObject response) throws JSONException;
    }

    /**
     * Posts body once (no retry). "Success" goes to reply; "Error" with logoutMessage logs out,
     * any other message is toasted.
     */
    protected void post(String url, JSONObject body, int timeout, final String logoutMessage, final Reply reply) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, response -> {
            Log.e("** response", response.toString());
            try {
                String status = response.getString("Response");
                if (status.equals("Success")) {
                    progress.HideProgressDialog();
                    reply.success(response);
                } else if (status.equals("Error")) {
                    String message = response.getString("Message");
                    progress.HideProgressDialog();
                    if (message.equals(logoutMessage)) {
                        logout();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        failed();
                    }
                }
            } catch (JSONException e) {
                Log.e("** err json", e.toString());
                progress.HideProgressDialog();
                failed();
            }
        }, error -> {
            Log.e("** err", error.toString());
            progress.HideProgressDialog();
            if (error.getClass().equals(TimeoutError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
            } else if (error.getClass().equals(ServerError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
            failed();
        });
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, -1, 0f));
        requestQueue.add(request);
    }

    private void logout() {
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
        Intent intent = new Intent(getActivity(), Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** A receipt line "label : value". */
    protected String line(int label, String value) {
        return getResources().getString(label) + " : " + value;
    }

    /** Adds the operation number of a payment reply, unless it is "null". */
    protected void addOperation(List<String> lines, JSONObject response) throws JSONException {
        String operationID = response.getString("InvoiceId");
        if (!operationID.equals("null"))
            lines.add(line(R.string.operation_number_label, operationID));
    }

    /** After a payment: prints the receipt under the screen's title, then opens next. */
    protected void paid(List<String> lines, Intent next) {
        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new Priniting().print(getActivity(), getResources().getString(title()), lines, next);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
}
