/*
 * Lets an agent look up a pending proforma by governorate and phone number, then opens PerformaPay
 * with the returned invoice and customer details. onCreate applies the stored language, then binds
 * views, builds the Volley queue, reads the stored token and agent id, and wires the clicks. It
 * also hides the inquiry card when the privilege list marks service 60 as "false". A click checks
 * connectivity and input, locks the button, and enquiry() posts the JSON body. The response
 * listener either forwards to PerformaPay, sends the user to Login after a rejected key, or shows
 * a message, and the failure paths hide the progress dialog and unlock the button.
 */
package com.drarevel.tecnostar.activities.Performa;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformaInquiry extends AppCompatActivity {
    Button btn_enq;
    EditText edit_gov, edit_tele;
    Locale locale;
    SharedPreferences preferences;
    /**
     * Read from the "userinfo" preferences in assign(); both default to "0" when absent and are
     * sent as SecretKey and AgentId in every request.
     */
    String token, userID;
    /**
     * txt_gov and txt_tele are copied from the inputs at click time so the response listener
     * forwards the same values to PerformaPay; Turn holds the privilege value for the entry being
     * checked in onCreate.
     */
    String txt_gov, txt_tele,Turn;
    Toolbar toolbar;
    progressDialog progressDialog;
    /**
     * Created once in assign() with an SSL socket factory from SecureConnection, and stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;
    CardView cardView;
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout and its strings resolve in the stored
        // language.
        loadLanguage();
        setContentView(R.layout.activity_performa_inquiry);
        init();
        onClick();
        // Each stored privilege entry is reduced to its digits to get a service id; for example an
        // entry "svc60" gives "60". When that id is 60 and the value looked up for the entry is
        // "false", the inquiry card is hidden. Entries whose digits form another number, such as
        // "600", do not match.
        ArrayList<String> arr = getListFromPreference();
        for (int i = 0; i < arr.size(); i++) {
            Turn = com.drarevel.tecnostar.model.progressDialog.getString(arr.get(i));
            serviceID = arr.get(i).replaceAll("[^0-9]", "");
            if (serviceID.equals("60") && Turn.equals("false")) {
                cardView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // stop() halts the queue's dispatchers, so queued requests are not processed after the
        // screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarPerforma);
        edit_gov = findViewById(R.id.gov_performa);
        edit_tele = findViewById(R.id.tele_performa);
        btn_enq = findViewById(R.id.enq_performa);
        cardView = findViewById(R.id.cardOfView);
        assign();
    }

    private void assign() {
        // A HurlStack with a null URL rewriter leaves URLs unchanged and opens each HTTPS
        // connection with the socket factory given here.
        requestQueue = Volley.newRequestQueue(PerformaInquiry.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progressDialog = new progressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // English gets a left-pointing back arrow; any other code, including the "ar" default,
        // gets a right-pointing one to suit right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CLEAR_TOP with SINGLE_TOP returns to an existing Home in the back stack,
                    // finishing the screens above it and delivering the intent to that instance
                    // instead of creating a new one.
                    Intent intent = new Intent(PerformaInquiry.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });

        btn_enq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, then both fields must be non-empty. Only then is
                // the button locked and the dialog shown, so a second tap cannot start a parallel
                // request until a callback unlocks it.
                if(AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (edit_gov.getText().toString().isEmpty() || edit_tele.getText().toString().isEmpty()) {

                        Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        btn_enq.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        txt_gov = edit_gov.getText().toString();
                        txt_tele = edit_tele.getText().toString();
                        enquiry();
                    }
                }else {
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.notConnect_internet),Toast.LENGTH_LONG).show();

                }

            }
        });

    }
    /**
     * Sets both the JVM default locale and the resource configuration from the stored code, so
     * getString and layout resources resolve in that language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang",MODE_PRIVATE) ;
        // Falls back to "ar" when no language has been saved.
        String LangCode = sharedPreferences.getString("key_lang","ar") ;
        return LangCode ;
    }

    /**
     * Builds the POST body from the captured inputs and the stored credentials, and sends it to
     * the pending-proforma endpoint. A JSONException while building the body is only printed, so
     * the request still goes out with whatever keys were already put.
     */
    private void enquiry() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Phone",txt_tele);
            jsonObject.put("Gov",txt_gov);
            jsonObject.put("SecretKey",token);
            jsonObject.put("AgentId",userID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                "https://portal.example//api/DisterMob/GetPendingProforma", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)  {

                        try {
                            Log.e("** res", response.toString());
                            // The Response value picks the branch: "Done" forwards to PerformaPay
                            // and "Error" reads Message. A missing Response key throws and lands
                            // in the catch block.
                            String resp_key = response.getString("Response");

                            if(resp_key.equals("Done")) {


                                // Invoice figures come from the nested InvoiceDetails object as
                                // strings. BalancePayable is the exception and must parse as a
                                // JSON boolean.
                                JSONObject newResponse = response.getJSONObject("InvoiceDetails");

                                String AmountInServiceProvider = newResponse.getString("AmountInServiceProvider");
                                String ServiceCost = newResponse.getString("ServiceCost");
                                String Commission = newResponse.getString("Commission");
                                String EndUserPay = newResponse.getString("EndUserPay");
                                Boolean BalancePayable = newResponse.getBoolean("BalancePayable");

                                JSONArray customerDetails = response.getJSONArray("CustomerDetails");
                                // Only the first CustomerDetails entry is used. An empty array
                                // throws JSONException, and the user sees the try-again message.
                                JSONObject infoObject = (JSONObject) customerDetails.get(0);
                                String packagenetamount = infoObject.getString("packagenetamount");
                                String packadgename = infoObject.getString("packadgename");
                                String packadgeid = infoObject.getString("packadgeid");
                                String proformanumber = infoObject.getString("proformanumber");
                                String proformadate = infoObject.getString("proformadate");

                                // Each response value goes to PerformaPay as an extra under its
                                // response name, plus the typed governorate and phone under "gov"
                                // and "phone".
                                Intent intent = new Intent(PerformaInquiry.this, PerformaPay.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                                intent.putExtra("ServiceCost", ServiceCost);
                                intent.putExtra("Commission", Commission);
                                intent.putExtra("EndUserPay", EndUserPay);
                                intent.putExtra("BalancePayable",BalancePayable) ;
                                intent.putExtra("gov",txt_gov) ;
                                intent.putExtra("phone",txt_tele) ;
                                intent.putExtra("packagenetamount" , packagenetamount);
                                intent.putExtra("packadgename" , packadgename );
                                intent.putExtra("packadgeid" , packadgeid);
                                intent.putExtra("proformanumber" , proformanumber);
                                intent.putExtra("proformadate" , proformadate);


                                startActivity(intent);
                                // The dialog is hidden after the next screen starts; on this path
                                // the button is left unclickable.
                                progressDialog.HideProgressDialog();




                            }else if(resp_key.equals("Error")) {
                                {
                                    String erros = response.getString("Message");
                                    // A rejected secret key overwrites the stored token and agent
                                    // id with "x" and credit with "0", then opens Login. Any other
                                    // error text is shown as a toast.
                                    if(erros.equals("Invalied SecretKey")) {
                                        preferences = getSharedPreferences("userinfo",MODE_PRIVATE) ;
                                        preferences.edit().putString("usertoken","x").apply ();
                                        preferences.edit().putString("userid","x").apply ();
                                        preferences.edit().putString("credit","0").apply ();
                                        Intent i = new Intent(PerformaInquiry.this, Login.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        progressDialog.HideProgressDialog();
                                        btn_enq.setClickable(true);
                                        startActivity(i);
                                    }
                                    else{
                                        Toast. makeText(PerformaInquiry.this, erros, Toast.LENGTH_LONG).show();
                                        progressDialog.HideProgressDialog();
                                        btn_enq.setClickable(true);
                                    }
                                }

                            }

                        } catch (JSONException e) {
                            // A missing field or wrong type anywhere in the response ends here.
                            // The dialog is hidden, the button unlocked and a generic retry
                            // message shown.
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progressDialog.HideProgressDialog();
                            btn_enq.setClickable(true);
                            Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                progressDialog.HideProgressDialog();
                btn_enq.setClickable(true);

                // The class is compared exactly, so a subclass of TimeoutError or ServerError
                // falls through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast. makeText(PerformaInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else  if (error.getClass().equals(ServerError.class)) {

                    Toast. makeText(PerformaInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else{

                    Toast. makeText(PerformaInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sets a 50 second timeout. The negative retry count with zero backoff means the first
        // timeout is reported without retrying.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0f));

        requestQueue.add(jsonObjectRequest);

    }
    /**
     * Returns the stored privilege strings as a new list, or an empty list when none were saved.
     * Set order is unspecified, which does not affect the caller because it checks every entry.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences prefs = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("arr_priviliage", null);
        ArrayList<String> listPlayers = new ArrayList<String>();
        if (set != null) {
            return new ArrayList<String>(set);
        }
        return listPlayers;
    }

}
