/*
 * Shows a pending proforma invoice that arrives in Intent extras, lets the agent pay it, then
 * prints a receipt. The saved language is applied first, then the views are bound and filled from
 * the extras, and the pay button is shown only when the balance is payable and the provider amount
 * is not "0". Paying posts a JSON body through a Volley queue built on SecureConnection's socket
 * factory. After a "Done" reply, the saved printer type picks either the built-in printer path
 * (printReciept2) or the Bluetooth path (printProcess, then the device dialog, then mHandler, then
 * printReciept). A rejected secret key wipes the stored session and opens Login instead.
 */
package com.drarevel.tecnostar.activities.Performa;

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
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformaPay extends AppCompatActivity {

    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * The labels date, time, ph, valueCh, totalach and header are set in assign. The other strings
     * are copied from the Intent extras or the userinfo preferences, and the request body and both
     * receipt layouts reuse them.
     */
    String EndUserPay, Commission,centerName,date,time,ph,valueCh,totalach,AmountInServiceProvider, ServiceCost, phoneNum,proformadate,proformanumber,packadgeid,packadgename,packagenetamount,gov,userID,token;
    Boolean BalancePayable;
    progressDialog progressDialog;
    TextView txt_phone, txt_amount, txt_commision, txt_serviceCost, txt_totalAmount;
    Button pay;
    Toolbar toolbar;
    TextView txt_package;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    Locale locale;
    /**
     * bD, name and address each hold 10 slots and are filled by printProcess at index j. A tap on
     * row i of the device dialog reads the same slot i in bD and name.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    String type;
    private String[] dialogList;
    private AlertDialog alertDialog;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private AlertDialog.Builder alert;
    private PrintGraphics pg;
    /**
     * A singleton printer handle, used only by printReciept2 and printPhoto. The Bluetooth path
     * prints through mPrinter instead.
     */
    Printer p = Printer.getInstance();
    String header = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so that the layout's strings and the toolbar arrow
        // resolve against the chosen locale.
        loadLanguage();
        setContentView(R.layout.activity_performa_pay);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers, so a reply still pending when the activity is
            // destroyed is not processed.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarPerforma);
        txt_phone = findViewById(R.id.phone_perform);
        txt_amount = findViewById(R.id.amount_perform);
        txt_commision = findViewById(R.id.commision_perform);
        txt_serviceCost = findViewById(R.id.serviceCost_perform);
        txt_totalAmount = findViewById(R.id.total_perform);
        txt_package = findViewById(R.id.package_perform);
        pay = findViewById(R.id.pay_perform);
        progressDialog = new progressDialog(this);
        assign();
    }

    private void assign() {
        // Every request from this screen goes through a HurlStack that uses SecureConnection's
        // socket factory. The queue is created once here and reused by each payInvoice call.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // "0" is the fallback when nothing is stored. The token is later sent as SecretKey and the
        // user id as AgentId.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        //default language = arabic
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // "wireless" (the default) routes a paid invoice to printReciept2 and "bluetooth" routes
        // it to printProcess. Any other stored value prints nothing after payment.
        type = getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        // These labels appear only on the Bluetooth canvas receipt. printReciept2 writes its own
        // literal labels.
        date="التاريخ"; time="الوقت"; ph="رقم التليفون"; valueCh= "قيمة الفاتورة"; totalach="اجمالي التكلفة"; header="شركة المثال للدفع الالكتروني";
        getData();
    }
    private void getData() {
        // Each extra that is missing is left null. Only AmountInServiceProvider is dereferenced
        // here, so that extra must be supplied.
        phoneNum = getIntent().getStringExtra("phone");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        gov=getIntent().getStringExtra("gov");
        packagenetamount=getIntent().getStringExtra("packagenetamount");
        packadgename=getIntent().getStringExtra("packadgename");
        packadgeid=getIntent().getStringExtra("packadgeid");
        proformanumber=getIntent().getStringExtra("proformanumber");
        proformadate=getIntent().getStringExtra("proformadate");
        txt_totalAmount.setText(EndUserPay);
        txt_commision.setText(Commission);
        txt_amount.setText(AmountInServiceProvider);
        txt_phone.setText(phoneNum);
        txt_serviceCost.setText(ServiceCost);
        txt_package.setText(packagenetamount);
        // Payability comes from the caller: a missing BalancePayable extra defaults to false,
        // which hides the button.
        if (BalancePayable)
            pay.setVisibility(View.VISIBLE);
        else
            pay.setVisibility(View.GONE);
        // This runs after the payable check, so an amount of exactly "0" hides the button even
        // when the balance is payable. A value such as "0.0" does not match.
        if (AmountInServiceProvider.equals("0"))
            pay.setVisibility(View.GONE);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PerformaPay.this, PerformaInquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while offline. The button stays clickable so the agent can
                // retry.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling the button before the request goes out blocks a second tap from
                    // posting the same proforma twice. Only the server "Error" branch with a
                    // non-key message turns it back on.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payInvoice();
                } else {
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void payInvoice() {
        // Android's JSONObject.put drops the key when the value is null, so a missing extra is
        // left out of the body rather than sent as null.
        JSONObject params = new JSONObject();
        try {
            params.put("PackageName", packadgename);
            params.put("PackageNumber", packadgeid);
            params.put("PerformaDate", proformadate);
            params.put("PerformaNumber", proformanumber);
            params.put("Amount", EndUserPay);
            params.put("Phone", phoneNum);
            params.put("Gov", gov);
            params.put("AgentCommetion", Commission);
            params.put("SecretKey", token);
            params.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://service.example//api/DisterMob/PayPendingProforma", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "Response" is absent, which
                            // lands in the catch below and shows try_again.
                            String keyRes = response.getString("Response");
                            if (keyRes.equals("Done")) {
                                progressDialog.HideProgressDialog();
                                Toast.makeText(PerformaPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // Printing starts only after the server confirms with "Done", so a
                                // failed payment never produces a receipt.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                }else if(type.equals("bluetooth")){
                                    printProcess();
                                }
                            } else if (keyRes.equals("Error")) {
                                String keyMsg = response.getString("Message");
                                // The comparison is exact, trailing space included, so any other
                                // wording of the same error falls through to the toast branch.
                                if (keyMsg.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    // The token and user id are overwritten with "x" rather than
                                    // removed, so getString later returns "x" instead of the "0"
                                    // default. The flags clear the task, so Back cannot return
                                    // here.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(PerformaPay.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(PerformaPay.this, keyMsg, Toast.LENGTH_LONG).show();
                                    progressDialog.HideProgressDialog();
                                    // This is the only place the pay button becomes clickable
                                    // again, so the agent can correct the input and resubmit.
                                    pay.setClickable(true);
                                }
                            } else {
                                // Any Response value other than "Done" or "Error" only hides the
                                // progress dialog, and the button stays disabled.
                                progressDialog.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.HideProgressDialog();
                            Toast.makeText(PerformaPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay ", error.toString());
                progressDialog.HideProgressDialog();
                pay.setClickable(false);
                // getClass().equals matches the exact class, so subclasses of TimeoutError or
                // ServerError fall through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // Uses a 120-second socket timeout with a retry count of -1, so Volley gives up after the
        // first attempt instead of re-posting the payment.
        req.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0F));
        requestQueue.add(req);
    }


    private void loadLanguage() {
        // Setting both the JVM default and the resource configuration makes the strings and the
        // GetCurrent* formatting defaults follow the chosen language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        String code;
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // "ar" is the default when no language has been saved, and assign compares the result with
        // "en" to choose the arrow direction.
        code = preferences.getString("key_lang", "ar");
        return code;
    }

    /**
     * Prints on the built-in printer and returns a status string that no caller reads. Only status
     * 1 with good voltage actually prints. No paper and printing errors show the error dialog and
     * return at once, and low voltage returns silently; none of these three opens Result.
     */
    private String printReciept2() {
        try {
            // paper status: 0 = no paper, 1 = ready, 2 = printing error
            int status = p.getPaperStatus();
            if (status == 0) {
                progressDialog.Diaolg_erro(this);
                return "No paper";
            } else if (status == 2) {
                progressDialog.Diaolg_erro(this);
                return "Printing error";
            } else if (status == 1) {
                // Returning here skips the Result screen, so the agent stays on this page with the
                // payment already made.
                boolean voltage=p.voltageCheck();
                if (!voltage)
                    return "Low baterry";

                String currentDate = GetCurrentDate();
                String currentTime = GetCurrentTime();
                printPhoto(R.drawable.logo_mobiwire2);
                // The boolean argument is passed for most lines. The phone line uses the
                // one-argument overload.
                p.printText(("         "+"بروفورما"),true);
                p.printText("رقم التليفون : "+phoneNum);
                p.printText(" قيمة الفاتورة : "+AmountInServiceProvider, true);
                p.printText(" اجمالي التكلفة : "+EndUserPay,true);
                p.printText("-------------------------------",true);
                p.printText("الوقت"+"                       "+currentTime,true);
                p.printText("التاريخ"+"                 "+currentDate,true);
                p.printText("اسم المركز" + " : " + centerName,true);
                p.printText("-------------------------------",true);
                p.printText("             "+"خدمة العملاء",true);
                // Info.Phone and Info.Website are printed byte-reversed, for example "123" prints
                // as "321".
                p.printText("           "+reverse(Info.Phone),true);
                p.printText("         "+reverse(Info.Website),true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }

        // Reached after a full print, after any exception in the block above, and for a paper
        // status outside 0 to 2. "21" and the type label tell Result what to show, and the flags
        // clear the back stack.
        Intent intent = new Intent(PerformaPay.this, Result.class);
        intent.putExtra("keyR", "21");
        intent.putExtra("typeR", "بروفورما");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        return "success";
    }


    /**
     * Locale.US keeps Western digits and hyphens even though loadLanguage may have made Arabic the
     * default locale, for example "2024-01-05".
     */
    public String GetCurrentDate() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String Currentdate = dateFormat.format(date.getTime());
        return Currentdate;
    }

    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String currentTime = dateFormat.format(date.getTime());
        return currentTime;
    }

    /**
     * Reverses the bytes of the default-charset encoding, not the characters. This matches
     * character reversal only when each character is one byte, as with ASCII digits and URLs.
     */
    public String reverse(String str) {
        byte[] input = str.getBytes();
        byte[] data = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            data[i] = input[input.length - i - 1];
        }
        return new String(data);
    }


    /**
     * Decodes a drawable resource to a bitmap, converts it with Utils.decodeBitmap and sends it
     * with its pixel width and height. A resource that does not decode is logged, not thrown, so
     * the text receipt still prints.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bt = BitmapFactory.decodeResource(this.getResources(),
                    img);
            if (bt != null) {
                byte[] command = Utils.decodeBitmap(bt);
                int mHeight = bt.getHeight();
                int mWidth = bt.getWidth();
                p.printImage(command, mWidth, mHeight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    // Bluetooth printer connection states: 100 connecting, 101 connected, 102 failed, 103 disconnected
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // Runs on the main thread, so the Toasts and dialogs here are safe to show. The codes come
        // from BluetoothPrinter through setHandler in printProcess.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(PerformaPay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                case 101:
                    try {
                        Toast.makeText(PerformaPay.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is drawn and sent only once the connection is reported as
                        // up, never directly from the dialog tap.
                        PerformaPay.this.printReciept();
                        // The connection is closed 10 s later, once the printer has finished. The
                        // wait is posted to the handler, so the UI keeps responding.
                        postDelayed(() -> {
                            if (PerformaPay.this.mPrinter != null) {
                                PerformaPay.this.mPrinter.closeConnection();
                            }
                            // Clears every EditText on the screen once printing is over, so the
                            // form starts empty.
                            PerformaPay.this.findEdits((ViewGroup) PerformaPay.this.getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception e) {
                        // If printReciept throws, the connection is closed at once and the
                        // paired-device error is shown, with no delayed close.
                        PerformaPay.this.mPrinter.closeConnection();
                        PerformaPay.this.Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();

                    }
                    break;
                case 102:
                    Toast.makeText(PerformaPay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PerformaPay.this);
                    // A failed connection ends this activity, so the agent returns to the previous
                    // screen after a paid invoice.
                    PerformaPay.this.finish();

                    break;
                case 103:
                    Toast.makeText(PerformaPay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A disconnect is the normal end of the Bluetooth path, since the delayed
                    // closeConnection in case 101 leads here, and it opens the same Result screen
                    // as the built-in path.
                    Intent intent = new Intent(PerformaPay.this, Result.class);
                    intent.putExtra("keyR", "21");
                    intent.putExtra("typeR", "بروفورما");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                    break;
            }

        }
    };


    /**
     * Lists bonded Bluetooth devices whose names contain one of the supported model tokens, up to
     * 10, in a dialog. Tapping one opens a BluetoothPrinter connection, and the rest continues
     * asynchronously through mHandler.
     */
    public void printProcess() {
        progressDialog.ShowProgressDialog(false);
        boolean existDevice = false;
        int j = 0;
        try {

            // On a device without Bluetooth, getDefaultAdapter returns null. The exception is
            // caught below, existDevice stays false, and the "no paired devices" dialog follows.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Iterator iterator = bAdapter.getBondedDevices().iterator();

            while (iterator.hasNext()) {
                this.bDevice = (BluetoothDevice) iterator.next();
                // address is written for every bonded device at the current j, but j advances only
                // on a match, so a non-matching device's address is overwritten by the next one.
                this.address[j] = this.bDevice.getAddress();
                // keep only supported printer models
                if (this.bDevice.getName() != null && (this.bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") ||
                        bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM") ||
                        bDevice.getName().trim().contains("TIII")|| bDevice.getName().trim().contains("AB"))) {

                    this.name[j] = this.bDevice.getName();
                    this.bD[j] = this.bDevice;
                    j++;
                    existDevice = true;
                }
                // Stops at 10 matches so the fixed-size arrays are never indexed past their end.
                if (j == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(this);
        }

        // Covers both a clean scan with no supported printer and a scan that threw before any
        // match.
        if (!existDevice) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
            return;
        }

        // Sized to the number of matches so the dialog shows no empty rows. For 3 matches, rows 0
        // to 2 map to name[0..2] and bD[0..2].
        dialogList = new String[j];

        for (int q = 0; q < j; ++q) {
            dialogList[q] = this.name[q];
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the list without choosing hides the spinner, and no receipt is printed.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog.HideProgressDialog();
            }
        });
        ad.setItems(this.dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                try {

                    // This repeats the scan filter, so every listed row passes it. Unlike the
                    // scan, the name is not trimmed here.
                    if (name[i].contains("POS") || name[i].contains("Razy") ||
                            name[i].contains("T12") || name[i].contains("RM")
                            || name[i].contains("TIII")|| name[i].contains("AB")) {
                        // The printer type, GBK encoding and handler must all be set before
                        // openConnection, because connection results are reported through
                        // mHandler.
                        mPrinter = new BluetoothPrinter(bD[i]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PerformaPay.this);
                }
            }
        });
        alertDialog = ad.create();
        alertDialog.show();
    }

    /**
     * Shows a message that cannot be dismissed with Back. Its single button closes it and then
     * shows the shared error dialog.
     */
    public void Infodialog(String x) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(x);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(PerformaPay.this);
            }
        });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Walks the view tree depth-first and empties each EditText. Groups are recursed into, and
     * other leaf views are left untouched.
     */
    public void findEdits(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else {
                if (view instanceof EditText) {
                    ((EditText) view).setText("");
                }
            }
        }
    }


    /**
     * Draws the Bluetooth receipt on a 576-pixel canvas and sends it as images. y is the running
     * baseline: each row adds 30 to 50 pixels, and a new canvas starts once y reaches 410. Nothing
     * is drawn when mPrinter is null, yet the method still returns "success".
     */
    public String printReciept() {
        /**************** using Canvas *********************/
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();
        int y = 0;
        int x = 0;
        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);

            //****************** Image Logo **************************
            int center = (pg.getWidth() / 2);
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int widthImage = d.getIntrinsicWidth() / 2;
            int heightImage = d.getIntrinsicHeight() / 2;
            y = heightImage + 15;
            // The logo is centred in the left half. If getWidth returns 576, center is 288, and a
            // drawable 200 pixels wide gives widthImage 100 and x = (288 - 100) / 2 = 94.
            x = (center - (widthImage)) / 2;
            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);
            //************************header******************
            y = y + 105;
            x=110;
            // initPaint2 sets the paint for the header and title, and initPaint switches back to
            // the body paint before the value rows.
            pg.initPaint2();
            pg.drawText(x,y,header);
            y = y + 30;
            pg.drawText(x,y,"بروفورما" );
            //***************************	phone  ******************/
            pg.initPaint();
            y = y + 40;
            x = 5;
            // Values are drawn at x about 5 and their Arabic labels at x 250 to 325, so each row
            // reads as label and value across the paper.
            pg.drawText(x, y, this.phoneNum);
            x = 285;
            pg.drawText(x, y, ph);
            //***************************	amount  ******************/
            y = y + 35;
            x = 5;
            pg.drawText(x, y, AmountInServiceProvider);
            x = 280;
            pg.drawText(x, y,valueCh);
            //***************************  total  ******************/
            y = y + 35;
            x = 5;
            pg.drawText(x, y,""+EndUserPay);
            x = 270;
            pg.drawText(x, y,totalach);
            //***************************  date  ******************/
            y = y + 50;
            x = 0;
            pg.drawText(x, y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y = y + 35;
            x = 5;
            pg.initPaint();
            pg.drawText(x, y, currentTime);
            x = 325;
            pg.drawText(x, y, time);
            y = y + 35;
            x = 5;
            pg.drawText(x, y,currentDate);
            x = 320;
            pg.drawText(x, y, date);
            //***************************  Name  ******************/
            y = y + 35;
            x = 5;
            pg.drawText(x, y,centerName);
            x = 250;
            pg.drawText(x, y,"اسم المركز : ");
            //***************************  - - - - - - ******************/
            y = y + 35;
            x = 0;
            pg.drawText(x, y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            //***************************  customer service  ******************/
            x = 150;
            y=y+35;
            pg.drawText(x, y, "خدمة العملاء");
            //***************************  customer number ******************/
            y=y+35;
            // canvas full: print it and continue on a fresh one
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            // By this point y equals heightImage + 15 + 505, so at least 520, and the split above
            // always happens. The phone number therefore starts the second canvas at y = 35.
            x=125;
            pg.drawText(x, y,Info.Phone);
            //***************************  website ******************/
            y=y+35;
            // After that split y is 70 here, so this second check does not start a third canvas.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            x=90;
            pg.drawText(x, y,Info.Website);
            //***************************  blank lines ******************/
            y=y+35;
            // The three empty rows only add height to the final image, which leaves blank paper
            // below the website line.
            x=100;
            pg.drawText(x, y,"");
            y=y+35;
            x=100;
            pg.drawText(x, y,"");
            y=y+35;
            x=100;
            pg.drawText(x, y,"");
            //******************** Print All *******************************//

            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }

}
