/*
 * Lists the providers for one bill category and opens GeneralFacilitiesEnquiry for the provider
 * tapped. The category id and title arrive as intent extras. When online, getList() fetches the
 * list through a one-off Volley queue, builds Electricity items from the reply's "List" array and
 * hands them to adapter_elect, whose clickItem callback lands in moveDonation(). The progress row
 * is hidden on every callback path, whether success, server error message, parse failure or
 * network error. The toolbar arrow returns to GeneralFacilitesCategory with a cleared task.
 */
package com.drarevel.tecnostar.activities.GeneralFacilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.tecnostar.adapter.adapter_elect;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Electricity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFacilitiesCompanies extends AppCompatActivity implements adapter_elect.clickItem {

    RecyclerView recyclerView;
    LinearLayout linProgressElect;
    Toolbar toolbar;
    Locale locale;
    String userID, token;
    SharedPreferences preferences;
    adapter_elect adapter_elect;
    ArrayList<Electricity> arrayListElect;
    /**
     * Set from the intent in assign(); billsID chooses the endpoint in getList(), and both values
     * are forwarded in moveDonation().
     */
    private String billsID = "";
    private String billsName = "";
    private TextView companyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_electricity_category);
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_electricityBills);
        recyclerView = findViewById(R.id.recycleElect);
        linProgressElect = findViewById(R.id.linProgressElect);
        companyName = findViewById(R.id.companyName);
        assign();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(v ->
        {
            // Going back starts the category screen in a fresh task instead of popping to it,
            // because that screen cleared the task when it opened this one.
            Intent intent = new Intent(GeneralFacilitiesCompanies.this, GeneralFacilitesCategory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    private void assign() {
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing session keys fall back to "0"; both values become segments of the request path.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");
        // The title is set before the fetch, so it shows even when the device is offline.
        companyName.setText(billsName);
        // The fetch starts only when online; otherwise only a toast is shown.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getList();
        } else
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

    /**
     * Returns an empty list when no privilege set is saved; otherwise a copy of the stored set in
     * its unordered iteration order.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences sp = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = sp.getStringSet("arr_priviliage", null);
        ArrayList<String> arr_names = new ArrayList<>();
        if (set != null) {
            arr_names = new ArrayList<String>(set);
        }
        return arr_names;
    }

    private void getList() {
        // A new queue per call; each callback stops it, so the queue serves only this one request.
        RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "";
        // Id "25" has its own listing endpoint, while "232" and "234" share one that takes the id
        // as a path segment, e.g. billsID "234" gives
        // .../service/234/GetListOfBills/<token>/<userID>.
        if (billsID.equals("25")) {
            url = "https://payments.example//api/InqueryMobServices/GetListOfElectricityBills/" + token + "/" + userID;

        } else if (billsID.equals("232") || billsID.equals("234")) {
            url = "https://payments.example//api/InqueryMobServices/service/" + billsID + "/GetListOfBills/" + token + "/" + userID;
        }
        // A GET with no body; the session travels only in the path.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        // Stopped first, so the queue's threads end whether the parsing below
                        // succeeds or throws.
                        queue.stop();
                        try {
                            Log.e("** res", res.toString());
                            String Response = res.getString("Response");
                            if (Response.equals("Success")) {
                                JSONArray listArray = res.getJSONArray("List");
                                Electricity electricity;
                                JSONObject jsonObject;
                                // A fresh list is built on each reply, e.g. a three-element List
                                // gives three rows. Every element must carry ServiceName and
                                // ServiceId, or the whole list is dropped and the retry toast
                                // shown.
                                arrayListElect = new ArrayList<>();
                                for (int i = 0; i < listArray.length(); i++) {
                                    electricity = new Electricity();
                                    jsonObject = listArray.getJSONObject(i);
                                    electricity.setServiceName(jsonObject.getString("ServiceName"));
                                    electricity.setServiceId(jsonObject.getString("ServiceId"));
                                    arrayListElect.add(electricity);
                                }
                                // The adapter and layout manager are set only after all elements
                                // parse, so a partial list is never displayed.
                                adapter_elect = new adapter_elect(GeneralFacilitiesCompanies.this, arrayListElect);
                                recyclerView.setLayoutManager(new LinearLayoutManager(GeneralFacilitiesCompanies.this));
                                recyclerView.setAdapter(adapter_elect);
                                linProgressElect.setVisibility(View.GONE);
                            } else {
                                linProgressElect.setVisibility(View.GONE);
                                // The progress row is hidden before "Message" is read, so a reply
                                // without it still clears the row and gets the generic retry toast.
                                Toast.makeText(GeneralFacilitiesCompanies.this, res.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            linProgressElect.setVisibility(View.GONE);
                            Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                linProgressElect.setVisibility(View.GONE);
                Log.e("** err types", error.toString());
                // Matched by exact class: only TimeoutError and ServerError get their own
                // messages, and every other type gets the generic retry toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
        queue.add(request);
    }

    @Override
    public void moveDonation(String idService, String nameService) {
        Intent intent = new Intent(GeneralFacilitiesCompanies.this, GeneralFacilitiesEnquiry.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", nameService);
        intent.putExtra("serviceID", idService);
        intent.putExtra("billsID", billsID);
        intent.putExtra("billsName", billsName);
        startActivity(intent);
    }
}
