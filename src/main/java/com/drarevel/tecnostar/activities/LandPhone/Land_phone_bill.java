/*
 * Runs a screen where an agent looks up a landline bill by area code and number, pays it, and
 * prints a receipt on either a built-in printer or a paired Bluetooth printer. onCreate loads the
 * saved language, binds the views and session values through initData, and hides the form when the
 * privilege list turns service "1" off. The enquiry button calls inquiry, which posts the number
 * with Volley and stores the amounts and customer name in fields; the pay button then calls
 * payRetrofit, which sends those same fields through Retrofit, so a successful inquiry has to come
 * first. After a payment succeeds, the saved printer type picks printReciept2, or printProcess,
 * whose chosen device reports back through mHandler, where printReciept draws the receipt.
 * inquiry, payRetrofit and getPoints each have a reply that replaces the saved token and id with
 * "x", sets the credit to "0" and opens Login.
 */
package com.drarevel.tecnostar.activities.LandPhone;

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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.Network.Service;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The bill values that inquiry writes into the fields below are read later by payRetrofit and by
 * both receipt printers. They therefore describe the last inquiry that set them, not the current
 * text of the input boxes.
 */
public class Land_phone_bill extends AppCompatActivity {
    Button btn_enquiry,pay;
    EditText phone_num, government;
    api obj_api;
    TextView result, txt_bill_landPhone, t_credit ,service_available;
    ImageView refresh;
    LinearLayout bill, lin_land;
    SharedPreferences preferences;
    LinearLayout lin_cost,lin_comm,lin_totalCost,lin_name;
    TextView txt_cost,txt_comm,txt_totalCost,txt_userName;

    RequestQueue requestQueue;
    /**
     * phone and gov_code are taken from the inputs when the enquiry button is pressed and reused
     * for payment and receipts. Turn and serviceID are scratch values for the privilege loop in
     * onCreate.
     */
    String phone, gov_code, code, status, res, credit, token, userID, Turn, serviceID = "";
    /**
     * These amounts stay as the text the server returned and are passed unchanged to payBill and
     * to the receipts, so no number formatting happens on this screen.
     */
    String AmountInServiceProvider, ServiceCost, Commission, EndUserPay, LasttCredit, WillBeDeducted, billerName;
    Boolean BalancePayable;
    progressDialog progress;
    ScrollView scroll;
    Toolbar toolbar;

    private AlertDialog alertDialog;
    private AlertDialog.Builder alert;
    private String[] dialogList;
    private BluetoothAdapter bAdapter = null;
    /**
     * bD, address and name are parallel arrays of 10 slots filled by printProcess with one shared
     * counter, which stops at 10 so no index goes past the end.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private BluetoothDevice bDevice;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    private String[] name = new String[10];
    /**
     * This printer is the instance used by printReciept2 and printPhoto for the built-in print
     * path.
     */
    Printer p = Printer.getInstance();
    /**
     * The receipt labels are set in initData. operationID starts empty and is set from the invoice
     * id after a payment succeeds.
     */
    String type, date, time, header, ph, valueCh, air, totalach, centerName, operationID = "" , clientName;

    /**
     * Receives the connection status codes from the BluetoothPrinter that printProcess hands this
     * handler to. Code 101 is the only one that prints, 102 closes the screen and 103 jumps to the
     * Result screen.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(Land_phone_bill.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(Land_phone_bill.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // printReciept sends all canvases for the receipt before the delayed close
                        // below is scheduled.
                        printReciept();
                        // The connection is closed only after a fixed 10 s pause following
                        // printReciept, posted so the screen keeps responding. After that, every
                        // input field on the screen is cleared.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();
                            }
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception e) {
                        // If printing throws, the connection is closed at once rather than after
                        // the delay, and the user sees the paired-device error dialog.
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(Land_phone_bill.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(Land_phone_bill.this);
                    // On a failed connection the screen ends, so the user has to open the service
                    // again to retry.
                    finish();
                    break;
                case 103:
                    Toast.makeText(Land_phone_bill.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A lost connection leads to the Result screen with key "3", the same target
                    // that printReciept2 opens, and the back stack is cleared.
                    Intent j = new Intent(Land_phone_bill.this,Result.class);
                    j.putExtra("keyR", "3");
                    j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(j);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the layout inflates with strings for
        // the saved locale. initData must come before the loop because the loop uses progress and
        // scroll.
        loadLanguage();
        setContentView(R.layout.activity_land_phone_bill);
        initData();
        // hide the form when this service is switched off for the user
        ArrayList<String> lis = getListFromPreference();

        // Each privilege entry is reduced to its digits. For example "srv_1" gives "1" and can
        // hide the form, while "srv_12" gives "12" and does not. An empty list leaves the form
        // visible.
        for (int i = 0; i <lis.size() ; i++) {
            Log.e("** arr",lis.get(i));
            Turn = progress.getString(lis.get(i));
            serviceID = lis.get(i).replaceAll("[^0-9]", "");
            if (serviceID.equals("1") && Turn.equals("false")) {
                scroll.setVisibility(View.GONE);
                service_available.setVisibility(View.VISIBLE);
            }


        }

        // initData sets an identical listener. This later call is the one that stays attached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Land_phone_bill.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button checks connectivity before it sends a request. When offline, only a
                // toast is shown and no state changes.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    phone = phone_num.getText().toString();
                    gov_code = government.getText().toString();
                    // Drops the first character of the area code, so "02" becomes "2". An empty
                    // code stays empty, which avoids substring on an empty string.
                    code = gov_code.isEmpty() ? gov_code : gov_code.substring(1, gov_code.length());

                    // Earlier results are hidden before the new request so a stale bill and pay
                    // button cannot show while it loads.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);

                    // A number longer than 8 characters is rejected locally, so "123456789" shows
                    // the check message. Eight or fewer characters, including none, go to the
                    // server.
                    if (phone.length() > 8) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.check_land_num));
                    } else {
                        progress.ShowProgressDialog(false);
                        // "1" is the same service id that the privilege check in onCreate looks
                        // for and that payRetrofit sends to payBill.
                        inquiry("1");

                    }
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button is made unclickable until the call returns, so a second tap
                    // cannot send a duplicate payment. Every callback branch that ends the request
                    // re-enables it.
                    pay.setClickable(false);
                    progress.ShowProgressDialog(false);
                    payRetrofit();

                } else
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();


            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    getPoints(userID,token);
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }

            }
        });


    }



    private void payRetrofit() {

        // The account is sent as gov_code-phone, built from the values captured at enquiry, with
        // the amounts and biller name from the last successful inquiry.
        Service.getService().creatRetrofite().payBill(userID, token, "1",
                gov_code + "-" + phone, "", AmountInServiceProvider,
                EndUserPay, Commission, billerName, "").enqueue(new Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, Response<PayBill> response) {
                Log.e("** res", String.valueOf(response.body()));
                // The dialog is hidden and the button re-enabled before the body is examined, so
                // every reply, including an empty one, releases the screen.
                progress.HideProgressDialog();
                pay.setClickable(true);


                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("** resp", response.body().getResponse());

                        String resp = response.body().getResponse();
                        if (resp.equals("Success")) {

                            // The invoice id is kept for the receipt. Both printers skip its row
                            // only when it is the literal text "null".
                            operationID = response.body().getInvoiceId();

                            // The inputs are cleared before printing. This is harmless because
                            // both receipts read the stored fields, not the EditTexts.
                            lin_land.setVisibility(View.GONE);
                            phone_num.setText("");
                            government.setText("");
                            Toast.makeText(Land_phone_bill.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // The type comes from initData and defaults to "wireless". Any
                                // other saved value completes the payment without printing
                                // anything.
                                if (type.equals("wireless")) {
                                    printReciept2();

                                } else if (type.equals("bluetooth")) {
                                    printProcess();
                                }

                        }
                        else if (resp.equals("Error")) {
                            String message = response.body().getMessage();
                            // Only this exact message ends the session: the token and id become
                            // "x" and the credit "0" before Login opens with the task cleared.
                            if (message.equals("Invalied SecretKey")){
                                preferences = getSharedPreferences("userinfo", 0);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(Land_phone_bill.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }else {
                                Toast.makeText(Land_phone_bill.this, message, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                                pay.setClickable(true);
                            }

                        }else {
                            // A response value other than Success or Error is only logged. The
                            // button has already been re-enabled above.
                            Log.e("** response3", resp);
                            progress.HideProgressDialog();
                        }

                    } else {
                       progress.HideProgressDialog();
                        Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }

                } else {
                    progress.HideProgressDialog();
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                Log.e("** err", t.toString());
                progress.HideProgressDialog();
                pay.setClickable(true);
                // Failures are sorted into a timeout message, a server error message, or a generic
                // retry message.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


            }
        });
    }

    /**
     * Each call builds its own request queue with the project's SSL socket factory, and both
     * callbacks stop that queue once the single request finishes.
     */
    private void inquiry(String ServiceId) {
        final RequestQueue requestQueue = Volley.newRequestQueue(Land_phone_bill.this,new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "https://api.payments.example//api/v2/InqueryMobServices/GetInvoce";
        JSONObject obj = new JSONObject();
        try {
            obj.put("AgentId", userID);
            obj.put("SecretKey", token);
            obj.put("ServiceId", ServiceId);
            // The phone value has the same "code-number" form that payRetrofit later sends, read
            // from the inputs at request time.
            obj.put("Phone", government.getText().toString() + "-" + phone_num.getText().toString());
            obj.put("CustomerPhone","");
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        JsonObjectRequest mJsonObject = new JsonObjectRequest(Request.Method.POST, url, obj, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    Log.e("** response inquiry", response.toString());
                    // getString throws if "Response" or "Message" is missing. The catch below
                    // hides the dialog, logs and asks the user to try again.
                    String r = response.getString("Response");
                    String message = response.getString("Message");
                    if (r.equals("Success")) {

                        // The fields are read one at a time. If a later key such as "LasttCredit"
                        // is missing, the values read before it are already overwritten when the
                        // catch runs.
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        // The pay button follows BalancePayable, so a bill that cannot be paid is
                        // still shown but offers no payment.
                        BalancePayable = Boolean.valueOf(response.getBoolean("BalancePayable"));
                        billerName = response.getString("CustomerName");

                        if (!BalancePayable) {
                            pay.setVisibility(View.GONE);
                        } else {
                            pay.setVisibility(View.VISIBLE);
                        }

                        bill.setVisibility(View.VISIBLE);
                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        lin_name.setVisibility(View.VISIBLE);



                        txt_bill_landPhone.setText(AmountInServiceProvider);
                        result.setText(message);

                        txt_comm.setText(Commission);
                        txt_cost.setText(ServiceCost);
                        txt_totalCost.setText(EndUserPay);
                        txt_userName.setText(billerName);

                        // Locking the inputs keeps the number on screen equal to the one that was
                        // priced. No method here makes them focusable again; findEdits only clears
                        // their text.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        government.setClickable(false);
                        government.setFocusable(false);


                        progress.sendScroll(scroll);
                        progress.HideProgressDialog();

                    } else if (r.equals("Error")) {

                        // Only an exact match, including the trailing space, logs the user out
                        // here. Any other error message is shown to the user as a toast.
                        if (message.equals("Invalied SecretKey ")){

                            preferences = getSharedPreferences("userinfo", 0);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i = new Intent(Land_phone_bill.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        }else {
                            Toast.makeText(Land_phone_bill.this, message, Toast.LENGTH_LONG).show();
                        }


                        progress.HideProgressDialog();
                    } else {
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.e("** err Json", e.toString());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progress.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                // Error types are compared by exact class, so a subclass of TimeoutError or
                // ServerError gets the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


            }
        });
        // Volley's DefaultRetryPolicy allows another attempt only while the retry count is at most
        // the maximum. With -1, the first timeout after 30 s is final and no retry is sent.
        mJsonObject.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1,
                0f));

        requestQueue.add(mJsonObject);


    }

    /**
     * Binds all views, sets the back arrow for the language, fills the Arabic receipt labels, and
     * loads the printer type and session values that the later requests use.
     */
    private void initData() {
        toolbar = findViewById(R.id.toolbar_land_phone_bill);
        btn_enquiry = findViewById(R.id.enquiry_land_phone_bill);
        phone_num = findViewById(R.id.phone_land_bill);
        government = findViewById(R.id.code_gov_land_bill);
        result = findViewById(R.id.result_landBill);
        pay = findViewById(R.id.pay_bill_land);
        bill = findViewById(R.id.bill_landBill);
        txt_bill_landPhone = findViewById(R.id.txt_bill_land);
        t_credit = findViewById(R.id.creditUser_L);
        refresh = findViewById(R.id.refresh_landBill);
        lin_land = findViewById(R.id.linear_data_landBill);
        obj_api = new api(this);
        service_available = findViewById(R.id.service_available);
        scroll = findViewById(R.id.scroll_landBill);
        progress = new progressDialog(this);

        lin_cost = findViewById(R.id.cost_landPhone_lin);
        txt_cost = findViewById(R.id.txt_cost_landPhone);
        lin_comm = findViewById(R.id.commision_landPhone_lin);
        txt_comm = findViewById(R.id.txt_commison_landPhone);
        lin_totalCost = findViewById(R.id.totalCost_landPhone_lin);
        txt_totalCost = findViewById(R.id.totalCost_landPhone);
        lin_name = findViewById(R.id.userName_landPhone_lin);
        txt_userName = findViewById(R.id.txt_userName_landPhone);

        // back arrow direction follows the language
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Land_phone_bill.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });


        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة شحن تليفون أرضي";
        header = "نوفا باي للدفع الالكتروني";
        clientName = "اسم العميل";

        // The printer type is read once per screen, so a change made elsewhere takes effect the
        // next time this screen is created.
        type = getSharedPreferences("printer_shared", 0).getString("printerType", "wireless");
        preferences = getSharedPreferences("userinfo", 0);
        // If nothing was saved, the token and id fall back to "0" and are sent as they are in
        // every request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        credit = obj_api.getCredit(userID, token, t_credit);

        Log.e("***id***", userID);


    }


    Locale locale;

    /**
     * Sets the process default locale and updates the resource configuration from the saved
     * language code, so strings and layouts follow it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Arabic is used when no language has been saved.
        String lang_code = preferences.getString("key_lang", "ar");
        return lang_code;
    }


    // Bluetooth printing
    public void printProcess() {
        // This progress dialog is hidden on cancel, on errors, on the no-device path, or by the
        // handler once the connection reports back.
        progress.ShowProgressDialog(false);

        // fCounter counts only matching devices and is the next free slot in bD and name.
        int fCounter = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> devices = bAdapter.getBondedDevices();
            for (Iterator<BluetoothDevice> it = devices.iterator(); it.hasNext(); ) {
                bDevice = it.next();
                address[fCounter] = bDevice.getAddress();
                // Only bonded devices whose name contains one of these markers are listed. A
                // device whose getName() returns null is skipped.
                if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB"))) {
                    name[fCounter] = bDevice.getName();
                    bD[fCounter] = bDevice;
                    fCounter++;
                }

                // Stopping at 10 matches the fixed size of bD, name and address.
                if (fCounter == 10)
                    break;
            }
        } catch (Exception e) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(Land_phone_bill.this);
        }
        if (fCounter == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // Dialog position i maps directly to name[i] and bD[i], which the click handler uses as
        // "which".
        dialogList = new String[fCounter];
        for (int counter = 0; counter < fCounter; counter++)
            dialogList[counter] = name[counter];

        AlertDialog.Builder builder = new AlertDialog.Builder(Land_phone_bill.this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Every listed name already passed the same marker test, so this check holds
                    // for each entry the user can pick.
                    if (name[which].contains("POS") || name[which].contains("Razy")
                            || name[which].contains("T12") || name[which].contains("RM")
                            || name[which].contains("TIII") || name[which].contains("AB")) {
                        // openConnection reports its outcome through mHandler. Printing therefore
                        // happens in handleMessage case 101, not here.
                        Land_phone_bill.this.mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(Land_phone_bill.this);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }
    /**
     * The dialog cannot be dismissed by back or outside touch. Its only button closes it and then
     * calls progress.Diaolg_erro.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Land_phone_bill.this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progress.Diaolg_erro(Land_phone_bill.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Walks the view tree depth first and clears the text of every EditText it reaches. A child
     * that is a ViewGroup is searched recursively instead of being cleared.
     */
    public void findEdits(ViewGroup view) {

        ViewGroup v = view;

        int count = v.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = v.getChildAt(i);

            if (child instanceof ViewGroup)
                findEdits((ViewGroup) child);

            else if (child instanceof EditText) {

                EditText et = (EditText) child;
                et.setText("");

            }

        }

    }

    /**
     * Draws the receipt onto 576-pixel-wide canvases, advancing a vertical cursor mostly by 35 per
     * row. Values go near the left edge and Arabic labels to the right. It returns "success" even
     * when mPrinter is null and nothing prints.
     */
    public String printReciept() {

        String date_r = GetCurrentDate();
        String time_r = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            // x is half the canvas width, 288 for a 576-pixel canvas.
            int x = pg.getWidth() / 2;

            Drawable draw = getResources().getDrawable(R.drawable.logo_blutooth);
            int logoSize = draw.getIntrinsicWidth();
            int logoHeight = draw.getIntrinsicHeight();

            // For example, a 200-pixel-wide, 120-pixel-high logo gives a horizontal position of
            // (288 - 100) / 2 = 94, and a cursor of 120 / 2 + 15 = 75, which becomes 180 for the
            // header row.
            logoSize = x - logoSize / 2;
            logoSize /= 2;
            logoHeight /= 2;
            logoHeight += 15;
            pg.drawImage(logoSize, 0, this, R.drawable.logo_blutooth);

            logoHeight += 105;
            pg.initPaint2();


            pg.drawText(110, logoHeight, header);

            logoHeight += 30;
            pg.initPaint2();
            pg.drawText(80, logoHeight, air);

            logoHeight += 50;
            pg.initPaint();
            // The name line shows the customer name returned by inquiry.
            String Username = billerName;
            pg.initPaint3();
            pg.drawText(70, logoHeight, Username);

            logoHeight += 35;
            pg.initPaint();
            pg.drawText(5, logoHeight, gov_code + "-" + phone);
            pg.drawText(275, logoHeight, ph);

            logoHeight += 35;
            pg.drawText(5, logoHeight, "" + AmountInServiceProvider);
            pg.drawText(270, logoHeight, valueCh);

            logoHeight += 35;
            pg.drawText(5, logoHeight, "" + EndUserPay);
            pg.drawText(270, logoHeight, totalach);

            // Only the literal text "null" hides this row. An empty id still prints the label with
            // no value.
            if (!operationID.equals("null")) {
                logoHeight += 35;
                pg.drawText(5, logoHeight, operationID);
                pg.drawText(275, logoHeight, "رقم العملية");

            }

            logoHeight += 35;
            pg.drawText(0, logoHeight, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            logoHeight += 35;
            pg.initPaint();
            pg.drawText(5, logoHeight, time_r);

            pg.drawText(325, logoHeight, time);

            logoHeight += 35;
            pg.drawText(5, logoHeight, date_r);
            pg.drawText(320, logoHeight, date);

            logoHeight += 35;
            pg.drawText(5, logoHeight, centerName);
            pg.drawText(250, logoHeight, "اسم المركز : ");
            logoHeight += 35;
            pg.drawText(0, logoHeight, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            logoHeight += 35;
            pg.drawText(150, logoHeight, "خدمة العملاء");

            // start a new canvas when the current one is full
            logoHeight += 35;
            // Following the 120-pixel logo example, the cursor reaches 645 here. The first canvas
            // is sent and the phone row starts a new one at 35, so the check below sees 70 and
            // does not split again.
            if (logoHeight >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                logoHeight = 35;
            }
            pg.drawText(125, logoHeight, Info.Phone);

            logoHeight += 35;
            if (logoHeight >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                logoHeight = 35;
            }
            pg.drawText(90, logoHeight, Info.Website);

            logoHeight += 35;
            // The three empty rows only move the cursor 105 further before the last canvas is
            // sent.
            pg.drawText(100, logoHeight, "");


            logoHeight += 35;
            pg.drawText(100, logoHeight, "");


            logoHeight += 35;
            pg.drawText(100, logoHeight, "");


            // The last canvas is always sent. Whether earlier ones were sent depends on the checks
            // above.
            mPrinter.printImage(pg.getCanvasImage());


        }

        return "success";
    }

    public String GetCurrentDate() {
        Date d = new Date();
        // The US locale keeps the digits ASCII even after loadLanguage sets Arabic as the default
        // locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d.getTime());
    }

    public String GetCurrentTime() {
        Date d = new Date();
        return new SimpleDateFormat("HH:mm", Locale.US).format(d.getTime());
    }
    // land phone receipt on the built-in printer



    private String printReciept2() {
        // Paper status 0 or 2 shows the error dialog and returns early. Status 1 with low voltage
        // returns without any dialog. Status 1 with enough voltage prints and then opens Result,
        // as does an exception or any other status. The returned text is not read by payRetrofit.
        try {

            switch (p.getPaperStatus()) {
                case 0: // No paper;
                    progress.Diaolg_erro(Land_phone_bill.this);
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {
                        String date_r = GetCurrentDate();
                        String time_r = GetCurrentTime();
                        int i = R.drawable.logo_mobiwire2;
                        printPhoto(i);
                        // Each line is sent to the built-in printer as plain text. The leading
                        // spaces position the title because there is no alignment call.
                        p.printText("            " + "فاتورة تليفون أرضي", true);

                        p.printText(billerName + "      ", true);

                        p.printText("رقم التليفون : " + phone + "-" + gov_code, true);
                        p.printText("قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText("تكلفة الخدمة : " + ServiceCost, true);
                        p.printText("اجمالي التكلفة : " + EndUserPay, true);
                        if (!operationID.equals("null")) {
                            p.printText( " رقم العملية : "+ operationID, true);
                        }

                        p.printText("-------------------------------", true);
                        p.printText("الوقت                     " + time_r, true);
                        p.printText("التاريخ               " + date_r, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             " + "خدمة العملاء", true);
                        // The phone number and website are byte-reversed before printing. For
                        // example, "123" is printed from the bytes of "321".
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                    } else
                        return "Low baterry";
                    break;
                case 2:
                    progress.Diaolg_erro(Land_phone_bill.this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progress.Diaolg_erro(Land_phone_bill.this);
            Log.e("**err", e.toString());
        }
        // Clearing the task here means that, after printing, the user cannot navigate back to this
        // screen.
        Intent j = new Intent(Land_phone_bill.this,Result.class);
        j.putExtra("keyR", "3");
        j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(j);

        return "success";
    }
    /**
     * Builds a new string from the platform-default encoding's bytes in reverse order. For ASCII
     * text such as "abc" the result is "cba".
     */
    public String reverse(String str) {
        byte[] chiper = str.getBytes();
        int i = 0, k = chiper.length;
        byte[] plain = new byte[chiper.length];
        while (i < chiper.length) {
            plain[i] = chiper[k - i - 1];
            i++;
        }
        return new String(plain);
    }
    // prints a drawable resource as an image


    public void printPhoto(int img) {
        // Decodes the drawable, converts it with Utils.decodeBitmap into printer bytes, and sends
        // those bytes with the bitmap's width and height. A resource that fails to decode is only
        // logged.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();

                int w = bmp.getWidth();
                p.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Posts the agent id and token to refresh the credit, using a one-off queue that both
     * callbacks stop. The credit reply is told apart by the absence of "status", so the success
     * path runs inside the JSONException handler.
     */
    private void getPoints(final String postId , final String token) {
        final RequestQueue requestQueue = Volley.newRequestQueue(this,new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "https://api.payments.example//api/servicesapi/ACCOUNTDATA";
        final JSONObject obj = new JSONObject();
        try {
            obj.put("Id", postId);
            obj.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest mJsonObject = new JsonObjectRequest(Request.Method.POST, url, obj, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    // A reply with a "status" key is never a credit reply. Only "tookeen not
                    // found" logs the user out; any other status shows a generic error toast.
                    String r = response.getString("status");

                    if (r.equals("tookeen not found")) {
                        progress.HideProgressDialog();
                        // The logout writes the same placeholder values as in inquiry and
                        // payRetrofit, so every path leaves the session in the same state.
                        preferences = getSharedPreferences("userinfo", 0);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent i = new Intent(Land_phone_bill.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else {
                        Toast.makeText(Land_phone_bill.this, "there exists error", Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    // no "status" field: the response carries the credit
                    try {
                        // The credit is read as a number and stored as text, so 12.0 becomes
                        // "12.0". A missing "cridet1" is logged and the user asked to try again.
                        String creditText = String.valueOf(response.getDouble("cridet1"));


                        preferences = getSharedPreferences("userinfo", 0);
                        // The refreshed credit is saved under the "credit" key that the logout
                        // paths reset to "0", and it is shown in t_credit at once.
                        preferences.edit().putString("credit", creditText).apply();
                        t_credit.setText(creditText);
                        progress.HideProgressDialog();
                        Log.e("**credit**", creditText);
                    } catch (JSONException e1) {
                        Log.e("**err", e.toString());

                        e.printStackTrace();
                        progress.HideProgressDialog();
                        Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("**err", error.toString());
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


            }
        });

        // No retry policy is set here, so Volley's default timeout and retry count apply, unlike
        // in inquiry.
        requestQueue.add(mJsonObject);

    }

    /**
     * Returns a copy of the saved privilege set as a list. When nothing is saved, the list is
     * empty, so onCreate keeps the form visible. The order of entries is not defined, but the loop
     * checks each one.
     */
    public ArrayList<String> getListFromPreference() {

        SharedPreferences preferences = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> arr = new ArrayList<>();
        if (set != null) {
            arr = new ArrayList<>(set);
        }
        return arr;
    }
}
