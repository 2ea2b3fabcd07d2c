/*
 * First step of an upgrade/downgrade flow: it takes a governorate code and a phone number, posts
 * them with the agent id and token, and on success passes the customer data to UpDownStep2.
 * onCreate applies the saved locale, and init binds the views and calls assign to build the
 * request queue, load credentials and fetch credit. onClick then wires the button and the toolbar.
 * The button is disabled while a request is in flight and re-enabled on each failure path. Success
 * and session expiry instead leave for a new task, and onDestroy stops the queue.
 */
package com.drarevel.tecnostar.activities.InternetBills.UpDown;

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
import com.drarevel.tecnostar.activities.InternetBills.Internet_bills_categories;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDownStep1 extends AppCompatActivity {
    SharedPreferences preferences;
    progressDialog progressDialog;
    api api;
    RequestQueue requestQueue;
    EditText editText_gov, editText_tele;
    TextView textView_credit;
    /**
     * valuePhone is built from valueGov and valueTele on each button press and passed on to
     * UpDownStep2.
     */
    String valueGov, valueTele, valuePhone, token, userID;
    Button btn_showRes;
    Locale locale;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_up_down_step1);

        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads when the screen goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar=findViewById(R.id.toolbarUp);
        editText_gov = (EditText) findViewById(R.id.govern_codeUp);
        editText_tele = (EditText) findViewById(R.id.tel_numUp);
        btn_showRes = (Button) findViewById(R.id.show_resUp);
        textView_credit = (TextView)findViewById(R.id.creditUser_I);
       assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        // Every request on this queue goes through HurlStack with no URL rewriter and the socket
        // factory supplied by SecureConnection.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        api = new api(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Credit is fetched only when AppStatus reports a connection; otherwise the credit view
        // keeps its layout value.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            api.getCredit(userID, token,textView_credit);
        }
        // Here the test is on "ar": Arabic gets the right arrow and every other code gets the left
        // one.
        if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
    }

    private void onClick() {
        btn_showRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Both fields must be non-empty; whitespace-only input still passes this
                    // check.
                    if (!editText_gov.getText().toString().isEmpty() && !editText_tele.getText().toString().isEmpty()) {
                        // Blocks a second tap from sending a duplicate request while this one is
                        // pending.
                        btn_showRes.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        valueGov = editText_gov.getText().toString();
                        valueTele = editText_tele.getText().toString();
                        // A governorate "02" and a number "12345678" give "02-12345678".
                        valuePhone = valueGov + "-" + valueTele;
                        getStep1(valuePhone);


                    } else {
                        Toast.makeText(UpDownStep1.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UpDownStep1.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

                }
            }
        });
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Back returns to the category list as the root of a new task.
              Intent intent = new Intent(UpDownStep1.this,Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
          }
      });
    }

    /**
     * @param valuePhone customer phone as governorate code and number joined by "-"
     */
    private void getStep1(final String valuePhone) {
        // If a put fails, the exception is only printed and the request is still sent with
        // whatever fields were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerPhone", valuePhone);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Secretkey", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/UpgradDowngrad/GetStep1", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response step1", response.toString());
                try {
                    // The status and message sit under the nested "Response" object, while the
                    // customer fields read below are at the top level of the reply.
                    JSONObject responseValues = response.getJSONObject("Response");
                    String requestState = responseValues.getString("RequestState");
                    String message = responseValues.getString("Message");

                    // The state is compared as a string, so only the exact text "200" counts as
                    // success.
                    if (requestState.equals("200")) {
                        String customerName = response.getString("CustomerName");
                        String accountnumber = response.getString("AccountNumber");
                        // A missing name, account number or promotions array throws JSONException,
                        // which lands in the catch below.
                        JSONArray promotions =response.getJSONArray("Promotions");

                        Intent i = new Intent(UpDownStep1.this, UpDownStep2.class);
                        i.putExtra("CustomerName", customerName);
                        i.putExtra("CustomerPhone", valuePhone);
                        i.putExtra("AccountNumber",accountnumber);
                        // The promotions array is passed as its JSON text, so the next screen has
                        // to parse it back.
                        i.putExtra("ArrayPromotions",promotions.toString());

                        // The new task replaces this screen, which is why the button is not
                        // re-enabled on this path.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        progressDialog.HideProgressDialog();
                    }  else if (requestState.equals("503")) {
                        // State "503" overwrites the token and user id with "x" and the credit
                        // with "0", then opens Login in a new task.
                        preferences = UpDownStep1.this.getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent i = new Intent(UpDownStep1.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else {
                        // Any other state shows the server's message and lets the user try again.
                        Toast.makeText(UpDownStep1.this, message, Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();
                        btn_showRes.setClickable(true);
                    }


                } catch (JSONException e) {
                    // Reached when the reply lacks an expected key or has the wrong type; the user
                    // gets the generic retry message.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    btn_showRes.setClickable(true);
                    Toast.makeText(UpDownStep1.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_showRes.setClickable(true);
                Log.e("** err inquiry", error.toString());
                // The exact class is compared, so a subclass of these errors falls through to the
                // generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UpDownStep1.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UpDownStep1.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpDownStep1.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Allows 40 seconds per attempt; with a retry count of -1 and no backoff, Volley makes no
        // further attempt after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(request);
    }

    /**
     * Same locale setup as in Internet_bills_categories, and it must run before setContentView.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {    // language the user chose last, Arabic by default
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String lang = preferences.getString("key_lang", "ar");
        return lang;
    }
}
