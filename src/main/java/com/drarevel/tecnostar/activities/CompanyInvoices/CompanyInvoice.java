/*
 * Looks up a company invoice for a phone number and passes the amounts to CompanyInvoicesPay.
 * onCreate applies the stored language, then init binds views and loads credentials, then the
 * click handlers are wired, and finally the invoice card is hidden when privilege 76 is "false".
 * The enquiry button checks connectivity and input, locks the phone field, shows the progress
 * dialog and posts AgentId, SecretKey and Phone through a Volley queue. The response opens the pay
 * screen, logs the user out on a rejected key, or unlocks input with a message; onDestroy stops
 * the queue.
 */
package com.drarevel.tecnostar.activities.CompanyInvoices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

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

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInvoice extends AppCompatActivity {
    Toolbar toolbar;
    Locale locale;
    SharedPreferences preferences;

    EditText phone;
    Button enquiry;
    progressDialog progressDialog;
    RequestQueue requestQueue;
    /**
     * token and userID are read from "userinfo" in init and default to "0" when not stored.
     */
    String userID, token, Turn, serviceID;
    CardView cardOfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_company_invoice);
        init();
        // onClick only attaches listeners; it runs after init because it uses toolbar and enquiry,
        // which init sets.
        onClick();

        // Same privilege scan as the charge-card screen; only service ID 76 with value "false"
        // hides cardOfView.
        ArrayList<String> arrayList = getListFromPreference();
        for (int i = 0; i < arrayList.size(); i++) {
            Turn = progressDialog.getString(arrayList.get(i));
            serviceID = arrayList.get(i).replaceAll("[^0-9]", "");
            if (serviceID.equals("76")&&Turn.equals("false")){
                cardOfView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // requestQueue is built in init; stopping it halts its dispatchers so no request keeps
        // being processed after the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init(){
        toolbar=(Toolbar)findViewById(R.id.toolbar_companyInvoices);
        phone=(EditText)findViewById(R.id.phone_company);
        enquiry=(Button)findViewById(R.id.enquiry_invoice);
        preferences=this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog=new progressDialog(this);
        // The HurlStack opens connections with the socket factory from SecureConnection; the null
        // URL rewriter leaves request URLs unchanged.
        requestQueue= Volley.newRequestQueue(this,new HurlStack(null, SecureConnection.createSslSocketFactory()));
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        //check if lang code is en or ar to toolbar
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else  if (getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // The icon choice above covers only "en" and "ar"; any other stored code leaves the
        // toolbar without a navigation icon. cardOfView must be bound here because onCreate hides
        // it right after init.
        cardOfView=(CardView)findViewById(R.id.cardOfView);
    }
    //check selected language
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration=new Configuration();
        configuration.locale=locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }
    //get language code from sharedPref
    private String getLangCode() {
        String langPref = "lang";//name of shared preferences
        String key_lang = "key_lang";//key value of shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences(langPref, Context.MODE_PRIVATE);
        String code = sharedPreferences.getString(key_lang, "ar");
        // Logs the code on every call; getLangCode runs twice per onCreate for "en" and three
        // times for any other code.
        Log.e("**code",code);
        return code;
    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CompanyInvoice.this, Home.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);


                startActivity(intent);
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStatus status= AppStatus.getInstance(getApplicationContext());
                // An offline tap only shows a toast; nothing is sent.
                if(status.isOnline()){
                    if(phone.getText().toString().isEmpty()){
                        Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else {
                        // Disabling the field stops edits while the request is out. The error and
                        // failure paths re-enable it, while success leaves it disabled as the pay
                        // screen opens.
                        phone.setEnabled(false);
                        progressDialog.ShowProgressDialog(false);
                        getInovoice(phone.getText().toString());
                    }
                }else {
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //get invoce of phone from server
    private void getInovoice(final String txt_phone){
        // A JSONException from put is only printed, so the request is still sent with whatever
        // fields were added.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("Phone",txt_phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url="https://service.example//api/CompanyInvoices/get";
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** repsonse", response.toString());

                try {
                    // getString throws JSONException if "Response" is missing, which falls to the
                    // catch below and shows try_again.
                    if (response.getString("Response").equals("Success")) {

                        // The pay screen opens only if all seven keys read in this branch are
                        // present; any missing key throws into the catch instead.
                        String AmountInServiceProvider=response.getString("AmountInServiceProvider");
                        String ServiceCost=response.getString("ServiceCost");
                        String Commission=response.getString("Commission");
                        String EndUserPay=response.getString("EndUserPay");
                        response.getString("WillBeDeducted");
                        response.getString("BalancePayable");
                        response.getString("LasttCredit");
                        // Only four amounts and the phone number are passed, as string extras, to
                        // CompanyInvoicesPay.
                        Intent intent=new Intent(CompanyInvoice.this, CompanyInvoicesPay.class);
                        intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",EndUserPay);

                        intent.putExtra("phone",txt_phone);
                        startActivity(intent);
                        progressDialog.HideProgressDialog();

                    }else if(response.getString("Message").equals("Invalied SecretKey")){
                       // Reached when Response is not "Success" and Message exactly equals the
                       // text compared above; a missing Message throws into the catch.
                       progressDialog.HideProgressDialog();

                        // Overwriting the token and id with "x" and credit with "0" replaces the
                        // stored session. Login then opens on a cleared task, so Back cannot
                        // return here.
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent intent = new Intent(CompanyInvoice.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else {
                        // Any other server message is shown as-is, and the field is unlocked so
                        // the user can edit and retry.
                        progressDialog.HideProgressDialog();
                        phone.setEnabled(true);

                        Toast.makeText(CompanyInvoice.this, response.getString("Message"), Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    // Handles a missing key in any branch: the dialog is hidden, the field
                    // unlocked and a generic try_again toast shown.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    phone.setEnabled(true);
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                phone.setEnabled(true);

                Log.e("** err api",error.toString());
                progressDialog.HideProgressDialog();
                // Compares the exact error class. TimeoutError gives notConnect, ServerError gives
                // err_try, and anything else gives try_again.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


            }
        });
        // Each attempt waits 30000 ms. With a max retry count of -1, Volley's retry check (count
        // <= max) fails after the first failure, so the request is tried once, and the 0.0 backoff
        // never grows the timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0f
        ));
        // Goes on the queue built in init; Volley delivers the listeners on the main thread, so
        // they can touch views directly.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same privilege reader as the charge-card screen: a copy of the "arr_priviliage" set from
     * "pref_privilage", or an empty list when it is absent.
     */
    public ArrayList<String> getListFromPreference() {
        String txt_key_arr_priv = "arr_priviliage";
        String txt_pref_priv = "pref_privilage";
        SharedPreferences prefs = getSharedPreferences(txt_pref_priv, 0);
        Set<String> set = prefs.getStringSet(txt_key_arr_priv, null);
        ArrayList<String> listOfUrl = new ArrayList<>();
        if (set != null) {
            listOfUrl = new ArrayList<>(set);
        }
        return listOfUrl;
    }

}
