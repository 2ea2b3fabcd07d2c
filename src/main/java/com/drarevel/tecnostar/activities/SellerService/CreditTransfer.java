/*
 * Runs a three-step credit transfer from the signed-in seller to another agent. confirm() posts
 * the entered center id and gets back the agent's name and id. check() asks the server whether the
 * seller's credit covers the entered amount. convertCredit() then sends the transfer through
 * Retrofit. Each successful step hides the controls it used and reveals the next button. The steps
 * share token and userID, read once in init(), plus amount and resselerid, filled in by the
 * earlier steps. Whenever the server rejects the session, the stored credentials are overwritten
 * and Login is opened.
 */
package com.drarevel.tecnostar.activities.SellerService;

import android.app.ProgressDialog;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.Network.Service;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.ModelConvertCredit;
import com.drarevel.tecnostar.model.agents;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CreditTransfer extends AppCompatActivity {

    String Tag = "frg transfer credit";
    Button checkCredit,pay,confirm;
    EditText value,notes,txt_centerName;
    TextView status,agentName,enter;
    ProgressDialog progressDialog,progressDialog2;
    Toolbar toolbar;
    /**
     * Set only when the check button is tapped and the value field parses as a double. Both
     * check() and convertCredit() send it as amount + "", so typing "25" is sent as "25.0".
     */
    Double amount;
    /**
     * Read from the "userinfo" preferences in init(); each is "0" when its key has never been
     * stored.
     */
    String token, userID;
    SharedPreferences preferences;
    String txt_notes;
    String name;
    /**
     * Holds the agent id from confirm()'s AgentData.Id. It is 0 until a confirm succeeds, and
     * convertCredit() sends it as a string.
     */
    int resselerid;
    Locale locale;
    ArrayList<agents> agents;
    /**
     * Created on first use by getQueue() and shared by confirm() and check(); onDestroy() stops
     * it.
     */
    private RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_transfer);
        init();

        onclick();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a screen that was closed before any request built the queue.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * Builds the queue on the first call and returns the same instance on every later call.
     */
    private RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(CreditTransfer.this,
                    new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return queue;
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CreditTransfer.this, Home.class);
                // Clearing the task makes Home the only activity left, so Back cannot return to
                // this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        checkCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the amount and the notes must be non-empty. A value that does not parse,
                // such as "12,5", throws NumberFormatException and shows the same fill-all toast
                // without sending anything.
                if(!value.getText().toString().isEmpty() && !notes.getText().toString().isEmpty()) {
                    try {
                        amount = Double.parseDouble(value.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(CreditTransfer.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    txt_notes=notes.getText().toString();
                    progressDialog.setMessage(getResources().getString(R.string.wait));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The spinner cannot be dismissed by the user; every branch of check()'s
                    // success and error listeners dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    check();
                }else{
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }
            }


        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new spinner is created on each tap. Unlike progressDialog, it keeps the
                // default cancelable settings.
                if(!txt_centerName.getText().toString().equals("")){

                    progressDialog2= new ProgressDialog(CreditTransfer.this);
                    progressDialog2.setMessage(getResources().getString(R.string.wait));
                    progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog2.show();

                    confirm();
                }else{

                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.enter_centerName), Toast.LENGTH_SHORT).show();
                }

            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks a second tap so the transfer is not sent twice. The network-failure path
                // and an unknown status re-enable it; success navigates away.
                pay.setClickable(false);
                progressDialog.setMessage(getResources().getString(R.string.wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                convertCredit();
            }
        });

    }

    private void confirm() {

        // The screen's single queue runs over a HurlStack using the socket factory from
        // SecureConnection.
        RequestQueue requestQueue = getQueue();

        JSONObject jsonObject = new JSONObject();
        try {
            // The request body carries the typed center id together with the session token and
            // user id.
            jsonObject.put("CenterId", txt_centerName.getText().toString());
            jsonObject.put("SecretKey", token);
            jsonObject.put("userid", userID);

        } catch (JSONException e) {

            e.printStackTrace();
            Log.e("**err1", e.toString());
            progressDialog2.dismiss();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://credit-portal.example//api/Agents/Get", jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("** response", response.toString());
                        try {

                            // Only "Success" is treated as a found agent. Any other value is
                            // handled as an invalid session. A missing "Response", "AgentData",
                            // "FullName" or "Id" key throws JSONException, which the catch turns
                            // into a try-again toast.
                            if (response.getString("Response").equals("Success")) {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject = response.getJSONObject("AgentData");
                                name = jsonObject.getString("FullName");
                                resselerid=jsonObject.getInt("Id");

                                agentName.setText(name);
                                // Swaps the center-id input and confirm button for the agent name
                                // and the check button, so the amount step starts only after an
                                // agent is known.
                                checkCredit.setVisibility(View.VISIBLE);
                                txt_centerName.setVisibility(View.GONE);
                                confirm.setVisibility(View.GONE);
                                agentName.setVisibility(View.VISIBLE);
                                enter.setText("الوكيل : ");
                                progressDialog2.dismiss();
                            } else {

                                // Each key is written and applied separately, replacing the token
                                // and id with "x" and the credit with "0" before the Login screen
                                // is started.
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();

                                Intent intent = new Intent(CreditTransfer.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            progressDialog2.dismiss();
                            Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            Log.e("**err2", e.toString());
                        }

                    }

                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog2.dismiss();
                Log.e("**err2", error.toString());

                // The exact class is compared, so a subclass of TimeoutError or ServerError falls
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }

        });
        requestQueue.add(jsonObjectRequest);

    }

    private void init() {

        value = findViewById(R.id.value_agent);
        checkCredit = findViewById(R.id.check_transfer);
        pay = findViewById(R.id.pay_transfer);
        status = findViewById(R.id.status_transfer);
        toolbar = findViewById(R.id.toolbar_creditTransfer);
        notes = findViewById(R.id.notes_agent);
        agentName=findViewById(R.id.agentName);
        txt_centerName=findViewById(R.id.centerNum);
        confirm=findViewById(R.id.confirm);
        enter=findViewById(R.id.enter);

        progressDialog = new ProgressDialog(this);

        // Only "en" and "ar" set a navigation icon; any other stored code leaves the toolbar's
        // icon as the layout defines it.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }else if (getLangCode().equals("ar")) {

            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // These values are captured once here, so a later change to the preferences is not seen by
        // this screen.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

    }

    private void check() {

        RequestQueue requestQueue = getQueue();
        // The token travels in the URL path; getParams() below supplies UserId and Amount as form
        // fields of the POST.
        String url = "https://credit-portal.example//api/servicesapi/getCridet/" + token;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The raw response body is compared with the quotes included, so the server must
                // send the JSON string "Done" exactly. A success reveals pay and hides the check
                // button.
                if (response.equals("\"Done\"")) {
                    Log.e(Tag, response);
                    status.setVisibility(View.VISIBLE);
                    pay.setVisibility(View.VISIBLE);
                    status.setText(getResources().getString(R.string.enough_credit));
                    checkCredit.setVisibility(View.GONE);

                    progressDialog.dismiss();
                }
                else if(response.equals("\"tookeen not found\"")){

                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                    preferences.edit().putString("usertoken", "x").apply();
                    preferences.edit().putString("userid", "x").apply();
                    preferences.edit().putString("credit", "0").apply();
                    Intent intent = new Intent(CreditTransfer.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();

                } else {
                    Toast.makeText(CreditTransfer.this, R.string.no_enough_credit, Toast.LENGTH_SHORT).show();
                    status.setVisibility(View.VISIBLE);
                    status.setText(getResources().getString(R.string.no_enough_credit));
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                Log.e(Tag, error.toString());
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("UserId", userID);
                // Volley calls this when it builds the body, so it uses whatever amount holds at
                // send time.
                params.put("Amount", amount + "");
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Turns the stored language code into the default Locale and pushes it into the resource
     * configuration, so later resource lookups use that language.
     */
    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    /**
     * Falls back to "ar" when no language has been stored.
     */
    private String getLangCode() {

        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String langcode = preferences.getString("key_lang", "ar");
        return langcode;
    }
    private void convertCredit(){

        // The notes are read from the field again here rather than from txt_notes, so edits made
        // after the credit check are the ones sent. Retrofit runs the call asynchronously and
        // delivers these callbacks on the main thread.
        Service.getService().creatRetrofite().convertCredit(userID,token,amount+"",notes.getText().toString(),resselerid+"").enqueue(new retrofit2.Callback<ModelConvertCredit>() {
            @Override
            public void onResponse(Call<ModelConvertCredit> call, retrofit2.Response<ModelConvertCredit> response) {

                Log.e("** res con",String.valueOf(response.body()));

                // Dismissed for every HTTP response before branching, so the later dismiss calls
                // in this method repeat it.
                progressDialog.dismiss();
                // isSuccessful() is true only for 2xx status codes; any other code goes to the
                // please-try-again toast.
                if(response.isSuccessful()){

                    if(response.body() !=null ){

                        String reply = response.body().getStatus();

                        // Only these two statuses are acted on. Any other status just closes the
                        // spinner and makes pay clickable again.
                        if(reply.equals("Done Transformation")){

                            Toast.makeText(CreditTransfer.this, reply, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(CreditTransfer.this, Home.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Starting Home with the task cleared removes this screen, so pay does
                            // not need to be re-enabled on success.
                            startActivity(intent);
                        }else if(reply.equals("tookeen not found")){

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(CreditTransfer.this, Login.class);
                            // This Login intent carries no task-clearing flags, unlike the other
                            // session-expiry paths in this file.
                            startActivity(intent);
                        }else {
                            pay.setClickable(true);
                        }




                    }else{
                        progressDialog.dismiss();

                        Toast.makeText(CreditTransfer.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }

                }else{
                    progressDialog.dismiss();
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onFailure(Call<ModelConvertCredit> call, Throwable t) {

                Log.e("** err pay",t.toString());
                progressDialog.dismiss();
                pay.setClickable(true);
                // Retrofit reports a read or connect timeout as SocketTimeoutException, which maps
                // to the not-connected message.
                if (t instanceof SocketTimeoutException) {

                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });


    }



}
