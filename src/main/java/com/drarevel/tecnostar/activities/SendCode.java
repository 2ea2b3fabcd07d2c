/*
 * Runs the code-confirmation step of sign-in: it applies the saved language before inflating the
 * layout, builds a Volley queue over a custom SSL socket factory, and loads IpRecord and CenterId
 * from the "userinfo" preferences. The send button posts the typed code with those two values; on
 * "Success" the returned key, id and name are stored and Home is started. The resend button asks
 * the server for a new code and replaces both the stored and in-memory IpRecord and CenterId. Each
 * button is disabled while its request is in flight and re-enabled by the error-status and failure
 * handlers. The login link clears the pending values and restarts Login in a fresh task.
 */
package com.drarevel.tecnostar.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCode extends AppCompatActivity {
    Button btnSend,btnResend;
    EditText editTextCode;
    progressDialog progressDialog;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * The values sent with each confirmation; CenterId also forms the resend path, and a
     * successful resend overwrites both.
     */
    String IpRecord , CenterId;
    LinearLayout lin_login;
    /**
     * Set by loadLanguage and also installed as the process-wide default locale.
     */
    Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so strings inflated from the layout resolve in the chosen
        // language.
        loadLanguage();
        setContentView(R.layout.activity_send_code);
        // init has to come before onClick because the listeners are attached to the views that
        // init looks up.
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads when the screen goes away; the null check covers a
        // destroy before assign created the queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        btnSend = findViewById(R.id.send);
        btnResend = findViewById(R.id.resend);
        editTextCode = findViewById(R.id.code);
        lin_login = findViewById(R.id.login);
        assign();
    }

    private void assign() {
        // The null argument leaves URLs unchanged, and the socket factory applies to every request
        // sent through this queue.
        requestQueue = Volley.newRequestQueue(this,new HurlStack(null,SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // Read once here, with an empty string when the key is absent. The click handlers send
        // these field values, and reSendCode updates them along with the preferences.
        IpRecord = preferences.getString("IpRecord","");
        CenterId = preferences.getString("CenterId","");
        progressDialog = new progressDialog(this);
    }

    private void onClick() {
        //confirm the entered code
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check comes first, so when offline only a toast appears and the
                // code is never checked or sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                // Only a completely empty field is rejected; spaces or any other text are sent to
                // the server as typed.
                if (editTextCode.getText().toString().isEmpty())
                {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }

                else
                {
                    // Disabling the button before the request starts stops a second tap from
                    // sending a duplicate confirmation until a response arrives.
                    btnSend.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    confirmCode(editTextCode.getText().toString(),CenterId,IpRecord);
                }
                }
                else
                    {
                        Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                    }
            }
        });

        //resend the code
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    btnResend.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    // Uses the CenterId field, which a previous successful resend on this screen
                    // may already have replaced.
                    reSendCode(CenterId);

                }
                else
                {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        lin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes empty strings, the same value assign falls back to for a missing key, so
                // the next read finds no pending confirmation data.
                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                preferences.edit().putString("receivedMessage", "").apply();
                preferences.edit().putString("IpRecord", "").apply();
                preferences.edit().putString("CenterId", "").apply();
                Intent intent= new Intent(SendCode.this, Login.class);
                // Clearing the task means pressing back from Login cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    //Sends the entered code to the server for confirmation
    private void confirmCode(String Code, String CenterId,String IpRecord)
    {
        String url = "https://service-portal.example//api/servicesapi/LoginConfirmation";
        JSONObject object = new JSONObject();
        // The keys are literals and the values are strings, so the catch is not expected to run;
        // the body carries all three fields.
        try {
            object.put("Code", Code);
            object.put("CenterId", CenterId);
            object.put("IpRecord", IpRecord);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString returns an empty string for a missing Status, so this log line cannot
                // throw before the try block starts.
                Log.e("** respone", response.optString("Status"));
                try {
                    // getString throws JSONException when Status is absent, which lands in the
                    // catch below and restores the button and dialog.
                    String status = response.getString("Status");
                    if (status.equals("Success")) {
                        // All three fields are read before createShared runs, so if any is missing
                        // the exception fires before anything is stored.
                        String CenterId = response.getString("CenterId");
                        String SecretKey = response.getString("SecretKey");
                        String Name = response.getString("Name");
                        // The code the user typed is stored as ConfirmCode together with the
                        // server's key, id and name.
                        createShared(SecretKey, CenterId,Name,Code);
                        Intent intent = new Intent(SendCode.this,Home.class);
                        startActivity(intent);
                    } else if (status.equals("Error")) {
                        btnSend.setClickable(true);
                        progressDialog.HideProgressDialog();
                        String message = response.getString("Message");
                        // Two known server messages map to localized strings; any other message
                        // text is shown as received.
                        if (message.equals("Account Not Found")) {
                            Toast.makeText(SendCode.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                        }
                         else if (message.equals("Suspended Account")){
                            Toast.makeText(SendCode.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(SendCode.this,message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A Status other than "Success" or "Error" just restores the button and
                        // hides the dialog without a message.
                        btnSend.setClickable(true);
                        progressDialog.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnSend.setClickable(true);
                    progressDialog.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err confirm", error.toString());
                btnSend.setClickable(true);
                progressDialog.HideProgressDialog();
                // Compares exact classes rather than using instanceof, so a subclass of
                // TimeoutError or ServerError gets the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(SendCode.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sets a 20000 ms timeout with a backoff multiplier of 0; the negative retry count leaves
        // no attempt remaining after the first timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,-1,0.0f));
                requestQueue.add(jsonObjectRequest);
    }

    //Asks the server to resend the activation code
    private void reSendCode(String CenterId)
    {
        // The CenterId is appended to the path and the request has no JSON body; the queue's
        // default retry policy applies here.
        String url = "https://service-portal.example//api/servicesapi/ReSendingTheActivationCode/" + CenterId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response resend", response.toString());
                try {
                    String status = response.getString("Status");
                    // On success, receivedMessage becomes "No" and the new IpRecord and CenterId
                    // replace the stored ones.
                    if (status.equals("Success")) {
                        String IpRecord = response.getString("IpRecord");
                        String CenterId = response.getString("CenterId");
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("receivedMessage", "No").apply();
                        preferences.edit().putString("IpRecord", IpRecord).apply();
                        preferences.edit().putString("CenterId", CenterId).apply();
                        // The click handlers read these fields rather than the preferences, so
                        // updating them makes the next confirm or resend use the new values.
                        SendCode.this.IpRecord = IpRecord;
                        SendCode.this.CenterId = CenterId;
                        progressDialog.HideProgressDialog();
                        btnResend.setClickable(true);

                        Toast.makeText(SendCode.this, getResources().getString(R.string.doneSend), Toast.LENGTH_LONG).show();
                    } else if (status.equals("Error")) {
                        progressDialog.HideProgressDialog();
                        btnResend.setClickable(true);
                        String message = response.getString("Message");
                        if (message.equals("Account Not Found")) {
                            Toast.makeText(SendCode.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                        }
                        else if (message.equals("Suspended Account")){
                            Toast.makeText(SendCode.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                        }
                        else{
                            // Unlike the confirm path, an unrecognised error message here stays on
                            // screen for the long duration.
                            Toast.makeText(SendCode.this,message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    btnResend.setClickable(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err resend", error.toString());
                btnResend.setClickable(true);
                progressDialog.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(SendCode.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        requestQueue.add(jsonObjectRequest);
    }
    private void loadLanguage() {
        // For example, with nothing saved under key_lang this yields "ar", so the screen loads
        // Arabic resources.
        String lang=getLangCode();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config=new Configuration();
        config.locale=locale;
        // Updating the activity's resources makes later getString calls and layout inflation
        // resolve in the chosen locale.
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences settings=getSharedPreferences("lang",MODE_PRIVATE);
        String language=settings.getString("key_lang","ar");
        return language;
    }
    /**
     * Writes into the "userinfo" file that preferences points to; apply updates the in-memory
     * values at once, so Home, started right after, can read them.
     */
    private void createShared(String SecretKey, String CenterId,String Name,String ConfirmCode) {

        preferences.edit().putString("usertoken", SecretKey).apply();
        preferences.edit().putString("userid", CenterId).apply();
        preferences.edit().putString("userName", Name).apply();
        // Stores "Yes" here, while a successful resend stores "No" and the login link stores an
        // empty string.
        preferences.edit().putString("receivedMessage", "Yes").apply();
        preferences.edit().putString("ConfirmCode", ConfirmCode).apply();

    }


    }
