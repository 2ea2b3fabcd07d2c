/*
 * Lists products fetched from a shop server and lets the agent order one. onCreate applies the
 * saved language before inflating the layout, then init finds the views. assign creates the
 * progress dialog and a Volley queue over the SecureConnection socket factory, reads the stored
 * agent id and token, and loads the list if the device is online. getProducts posts the
 * credentials and fills the RecyclerView through adapter_products. The adapter calls back into
 * sendRequest, which posts an order for one product id and returns to Home on success. Both
 * requests share the same queue and credentials, and onDestroy stops that queue.
 */
package com.drarevel.tecnostar.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import com.drarevel.tecnostar.adapter.adapter_products;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Product;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestProducts extends AppCompatActivity implements adapter_products.InterfaceSendRequest {

    Toolbar toolbar;
    RequestQueue requestQueue;


    RecyclerView recyclerView;
    adapter_products adapter_products;
    /**
     * Rebuilt from scratch on each successful list response, and null until the first one arrives.
     */
    ArrayList<Product> arrProduct;

    //lang
    Locale locale;
    //Shared
    SharedPreferences preferences;
    /**
     * Read once in assign from the "userinfo" preferences and reused as AgentId and SecretKey in
     * both request bodies. Both fall back to "0" when nothing is stored.
     */
    String token, userID;
    //progress
    progressDialog progressDialog;

    /**
     * Inline progress for the product list, separate from progressDialog, which is shown only for
     * order requests.
     */
    LinearLayout linProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView so that the layout and its strings are inflated with the
        // chosen locale's resources.
        loadLanguage();


        setContentView(R.layout.activity_request_products);

        init();

        onclick();

    }

    private void init() {
        recyclerView = findViewById(R.id.recycleProduct);

        toolbar = findViewById(R.id.toolbar_product);
        linProgress = findViewById(R.id.linProgressProduct);

        assign();
    }

    private void assign() {

        progressDialog = new progressDialog(this);

        // The HurlStack is given the socket factory from SecureConnection, so every request on
        // this queue opens its HTTPS connections through it.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // Only "en" gets the left arrow. The default "ar" and any other code get the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // When offline the list is never requested, and the only feedback is the toast.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getProducts();
        } else {
            Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }

    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RequestProducts.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration. For example, a stored
        // "en" makes later getString calls resolve English resources.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);

        Configuration configuration = new Configuration();

        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Defaults to "ar" when the "lang" preferences hold no key_lang value.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }


    private void getProducts() {


        // The body carries only the agent credentials. A JSONException from put is just logged,
        // and the request still goes out with whatever keys were added.
        JSONObject map = new JSONObject();

        try {
            map.put("AgentId", userID);
            map.put("SecretKey", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://shop.example//api/Products/GetAll", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response product", response.toString());

                try {
                    // getString throws when "Response" is absent, which lands in the catch below.
                    // A value other than Success or Error is ignored and leaves linProgress
                    // showing.
                    String resp = response.getString("Response");

                    if (resp.equals("Success")) {

                        JSONArray jsonArray = response.getJSONArray("Products");

                        arrProduct = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Each element must be an object with Code, Description, Name, Price
                            // and ImgUrl. One missing key throws, which abandons the whole list,
                            // and the catch below hides the progress and shows a message.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            Product model = new Product();

                            model.setCode(jsonObject.getString("Code"));
                            model.setDescription(jsonObject.getString("Description"));
                            model.setName(jsonObject.getString("Name"));
                            model.setPrice(jsonObject.getString("Price"));
                            model.setImgUrl(jsonObject.getString("ImgUrl"));

                            arrProduct.add(model);

                        }


                        // A new adapter and layout manager are set on every successful load,
                        // replacing any earlier list.
                        adapter_products = new adapter_products(RequestProducts.this, arrProduct);
                        recyclerView.setLayoutManager(new LinearLayoutManager(RequestProducts.this));

                        recyclerView.setAdapter(adapter_products);


                        linProgress.setVisibility(View.GONE);


                    } else if (resp.equals("Error")) {

                        linProgress.setVisibility(View.GONE);

                        // Shows the server's own Message text. If Message is missing, getString
                        // throws and the catch shows the generic try_again toast instead.
                        Toast.makeText(RequestProducts.this, response.getString("Message"), Toast.LENGTH_LONG).show();


                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    linProgress.setVisibility(View.GONE);
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err product", error.toString());
                linProgress.setVisibility(View.GONE);

                // The class comparison is exact. Only a TimeoutError itself gives notConnect, and
                // only a ServerError itself gives err_try. Any subclass or other error type, such
                // as a missing connection, falls to try_again.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });

        requestQueue.add(jsonObjectRequest);


        // Sets a 20000 ms timeout, -1 retries and a 0 backoff multiplier. Volley's retry check
        // compares the attempt count of 1 against -1, so a timed-out request fails at once without
        // a second attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));


    }

    @Override
    public void sendRequest(String ProductId) {
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

            progressDialog.ShowProgressDialog(false);
            sendRequestProduct(ProductId);
        } else {
            Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }
    }


    private void sendRequestProduct(String ProductId) {


        JSONObject map = new JSONObject();

        try {
            map.put("AgentId", userID);
            map.put("SecretKey", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ProductId goes into the path as given, so an id of 15 gives a path ending in
        // Product/15/Order, posted with the same credential body as the list request.
        String url = "https://shop.example//api/Product/" + ProductId + "/Order";

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {
                    String resp = response.getString("Response");

                    // On Success it hides the dialog, confirms with sendReqSuccess and clears the
                    // task back to Home, so this screen is not kept behind it.
                    if (resp.equals("Success")) {
                        progressDialog.HideProgressDialog();

                        Toast.makeText(RequestProducts.this, getResources().getString(R.string.sendReqSuccess), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(RequestProducts.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);


                    } else if (resp.equals("Error")) {

                        Toast.makeText(RequestProducts.this, response.getString("Message"), Toast.LENGTH_LONG).show();

                        progressDialog.HideProgressDialog();


                    }


                } catch (JSONException e) {
                    // A malformed reply only hides the dialog. Unlike the list request, no toast
                    // is shown here.
                    e.printStackTrace();

                    progressDialog.HideProgressDialog();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err product", error.toString());
                progressDialog.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is null only if onDestroy runs before assign. stop halts the queue's
        // dispatcher threads, so no pending request is processed after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


}
