/*
 * Decides at start-up between going straight to Home and showing the login form, whose button
 * posts the user name and password as JSON through a Volley queue. onCreate applies the stored
 * language first; init then finds the views and assign builds the queue and dialog, and only after
 * that does onClick attach the listeners that use them. The login reply writes the "userinfo"
 * values that the start-up test reads back.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.Notification.FCMRegistrationService;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.SellerService.CreateNewCenter;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A confirmed session ("receivedMessage" "Yes" and a stored usertoken) opens Home
 * directly. Otherwise the user name and password are posted; on success the returned IpRecord and
 * CenterId are stored in "userinfo" and SendCode asks for the code the server sent.
 */
public class Login extends AppCompatActivity {
    Button btnLogin;
    EditText editTextUserName, editTextPassword;
    TextView txtCreateAccount;
    /**
     * Named like its type; in expressions such as progressDialog.ShowProgressDialog the simple
     * name resolves to this field, not to the class.
     */
    progressDialog progressDialog;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any layout is inflated or toast is shown, so strings resolve in the stored
        // language; it runs even on the path that jumps to Home.
        loadLanguage();
        // Stores the device's messaging token under "sharedToken".
        startService(new Intent(this, FCMRegistrationService.class));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // SendCode writes "Yes" and the usertoken on confirmation; logout sets usertoken to "x".
        if (preferences.getString("receivedMessage", "").equals("Yes")
                && !preferences.getString("usertoken", "x").equals("x")) {
            // Reached only when both tests pass; a login that succeeded but was never confirmed
            // leaves receivedMessage "No", so the form shows again.
            startActivity(new Intent(Login.this, Home.class));
            finish();
            // Returning skips setContentView, init and onClick, so no views, queue or listeners
            // exist on this path.
            return;
        }
        setContentView(R.layout.activity_login);
        init();
        // onClick must come after init because its listeners use the views, the queue and the
        // dialog that init and assign create.
        onClick();
        // Home sends "update" when the user refused the required update.
        if ("update".equals(getIntent().getStringExtra("keyVersion"))) {
            Toast.makeText(Login.this, getResources().getString(R.string.update_now), Toast.LENGTH_LONG).show();
        }
    }

    private void init() {
        btnLogin = findViewById(R.id.btn_login);
        editTextUserName = findViewById(R.id.userName_login);
        editTextPassword = findViewById(R.id.password_login);
        txtCreateAccount = findViewById(R.id.createAccount_login);
        assign();
    }

    private void assign() {
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progressDialog = new progressDialog(this);
    }

    private void onClick() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline tap toasts notConnect_internet even
                // when a field is empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Only empty text is refused; a field holding just spaces passes and is posted
                    // as it is.
                    if (editTextUserName.getText().toString().isEmpty() || editTextPassword.getText().toString().isEmpty()) {
                        Toast.makeText(Login.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button stays unclickable until a reply or an error arrives, so a
                        // second tap cannot post again; both listeners in login make it clickable
                        // again.
                        btnLogin.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        login(editTextUserName.getText().toString(), editTextPassword.getText().toString());
                    }
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, CreateNewCenter.class);
                intent.putExtra("typeOp", "outSystem");
                startActivity(intent);
            }
        });
    }

    //Sends the user name and password; the server answers with the values SendCode confirms
    private void login(String UserName, String Password) {
        String url = "https://service-portal.example//api/servicesapi/Login";
        JSONObject object = new JSONObject();
        try {
            object.put("UserName", UserName);
            object.put("Password", Password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley calls both listeners on the main thread, so they can touch the button, the dialog
        // and toasts directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response login", response.toString());
                // The button and dialog are restored before parsing, so a reply that throws
                // JSONException still leaves the form usable.
                btnLogin.setClickable(true);
                progressDialog.HideProgressDialog();
                try {
                    String status = response.getString("Status");
                    if (status.equals("Success")) {
                        // Each value is its own edit; if CenterId is missing, getString throws
                        // after IpRecord has already been stored, and SendCode is not started.
                        preferences.edit().putString("IpRecord", response.getString("IpRecord")).apply();
                        preferences.edit().putString("CenterId", response.getString("CenterId")).apply();
                        // Keeps the start-up test false until SendCode confirms; Login is not
                        // finished, so backing out of SendCode returns here.
                        preferences.edit().putString("receivedMessage", "No").apply();
                        startActivity(new Intent(Login.this, SendCode.class));
                    } else if (status.equals("Error")) {
                        String message = response.getString("Message");
                        // Two known messages map to localized strings; any other text is toasted
                        // as the server sent it.
                        if (message.equals("Account Not Found")) {
                            Toast.makeText(Login.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                        } else if (message.equals("Suspended Account")) {
                            Toast.makeText(Login.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err login", error.toString());
                btnLogin.setClickable(true);
                progressDialog.HideProgressDialog();
                api.toastError(Login.this, error);
            }
        });

        // Posted once, as SendCode posts the code.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate went to Home, since assign never ran.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Sets the default Locale and this activity's resources from prefs "lang"/"key_lang"; for
     * example, "en" makes resource lookups use locale en, and an unset key gives "ar".
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences settings = getSharedPreferences("lang", MODE_PRIVATE);
        return settings.getString("key_lang", "ar");
    }
}
