/*
 * Looks up scholastic expense invoices for a 14-character national ID under service 217 and opens
 * PayExpenses with the result. onCreate applies the stored language, binds views and reads the
 * stored token, agent id and center name. The inquiry click checks connectivity and length, locks
 * the input and button, and calls inquiry(). inquiry() builds the Volley queue on first use and
 * posts the JSON body. Each listener branch hides the dialog and re-enables the controls before
 * forwarding, redirecting to Login or showing a message. onDestroy stops the queue if one was
 * created.
 */
package com.drarevel.tecnostar.activities.ScholasticExpenses;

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
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryExpenses extends AppCompatActivity {
    EditText editNationalID;
    Button btnInquiry;
    progressDialog progressDi;
    SharedPreferences preferences;
    Toolbar toolbar;
    /**
     * Each value falls back to "0" when the "userinfo" preferences lack it.
     */
    String  token, userID,centerName;
    Locale locale;
    /**
     * Filled from a successful response and forwarded unchanged to PayExpenses.
     */
    String NationalID,AmountInServiceProvider,Commission,EndUserPay,ServiceCost;
    Boolean BalancePayable;
    /**
     * Sent as ServiceId with every inquiry. It is the same id that CategoryScholasticExpenses
     * checks before showing the entry card.
     */
    String ServiceId="217";
    /**
     * Stays null until the first inquiry, which is why onDestroy checks it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_inquiry_expenses);
        init();
        onClick();
    }

    private void init() {
        toolbar=findViewById(R.id.toolbar_expenses);
        editNationalID=findViewById(R.id.nationalID);
        btnInquiry=findViewById(R.id.show_details_inqExpenses);
        assign();
    }

    private void assign() {
        progressDi = new progressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(InquiryExpenses.this,CategoryScholasticExpenses.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // An empty field and a wrong length get different messages; for example, 13 or
                    // 15 characters give the 14-digit hint. This code checks only the length, not
                    // the kind of characters.
                    if (editNationalID.getText().toString().isEmpty()) {
                        Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.fill_all_f),
                                Toast.LENGTH_SHORT).show();
                    } else if (editNationalID.getText().toString().length() != 14) {
                        Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.num_14), Toast.LENGTH_SHORT).show();
                    } else {
                        // The field is disabled along with the button, so the ID on screen stays
                        // the one being looked up until a callback unlocks both.
                        progressDi.ShowProgressDialog(true);
                        btnInquiry.setClickable(false);
                        editNationalID.setEnabled(false);
                        NationalID = editNationalID.getText().toString();
                        inquiry(NationalID);
                    }
                } else {
                    Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void inquiry(final String nationalID) {
        // The queue is built once per screen, using the app's own SSL socket factory.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(InquiryExpenses.this
                    , new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        JSONObject object = new JSONObject();
        try {
            // The national ID is sent under the Phone key of the request body.
            object.put("Phone", nationalID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceId);
            object.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                JsonObjectRequest.Method.POST,  "https://portal.example//api/v2/InqueryMobServices/GetInvoce",
                object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Message is read before branching, so a response without it throws and takes
                    // the catch path, which unlocks the controls but shows no toast.
                    String response_key=response.getString("Response");
                    String msg=response.getString("Message");
                    if(response_key.equals("Success"))
                    {
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editNationalID.setEnabled(true);
                        AmountInServiceProvider=response.getString("AmountInServiceProvider");
                        Commission=response.getString("Commission");
                        EndUserPay=response.getString("EndUserPay");
                        ServiceCost=response.getString("ServiceCost");
                        BalancePayable=response.getBoolean("BalancePayable");
                        // InvoiceDetails is an array here and is passed on as its JSON text, so
                        // the receiving screen gets a plain string to parse.
                        JSONArray jsonArray=response.getJSONArray("InvoiceDetails");

                        Intent intent=new Intent(InquiryExpenses.this,PayExpenses.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",EndUserPay);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("BalancePayable",BalancePayable);
                        intent.putExtra("InvoiceDetails", jsonArray.toString());
                        intent.putExtra("NationalID", nationalID);
                        startActivity(intent);

                    }else  if (response_key.equals("Error")) {
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editNationalID.setEnabled(true);
                        // Only a message equal to this exact string, trailing space included,
                        // clears the stored credentials and opens Login. Any other error message
                        // is shown as a toast.
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(InquiryExpenses.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(InquiryExpenses.this , msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        // Any Response value other than "Success" or "Error" is treated as a
                        // failure, and its Message is shown.
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editNationalID.setEnabled(true);
                        Toast.makeText(InquiryExpenses.this , msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressDi.HideProgressDialog();
                    btnInquiry.setClickable(true);
                    editNationalID.setEnabled(true);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDi.HideProgressDialog();
                btnInquiry.setClickable(true);
                editNationalID.setEnabled(true);

                Log.e("** err inquiry", error.toString());
                // The class is compared exactly, so a subclass of TimeoutError or ServerError gets
                // the generic retry message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(InquiryExpenses.this, getResources().
                            getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryExpenses.this, getResources().
                            getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InquiryExpenses.this, getResources().
                            getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Sets a 10 second timeout and a single attempt, because the negative retry count allows
        // no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                -1,
                0.0f));

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // stop() halts the queue's dispatchers; requests still queued are not processed after the
        // screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Sets the default locale and the resource configuration from the stored code before any
     * layout is inflated.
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
        String LangCode = sharedPreferences.getString("key_lang","ar") ;
        return LangCode ;
    }
}
