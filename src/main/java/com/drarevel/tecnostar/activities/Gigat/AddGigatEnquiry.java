/*
 * An Android screen for an enquiry under service 35: the agent picks an area code from a fixed
 * list and enters a phone number, fetches the packages available for that line, picks one, and
 * requests an invoice. onCreate applies the saved language, then inflates the layout, then wires
 * views, the request queue, stored credentials and click handlers. The package lookup fills
 * parallel name and package lists that the invoice request later indexes by the chosen spinner
 * item. A successful, payable invoice hands its amounts and the formatted phone to AddGigatPay. A
 * rejected secret key wipes the stored login and restarts at Login.
 */
package com.drarevel.tecnostar.activities.Gigat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.drarevel.tecnostar.model.CustomSpinnerAdapter;
import com.drarevel.tecnostar.model.Packages;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both network callbacks share state through fields rather than parameters, so the lookup must
 * finish before the add button can read packagesArrayList, gov or phone.
 */
public class AddGigatEnquiry extends AppCompatActivity {

    Toolbar toolbar;
    Spinner spinner_gov, spinner_type;
    /**
     * Holds "code - name" labels built by setDataGov; the code before the dash is what getNum
     * extracts.
     */
    ArrayList arr_gov;
    ArrayList<String> arrStringPackages;
    /**
     * Stays null until a package lookup succeeds; each entry sits at the same index as its name in
     * arrStringPackages.
     */
    ArrayList<Packages> packagesArrayList;
    ScrollView layoutGigat;
    CustomSpinnerAdapter spinnerTypeAdapter, spinnerGovAdapter;
    Button btn_add, btn_choose_chargeType;
    progressDialog progressDialog, progressPackages;
    TextView texttypeCharge;
    Locale locale;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    EditText edit_phone;
    /**
     * Turn and serviceID keep the values from the last privilege entry checked in assign; token
     * and userID default to "0" when nothing is stored.
     */
    String Turn, serviceID, token, userID, shippingValue, phone, gov, phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and its strings inflate under the saved locale
        // rather than the device one.
        loadLanguage();
        setContentView(R.layout.activity_add_gigat_enquiry);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_addGigat);
        spinner_gov = findViewById(R.id.spinner_gov_gigat);
        spinner_type = findViewById(R.id.spinner_type);
        edit_phone = findViewById(R.id.tel_gigat);
        btn_add = findViewById(R.id.btn_gigat);
        layoutGigat = findViewById(R.id.layoutGigat);
        btn_choose_chargeType = findViewById(R.id.choose_chargeType);
        texttypeCharge = findViewById(R.id.texttypeCharge);

        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(AddGigatEnquiry.this);
        progressPackages = new progressDialog(AddGigatEnquiry.this);
        SSLSocketFactory sfactory = SecureConnection.createSslSocketFactory();
        // Every request from this queue goes through the socket factory from SecureConnection; the
        // null first argument means no URL rewriting.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sfactory));
        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // Must run before the adapter is built, since arr_gov is null until setDataGov creates it.
        setDataGov();

        spinnerGovAdapter = new CustomSpinnerAdapter(AddGigatEnquiry.this, arr_gov);
        spinner_gov.setAdapter(spinnerGovAdapter);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // hide the form when the agent has no privilege for service 35
        ArrayList<String> arrayList = getListFromPreference();
        for (int i = 0; i < arrayList.size(); i++) {
            // Each stored entry is looked up through progressDialog.getString and compared as the
            // text "false".
            Turn = progressDialog.getString(arrayList.get(i));
            // Keeps every digit in the entry, so digits anywhere join up: "a3b5" becomes "35".
            // Once hidden, a later entry in the loop never shows the form again.
            serviceID = arrayList.get(i).replaceAll("[^0-9]", "");
            if (serviceID.equals("35") && Turn.equals("false")) {
                layoutGigat.setVisibility(View.GONE);
            }

        }

    }

    private void onClick() {

        btn_choose_chargeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // Governorate code and phone are captured here and used in the package lookup
                    // URL; an empty phone is rejected before the lookup.
                    gov = getNum(spinner_gov.getSelectedItem().toString());
                    phone = edit_phone.getText().toString();
                    if (phone.isEmpty()) {
                        Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    progressPackages.ShowProgressDialog(false);

                    // The outcome arrives asynchronously; on success getDataPackages locks these
                    // inputs and reveals the package spinner and add button.
                    getDataPackages();
                } else
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // getSelectedItemPosition is -1 only when the spinner has no item, such as
                    // when the lookup returned an empty package array.
                    if (edit_phone.getText().toString().isEmpty() || spinner_type.getSelectedItemPosition() < 0) {
                        Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Blocks repeat taps while the invoice request is in flight; every
                        // response path in getInvoice turns it back on except the one that leaves
                        // for Login.
                        btn_add.setClickable(false);
                        progressDialog.ShowProgressDialog(true);
                        // The spinner's selected id is parsed and used as an index into
                        // packagesArrayList, whose entries line up with the names shown in the
                        // spinner. The add button is made visible only after a successful lookup,
                        // which is also when this list is filled.
                        shippingValue = packagesArrayList.get(Integer.parseInt("" + spinner_type.getSelectedItemId())).getValue();
                        // A leading zero, the area code and a dash prefix the number: "2 - Cairo"
                        // with "12345678" gives "02-12345678".
                        phoneNum = "0" + getNum(spinner_gov.getSelectedItem().toString()) + "-" + edit_phone.getText().toString();
                        Log.e("** shipping", shippingValue);
                        Log.e("** phone", phoneNum);

                        getInvoice(phoneNum, shippingValue);
                    }
                } else
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(AddGigatEnquiry.this, Home.class);
                // Clearing the task leaves Home as the only activity, so back does not return to
                // this form.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration, so later getString
        // calls in this activity use the chosen language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        String lang = prefs.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Sends a POST with a JSON body of agent id, secret key, service id and formatted phone. The
     * package value goes in the query string instead. The response's "Response" field selects one
     * of three outcomes.
     */
    private void getInvoice(String phoneNum, String shipping) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", "35");
            jsonObject.put("Phone", phoneNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // shipping is appended as-is, so the value returned by the lookup must already be valid in
        // a query string.
        String url = "https://service-host.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shipping;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** reponse", response.toString());
                            String responseBody = response.getString("Response");
                            if (responseBody.equals("Success")) {
                                String message = response.getString("Message");
                                String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                String ServiceCost = response.getString("ServiceCost");
                                String Commission = response.getString("Commission");
                                String EndUserPay = response.getString("EndUserPay");
                                // getBoolean throws when the key is missing, which lands in the
                                // JSONException branch below and shows the try-again message.
                                Boolean BalancePayable = response.getBoolean("BalancePayable");
                                if (BalancePayable) {
                                    btn_add.setClickable(true);
                                    progressDialog.HideProgressDialog();
                                    Intent intent = new Intent(AddGigatEnquiry.this, AddGigatPay.class);
                                    intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                                    intent.putExtra("ServiceCost", ServiceCost);
                                    intent.putExtra("Commission", Commission);
                                    intent.putExtra("EndUserPay", EndUserPay);
                                    // The extra carries the area-prefixed number built in
                                    // btn_add's handler, not the raw text field.
                                    intent.putExtra("phone", phoneNum);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(AddGigatEnquiry.this, message, Toast.LENGTH_LONG).show();
                                    progressDialog.HideProgressDialog();
                                    btn_add.setClickable(true);
                                }
                            } else if (responseBody.equals("Error")) {
                                String errResponse = response.getString("Message");
                                // Matches only this exact message, including the trailing space;
                                // any other error text is shown to the user instead.
                                if (errResponse.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    // The stored token and id become "x" and credit becomes "0",
                                    // so later screens read these values instead of the rejected
                                    // credentials.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    progressDialog.HideProgressDialog();
                                    Intent i = new Intent(AddGigatEnquiry.this, Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {

                                    Toast.makeText(AddGigatEnquiry.this, errResponse, Toast.LENGTH_LONG).show();
                                    progressDialog.HideProgressDialog();
                                    btn_add.setClickable(true);
                                }

                            } else {
                                // Any Response value other than Success or Error only dismisses
                                // the dialog and re-enables the button, with no message.
                                progressDialog.HideProgressDialog();
                                btn_add.setClickable(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.HideProgressDialog();
                            btn_add.setClickable(true);
                            Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                btn_add.setClickable(true);
                progressDialog.HideProgressDialog();
                // getClass().equals matches the exact class, so subclasses of these errors fall
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                Log.e("** err", error.toString());


            }
        });


        //retry connection
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * List order is the spinner order, so the first entry ("84 - Fayoum") is selected by default.
     * Each label must start with its digits for getNum to extract the code.
     */
    private void setDataGov() {

        arr_gov = new ArrayList<>();
        arr_gov.add("84 - Fayoum");
        arr_gov.add("2 - Cairo");
        arr_gov.add("18 - Badrasheen");
        arr_gov.add("86 - Menia");
        arr_gov.add("66 - Port Said");
        arr_gov.add("96 - Quina");
        arr_gov.add("95 - Luxor");
        arr_gov.add("92 - Wadi");
        arr_gov.add("69 - South");
        arr_gov.add("40 - Gharbia");
        arr_gov.add("3 - Alex");
        arr_gov.add("13 - Qaliobia");
        arr_gov.add("15 - El3sher Men Ramadan");
        arr_gov.add("62 - Suez");
        arr_gov.add("93 - souhag");
        arr_gov.add("82 - Beni Souif");
        arr_gov.add("65 - Red Sea");
        arr_gov.add("50 - Daqahlia");
        arr_gov.add("57 - Damietta");
        arr_gov.add("47 - Kafr El - Sheikh");
        arr_gov.add("88 - Assiut");
        arr_gov.add("97 - Aswan");
        arr_gov.add("64 - Ismalia");
        arr_gov.add("46 - Marsa Matrouh");
        arr_gov.add("48 - Menoufia");
        arr_gov.add("68 - North Sinai");
        arr_gov.add("45 - Behira");
        arr_gov.add("55 - Sharkia");

    }

    /**
     * Sends a GET with the token, user id, area code and phone as path segments. Only the phone is
     * passed through Uri.encode, so characters such as spaces or slashes in it stay inside their
     * segment.
     */
    private void getDataPackages() {
        String url = "https://service-host.example//api/InqueryServices/GetTeDataPackages/" + token + "/" + userID + "/" + gov + "/" + Uri.encode(phone);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("** response types", response.toString());
                try {
                    String resp = response.getString("Response");
                    if (resp.equals("Success")) {
                        JSONArray array = response.getJSONArray("Packages");
                        // Both lists are rebuilt on each success, so names and packages always
                        // come from the same response and keep matching indices.
                        arrStringPackages = new ArrayList<>();
                        packagesArrayList = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {


                            JSONObject object = array.getJSONObject(i);
                            Packages packages = new Packages();

                            packages.setName(object.getString("Name"));
                            // The key is lower-case "value" while the name key is "Name"; each
                            // must match the server's JSON exactly, or getString throws and the
                            // catch below shows the try-again message.
                            packages.setValue(object.getString("value"));
                            arrStringPackages.add(object.getString("Name"));
                            packagesArrayList.add(packages);


                        }

                        spinnerTypeAdapter = new CustomSpinnerAdapter(AddGigatEnquiry.this, arrStringPackages);
                        spinner_type.setAdapter(spinnerTypeAdapter);


                        progressPackages.HideProgressDialog();
                        // Locking the phone and area fields keeps the values used later by the
                        // invoice request in step with the ones the packages were fetched for.
                        edit_phone.setEnabled(false);
                        spinner_gov.setEnabled(false);
                        spinner_type.setVisibility(View.VISIBLE);
                        btn_add.setVisibility(View.VISIBLE);
                        // Hiding the choose button means the lookup can run only once on this
                        // screen instance.
                        btn_choose_chargeType.setVisibility(View.GONE);
                        texttypeCharge.setVisibility(View.VISIBLE);
                        progressPackages.HideProgressDialog();

                    } else {
                        // A non-Success response shows the server's Message; if that key is
                        // missing, the catch below shows the generic message instead.
                        progressPackages.HideProgressDialog();
                        Toast.makeText(AddGigatEnquiry.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressPackages.HideProgressDialog();
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressPackages.HideProgressDialog();
                Log.e("** err types", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // A 10-second timeout, shorter than the 40 seconds allowed for the invoice request.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0));
        requestQueue.add(objectRequest);


    }

    /**
     * Keeps only the leading code, so "15 - El3sher Men Ramadan" gives "15".
     */
    public static String getNum(String str) {
        // The pattern deletes from the first non-digit to the end, so "84 - Fayoum" gives "84"; a
        // label starting with a non-digit would give "".
        String num = str.replaceAll("[^0-9].*", "");
        return num;
    }

    /**
     * Returns a fresh copy of the stored privilege set, or an empty list when none is saved; a Set
     * carries no order, so the loop in assign visits entries in no fixed sequence.
     */
    public ArrayList<String> getListFromPreference() {

        SharedPreferences prefs = this.getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<String>();
        if (set != null) {
            list = new ArrayList<String>(set);
        }
        return list;
    }

}
