/*
 * Lets the user request an invoice for one of five fixed-price amounts, then hands the quoted
 * figures to OneCardPay. The saved language is applied before the layout is inflated. Session
 * values come from the "userinfo" preferences, and the form is hidden when the privilege entry for
 * service 27 reads "false". A tap checks connectivity and both fields, turns the spinner position
 * into a price and posts agent id, secret key and service id through a Volley queue built on the
 * app's SSL socket factory. A success opens OneCardPay, an invalid-key error wipes the session and
 * opens Login, and every other outcome re-enables the button.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OneCardInquiry extends AppCompatActivity {
    /**
     * Created in assign(); shown while an inquiry is in flight and hidden again by each failure
     * path, including the JSON-building catch.
     */
    progressDialog progressDialog;
    Toolbar toolbar;
    EditText edit_phone, edit_num;
    Spinner spinner_amount;
    ArrayList<String> arr_amount;
    CustomSpinnerAdapter customSpinnerAdapter;
    Button inq;
    /**
     * token and userID come from "userinfo" ("0" when absent) and go into every inquiry body;
     * amount is rewritten on each tap from the spinner position; serviceID doubles as the loop
     * variable in priviliage().
     */
    String token, userID, amount, serviceID;
    Locale locale;
    SharedPreferences preferences;
    ScrollView Shape;
    RequestQueue requestQueue;
    String credit, centerName = "";
    /**
     * Holds the privilege value of the entry currently being checked in priviliage().
     */
    String Turn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the inflated layout picks up strings
        // in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_one_card_inquiry);
        // init() binds the views and then runs assign(), which needs the toolbar and spinner
        // already found; onClick() runs last so its listeners attach to bound views.
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of this activity's own queue, so no queued inquiry is processed
        // after the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_onecard);
        spinner_amount = findViewById(R.id.spinner_amount);
        edit_num = findViewById(R.id.edit_num);
        edit_phone = findViewById(R.id.edit_phone);
        inq = findViewById(R.id.inq_oneCard);
        Shape = findViewById(R.id.scrollOneCard);
        assign();
    }

    /**
     * Walks every stored privilege entry and strips it to its digits. When the digits are exactly
     * "27" and the value is the string "false", it hides the whole scroll view. Example: "s27"
     * becomes "27" and is checked, while "s127" becomes "127" and is ignored. Any value other than
     * "false" leaves the form visible.
     */
    private void priviliage() {
        ArrayList<String> arr = getListFromPreference();
        for (int i = 0; i < arr.size(); i++) {
            Turn = progressDialog.getString(arr.get(i));
            serviceID = arr.get(i).replaceAll("[^0-9]", "");
            switch (serviceID) {
                case "27":
                    if (Turn.equals("false"))
                        Shape.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void assign() {
        // One queue per activity, using an HttpURLConnection stack over the app's own SSL socket
        // factory; it is stopped in onDestroy().
        requestQueue = Volley.newRequestQueue(OneCardInquiry.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing keys fall back to "0"; the values are read once here, so a session change made
        // elsewhere is not seen until this activity is recreated.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName", "0");
        progressDialog = new progressDialog(OneCardInquiry.this);
        // Only "en" and "ar" set a navigation icon; any other saved code keeps the toolbar's
        // default.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else if (getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // The list must exist before the adapter is built, because the adapter receives arr_amount
        // directly.
        setAmount();
        customSpinnerAdapter = new CustomSpinnerAdapter(OneCardInquiry.this, arr_amount);
        spinner_amount.setAdapter(customSpinnerAdapter);
        // Runs after progressDialog is created, since priviliage() calls its getString for each
        // entry.
        priviliage();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(v ->
        {
            Intent intent = new Intent(OneCardInquiry.this, Home.class);
            // Clearing the task and starting Home in a new one means Back from Home does not
            // return to this form.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        inq.setOnClickListener(v -> {
            if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                // Only emptiness is checked; the phone and number are sent exactly as typed.
                if (!(edit_num.getText().toString().isEmpty()) && !(edit_phone.getText().toString().isEmpty())) {
                    progressDialog.ShowProgressDialog(false);
                    // The button stays unclickable until a failure path re-enables it, so a second
                    // tap cannot queue a duplicate inquiry.
                    inq.setClickable(false);
                    int selectedID = Integer.parseInt("" + spinner_amount.getSelectedItemId());
                    // spinner position maps to the price of the matching entry in setAmount()
                    if (selectedID == 0) {
                        amount = "90";
                    } else if (selectedID == 1) {
                        amount = "175";
                    } else if (selectedID == 2) {
                        amount = "550";
                    } else if (selectedID == 3) {
                        amount = "875";
                    } else if (selectedID == 4) {
                        amount = "1200";
                    }
                    // Service id "27" here is the same id that priviliage() checks to hide the
                    // form.
                    inquiry_OneCard("27", edit_phone.getText().toString(), edit_num.getText().toString(), amount);

                } else {
                    Toast.makeText(this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        });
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
        Log.e("**code", code);
        return code;
    }

    /**
     * Builds a JSON body with agent id, secret key and service id, and sends the price as the
     * shhipping_val query parameter of a POST. phone and num_acc are not sent to the server; they
     * are only carried to OneCardPay on success.
     */
    private void inquiry_OneCard(String ID, String phone, String num_acc, String amount) {
        JSONObject data = new JSONObject();
        try {
            data.put("AgentId", userID);
            data.put("SecretKey", token);
            data.put("ServiceId", ID);

        } catch (JSONException ex) {
            ex.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", ex.toString());
        }
        // Example: with the third spinner entry selected, the query ends in shhipping_val=550.
        String url = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?" + "shhipping_val=" + amount;
        Log.e("** url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // Both Response and Message are read before branching, so a reply missing
                    // either lands in the JSONException handler with the retry toast.
                    String resp = response.getString("Response");
                    String message = response.getString("Message");
                    if (resp.equals("Success")) {
                        String Amount = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        // AmountInServiceProvider is passed under two keys, "Amount" and
                        // "AmountInServiceProvider", with the same value.
                        Intent intent = new Intent(OneCardInquiry.this, OneCardPay.class);
                        intent.putExtra("Amount", Amount);
                        intent.putExtra("ServiceCost", ServiceCost);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("AmountInServiceProvider", Amount);
                        intent.putExtra("phone", phone);
                        intent.putExtra("serviceID", ID);
                        intent.putExtra("BalancePayable", BalancePayable);
                        intent.putExtra("num_acc", num_acc);
                        // The button and dialog are not reset on this path, because the cleared
                        // task removes this activity when OneCardPay starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (resp.equals("Error")) {
                        // Only this exact message text triggers the logout; any other Error
                        // message is shown as a long toast.
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // The token and id are overwritten with "x" rather than removed, so
                            // later reads get "x" instead of the "0" default.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(OneCardInquiry.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else
                            Toast.makeText(OneCardInquiry.this, message, Toast.LENGTH_LONG).show();

                        inq.setClickable(true);
                        progressDialog.HideProgressDialog();
                    } else {
                        inq.setClickable(true);
                        progressDialog.HideProgressDialog();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    inq.setClickable(true);
                    progressDialog.HideProgressDialog();
                    Log.e("** err Json", ex.toString());
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                inq.setClickable(true);
                progressDialog.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                // Errors are matched by exact class, so only TimeoutError and ServerError get
                // their own messages; every other type, subclasses included, gets the generic
                // retry toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
        // A 30-second timeout; with a negative retry count Volley makes no second attempt, so the
        // POST is sent once and fails after a single try.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Order matters: onClick() turns the spinner position into a price by index, so entry 0 must
     * stay the 90 LE option, entry 1 the 175 LE option, and so on.
     */
    private void setAmount() {
        arr_amount = new ArrayList<>();
        arr_amount.add("OneCard-70 Points - 90 LE");
        arr_amount.add("OneCard-140 Points - 175 LE");
        arr_amount.add("OneCard-440 Points - 550 LE");
        arr_amount.add("OneCard-700 Points - 875 LE");
        arr_amount.add("OneCard-950 Points - 1200 LE");
    }

    /**
     * Returns an empty list when no privilege set is saved; its order follows the stored set,
     * which is unordered.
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
}
