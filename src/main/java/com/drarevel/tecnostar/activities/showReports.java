/*
 * Shows report entries for a user and date range passed in the starting Intent. onCreate applies
 * the saved language and builds the toolbar and progress dialog in init. It then reads the extras
 * and calls show_details, which posts them to the service and fills the RecyclerView from the
 * reply. A rejected token clears the stored credentials and returns to Login, and network errors
 * map to localized messages. The progress dialog shown in onCreate is dismissed on the reply and
 * error paths.
 */
package com.drarevel.tecnostar.activities;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.android.volley.DefaultRetryPolicy;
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
import com.drarevel.tecnostar.adapter.rep_adapter;
import com.drarevel.tecnostar.model.reportModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showReports extends AppCompatActivity {
    /**
     * Filled from the Intent extras in onCreate: typeid defaults to 0 when absent, and the string
     * fields stay null when their extra is missing.
     */
    String userID , dateto , datefrom , resid , token;
    int typeid ;
    Toolbar toolbar ;
    ArrayList<reportModel> report_array ;
    RecyclerView report_rec ;
    ProgressDialog progressDialog ;
    rep_adapter rep_adapter ;
    RequestQueue requestQueue ;
    SharedPreferences preferences ;
    Locale locale ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the locale is set before any view or string resource is
        // loaded.
        loadLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_reports);
        init();

        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto");
        datefrom = getIntent().getStringExtra("datefrom");
        typeid = getIntent().getIntExtra("typeID", 0);
        resid = getIntent().getStringExtra("resid");

        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so the screen stays blocked until a reply or error dismisses the dialog.
        progressDialog.show();

        show_details(userID, token, datefrom, dateto, typeid, resid);
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_showRe);
        progressDialog = new ProgressDialog(this);

        // Any stored code other than "en", including the default "ar", gets the right-pointing
        // arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens Home on a cleared task instead of finishing this screen.
                Intent home_intent = new Intent(showReports.this, Home.class);
                home_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home_intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue built in show_details so pending requests are dropped; it is null if
        // show_details never ran.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        // Changes the process-wide default locale as well as this activity's resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences langPref = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return langPref.getString("key_lang", "ar");
    }

    public void show_details(String userId, String token, String datefrom, String dateto, int typeid, String resid) {
        requestQueue = Volley.newRequestQueue(this , new HurlStack(null, SecureConnection.createSslSocketFactory()));
        // The body is a JSON array with one object; tybe carries the integer type id and resid the
        // string extra.
        final JSONArray sendArr = new JSONArray() ;
        JSONObject object = null;
        String url = "https://service-portal.example//api/servicesapi/AgentsReport";
        try {
            object = new JSONObject();
            object.put("Id", userId);
            object.put("tooken" , token);
            object.put("from" , datefrom);
            object.put("to" , dateto);
            object.put("tybe", typeid);
            object.put("resid", resid);
            sendArr.put(object) ;
        } catch (JSONException e) {
            // If a put throws, sendArr.put is skipped and the request still goes out with an empty
            // array.
            Toast.makeText(this , "1" + e.toString(), Toast.LENGTH_LONG).show();
        }

        JsonArrayRequest Req = new JsonArrayRequest(Request.Method.POST,
                url, sendArr, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    if (response.length() == 0){
                        Toast.makeText(showReports.this, getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    } else {
                        // This text signals a rejected token: token and user id become "x", the
                        // stored credit is reset to "0", and Login starts on a cleared task.
                        if (response.getString(0).equals("tookeen not found")){
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progressDialog.dismiss();
                            Intent home_intent = new Intent(showReports.this, Login.class);
                            home_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(home_intent);
                        }else {
                            // Each element needs Notes, Amount, Time and Net; an element missing
                            // any of them is skipped, and the rest still appear.
                            report_array = new ArrayList<>(response.length()) ;
                            for (int i = 0 ; i<response.length() ; i++){
                                try {
                                    JSONObject object = (JSONObject) response.get(i) ;
                                    reportModel report = new reportModel() ;
                                    report.setNotes(object.getString("Notes"));
                                    report.setValue(object.getString("Amount"));
                                    report.setDate(object.getString("Time"));
                                    report.setNet(object.getString("Net"));

                                    report_array.add(report);
                                    // Runs for each element read, so the dialog closes as soon as
                                    // the first one has been handled.
                                    progressDialog.dismiss();
                                } catch (JSONException e) {
                                    progressDialog.dismiss();
                                }
                            }
                            // The adapter is set even when every element was skipped, which shows
                            // an empty list with no toast.
                            report_rec = findViewById(R.id.report_rec);
                            rep_adapter = new rep_adapter(showReports.this, report_array);

                            LinearLayoutManager layoutManager = new LinearLayoutManager(showReports.this, LinearLayoutManager.VERTICAL, false);
                            report_rec.setLayoutManager(layoutManager);
                            report_rec.setItemAnimator(new DefaultItemAnimator());
                            report_rec.setAdapter(rep_adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(showReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reports" , error.toString());
                // Exact class checks: a TimeoutError gets notConnect, a ServerError gets err_try,
                // and anything else, subclasses of these included, gets try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(showReports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(showReports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(showReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });

        // 20000 ms timeout with a retry limit of -1, so the first failure is not retried: after
        // one 20 s timeout the error listener runs.
        Req.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(Req);
    }
}
