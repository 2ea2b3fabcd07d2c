/*
 * Lets an agent look up an internet bill by governorate code and phone number, then opens a
 * payment screen with the invoice details. onCreate applies the saved language, inflates the
 * layout, reads stored credentials and the "title" extra, and wires the button. The title picks a
 * service id and one of three request paths. inquiry_etislat and inquiry_internet go straight to a
 * payment screen, while tedateInquiry_renew stores the customer name and dates in fields and
 * chains into serviceCost to price the bill. A progress dialog is shown before each request and
 * hidden on every response and error path, and all requests share one lazily built Volley queue.
 */
package com.drarevel.tecnostar.activities.InternetBills;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Internet_bills_inquire extends AppCompatActivity {
    Locale locale;
    /**
     * Per-screen state shared between the click handler and the async callbacks. serviceID is set
     * on each click and read later when building intents. userName, startDate and endDate are
     * filled by tedateInquiry_renew and read by serviceCost. mobileNum and amountWe start empty so
     * they can be sent even when no branch sets them.
     */
    String titles, serviceID, credit, userID, token, phone_number, userName, startDate, endDate, mobileNum = "", amountWe = "";
    Toolbar toolbar;
    TextView title, t_credit;
    SharedPreferences preferences;
    EditText govern_code, tel_num, txt_amountWe;
    Button showResults;
    api api;
    progressDialog progress;
    LinearLayout linNewWe;
    Bundle b;
    RequestQueue requestQueue;

    /**
     * loadLanguage must run before setContentView so the layout and every later getString call use
     * the chosen locale. The title comparisons in the click handler depend on this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_bills);
        init();
        onClick();
    }

    /**
     * Precondition: the launching intent must carry extras with a "title" string, otherwise b or
     * titles is null and init throws. The title must equal one of the localized service strings in
     * the current language for any button branch to match.
     */
    private void init() {
        t_credit = findViewById(R.id.creditUser_I);
        api = new api(this);
        progress = new progressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing preferences fall back to "0" for both token and user id, and these values are
        // sent as SecretKey and AgentId in every request body.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Passes the credit text view along with the stored credentials. The returned value is
        // kept in credit but not read elsewhere in this class.
        credit = api.getCredit(userID, token, t_credit);

        toolbar = findViewById(R.id.toolbar_internet_bill);
        // Only the exact code "en" gets the left arrow. Every other language, including the
        // default "ar", gets the right arrow for right-to-left layouts.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Internet_bills_inquire.this, Internet_bills_categories.class);
                // CLEAR_TASK together with NEW_TASK replaces the whole task with the categories
                // screen, so this activity does not remain on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        title = findViewById(R.id.toolbar_title);

        govern_code = findViewById(R.id.govern_code);
        tel_num = findViewById(R.id.tel_num);
        showResults = findViewById(R.id.show_res);
        txt_amountWe = findViewById(R.id.amountWe);
        linNewWe = findViewById(R.id.linNewWe);

        b = getIntent().getExtras();

        titles = b.getString("title");
        title.setText(titles);

        // Only the manual WE service shows the extra amount row. Its value is validated and read
        // only in that branch of the click handler.
        if (titles.equals(getResources().getString(R.string.manualNewWe)))
            linNewWe.setVisibility(View.VISIBLE);
        else
            linNewWe.setVisibility(View.GONE);

    }

    private void onClick() {
        // Each matched title needs a non-empty governorate code and phone number before it shows
        // the dialog, fixes serviceID and starts its request. The manual WE branch also needs an
        // amount. A title that matches none of the branches does nothing: no toast, no dialog, no
        // request.
        showResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_number = tel_num.getText().toString();
                // The connectivity check runs before any validation, so an offline device only
                // gets the not-connected toast, even if the fields are empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // set services Id
                    // inquiry track by type
                    if (titles.equals(getResources().getString(R.string.etisalat))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            Log.e("** etislat net", "renew");
                            // The dialog is opened here rather than inside the request methods.
                            // Every callback path in those methods hides it again.
                            progress.ShowProgressDialog(false);
                            serviceID = "36";
                            // The Etisalat branch uses its own request method, which reads
                            // serviceID from the field set just above rather than taking it as a
                            // parameter.
                            inquiry_etislat();

                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.linkdotnet))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            progress.ShowProgressDialog(false);
                            serviceID = "8";
                            inquiry_internet(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.tedata))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            Log.e("** tedata", "sys");
                            progress.ShowProgressDialog(false);
                            serviceID = "3";
                            inquiry_internet(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.tedata_dis))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            Log.e("** tedata", "dis");
                            progress.ShowProgressDialog(false);
                            serviceID = "33";
                            // The renew path needs two round trips: the invoice request, then
                            // serviceCost. The dialog stays up until the second one finishes.
                            tedateInquiry_renew(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.etislat_kh))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            Log.e("** etislat net", "kh");
                            progress.ShowProgressDialog(false);
                            serviceID = "2";
                            inquiry_internet(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.adsl_nor))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            progress.ShowProgressDialog(false);
                            serviceID = "126";
                            inquiry_internet(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.distrubutor_nor))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            progress.ShowProgressDialog(false);
                            serviceID = "125";
                            inquiry_internet(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.newWe))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            progress.ShowProgressDialog(false);
                            serviceID = "195";
                            inquiry_internet(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.manualNewWe))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") && !txt_amountWe.getText().toString().equals("")) {
                            // amountWe is captured here, before the request, because
                            // inquiry_internet appends it to the URL when building the request.
                            amountWe = txt_amountWe.getText().toString();
                            progress.ShowProgressDialog(false);
                            serviceID = "196";
                            inquiry_internet(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    } else if (titles.equals(getResources().getString(R.string.alfager))) { // alfager
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            progress.ShowProgressDialog(false);
                            serviceID = "211";
                            inquiry_internet(serviceID);
                        } else
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /// etislat services
    private void inquiry_etislat() {

        // One queue is shared by all requests, using the app's own SSL socket factory.
        RequestQueue queue = getRequestQueue();

        // If a put fails, the dialog is hidden but execution still continues and the request is
        // sent with whatever fields were added.
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("Phone", phone_number);
            postObject.put("Gov", govern_code.getText().toString());

            postObject.put("SecretKey", token);
            postObject.put("AgentId", userID);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.getMessage());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.billing-portal.example//api/EtisalatMob/GetInvoice", postObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** response", response.toString());
                    // A missing "Response" key throws and lands in the catch below, which hides
                    // the dialog and asks the user to try again.
                    String state = response.getString("Response");
                    // Only "Success" opens the payment screen, and "Error" shows the server's
                    // Message. Any other state just hides the dialog silently.
                    if (state.equals("Success")) {
                        // The amount is parsed as a double and sent as its string form, so 120.5
                        // becomes "120.5". This path has no cost, commission or name, so those
                        // extras are empty strings and BalancePayable is always true.
                        Double Amount = response.getDouble("Amount");
                        String Mes = response.getString("Message");


                        Intent intent = new Intent(Internet_bills_inquire.this, Internet_bills_pay.class);
                        intent.putExtra("Amount", Amount + "");
                        intent.putExtra("ServiceCost", "");
                        intent.putExtra("Commission", "");
                        intent.putExtra("EndUserPay", "");
                        intent.putExtra("EndUserPay", "");
                        intent.putExtra("WillBeDeducted", "");
                        intent.putExtra("LasttCredit", "");
                        intent.putExtra("Name", "");
                        intent.putExtra("phone", tel_num.getText().toString());
                        intent.putExtra("gov", govern_code.getText().toString());
                        intent.putExtra("serviceID", serviceID);
                        intent.putExtra("Title", titles);
                        intent.putExtra("BalancePayable", true);
                        intent.putExtra("mobNum", mobileNum);
                        intent.putExtra("To", "");
                        intent.putExtra("From", "");
                        // Clearing the task removes this screen, so back from the payment screen
                        // does not return to the filled-in form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        progress.HideProgressDialog();
                    } else if (state.equals("Error")) {
                        String Mes = response.getString("Message");
                        Toast.makeText(Internet_bills_inquire.this, Mes, Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    } else {
                        progress.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** error response", e.getMessage());
                    progress.HideProgressDialog();
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** error", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // Gives a 50 second initial socket timeout. With a negative retry count, Volley's
        // DefaultRetryPolicy allows no further attempts, so a timeout goes straight to the error
        // listener as a TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);


    }
    /// link , adsl ,  services

    private void inquiry_internet(final String serviceID) {

        RequestQueue queue = getRequestQueue();

        JSONObject postObject = new JSONObject();

        try {
            postObject.put("AgentId", userID);
            postObject.put("SecretKey", token);
            postObject.put("ServiceId", serviceID);
            // The server expects governorate and number joined with a dash. For example, code "02"
            // and number "12345678" are sent as "02-12345678".
            postObject.put("Phone", (govern_code.getText().toString() + "-" + tel_num.getText().toString()));
            postObject.put("CustomerPhone", "");

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        String url = "";
        // The condition is true for every title except manualNewWe, which alone takes the second
        // branch. There, amountWe is appended as a query parameter, so an amount of "150" ends the
        // URL with "?shhipping_val=150".
        if (titles.equals(getResources().getString(R.string.newWe)) || !titles.equals(getResources().getString(R.string.manualNewWe)))
            url = "https://api.billing-portal.example//api/v2/InqueryMobServices/GetInvoce";
        else if (titles.equals(getResources().getString(R.string.manualNewWe)))
            url = "https://api.billing-portal.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amountWe;


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());

                    String state = response.getString("Response");
                    // Message is read before the state is checked, so any response without a
                    // "Message" key, even a successful one, lands in the catch and shows the
                    // try-again toast.
                    String message = response.getString("Message");
                    if (state.equals("Success")) {

                        String amount = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        String LasttCredit = response.getString("LasttCredit");

                        // getBoolean throws if the key is absent or not boolean-like, which also
                        // sends the response to the catch block.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");

                        String Name = "", NoteTheDateOfPayment = "";
                        String To = "", From = "";
                        // check data to ComDis service
                        if (serviceID.equals("125") || serviceID.equals("126")) {
                            Name = response.getString("CustomerName");
                            To = response.getString("To");
                            From = response.getString("From");
                            mobileNum = "";
                        }
                        // check data to TeDate
                        if (serviceID.equals("3")) {
                            Name = response.getString("CustomerName");
                            NoteTheDateOfPayment = response.getString("NoteTheDateOfPayment");
                            // With org.json, a JSON null value is returned by getString as the
                            // text "null". So To/From are read only when the server sends no
                            // payment-date note.
                            if (NoteTheDateOfPayment.equals("null")) {
                                To = response.getString("To");
                                From = response.getString("From");
                            }
                        }
                        // check data to WE
                        if (serviceID.equals("195") || serviceID.equals("8")) { // WE or link
                            Name = response.getString("CustomerName");
                        }


                        Intent intent;

                        // Service 195 opens WePayment, which also receives the offers, packages,
                        // status and prepayment extras added below. Every other id opens
                        // Internet_bills_pay.
                        if (serviceID.equals("195"))
                            intent = new Intent(Internet_bills_inquire.this, WePayment.class);
                        else
                            intent = new Intent(Internet_bills_inquire.this, Internet_bills_pay.class);

                        intent.putExtra("Amount", amount);
                        intent.putExtra("ServiceCost", ServiceCost);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("WillBeDeducted", WillBeDeducted);
                        intent.putExtra("LasttCredit", LasttCredit);
                        intent.putExtra("Name", Name);
                        intent.putExtra("phone", tel_num.getText().toString());
                        intent.putExtra("gov", govern_code.getText().toString());
                        intent.putExtra("serviceID", serviceID);
                        intent.putExtra("Title", titles);
                        intent.putExtra("BalancePayable", BalancePayable);
                        intent.putExtra("mobNum", mobileNum);
                        intent.putExtra("To", To);
                        intent.putExtra("From", From);
                        intent.putExtra("NoteTheDateOfPayment", NoteTheDateOfPayment);
                        // Offers and Packages are optional. If either key is missing or not an
                        // array, an empty array is used, so the extra is "[]" rather than the call
                        // failing. NewServiceId, Status and PrePayment are still required.
                        if (serviceID.equals("195")) {
                            String newServiceId = response.getString("NewServiceId");
                            JSONArray jsonArray;
                            try {
                               jsonArray = response.getJSONArray("Offers");
                            }catch (Exception e){
                                jsonArray = new JSONArray();
                            }

                            intent.putExtra("NewServiceId",newServiceId);
                            intent.putExtra("Offers",jsonArray.toString());
                            try {
                                jsonArray = response.getJSONArray("Packages");
                            }catch (Exception e){
                                jsonArray = new JSONArray();
                            }
                            String status = response.getString("Status");
                            String prePayment = response.getString("PrePayment");
                            intent.putExtra("packages",jsonArray.toString());
                            intent.putExtra("status",status);
                            intent.putExtra("preamount",prePayment);

                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        progress.HideProgressDialog();
                    } else if (state.equals("Error")) {
                        // The message must match exactly, including the trailing space. A match
                        // logs the agent out by overwriting the stored token and id with "x" and
                        // the credit with "0", then opens Login in a fresh task.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(Internet_bills_inquire.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(Internet_bills_inquire.this, message, Toast.LENGTH_LONG).show();
                        }
                        progress.HideProgressDialog();
                    } else {
                        progress.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.e("** err Json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // Gives a 30 second timeout with no retries, and a zero backoff multiplier, so the timeout
        // never grows.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        queue.add(request);

    }

    /// tedate services any renew

    private void tedateInquiry_renew(final String serviceId) {

        RequestQueue queue = getRequestQueue();

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("Gov", govern_code.getText().toString());
            postObject.put("SecretKey", token);
            postObject.put("Phone", phone_number);
            postObject.put("AgentId", userID);
            postObject.put("Voucher", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.getMessage());
        }


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.billing-portal.example//api/DisterMob/GetRenewInvoice", postObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Unlike the other endpoints, this one signals success with "Done". Any other
                    // state is treated as a failure and its Message is shown.
                    String state = response.getString("Response");
                    Log.e("** response", response.toString());
                    if (state.equals("Done")) {
                        JSONObject json = response.getJSONObject("CustomerDetails");
                        // The name and dates go into fields rather than locals because the
                        // serviceCost callback, which runs later, reads them to fill the payment
                        // screen. They must be set before serviceCost is called.
                        userName = json.getString("Name");
                        startDate = json.getString("StartDate");
                        endDate = json.getString("EndDate");
                        String amount = json.getString("Amount");
                        // The dialog is left open here. serviceCost hides it on each of its own
                        // outcomes.
                        serviceCost(serviceId, amount);
                    } else {
                        String mess = response.getString("Message");
                        Toast.makeText(Internet_bills_inquire.this, mess, Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.e("** error response", e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** error", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // Gives a 60 second timeout with no retry attempts, because the retry count is negative.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Builds the queue on first use and reuses it for every later request in this activity.
     * HurlStack gets no URL rewriter and the socket factory from SecureConnection. The activity
     * must still be alive when this is called, since the queue is created with it as the context.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            HurlStack hurlStack = new HurlStack(null, SecureConnection.createSslSocketFactory());
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads when the screen is destroyed. The null
        // check covers a screen destroyed before any request was made.
        if (requestQueue != null)
            requestQueue.stop();
    }

    /**
     * Sets both the JVM default locale and the resource configuration, so getString and number
     * formatting follow the saved language. Because it runs before setContentView, the inflated
     * layout uses the same language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().
                updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences pref = this.getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Defaults to Arabic when no language has been saved.
        String lang = pref.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Prices a renew invoice. The token travels in the URL path, and the user id, amount and
     * service id travel in the body. A response with a "status" key means a token problem, while a
     * response without one carries the cost. The name and dates come from the fields filled by
     * tedateInquiry_renew.
     */
    public void serviceCost(final String servid, final String Amount) {


        JSONObject postObject = new JSONObject();
        try {
            postObject.put("usid", userID);
            postObject.put("Amount", Amount);
            postObject.put("ServiceID", servid);

            RequestQueue queue = getRequestQueue();
            // Request creation sits inside the outer try, so if building the body fails, no
            // request is sent and only the dialog is hidden.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.billing-portal.example//api/servicesapi/getserviceCost/" + token, postObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                    try {
                        Log.e("** response service", response.toString());
                        String status = response.getString("status");
                        // "tookeen not found" logs the agent out exactly as the invalid-key case
                        // in inquiry_internet does. Any other status value shows a generic token
                        // error toast.
                        if (status.equals("tookeen not found")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(Internet_bills_inquire.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            progress.HideProgressDialog();
                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(Internet_bills_inquire.this, "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // no "status" field: the response carries the cost details

                        try {
                            // Cost and returns must both be present, or e1 is thrown and the
                            // try-again toast is shown. The returns value is passed on as the
                            // commission.
                            Double cost = response.getDouble("Cost");
                            Double commission = response.getDouble("returns");
                            double am = Double.parseDouble(Amount);
                            // The end-user total is the service cost plus the invoice amount. For
                            // example, Cost 5.0 and Amount "100" give 105.0, passed on as "105.0".
                            Double EndUserPay = cost + am;

                            Intent intent = new Intent(Internet_bills_inquire.this, Internet_bills_pay.class);
                            intent.putExtra("Amount", Amount);
                            intent.putExtra("ServiceCost", cost + "");
                            intent.putExtra("Commission", commission + "");
                            intent.putExtra("EndUserPay", EndUserPay + "");
                            intent.putExtra("WillBeDeducted", "");
                            intent.putExtra("LasttCredit", "");
                            intent.putExtra("Name", userName);
                            intent.putExtra("phone", tel_num.getText().toString());
                            intent.putExtra("gov", govern_code.getText().toString());
                            intent.putExtra("serviceID", servid);
                            intent.putExtra("Title", titles);
                            intent.putExtra("mobNum", "");
                            // The renewal period is passed as To = end date and From = start date,
                            // taken from the CustomerDetails of the first request.
                            intent.putExtra("To", endDate);
                            intent.putExtra("From", startDate);
                            // Only the exact text "0" marks the balance as not payable. Any other
                            // amount string makes it payable.
                            if (Amount.equals("0"))
                                intent.putExtra("BalancePayable", false);
                            else
                                intent.putExtra("BalancePayable", true);


                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progress.HideProgressDialog();

                        } catch (JSONException e1) {
                            progress.HideProgressDialog();
                            Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            Log.e("** err response", e1.toString());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.HideProgressDialog();
                    Log.e("** err service", error.toString());

                    // Unlike the other error listeners, this one does not separate ServerError
                    // out, so every non-timeout failure shows the try-again message.
                    if (error.getClass().equals(TimeoutError.class))
                        Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            });
            // Caching is turned off for this pricing call, so every lookup goes to the server. It
            // has a 20 second timeout and no retry attempts.
            request.setShouldCache(false);
            int socketTimeout = 20000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0);
            request.setRetryPolicy(policy);
            queue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }


    }


}
