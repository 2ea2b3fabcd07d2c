/*
 * Runs a two-step mobile top-up. The user enters an 11-digit phone number and an amount, inquiry()
 * posts them with the stored agent id and key to get the cost breakdown, and a confirmation dialog
 * lets pay() submit the charge. Agent credentials, printer type and the provider chosen by the
 * "ServiceID" intent extra are read once at creation into fields that both requests and both
 * receipt builders share. After a successful payment print() offers a receipt: "wireless" prints
 * directly through printReciept2(), while "bluetooth" lets printProcess() pick a paired printer
 * whose connection events reach mHandler, which draws the receipt in printReciept().
 */
package com.drarevel.tecnostar.activities.AirCharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.view.Window;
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
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AirChargeTotal extends AppCompatActivity {
    EditText editTextPhone, editTextValue;
    Button btnEnq;
    Dialog myDialog;
    Toolbar toolbar;
    ImageView imgCompany;
    /**
     * Shared request and receipt state: phone and amount are captured on each enquiry, the four
     * cost strings are filled from the inquiry response and resent by pay(), and the label strings
     * are set once in assign() for the Bluetooth receipt only.
     */
    String phone, amount,time,date,type,ServiceID,TotalAmount,Commission,ServiceCost,AmountInServiceProvider,token,userID,ph,valueCh,totalach,air,typeCompany,centerName,header;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost,txt_phone,textTypeCharge;
    Button yes, no;
    LinearLayout lin_phone;
    SharedPreferences preferences;
    Locale locale;
    /**
     * Starts empty and is set from "InvoiceId" when a payment succeeds; both receipts add the
     * operation row only when it is not the literal text "null".
     */
    String operationID="";
    progressDialog progess;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD and name are filled in step by printProcess(), so index k in both always refers to the
     * same matching paired device; the cap of ten is enforced by the loop there.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private AlertDialog alertDialog;
    private BluetoothPrinter mPrinter = null;
    private String[] dialogList;
    private String[] name = new String[10];
    private PrintGraphics pg;
    /**
     * Built-in printer used by the "wireless" path (printReciept2 and printPhoto); the Bluetooth
     * path uses mPrinter instead.
     */
    Printer printer = Printer.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_charge_total);
        init();
        onClick();

    }
    /**
     * assign() runs last because setCompanyData() writes into imgCompany and textTypeCharge, which
     * must already be bound.
     */
    private void init() {
        editTextPhone = (EditText) findViewById(R.id.airch_total);
        editTextValue = findViewById(R.id.val_total);
        btnEnq = findViewById(R.id.details_totalCharge);
        toolbar =  findViewById(R.id.toolbar_total_charging);
        textTypeCharge =findViewById(R.id.type_charge);
        imgCompany = findViewById(R.id.image_company);


        assign();
    }

    private void assign() {
        progess = new progressDialog(this);
        // The stored language code defaults to "ar"; only "en" gets the left arrow, and every
        // other code gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        setCompanyData();
         // Each missing credential falls back to the text "0", which is then sent as-is in the
         // request bodies.
         preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token =preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName=preferences.getString("userName","0");
        // Defaults to "wireless"; print() acts only on "wireless" or "bluetooth", so any other
        // stored value makes its yes button do nothing.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");

        // Fixed receipt labels used only by printReciept(); printReciept2() writes its own literal
        // labels instead.
        header ="بوابة الدفع الالكتروني";
        date ="التاريخ";
        time ="الوقت";
        ph ="رقم التليفون";
        valueCh ="قيمة الشحن";
        totalach ="اجمالي التكلفة";
        air =" خدمة شحن هوا";

    }
    /**
     * Maps the service id "26", "40" or "41" to a logo, a title and typeCompany. Any other id
     * leaves the layout's defaults in place and typeCompany null, which then reaches both receipts
     * as the title.
     */
    private void setCompanyData() {
         ServiceID = getIntent().getStringExtra("ServiceID");
        if(ServiceID.equals("26")){
            imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.vodafone));
            textTypeCharge.setText(getResources().getString(R.string.airChageTotalVod));
            typeCompany =getResources().getString(R.string.airChageTotalVod);
        }else if (ServiceID.equals("40")){
            imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.orange));
            textTypeCharge.setText(getResources().getString(R.string.airChageTotalOrange));
            typeCompany =getResources().getString(R.string.airChageTotalOrange);
        }else if (ServiceID.equals("41")){
            imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.etislat));
            textTypeCharge.setText(getResources().getString(R.string.airChageTotalEtislat));
            typeCompany =getResources().getString(R.string.airChageTotalEtislat);
        }
    }
    private void onClick() {
        // Back navigation restarts the category screen in a fresh task, which clears this screen
        // from the stack instead of just finishing it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirChargeTotal.this, ChargeTotalCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        btnEnq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: connectivity, then both fields non-empty, then a phone
                // length of exactly 11. For example, a 10-digit number such as "0101234567" gets
                // the num_11 toast, and nothing is sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    if ((!editTextPhone.getText().toString().isEmpty())&&(!editTextValue.getText().toString().isEmpty()))
                    {
                        if ((editTextPhone.getText().toString().length()!=11))
                        { Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show(); }
                        else{
                            progess.ShowProgressDialog(false);
                            // The values are captured here, so editing the fields while the
                            // confirmation dialog is open does not change what pay() sends.
                            phone = editTextPhone.getText().toString();
                            amount = editTextValue.getText().toString();
                            inquiry();
                        }
                }else {Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();}
            }else {Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();}
            }
        });
    }
    /**
     * Builds a new request queue for each call, using the socket factory from SecureConnection.
     * Both callbacks stop the queue because it only ever carries this one request.
     */
    private void inquiry() {
        final RequestQueue requestQueue = Volley.newRequestQueue(AirChargeTotal.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
         // The amount travels in the query string, while the JSON body carries only the agent id,
         // key and service id.
         JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,"https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" +amount, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    String RespValue = response.getString("Response");
                    // On "Success" the four cost values are stored in fields, because pay()
                    // resends them unchanged; TotalAmount is taken from "EndUserPay".
                    if (RespValue.equals("Success")) {
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // getBoolean throws if "BalancePayable" is absent or not boolean-like,
                        // which lands in the catch block with the try_again toast.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                       // A new dialog is built on every successful enquiry, and the txt_ and
                       // button fields are rebound to it, so listeners always refer to the latest
                       // dialog.
                       myDialog = new Dialog(AirChargeTotal.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                         txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                         txt_commision= (TextView) myDialog.findViewById(R.id.passport_commision);
                         txt_serviceCost= (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                         txt_totalCost= (TextView) myDialog.findViewById(R.id.passport_totalCost);
                         txt_phone= (TextView) myDialog.findViewById(R.id.phone_number_air);
                         lin_phone = myDialog.findViewById(R.id.lin_phone);
                        lin_phone.setVisibility(View.VISIBLE);
                        yes = (Button) myDialog.findViewById(R.id.yes);
                        no = (Button) myDialog.findViewById(R.id.no);
                        // Shows the amount the user typed, not AmountInServiceProvider from the
                        // response.
                        txt_bill.setText(""+amount);
                        txt_totalCost.setText(""+TotalAmount);
                        txt_commision.setText(""+Commission);
                        txt_serviceCost.setText(""+ServiceCost);
                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(phone);
                         myDialog.show();
                        // When the balance cannot cover the charge, the confirm button is hidden
                        // and the cancel button is relabelled, so the only way out is dismissal.
                        if (!BalancePayable){
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                                    // Disables the button and dismisses the dialog before pay();
                                    // the progress dialog shown here stays up until a pay()
                                    // callback hides it.
                                    yes.setEnabled(false);
                                    progess.ShowProgressDialog(false);
                                     myDialog.dismiss();
                                    pay(ServiceID);
                                }else {
                                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

                        progess.HideProgressDialog();
                    }else if (RespValue.equals("Error")) {
                        String RespMessage = response.getString("Message");
                        if (RespMessage.equals( "Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progess.HideProgressDialog();
                            Intent i = new Intent(AirChargeTotal.this, Login.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(AirChargeTotal.this, RespMessage, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }
                    } else {
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progess.HideProgressDialog();
                // The error class is compared exactly, so a subclass of TimeoutError or
                // ServerError falls through to the generic try_again toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class))
                    { Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show(); }
                    else{
                Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();}
                }
            }
        });
        // 20-second timeout with a negative retry count and no backoff. DefaultRetryPolicy only
        // retries while its count (starting at 0) is at most this value, so the first failure is
        // final.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(request);
    }
    /**
     * The parameter shadows the ServiceID field, and the only shown caller passes that same field.
     */
    private void pay(String ServiceID) {
        final RequestQueue requestQueue = Volley.newRequestQueue(AirChargeTotal.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);
            jsonBody.put("Phone", phone);
            // CustomerPhone is always sent empty. ActualAmount carries the end-user total that
            // inquiry() read from "EndUserPay".
            jsonBody.put("CustomerPhone", "");
            jsonBody.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonBody.put("ActualAmount", TotalAmount);
            jsonBody.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    // Logs the whole payment response at error level, including the invoice id.
                    Log.e("** response pay",response.toString());
                    String RespValue = response.getString("Response");
                    // On success, show the message and offer to print the receipt
                    if (RespValue.equals("Success")) {
                        String RespMessage = response.getString("Message");
                        // The invoice id is kept in a field because the receipt methods, which run
                        // later from dialog and handler callbacks, print it.
                        operationID = response.getString("InvoiceId");
                        progess.HideProgressDialog();
                        Toast.makeText(AirChargeTotal.this, RespMessage, Toast.LENGTH_LONG).show();
                        print();

                    } else if (RespValue.equals("Error")) {
                        String RespMessage = response.getString("Message");
                        if (RespMessage.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progess.HideProgressDialog();
                            Intent i = new Intent(AirChargeTotal.this, Login.class);
                            // Unlike the logout in inquiry(), this one clears the task, so back
                            // navigation cannot return to this screen.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                        } else {
                            Toast.makeText(AirChargeTotal.this, RespMessage, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }
                    } else {
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progess.HideProgressDialog();
                Log.e("** err pay",error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class))
                    { Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show(); }
                    else{
                Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();}

                }
            }
        });
        // Same no-retry policy as the enquiry, but with a 40-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));
        requestQueue.add(request);
    }
    /**
     * Asks whether to print after a successful payment. Yes dispatches on the stored printer type,
     * and No goes straight to Result.
     */
    private void print() {
        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog,int which) {
                        // Declining to print opens Result with keyR "50" in a fresh task, which is
                        // also the destination of printReciept2().
                        Intent intent = new Intent(AirChargeTotal.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("keyR","50");
                        startActivity(intent);
                   }
               })
                .show();

        // getButton returns the buttons only after show(), which is why the styling is applied
        // after the dialog is shown.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.appColor));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.appColor));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setBackgroundResource(R.drawable.button);

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setBackgroundResource(R.drawable.button);

        // Both buttons share one wrap-content layout with 10-pixel side margins, so they sit apart
        // rather than touching.
        LinearLayout.LayoutParams buttonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLL.setMargins(10, 0, 10, 0);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(buttonLL);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(buttonLL);
    }
    /**
     * Applies the stored language code to the process-wide default Locale and to this context's
     * resource configuration.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Single source of the language code; it defaults to "ar" when nothing is stored under
     * "key_lang".
     */
    private String getLangCode() {
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // Codes 100 to 103 arrive from BluetoothPrinter through setHandler(). This runs on the
        // main thread, so the 10 s pause in case 101 is posted rather than slept.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100: shows a connecting toast only; the progress dialog from printProcess()
                // stays visible.
                case 100:
                    Toast toast = Toast.makeText(AirChargeTotal.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 101:
                    try {

                        Toast toast2 = Toast.makeText(AirChargeTotal.this, "تم الاتصال بالطابعة ",Toast.LENGTH_LONG);
                        toast2.show();
                        // Order matters: print, wait, close the connection, then clear every
                        // EditText in the window. The wait is posted, so the screen keeps
                        // responding.
                        printReciept();
                        postDelayed(() -> {
                            if (mPrinter != null)
                                mPrinter.closeConnection();
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception ex){
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                // 102: the connection failed. The progress dialog is hidden, the error dialog is
                // shown, and the activity finishes.
                case 102:
                    Toast toast2 = Toast.makeText(AirChargeTotal.this, "فشل الاتصال بالطابعة" ,Toast.LENGTH_LONG);
                    toast2.show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(AirChargeTotal.this);
                    finish();
                    break;
                // 103: the connection dropped, which also follows the delayed close in case 101.
                // Result opens without clear flags, so this screen remains in the back stack.
                case 103:
                    Toast toast2_1 = Toast.makeText(AirChargeTotal.this, "انقطع الاتصال بالطابعة",Toast.LENGTH_LONG);
                    toast2_1.show();
                    Intent intent = new Intent(AirChargeTotal.this, Result.class);
                    intent.putExtra("keyR","50");
                    startActivity(intent);
                    progess.HideProgressDialog();
                    break;
            }
        }
    };
    /**
     * Lists bonded Bluetooth devices whose trimmed name contains one of six markers, keeps at most
     * ten, and lets the user pick one. The chosen printer then reports to mHandler, which prints
     * the receipt.
     */
    public void printProcess() {
        progess.ShowProgressDialog(false);
        int i = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // On a device without a Bluetooth adapter, getDefaultAdapter returns null and the call
            // throws. The catch block shows the error dialog, i stays 0, and the no-devices dialog
            // follows as well.
            for(BluetoothDevice bt : bAdapter.getBondedDevices()) {
                bDevice = bt;
                address[i] = bDevice.getAddress();
                if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")||
                        bDevice.getName().trim().contains("T12")|| bDevice.getName().trim().contains("RM")||
                        bDevice.getName().trim().contains("TIII")||bDevice.getName().trim().contains("AB"))) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                }
                // Stops once ten matches are stored, because bD and name hold exactly ten entries.
                if (i==10) break;
            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
        }
        // For example, with three bonded devices of which two match, size is 2 and the chooser
        // lists those two names in bonding order.
        final int size = i;
        if (size == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }
        dialogList = new String[size];
        for (int s=0; s<size; s++)
            dialogList[s]= name[s];
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the chooser hides the progress dialog. Picking an item leaves it up until
        // mHandler reports the connection result.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) { progess.HideProgressDialog(); }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Repeats the name filter on the stored name; which indexes both name and bD
                    // because the chooser lists them in the same order.
                    if (name[which].contains("POS") || name[which].contains("Razy")||
                            name[which].contains("T12")|| name[which].contains("RM")||
                            name[which].contains("TIII")||name[which].contains("AB")){
                        mPrinter = new BluetoothPrinter(bD[which]);
                        // The print type, the encoding and the handler are all set before
                        // openConnection(), so every connection message reaches mHandler.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                }catch (Exception ex){
                    progess.Diaolg_erro(AirChargeTotal.this);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Shows a non-cancelable message whose only button closes it and then calls
     * progess.Diaolg_erro. It replaces the alertDialog field, so the chooser reference is lost.
     */
    public void Infodialog(String msg){
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage(msg);
        dlgAlert.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        progess.Diaolg_erro(AirChargeTotal.this);
                    }
                });
        alertDialog = dlgAlert.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Walks the view tree depth-first and empties every EditText it meets. Containers are recursed
     * into, and the check for a ViewGroup comes first, so only leaf views are tested as EditText.
     */
    public void findEdits(ViewGroup v) {
        View v2;
        EditText Ed;
        int i = 0;

        for(i = 0; i < v.getChildCount(); i++) {

            v2 = v.getChildAt(i);
            if (v2 instanceof ViewGroup)
                findEdits((ViewGroup)v2);
            else if (v2 instanceof EditText){
                Ed = (EditText)v2;
                Ed.setText("");
            }
        }

    }
    /**
     * Formats with Locale.US so the digits stay Western whatever the device locale; the pattern
     * gives year-month-day with dashes.
     */
    public String GetCurrentDate(){

        Date dt = (Date)new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatDate.format(new Date(dt.getTime()));

    }
    /**
     * 24-hour hours and minutes, again fixed to Locale.US digits.
     */
    public String GetCurrentTime(){
        Date dt = (Date)new Date();
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm",Locale.US);
        return formatTime.format(new Date(dt.getTime()));

    }
    /**
     * Draws the Bluetooth receipt onto 576-pixel-wide canvases, advancing y per row, and sends
     * each full canvas to mPrinter. It returns "success" even when mPrinter is null and nothing is
     * drawn.
     */
    public String printReciept() {
        String dat = GetCurrentDate();
        String tim = GetCurrentTime();

        String tit = typeCompany;
        if (mPrinter != null) {
            int x = 0; int y = 0;
            Drawable logo = getResources().getDrawable(R.drawable.logo_blutooth);
            pg = new PrintGraphics();
            pg.initCanvas(576);

            //  Print image
            pg.initPaintImage();
            // Centres the logo within the left half. If getWidth returns 576, wid is 288, and a
            // logo 200 pixels wide gives image_x = (288 - 100) / 2 = 94. The logo is drawn at
            // vertical 0, while y only records how far down the text should start.
            int wid = pg.getWidth() / 2;
            int image_x = (wid - logo.getIntrinsicWidth() / 2) / 2;
            int image_y = logo.getIntrinsicHeight() / 2;
            y += image_y + 15;
            pg.drawImage(image_x, x, this, R.drawable.logo_blutooth);


            y = y + 105;
            pg.initPaint2();
            pg.drawText(110, y, header);


            y = y + 30;
            pg.initPaint2();
            pg.drawText(120, y, tit);


            // Values go at the left edge (x 5) and labels at about x 275, so each row reads
            // label-then-value from right to left.
            y = y + 50;
            pg.initPaint();
            pg.drawText(5, y, phone);
            pg.drawText(275, y, ph);


            y = y + 35;
            pg.drawText(5, y, "" + AmountInServiceProvider);
            pg.drawText(275, y, valueCh);


            y = y + 35;
            pg.drawText(5, y, "" + TotalAmount);
            pg.drawText(270, y, totalach);
            // The operation row shifts every row below it down by 35.
            if(!(operationID.equals("null"))) {
                y = y + 35;
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
            }
            y = y + 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            y = y + 35;
            pg.initPaint();
            pg.drawText(5, y, tim);
            pg.drawText(325, y, time);

            y = y + 35;
            pg.drawText(5, y, dat);
            pg.drawText(320, y, date);


            y = y + 35;

            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");


            y = y + 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            y = y + 35;
            pg.drawText(155, y, "خدمة العملاء");


            y = y + 35;
            // Flush the current canvas and start a new one when the page is full
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(125, y, Info.Phone);


            y = y + 35;
            // After the flush above, y is 70 here, so this check only matters if earlier rows are
            // added.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, Info.Website);

            // Three empty rows add blank paper below the text before the final canvas is sent.
            y = y + 35;
            pg.drawText(100, y, "");
            y = y + 35;
            pg.drawText(100, y, "");
            y = y + 35;
            pg.drawText(100, y, "");
            mPrinter.printImage(pg.getCanvasImage()); //print bitmap image
        }
        return "success";
    }

    /**
     * Prints only when the paper status is 1 and the voltage check passes. Status 0 or 2 shows the
     * error dialog and returns early, and low voltage returns silently; both early returns skip
     * the Result screen. Any other status, a completed print or an exception ends by opening
     * Result in a fresh task.
     */
    public String printReciept2(){
        try {
            int status = printer.getPaperStatus();
            if (status == 0) {
                progess.Diaolg_erro(this);
                return "No paper";
            }else if (status == 2){
                progess.Diaolg_erro(this);
                return "Printing error";
            }else if (status == 1){
                if (!printer.voltageCheck())
                    return "Low baterry";
                String dat = GetCurrentDate();
                String tim = GetCurrentTime();

                // Prints the amount the user typed and the end-user total, whereas the Bluetooth
                // receipt prints AmountInServiceProvider as the charge value.
                String pho = phone;
                String tot = TotalAmount;
                String am = amount;

                printPhoto(R.drawable.logo_mobiwire2);
                printer.printText(   "         "+typeCompany  ,true);
                printer.printText("رقم التليفون           "+ pho,true);
                printer.printText("قيمة الشحن                   "+am,true);
                printer.printText("اجمالي التكلفة                 "+ tot,true);
                if(!(operationID.equals("null")))printer.printText("رقم العملية : "+operationID ,true);
                printer.printText("--------------------------------",true);
                printer.printText("الوقت                        "+ tim,true);
                printer.printText("التاريخ                  "+ dat  ,true);
                printer.printText("اسم المركز : "+ centerName ,true);
                printer.printText("--------------------------------",true);
                printer.printText("             خدمة العملاء",true);
                // The phone and website lines pass through reverse() here, while printReciept()
                // draws the same values unreversed.
                printer.printText("           "+ reverse(Info.Phone) ,true);
                printer.printText("         "+ reverse(Info.Website),true);

                printer.printText("",true);
                printer.printText("",true);
                printer.printText("",true);

            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err",e.toString());

        }
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR","50");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and sends the bytes together with
     * the bitmap's width and height. A null decode or any exception is only logged, so the text
     * lines still print without the logo.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), img);
            if (bitmap!= null) {
                byte[] command = Utils.decodeBitmap(bitmap);
                int h  = bitmap.getHeight();
                int w = bitmap.getWidth();
                printer.printImage(command,w,h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * Reverses the string's bytes in the platform default encoding and rebuilds a string from
     * them; for example, "abc" becomes "cba".
     */
    public String reverse(String str) {
        byte[] strAsByteArray = str.getBytes();

        byte[] result = new byte[strAsByteArray.length];

        for (int i = 0; i<strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length-i-1];

        return new String(result);
    }
}
