/*
 * Collects a governorate code, phone number and amount, posts them as one JSON inquiry over a
 * Volley queue, and on a "Success" reply starts Internet_bills_pay with the reply's figures.
 * onCreate applies the stored language first, then init finds the views and assign builds the
 * queue and loads the agent id, key and credit from the "userinfo" preferences. The click handler
 * and inquiry rely on those fields, so init must run before onClick. The inquiry button stays
 * unclickable while a request is out and is made clickable again on each reply path except
 * success, which clears the task. A rejected key overwrites the stored login and opens Login.
 */
package com.drarevel.tecnostar.activities.InternetBills;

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

public class InquiryOrangeDSL extends AppCompatActivity {
    TextView t_credit, title;
    EditText textView_gov, textView_phone, textView_amount;
    Button btn_inquiry;
    Toolbar toolbar;
    /**
     * token, userID and credit are filled once in assign from preferences and default to "0" when
     * a key is absent; token and userID go into each inquiry body, while credit is only shown.
     */
    String token, userID, credit = "", titles;
    SharedPreferences preferences;
    RequestQueue requestQueue;
    progressDialog progressDialog;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the chosen locale's strings
        // and resources.
        loadLanguage();
        setContentView(R.layout.activity_internet_orange_dsl);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // The check covers a destroy that happens before assign has built the queue; stop() halts
        // the queue's dispatcher threads so it stops processing queued requests for this finished
        // activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_internet_bill);
        t_credit = findViewById(R.id.creditUser_I);
        title = findViewById(R.id.toolbar_title);
        textView_gov = findViewById(R.id.govern_code);
        textView_phone = findViewById(R.id.tel_num);
        textView_amount = findViewById(R.id.amountOrange);
        btn_inquiry = findViewById(R.id.show_res);
        assign();
    }//       INIT

    private void assign() {
        progressDialog = new progressDialog(this);
        // The queue sends over a HurlStack whose sockets come from SecureConnection's factory; the
        // null first argument means no URL rewriter is applied.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        t_credit.setText(credit);
        // Only the exact code "en" gets the left arrow; any other stored code, including the "ar"
        // default, gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // The caller's "title" extra is shown in the toolbar and later forwarded to the pay screen
        // as "Title"; a missing extra leaves the title text null.
        titles = getIntent().getStringExtra("title");
        title.setText(titles);
    }// ASSIGN

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InquiryOrangeDSL.this, Internet_bills_categories.class);
                // NEW_TASK with CLEAR_TASK makes the categories screen the root of a fresh task,
                // so this activity is finished and Back does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(InquiryOrangeDSL.this.getApplicationContext()).isOnline()) {
                    // Only emptiness is checked here; the amount text is not parsed and goes to
                    // the server exactly as typed.
                    if (!textView_amount.getText().toString().isEmpty() && !textView_gov.getText().toString().isEmpty() && !textView_phone.getText().toString().isEmpty()) {
                        progressDialog.ShowProgressDialog(false);
                        // Blocks repeat taps while the inquiry is out; the error listener and the
                        // non-success reply branches make the button clickable again.
                        btn_inquiry.setClickable(false);
                        // The service id is fixed for this screen and is passed together with the
                        // amount text.
                        inquiry("31", textView_amount.getText().toString());
                    }//validation data
                    else
                        Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }///internet
                else
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }///ONLCICK

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        // Changing both the default locale and the resources configuration makes later getString
        // calls and inflated views use the stored language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }//LOAD LANGUAGE

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been stored.
        return sharedPreferences.getString("key_lang", "ar");
    }//GET LANG CODE

    /**
     * Posts one inquiry. The phone and governorate are read from the fields at call time, and the
     * amount comes in as an argument. This call uses the request queue field built in assign.
     */
    private void inquiry(String serviceID, String amount) {

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", serviceID);
            // The server gets one combined field: governorate "02" and phone "12345678" are sent
            // as "02-12345678". CustomerPhone is sent empty.
            jsonObject.put("Phone", textView_gov.getText().toString() + "-" + textView_phone.getText().toString());
            jsonObject.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        // The amount is appended to the query string as typed, so an amount of "150" ends the URL
        // with "=150".
        String url = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount;
        // Volley calls both listeners on the main thread, which is why they can touch the views
        // and start activities directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // getString throws when a key is missing, so a reply without "Response" or
                    // "Message" goes straight to the catch block whatever its status; "Message" is
                    // required even on success.
                    String responseStatus = response.getString("Response");
                    String message = response.getString("Message");
                    // "Success" and "Error" are handled below. Any other status only hides the
                    // dialog and re-enables the button.
                    if (responseStatus.equals("Success")) {
                        String amountInServiceProvider = response.getString("AmountInServiceProvider");
                        String serviceCost = response.getString("ServiceCost");
                        String commission = response.getString("Commission");
                        String endUserPay = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        String LasttCredit = response.getString("LasttCredit");
                        // getBoolean accepts a JSON boolean or the strings "true" and "false"; any
                        // other value throws into the catch block.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");

                        Intent intent = new Intent(InquiryOrangeDSL.this, Internet_bills_pay.class);
                        intent.putExtra("Amount", amountInServiceProvider);
                        intent.putExtra("ServiceCost", serviceCost);
                        intent.putExtra("Commission", commission);
                        intent.putExtra("EndUserPay", endUserPay);
                        intent.putExtra("EndUserPay", endUserPay);
                        intent.putExtra("WillBeDeducted", WillBeDeducted);
                        intent.putExtra("LasttCredit", LasttCredit);
                        // InquiryVodafoneDsl fills this same set of keys, with Name set to the
                        // typed client name and gov left empty.
                        intent.putExtra("Name", "");
                        // phone and gov are read from the fields when the reply arrives, so edits
                        // made while waiting change these extras but not what was sent.
                        intent.putExtra("phone", textView_phone.getText().toString());
                        intent.putExtra("gov", textView_gov.getText().toString());
                        intent.putExtra("serviceID", serviceID);
                        intent.putExtra("Title", titles);
                        intent.putExtra("BalancePayable", BalancePayable);
                        intent.putExtra("mobNum", "");
                        intent.putExtra("To", "");
                        intent.putExtra("From", "");
                        // The task is cleared, so the button is not made clickable again on this
                        // path.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        progressDialog.HideProgressDialog();
                    }/// SUCCESS
                    else if (responseStatus.equals("Error")) {
                        // Only this exact message text counts as a rejected key; any other Error
                        // message is shown to the user as a long toast.
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Each key is written with its own edit and apply; the token and id
                            // become "x" and credit "0", replacing the stored login before Login
                            // starts.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(InquiryOrangeDSL.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else
                            Toast.makeText(InquiryOrangeDSL.this, message, Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }///ERROR
                    else {
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    btn_inquiry.setClickable(true);
                    // Unlike InquiryVodafoneDsl, a malformed or incomplete reply here also shows
                    // the try-again toast.
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.e("** err Json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry", error.toString());
                // Classes are compared exactly, so subclasses do not match: Volley's ClientError,
                // raised for 4xx replies, extends ServerError but lands in the last branch.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // 30000 is the socket timeout in milliseconds; with a retry count below one, Volley gives
        // up after the first timeout instead of resending, and the 0 multiplier would leave the
        // timeout unchanged on any retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }
}
