/*
 * Shows the details of one internet bill passed in by intent, lets the agent pay it, and then
 * prints a receipt. onCreate sets the locale and inflates the layout. It then runs init, assign,
 * getIntentData and displayData in that order, filling the views by service id; service 36 first
 * asks the server for its cost. The pay button sends one of three payment requests depending on
 * the service id: two Volley JSON posts or one Retrofit call. On success the stored printer type
 * chooses the built-in printer path or a Bluetooth printer, which reports through mHandler, and
 * both paths lead to the Result screen. If the server rejects the session token, the stored
 * session is cleared and Login opens.
 */
package com.drarevel.tecnostar.activities.InternetBills;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class Internet_bills_pay extends AppCompatActivity {
    /**
     * Value views for the bill; displayData or the service-36 cost reply fills them, and it hides
     * some rows depending on the service id.
     */
    private TextView  amount , name_t , bill_start , bill_end ,bill_duration;
    private TextView   Serv_cost ,  Comm_Cost , Total_Amount ;
    /**
     * Set only when the service-36 cost reply is parsed. Until then these Double fields stay null,
     * and the service-36 payment body reads them.
     */
    private Double Service_Cost_etislat, Commission_etislat , Total_Amount_etisalt;
    /**
     * Mostly intent extras and receipt label texts. The Arabic label strings are assigned in init
     * and drawn next to their values on the Bluetooth receipt.
     */
    private String  gov , token ,userID  ,serviceID , phone , mobNum ,
            ph , valueCh , totalach , air , header , Title , date , time , type;
    private Button pay ;
    private AlertDialog alertDialog;
    /**
     * Parallel arrays with room for ten paired printers. Index i of name and bD describes the same
     * device, and printProcess stops filling them at ten entries so no index goes past 9.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    /**
     * Stays null until a printer is picked in the Bluetooth dialog; printReciept draws nothing
     * while it is null.
     */
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    /**
     * Shared Printer instance used by the "wireless" receipt path for the paper check, the voltage
     * check, text and images.
     */
    private Printer p=  Printer.getInstance();
    String centerName;
    private LinearLayout lin_start , lin_end , lin_duration;
    private TextView lin_clientName;
    private TextView t_credit ;
    private String Amount ;
    private String ServiceCost ;
    private String Commission ;
    private String TotalAmount ;
    /**
     * Billing period bounds and payment note from the intent. displayData and payBillRetrofit
     * compare them with the literal text "null", so the sender supplies that word for an absent
     * value.
     */
    private String From , To ,NoteTheDateOfPayment ;
    private String credit ;
    /**
     * Starts empty and is set from the "Name" extra only for services 3, 33, 125, 126, 127 and
     * 129. Every payment path sends it and both receipts print it.
     */
    private String billerName = "";
    private progressDialog progress;
    private SharedPreferences preferences;
    private api api;
    private Toolbar toolbar;
    private ImageView refresh ;
    /**
     * Taken from the intent with a default of false, so the pay button stays hidden unless the
     * sender passes true.
     */
    private Boolean BalancePayable ;
    /**
     * Empty until a successful Retrofit payment stores the server's invoice id here; both receipt
     * builders print it unless it equals the text "null".
     */
    String operationID = "" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_bill__informations);
        init();
        onClick();
    }

    /**
     * Looks up every view and sets the receipt labels. It must finish before assign, because
     * assign writes to t_credit and the toolbar.
     */
    private void init() {
        api = new api(this);
        progress = new progressDialog(this);
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة فواتير انترنت";
        header = "واحة للدفع الالكتروني";
        toolbar = findViewById(R.id.bill_info_toolbar);
        refresh = findViewById(R.id.refresh_internet);
        lin_clientName=findViewById(R.id.lin_clientName);
        lin_end=findViewById(R.id.lin_bill_end);
        lin_start=findViewById(R.id.lin_billstart);
        t_credit = findViewById(R.id.creditUser_info);
        pay= findViewById(R.id.paybill);
        lin_duration = findViewById(R.id.lin_duration);
        bill_duration= findViewById(R.id.bill_duration);
        amount=findViewById(R.id.bill_amount);
        name_t=findViewById(R.id.client_name);
        bill_start=findViewById(R.id.bill_start);
        bill_end=findViewById(R.id.bill_end);
        Serv_cost=findViewById(R.id.serv_cost);
        Comm_Cost=findViewById(R.id.comm_cost);
        Total_Amount=findViewById(R.id.total_amount);
        // Continues the setup chain: assign calls getIntentData, which in turn calls displayData.
        assign();
    }


    /**
     * Reads the stored printer type and session, shows the current credit, and sets up the toolbar
     * before it hands over to the intent data.
     */
    private void assign() {
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // Decides which receipt path runs after a payment. "wireless" uses printReciept2,
        // "bluetooth" uses printProcess, and any other value prints nothing.
        type =sharedPreferences.getString("printerType","wireless");
        preferences = getSharedPreferences("userinfo",
                MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // The value returned by the api helper is shown right away; the refresh button fetches a
        // newer value later through getPoints.
        credit=api.getCredit(userID,token,t_credit);
        t_credit.setText(credit);
        // setSupportActionBar has to come first, because getSupportActionBar returns null until a
        // toolbar is installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);
        // Only "en" gets the left arrow. Every other stored language, including the default "ar",
        // gets the right arrow for right-to-left layout.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        getIntentData();
    }

    /**
     * Copies all extras into fields that the display, payment and receipt code share, and shows
     * the pay button only for payable balances.
     */
    private void getIntentData() {
        Amount = getIntent().getStringExtra("Amount");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        TotalAmount = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        gov = getIntent().getStringExtra("gov");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("Title");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable",false);
        mobNum= getIntent().getStringExtra("mobNum");
        To = getIntent().getStringExtra("To");
        From = getIntent().getStringExtra("From");
        NoteTheDateOfPayment=getIntent().getStringExtra("NoteTheDateOfPayment");
        Log.e("** service id",serviceID);
        if (BalancePayable==false){
            pay.setVisibility(View.GONE);
        }else pay.setVisibility(View.VISIBLE);

        displayData();
    }

    /**
     * Chooses which rows appear from the service id. Most branches copy the passed amounts into
     * the views. Service 36 instead leaves them empty and fills them when the serviceCost reply
     * arrives.
     */
    private void displayData() {
        // Services 33, 125 and 126 show the client name and the period. Each of From and To hides
        // its row when it is empty or the text "null", so one bound can show without the other.
        if (serviceID.equals("33")|| serviceID.equals("126")||serviceID.equals("125")){
            billerName = getIntent().getStringExtra("Name");
            name_t.setText(billerName);
            if (From.equals("null")||From.equals("")){
                lin_start.setVisibility(View.GONE);
            }else bill_start.setText(From);

            if (To.equals("null")||To.equals("")){
                lin_end.setVisibility(View.GONE);
            }else bill_end.setText(To);


            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        }
        else if(serviceID.equals("3")){
            billerName = getIntent().getStringExtra("Name");
            name_t.setText(billerName);
            // For service 3 a note of "null" means a billing period: both date rows are shown. Any
            // other note replaces the dates with a single duration row.
            if (NoteTheDateOfPayment.equals("null")){
                lin_end.setVisibility(View.VISIBLE);
                lin_start.setVisibility(View.VISIBLE);
                bill_end.setText(To);
                bill_start.setText(From);
            }else {
                lin_duration.setVisibility(View.VISIBLE);
                bill_duration.setText(NoteTheDateOfPayment);
                lin_end.setVisibility(View.GONE);
                lin_start.setVisibility(View.GONE);
            }
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        }
        else if(serviceID.equals("36")){
            // Service 36 hides the name and date rows. The progress dialog shown here is hidden by
            // whichever serviceCost callback runs.
            name_t.setVisibility(View.GONE);
            lin_clientName.setVisibility(View.GONE);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            progress.ShowProgressDialog(false);
            serviceCost("36");
        }
        else if (serviceID.equals("127")|| serviceID.equals("129")) {
            // Services 127 and 129 show the client name but never a period.
            billerName = getIntent().getStringExtra("Name");
            name_t.setText(billerName);

            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);

            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        }

        else {
            // Any other service id shows only the amounts, with no name or date rows.
            name_t.setVisibility(View.GONE);
            lin_clientName.setVisibility(View.GONE);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        }
    }

    /**
     * Posts the user id, the bill amount and the service id to get the service cost. The reply is
     * told apart by its keys: a "status" key means a session problem, and its absence means a cost
     * reply. The result fills the amount views and the fields that the service-36 payment sends.
     */
    public void serviceCost(String serviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid",userID);
            jsonObject.put("Amount",Amount);
            jsonObject.put("ServiceID",serviceId);
            // A new request queue is built for each call with the project's SSL socket factory,
            // and it is stopped in whichever callback runs, so queues do not pile up across calls.
            final RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://paygate.example//api/servicesapi/getserviceCost/"+token,jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            requestQueue.stop();
                            try {
                                Log.e("** response service",response.toString());
                                // getString throws JSONException when "status" is missing. That
                                // moves a normal cost reply into the catch block below, where it
                                // is parsed.
                                String st = response.getString("status");
                                // This exact status means the server no longer accepts the token.
                                // The stored session is overwritten, and Login opens with
                                // CLEAR_TOP|SINGLE_TOP, which removes activities above an existing
                                // Login. Any other status only shows a toast.
                                if (st.equals("tookeen not found")){
                                    preferences = getSharedPreferences("userinfo",
                                            MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent =new Intent(Internet_bills_pay.this,Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    progress.HideProgressDialog();
                                }else {
                                    progress.HideProgressDialog();
                                    Toast.makeText(Internet_bills_pay.this, "token error", Toast.LENGTH_SHORT).show();
                                }
                            }catch (JSONException e){
                                try {
                                    Service_Cost_etislat = response.getDouble("Cost");
                                    Commission_etislat = response.getDouble("returns");
                                    double amountEtislat = Double.parseDouble(Amount);
                                    // The total is the cost plus the bill amount; the "returns"
                                    // commission is shown but not added. Example: Amount "100" and
                                    // Cost 2.5 give 102.5, which is stored in TotalAmount as
                                    // "102.5".
                                    Total_Amount_etisalt = Service_Cost_etislat+ amountEtislat;
                                    TotalAmount=""+String.valueOf(Total_Amount_etisalt);

                                    amount.setText(Amount);
                                    Serv_cost.setText(""+String.valueOf(Service_Cost_etislat));
                                    Comm_Cost.setText(""+String.valueOf(Commission_etislat));
                                    Total_Amount.setText(""+String.valueOf(Total_Amount_etisalt));

                                    // The comparison is on text, so only exactly "0" hides the
                                    // button; "0.0" or "00" would still show it.
                                    if (Amount.equals("0")){
                                        pay.setVisibility(View.GONE);
                                    }else {
                                        pay.setVisibility(View.VISIBLE);
                                    }

                                    progress.HideProgressDialog();
                                    Log.e("** etisalt","yes");

                                }catch (JSONException e1){
                                    progress.HideProgressDialog();
                                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    progress.HideProgressDialog();
                    Log.e("** err service",error.toString());
                    // The error class is compared exactly, so only a TimeoutError itself gets the
                    // no-connection message. Every other error, subclasses included, gets the
                    // generic retry message.
                    if(error.getClass().equals(TimeoutError.class))
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                    else  Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            });

            jsonObjectRequest.setShouldCache(false);
            // 20 s timeout, with a retry limit of -1 and a backoff of 0. Volley's
            // DefaultRetryPolicy then treats the first timeout as final and never sends the
            // request again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    -1,
                    0.0F));
            requestQueue.add(jsonObjectRequest);
        }catch (JSONException e){
            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

    /**
     * Wires up the toolbar, the refresh button and the pay button. All three need views that init
     * has already looked up.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation starts the categories screen with CLEAR_TOP|SINGLE_TOP instead
                // of finishing this activity.
                Intent intent =new Intent(Internet_bills_pay.this,Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credit refresh runs only when AppStatus reports a connection; otherwise a
                // toast is shown and no request is made.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                   getPoints(userID, token);
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    // The button is disabled before the request goes out, so a second tap cannot
                    // start another payment while this one is running.
                    pay.setEnabled(false);
                    // Routes by service id: 36 and 33 each have their own JSON endpoint, and every
                    // other id, including 3, 125, 126, 127 and 129, goes through the Retrofit
                    // payBill call.
                    if (serviceID.equals("36")){
                        Log.e("** distributer","done");
                        EtisalatPayInvoice();
                    }else if (serviceID.equals("33")){
                        Log.e("** distributer tedate","done");
                        tedatePay_renew();
                    }else {
                        payBillRetrofit(serviceID);

                        Log.e("** distributer","cancle");
                    }

                }
                else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Pays a service-33 renewal invoice. Success is read from "State" and the error text from
     * "Messsage", and a successful reply sends the user to the receipt printing path chosen by the
     * stored printer type.
     */
    private void tedatePay_renew() {
        final RequestQueue requestQueue = Volley.newRequestQueue(Internet_bills_pay.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Gov",gov);
            jsonObject.put("SecretKey",token);
            jsonObject.put("Phone",phone);
            jsonObject.put("AgentId",userID);
            jsonObject.put("Voucher","");
            // Amount carries the end-user total, while AmountInServiceProvider carries the bill
            // value. The commission and period fields are the strings exactly as they came from
            // the intent.
            jsonObject.put("Amount",TotalAmount);
            jsonObject.put("CustomerName",billerName);
            jsonObject.put("AgentCommetion",Commission);
            jsonObject.put("InvoiceFrom",From);
            jsonObject.put("InvoiceTo",To);
            jsonObject.put("AmountInServiceProvider",Amount);
        } catch (JSONException e) {

            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject",e.toString());
        }


        // The 120 s timeout set below is the longest of the requests here, and with a retry limit
        // of -1 it is also attempted only once.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://paygate.example//api/DisterMob/PayRenewInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    Log.e("** response te date",response.toString());
                    // A reply without "State", or a failed reply without "Response", throws
                    // JSONException, which ends in the generic try-again toast.
                    String state = response.getString("State");
                    if(state.equals("Done")){
                        progress.HideProgressDialog();
                        Toast.makeText(Internet_bills_pay.this, R.string.paiddone,Toast.LENGTH_LONG).show();
                        // Receipt printing starts only after the server confirms the payment; with
                        // a printer type other than these two nothing is printed and the screen
                        // stays open.
                        if (type.equals("wireless")){
                            printReciept2();
                        }else if (type.equals("bluetooth")){
                            printProcess();
                        }
                    }

                    else {
                        String res = response.getString("Response");
                        if (res.equals("Error")) {
                            // The key spelled "Messsage" is read exactly as written; a reply that
                            // uses a different spelling goes to the catch block instead.
                            String msg = response.getString("Messsage");
                            Toast.makeText(Internet_bills_pay.this, msg, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                        } else {
                            progress.HideProgressDialog();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.e("** error response",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progress.HideProgressDialog();
                Log.e("** err",""+error.toString());


                    // Same exact-class mapping as serviceCost, with ServerError added: timeout,
                    // server error, then everything else.
                    if(error.getClass().equals(TimeoutError.class))
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                    else if(error.getClass().equals(ServerError.class))
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                    else
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Pays a service-36 invoice using the cost figures from serviceCost. Success is read from
     * "Response", and a successful reply leads to printing as in the other payment paths.
     */
    private void EtisalatPayInvoice() {
        final RequestQueue requestQueue = Volley.newRequestQueue(Internet_bills_pay.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Phone",phone);
            jsonObject.put("Gov",gov);
            jsonObject.put("SecretKey",token);
            jsonObject.put("AgentId",userID);
            // These two values are the Double fields set by the serviceCost reply, not the strings
            // from the intent.
            jsonObject.put("Amount",Total_Amount_etisalt);
            jsonObject.put("AgentCommetion",Commission_etislat);
            jsonObject.put("AmountInServiceProvider",Amount);

        } catch (JSONException e) {

            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject",e.toString());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://paygate.example//api/EtisalatMob/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    Log.e("** response etislat ",response.toString());
                    String res = response.getString("Response");
                    // "Done" starts printing and "Error" shows the server's "Message"; any other
                    // value only reaches the log and the final hide.
                    if (res.equals("Done")){
                        progress.HideProgressDialog();
                        Toast.makeText(Internet_bills_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        if (type.equals("wireless")){
                            printReciept2();
                        }else if (type.equals("bluetooth")){
                            printProcess();
                        }
                    }
                    else if (res.equals("Error")) {
                        String message = response.getString("Message");
                        Toast.makeText(Internet_bills_pay.this, message, Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    }

                    // The receipt has already been printed or queued by this point, so a success
                    // reply without "Message" only reaches the catch below, which hides the
                    // progress dialog and asks the user to try again.
                    Log.e("** message ",response.getString("Message"));

                    progress.HideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.e("** error response",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progress.HideProgressDialog();
                Log.e("** fail response",error.toString());

                    if(error.getClass().equals(TimeoutError.class))
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                    else if(error.getClass().equals(ServerError.class))
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                    else
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

        });
        // 50 s timeout for the payment; the -1 retry limit means a timeout is reported at once
        // without resending.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Pays every service not handled by the two JSON paths through the Retrofit service. It sends
     * a biller code and customer reference built from the intent fields, and on success keeps the
     * invoice id for the receipts.
     */
    private void payBillRetrofit(String serviceId) {
        String billerCode = "" ;
        // Only service 3 sends a biller code: To when the note is "null", otherwise the note
        // itself. All other services send an empty code.
        if (serviceId.equals("3")){
            if (NoteTheDateOfPayment.equals("null")){
                billerCode = To;
            }else billerCode = NoteTheDateOfPayment;
        }

        String customerRef = "";
        // Services 127 and 129 send the bare phone. The others join gov and phone with a dash, for
        // example gov "02" and phone "12345678" give "02-12345678".
        if( serviceId.equals("127")|| serviceId.equals("129"))
            customerRef=phone;
        else customerRef = gov+"-"+phone;

        // With Retrofit on Android, the callbacks below run on the main thread, so they can touch
        // views and show toasts directly.
        Service.getService().creatRetrofite()
                .payBill(userID, token, serviceId, customerRef,mobNum ,Amount, TotalAmount,
                        Commission , billerName , billerCode).enqueue(new retrofit2.Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, retrofit2.Response<PayBill> response) {
                Log.e("** response pay", String.valueOf(response.body()));
                progress.HideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String res = response.body().getResponse();
                        if (res.equals("Success")) {
                            // Stored before printing, because both receipt builders read
                            // operationID while printing.
                            operationID = response.body().getInvoiceId();

                            progress.HideProgressDialog();
                            Toast.makeText(Internet_bills_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                            if (type.equals("wireless")) {
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                printProcess();
                            }
                        } else if ((res.equals("Error"))) {
                            String message = response.body().getMessage();
                            // Only this exact text, trailing space included, counts as a rejected
                            // session and logs the user out; any other error message is shown as a
                            // toast.
                            if (message.equals("Invalied SecretKey ")) {
                                preferences = getSharedPreferences("userinfo",
                                        MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(Internet_bills_pay.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } else {
                                Toast.makeText(Internet_bills_pay.this, message, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                            }
                        }
                    }else {
                    progress.HideProgressDialog();
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                  }
                }else {
                    progress.HideProgressDialog();
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                Log.e("** err pay",t.toString());
                progress.HideProgressDialog();
                // A socket timeout maps to the no-connection message; other failures map to the
                // error or retry messages.
                if ( t instanceof SocketTimeoutException)
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                else if( t instanceof ServerError )
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                else
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });

}

    /**
     * Replaces the default locale and the resource configuration with the saved language. onCreate
     * calls it before setContentView, so the layout inflates with that language's resources.
     */
    private void loadLanguage() {
        String code = getLangCode();
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Stored under "key_lang" in the "lang" preferences; "ar" is used when nothing has been
        // saved.
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

    /**
     * Lists bonded Bluetooth devices whose names contain one of six substrings and lets the user
     * pick one. It then opens a BluetoothPrinter connection that reports back through mHandler,
     * where the receipt is printed once the connection is made.
     */
    public void printProcess(){
        progress.ShowProgressDialog(false);
        int pairedDevices = 0;
        try {

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Throws when the device has no Bluetooth adapter. The catch below then shows the
            // error dialog, and because no device was counted the no-devices dialog also appears.
            Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice mDevice : mPairedDevices) {
                address[pairedDevices] = mDevice.getAddress();

                // Names are trimmed before the substring test and null names are skipped. Only
                // matching devices move the count forward, so index i of name and bD always refers
                // to the same device.
                if (mDevice.getName() != null && (mDevice.getName().trim().contains("POS") ||
                        mDevice.getName().trim().contains("Razy") ||
                        mDevice.getName().trim().contains("T12") ||
                        mDevice.getName().trim().contains("RM") ||
                        mDevice.getName().trim().contains("TIII") ||
                        mDevice.getName().trim().contains("AB")
                )) {
                    name[pairedDevices] = mDevice.getName();
                    bD[pairedDevices] = mDevice;
                    pairedDevices++;
                }
                // Stops at ten matches because the arrays have ten slots; an eleventh match would
                // otherwise overrun them.
                if (pairedDevices == 10) break;
            }

        } catch (Exception e) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(Internet_bills_pay.this);
        }

        // With no matching printer the user gets an information dialog and no picker is shown.
        if (pairedDevices == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }

        // The picker list is copied from name in the same order, so the chosen index 'which' also
        // selects the matching device in bD.
        String[] desArray = new String[pairedDevices];
        for (int i = 0; i < pairedDevices; i++) {
            desArray[i] = name[i];
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Internet_bills_pay.this);
        builderSingle.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the picker hides the progress dialog without printing or leaving the screen.
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progress.HideProgressDialog();

            }
        });
        builderSingle.setItems(desArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // Every listed entry passes this test, because only matching names were
                    // stored.
                    if (name[which].contains("POS") ||
                            name[which].contains("Razy") ||
                            name[which].contains("T12") ||
                            name[which].contains("RM") ||
                            name[which].contains("TIII") ||
                            name[which].contains("AB")

                    ) {
                        // The connection opens asynchronously. Its progress arrives as messages in
                        // mHandler, which prints the receipt when it receives code 101.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }
                } catch (Exception e) {
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(Internet_bills_pay.this);
                }

            }
        });
        alertDialog = builderSingle.create();
        alertDialog.show();
    }

    /**
     * Shows a message that can only be closed with its button. Pressing the button also opens the
     * progress helper's error dialog.
     */
    public void Infodialog(String msg) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(Internet_bills_pay.this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(
                R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progress.Diaolg_erro(Internet_bills_pay.this);
            }
        });
        // 3. Get the AlertDialog from create()
        alertDialog = builder.create();

        // setCancelable(false) means back or an outside tap cannot dismiss it, so the button is
        // the only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Created with the no-argument constructor during activity construction, so it runs its
     * messages on the main thread's looper, which is what the toasts and view updates here need.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Handles the codes sent by the BluetoothPrinter: 100 only shows a toast. 101 prints
            // the receipt and schedules the connection to close. 103 opens the Result screen. 102
            // shows an error and finishes this activity.
            switch (msg.what) {
                case 100:
                    Toast.makeText(Internet_bills_pay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(Internet_bills_pay.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        // The printer connection is closed 10 s after the receipt image is sent.
                        // The wait is posted, so the screen keeps responding meanwhile.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();
                            }
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);

                    } catch (Exception e) {
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                // After the connection ends, Result opens with keyR "4" and the bill title,
                // replacing the screens above it through CLEAR_TOP|SINGLE_TOP.
                case 103:
                    Toast.makeText(Internet_bills_pay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    Intent intent =new Intent(Internet_bills_pay.this,Result.class);
                    intent.putExtra("keyR","4");
                    intent.putExtra("typeR",Title);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
                case 102:
                    Toast.makeText(Internet_bills_pay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(Internet_bills_pay.this);
                    // finish closes this screen after the error dialog has been requested, so the
                    // user goes back to the previous activity.
                    finish();
                    break;
            }
        }
    };

    /**
     * Walks the view tree depth-first and empties the text of every EditText it finds at any
     * depth; other views are left unchanged.
     */
    public void findEdits(ViewGroup v) {

        int len = v.getChildCount();
        View view;
        for (int i = 0; i < len; i++) {
            view = v.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }

    /**
     * Draws the Bluetooth receipt as images on a 576-pixel-wide canvas and sends each full canvas
     * to mPrinter. Values go on the left and the Arabic labels on the right, and y moves down row
     * by row. It returns "success" even when mPrinter is null and nothing is drawn.
     */
    public String printReciept() {
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();

        if (mPrinter != null) {

            PrintGraphics pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int logoHalfWidth = pg.getWidth() / 2;

            int y;
            Drawable myLogo = this.getResources().getDrawable(R.drawable.logo_blutooth);
            // Centres the logo within the left half of the canvas. Example: with a 576 width the
            // half is 288, and a logo 200 px wide starts at (288 − 100) / 2 = 94.
            int startLogo = (logoHalfWidth - (myLogo.getIntrinsicWidth() / 2)) / 2;
            int logoWidth = (myLogo.getIntrinsicHeight() / 2) + 15;
            pg.drawImage(startLogo, 0, this, R.drawable.logo_blutooth);

            // Text starts below the logo at half the logo's intrinsic height plus 120. Example: a
            // logo 100 px tall puts the header at y = 50 + 15 + 105 = 170.
            y = logoWidth + 105;
            pg.initPaint2();
            pg.drawText(110, y, this.header);
            y += 30;
            pg.initPaint2();
            pg.drawText(100, y, this.air);
            y += 35;
            pg.drawText(110, y, this.Title);
            y += 50;

            pg.initPaint();
            String text=this.billerName;
            pg.initPaint3();
            pg.drawText(5, y, text);

            pg.initPaint();
            y+=40;
            // Here the phone appears as gov, a dash, then the phone; the wireless receipt prints
            // phone first and gov second.
            pg.drawText(5, y,
                    gov + "-" + phone);
            pg.drawText(285, y, this.ph);
            y+=35;
            pg.drawText(5, y,
                    this.Amount);
            pg.drawText(280, y, this.valueCh);
            y+=35;
            pg.drawText(5, y,
                    "" + TotalAmount);
            pg.drawText(270, y, this.totalach);

            y+=40;
            // The operation number row and its extra 50 px of space appear only when operationID
            // is not the text "null".
            if (!operationID.equals("null")){
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
                y+=50;
            }

            pg.drawText(0, y,
                    "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

                y += 35;
            pg.initPaint();
            pg.drawText(5, y, currentTime);
            pg.drawText(325, y, this.time);
            pg.drawText(5, y += 35,
                    currentDate);
            pg.drawText(320, y, this.date);

            pg.drawText(5, y += 35,
                    centerName);
            pg.drawText(250, y, "اسم المركز : ");

            pg.drawText(0, y += 35,
                    "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(150, y += 35, "خدمة العملاء");
            y += 35;
            // start a new canvas once the current one is full
            if (y >= 410) {
                // With the 100 px logo example, y is about 695 by now, so the first canvas is
                // printed here and Info.Phone starts a new canvas at y = 35.
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(125, y,
                    Info.Phone);
            y += 35;
            // The same check is repeated before the website line; after a fresh canvas y is only
            // 70 here, so this one does not trigger.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y,
                    Info.Website);
            // Three empty rows push y down 105 px so the printed image ends with blank space after
            // the website.
            pg.drawText(100, y += 35, "");
            pg.drawText(100, y += 35, "");
            pg.drawText(100, y += 35, "");
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }

    /**
     * Prints the receipt as text lines on the Printer instance and then opens Result. It first
     * checks the paper status: 0 and 2 show the error dialog and return early. Status 1 prints
     * only when the voltage check passes. The early returns and the failed voltage check skip the
     * Result screen, so the user stays here.
     */
    private String printReciept2() {
         try {
               // Status values other than 0, 1 and 2 print nothing but still fall through to the
               // Result screen below.
               int sta=p.getPaperStatus();
            if (sta == 0) {
                progress.Diaolg_erro(Internet_bills_pay.this);
                return "No paper";
            } else if (sta == 2) {
                progress.Diaolg_erro(Internet_bills_pay.this);
                return "Printing error";
            }
            else if(sta==1){
                // When the voltage check fails, the method returns "Low baterry" without any
                // dialog or screen change.
                if(p.voltageCheck()){

                    String currentDate = GetCurrentDate();
                    String currentTime = GetCurrentTime();
                    String myBillType = Title;
                    printPhoto(R.drawable.logo_mobiwire2);

                    p.printText("        " + air,true);
                    p.printText("         " + myBillType,true);

                    // Names with any Arabic character are printed as they are; any other name is
                    // passed through reverse first.
                    if (isProbablyArabic(billerName)){
                        p.printText(billerName,true);
                    }else  p.printText(reverse(billerName),true);

                    // This receipt prints the phone before gov, for example "12345678-02", the
                    // opposite order from the Bluetooth receipt.
                    p.printText(" رقم التليفون : " + phone+"-"+gov,true);

                    p.printText(" قيمة الفاتورة : " + Amount,true);

                    p.printText(" اجمالي التكلفة : " + TotalAmount,true);

                    if (!operationID.equals("null")){
                        p.printText(" رقم العملية : " + operationID,true);
                    }


                    p.printText("-------------------------------",true);

                    // Time and date come from the Locale.US formatters, so their digits stay
                    // Western even when the app locale is Arabic.
                    p.printText("الوقت                       " + currentTime,true);
                    p.printText("التاريخ                 " + currentDate,true);
                    p.printText("اسم المركز : " + centerName,true);

                    p.printText("-------------------------------",true);
                    p.printText("             خدمة العملاء",true);


                    p.printText("           " + reverse(Info.Phone),true);

                    p.printText("         " + reverse(Info.Website),true);
                    p.printText("",true);
                    p.printText("",true);
                    p.printText("",true);

                }
                else {
                    return "Low baterry";
                }
            }
        }catch (Exception e)
        {
            progress.Diaolg_erro(Internet_bills_pay.this);
            Log.e("**err",e.toString());

        }
         // Reached after a normal print and also after an exception, so in both cases the flow
         // ends on the Result screen with keyR "4".
         Intent intent =new Intent(Internet_bills_pay.this,Result.class);
            intent.putExtra("keyR","4");
            intent.putExtra("typeR",Title);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        return "success";
    }

    /**
     * Returns today's date as year-month-day with Western digits; Locale.US keeps the format the
     * same whatever default locale loadLanguage has set.
     */
    public String GetCurrentDate() {
        Date date = new Date();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        String currentDate = formatter.format(date.getTime());

        return currentDate;

    }

    /**
     * Returns the current time as 24-hour "HH:mm", also with Locale.US digits.
     */
    public String GetCurrentTime() {
        Date date = new Date();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",
                Locale.US);

        String currentTime = formatter.format(date.getTime());

        return currentTime;

    }
    /**
     * Reverses the bytes of the platform-default encoding of the string. For one-byte characters
     * this is a plain reversal, for example "abc" becomes "cba".
     */
    public String reverse(String source) {
        final byte[] bytes = source.getBytes();
        final byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - i - 1];
        }
        return new String(reversed);
    }

    /**
     * Decodes a drawable resource to a bitmap, converts it to printer bytes with
     * Utils.decodeBitmap, and sends them with the bitmap's width and height. A missing bitmap or
     * any exception is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                p.printImage(command, w , h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Fetches the account credit for the refresh button. As in serviceCost, a "status" key signals
     * a session problem, and a reply without one is read for the credit, which is then saved and
     * shown.
     */
    private void getPoints(String id, String token) {
        final RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jo = new JSONObject();
        try {
            jo.put("Id", id);
            jo.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();

        }
        // No retry policy is set here, so this request uses Volley's default timeout and retry
        // settings.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://paygate.example//api/servicesapi/ACCOUNTDATA",jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        try {
                            String st = response.getString("status");
                            // A rejected token clears the stored session and opens Login; any
                            // other status shows a generic error toast.
                            if (st.equals("tookeen not found")){
                                progress.HideProgressDialog();
                                preferences = getSharedPreferences("userinfo",
                                        MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent =new Intent(Internet_bills_pay.this,Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }else {
                                Toast.makeText(Internet_bills_pay.this, "there exists error", Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                            }

                        } catch (JSONException e) {
                            try {
                                // The credit is read as a double and saved as its text form, so a
                                // credit of 150 is stored and shown as "150.0".
                                String key = String.valueOf(response.getDouble("cridet1"));
                                    preferences =getSharedPreferences("userinfo",
                                            MODE_PRIVATE);
                                    preferences.edit().putString("credit",key).apply();
                                    t_credit.setText(key);
                                progress.HideProgressDialog();
                                Log.e("**credit**",key);
                            } catch (JSONException ex) {
                                Log.e("**err",e.toString());
                                e.printStackTrace();
                                progress.HideProgressDialog();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("**err",error.toString());
                progress.HideProgressDialog();
                if(error.getClass().equals(TimeoutError.class))
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if(error.getClass().equals(ServerError.class))
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }

        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns true as soon as one code point falls in U+0600 to U+06E0; an empty string or pure
     * Latin text such as "Ali" returns false.
     */
    public static boolean isProbablyArabic( String s ) {
        for (int i = 0; i < s.length();) {
            int c = s.codePointAt( i );
            if (c >= 0x0600 && c <= 0x06E0 )
                return true;
            // Steps by Character.charCount, so a character outside the Basic Multilingual Plane
            // counts as one code point instead of two separate surrogate halves.
            i += Character.charCount( c );
        }
        return false;
    }

}
