/*
 * Shows the signed-in user's deposit receipts as a vertical list loaded from a remote service.
 * onCreate applies the stored language before inflating the layout, then binds the views and reads
 * the stored user ID and token. Only when AppStatus reports the device online does it show a
 * blocking spinner and post one request through Volley. The response listener either sends the
 * user to Home when the array is empty or builds receipts objects and hands them to
 * adapter_receipts. The request queue is kept in a field so onDestroy can cancel whatever is still
 * pending.
 */
package com.drarevel.tecnostar.activities.Deposits;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.adapter.adapter_receipts;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.receipts;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewReceipts extends AppCompatActivity {
    /**
     * Log tag shared by the JSON-parsing and network-error logs.
     */
    String Tag = "frg view receipts";

    RecyclerView recyclerView;
    /**
     * Filled only in onResponse, so it stays null until a non-empty response arrives.
     */
    ArrayList<receipts> arr_receipts;
    adapter_receipts adapterReceipts;

    SharedPreferences preferences;
    String token, userID;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Created in getReceipts and left null when the device was offline, which is why onDestroy
     * checks it before use.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the layout would be inflated with the previous
        // locale's strings and direction.
        loadLanguage();
        setContentView(R.layout.activity_view_receipts);
        init();
        // Runs after init because the listener attaches to the toolbar found there.
        onClick();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // The filter accepts every request, so a receipts request still in flight is dropped
            // and its listeners never touch the dismissed dialog or destroyed views.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            // stop halts the queue's dispatcher threads, and clearing the field keeps the stopped
            // queue from being reused.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_viewReceipts);
        recyclerView = findViewById(R.id.recycle_receipts);
        assign();
    }


    private void assign() {
        progressDialog = new ProgressDialog(this);
        // "en" shows a left arrow; any other code, including the default "ar", shows a right arrow
        // to suit a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing values fall back to "0", and the request is still sent with them.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // When offline no request is made and the spinner is never shown; the list stays empty and
        // only a toast tells the user why.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user cannot dismiss the spinner, so every path in the response and error
            // listeners has to dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            getReceipts();
        } else
            Toast.makeText(ViewReceipts.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation restarts CategoryDeposits as the root of a new task; CLEAR_TASK
                // with NEW_TASK removes this screen and everything beneath it.
                Intent intent = new Intent(ViewReceipts.this, CategoryDeposits.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    Locale locale;

    private void loadLanguage() {
        String lang = getLangCode();
        locale = new Locale(lang);// Constructs a Locale using the specified language.
        Locale.setDefault(locale);//will be used by default
        Configuration config = new Configuration();
        config.locale = locale;
        // Changing the resources' configuration makes later string and layout lookups in this
        // activity use the chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences shared_pref = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String lang = shared_pref.getString("key_lang", "ar");
        return lang;
    }


    private void getReceipts() {

        // Each call builds a new queue whose HTTP stack opens connections with the socket factory
        // from SecureConnection.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // The body is a one-element array holding the credentials under the keys "Id" and
        // "tooken", e.g. [{"Id":"12","tooken":"abc"}].
        JSONArray jsonArray = new JSONArray();
        JSONObject Jobject = new JSONObject();
        try {
            Jobject.put("Id", userID);
            Jobject.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());
        }
        jsonArray.put(Jobject);


        JsonArrayRequest jsonArrayRequest =
                new JsonArrayRequest(Request.Method.POST, "https://payments.example//api/servicesapi/benDeposit", jsonArray, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("** receipts", response.toString());
                        // An empty array means the user has no receipts, so the user sees a toast
                        // and Home opens as the root of a new task.
                        if (response.length() == 0) {
                            Toast.makeText(ViewReceipts.this, getResources().getString(R.string.noReceipt), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            Intent intent = new Intent(ViewReceipts.this, Home.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Each element is expected to be an object with string fields Name,
                            // AgentId, OrderNo and Photo and a numeric Value.
                            arr_receipts = new ArrayList<receipts>(response.length());
                            for (int i = 0; i < response.length(); i++) {
                                receipts receipt;
                                JSONObject jsonObject;
                                try {
                                    jsonObject = (JSONObject) response.get(i);

                                    receipt = new receipts();
                                    receipt.setName(jsonObject.getString("Name"));
                                    receipt.setAgentId(jsonObject.getString("AgentId"));
                                    receipt.setOrderNo(jsonObject.getString("OrderNo"));
                                    receipt.setValue(jsonObject.getDouble("Value"));
                                    receipt.setPhoto(jsonObject.getString("Photo"));
                                    arr_receipts.add(receipt);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(Tag, e.toString());
                                    progressDialog.dismiss();
                                }
                            }

                            // A new adapter and layout manager are attached on every successful
                            // response, replacing anything shown before.
                            adapterReceipts = new adapter_receipts(ViewReceipts.this, arr_receipts);
                            RecyclerView.LayoutManager MLayoutManager = new LinearLayoutManager(ViewReceipts.this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(MLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapterReceipts);

                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(Tag, error.toString());
                        progressDialog.dismiss();
                        // The classes are compared exactly, so subclasses of these errors get the
                        // generic message; a timeout maps to notConnect, a ServerError to err_try,
                        // and anything else to try_again.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(ViewReceipts.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(ViewReceipts.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(ViewReceipts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                });

        // The request runs asynchronously, and its listeners run later on the main thread.
        requestQueue.add(jsonArrayRequest);

    }

}
