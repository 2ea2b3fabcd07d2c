/*
 * Shows the details of an internet package upgrade or downgrade bill passed in through the
 * launching Intent, lets the agent pay it with one POST request, and then prints a receipt.
 * onCreate applies the saved language, then init finds the views and calls assign. assign builds
 * the request queue, reads the stored agent credentials and printer type, and calls getIntentData
 * to fill the screen and decide whether the pay button is shown. After a successful reply, the
 * "wireless" printer type goes to printReciept2, and the "bluetooth" type goes to printProcess,
 * which picks a paired device and opens a connection whose status messages reach mHandler, where
 * printReciept draws the receipt as images. Both paths reuse the bill fields and Arabic label
 * strings set earlier, so the Intent data must be loaded before any printing.
 */
package com.drarevel.tecnostar.activities.InternetBills.UpDown;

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
import com.drarevel.tecnostar.activities.InternetBills.Internet_bills_categories;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.api;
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

public class PayUpDown extends AppCompatActivity
{

    TextView textView_name,textView_amount,textView_commision,textView_serviceCost,textView_Total,textView_start,textView_end,textView_phone;
    RequestQueue requestQueue;
    progressDialog progressDialog;
    Toolbar toolbar;
    Locale locale;
    SharedPreferences preferences;
    String token,userID,centerName;
    api api;
    Button btn_pay;
    /**
     * Bill values copied from the launching Intent in getIntentData; the same strings are shown on
     * screen, sent in the payment body and printed on the receipt.
     */
    String  ServiceCost, Commission, EndUserPay, AmountInServiceProvider,
            CustomerName, CustomerPhone, AccountNumber, StartDate, EndDate;
    /**
     * Package options from the Intent that go into the payment body; type is the stored printer
     * type, "wireless" by default, and chooses the receipt path after payment.
     */
    String valuePromotion,valueSpeed,valueDuration,valueLimit,type;

    /**
     * Arabic receipt labels set in assign. date and time here are labels, and the print methods
     * shadow them with locals holding the formatted clock, so printReciept reaches the labels
     * through this.date and this.time.
     */
    String date,time,ph,totalach,air,header,clientName,startBill,endBill,valueCh;

    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;

    private BluetoothDevice bDevice;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bD[] = new BluetoothDevice[10]; // support up to 10 printers maximum at a time
    // decimal format
    DecimalFormat dec = new DecimalFormat("#0.000");

    private PrintGraphics pg;
    private String address[] = new String[10];
    private BluetoothPrinter mPrinter = null;
    /**
     * name and bD share indices with dialogList, so the position tapped in the device chooser
     * selects both the label and the device.
     */
    private String[] name = new String[10];
    private String[] dialogList;

    /**
     * Shared printer instance used by printReciept2 and printPhoto on the "wireless" path.
     */
    Printer p = Printer.getInstance();
    String billerName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The language is applied before setContentView so the layout is inflated with the chosen
        // locale's strings and drawables.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_pay_up_down);

        init();
        onClick();
    }

    @Override
    protected void onDestroy()
    {
        // Stopping the queue halts Volley's dispatchers, so no further queued requests are
        // processed once the activity is destroyed.
        if (requestQueue != null)
        {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init()
    {
        textView_name = findViewById(R.id.client_name);
        textView_amount = findViewById(R.id.bill_amount);
        textView_commision = findViewById(R.id.comm_cost);
        textView_serviceCost = findViewById(R.id.serv_cost);
        textView_Total = findViewById(R.id.total_amount);
        textView_start = findViewById(R.id.bill_start);
        textView_end = findViewById(R.id.bill_end);
        toolbar = findViewById(R.id.toolbar_upDown);
        btn_pay = findViewById(R.id.payUpDown);
        textView_phone = findViewById(R.id.bill_phone);

        assign();
    }

    private void assign()
    {
        progressDialog = new progressDialog(this);
        // The queue sends over a HurlStack built with the app's own SSL socket factory; it is
        // created once here and stopped in onDestroy.
        requestQueue  = Volley.newRequestQueue(this,new HurlStack(null, SecureConnection.createSslSocketFactory()));
        api = new api(this);

        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // Missing credentials fall back to "0"; userID and token are sent as AgentId and
        // Secretkey, and centerName is printed on both receipts.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName","0");

        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");

        // Arabic reads right to left, so the back arrow points right for "ar" and left for every
        // other language code.
        if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }

        date="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        air="رفع / خفض وى";
        header="بوابة المثال للدفع الالكتروني";
        clientName="اسم العميل";
        startBill="بداية الفاتورة";
        endBill="نهاية الفاتورة";

        // getIntentData runs last because it writes into the views found in init.
        getIntentData();
    }

    private void getIntentData()
    {
        StartDate = getIntent().getStringExtra("StartDate");
        EndDate = getIntent().getStringExtra("EndDate");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        CustomerName = getIntent().getStringExtra("CustomerName");
        CustomerPhone = getIntent().getStringExtra("CustomerPhone");
        AccountNumber = getIntent().getStringExtra("AccountNumber");

        valuePromotion=getIntent().getStringExtra("valuePromotion");
        valueSpeed=getIntent().getStringExtra("valueSpeed");
        valueDuration=getIntent().getStringExtra("valueDuration");
        valueLimit=getIntent().getStringExtra("valueLimit");
        // Without the BalancePayable extra the flag is false and the pay button stays hidden, so
        // payment is offered only when the caller sets it to true.
        Boolean isAcceptable = getIntent().getBooleanExtra("BalancePayable",false);

        textView_phone.setText(CustomerPhone);
        textView_end.setText(EndDate);
        textView_start.setText(StartDate);
        textView_Total.setText(EndUserPay);
        textView_serviceCost.setText(ServiceCost);
        textView_phone.setText(CustomerPhone);
        textView_name.setText(CustomerName);
        textView_commision.setText(Commission);
        textView_amount.setText(AmountInServiceProvider);

        if (isAcceptable)
        {
            btn_pay.setVisibility(View.VISIBLE);
        }
        else
            btn_pay.setVisibility(View.GONE);
    }

    private void onClick()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns to the bill categories screen as the root of a new task, clearing this
                // screen and everything above it instead of just finishing.
                Intent intent = new Intent(PayUpDown.this,Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        btn_pay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Offline taps only show a toast and send nothing, leaving the button clickable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline())
                {
                    // The button is made unclickable and the progress dialog is shown before the
                    // request is queued, so a second tap cannot queue another payment.
                    btn_pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                payUpDown();
                }

                else
                    Toast.makeText(PayUpDown.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void payUpDown()
    {
        // Any value that is null is left out of the body, because JSONObject.put removes the key
        // when given null.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("CustomerPhone",CustomerPhone);
            jsonObject.put("AgentId",userID);
            jsonObject.put("Secretkey",token);

            jsonObject.put("Adsl_Duration",valueDuration);
            jsonObject.put("Adsl_Limitation",valueLimit);
            jsonObject.put("Adsl_Speed",valueSpeed);
            jsonObject.put("Amount",EndUserPay);
            jsonObject.put("CustomerName",CustomerName);
            jsonObject.put("PromotionValue",valuePromotion);

        }catch (JSONException e){
            e.printStackTrace();
        }

        // Volley delivers both listeners on the main thread, so they can touch views, toasts and
        // dialogs directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments-gateway.example//api/UpgradDowngrad/Pay", jsonObject, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    String Msg = response.getString("Message");
                    // The Message text picks the outcome: exactly "Done" means paid, the
                    // secret-key text means the stored session was rejected, and any other text is
                    // shown to the user as it is.
                    if (Msg.equals("Done"))
                    {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(PayUpDown.this,getResources().getString(R.string.paiddone),Toast.LENGTH_LONG).show();
                        // A printer type other than "wireless" or "bluetooth" prints nothing and
                        // leaves the user on this screen after the success toast.
                        if (type.equals("wireless"))
                        {
                            printReciept2();
                        }
                        else  if (type.equals("bluetooth")) {
                            printProcess();

                        }
                    }
                    else if (Msg.equals("Invalied SecretKey"))
                    {
                        // The stored token and user id are overwritten with "x" and credit with
                        // "0" before opening Login as a fresh task, so the rejected credentials
                        // are not sent again.
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(PayUpDown.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(PayUpDown.this,Msg,Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();
                    }

                }catch (JSONException e){
                    // A reply without a Message field throws from getString and ends here with the
                    // try-again message.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    Toast.makeText(PayUpDown.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.HideProgressDialog();
                Log.e("** err pay", error.toString());
                // Errors are matched by exact class, so a subclass of TimeoutError or ServerError
                // would fall through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 50000 ms timeout with a negative retry count: Volley's retry check lets no attempt past
        // the first, so the payment POST is never resent automatically and a slow reply ends as a
        // TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,-1,0));
        requestQueue.add(request);
    }

    private void loadLanguage() {
        String lang = getLangCode();

        // Sets both the JVM default locale and the resources configuration; the new default also
        // affects later locale-sensitive formatting, which is why the receipt date and time
        // formatters pin Locale.US.
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Language code stored under "key_lang", with "ar" when nothing has been saved.
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }

    public static boolean isProbablyArabic(String text) {

        // Walks by code point instead of by char, so a surrogate pair advances two chars at once;
        // for example "Ab" followed by an Arabic letter returns true at index 2, while "" and
        // "ABC" return false.
        for (int index = 0; index < text.length(); ) {

            int codePoint = text.codePointAt(index);

            // Only code points from U+0600 to U+06E0 count, which is part of the Arabic block.
            if (codePoint >= 0x0600 && codePoint <= 0x06E0) {
               return true;
            }

            index += Character.charCount(codePoint);

        }
        return false;
    }


    public void printProcess()
    {
        // The progress dialog stays up until the chooser is cancelled, a device choice fails, or
        // the connection reports back through mHandler.
        progressDialog.ShowProgressDialog(false);
        int count = 0;
        try
        {
            bAdapter = BluetoothAdapter.getDefaultAdapter();

            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bdevice : pairedDevices) {
                bDevice = bdevice; // save device object to be paired
                address[count] = bDevice.getAddress(); // save address
                // A paired device is listed only when its trimmed name contains one of these
                // substrings; for example paired devices "POS-58", "Headset" and "RM 3" give count
                // 2, with "POS-58" at 0 and "RM 3" at 1. address is written before the test, so a
                // skipped device's address is overwritten by the next one.
                if (bDevice.getName() != null && ((bDevice.getName().trim().contains("POS")) || (bDevice.getName().trim().contains("Razy")) ||
                        (bDevice.getName().trim().contains("T12"))
                        || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII")
                        || bDevice.getName().trim().contains("AB"))) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                }
                if (count == 10) // max 10 printers supported at a time
                    break;
            }


        } catch (Exception er) {
            // If the adapter lookup throws, count keeps the number found so far, so the code below
            // still runs and may show the chooser or the no-devices dialog after this error
            // dialog.
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(PayUpDown.this);
        }

        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
            return;
        }

        // dialogList holds only the found devices, so every listed position has matching name and
        // bD entries.
        dialogList = new String[count];
        for (int i = 0; i < count; i++) {
            dialogList[i] = name[i];
        }
        // show current paired devices dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.pairedDevices)); // title
        // Cancelling the chooser only hides the progress dialog; nothing is printed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                progressDialog.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() // show alert dialog
        {


            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The same substring test as in the scan; any name that passed there also
                    // passes here, since a substring of the trimmed name is also a substring of
                    // the full name.
                    if (name[which].contains("POS") || (name[which].contains("Razy"))
                            || (name[which].contains("T12"))
                            || name[which].contains("RM")
                            || name[which].contains("TIII")
                            || name[which].contains("AB")) {
                        // mHandler is set before openConnection so the connection's status
                        // messages reach this activity; printing starts only on the connected
                        // message.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PayUpDown.this);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }


    // dialog
    public void Infodialog(String txt) {
        // The Done button closes this message and then shows the shared error dialog from
        // progressDialog.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(txt);

        dlgAlert.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(PayUpDown.this);

                    }
                });
        alertDialog = dlgAlert.create();
        alertDialog.setCancelable(false); //user has to click on done to continue!
        alertDialog.show();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage can show toasts and start activities directly.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message myMessage) {
            switch (myMessage.what) {
                case 100: // connecting to the printer
                    Toast.makeText(PayUpDown.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101: // connected to the printer
                    try {
                        Toast.makeText(PayUpDown.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Printing, the 10 s wait and closing the connection happen in this order
                        // before the EditTexts are cleared. The wait is posted to the handler, so
                        // the screen keeps responding.
                        printReciept();
                        postDelayed(() -> {
                            if (mPrinter != null)
                                mPrinter.closeConnection();
                            // Clears every EditText in the window once the connection has been
                            // closed.
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception e) {
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();

                    }

                    break;
                case 102: // connection to the printer failed
                    Toast.makeText(PayUpDown.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PayUpDown.this);
                    // A failed connection finishes this screen after the error dialog is shown.
                    finish();
                    break;
                case 103: // connection to the printer lost
                    Toast.makeText(PayUpDown.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A lost connection opens Result as a new task with this bill type label; the
                    // keyR value is passed through as given.
                    Intent intent = new Intent(PayUpDown.this, Result.class);
                    intent.putExtra("keyR", "128");
                    intent.putExtra("typeR", "رفع / خفض وى");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();

                    break;

            }
        }
    };

    /**
     * Depth-first walk of the view tree: nested ViewGroups are searched recursively and every
     * EditText found is emptied, while other views are left as they are.
     */
    public void findEdits(ViewGroup v) {
        // loop through all the views inside it (especially other ViewGroups)
        // until finally reach an EditText
        int len = v.getChildCount();
        for (int i = 0; i < len; i++) {
            View vi = v.getChildAt(i);
            if (vi instanceof ViewGroup) {
                findEdits((ViewGroup) vi);
            } else if (vi instanceof EditText) {
                ((TextView) vi).setText("");
            }
        }
    }

    /**
     * Draws the receipt on a 576-pixel-wide canvas and sends it as one or more images; when no
     * printer is connected it draws nothing and still returns "success".
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int centerX = pg.getWidth() / 2;
            Drawable drawable = getResources().getDrawable(R.drawable.logo_blutooth);
            // The logo x is half of the centred offset; for example a 576 canvas gives centerX
            // 288, and a 200-pixel logo gives (288 - 100) / 2 = 94.
            int newcenterX = centerX - (drawable.getIntrinsicWidth() / 2);
            newcenterX = newcenterX / 2;
            int height = drawable.getIntrinsicHeight();
            // Text starts 105 below half the logo height plus 15; for example a 100-pixel logo
            // gives 50 + 15 = 65 and a first row at 170.
            height = 0 + (height / 2) + 15;
            pg.drawImage(newcenterX, 0, this, R.drawable.logo_blutooth);
            int row = 0;
            row = height + 105;

            pg.initPaint2();
            pg.drawText(110, row, header);
            row = row + 30;
            pg.initPaint2();
            pg.drawText(100, row, air);
            row = row + 50;
            pg.initPaint();
            String name = "";
            name = billerName;
            pg.initPaint3();
            pg.drawText(5, row, name);
            pg.initPaint();
            row = row + 40;
            pg.drawText(5, row, CustomerPhone);
            pg.drawText(285, row, ph);
            row = row + 35;
            pg.drawText(5, row, AmountInServiceProvider);
            pg.drawText(280, row, valueCh);
            row = row + 35;
            pg.drawText(5, row, EndUserPay + "");
            pg.drawText(270, row, totalach);
            row = row + 50;
            pg.drawText(0, row, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            row = row + 35;
            pg.initPaint();
            // The local time holds the clock value and this.time the Arabic label, so each line
            // prints the value on the left and the label on the right.
            pg.drawText(5, row, time);
            pg.drawText(325, row, this.time);
            row = row + 35;
            pg.drawText(5, row, date);
            pg.drawText(320, row, this.date);
            row = row + 35;
            pg.drawText(5, row, centerName);
            pg.drawText(250, row, "اسم المركز : ");
            row = row + 35;
            pg.drawText(0, row, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            row = row + 35;
            pg.drawText(150, row, "خدمة العملاء");
            row = row + 35;
            // Once the running row reaches 410, the current canvas is printed and a new one starts
            // at row 35. For example, with the first row at 170 the customer service line lands at
            // 585 and row becomes 620, so the split happens before the phone line.
            if (row >= 410) {
                mPrinter.printImage(pg.getCanvasImage()); // print
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                row = 35;
            }
            pg.drawText(125, row, Info.Phone);
            row = row + 35;
            if (row >= 410) {
                mPrinter.printImage(pg.getCanvasImage()); // print
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                row = 35;
            }
            pg.drawText(90, row, Info.Website);
            row = row + 35;
            pg.drawText(100, row, "");
            row = row + 35;
            pg.drawText(100, row, "");
            row = row + 35;
            pg.drawText(100, row, "");
            // The last canvas is printed with whatever was drawn since the last split, blank rows
            // included.
            mPrinter.printImage(pg.getCanvasImage()); // print


        }

        return "success";
    }

    /**
     * Prints a text receipt on the shared printer after checking paper status. Status 0 and 2 show
     * the error dialog and return without leaving, and 1 checks voltage before printing. Any other
     * status, a thrown exception or a finished print moves on to Result as a new task, while low
     * voltage returns before that.
     */
    private String printReciept2() {
        int status=0;

        try
        {
            status = p.getPaperStatus();

            switch (status) {

                case 0:
                    progressDialog.Diaolg_erro(PayUpDown.this);

                    return "No paper";
                case 1:
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    }

                    String date = GetCurrentDate();

                    String time = GetCurrentTime();


                    printPhoto(R.drawable.logo_mobiwire2);
                    p.printText("        " + air, true);
                    // Names with a character in the tested Arabic range print as they are; all
                    // others pass through reverse first.
                    if(isProbablyArabic(billerName))
                    {
                        p.printText(billerName,true);
                    }
                    else
                    {
                        p.printText(reverse(billerName),true);
                    }
                    p.printText(" رقم التليفون : " + CustomerPhone, true);
                    p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                    p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                    p.printText("-------------------------------", true);
                    p.printText("الوقت                       " + time, true);
                    p.printText("التاريخ                 " + date, true);

                    p.printText("اسم المركز : " + centerName, true);

                    p.printText("-------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone and website are printed after reverse, which works byte by byte.
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);


                    break;
                case 2:
                    progressDialog.Diaolg_erro(PayUpDown.this);

                    return "Printing error";
            }
        }catch (Exception e)
        {
            progressDialog.Diaolg_erro(PayUpDown.this);
            Log.e("**err",e.toString());

        }

        Intent intent=new Intent(PayUpDown.this, Result.class);
            intent.putExtra("keyR", "34");
            intent.putExtra("typeR", "رفع / خفض وي");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        return "success";
    }


    public String GetCurrentDate()
    {
        Date d = new Date();
        // Locale.US keeps the digits ASCII even after loadLanguage changes the default locale; the
        // pattern gives a four-digit year, month and day joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(d.getTime());

    }

    public String GetCurrentTime() {
        Date d = new Date();
        // 24-hour clock, so 2:05 pm prints as 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return (sdf.format(d.getTime()));
    }

    /**
     * Reverses the bytes of the default-charset encoding, not the characters; for single-byte text
     * this is a plain reversal, for example "123" becomes "321".
     */
    public String reverse(String in)
    {
        byte[] inBytes = in.getBytes();
        byte[] outBytes = new byte[inBytes.length];
        for (int a=0; a < inBytes.length; a++)
        {
            outBytes[a] = inBytes[inBytes.length -1 - a];
        }
        return new String(outBytes);
    }

    /**
     * Decodes a drawable resource to a bitmap and passes the bytes from Utils.decodeBitmap, with
     * the bitmap's width and height, to the printer; a resource that does not decode to a bitmap
     * is only logged.
     */
    public void printPhoto(int img)
    {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command,width,height);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
