/*
 * Runs a mobile-wallet payment screen: the user enters an 11-character phone number and an amount,
 * the app asks the server for the service cost, shows a confirmation dialog, then posts the
 * payment and prints a receipt. Control passes from the pay button to serviceCost, then from the
 * dialog's confirm button to pay. On success it goes either to printReciept2 (the built-in printer
 * through the Printer singleton) or to printProcess. printProcess picks a paired Bluetooth
 * printer, whose connection events reach mHandler and trigger printReciept. The fields phoneNum,
 * amount, serviceCost, comission, totalAmount and operationID are filled in that order and read
 * later by the receipt printers, so a receipt reflects the last confirmed payment. A server reply
 * that marks the session as invalid resets the stored credentials and sends the user to Login.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

/**
 * Activity state is kept in fields because the Volley callbacks, dialogs and the printer handler
 * run later and read what earlier steps stored.
 */
public class Financial_transaction extends AppCompatActivity

{
    Toolbar toolbar;
    /**
     * Some of these views come from the activity layout (num, v_amount, title) and the rest from
     * the confirmation dialog (dialog_*, diaolg_amont). The dialog ones are reassigned each time
     * dialog_check builds a new dialog.
     */
    TextView num, v_amount  , title , dialog_comm, dialog_service, dialog_total , diaolg_amont;
    /**
     * pay is the layout button; done_dialog and cancle_diaolg belong to the confirmation dialog
     * and get fresh listeners after each cost lookup.
     */
    Button pay, done_dialog, cancle_diaolg;
    private BluetoothDevice bDevice;
    private String[] dialogList;
    private BluetoothAdapter bAdapter;
    /**
     * Stays null until the user picks a device in printProcess; printReciept prints nothing while
     * it is null.
     */
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    Locale locale;
    progressDialog progress;
    Dialog dialog;
    /**
     * key and serviceID come from the launching intent, and userID and token from stored
     * preferences. header, date, time and ph hold the fixed Arabic labels drawn on the Bluetooth
     * receipt.
     */
    String key, serviceID, amount, phoneNum, userID, token, time, date, header, ph;
    /**
     * Filled from the cost reply: totalAmount is serviceCost plus the entered amount, while
     * comission is only displayed and sent, never added.
     */
    Double serviceCost, comission, totalAmount;
    SharedPreferences preferences;
    /**
     * address, name and bD are parallel arrays indexed by the count of matching paired devices;
     * their size of 10 is why printProcess stops after ten matches.
     */
    private String address[] = new String[10];
    private String name[] = new String[10];
    private BluetoothDevice bD[] = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    /**
     * Set from the InvoiceId of a successful payment; both receipt printers omit the operation row
     * when it holds the text "null".
     */
    String operationID = "";
    String type;
    /**
     * "wireless" (the default) or "bluetooth" selects the receipt path after payment; any other
     * value prints nothing.
     */
    String type_print;
    /**
     * Singleton handle to the built-in printer used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be applied before setContentView so the layout and later
        // getResources().getString calls resolve in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_financial_transaction);
        // init must run before onClick, since the listeners are attached to views it looks up.
        init();
        onClick();
    }

    //-------------------------------------------------------------------------------/
    private void init() {
        toolbar = findViewById(R.id.toolbar_bill_fin_pay);
        num = findViewById(R.id.mobile_fin);
        v_amount = findViewById(R.id.amount_fin);
        pay = findViewById(R.id.pay_fin);
        title = findViewById(R.id.toolbar_title_fin);
        progress = new progressDialog(this);
        // assign sets the toolbar icon and title text, so it runs only after those views are
        // found.
        assign();
    }

    //-------------------------------------------------------------------------------/
    private void assign() {
        header="شركة المثال للدفع الالكتروني";
         date="التاريخ";
         time="الوقت";
         ph="رقم التليفون";
        // A launch without keyFinancial would throw at key.equals below, so this extra is
        // required.
        key = getIntent().getStringExtra("keyFinancial");
        serviceID = getIntent().getStringExtra("serviceID");
        preferences = getSharedPreferences("userinfo", 0);
        // Missing credentials fall back to "0"; the logout branches in this class overwrite them
        // with "x".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        type_print =getSharedPreferences("printer_shared",0).getString("printerType","wireless");

        // English uses a left-pointing back arrow; every other language code, including the
        // default "ar", gets a right-pointing one to match right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Keys 1, 2 and 3 pick the wallet name; any other key leaves the layout's own title text,
        // which the receipts and PaidDone then show.
        if (key.equals("1")) {
            title.setText(getResources().getString(R.string.orange_mone));
        } else if (key.equals("2")) {
            title.setText(getResources().getString(R.string.vodafone_cash));
        } else if (key.equals("3")) {
            title.setText(getResources().getString(R.string.etisalt_cash));
        }

    }

    //-------------------------------------------------------------------------------/
    // Bluetooth printer connection states: 100 connecting, 101 connected, 102 failed, 103 disconnected
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // Receives the connection status codes for the printer that printProcess handed this
        // handler to.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(Financial_transaction.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(Financial_transaction.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Prints with the just-connected printer. A failure inside drawing or
                        // printing lands in the catch below, which closes the connection and shows
                        // the paid-done dialog instead.
                        printReciept();

                        // 10 s after printing, the connection is closed and every EditText is
                        // cleared. The wait is posted, so the screen keeps responding.
                        postDelayed(() -> {
                            if (mPrinter != null)
                                mPrinter.closeConnection();
                            // Starting from the decor view clears every EditText in the window, so
                            // the phone and amount fields are empty for the next payment.
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception e1) {
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        PaidDone();

                        progress.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(Financial_transaction.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // On a failed connection this screen closes, returning the user to the
                    // previous activity without a receipt.
                    finish();
                    progress.HideProgressDialog();
                    break;
                case 103:
                    Toast.makeText(Financial_transaction.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A dropped connection leads to the Result screen with keyR "12", the same
                    // screen printReciept2 opens after wireless printing.
                    Intent in = new Intent(Financial_transaction.this, Result.class);
                    in.putExtra("keyR", "12");
                    startActivity(in);
                    progress.HideProgressDialog();
                    break;

            }
        }

        ;
    };


    //-------------------------------------------------------------------------------/
    private void onClick() {

        // Back navigation restarts the category screen as the root of a new task; the three flags
        // together clear this activity and everything under it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Financial_transaction.this, Financial_transactions_category.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, then both fields filled, then a phone length
                // of exactly 11 characters. Only when all pass are phoneNum and amount captured.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!num.getText().toString().isEmpty() && !v_amount.getText().toString().isEmpty()) {

                        if (num.getText().toString().length() ==11) {
                            phoneNum = num.getText().toString();
                            amount = v_amount.getText().toString();
                            // The progress dialog shown here is hidden by every branch of
                            // serviceCost's callbacks.
                            progress.ShowProgressDialog(false);
                            serviceCost(serviceID);
                        } else
                            Toast.makeText(Financial_transaction.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();

                    } else
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //-------------------------------------------------------------------------------/
    private void dialog_check() {
        // A new Dialog is built on each cost lookup, so the dialog field and its view fields refer
        // to the latest one, which pay later dismisses.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);

        done_dialog = dialog.findViewById(R.id.yes_fin);
        cancle_diaolg = dialog.findViewById(R.id.no_fin);
        diaolg_amont = dialog.findViewById(R.id.fin_amount);
        dialog_comm = dialog.findViewById(R.id.fin_commision);
        dialog_service = dialog.findViewById(R.id.fin_service);
        dialog_total = dialog.findViewById(R.id.total_fin);
    }

    //-------------------------------------------------------------------------------/
    public void serviceCost(final String servid) {
        // The request body carries the user id, entered amount and service id; the token goes in
        // the URL path instead.
        final JSONObject object = new JSONObject();
        try {
            object.put("usid", userID);
            object.put("Amount", amount);
            object.put("ServiceID", servid);

            final String url = "https://api.example//api/servicesapi/getserviceCost/" + token;
            // A dedicated queue with an SSL socket factory from SecureConnection is created per
            // call and stopped inside each callback, since it serves only this one request.
            final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    queue.stop();

                    try {
                        // A reply with a status field is treated as a failure: the missing-token
                        // text logs the user out, and any other status just hides progress. A
                        // reply without status makes getString throw, and the catch below is the
                        // normal path that reads the cost.
                        String st = response.getString("status");

                        if (st.equals("tookeen not found")) {
                            // Credentials are replaced with "x" and credit is reset to "0". Login
                            // then starts in a cleared task, so the user cannot navigate back
                            // here.
                            preferences = getSharedPreferences("userinfo", 0);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            progress.HideProgressDialog();
                            Intent i = new Intent(Financial_transaction.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else
                          progress.HideProgressDialog();

                    } catch (JSONException e) {

                        try {
                            // Example: amount "100" and Cost 2.5 give totalAmount 102.5; returns
                            // is shown as commission but not added to the total.
                            serviceCost = response.getDouble("Cost");
                            comission = response.getDouble("returns");
                            // amount comes straight from the text field, so a non-numeric entry
                            // throws NumberFormatException, which the catch below turns into a
                            // try-again message.
                            double a= Double.parseDouble(amount);
                            totalAmount = serviceCost + a;

                            // The dialog must be built before its views are written, because
                            // dialog_check assigns those view fields.
                            dialog_check();

                            dialog_comm.setText(comission + "");
                            dialog_service.setText(serviceCost + "");
                            dialog_total.setText(totalAmount + "");
                            diaolg_amont.setText(a+"");
                          progress.HideProgressDialog();
                            dialog.show();

                            // Confirming sends the payment for the same service id that priced it;
                            // the dialog stays open until pay gets a Done reply.
                            done_dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    pay(servid);
                                }
                            });

                            cancle_diaolg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            Log.e("** service id", servid);
                            Log.e("** service cost", serviceCost + "");
                            Log.e("** commision ", comission + "");
                            Log.e("** total amount", totalAmount + "");

                        } catch (JSONException | NumberFormatException e1) {
                            Log.e("** err json", e1.toString());
                           progress.HideProgressDialog();
                            Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                  progress.HideProgressDialog();
                    // The class is compared exactly, so only a plain TimeoutError gives the
                    // no-connection message; other errors get a generic retry prompt.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                    } else
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            });

            request.setShouldCache(false);
            // The timeout is 10 seconds. With -1 as the retry count Volley makes no second
            // attempt, and caching is off, so every lookup reaches the server.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0));
            queue.add(request);

        } catch (JSONException e) {
          progress.HideProgressDialog();
            e.printStackTrace();

        }
    }

    //-------------------------------------------------------------------------------/
    private void pay(String servid) {
      // Progress is shown again because serviceCost already hid it before displaying the dialog.
      progress.ShowProgressDialog(false);
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject object = new JSONObject();

        try {
            object.put("SecretKey", token);
            object.put("AgentId", userID);
            object.put("Mobile", phoneNum);
            // Amount is the computed total (cost plus entered amount), while ActualAmount is the
            // raw entered text, so the server receives both.
            object.put("Amount", totalAmount);
            object.put("Commission", comission);
            object.put("ServiceId", servid);
            object.put("ActualAmount", amount);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** errorJsonObject",e.getMessage());
          progress.HideProgressDialog();

        }

        final String url = "https://api.example//api/FinancialTransactions/Add";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                queue.stop();
                try {
                    // Both Response and Message must be present even on success: a missing Message
                    // throws before the Done check and ends in the try-again toast.
                    String response = object.getString("Response");
                    String message = object.getString("Message");
                    if (response.equals("Done")) {
                              progress.HideProgressDialog();
                              dialog.dismiss();
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                             // InvoiceId is stored before printing because both receipt layouts
                             // read operationID.
                             operationID = object.getString("InvoiceId");
                         // The preference read in assign chooses the receipt path: wireless prints
                         // immediately, while bluetooth first asks the user to pick a paired
                         // printer.
                         if (type_print.equals("wireless")) {
                             printReciept2();
                         }
                             else if (type_print.equals("bluetooth")) {
                             printProcess();
                         }

                    } else if (response.equals("Error")) {
                        // These two messages mean the stored agent or token is invalid, so the
                        // same logout as in serviceCost runs.
                        if (message.equals("Agent Not Found") || message.equals("Invalied SecretKey")) {
                         progress.HideProgressDialog();
                            preferences = getSharedPreferences("userinfo", 0);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(Financial_transaction.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else if (message.equals("NotEnoughtCreditMsg")) {
                            progress.HideProgressDialog();
                            Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notenough_credit), Toast.LENGTH_LONG).show();

                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(Financial_transaction.this, message, Toast.LENGTH_LONG).show();

                        }
                    } else {
                       // Any Response other than Done or Error is shown to the user as it arrived.
                       progress.HideProgressDialog();
                        Toast.makeText(Financial_transaction.this, response, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                 progress.HideProgressDialog();
                    Log.e("** error response", e.getMessage());
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();

                progress.HideProgressDialog();

                // ServerError gets its own message; as in serviceCost, matching is by exact class.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                else
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });

        request.setShouldCache(false);
        // Payment gets twice the cost lookup's timeout and, like it, no retry.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        queue.add(request);

    }

    //-------------------------------------------------------------------------------/
    private void loadLanguage() {
        // The stored code builds the Locale, which becomes the JVM default and is pushed into the
        // resource configuration so string lookups follow it.
        locale = new Locale(this.getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
    }

    ///---------------------------------------------------------------------------------------------------------------------------------------------------
    private String getLangCode() {

        // Reads key_lang from the lang preferences, defaulting to "ar" when none was saved.
        return this.getSharedPreferences("lang", 0).getString("key_lang","ar");
    }

    //===================================================================================
    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps the digits Western regardless of the app language, giving a
        // year-month-day string with a four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(date.getTime());
    }

    //-------------------------------------------------------------------------------/
    public String GetCurrentTime() {
        Date date = new Date();
        // Produces 24-hour hours and minutes, e.g. 14:05, again with Locale.US digits.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(date.getTime());
    }
    /**
     * Draws the Bluetooth receipt onto a 576-pixel-wide canvas and sends it as images through
     * mPrinter. It does nothing when no printer is set and returns "success" in every case.
     */
    public String printReciept() {
        final String dateval = GetCurrentDate();
        final String timeval = GetCurrentTime();
        int hh = 35;
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, this,R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint2();
            pg.drawText(120, 235, title.getText().toString());
            pg.initPaint();


            // Values go at x 5 on the left and their Arabic labels at about x 270 to 325 on the
            // right, with rows 35 pixels apart starting at y 285.
            pg.drawText(5, 285, phoneNum);
            pg.drawText(285, 285,ph);

            pg.drawText(5, 320, "" + amount);
            pg.drawText(270,320,"قيمة المبلغ");

            pg.drawText(5, 355, "" + serviceCost);
            pg.drawText(270, 355,"تكلفة الخدمة");

            pg.drawText(5, 390, ""+ totalAmount);
            pg.drawText(270, 390,"اجمالى التكلفة");
            // x tracks the next row's y; it starts at 425 and moves down an extra row only when an
            // operation id is printed.
            int x =425;

            if (!operationID.equals("null")) {
                pg.drawText(5, 425,operationID);
                pg.drawText(275, 425,"رقم العملية");
                x = x + 35;
            }

            pg.drawText(0,x,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            x = x + 35;
            pg.initPaint();

            pg.drawText(5, x, timeval);
            pg.drawText(325, x,time);
            x = x + hh;

            pg.drawText(5, x, dateval);
            pg.drawText(320, x,date);
            x = x + hh;

            pg.drawText(0,x,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            x = x + hh;

            pg.drawText(155,x,"خدمة العملاء");
            x = x + hh;

            // Trace: without an operation id the rows leave x at 600, and with one at 635, so this
            // check passes and the upper part is printed as one image. A new canvas then restarts
            // at y 35 for the contact lines.
            if (x >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                x = 35;
            }
            pg.drawText(125,x ,Info.Phone);
            x = x + hh;
            if (x >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                x = 35;
            }
            pg.drawText(90, x ,Info.Website);
            x = x + hh;
            // The three empty rows add blank space below the website before the final image is
            // printed.
            pg.drawText(100, x ,"");
            x = x + hh;
            pg.drawText(100, x,"");
            x = x + hh;
            pg.drawText(100, x ,"");
            x = x + hh;
            // Everything drawn since the last flush is printed here as the final image.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Prints the receipt as text lines on the built-in printer via p, then opens the Result
     * screen. It returns early, without opening Result, on no paper, a printer error or low
     * battery.
     */
    public String printReciept2() {

        try {
            // paper status: 0 no paper, 1 ready, 2 printer error
            int status = p.getPaperStatus();
            // No paper and a printer error both show the paid-done dialog instead of a receipt and
            // return before the Result screen is opened.
            if (status == 0) {
         PaidDone();
                return "No paper";
            }

            if (status == 2) {
                PaidDone();
                return "Printing error";
            }

            // A status outside 0, 1 and 2 skips printing entirely and falls through to the Result
            // screen.
            if (status == 1) {
                boolean voltageStatus = p.voltageCheck();
                // Low voltage returns with no dialog and no navigation, leaving the user on this
                // screen.
                if (!voltageStatus) {
                    return "Low baterry";
                }
                final String dateval = GetCurrentDate();
                final String timeval = GetCurrentTime();
                // The logo is printed first as an image, then each line as text; leading spaces in
                // the strings push the text to the right.
                printPhoto(R.drawable.logo_mobiwire2);
                p.printText("             "+title.getText().toString(), true);
                p.printText("رقم التليفون            "+phoneNum, true);
                p.printText("قيمة المبلغ : " + amount, true);
                p.printText("تكلفة الخدمة : "+serviceCost, true);
                p.printText("اجمالي التكلفة :"+totalAmount, true);
                if (!operationID.equals("null")) {
                    p.printText(" رقم العملية : "+operationID, true);
                }
                p.printText("--------------------------------", true);
                p.printText("الوقت                        "+timeval, true);
                p.printText("التاريخ                  "+dateval, true);
                p.printText("--------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // Phone and website are byte-reversed before printing, e.g. "abc" becomes "cba".
                p.printText("           "+reverse(Info.Phone), true);
                p.printText("         "+reverse(Info.Website), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);

            }

        }catch (Exception e){
         // Any failure while printing is logged and shows the paid-done dialog, yet execution
         // continues and still opens Result.
         Log.e("**err",e.toString());
         PaidDone();
        }

        // Result is started as the root of a new task with keyR "12", the same key the Bluetooth
        // disconnect case sends.
        Intent in = new Intent(Financial_transaction.this, Result.class);
        in.putExtra("keyR", "12");
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        return "success";
    }

    private AlertDialog alertDialog;
    /**
     * Shows a message with a single done button; back or outside taps cannot dismiss it, only that
     * button can. The dialog is kept in alertDialog, the same field printProcess uses for its
     * device picker.
     */
    public void Infodialog(String msg) {

        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(this);

        builder.setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Decodes a drawable to a Bitmap, converts it with Utils.decodeBitmap into printer command
     * bytes and prints it with the bitmap's width and height. A missing resource or any exception
     * is only logged, so the text receipt still prints.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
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
     * Reverses the bytes of the platform-default encoding of str and decodes them again; for
     * single-byte characters that is the character order reversed.
     */
    public String reverse(String str) {
        byte[] value = str.getBytes();
        byte[] temp = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            temp[i] = value[value.length - i - 1];
        }
        return new String(temp);
    }
    //---------------------------Printer------------------------------
    public void findEdits(ViewGroup view) {
        int childcount = view.getChildCount();
        for (int i = 0; i < childcount; i++) {
            final View v = view.getChildAt(i);
            //Recursive
            if (v instanceof ViewGroup)
                findEdits((ViewGroup) v);
            else if (v instanceof EditText)
                ((EditText) v).setText("");

        }
    }
    /**
     * Lists paired Bluetooth devices whose names pass the printer filter, offers them in a picker
     * and opens a connection to the chosen one. The outcome arrives as status codes in mHandler,
     * whose connected case prints the receipt.
     */
    public void printProcess()
    {
        progress.ShowProgressDialog(false);
        int bc=0;
        try
        {

            // If there is no adapter or the bonded set cannot be read, the exception is swallowed
            // and bc stays 0, which leads to the not-found dialog below.
            bAdapter=BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for(BluetoothDevice b : pairedDevices)
            {
                bDevice=b;
                // address is written for every paired device, matching or not, at the current bc
                // slot, so a later device can overwrite it.
                address[bc]=bDevice.getAddress();
                // A device is kept only if its trimmed name contains one of these substrings. A
                // device with a null name is skipped.
                if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy")||bDevice.getName().trim().contains("T12")||bDevice.getName().trim().contains("RM")||bDevice.getName().trim().contains("TIII")||bDevice.getName().trim().contains("AB")))
                {
                    name[bc] = bDevice.getName();
                    bD[bc] =bDevice;
                    bc++;
                }
                // The arrays hold ten entries, so collection stops at the tenth match to keep bc
                // in range.
                if(bc==10)
                    break;
            }
        }
        catch(Exception e)
        {
        }
        // With no match the user gets the not-found message and the paid-done dialog, and no
        // printer is opened.
        if(bc==0)
        {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            PaidDone();
            progress.HideProgressDialog();
            return;
        }
        // dialogList is sized to the match count so the picker shows only filled slots.
        dialogList=new String[bc];

        for(int finx=0;finx<bc;finx++)
        {
            dialogList[finx]=name[finx];

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the picker only hides progress; the payment has already succeeded and no
        // receipt is printed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();

            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try
                {

                    // Names in the picker already passed the same filter, so this check holds for
                    // every item listed.
                    if (name[which].contains("POS")||name[which].contains("Razy")||name[which].contains("T12")||name[which].contains("RM")||name[which].contains("TIII")||name[which].contains("AB"))
                    {

                        // The printer is set to the TIII type with GBK encoding and given mHandler
                        // before openConnection, so connection events reach the handler.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }

                }
                catch(Exception e)
                {
                    // Errors while creating or opening the printer are shown as a toast with the
                    // exception message.
                    Toast.makeText(Financial_transaction.this, e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    //-------------------------------------------------------------------------------/
    private void PaidDone() {
        // Tells the user the payment succeeded, with the wallet name in the title. The exit button
        // reopens the category screen with NEW_TASK and CLEAR_TOP.
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.Financial_transactions)+" " +title.getText())
                .setMessage(getResources().getString(R.string.paiddone))
                .setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Financial_transaction.this, Financial_transactions_category.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                });

        alertDialog.create();
        alertDialog.show();

    }
}
