/*
 * Takes a policy number, asks the payment server for the invoice of service "220", and on success
 * opens PayInsurances with the returned amounts. The button handler checks connectivity and
 * non-empty input, locks the button and field, and shows a progress dialog before inquiry() posts
 * the request. Every outcome of the request hides the dialog and unlocks the controls again. The
 * outcomes are success, a server "Error", any other status, a malformed reply and a network
 * failure. An "Invalied SecretKey " error overwrites the stored credentials and sends the user to
 * Login. Login data is read from the "userinfo" preferences.
 */
package com.drarevel.tecnostar.activities.Insurances;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryInsurances extends AppCompatActivity {

    Toolbar toolbar;

    Button btnInquiry;
    EditText editInsuranceNumber;
    TextView titleName;

    String InsurancesName;
    String InsuranceNumber;
    /**
     * Sent as the ServiceId of every inquiry; it matches the id CategoryInsurances checks before
     * showing this provider.
     */
    String ServiceId = "220";

    /**
     * Filled from a successful reply and passed unchanged as extras to PayInsurances.
     */
    String AmountInServiceProvider;
    String Commission;
    String EndUserPay;
    String ServiceCost;
    Boolean BalancePayable;
    String CustomerName;

    SharedPreferences preferences;
    String token;
    String userID;
    String centerName;
    progressDialog progressDi;

    Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_inquiry_insurances);
        init();
        onClick();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbar_insurances);
        editInsuranceNumber = findViewById(R.id.insuranceNumber);
        btnInquiry = findViewById(R.id.show_details_inqInsurances);
        titleName = findViewById(R.id.titleName);
        assign();
    }

    private void assign() {
        progressDi = new progressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing entries fall back to "0", so the request is still sent, with "0" as secret key
        // or agent id.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName","0");

        if (getLangCode().equals("en")) toolbar.setNavigationIcon(R.drawable.left__arrow);
        else toolbar.setNavigationIcon(R.drawable.right__arrow);

        // Null if the screen was started without the extra, leaving the title empty.
        InsurancesName = getIntent().getStringExtra("InsurancesName");
        titleName.setText(InsurancesName);
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InquiryInsurances.this, CategoryInsurances.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStatus status = AppStatus.getInstance(getApplicationContext());

                if (status.isOnline()){
                    if (editInsuranceNumber.getText().toString().isEmpty()){
                        Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        InsuranceNumber = editInsuranceNumber.getText().toString();
                        // The controls stay locked until a response or error callback re-enables
                        // them, which blocks duplicate inquiries while one is in flight.
                        btnInquiry.setClickable(false);
                        editInsuranceNumber.setEnabled(false);
                        progressDi.ShowProgressDialog(false);
                        inquiry();
                    }
                }
                else Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void inquiry() {
        // A new queue is built for every inquiry, using an SSL socket factory from
        // SecureConnection; the callbacks stop it once the reply or error arrives.
        final RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            // The number typed by the user is sent under the key "Phone".
            jsonObject.put("Phone", InsuranceNumber);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceId);
            jsonObject.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://payments.example/api/v2/InqueryMobServices/GetInvoce";
        Log.e("** url", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                Log.e("** res", response.toString());
                try {
                    // Both "Response" and "Message" are required; if either is missing, getString
                    // throws and the catch block below handles the reply as a failure.
                    String status = response.getString("Response");
                    String msg = response.getString("Message");
                    // Any missing amount field also throws before the intent is built, so
                    // PayInsurances is never opened with partial data.
                    if (status.equals("Success")) {
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);

                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        ServiceCost = response.getString("ServiceCost");
                        BalancePayable = response.getBoolean("BalancePayable");
                        CustomerName = response.getString("CustomerName");

                        Intent intent = new Intent(InquiryInsurances.this, PayInsurances.class);
                        // Clears the task, so Back from the payment screen does not return to this
                        // inquiry.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("BalancePayable",BalancePayable);
                        intent.putExtra("CustomerName",CustomerName);
                        intent.putExtra("InsuranceNumber",InsuranceNumber);
                        intent.putExtra("ServiceName",InsurancesName);
                        startActivity(intent);

                    } else if (status.equals("Error")) {
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);

                        // Needs an exact match, including the trailing space; any other error text
                        // is only shown as a toast.
                        if (msg.equals("Invalied SecretKey ")){
                            // logout
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // The stored token and user id become "x" and credit "0", which signs
                            // the user out before Login is opened on a fresh task.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(InquiryInsurances.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else Toast.makeText(InquiryInsurances.this,msg, Toast.LENGTH_SHORT).show();
                    } else {
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);
                        Toast.makeText(InquiryInsurances.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached for a malformed reply; it unlocks the controls and asks the user to
                    // try again.
                    e.printStackTrace();
                    progressDi.HideProgressDialog();
                    btnInquiry.setClickable(true);
                    editInsuranceNumber.setEnabled(true);
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDi.HideProgressDialog();
                btnInquiry.setClickable(true);
                editInsuranceNumber.setEnabled(true);
                requestQueue.stop();
                Log.e("** err inquiry", error.toString());
                // Compares exact classes, so a subclass of TimeoutError or ServerError falls
                // through to the generic message; for example, a timeout shows notConnect, and an
                // HTTP 500 shows err_try.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // A 10000 ms timeout with a retry limit of -1 means Volley's first retry attempt already
        // exceeds the limit, so the request is sent only once; the backoff multiplier of 0 has no
        // effect.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                -1, 0.0f));
        requestQueue.add(request);
    }
    /**
     * Also replaces the process-wide default locale, not only this activity's resources.
     */
    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration , getResources().getDisplayMetrics());
    }
    /**
     * Same "lang"/"key_lang" lookup as in CategoryInsurances, so both screens stay in one
     * language.
     */
    private String getLangCode(){
        SharedPreferences pref = getSharedPreferences("lang", MODE_PRIVATE);
        String langCode = pref.getString("key_lang", "ar");
        return langCode;
    }
}
