/*
 * Shows the signed-in user's profile and lets them change their password, talking to the server
 * through one Volley queue per activity that uses SecureConnection's socket factory and is stopped
 * in onDestroy. On create, the token, user id and name are read from the userinfo preferences and
 * the stored name is shown; if the device is online, a profile request fills in name, phone and
 * email. The change-password button opens a dialog whose fields are checked locally before a
 * second request is sent. A rejected token or a successful password change both overwrite the
 * stored session values and restart Login in a new task.
 */
package com.drarevel.tecnostar.activities.Setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUser extends AppCompatActivity {

    TextView name,email,phone;
    Button changePass,doneChange;
    Toolbar toolbar;
    EditText newPass,oldPass,retryNewPass;
    SharedPreferences preferences;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    /**
     * Session values read in assign from userinfo; both default to "0" when absent and are sent
     * as-is in every request body.
     */
    String token,userID;
    /**
     * Tag labels log lines; txt_phone, txt_email and tt_name take values from the profile
     * response, while txt_name holds the stored name shown before that response arrives.
     */
    String Tag = "frg user profile",txt_email,txt_phone,txt_name,tt_name;
    Locale locale;
    /**
     * Rebuilt on each click of the change-password button, so newPass, oldPass, retryNewPass and
     * doneChange always refer to the latest dialog.
     */
    Dialog myDialog;
    RelativeLayout layoutProfile;
    /**
     * Created lazily by getProfileQueue and set back to null in onDestroy, so any later call
     * builds a new queue.
     */
    private RequestQueue profileQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_user);

        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads so no further queued requests are processed once
        // the activity is destroyed.
        if (profileQueue != null) {
            profileQueue.stop();
            profileQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the views before calling assign, which needs progressBar, toolbar and name to be
     * already bound.
     */
    private void init()
    {
        name = (TextView)findViewById(R.id.nameNav);
        email = (TextView)findViewById(R.id.emailNav);
        phone = (TextView)findViewById(R.id.phoneNav);
        changePass = (Button)findViewById(R.id.changePassword);
        progressBar = (ProgressBar)findViewById(R.id.progressProfile);
        layoutProfile = (RelativeLayout)findViewById(R.id.layoutProfile);
        toolbar = (Toolbar)findViewById(R.id.toolbar_profileUser);
        assign();
    }

    private void assign()
    {
        // Built here but only configured and shown once the password form passes its checks.
        progressDialog = new ProgressDialog(ProfileUser.this);

        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        txt_name = preferences.getString("userName", "0");

        // When offline, the spinner is hidden at once and no request is sent, so only the stored
        // name is displayed.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            userData();
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(ProfileUser.this, getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
        }

        // Set right after the request is queued; Volley delivers the response later on the main
        // thread, and a successful response overwrites this with the server's name.
        name.setText(txt_name);

    }

    private void onClick()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToHome = new Intent(ProfileUser.this, Home.class);
                goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToHome);
            }
        });

        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog = new Dialog(ProfileUser.this);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.dialog_change_password);
                newPass = (EditText) myDialog.findViewById(R.id.newPass);
                retryNewPass = (EditText) myDialog.findViewById(R.id.retryNewPass);
                oldPass = (EditText) myDialog.findViewById(R.id.oldPass);
                doneChange = (Button) myDialog.findViewById(R.id.doneChange);
                myDialog.show();


                doneChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checks run in order: connectivity, then all three fields non-empty, then
                        // new password equal to its repeat. The blocking spinner is shown and the
                        // request sent only when all pass. For example, new "abc" with repeat
                        // "abd" shows the mismatch message without contacting the server.
                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                            if (!newPass.getText().toString().isEmpty() && !retryNewPass.getText().toString().isEmpty()
                                    && !oldPass.getText().toString().isEmpty()) {
                                if (newPass.getText().toString().equals(retryNewPass.getText().toString())) {
                                    progressDialog.setMessage(getResources().getString(R.string.wait));
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    // Cannot be cancelled by the user; only the response or error
                                    // listener in changePass closes it.
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.show();
                                    changePass();
                                } else {
                                    Toast.makeText(ProfileUser.this, getResources().getString(R.string.valdPass), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ProfileUser.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ProfileUser.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a Locale from the stored code and pushes it into the default locale and this
     * context's resources.
     */
    private void loadLanguage(){
        String lang_code = getLangCode();
        locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Returns "ar" until a language has been saved.
     */
    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = sharedPreferences.getString("key_lang", "ar");
        return langCode;
    }

    /**
     * Builds the queue once, with a HurlStack over SecureConnection's SSL socket factory; userData
     * and changePass share it.
     */
    private RequestQueue getProfileQueue() {
        if (profileQueue == null) {
            profileQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return profileQueue;
    }

    private void userData() {
        // One request queue per activity, using the HTTPS socket factory from SecureConnection.
        RequestQueue requestQueue = getProfileQueue();
        String url = "https://store.example//api/servicesapi/resladata";
        // The body carries the stored id and token under the keys the server expects.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws when the response has no status field, which sends control
                    // into the catch block below.
                    String status = response.getString("status");
                    if (status.equals("tookeen not found")) {
                        // token rejected: clear the session and go back to login
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        // Each edit is applied separately; "x" overwrites token and id, and credit
                        // is reset to "0".
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent goToLogin = new Intent(ProfileUser.this, Login.class);
                        goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToLogin);
                    } else {
                        // Any other status value counts as an error, and the profile fields keep
                        // their current text.
                        Toast.makeText(ProfileUser.this, "there exist error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    // a response without "status" carries the profile data
                    try {

                        txt_phone = response.getString("mob");
                        txt_email = response.getString("email");
                        tt_name = response.getString("namen");

                        name.setText(tt_name);
                        phone.setText(txt_phone);
                        email.setText(txt_email);


                        // Hides layoutProfile once the three fields are filled.
                        layoutProfile.setVisibility(View.GONE);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Log.e(Tag, e1.toString());
                        // Neither a status nor the profile fields could be read, so the spinner is
                        // stopped and a retry message is shown.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ProfileUser.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                // Exact class comparison: subclasses of TimeoutError or ServerError fall through
                // to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ProfileUser.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ProfileUser.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ProfileUser.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                // The spinner is hidden after every error type.
                progressBar.setVisibility(View.GONE);
            }
        });

        requestQueue.add(request);

    }

    private void changePass() {
        RequestQueue requestQueue = getProfileQueue();
        String url = "https://store.example//api/servicesapi/updatepass";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
            // Passwords are read from the dialog fields when the request is built and sent as
            // typed.
            jsonObject.put("newpassword", newPass.getText().toString());
            jsonObject.put("oldpassword", oldPass.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first so the blocking spinner closes whichever branch runs below.
                progressDialog.dismiss();
                try {
                    String status = response.getString("status");
                    if (status.equals("tookeen not found")) {
                        // token rejected: clear the session and go back to login
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        Intent goToLogin = new Intent(ProfileUser.this, Login.class);
                        preferences.edit().putString("credit", "0").apply();
                        goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToLogin);
                    } else if(status.equals("updated")) {
                        Toast.makeText(ProfileUser.this, "Done change password", Toast.LENGTH_LONG).show();
                        myDialog.dismiss();
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent goToLogin = new Intent(ProfileUser.this, Login.class);
                        goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToLogin);
                    }else {
                        // Any other status string is shown to the user as received.
                        Toast.makeText(ProfileUser.this,status , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    Toast.makeText(ProfileUser.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ProfileUser.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ProfileUser.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ProfileUser.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        // 30 second timeout. With a retry count of -1 the policy allows no retry, so a timed-out
        // password change is not resent, and the 0.0 backoff keeps the timeout from growing.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 0.0f));
        requestQueue.add(request);
    }
}
