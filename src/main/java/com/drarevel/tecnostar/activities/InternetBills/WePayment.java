/*
 * Shows an internet bill passed in through intent extras, lets the user ask the server for the
 * cost of a new amount, pays the bill through a Retrofit call and prints a receipt. The fields
 * Amount, TotalAmount and Commission start from the extras, are replaced by a successful cost
 * inquiry, and are then read by the payment call and by both receipt builders. A saved printer
 * type picks either the built-in printer or a Bluetooth printer chosen from a dialog. On the
 * Bluetooth path, printing starts only when mHandler learns that the connection is up.
 */
package com.drarevel.tecnostar.activities.InternetBills;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.Network.Service;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.adapter.adapter_packages_we;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.PayBill;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * All screen and payment state lives in fields, so the order of the onCreate steps matters: views
 * must be found before assign and displayData write to them, and before onClick attaches
 * listeners.
 */
public class WePayment extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView t_credit, name_t, Total_Amount, Serv_cost, Comm_Cost;
    private TextView amount;
    private Button pay;
    private EditText textWeBill;
    private Button updateBill, inquiry;
    private RecyclerView recyclePackages;

    private progressDialog progress;
    private SharedPreferences preferences;
    /**
     * token and userID come from the "userinfo" preferences and are sent with every request. date,
     * time, ph, valueCh and totalach are fixed receipt labels set in assign.
     */
    private String token, userID, centerName ,date, time, ph, valueCh, totalach;
    private String air , header;
    /**
     * payBillRetrofit sends Amount, TotalAmount and Commission exactly as they are stored here, so
     * a successful inquiry in serviceCostWe changes what gets paid.
     */
    private String gov, ServiceCost, Commission, Amount, TotalAmount, phone, serviceID, Title, mobNum, NoteTheDateOfPayment;

    private AlertDialog alertDialog;
    private LinearLayout linBill, layoutPackages;

    private String type;
    /**
     * bD and name are filled side by side with matching Bluetooth printers, at most 10 of them.
     * The index of an item picked in the dialog therefore points at the same device in both
     * arrays.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];

    /**
     * Singleton used only by the built-in printer path in printReciept2 and printPhoto.
     */
    private Printer p = Printer.getInstance();

    private String billerName = "";
    /**
     * Holds the invoice id of a successful payment. Both receipts leave out the operation row when
     * it equals the text "null".
     */
    private String operationID = "";

    private ImageView refresh;
    private LinearLayout layoutDetailsNewWe;
    private TextView offerName,price,startBill,endBill,total,used,result,creditPackage,status;
    /**
     * Service id sent with the cost inquiry. It is kept apart from serviceID, which the payment
     * call uses.
     */
    private String NewServiceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage runs before setContentView so the layout is inflated with the saved
        // locale's resources. init must come before onClick because the listeners use the views it
        // finds.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_we_payemnt);
        init();
        onClick();

    }

    /**
     * Must run after setContentView, since every lookup here searches the inflated layout; the
     * chain then goes on to assign, getIntentData and displayData.
     */
    private void init() {
        toolbar = findViewById(R.id.bill_info_toolbar);
        refresh = findViewById(R.id.refresh_internet);
        t_credit = findViewById(R.id.creditUser_info);
        pay = findViewById(R.id.paybill);
        amount = findViewById(R.id.bill_amount);
        name_t = findViewById(R.id.client_name);
        Serv_cost = findViewById(R.id.serv_cost);
        Comm_Cost = findViewById(R.id.comm_cost);
        Total_Amount = findViewById(R.id.total_amount);
        linBill = findViewById(R.id.linBill);

        textWeBill = (EditText) findViewById(R.id.textWeBill);
        layoutPackages = (LinearLayout) findViewById(R.id.layoutPackages);
        recyclePackages = (RecyclerView) findViewById(R.id.recyclePackages);
        updateBill = (Button) findViewById(R.id.updateBill);
        inquiry = (Button) findViewById(R.id.inquiry);


        offerName = (TextView) findViewById(R.id.offerName);
        price = (TextView) findViewById(R.id.price);
        startBill = (TextView) findViewById(R.id.startBill);
        endBill = (TextView) findViewById(R.id.endBill);
        total = (TextView) findViewById(R.id.total);
        used = (TextView) findViewById(R.id.used);
        result = (TextView) findViewById(R.id.result);
        creditPackage = (TextView) findViewById(R.id.creditPackage);
        status = (TextView) findViewById(R.id.status);
        layoutDetailsNewWe = (LinearLayout) findViewById(R.id.detailsNewWe);


        assign();
    }

    private void assign() {

        progress = new progressDialog(WePayment.this);

        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة فواتير انترنت";
        header = "الواحة للدفع الالكتروني";
        // A missing printer type falls back to "wireless", which selects the built-in printer in
        // payBillRetrofit; "bluetooth" selects printProcess.
        type = getSharedPreferences("printer_shared", 0).getString("printerType", "wireless");


        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing keys fall back to "0". Elsewhere in this class an ended session is marked by
        // writing "x" to these same keys.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName=preferences.getString("userName","0");

        api api = new api(WePayment.this);
        // The label shows whatever getCredit returns; the label itself is also handed to that
        // call.
        String credit = api.getCredit(userID, token, t_credit);
        t_credit.setText(credit);

        // setSupportActionBar must run first, or getSupportActionBar has no toolbar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);

        // The default language "ar" gets the right-pointing arrow; only "en" gets the left one.
        if (WePayment.this.getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        getIntentData();

    }

    private void getIntentData() {

        Amount = getIntent().getStringExtra("Amount");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        TotalAmount = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        gov = getIntent().getStringExtra("gov");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("Title");
        // A missing extra counts as false, which hides the pay button.
        boolean BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        mobNum = getIntent().getStringExtra("mobNum");
        NoteTheDateOfPayment = getIntent().getStringExtra("NoteTheDateOfPayment");


        if (!BalancePayable) {
            pay.setVisibility(View.GONE);
        } else {
            pay.setVisibility(View.VISIBLE);
        }


        displayData();

    }

    private void displayData() {

        // billerName is sent with the payment and printed on both receipts.
        billerName = getIntent().getStringExtra("Name");
        NewServiceId=getIntent().getStringExtra("NewServiceId");

        String status = getIntent().getStringExtra("status");
        String preamount = getIntent().getStringExtra("preamount");
        // The status and prepaid credit texts are shown exactly as passed in the "status" and
        // "preamount" extras.
        this.status.setText(status);
        this.creditPackage.setText(preamount);



        try {
            // A malformed "Offers" extra throws JSONException, which is only logged and leaves the
            // package list as laid out.
            final JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("Offers"));

            if (jsonArray.length() == 0) {
                layoutPackages.setVisibility(View.GONE);

            } else {
                layoutPackages.setVisibility(View.VISIBLE);
                setOffers(jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Only the first package entry is shown. Every key read below must be present, or a
            // JSONException skips the rest of this block.
            final JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("packages"));

            if (jsonArray.length() == 0) {
                layoutDetailsNewWe.setVisibility(View.GONE);

            } else {
                layoutDetailsNewWe.setVisibility(View.VISIBLE);

                JSONObject jsonObject = jsonArray.getJSONObject(0);
                // This local Amount hides the field of the same name only inside this block; the
                // bill amount label further down still shows the field.
                String Amount = jsonObject.getString("Amount");
                String OfferName = jsonObject.getString("OfferName");
                String EffectiveTime = jsonObject.getString("EffectiveTime");
                String ExpireTime = jsonObject.getString("ExpireTime");
                JSONObject Cota = jsonObject.getJSONObject("Cota");
                String TotalInitialAmount = Cota.getString("TotalInitialAmount");
                String Result = Cota.getString("Result");
                String TotalUnusedAmount = Cota.getString("TotalUnusedAmount");

                this.total.setText(TotalInitialAmount);
                this.result.setText(Result);

                // Used quota is the initial amount minus the unused amount, as doubles: "140" and
                // "35.5" give 104.5, while "140" and "40" show as "100.0" because a double is
                // turned into text.
                double doubleUsed = Double.parseDouble(TotalInitialAmount) - Double.parseDouble(TotalUnusedAmount);

                this.used.setText(doubleUsed + "");
                this.price.setText(Amount);
                this.offerName.setText(OfferName);
                this.startBill.setText(EffectiveTime);
                this.endBill.setText(ExpireTime);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // These rows show the values as they arrived in the extras; a later inquiry overwrites
        // them.
        name_t.setText(billerName);
        amount.setText(Amount);
        Serv_cost.setText(ServiceCost);
        Comm_Cost.setText(Commission);
        Total_Amount.setText(TotalAmount);
        // updateBill is always offered, so the user can switch to entering a new amount.
        updateBill.setVisibility(View.VISIBLE);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to Internet_bills_categories as the root of a new task, which drops this
                // screen and the back stack.
                Intent i = new Intent(WePayment.this, Internet_bills_categories.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress is shown before getPoints, which hides it on each of its response and
                // error paths.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(true);
                    getPoints(userID, token);
                } else {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    // The button stays disabled until a failure path in payBillRetrofit re-enables
                    // it; a successful payment leaves it disabled.
                    pay.setEnabled(false);
                    payBillRetrofit(serviceID);
                } else {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!textWeBill.getText().toString().isEmpty()) {

                    // The amount must be at least 5 before an inquiry is sent.
                    if (Double.parseDouble(textWeBill.getText().toString()) < 5) {
                        // The typed text is parsed as a double, so "4.5" is refused here and "5"
                        // is accepted.
                        Toast.makeText(WePayment.this, getResources().getString(R.string.validate5), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button and the field are locked while the inquiry runs. Every
                        // failed inquiry unlocks them; a successful one hides the inquiry button
                        // instead.
                        inquiry.setEnabled(false);
                        progress.ShowProgressDialog(true);
                        textWeBill.setEnabled(false);
                        serviceCostWe(textWeBill.getText().toString());
                    }


                } else {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        updateBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches to edit mode. The cost rows and the pay button stay hidden until a new
                // inquiry succeeds, and the field is prefilled with the current Amount.
                updateBill.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                inquiry.setVisibility(View.VISIBLE);
                textWeBill.setVisibility(View.VISIBLE);
                textWeBill.setText(Amount);
                amount.setVisibility(View.GONE);
                linBill.setVisibility(View.GONE);

            }
        });


    }


    /**
     * Sends usid, the typed amount and NewServiceId to the cost endpoint, with the token in the
     * path. A reply that has a "status" key is an error. A reply without one makes getString
     * throw, and the catch then reads Cost and returns from it. On success it updates Amount,
     * Commission and TotalAmount, shows the cost rows, hides the inquiry button, and may show pay
     * depending on the saved credit.
     */
    public void serviceCostWe(final String amountWe) {

        JSONObject object = new JSONObject();
        try {
            object.put("usid", userID);
            object.put("Amount", amountWe);
            object.put("ServiceID", NewServiceId);

            // A fresh queue using the SSL socket factory is built for each call and stopped in
            // both callbacks once the reply arrives.
            final RequestQueue requestQueue = Volley.newRequestQueue(WePayment.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billpay-gateway.example//api/servicesapi/getserviceCost/" + token, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    requestQueue.stop();
                    try {
                        Log.e("** response service", response.toString());

                        // Only this exact status text logs the user out. Any other status unlocks
                        // the field and the button and shows an error toast.
                        if (response.getString("status").equals("tookeen not found")) {


                            // Writing "x" to the token and user id and zero to the credit marks
                            // the session as ended before Login opens as a new task.
                            preferences = WePayment.this.getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();


                            Intent i = new Intent(WePayment.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            progress.HideProgressDialog();

                        } else {
                            progress.HideProgressDialog();
                            textWeBill.setEnabled(true);
                            inquiry.setEnabled(true);
                            Toast.makeText(WePayment.this, "token error", Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {

                        // no "status" field: the response carries the cost data
                        try{
                            double cost = response.getDouble("Cost");
                            double returns = response.getDouble("returns");

                            // The total is the typed amount plus the cost: "100" with a Cost of
                            // 2.5 gives 102.5, stored as "102.5". The returns value becomes the
                            // commission text, so 1.0 gives "1.0".
                            double totalCost = Double.parseDouble(amountWe) + cost;

                            TotalAmount = totalCost + "";
                            Amount = amountWe;
                            Commission = returns + "";

                            amount.setText(Amount);
                            Serv_cost.setText(cost + "");
                            Comm_Cost.setText(Commission + "");
                            Total_Amount.setText(TotalAmount + "");

                            linBill.setVisibility(View.VISIBLE);
                            inquiry.setVisibility(View.GONE);

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Reads the credit last saved under "credit", for example by
                            // getPoints; a missing key counts as zero.
                            double creditUser = Double.parseDouble(preferences.getString("credit", "0"));

                            // Only the exact text "0" hides pay. Otherwise pay appears only when
                            // the credit is strictly above the amount: a credit of 150 with amount
                            // "100" shows it, and a credit of 100 does not. In that case the toast
                            // is shown and pay keeps its current visibility.
                            if (Amount.equals("0")) {
                                pay.setVisibility(View.GONE);
                            } else if (creditUser > Double.parseDouble(Amount)) {
                                pay.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(WePayment.this, getResources().getString(R.string.notenough_credit), Toast.LENGTH_SHORT).show();
                            }


                            progress.HideProgressDialog();
                        }catch (JSONException e2){
                            progress.HideProgressDialog();
                            textWeBill.setEnabled(true);
                            inquiry.setEnabled(true);
                            Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    progress.HideProgressDialog();
                    textWeBill.setEnabled(true);
                    inquiry.setEnabled(true);

                    Log.e("** err service", error.toString());

                    // getClass().equals matches TimeoutError exactly, not its subclasses.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });

            jsonObjectRequest.setShouldCache(false);

            // 20-second timeout. A negative retry count means Volley makes only one attempt, so
            // the zero backoff multiplier never comes into play.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }


    }

    /**
     * Sends the bill fields as they currently stand, including any values replaced by an inquiry.
     * The phone goes as gov, a dash and the number, so "02" and "12345678" become "02-12345678".
     * On "Success" the invoice id is saved and the receipt is printed according to the printer
     * type. On "Error" one specific message logs the user out; any other message is shown and pay
     * is re-enabled.
     */
    private void payBillRetrofit(String serviceID) {

        String notePayment = NoteTheDateOfPayment;

        String phoneNumber = gov + "-" + phone;

        Service services = Service.getService();
        retrofit2.Call<PayBill> call = services.creatRetrofite().payBill(userID, token, serviceID, phoneNumber, mobNum, Amount, TotalAmount, Commission, billerName, notePayment);

        call.enqueue(new retrofit2.Callback<PayBill>() {

            @Override
            public void onResponse(retrofit2.Call<PayBill> call, retrofit2.Response<PayBill> response) {
                Log.e("** response pay", String.valueOf(response.body()));

                // Progress is hidden before any branch runs; printProcess shows it again for the
                // Bluetooth search.
                progress.HideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        String result = response.body().getResponse();

                        // A body whose response is neither "Success" nor "Error" gets no toast and
                        // leaves pay disabled.
                        if (result.equals("Success")) {

                            operationID = response.body().getInvoiceId();
                            progress.HideProgressDialog();
                            Toast.makeText(WePayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();

                            // A printer type other than these two prints nothing and stays on this
                            // screen.
                            if (type.equals("wireless")) {
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                printProcess();
                            }


                        } else if (result.equals("Error")) {

                            String message = response.body().getMessage();

                            // The comparison is exact, including the trailing space; any other
                            // message is shown as it is.
                            if (message.equals("Invalied SecretKey ")) {
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(WePayment.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(WePayment.this, message, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                                pay.setEnabled(true);
                            }
                        }
                    } else {
                        progress.HideProgressDialog();
                        pay.setEnabled(true);
                        Toast.makeText(WePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progress.HideProgressDialog();
                    pay.setEnabled(true);
                    Toast.makeText(WePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<PayBill> call, Throwable t) {
                Log.e("** err pay", t.toString());
                progress.HideProgressDialog();
                pay.setEnabled(true);
                // The toast text depends on the kind of failure; a socket timeout gets the
                // no-connection text.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //for language

    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration from the saved code.
        String language = getLangCode();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        WePayment.this.getResources().updateConfiguration(config, WePayment.this.getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        // "key_lang" in the "lang" preferences holds a language code such as "en"; a missing key
        // gives "ar".
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");

    }



    //for printed
    public void printProcess() {
        // Lists up to 10 paired Bluetooth devices whose names contain one of a fixed set of
        // substrings and offers them in a dialog. Picking one opens a BluetoothPrinter connection
        // that reports to mHandler, which prints once the connection is up. With no match, an info
        // dialog says so. Progress is shown during the search and hidden on cancel, failure or no
        // match.
        progress.ShowProgressDialog(false);

        int permission = 0;
        int count = 0;
        try {
            // An exception here, such as a missing Bluetooth adapter, shows the error dialog.
            // The count gathered so far is still used below.
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            // Names are tested after trimming, so surrounding spaces do not matter, but the test
            // is case-sensitive.
            for (BluetoothDevice device : pairedDevices) {
                address[count] = device.getAddress();

                if (device.getName() != null && (device.getName().trim().contains("POS") || device.getName().trim().contains("Razy")||device.getName().trim().contains("T12")||device.getName().trim().contains("RM")||device.getName().trim().contains("TIII")||device.getName().trim().contains("AB"))) {
                    name[count] = device.getName();
                    bD[count] = device;
                    count++;
                }
                // The cap of 10 matches the size of bD and name; any further matching devices are
                // ignored.
                if (count == 10)
                    break;
            }

        } catch (Exception e) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(WePayment.this);

        }
        permission = count;

        // Zero matches, including a lookup that threw before finding any, leads to the info dialog
        // instead of the picker.
        if (permission != 0) {

            // Copies only the filled slots, so dialog item i is bD[i] and name[i].
            String[] str = new String[permission];

            int p = permission;

            for (int i = 0; i < p; i++) {

                str[i] = name[i];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(WePayment.this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the picker only hides progress; no connection is opened.
                    progress.HideProgressDialog();
                }
            });
            builder.setItems(str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                try{
                    // Uses the same substring test as the search, so every listed device passes.
                    // The connection result arrives later as a message to mHandler.
                    if (name[item].contains("POS") || name[item].contains("Razy") || name[item].contains("T12") ||name[item].contains("RM")||name[item].contains("TIII")||name[item].contains("AB")) {
                        mPrinter = new BluetoothPrinter(bD[item]);
                        // Printer type TIII and GBK encoding are fixed for every matching printer.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }}catch (Exception ex){

                    progress.HideProgressDialog();
                    progress.Diaolg_erro(WePayment.this);

                }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        } else {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        }
    }

    /**
     * Shows a message that only its button can close. The button dismisses it and then opens the
     * error dialog from progressDialog.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WePayment.this);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progress.Diaolg_erro(WePayment.this);
            }
        });
        alertDialog = builder.create();
        // With setCancelable(false), back or an outside tap leaves the dialog open.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread. The connection states passed through setHandler arrive as
     * msg.what codes 100 to 103; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // connecting to the printer
                    Toast.makeText(WePayment.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    break;
                case 101: // connected
                    try {
                        Toast.makeText(WePayment.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is drawn and sent first. After a 10 s pause, posted so the
                        // screen keeps responding, the connection is closed, and then every
                        // EditText on the screen is cleared.
                        printReciept();
                        // The delayed task is posted on this same handler, so closing and clearing
                        // run on the main thread 10000 ms after the receipt is sent.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();
                            }
                            ViewGroup container = (ViewGroup) getWindow().getDecorView();
                            // Starting from the decor view reaches every EditText in the window,
                            // textWeBill included.
                            findEdits(container);
                        }, 10000);
                    }catch (Exception ex){
                        // On any error while printing, the connection is closed and the info
                        // dialog tells the user.
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102: // connection failed
                    Toast.makeText(WePayment.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(WePayment.this);
                    // finish closes this screen after the failure dialog is shown.
                    finish();

                    break;
                case 103: // connection closed
                    Toast.makeText(WePayment.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    // Result opens as a new task with keyR "4" and the bill Title, the same as at
                    // the end of the built-in printer path.
                    Intent intent = new Intent(WePayment.this, Result.class);
                    intent.putExtra("keyR", "4");
                    intent.putExtra("typeR", Title);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    progress.HideProgressDialog();

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Recursively walks a view tree and empties every EditText. The ViewGroup test comes first,
     * but EditText is not a ViewGroup, so the two branches never overlap.
     */
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();

        View c = null;
        for (int i = 0; i < len; i++) {
            c = v.getChildAt(i);
            if (c instanceof ViewGroup) {
                findEdits((ViewGroup) c);
            } else if (c instanceof EditText) {
                ((EditText) c).setText("");
            }
        }
    }

    /**
     * Draws the receipt on a 576-pixel-wide canvas and sends it to mPrinter as an image; nothing
     * is drawn when mPrinter is null. y is the running baseline and grows by lineNum per row.
     * Labels are drawn toward the right and values at x 5. The method returns "success" in every
     * case, and mHandler ignores the result.
     */
    public String printReciept() {
        String status = "success";

        String Date = GetCurrentDate();
        String Time = GetCurrentTime();

        if (mPrinter != null) {

            PrintGraphics pg = new PrintGraphics();

            int width = 576;

            pg.initCanvas(width);
            pg.initPaintImage();

            int lineNum = 35;
            //calculate the x of logo
            int x = pg.getWidth() / 2;
            // Only the logo's size is read from this Drawable; drawImage is given the resource id
            // instead.
            Drawable BMP = getResources().getDrawable(
                    R.drawable.logo_blutooth);
            int w = BMP.getIntrinsicWidth();

            // calculate the y of logo
            int y = 0 / 2;
            // x is half the canvas width, so the left edge is (x - w/2)/2: with 576 pixels and a
            // 200-pixel logo, (288 - 100)/2 = 94.
            pg.drawImage((x - w / 2) / 2, y, this,
                    R.drawable.logo_blutooth);

            // Text starts below the logo: with a logo 160 pixels high, y becomes 80 + 15 = 95,
            // then 95 + 15 + 90 = 200.
            y = BMP.getIntrinsicHeight() / 2 + 15;
            y = y + 15 + 90;
            pg.initPaint2();
            pg.drawText(110, y, header);
            y = y + 30;

            pg.initPaint2();

            pg.drawText(100, y, air);
            y = y + lineNum;
            pg.drawText(110, y, Title);

            y = y + lineNum + 15;
            pg.initPaint();

            pg.initPaint3();
            pg.drawText(5, y, billerName);

            y =y+40;
            pg.initPaint();
            pg.drawText(5, y, gov + "-" + phone);

            pg.drawText(285, y, ph);
            y = y + lineNum;
            pg.drawText(5, y, Amount);
            pg.drawText(280, y, valueCh);

            y = y + lineNum;
            pg.drawText(5, y, TotalAmount + "");
            pg.drawText(270, y, totalach);

            y = y + lineNum + 5;

            // operationID holds the invoice id after a payment; only the text "null" removes this
            // row and its extra 15 pixels.
            if (!operationID.equals("null")) {
                pg.drawText(5, y, operationID);

                pg.drawText(275, y, "رقم العملية");
               y = y + lineNum+15;
            }

            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");



            y = y + lineNum;
            pg.initPaint();
            pg.drawText(5, y, Time);
            pg.drawText(325, y, time);

            y = y + lineNum;
            pg.drawText(5, y, Date);
            pg.drawText(320, y, date);

            y = y + lineNum;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");

            y = y + lineNum;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            y = y + lineNum;
            pg.drawText(150, y, "خدمة العملاء");

            y = y + lineNum;
            // Once y reaches 410, the canvas drawn so far is printed and a fresh one starts at y =
            // lineNum, so the last rows go out as a second image.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage()); // 打印图片
                pg = new PrintGraphics();
                pg.initCanvas(width);
                pg.initPaint();
                y = lineNum;
            }
            pg.drawText(125, y, Info.Phone);
            y = y + lineNum;
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage()); // 打印图片
                pg = new PrintGraphics();
                pg.initCanvas(width);
                pg.initPaint();
                y = lineNum;
            }
            pg.drawText(90, y, Info.Website);
            y = y + lineNum;

            // The three empty rows only add 3 x 35 pixels of blank paper before the final image is
            // sent.
            pg.drawText(100, y, "");
            y = y + lineNum;

            pg.drawText(100, y, "");

            y = y + lineNum;
            pg.drawText(100, y, "");

            mPrinter.printImage(pg.getCanvasImage()); // 打印图片

        }

        return status;


    }

    /**
     * Prints on the built-in printer as text lines. Paper status 0 or 2 shows the error dialog and
     * returns at once; status 1 checks the voltage and then prints. Any other status, a finished
     * print or a thrown exception all end by opening Result as a new task; only the low-voltage
     * return skips it. payBillRetrofit ignores the returned text.
     */
    private String printReciept2() {
        try {
            int st = p.getPaperStatus();
            if (st == 0) {
                progress.Diaolg_erro(WePayment.this);
                return "No paper";
            }

            if (st == 1) {

                // A failed voltage check returns without a message to the user and without leaving
                // this screen.
                boolean ok = p.voltageCheck();

                if (!ok) {
                    return "Low baterry";
                }

                String Date = GetCurrentDate();
                String Time = GetCurrentTime();
                // print picture
                String transName = Title;
                printPhoto(R.drawable.logo_mobiwire2);

                // Normal text
                p.printText("        " + air, true);
                p.printText("         " + transName, true);

                // A name with any code point from 0x0600 to 0x06E0 prints as given; any other name
                // goes through reverse first.
                if (isProbablyArabic(billerName)) {
                    p.printText(billerName, true);
                } else {
                    p.printText(reverse(billerName), true);
                }

                // Unlike the Bluetooth receipt, the phone is written here as number, dash, gov.
                p.printText(" رقم التليفون : " + phone + "-" + gov, true);
                p.printText(" قيمة الفاتورة : " + Amount, true);

                p.printText(" اجمالي التكلفة : " + TotalAmount, true);

                if(!operationID.equals("null")){
                    p.printText(" رقم العملية : " + operationID, true);
                }

                p.printText("-------------------------------", true);
                p.printText("الوقت                       " + Time, true);
                p.printText("التاريخ                 " + Date, true);

                p.printText("اسم المركز : " + centerName, true);

                p.printText("-------------------------------", true);

                p.printText("             خدمة العملاء", true);

                // The phone and website lines also go through reverse before printing.
                p.printText("           " + reverse(Info.Phone), true);
                p.printText("         " + reverse(Info.Website), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);


            }

            if (st == 2) {
                progress.Diaolg_erro(WePayment.this);
                return "Printing error";
            }


        } catch (Exception ex) {
            progress.Diaolg_erro(WePayment.this);
            Log.e("**err",ex.toString());
        }

        Intent intent = new Intent(WePayment.this, Result.class);
        intent.putExtra("keyR", "4");
        intent.putExtra("typeR", Title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        return "success";
    }


    /**
     * Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever locale loadLanguage set.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        String Stringdate = sdf.format(date.getTime());

        return Stringdate;

    }


    /**
     * 24-hour time in ASCII digits, so a quarter past three in the afternoon gives "15:15".
     */
    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat sdf;

        sdf = new SimpleDateFormat("HH:mm", Locale.US);


        String Stringdate = sdf.format(date.getTime());

        return Stringdate;

    }


    /**
     * Reverses the bytes of the string encoded in the platform default charset and decodes them
     * again, so "abc" becomes "cba".
     */
    public String reverse(String sbOriginal) {
        byte[] bO = sbOriginal.getBytes();
        byte[] bR = new byte[bO.length];
        for (int s = 0; s < bO.length; s++) {
            bR[s] = bO[bO.length - s - 1];
        }

        String Abc = new String(bR);


        return Abc;

    }


    /**
     * Decodes the drawable to a Bitmap, turns it into printer bytes with Utils.decodeBitmap and
     * sends them with the bitmap's width and height. A null bitmap or an exception is only logged,
     * and the text lines that follow still print.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                    img);

            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int width = mBitmap.getWidth();

                p.printImage(command, width, height);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Copies every array entry except JSON nulls, whose text is "null", into the list given to
     * adapter_packages_we; [{...}, null, {...}] gives two offers. It then attaches a vertical
     * LinearLayoutManager.
     */
    private void setOffers(final JSONArray jsonArray) {
        Log.e("** json", jsonArray.toString());
        ArrayList offers = new ArrayList();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.get(i).toString().equals("null")) {
                    offers.add(jsonArray.get(i));
                }

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        adapter_packages_we adapter = new adapter_packages_we(offers, WePayment.this);
        recyclePackages.setLayoutManager(new LinearLayoutManager(WePayment.this));
        recyclePackages.setAdapter(adapter);
    }

    //update credit
    private void getPoints(String id, final String token) {

        // Posts the user id and token to the account endpoint to refresh the credit. As in
        // serviceCostWe, a reply with "status" is an error, and one status text logs the user out.
        // A reply without "status" throws, and the catch reads "cridet1".
        final RequestQueue queue = Volley.newRequestQueue(WePayment.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject object = new JSONObject();
        // If building the body fails, progress is hidden, but the request is still sent with
        // whatever keys were already put.
        try {
            object.put("Id", id);
            object.put("tooken", token);


        } catch (JSONException e1) {
            e1.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billpay-gateway.example//api/servicesapi/ACCOUNTDATA", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The one-off queue is stopped as soon as any reply comes back.
                queue.stop();

                try {
                    if (response.getString("status").equals("tookeen not found")) {
                        progress.HideProgressDialog();
                        preferences = WePayment.this.getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent it = new Intent(WePayment.this, Login.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    } else {
                        Toast.makeText(WePayment.this, "there exists error", Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    try {
                        // Concatenating the double gives text such as "250.0", used for both the
                        // label and the saved credit that serviceCostWe later parses.
                        String credit = response.getDouble("cridet1") + "";

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);

                        progress.HideProgressDialog();

                        Log.e("**credit**", credit);
                    } catch (JSONException e1) {

                        Log.e("**err", e.toString());

                        e.printStackTrace();
                        progress.HideProgressDialog();
                        Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();


                Log.e("**err", error.toString());

                progress.HideProgressDialog();

                // Exact class matches pick the toast: timeout, server error, or the general
                // try-again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        queue.add(jsonObjectRequest);
    }


    /**
     * Steps through the string by code point, so a character outside the basic plane advances two
     * chars. Returns true on the first code point from 0x0600 to 0x06E0, and false for an empty
     * string.
     */
    public static boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }


}
