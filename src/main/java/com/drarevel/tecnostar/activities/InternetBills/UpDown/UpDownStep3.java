/*
 * Lets the user pick ADSL speed, limitation and duration from lists sent by the previous step,
 * then posts those choices with the promotion and agent credentials to the step-three endpoint.
 * onCreate sets the locale and inflates the layout, then init → assign → getIntentData →
 * setSpinnerData fill three spinners. Each spinner is backed by a pair of parallel lists: one of
 * display keys and one of Promotion key/value objects in the same order. The details button maps
 * each selection back to its Value, rejects placeholder "-1" values, and calls getStep3. A 200
 * reply carries dates and invoice figures to PayUpDown, while 503 overwrites credentials and opens
 * Login.
 */
package com.drarevel.tecnostar.activities.InternetBills.UpDown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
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
import com.drarevel.tecnostar.activities.InternetBills.Internet_bills_categories;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.CustomSpinnerAdapter;
import com.drarevel.tecnostar.model.Promotion;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDownStep3 extends AppCompatActivity {
    Locale locale;
    Toolbar toolbar;
    Spinner spinnerDuration, spinnerLimitation, spinnerSpeed;
    Button btnDetails;
    TextView textViewPromotion;
    com.drarevel.tecnostar.model.progressDialog progressDialog;
    RequestQueue requestQueue;
    String token;
    api api;
    SharedPreferences preferences;

    /**
     * Customer and promotion fields come from the UpDownStep2 intent; valuePromotion is sent to
     * the server, and keyPromotion is only displayed.
     */
    String userID, CustomerName, CustomerPhone, AccountNumber, valuePromotion, keyPromotion;
    /**
     * Promotion lists hold each option's Key and Value in spinner order, so a selected position
     * indexes straight into them.
     */
    ArrayList<Promotion> arrayListDuration;
    ArrayList<Promotion> arrayListLimit;
    ArrayList<Promotion> arrayListSpeed;

    /**
     * Key-only lists feed the spinner adapters; they hold the same entries, in the same order, as
     * the Promotion lists above.
     */
    ArrayList<String> arraytDuration;
    ArrayList<String> arraySpeed;
    ArrayList<String> arrayLimit;

    /**
     * Values, not keys, of the chosen options; the details button sets them, and getStep3 and the
     * PayUpDown intent read them.
     */
    String selectedDuration, selectedSpeed, selectedLimit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_up_down_step3);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // The queue is null if onCreate never reached assign, hence the check before stopping it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_upDown);
        spinnerDuration = findViewById(R.id.spiner_duration);
        spinnerLimitation = findViewById(R.id.spiner_limit);
        spinnerSpeed = findViewById(R.id.spiner_speed);
        btnDetails = findViewById(R.id.details_step);
        textViewPromotion = findViewById(R.id.valuePromotion);
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection
                .createSslSocketFactory()));
        api = new api(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        // Defaults of "0" are used when nothing is stored; both go into the step-three body as
        // AgentId and Secretkey.
        userID = preferences.getString("userid", "0");

        if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        getIntentData();
    }

    private void getIntentData() {
        CustomerPhone = getIntent().getStringExtra("CustomerPhone");
        CustomerName = getIntent().getStringExtra("CustomerName");
        keyPromotion = getIntent().getStringExtra("keyPromotion");
        valuePromotion = getIntent().getStringExtra("valuePromotion");
        AccountNumber = getIntent().getStringExtra("AccountNumber");

        Log.e("*** pre", keyPromotion);
        // The promotion's display Key is shown, while its Value is what getStep3 sends.
        textViewPromotion.setText(keyPromotion);
        setSpinnerData();
    }

    private void setSpinnerData() {

        try {
            // Unlike the promotion list in UpDownStep2, no entry is skipped here: index i of the
            // JSON array becomes position i in both lists, which the details button relies on.
            JSONArray array = new JSONArray(getIntent().getStringExtra("Adsl_Speed"));
            Log.e("** Adsl_Speed", array.toString());
            arrayListSpeed = new ArrayList<>(array.length());
            arraySpeed = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                Promotion promotion = new Promotion();
                JSONObject jsonObject = (JSONObject) array.get(i);
                promotion.setKey(jsonObject.getString("Key"));
                promotion.setValue(jsonObject.getString("Value"));
                arrayListSpeed.add(promotion);
                arraySpeed.add(jsonObject.getString("Key"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err", e.toString());

        }

        // The spinner shows only the Key strings; the parallel Promotion list supplies the Value
        // for the same position.
        CustomSpinnerAdapter speedAdapter = new CustomSpinnerAdapter(this, arraySpeed);
        spinnerSpeed.setAdapter(speedAdapter);

        try {
            // Same pattern for the limitation options, read from the Adsl_Limitation extra.
            JSONArray array = new JSONArray(getIntent().getStringExtra("Adsl_Limitation"));
            arrayListLimit = new ArrayList<>(array.length());
            arrayLimit = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                Promotion promotion = new Promotion();
                JSONObject jsonObject = (JSONObject) array.get(i);
                promotion.setKey(jsonObject.getString("Key"));
                promotion.setValue(jsonObject.getString("Value"));
                arrayListLimit.add(promotion);
                arrayLimit.add(jsonObject.getString("Key"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomSpinnerAdapter limitAdapter = new CustomSpinnerAdapter(this, arrayLimit);
        spinnerLimitation.setAdapter(limitAdapter);

        try {
            // Same pattern for the duration options, read from the Adsl_Duration extra.
            JSONArray array = new JSONArray(getIntent().getStringExtra("Adsl_Duration"));
            arrayListDuration = new ArrayList<>(array.length());
            arraytDuration = new ArrayList<>(array.length());

            for (int i = 0; i < array.length(); i++) {
                Promotion promotion = new Promotion();
                JSONObject jsonObject = (JSONObject) array.get(i);
                promotion.setKey(jsonObject.getString("Key"));
                promotion.setValue(jsonObject.getString("Value"));
                arrayListDuration.add(promotion);
                arraytDuration.add(jsonObject.getString("Key"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomSpinnerAdapter durationAdapter = new CustomSpinnerAdapter(this, arraytDuration);
        spinnerDuration.setAdapter(durationAdapter);

        Log.e("** Adsl_Speed", arraySpeed.toString());
        Log.e("** Adsl_Limitation", arrayLimit.toString());
        Log.e("** Adsl_Duration", arraytDuration.toString());

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves the whole up/down flow for the bills category screen in a fresh task
                // instead of returning to step two.
                Intent intent = new Intent(UpDownStep3.this, Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The selected item id is turned into a string, parsed back to an int, and
                    // used as an index into the Promotion list, which assumes
                    // CustomSpinnerAdapter's item id equals the position. For example, picking the
                    // third duration (id 2) takes arrayListDuration.get(2).getValue().
                    selectedDuration = arrayListDuration.get(Integer.parseInt(spinnerDuration.getSelectedItemId()+"")).getValue();
                    selectedLimit = arrayListLimit.get(Integer.parseInt(spinnerLimitation.getSelectedItemId()+"")).getValue();
                    selectedSpeed = arrayListSpeed.get(Integer.parseInt(spinnerSpeed.getSelectedItemId()+"")).getValue();

                    // "-1" marks the placeholder entry of a spinner
                    if (selectedDuration.equals("-1")){
                        // Checks run in the order duration, limitation, speed, so only the first
                        // unset choice is reported and no request is sent.
                        Toast.makeText(UpDownStep3.this, getResources().getString(R.string.NoSelectedDuration), Toast.LENGTH_LONG).show();
                    }else if (selectedLimit.equals("-1")){
                        Toast.makeText(UpDownStep3.this, getResources().getString(R.string.NoSelectedLimit), Toast.LENGTH_LONG).show();
                    }else if (selectedSpeed.equals("-1")){
                        Toast.makeText(UpDownStep3.this, getResources().getString(R.string.NoSelectedSpeed), Toast.LENGTH_LONG).show();
                    }
                    else {
                        progressDialog.ShowProgressDialog(false);
                        getStep3();
                    }

                } else {
                    Toast.makeText(UpDownStep3.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Reads the language code from the "lang" preferences, defaulting to "ar"; both loadLanguage
     * and assign call it.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

    private void getStep3() {
        // The step-two body is extended with the three selected Values, and the promotion Value
        // from the intent is sent again.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerPhone", CustomerPhone);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Secretkey", token);
            jsonObject.put("PromotionValue", valuePromotion);
            jsonObject.put("Adsl_Duration", selectedDuration);
            jsonObject.put("Adsl_Limitation",selectedLimit);
            jsonObject.put("Adsl_Speed", selectedSpeed);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing-service.example//api/UpgradDowngrad/GetStep3", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                String RequestState, Message;
                String StartDate, EndDate, Commission, EndUserPay,
                        AmountInServiceProvider, ServiceCost;
                Boolean BalancePayable;
                JSONObject jsonObjectInvoiceDetails;
                try {
                    JSONObject jsonObjectRes = response.getJSONObject("Response");
                    RequestState = jsonObjectRes.getString("RequestState");
                    Message = jsonObjectRes.getString("Message");

                    // A 200 reply must include StartDate, EndDate and an InvoiceDetails object
                    // with four string fields and a boolean BalancePayable; a missing one throws
                    // into the catch below before any navigation.
                    if (RequestState.equals("200")) {
                        StartDate = response.getString("StartDate");
                        EndDate = response.getString("EndDate");
                        jsonObjectInvoiceDetails = response.getJSONObject("InvoiceDetails");
                        ServiceCost = jsonObjectInvoiceDetails.getString("ServiceCost");
                        Commission = jsonObjectInvoiceDetails.getString("Commission");
                        EndUserPay = jsonObjectInvoiceDetails.getString("EndUserPay");
                        AmountInServiceProvider = jsonObjectInvoiceDetails.getString("AmountInServiceProvider");
                        BalancePayable = jsonObjectInvoiceDetails.getBoolean("BalancePayable");

                        Intent intent = new Intent(UpDownStep3.this, PayUpDown.class);
                        intent.putExtra("StartDate", StartDate);
                        intent.putExtra("EndDate", EndDate);
                        intent.putExtra("ServiceCost", ServiceCost);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                        intent.putExtra("BalancePayable", BalancePayable);
                        // Customer fields and the selected Values are forwarded under valueSpeed,
                        // valueDuration and valueLimit; keyPromotion is not passed on.
                        intent.putExtra("CustomerName", CustomerName);
                        intent.putExtra("CustomerPhone", CustomerPhone);
                        intent.putExtra("AccountNumber", AccountNumber);
                        intent.putExtra("valuePromotion", valuePromotion);
                        intent.putExtra("valueSpeed", selectedSpeed);
                        intent.putExtra("valueDuration", selectedDuration);
                        intent.putExtra("valueLimit", selectedLimit);

                        // Clearing the task means Back from PayUpDown cannot return to this
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }else if (RequestState.equals("503")) {
                        // session expired: clear credentials and go back to login
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        // Same sign-out as step two: the token and id become "x" and credit
                        // becomes "0", and Login then opens in a fresh task.
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent intent = new Intent(UpDownStep3.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(UpDownStep3.this, Message, Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();

                    }

                } catch (JSONException e) {
                    // A malformed or incomplete reply lands here; the dialog is hidden and a
                    // generic retry message shown.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    Toast.makeText(UpDownStep3.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                Log.e("** err step3", error.toString());
                // Exact class equality is used, so subclasses of TimeoutError or ServerError fall
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UpDownStep3.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UpDownStep3.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpDownStep3.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Timeout of 50 seconds, ten more than step two; a negative retry count gives
        // DefaultRetryPolicy no retries, and the zero multiplier keeps the timeout fixed.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0f));

        requestQueue.add(jsonObjectRequest);
    }
}
