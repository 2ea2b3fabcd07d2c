/*
 * Shows the promotions passed in as a JSON string, lets the user pick one, and posts that choice
 * with the customer phone and stored agent credentials to the step-two endpoint. onCreate applies
 * the saved language and inflates the layout. It then runs init → assign → getIntentData →
 * setPromotion, so the views exist before the adapter is attached. The adapter calls back
 * clikPromo, which checks connectivity and starts getStep2. A 200 reply forwards speed, limitation
 * and duration arrays to UpDownStep3, a 503 reply overwrites the stored credentials and opens
 * Login, and any other state shows the server message.
 */
package com.drarevel.tecnostar.activities.InternetBills.UpDown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.tecnostar.adapter.adapter_promotion;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Promotion;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDownStep2 extends AppCompatActivity implements adapter_promotion.clickPromotion {
    Locale locale;
    Toolbar toolbar;
    RecyclerView recyclePremotion;

    adapter_promotion adapter_promotion;
    ArrayList<Promotion> promotionArrayList;
    com.drarevel.tecnostar.model.progressDialog progressDialog;
    RequestQueue requestQueue;
    /**
     * Agent secret read from the "userinfo" preferences; it is "0" when nothing is stored, and it
     * is sent as Secretkey in the step-two body.
     */
    String token;
    api api;
    SharedPreferences preferences;

    /**
     * The customer fields come only from the launching intent and are handed on unchanged to
     * UpDownStep3; each is null if its extra is absent.
     */
    String userID, CustomerName, CustomerPhone, AccountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout inflates with the strings
        // and layout direction of the saved language.
        loadLanguage();
        setContentView(R.layout.activity_up_down_step2);
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_upDown);
        recyclePremotion = findViewById(R.id.recyclePremotion);
        assign();
    }


    private void assign() {
        progressDialog = new progressDialog(UpDownStep2.this);
          // Each screen builds its own queue over a HurlStack that uses the socket factory from
          // SecureConnection; onDestroy stops it.
          requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection
                .  createSslSocketFactory()));
        api = new api(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Because getLangCode falls back to "ar", a first run with no saved language also gets the
        // right-pointing back arrow used for right-to-left layout.
        if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }

        getIntentData();
    }

    private void getIntentData() {
        CustomerName = getIntent().getStringExtra("CustomerName");
        AccountNumber = getIntent().getStringExtra("AccountNumber");
        CustomerPhone = getIntent().getStringExtra("CustomerPhone");
        setPromotion();
    }

    private void setPromotion() {
        try {
            // Every element must be an object with string Key and Value. A malformed entry throws
            // JSONException, which jumps past the adapter setup below, so the list is never shown.
            // For example, three valid entries yield two Promotion rows.
            JSONArray array = new JSONArray(getIntent().getStringExtra("ArrayPromotions"));
            promotionArrayList = new ArrayList<>(array.length());

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);


                // the first entry is skipped
                if (i != 0) {
                    Promotion promotion = new Promotion();
                    promotion.setKey(jsonObject.getString("Key"));
                    promotion.setValue(jsonObject.getString("Value"));
                    promotionArrayList.add(promotion);
                }

            }

            adapter_promotion = new adapter_promotion(promotionArrayList, this);
            // The adapter reports taps through clikPromo on this activity, passing the promotion's
            // Value and Key.
            adapter_promotion.setListener(this);
            recyclePremotion.setLayoutManager(new LinearLayoutManager(this));
            recyclePremotion.setAdapter(adapter_promotion);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpDownStep2.this, UpDownStep1.class);
                // CLEAR_TASK together with NEW_TASK empties the current task, so step one becomes
                // its only activity and Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is private to this activity, so its dispatchers are stopped when the screen is
        // destroyed.
        requestQueue.stop();
    }

    @Override
    public void clikPromo(String valuePromotion, String KeyPromotion) {
        // The dialog is shown only when a request will actually be sent; every reply path of
        // getStep2 except the 503 redirect hides it again.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progressDialog.ShowProgressDialog(true);
            getStep2(valuePromotion, KeyPromotion);
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }

    }

    private void getStep2(String valuePromotion, String KeyPromotion) {
        // The body carries the customer phone, the stored agent id and secret, and the chosen
        // promotion's Value; the Key is not sent but is passed on to the next screen.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerPhone", CustomerPhone);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Secretkey", token);
            jsonObject.put("PromotionValue", valuePromotion);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing-service.example//api/UpgradDowngrad/GetStep2", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("** response step2", response.toString());

                try {
                    JSONObject jsonObjectRes = response.getJSONObject("Response");
                    // getString also converts a numeric RequestState to text, so either 200 or
                    // "200" matches below.
                    String RequestState = jsonObjectRes.getString("RequestState");

                    String Message = jsonObjectRes.getString("Message");

                    if (RequestState.equals("200")) {

                        // The three arrays travel as JSON text in the intent extras; UpDownStep3
                        // parses them back into its spinners.
                        JSONArray jsonArraySpeed = response.getJSONArray("Adsl_Speed");
                        JSONArray jsonArrayLimit = response.getJSONArray("Adsl_Limitation");
                        JSONArray jsonArrayDuration = response.getJSONArray("Adsl_Duration");

                        Intent intent = new Intent(UpDownStep2.this, UpDownStep3.class);
                        intent.putExtra("Adsl_Speed", jsonArraySpeed.toString());
                        intent.putExtra("Adsl_Limitation", jsonArrayLimit.toString());
                        intent.putExtra("Adsl_Duration", jsonArrayDuration.toString());
                        intent.putExtra("CustomerName", CustomerName);
                        intent.putExtra("CustomerPhone", CustomerPhone);
                        intent.putExtra("AccountNumber", AccountNumber);
                        intent.putExtra("valuePromotion", valuePromotion);
                        intent.putExtra("keyPromotion", KeyPromotion);
                        progressDialog.HideProgressDialog();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else if (RequestState.equals("503")) {
                        // session expired: clear credentials and go back to login
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        // The token and agent id are overwritten with "x" and credit with "0"
                        // rather than removed, so later reads see those values instead of the
                        // defaults.
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent intent = new Intent(UpDownStep2.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(UpDownStep2.this, Message, Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();

                    }

                } catch (JSONException e) {
                    // A reply lacking Response, RequestState, Message or, on 200, any of the three
                    // arrays ends up here before any navigation.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    Toast.makeText(UpDownStep2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                Log.e("** err step2", error.toString());
                // Exact class equality is used, so subclasses of TimeoutError or ServerError fall
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UpDownStep2.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UpDownStep2.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpDownStep2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Timeout of 40 seconds; a negative retry count leaves DefaultRetryPolicy no retry
        // attempts, and the zero multiplier keeps the timeout from growing.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000,
                -1,
                0.0f));

        requestQueue.add(jsonObjectRequest);

    }
}
