/*
 * Lists ticket entries, each with a title, description and date, for a user and date range passed
 * in the starting Intent. onCreate applies the saved language, reads the extras and builds the
 * toolbar and progress dialog in init. show_details then posts the range, user id and token, and
 * fills the RecyclerView with one row per readable ticket. A rejected token resets the stored
 * credentials and opens Login, and errors map to localized toasts.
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
import com.drarevel.tecnostar.adapter.ticket_adapter;
import com.drarevel.tecnostar.model.ticketModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showTickets extends AppCompatActivity {
    String userID , dateto , datefrom ;
    Toolbar toolbar ;
    ArrayList<ticketModel> ticket_array ;
    RecyclerView ticket_rec ;
    ProgressDialog progressDialog ;
    ticket_adapter ticket_adapter ;
    RequestQueue requestQueue ;
    String token ;
    SharedPreferences preferences ;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before setContentView, so the layout and strings inflate
        // in the saved locale.
        loadLanguage();
        setContentView(R.layout.activity_show_tickets);

        // Read from the Intent; each stays null when its extra is missing and is passed unchanged
        // to show_details.
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto");
        datefrom = getIntent().getStringExtra("datefrom");
        // Must come before the dialog setup below, because init creates progressDialog.
        init() ;

        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        show_details(userID, token, datefrom, dateto);
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_showTi);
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
                Intent home_intent = new Intent(showTickets.this, Home.class);
                home_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home_intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null if show_details never ran; stopping it drops pending requests.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Falls back to "ar" when no language has been saved.
        SharedPreferences langPref = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return langPref.getString("key_lang", "ar");
    }

    public void show_details(String userId, String token, String datefrom, String dateto) {
        requestQueue = Volley.newRequestQueue(this , new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "https://service-portal.example//api/servicesapi/TicketsbyPerresult";
        JSONObject object = null;
        try {
            // The body is this single object, not wrapped in an array as in the reports request;
            // the key names are what the service receives.
            object = new JSONObject();
            object.put("from" , datefrom);
            object.put("to" , dateto);
            object.put("usid", userId);
            object.put("tooken", token);
        } catch (JSONException e) {
            Toast.makeText(this , e.toString() , Toast.LENGTH_LONG).show();
            Log.e("**err json" , e.toString());
        }

        // Serialized once here and declared final so the anonymous request below can return it
        // from getBody.
        final String mRequest = object.toString();
        // A null JSON body is passed to the constructor; the actual body comes from the getBody
        // override.
        JsonArrayRequest Req = new JsonArrayRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    if (response.length() == 0){
                        Toast.makeText(showTickets.this, getResources().getString(R.string.no_ticket), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    } else {
                        // This text signals a rejected token: token and user id become "x", the
                        // stored credit is reset to "0", and Login starts on a cleared task.
                        if (response.getString(0).equals("tookeen not found")){
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent home_intent = new Intent(showTickets.this, Login.class);
                            home_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(home_intent);
                            progressDialog.dismiss();
                        }else {
                            // An element missing Title, Des or Date is skipped without any log
                            // entry or toast.
                            ticket_array = new ArrayList<>(response.length()) ;
                            for (int i = 0 ; i<=response.length() ; i++){
                                try {
                                    JSONObject object = (JSONObject) response.get(i) ;
                                    ticketModel ticket = new ticketModel() ;

                                    ticket.setTitle(object.getString("Title"));
                                    ticket.setDescription(object.getString("Des"));
                                    ticket.setDate(object.getString("Date"));
                                    ticket_array.add(ticket);
                                } catch (JSONException e) { }
                            }

                            // Reached when the reply was non-empty but no element had all three
                            // keys; the list is then left unset and only a short toast is shown.
                            if (ticket_array.size() == 0){
                                Toast.makeText(showTickets.this, getResources().getString(R.string.no_ticket), Toast.LENGTH_SHORT).show();
                            }else {
                                ticket_rec = findViewById(R.id.ticket_rec);
                                ticket_adapter = new ticket_adapter(showTickets.this, ticket_array);

                                LinearLayoutManager layoutManager = new LinearLayoutManager(showTickets.this, LinearLayoutManager.VERTICAL, false);
                                ticket_rec.setLayoutManager(layoutManager);
                                ticket_rec.setItemAnimator(new DefaultItemAnimator());
                                ticket_rec.setAdapter(ticket_adapter);
                            }
                            // Dismissed here for both outcomes above, after the list is set or the
                            // toast is shown.
                            progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("**err" , e.toString());
                    progressDialog.dismiss();
                    Toast.makeText(showTickets.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err" , error.toString()) ;
                // Dismissed before the toast, whatever the error type.
                progressDialog.dismiss();
                // Exact class checks: a TimeoutError gets notConnect, a ServerError gets err_try,
                // and anything else, subclasses included, gets try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(showTickets.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(showTickets.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(showTickets.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }){

            @Override
            public byte[] getBody() {
                return mRequest.getBytes();
            }
        };
        // No retry policy is set, so Volley's default timeout and retry apply.
        requestQueue.add(Req) ;
    }
}
