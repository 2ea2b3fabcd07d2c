/*
 * Fetches per-center credit entries for the stored user and lists them, making one request when
 * the screen opens. onCreate applies the saved language before inflating the layout. init binds
 * the toolbar and list and calls assign, which reads the stored id and token, shows a progress
 * dialog and calls show_credit. show_credit posts the credentials and, on a "Done" response,
 * builds the adapter from the MyAgentsCredit array. The toolbar returns to Home with a cleared
 * task, and onDestroy stops the request queue.
 */
package com.drarevel.tecnostar.activities.SellerService;

import android.app.ProgressDialog;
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
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.adapter.adapter_credit_agent;
import com.drarevel.tecnostar.model.credit_agent;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditAgents extends AppCompatActivity {
    Locale locale;
    Toolbar toolbar;
     RecyclerView recyclerView;
     ArrayList<credit_agent>credit_agentArrayList;
     SharedPreferences preferences;
     String token, userID;
    ProgressDialog progressDialog;
     adapter_credit_agent adapter_agent;
    /**
     * A new queue is created by each show_credit call. onDestroy stops it.
     */
    RequestQueue requestCredit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_credit_agents);
        init();
        onclick();

    }

    private void init() {
        toolbar=findViewById(R.id.toolbar_credit_agent);
        recyclerView=findViewById(R.id.recycle_credit_agent);
        assign();
    }

    /**
     * The dialog keeps its default cancelable setting here, so Back can hide it while the request
     * is still running. The request is started only after the dialog is shown.
     */
    private void assign() {
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing preferences make both values "0", which is then sent as AgentId and SecretKey.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        progressDialog = new ProgressDialog(CreditAgents.this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        show_credit(userID, token);

    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditAgents.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the user id as AgentId together with SecretKey. The list is populated only when the
     * response carries Response "Done".
     */
    private void show_credit(String userId, String token) {
        requestCredit = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("AgentId", userId);
            jsonObject.put("SecretKey", token);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Log.e("** err json 1", e.toString());

        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://service.example//api/Agents/GetMyAgentsCredit", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String resp;
                try {
                    resp = response.getString("Response");
                    // Only "Done" counts as success for this call. "Error" shows the server's
                    // Message, and any other value just closes the dialog with no message.
                    if (resp.equals("Done")) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray = response.getJSONArray("MyAgentsCredit");
                        Log.e("** user", "" + jsonArray);
                        credit_agentArrayList = new ArrayList<>(jsonArray.length());
                        // An empty array shows the not_credit toast and leaves the RecyclerView
                        // without an adapter, so the screen stays blank.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(CreditAgents.this, getResources().getString(R.string.not_credit), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else {
                            Log.e("** response", "enter");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every element must have CenterName, an integer-convertible
                                // CenterNumber and creadit. One bad element throws JSONException,
                                // and the catch aborts the whole list with the try_again toast.
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);

                                credit_agent credit_agent = new credit_agent();
                                credit_agent.setCenterName(jsonObject1.getString("CenterName"));
                                credit_agent.setCenterNumber(jsonObject1.getInt("CenterNumber"));
                                credit_agent.setCreadit(jsonObject1.getInt("creadit"));

                                credit_agentArrayList.add(credit_agent);
                            }
                            // The adapter and layout manager are attached only after every element
                            // has parsed, so a partial list is never shown.
                            adapter_agent = new adapter_credit_agent(CreditAgents.this, credit_agentArrayList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(CreditAgents.this, RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter_agent);
                            progressDialog.dismiss();
                        }

                    } else if (resp.equals("Error")) {
                        String msg = response.getString("Message");
                        Toast.makeText(CreditAgents.this, msg, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.e("** err json 2", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Exact class matching means subclasses of TimeoutError or ServerError get the
                // generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                Log.e("** err", error.toString());
                progressDialog.dismiss();

            }
        });
        // The timeout is 50 s with a retry count of -1 and no backoff, so the request is attempted
        // only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                -1,
                0.0F));
        requestCredit.add(jsonObjectRequest);

    }
    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers so callbacks do not run against a destroyed
        // activity.
        if (requestCredit != null) {
            requestCredit.stop();
        }
        super.onDestroy();
    }

    /**
     * Runs before setContentView, so the inflated layout and later getString calls use the stored
     * locale.
     */
    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale=locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());

    }
    /**
     * Reads "key_lang" from the "lang" preferences, defaulting to "ar", and logs the code each
     * time it is read.
     */
    private String getLangCode(){
        SharedPreferences lang = getSharedPreferences("lang", MODE_PRIVATE);
        String language = lang.getString("key_lang","ar");
        Log.e("**code",language);
        return language;
    }

}
