/*
 * Shows a bill that has already been looked up, posts its payment to the remote service and prints
 * a receipt for it. onCreate applies the stored language. init then finds the views, and assign
 * builds the HTTPS request queue, reads the stored agent credentials and printer type, and lets
 * getData fill the screen from the launching intent. Pressing pay runs payBill. On success it
 * keeps the invoice id and prints through one of two paths. printReciept2 drives the built-in
 * printer. printProcess lets the user pick a paired Bluetooth printer, whose connection events
 * come back through mHandler, and the connected event triggers printReciept.
 */
package com.drarevel.tecnostar.activities.GeneralFacilities;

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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFacilitiesPay extends AppCompatActivity{
    Toolbar toolbar;
    TextView textView_serviceCost;
    TextView textView_endUBill;
    TextView textView_Amount;
    TextView textView_commisson;
    TextView textView_name;
    TextView textView_title;
    TextView textview_num;
    Button btn_pay;
    /**
     * number, serviceId, title and the amount strings below come from the launching intent in
     * getData, and are shown, sent in the payment body and printed exactly as received.
     */
    String number;
    String serviceId;
    String title;
    SharedPreferences preferences;
    progressDialog progressDialog;
    /**
     * token, userID and centerName are read from the "userinfo" preferences in assign and fall
     * back to "0" when nothing is stored.
     */
    String token;
    String userID;
    String centerName;
    RequestQueue requestQueue;
    Locale locale;
    String AmountInServiceProvider;
    String Commission;
    String CustomerName;
    String EndUserPay;
    String ServiceCost;
    /**
     * Filled from the BalancePayable extra; when it is false or missing the pay button is hidden.
     */
    Boolean blanacable;
    /**
     * These receipt labels are set in assign and used only by the Bluetooth layout in
     * printReciept.
     */
    String header = "";
    String date;
    String time;
    String ph;
    String valueCh;
    String totalach;
    DecimalFormat dec = new DecimalFormat("#0.000");
    /**
     * bD and name hold at most ten matching paired printers, at the same index as their entry in
     * the device picker.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private PrintGraphics pg;
    private String[] address = new String[10];
    private AlertDialog alertDialog;
    /**
     * Stays null until a device is picked in printProcess; printReciept draws nothing while it is
     * null.
     */
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private String[] dialogList;
    /**
     * The built-in printer instance that printReciept2 and printPhoto write to.
     */
    Printer p = Printer.getInstance();
    /**
     * Read from the "printer_shared" preferences; "wireless" selects printReciept2 and "bluetooth"
     * selects printProcess.
     */
    String type;
    /**
     * Starts empty and becomes the InvoiceId of a successful payment; both receipts skip the
     * invoice line when it holds the text "null".
     */
    String operationID = "";
    /**
     * billsID is sent as ServiceId in the payment body and passed to Result as keyR; billsName is
     * the receipt title and typeR.
     */
    private String billsID = "";
    private String billsName = "";

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100: // printer connecting
                    Toast.makeText(GeneralFacilitiesPay.this,"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;

                case 101: // printer connected
                    try {
                        Toast.makeText(GeneralFacilitiesPay.this,"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();

                        // Draws the whole receipt and sends it to the printer that has just
                        // connected.
                        printReciept();

                        // Posted to this handler, so the screen keeps responding. The connection
                        // is closed only after ten seconds, and after that every EditText in the
                        // window is cleared.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();
                            }
                            findEdits((ViewGroup)getWindow().getDecorView());
                        }, 10000);

                    } catch (Exception err) {
                        // Any exception while printing closes the connection and shows an info
                        // dialog, whose button then opens the error dialog.
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    break;

                case 102: // printer connection failed
                    Toast.makeText(GeneralFacilitiesPay.this,"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
                    // The payment has already succeeded here; finish leaves the screen without
                    // opening Result.
                    finish();
                    break;

                case 103: // printer connection lost
                    Toast.makeText(GeneralFacilitiesPay.this,"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();

                    // Opens Result with the bill id and name in a new task that clears the back
                    // stack, so back does not return to this payment screen.
                    Intent intent = new Intent(GeneralFacilitiesPay.this, Result.class);
                    intent.putExtra("keyR", billsID);
                    intent.putExtra("typeR", billsName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                    break;


                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout and resource strings use the stored
        // language.
        loadLanguage();
        setContentView(R.layout.activity_electricity_pay);
        // init must run before onClick, because the listeners are attached to views that init
        // looks up.
        init();
        onClick();
    }
    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    private void init() {
        toolbar = findViewById(R.id.toolbar_electricityBills_pay);
        textView_serviceCost = findViewById(R.id.serviceCost_elect);
        textView_name = findViewById(R.id.name_elect);
        textView_endUBill = findViewById(R.id.total_elect);
        textView_Amount = findViewById(R.id.amount_elect);
        textView_commisson = findViewById(R.id.commision_elect);
        btn_pay = findViewById(R.id.pay_elect);
        textview_num = findViewById(R.id.phone_elect);
        textView_title = findViewById(R.id.title_elct_pay);
        assign();
    }
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the enquiry screen in a fresh task, passing back the title, service
                // id and bill id and name it was opened with.
                Intent intent = new Intent(GeneralFacilitiesPay.this,GeneralFacilitiesEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title",title);
                intent.putExtra("serviceID",serviceId);
                intent.putExtra("billsID",billsID);
                intent.putExtra("billsName",billsName);
                startActivity(intent);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made unclickable before posting, so a second tap cannot send the
                // same payment again. Only the error paths in payBill make it clickable again.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    btn_pay.setClickable(false);
                    payBill();
                }else {
                    Toast.makeText(GeneralFacilitiesPay.this,getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void assign(){
        //volley
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        //progress dialoge
        progressDialog = new progressDialog(this);
        //arrow
        if (getLangCode().equals("en")) {
            // English gets the left arrow; any other code, including the default "ar", gets the
            // right arrow for a right-to-left layout.
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        //shared info
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName","0");
        //printer type
        SharedPreferences sp = getSharedPreferences("printer_shared",MODE_PRIVATE);
        // When no printer type has been saved, the built-in printer path is used.
        type = sp.getString("printerType","wireless");
        //receipt labels
        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة" ;
        totalach =  "اجمالي التكلفة";
        header = "تكنو ستار للدفع الالكتروني";


        //get data
       getData();
    }

    private void getData(){
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission =getIntent().getStringExtra("Commission");
        CustomerName =getIntent().getStringExtra("CustomerName");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        title = getIntent().getStringExtra("title");
        serviceId =getIntent().getStringExtra("serviceId");
        number =getIntent().getStringExtra("number");
        // A missing extra counts as false, which hides the pay button.
        blanacable = getIntent().getBooleanExtra("BalancePayable",false);
        billsID = getIntent().getStringExtra("billsID");
        billsName  =getIntent().getStringExtra("billsName");


        textView_Amount.setText(AmountInServiceProvider);
        textView_commisson.setText(Commission);
        textView_endUBill.setText(EndUserPay);
        textView_name.setText(CustomerName);
        textView_serviceCost.setText(ServiceCost);
        textview_num.setText(number);
        textView_title.setText(title);
        if (blanacable){
            btn_pay.setVisibility(View.VISIBLE);
        }else {
            btn_pay.setVisibility(View.GONE);
        }

    }
    private void payBill(){
        // The body carries the agent id and token with the looked-up amounts. ActualAmount is the
        // end-user total, and CustomerPhone is always sent empty.
        JSONObject info = new JSONObject();
        try {
            info.put("AgentId",userID);
            info.put("SecretKey",token);
            info.put("ServiceId",billsID);
            info.put("Phone",number);
            info.put("CustomerPhone","");
            info.put("AmountInServiceProvider",AmountInServiceProvider);
            info.put("ActualAmount",EndUserPay);
            info.put("Commission",Commission);
            info.put("CustomerName",CustomerName);
            info.put("CompanyName",title);



        }catch (JSONException e){
            // If a put fails, the request is still built and sent with the fields added before the
            // failure.
            e.printStackTrace();
            Log.e("** err json",e.toString());
            progressDialog.HideProgressDialog();

        }
        // The query parameter cType carries serviceId, while the body's ServiceId carries billsID.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice?cType="+serviceId, info, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay",response.toString());
                    // Only "Success" and "Error" are handled; any other value leaves the dialog
                    // and the button as they are.
                    String result = response.getString("Response");
                    if (result.equals("Success")){
                        progressDialog.HideProgressDialog();

                        Toast.makeText(GeneralFacilitiesPay.this,R.string.paiddone,Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");
                        // A printer type other than "wireless" or "bluetooth" prints nothing after
                        // a successful payment.
                        if (type.equals("wireless")){
                            printReciept2();
                        }else  if (type.equals("bluetooth")){
                            printProcess();
                        }

                    }else  if (result.equals("Error")){
                        String errorMessage = response.getString("Message");
                        // Only this exact text, trailing space included, logs the user out. The
                        // stored token and id become "x", the credit becomes "0", and Login opens
                        // in a new task.
                        if (errorMessage.equals("Invalied SecretKey ")){
                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(GeneralFacilitiesPay.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else {
                            Toast.makeText(GeneralFacilitiesPay.this, errorMessage, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                            btn_pay.setClickable(true);
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json",e.toString());
                    progressDialog.HideProgressDialog();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_pay.setClickable(true);
                Log.e("** err pay",error.toString());
                // Classes are compared exactly, so a subclass of TimeoutError or ServerError gets
                // the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(GeneralFacilitiesPay.this,getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else
                if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(GeneralFacilitiesPay.this,getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GeneralFacilitiesPay.this,getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        //  retry volley
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(request);

    }
    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration, so later formatting and
        // getResources lookups follow the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // With no stored choice the app runs in Arabic.
        return prefs.getString("key_lang", "ar");
    }
    private String printReciept2() {
        try {
            // Status 0 means no paper, 1 paper present and 2 a printing error. Any other value
            // skips printing and falls through to the Result screen.
            int status = p.getPaperStatus();
            switch (status) {
                case 0: {
                    progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
                    return "No paper";
                }//No paper
                case 1: {

                    // A low battery returns before anything is printed and without opening Result.
                    boolean isVoltageOk = p.voltageCheck();          //Low battery
                    if (!isVoltageOk) {
                        return "Low baterry";
                    }else {
                        String mydate = GetCurrentDate();
                        String mytime = GetCurrentTime();
                        String title = billsName;
                        // Prints the logo first, then the bill name padded with spaces, then the
                        // number and amounts in bold.
                        printPhoto(R.drawable.logo_mobiwire2);
                        p.printText("         "+title, true);
                        p.printText("الرقم  : "+number);
                        p.printText(" قيمة الفاتورة : "+AmountInServiceProvider,true);
                        p.printText(" اجمالي التكلفة : "+EndUserPay,true);
                        // org.json's getString turns a JSON null into the text "null", and in that
                        // case the invoice line is left out.
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : "+operationID,true);
                        }
                        p.printText("-------------------------------",true);
                        p.printText("الوقت                       "+mytime,true);
                        p.printText("التاريخ                 "+mydate,true);
                        p.printText("اسم المركز : "+centerName,true);

                        p.printText("-------------------------------",true);
                        p.printText("             خدمة العملاء",true);
                        // Phone and website are byte-reversed by reverse before printing.
                        p.printText("           "+reverse(Info.Phone),true);
                        p.printText("         "+reverse(Info.Website),true);
                        p.printText("",true);
                        p.printText("",true);
                        p.printText("",true);
                    }

                    break;
                }//Have paper
                case 2: {
                    progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
                    return "Printing error";
                }          //Printing Error
            }
        } catch (Exception e) {
            // An exception shows the error dialog and still goes on to open Result.
            progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
            Log.e("**err",e.toString());
        }
        // Reached after a successful print, after an unrecognised paper status, or after an
        // exception.
        Intent intent = new Intent(GeneralFacilitiesPay.this, Result.class);
        intent.putExtra("keyR", billsID);
        intent.putExtra("typeR", billsName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return "success";


    }
    public String GetCurrentDate() {
        Date d = new Date();
        // Locale.US keeps Latin digits even when loadLanguage has set the default locale to
        // Arabic. The pattern gives a four-digit year, month and day joined by dashes.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String ret = ft.format(d.getTime());
        return ret;
    }

    public String GetCurrentTime() {
        Date d = new Date();
        // Hours on a 24-hour clock, then minutes.
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm", Locale.US);
        String ret = ft.format(d.getTime());
        return ret;
    }
    public String reverse( String txt)
    {
        // Reverses the bytes of the text's default-charset encoding, so the ASCII text "123-45"
        // becomes "54-321".
        byte[] b = txt.getBytes();
        byte[] c = new byte[b.length];
        for(int i = 0; i < b.length; i++)
            c[i] = b[b.length - 1 - i];
        return new String(c);
    }
    public void printPhoto(int img) {
        try {
            // When the resource does not decode, the error is logged and no image is printed.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if(bmp!=null){
                // Utils.decodeBitmap turns the bitmap into bytes, which go to the printer together
                // with the bitmap's pixel width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command,width, height);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    public void printProcess() {
        progressDialog.ShowProgressDialog(false);
        int i = 0;
        int m=0;
        try {
            // If the device has no Bluetooth adapter, getBondedDevices throws and the catch shows
            // the error dialog. i then stays 0, so the "no paired devices" dialog also appears.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for(BluetoothDevice pairedDevices1 : pairedDevices) {
                bDevice = pairedDevices1;
                address[i] = bDevice.getAddress();
                // Only paired devices whose trimmed name contains one of these substrings are
                // offered. A device whose getName() returns null is skipped.
                if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy")||bDevice.getName().trim().contains("T12")||bDevice.getName().trim().contains("RM")||bDevice.getName().trim().contains("TIII")||bDevice.getName().trim().contains("AB"))) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                    m += 1;
                }

                // The loop stops after ten matches, which is the length of bD and name;
                // non-matching devices do not advance i.
                if (i == 10) break;
            }
        } catch(Exception err) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
        }
        // i and m always grow together, so dialogList holds exactly the matched names in scan
        // order. Picker position which therefore indexes name and bD directly.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        }
        else {
            dialogList = new String[m];
            for(int j=0; j<m; j++) {
                dialogList[j] = name[j];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Dismissing the picker without choosing only hides the progress dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.HideProgressDialog();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Only matched names were stored, so this check always holds for a listed
                        // entry.
                        if (name[which].contains("POS")||name[which].contains("Razy")||name[which].contains("T12")||name[which].contains("RM")||name[which].contains("TIII")||name[which].contains("AB")){
                            // Builds the printer for the chosen device as type TIII with GBK
                            // encoding and opens the connection. The outcome comes back later to
                            // mHandler as 101 for connected or 102 for failed.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }

                    } catch (Exception err) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }


    /**
     * Shows a non-cancelable message dialog. Its button closes it and opens the error dialog. The
     * dialog replaces the device picker held in alertDialog.
     */
    public void Infodialog(String Msg) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage(Msg);
        builder.setPositiveButton(getResources().getString(R.string.done),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Depth first: each nested ViewGroup is fully cleared before its later siblings are visited.
     * Every EditText found is emptied.
     */
    public void findEdits(ViewGroup parentView) {
        int cnt = parentView.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View v = parentView.getChildAt(i);

            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                EditText edt = (EditText) v;
                edt.setText("");

            }

        }
    }
    public String printReciept() {

        String mydate = GetCurrentDate();
        String mytime = GetCurrentTime();
        // When no printer has been chosen, nothing is drawn or sent, yet "success" is still
        // returned.
        if (mPrinter != null) {
            pg = new PrintGraphics();
            // The canvas is 576 pixels wide. Values on the left are drawn near x=5 and Arabic
            // labels near x=250 to 325.
            int pwidth = 576;
            pg.initCanvas(pwidth);
            pg.initPaintImage();
            int k=0;
            int Y = 35;
            int HalafCenter = pg.getWidth()/2;
            Drawable image = getResources().getDrawable(R.drawable.logo_blutooth);
            int h = (image.getIntrinsicHeight()/2)+15;
            int w = (image.getIntrinsicWidth()/2);
            // The logo is drawn at x=(HalafCenter-w)/2. With a 576-wide canvas and a 200-wide
            // logo: HalafCenter=288, w=100, x=94.
            int x = (HalafCenter - w ) /2;
            pg.drawImage(x,0,GeneralFacilitiesPay.this,R.drawable.logo_blutooth);
            pg.initPaint2();
            // Text starts below the logo. For a logo 200 high: h=115, so the header sits at Y=220
            // and the bill name at 250. The number goes at 290, the bill value at 325 and the
            // total at 360, then the invoice line if present.
            Y=h+105;
            pg.drawText(110, Y , header);
            Y=Y+30;
            pg.drawText(110, Y , billsName);
            pg.initPaint();
            Y=Y+40;
            pg.drawText(5,Y,number);
            pg.drawText(285,Y,ph);
            Y=Y+35;
            pg.drawText(5,Y,AmountInServiceProvider);
            pg.drawText(280,Y,valueCh);
            Y=Y+35;
            pg.drawText(5,Y,""+EndUserPay);
            pg.drawText(270,Y,totalach);
            if (!operationID.equals("null")) {
                Y=Y+35;
                pg.drawText(5,Y,operationID);
                pg.drawText(275,Y,"رقم العملية");
            }
            Y=Y+35;
            pg.drawText(0,Y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            Y=Y+35;
            pg.initPaint();
            pg.drawText(5,Y,mytime);
            pg.drawText(325,Y,time);
            Y=Y+35;
            pg.drawText(5,Y,mydate);
            pg.drawText(320,Y,date);
            Y=Y+35;
            pg.drawText(5,Y,centerName);
            pg.drawText(250,Y,"اسم المركز : ");
            Y=Y+35;
            pg.drawText(0,Y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            Y=Y+35;
            pg.drawText(150,Y,"خدمة العملاء");
            Y=Y+35;
            // Once Y reaches 410 the canvas is printed and a fresh one begins at Y=35. In the
            // trace above the footer title lands at 605, so Y becomes 640: the phone starts a new
            // canvas at 35 and the website follows at 70.
            if(Y>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(pwidth);
                pg.initPaint();
                k=0;
                Y=k+35;
            }
            pg.drawText(125,Y,Info.Phone);
            Y=Y+35;
            if(Y>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(pwidth);
                pg.initPaint();
                k=0;
                Y=k+35;
            }
            pg.drawText(90,Y,Info.Website);
            Y=Y+35;
            pg.drawText(100,Y,"");
            Y=Y+35;
            pg.drawText(100,Y,"");
            Y=Y+35;
            pg.drawText(100,Y,"");
            // Sends the last canvas, which includes the three empty lines drawn after the website.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

}
