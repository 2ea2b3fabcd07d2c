/*
 * Lets an agent look up a customer's bill for one fixed service by phone number, and on success
 * hands the returned figures to BeinSportPay. onCreate applies the stored language before
 * inflating the layout. init then binds the views, and assign loads the session token and agent id
 * from the "userinfo" preferences. onClick wires the back arrow and the inquiry button, which
 * posts a JSON request through a Volley queue built on SecureConnection's socket factory. The
 * response callbacks close the progress dialog and re-enable the button, or clear the stored
 * session when the server rejects the key.
 */
package com.drarevel.tecnostar.activities.Channels;

import android.content.Context;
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
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BeinSportInquiry extends AppCompatActivity {
    Toolbar toolbar;
    RequestQueue requestQueue;
    TextView channel_name;

    SharedPreferences preferences;
    EditText textView_phone;
    Button btn_inquiry;


    progressDialog progressDialog;
    /**
     * Session values are read once in assign and fall back to "0" when the preference is missing;
     * the request sends them as AgentId and SecretKey.
     */
    String token;
    String userID;
    /**
     * Header text, which is also forwarded to the payment screen as "title".
     */
    String titles;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, so that the layout is inflated with the strings and
        // direction of the stored language.
        loadLanguage();
        setContentView(R.layout.activity_bein_sport_inquiry);
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_internet_bill);
        textView_phone = findViewById(R.id.phoneNum_Bein);
        btn_inquiry = findViewById(R.id.show_res_Bein);
        channel_name = findViewById(R.id.channel_name);
        // assign uses toolbar and channel_name, so the views must be bound before it runs.
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        // Each activity instance builds its own queue over an HurlStack that uses
        // SecureConnection's socket factory; onDestroy stops this queue.
        requestQueue = Volley.newRequestQueue(this,
                new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only the code "en" gets the left arrow; every other code, including the default "ar",
        // gets the right arrow used for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        titles=getResources().getString(R.string.beinSport);
        channel_name.setText(titles);

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BeinSportInquiry.this, Home.class);
                // Clearing the task makes Home the only activity, instead of returning along the
                // back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, then that the phone field is not empty. Only when
                // both pass is the dialog shown and the button disabled, which blocks a second
                // request until a callback re-enables it.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (textView_phone.getText().toString().isEmpty()) {
                        Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog.ShowProgressDialog(false);
                        btn_inquiry.setClickable(false);
                        // 127 is the beIN Sport service id
                        inquiry("127");
                    }

                } else {
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // Locale.setDefault changes default formatting for the whole process, while
        // updateConfiguration applies the language to this activity's resources.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }


    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language was ever stored.
        return preferences.getString("key_lang", "ar");
    }

    private void inquiry(final String serviceID) {

        // Request body for the inquiry; CustomerPhone is always sent empty.
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceID);
            object.put("Phone", textView_phone.getText().toString());
            object.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", "" + e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example//api/v2/InqueryMobServices/GetInvoce", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {
                    Log.e("** response inquiry", response.toString());
                    // Both keys are required. A missing key throws JSONException, which the catch
                    // below handles by re-enabling the button and showing a retry toast.
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");

                    // Only the exact strings "Success" and "Error" get their own handling. Any
                    // other value just ends the pending inquiry.
                    if (Response.equals("Success")) {
                        String Amount = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        String LasttCredit = response.getString("LasttCredit");
                        // A missing or non-boolean BalancePayable also throws into the catch, so
                        // no partial data is forwarded.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");

                        String ServiceType = response.getString("ServiceType");
                        String ProgramName = response.getString("ProgramName");
                        String Description = response.getString("Description");

                        // The payment screen receives every figure as a string, plus the phone,
                        // service id and title; mobNum, To and From are passed empty.
                        Intent i = new Intent(BeinSportInquiry.this, BeinSportPay.class);
                        i.putExtra("Amount",Amount);
                        i.putExtra("ServiceCost",ServiceCost);
                        i.putExtra("Commission",Commission);
                        i.putExtra("EndUserPay",EndUserPay);
                        i.putExtra("EndUserPay",EndUserPay);
                        i.putExtra("WillBeDeducted",WillBeDeducted);
                        i.putExtra("LasttCredit",LasttCredit);
                        i.putExtra("phone",textView_phone.getText().toString());
                        i.putExtra("serviceID",serviceID);
                        i.putExtra("title",titles);
                        i.putExtra("BalancePayable", BalancePayable);
                        i.putExtra("mobNum","");
                        i.putExtra("To","");
                        i.putExtra("From","");

                        i.putExtra("ServiceType", ServiceType);
                        i.putExtra("ProgramName", ProgramName);
                        i.putExtra("Description", Description);
                        // The task is cleared, so this inquiry screen leaves the back stack; that
                        // is why the button is not re-enabled on this path.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        progressDialog.HideProgressDialog();

                    } else if (Response.equals("Error")) {

                        // The message is compared as an exact string; any other error message is
                        // shown to the user as a toast.
                        if (Message.equals("Invalied SecretKey")) {
                            // Session expired: wipe stored credentials and go back to login
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // The token and id are overwritten with "x" and the credit with "0"
                            // rather than removed, and Login then opens on a fresh task.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(BeinSportInquiry.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(BeinSportInquiry.this, Message, Toast.LENGTH_LONG).show();

                        }
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    } else {
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    btn_inquiry.setClickable(true);
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.e("** err Json", "" + e.toString());

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.HideProgressDialog();
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry", "" + error.toString());
                // The class is compared exactly, so a subclass of TimeoutError or ServerError gets
                // the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Each attempt gets 30 seconds. With a retry count of -1, Volley's attempt check (current
        // count at most max) fails at the first timeout, so the request is not resent, and the 0
        // multiplier means no backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1,
                0.0F));

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before assign ran. Stopping the queue halts
        // its dispatchers, so queued requests are not processed after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

}
