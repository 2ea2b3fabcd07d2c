/*
 * Lets an agent buy a new mobile line for the carrier chosen on the previous screen. On creation
 * it applies the saved language and reads the stored user id and token. It then fetches the
 * available numbers, together with price, commission and end-user amounts, over a Volley queue
 * built on the app's SSL socket factory. The numbers fill a spinner. Once client name, national
 * number and serial are entered, a confirmation dialog shows the stored amounts, and its confirm
 * button posts the order. Success returns to Home in a fresh task; a rejected secret key
 * overwrites the stored credentials.
 */
package com.drarevel.tecnostar.activities.BuyLines;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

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
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.CustomSpinnerAdapter;
import com.drarevel.tecnostar.model.LineData;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyLines extends AppCompatActivity {
    /**
     * The pricing strings are set only by a successful lines response and shown verbatim in the
     * confirmation dialog; until then they are null. userID and token come from stored preferences
     * and default to "0".
     */
    String ServiceCost,EndUserPay,Commission,Price,userID,token;
    TextView textServiceCost,textPrice,txtCommission,textEndPay;
    Toolbar toolbar;
    /**
     * Boxed flag read from the lines response; it decides whether the request button is shown, so
     * the order flow can only be reached when it is true.
     */
    Boolean BalancePayable;
    /**
     * Parallel lists rebuilt on each successful response: index i of both lists holds the same
     * entry. The model list keeps the id and the string list keeps the number shown by the
     * spinner.
     */
    ArrayList<LineData> arrListLineData;
    ArrayList<String> arrayStingLineData;
    /**
     * Id of the number being ordered; it is set when the request button is clicked, from the
     * spinner's selection, and sent as NumberId.
     */
    String selectedNumberID = "";
    EditText editClientName,editNationalNum,editSerial;
    /**
     * Carrier key passed from the category screen as the "key_card" extra and appended to the
     * lines URL.
     */
    private String company ;
    CardView cardLines;
    Spinner spinnerLines;
    LinearLayout linProgress;
    Button btnReqLine,btnCancel,btnDone;
    SharedPreferences preferences;
    Locale locale;
    CustomSpinnerAdapter customSpinnerAdapter;
    Dialog dialog;
    progressDialog progressDialog;
    /**
     * A single queue serves both requests; it is created in assign and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the inflated layout picks resources
        // in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_buy_lines);
        init();
        onClick();
    }
    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not run after the
        // activity is gone. The null check covers a destroy that happens before assign ran.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    private void init(){
        editClientName=findViewById(R.id.clientName);
        editNationalNum=findViewById(R.id.nationalID);
        editSerial=findViewById(R.id.serial);

        spinnerLines=findViewById(R.id.spinnerLines);
        btnReqLine=findViewById(R.id.btnReqLine);
        cardLines= findViewById(R.id.cardLines);

        toolbar=findViewById(R.id.toolbar_buyLines);
        linProgress=findViewById(R.id.linProgress);
        // assign depends on the views found above, including the toolbar.
        assign();
    }
    private void assign(){
        // English gets a left-pointing back arrow; any other code, including the default "ar",
        // gets a right-pointing one.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
        // Missing keys fall back to "0", and that value is still sent to the server as it is.
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");

        company=getIntent().getStringExtra("key_card");

        // HurlStack with a null URL rewriter and the app's SSL socket factory, so every request on
        // this queue uses that factory's TLS setup.
        requestQueue = Volley.newRequestQueue(BuyLines.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progressDialog = new progressDialog(this);

        // Without a connection the list is never requested; the progress row stays visible and the
        // request button keeps whatever visibility the layout gives it.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getLines();
        } else
            Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

    }

    private void onClick(){
        btnReqLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    // All three text fields must be non-empty; their content is not otherwise
                    // validated.
                    if (!editClientName.getText().toString().isEmpty()
                            &&!editNationalNum.getText().toString().isEmpty()
                            &&!editSerial.getText().toString().isEmpty()){
                        // The spinner's selected item id is turned into a string, parsed back to
                        // an int and used as an index into arrListLineData. This relies on the
                        // adapter's item ids matching list positions.
                        selectedNumberID=arrListLineData.get(Integer.parseInt(spinnerLines.getSelectedItemId()+"")).getId();
                        detailsDialog();
                    }else {
                        Toast.makeText(BuyLines.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                }else
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation returns to the carrier list. CLEAR_TASK with NEW_TASK starts it
                // as the root of a new task, so this screen is not left on the back stack.
                Intent intent = new Intent(BuyLines.this, CategoryBuyLines.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                BuyLines.this.startActivity(intent);
            }
        });
    }

    private void getLines() {
        // GET request with user id, token and carrier as path segments; for example, user "12",
        // token "ab" and carrier key "k" end the path with "/12/ab/k".
        String url = "https://service.example//api/InqueryMobServices/GetNewLineMobileNumbers" + "/" + userID + "/" + token + "/" + company;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        try {
                            Log.e("** res",res.toString());
                            // getString throws JSONException when a key is absent, so any response
                            // missing these fields goes to the catch block below.
                            String Response = res.getString("Response");
                            String Message = res.getString("Message");
                            if (Response.equals("Success")) {
                                Price = res.getString("Price");
                                Commission = res.getString("Commission");
                                EndUserPay = res.getString("EndUserPay");
                                // Amounts are kept as the server's strings for display; only
                                // BalancePayable is read as a boolean.
                                BalancePayable = res.getBoolean("BalancePayable");
                                ServiceCost=res.getString("ServiceCost");
                                JSONArray jsonArrayData = res.getJSONArray("Data");

                                arrayStingLineData=new ArrayList<>();
                                arrListLineData=new ArrayList<>();

                                // An empty Data array hides the whole lines card, so the request
                                // button cannot be reached.
                                if (jsonArrayData.length()==0){
                                    cardLines.setVisibility(View.GONE);
                                    linProgress.setVisibility(View.GONE);
                                    Toast.makeText(BuyLines.this, getResources().getString(R.string.noLines), Toast.LENGTH_LONG).show();
                                }else {
                                    for (int i=0; i<jsonArrayData.length(); i++){
                                        JSONObject jsonObject=jsonArrayData.getJSONObject(i);
                                        LineData model=new LineData();

                                        model.setId(jsonObject.getString("Id"));
                                        model.setCompanyType(jsonObject.getString("CompanyType"));
                                        model.setNumber(jsonObject.getString("Number"));

                                        arrListLineData.add(model);
                                        arrayStingLineData.add(jsonObject.getString("Number"));
                                    }

                                    customSpinnerAdapter = new CustomSpinnerAdapter(BuyLines.this, arrayStingLineData);
                                    spinnerLines.setAdapter(customSpinnerAdapter);
                                    linProgress.setVisibility(View.GONE);
                                    // The request button appears only when BalancePayable is true;
                                    // otherwise the list is visible but no order can start.
                                    if (BalancePayable) {
                                        btnReqLine.setVisibility(View.VISIBLE);
                                    } else {
                                        btnReqLine.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // A message containing the exact text "Invalied SecretKey" marks
                                // the session as rejected. The stored token and id become "x" and
                                // credit becomes "0", with no toast shown and the user left on
                                // this screen.
                                if (Message.contains("Invalied SecretKey")) {
                                    // Session no longer valid: clear the stored credentials
                                    linProgress.setVisibility(View.GONE);
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                } else {
                                    linProgress.setVisibility(View.GONE);
                                    Toast.makeText(BuyLines.this, Message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Parsing failures hide the progress row and show a generic retry
                            // message, but leave the lines card visible.
                            e.printStackTrace();
                            Log.e("** err try",res.toString());
                            linProgress.setVisibility(View.GONE);
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("** err",error.toString());
                        linProgress.setVisibility(View.GONE);
                        cardLines.setVisibility(View.GONE);

                        // Errors are matched by exact class, so a subclass of TimeoutError or
                        // ServerError falls through to the generic message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }) ;

        // 10-second timeout, a retry count of -1 and zero backoff: Volley's first retry check
        // already fails, so only one attempt is made.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy( 10000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Sets both the JVM default locale and this context's resources configuration from the saved
     * language code.
     */
    private void loadLanguage() {
        //Load Language
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Language code stored under "key_lang" in the "lang" preferences; it is "ar" when never
        // set.
        String lang = sharedPreferences.getString("key_lang", "ar");
        return lang;
    }
    private void detailsDialog() {
        // A new Dialog is built on every request click, rebinding its views and listeners, so
        // these fields always refer to the latest dialog.
        dialog= new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.diaolg_aircharge);

        textEndPay=dialog.findViewById(R.id.passport_totalCost);
        textPrice=dialog.findViewById(R.id.passport_bill);
        txtCommission=dialog.findViewById(R.id.passport_commision);
        textServiceCost=dialog.findViewById(R.id.passport_serviceCost);

        btnDone=dialog.findViewById(R.id.yes);
        btnCancel=dialog.findViewById(R.id.no);

        // Values come from the last successful lines response, not from the selected number.
        textPrice.setText(Price);
        textEndPay.setText(EndUserPay);
        textServiceCost.setText(ServiceCost);
        txtCommission.setText(Commission);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The progress dialog is shown before the POST, and every response and error
                    // path below hides it again.
                    progressDialog.ShowProgressDialog(false);
                    requestLine();
                } else
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();
    }
    private void requestLine(){
        // Body fields for the order; the customer fields are sent exactly as typed, without
        // trimming.
        JSONObject params = new JSONObject();
        try {
            params.put("NumberId", selectedNumberID);
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("CustomerName", editClientName.getText().toString());
            params.put("NationalNumber", editNationalNum.getText().toString());
            params.put("SerialNumber", editSerial.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST to the order endpoint; unlike the lines call, the credentials go in the JSON body
        // rather than in the path.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://service.example//api/PaymentMobServices/OrderMobileNumber" , params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        try {
                            Log.e("** res",res.toString());
                            String Response = res.getString("Response");
                            String Message = res.getString("Message");
                            if (Response.equals("Success")) {
                                Toast.makeText(BuyLines.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                                // Success clears the task and opens Home, so neither this screen
                                // nor the carrier list can be reached with back.
                                Intent intent = new Intent(BuyLines.this, Home.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // Both dialogs are closed after Home is started, while this
                                // activity still exists.
                                progressDialog.HideProgressDialog();
                                dialog.dismiss();
                            } else {
                                // Same session-rejection handling as the lines call; the
                                // confirmation dialog stays open in every failure path.
                                if (Message.contains("Invalied SecretKey")) {
                                    // Session no longer valid: clear the stored credentials
                                    linProgress.setVisibility(View.GONE);
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                } else {
                                    linProgress.setVisibility(View.GONE);
                                    Toast.makeText(BuyLines.this, Message, Toast.LENGTH_LONG).show();
                                }
                                progressDialog.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.HideProgressDialog();
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("** err ",error.toString());
                        progressDialog.HideProgressDialog();
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }

                });
        // Same single-attempt policy as the lines call, but with a 20-second timeout for the
        // order.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }
}
