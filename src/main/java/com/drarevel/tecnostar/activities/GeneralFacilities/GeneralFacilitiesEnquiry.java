/*
 * Lets the user enter a number for a bill service, sends an enquiry for it to a remote API, and on
 * success opens the pay screen with the returned invoice details. onCreate applies the saved
 * language, then init binds the views and assign reads the intent extras and stored credentials
 * and builds the request queue. onClick wires the toolbar back button and the enquiry button. The
 * button checks connectivity and input, locks the input, shows progress and calls getInvoice. Its
 * Volley callbacks hide the progress dialog and route to the pay screen, a login screen or an
 * error toast.
 */
package com.drarevel.tecnostar.activities.GeneralFacilities;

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

public class GeneralFacilitiesEnquiry extends AppCompatActivity {
    Toolbar toolbar;
    EditText edit_num;
    Button btn_enquiry;
    RequestQueue requestQueue;
    String serviceName;
    TextView textView_title;

    SharedPreferences preferences;
    String token;
    String userID;
    /**
     * Overwritten in assign with the "serviceID" extra; the empty default only holds until then.
     */
    String serviceId = "";
    com.drarevel.tecnostar.model.progressDialog progressDialog;

    Locale locale;
    /**
     * Passed in from the companies screen and handed on both when navigating back and to the pay
     * screen; getInvoice also sends it as the request's ServiceId.
     */
    private String billsID = "";
    private String billsName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the inflated layout and later getString calls resolve in
        // the chosen locale.
        loadLanguage();

        setContentView(R.layout.activity_electricity_enquiry);
        init();
        onClick();


    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so requests still waiting are not processed after the
        // activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_electricityBills_enquiry);
        edit_num = findViewById(R.id.num_elect);
        btn_enquiry = findViewById(R.id.enquiry_elect);
        textView_title = findViewById(R.id.title_elct);

        // Must follow the findViewById calls, because assign sets the toolbar icon and the title
        // text on these views.
        assign();


    }

    private void assign() {

        // The HurlStack takes the socket factory from SecureConnection for HTTPS connections; the
        // null first argument means no URL rewriter, so URLs are used unchanged.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));


        // Only "en" gets the left arrow; any other code, including the "ar" default from
        // getLangCode, gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        progressDialog = new progressDialog(this);


        serviceName = getIntent().getStringExtra("title");
        serviceId = getIntent().getStringExtra("serviceID");
        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");


        textView_title.setText(serviceName);


        // Mode 0 is MODE_PRIVATE; "0" is returned for the token and id when nothing has been
        // stored under those keys.
        preferences = getSharedPreferences("userinfo", 0);

        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        Log.e("** service id", serviceId);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TASK with NEW_TASK starts the companies screen in a fresh task, removing
                // this screen from the back stack, so it needs the bills extras again.
                Intent intent = new Intent(GeneralFacilitiesEnquiry.this, GeneralFacilitiesCompanies.class);
                intent.putExtra("billsID", billsID);
                intent.putExtra("billsName", billsName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // check for internet connection
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // Only an empty field is rejected; a value of spaces passes and is sent as is.
                    if (edit_num.getText().toString().isEmpty()) {
                        Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {

                        // Locking the field and button keeps a second tap from sending a duplicate
                        // request; the response and error handlers re-enable them.
                        edit_num.setEnabled(false);
                        btn_enquiry.setClickable(false);
                        progressDialog.ShowProgressDialog(true);

                        getInvoice(edit_num.getText().toString(), serviceId);

                    }


                } else {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    // **** helper methods ****
    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration, so resource lookups
        // use the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // With no saved choice the app falls back to "ar".
        return prefs.getString("key_lang", "ar");
    }

    private void getInvoice(String number, String sirvID) {

        // A failed put is only logged; the request is still sent with whatever fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", billsID);
            jsonObject.put("Phone", number);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
        }

        // sirvID is appended directly as a query value without encoding.
        String loginUrl = "https://service-host.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + sirvID;


        // Volley delivers both callbacks on the main thread, so they can touch views and show
        // toasts directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, loginUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                try {

                    // A missing "Response" or "Message" key throws JSONException, which lands in
                    // the catch below and shows the try-again toast.
                    String res = response.getString("Response");
                    String msg = response.getString("Message");


                    // Three outcomes: "Success" opens the pay screen, "Error" is split by message,
                    // and any other value is shown as a toast.
                    if (res.equals("Success")) {

                        String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");

                        String CustomerName = response.getString("CustomerName");
                        String ServiceCost = response.getString("ServiceCost");
                        // getBoolean also accepts the strings "true" and "false"; any other value
                        // throws and is handled by the catch.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");


                        // Every field read above is forwarded, together with the entered number,
                        // title, service id and bills data the pay screen needs.
                        Intent intent = new Intent(GeneralFacilitiesEnquiry.this, GeneralFacilitiesPay.class);

                        intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("CustomerName", CustomerName);
                        intent.putExtra("ServiceCost", ServiceCost);
                        intent.putExtra("BalancePayable", BalancePayable);

                        intent.putExtra("number",number);

                        intent.putExtra("title",serviceName);
                        intent.putExtra("serviceId",sirvID);

                        intent.putExtra("billsID",billsID);
                        intent.putExtra("billsName",billsName);

                        startActivity(intent);

                        // This activity is not finished, so it stays under the pay screen; the
                        // input is unlocked for when the user returns.
                        progressDialog.HideProgressDialog();
                        edit_num.setEnabled(true);
                        btn_enquiry.setClickable(true);


                    } else if (res.equals("Error")) {

                        // The comparison is exact, trailing space included; any other error
                        // message falls through to the toast branch.
                        if (msg.equals("Invalied SecretKey ")) {

                            // Overwrites the stored token, user id and credit, so the old session
                            // is no longer used, then opens Login.
                            preferences = getSharedPreferences("userinfo", 0);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(GeneralFacilitiesEnquiry.this, Login.class);
                            startActivity(intent);


                            progressDialog.HideProgressDialog();

                        } else {
                            Toast.makeText(GeneralFacilitiesEnquiry.this, msg, Toast.LENGTH_LONG).show();

                            progressDialog.HideProgressDialog();
                            edit_num.setEnabled(true);
                            btn_enquiry.setClickable(true);

                        }


                    } else {
                        Toast.makeText(GeneralFacilitiesEnquiry.this, msg, Toast.LENGTH_LONG).show();

                        progressDialog.HideProgressDialog();
                        edit_num.setEnabled(true);
                        btn_enquiry.setClickable(true);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());

                    progressDialog.HideProgressDialog();
                    edit_num.setEnabled(true);
                    btn_enquiry.setClickable(true);
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());

                edit_num.setEnabled(true);
                btn_enquiry.setClickable(true);

                progressDialog.HideProgressDialog();
                // Exact class comparison: a timeout shows the not-connected message, a server
                // error the error message, and any other failure the try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Volley's DefaultRetryPolicy arguments are a 50000 ms timeout, a retry count of -1 that
        // leaves no retry after the first attempt, and a backoff multiplier of 0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));

        // Adding to the queue starts the asynchronous request; getInvoice returns at once and the
        // result arrives in the callbacks above.
        requestQueue.add(jsonObjectRequest);


    }


}
