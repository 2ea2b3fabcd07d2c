/*
 * Runs a bill inquiry and payment flow for a customer code, then prints a receipt. A click on the
 * inquiry button posts the code to the invoice endpoint, and a successful reply fills the amount
 * fields and opens a confirmation dialog. Confirming calls pay(), which sends those same fields
 * back. On success it prints either on the built-in printer through printReciept2 or, for the
 * "bluetooth" printer type, through a device picker, a BluetoothPrinter and the mHandler callbacks
 * that call printReciept. The inquiry must succeed before pay runs, because pay and both receipts
 * read the instance fields it sets. An "Invalied SecretKey" reply from either request overwrites
 * the stored credentials and opens Login.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
 * Keeps the bill's state in instance fields so the inquiry callback, the pay request and the two
 * receipt printers can share it without passing arguments.
 */
public class BTechBill extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText textCode;
    private Button btn_inquiry, done_dialog;
    private AlertDialog alertDialog;
    /**
     * progressDialog covers the inquiry and the Bluetooth printing path and also supplies the
     * error dialog (Diaolg_erro); progressPay only covers the pay request.
     */
    private progressDialog progressDialog, progressPay;
    private Dialog dialog;
    private SharedPreferences preferences;

    /**
     * serviceID is fixed and sent with both requests. Code is captured when the inquiry button is
     * clicked and reused by pay and both receipts. token and userID are loaded from preferences in
     * assign.
     */
    private String serviceID = "236", Code, token, userID;
    /**
     * These are filled as strings from the inquiry response, shown in the confirmation dialog,
     * sent back unchanged by pay and printed on the receipts.
     */
    private String AmountInServiceProvider, ServiceCost, Commission, EndUserPay;
    /**
     * operationID starts as "" and is replaced by the InvoiceId from a successful payment. type
     * picks the printer path, and header is the title line of the Bluetooth receipt.
     */
    private String CustomerName, operationID = "", type = "", header = "";
    /**
     * Stays null until the first successful inquiry; dialogShowServiceCost unboxes it and is only
     * called after it has been set.
     */
    private Boolean BalancePayable;
    /**
     * The label texts for the Bluetooth receipt. printReciept declares local date and time
     * variables that hide these two, so it reaches the labels through this.
     */
    private String centerName, ph, date, time, valueCh, totalach;
    /**
     * devices, address and name are parallel arrays of length 10 that printProcess fills using one
     * shared index.
     */
    private BluetoothDevice[] devices = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String address[] = new String[10];
    /**
     * Stays null until a device is picked in printProcess; printReciept draws nothing while it is
     * null.
     */
    private BluetoothPrinter mPrinter = null;
    private String name[] = new String[10];
    /**
     * The built-in printer used by printReciept2 and printPhoto.
     */
    Printer printer = Printer.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and its strings are inflated under the stored
        // language.
        loadLanguage();
        setContentView(R.layout.activity_btech_bill);
        // Must run before onClick, because the listeners are attached to views that init looks up.
        init();
        onClick();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbar_bTech);
        textCode = findViewById(R.id.codeBTeck);
        btn_inquiry = findViewById(R.id.enquiryBTech);
        assign();
    }

    private void assign(){
        // English gets the left arrow. Any other stored code, including the "ar" default, gets the
        // right arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // Missing keys fall back to "0". After an invalid-key reply the token and id hold "x"
        // instead.
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Defaults to "wireless". With any value other than "wireless" or "bluetooth", a
        // successful payment prints nothing and does not leave this screen.
        type = getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        // Fixed Arabic label texts that printReciept draws beside the values.
        date = "التاريخ";
        time = "الوقت";
        ph = "الكود";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "شركة المثال للدفع الالكترونى";
    }

    private void onClick(){
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check comes first, so an offline device gets the no-internet
                // toast even when the field is empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    if (textCode.getText().toString().isEmpty()) {
                        Toast.makeText(BTechBill.this,getResources().getString(R.string.fill_all_f),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The button stays unclickable until a response or error arrives. Every
                        // callback path below makes it clickable again, so a second inquiry cannot
                        // start while one is pending.
                        btn_inquiry.setClickable(false);
                        progressDialog = new progressDialog(BTechBill.this);
                        progressDialog.ShowProgressDialog(true);
                        // The code is read once here, so editing the field afterwards does not
                        // change what pay sends.
                        Code = textCode.getText().toString();
                        inquiry();
                    }
                }else
                    Toast.makeText(BTechBill.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation clears the task and starts the category screen fresh instead of
                // finishing this activity.
                Intent intent = new Intent(BTechBill.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Each call builds its own RequestQueue on the project's SSL socket factory, posts one JSON
     * body and stops the queue in whichever callback runs.
     */
    private void inquiry() {
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", serviceID);
            // The entered code goes under the key "Phone", next to the agent id, secret key and
            // service id.
            params.put("Phone", Code);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments-service.example//api/v2/InqueryMobServices/GetInvoce", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue exists for this single request, so it is stopped as soon as
                        // the request completes.
                        queue.stop();
                        try {
                            btn_inquiry.setClickable(true);
                            progressDialog.HideProgressDialog();
                            Log.e("** response inquiry", response.toString());
                            // getString throws when a key is missing, which lands in the catch
                            // below with a try-again toast.
                            String Status = response.getString("Response");
                            String MSG = response.getString("Message");

                            // Only "Success" and "Error" are handled. For any other status the
                            // button and progress were already reset above, so nothing more
                            // happens.
                            if (Status.equals("Success")) {
                                // All six keys must be present. If one is missing, the catch runs
                                // and no dialog opens, though the fields read before it keep their
                                // new values.
                                AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                EndUserPay = response.getString("EndUserPay");
                                CustomerName = response.getString("CustomerName");
                                BalancePayable = response.getBoolean("BalancePayable");

                                dialogShowServiceCost();
                            } else if (Status.equals("Error")) {
                                // The match on the server message is exact. On a match the token
                                // and id become "x" and credit becomes "0", and Login starts in a
                                // cleared task.
                                if(MSG.equals("Invalied SecretKey")){
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent intent = new Intent(BTechBill.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }else
                                    Toast.makeText(BTechBill.this, MSG, Toast.LENGTH_LONG).show();
                                // Runs after both branches; in the invalid-key case Login has
                                // already been started.
                                btn_inquiry.setClickable(true);
                                progressDialog.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btn_inquiry.setClickable(true);
                            progressDialog.HideProgressDialog();
                            Log.e("** err Json", e.toString());
                            Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                btn_inquiry.setClickable(true);
                progressDialog.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                // The exact-class comparison means subclasses of TimeoutError or ServerError get
                // the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // Sets a 30 s timeout. With a retry count of -1, DefaultRetryPolicy allows no further
        // attempt, so a timed-out inquiry is not resent.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        queue.add(objectRequest);
    }

    /**
     * Builds a new confirmation dialog on each successful inquiry and replaces the dialog and
     * done_dialog fields.
     */
    private void dialogShowServiceCost() {
        dialog = new Dialog(BTechBill.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);

        done_dialog = dialog.findViewById(R.id.yes_fin);
        Button cancel_dialog = dialog.findViewById(R.id.no_fin);
        TextView fin_amount = dialog.findViewById(R.id.fin_amount);
        TextView fin_commission = dialog.findViewById(R.id.fin_commision);
        TextView fin_servicecost = dialog.findViewById(R.id.fin_service);
        TextView fin_total = dialog.findViewById(R.id.total_fin);
        TextView fin_Name = dialog.findViewById(R.id.customerName);

        // The server's strings are shown as they arrive, with no number formatting.
        fin_commission.setText(Commission);
        fin_servicecost.setText(ServiceCost);
        fin_total.setText(EndUserPay);
        fin_amount.setText(AmountInServiceProvider);
        fin_Name.setText(CustomerName);
        fin_Name.setVisibility(View.VISIBLE);

        dialog.show();

        // When BalancePayable is false, the confirm button is hidden and the cancel button is
        // relabelled as not enough credit, so closing the dialog is the only choice left.
        if (BalancePayable)
            done_dialog.setVisibility(View.VISIBLE);
        else {
            done_dialog.setVisibility(View.GONE);
            cancel_dialog.setText(getResources().getString(R.string.notenough_credit));
        }

        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes the dialog. The inquiry fields stay set until the next
                // inquiry overwrites them.
                dialog.dismiss();
            }
        });
        done_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    // Confirm stays unclickable until pay's reply. It is made clickable again on
                    // every failure path except the invalid-key logout, and stays disabled after a
                    // successful payment.
                    done_dialog.setClickable(false);
                    progressPay = new progressDialog(BTechBill.this);
                    progressPay.ShowProgressDialog(false);
                    pay();
                }else
                    Toast.makeText(BTechBill.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the same single-request queue pattern as inquiry. The body combines the last inquiry's
     * results with the code captured at click time.
     */
    private void pay() {
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", serviceID);
            // Every value here comes from the last successful inquiry or from Code; nothing is
            // read from the screen again.
            params.put("CustomerPhone", CustomerName);
            params.put("AmountInServiceProvider", AmountInServiceProvider);
            params.put("ActualAmount", EndUserPay);
            params.put("Commission", Commission);
            params.put("Phone", Code);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }

        JsonObjectRequest objectRequest1 = new JsonObjectRequest(Request.Method.POST,
                "https://payments-service.example//api/PaymentMobServices/PayInvoice", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            Log.e("** response pay", response.toString());
                            String Status = response.getString("Response");

                            // On success the pay progress is hidden, a paid toast is shown and the
                            // invoice id is stored before printing starts, because both receipts
                            // read operationID.
                            if (Status.equals("Success")) {
                                progressPay.HideProgressDialog();
                                Toast.makeText(BTechBill.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // On Android, getString on a JSON null returns the text "null", so
                                // a null InvoiceId makes operationID equal "null" and both
                                // receipts leave out the operation line.
                                operationID = response.getString("InvoiceId");
                                // "wireless" prints on the built-in printer, which then opens
                                // Result. "bluetooth" opens the device picker instead.
                                if(type.equals("wireless"))
                                    printReciept2();
                                else if(type.equals("bluetooth"))
                                    printProcess();
                            } else if (Status.equals("Error")) {
                                String MSG = response.getString("Message");
                                // Handled the same way as in inquiry: credentials are overwritten
                                // and Login starts in a cleared task.
                                if(MSG.equals("Invalied SecretKey")){
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    progressPay.HideProgressDialog();
                                    Intent intent = new Intent(BTechBill.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(BTechBill.this, MSG, Toast.LENGTH_SHORT).show();
                                    done_dialog.setClickable(true);
                                    progressPay.HideProgressDialog();
                                }
                            } else {
                                done_dialog.setClickable(true);
                                progressPay.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.HideProgressDialog();
                            done_dialog.setClickable(true);
                            progressPay.HideProgressDialog();
                            Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                done_dialog.setClickable(true);
                progressPay.HideProgressDialog();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // Sets a 60 s timeout and no retries, so Volley does not resend the payment after a
        // timeout.
        objectRequest1.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0f));
        queue.add(objectRequest1);
    }

    /**
     * Sets both the JVM default locale and the resource configuration, so later string lookups and
     * layout inflation use the stored language.
     */
    private void loadLanguage() {
        Locale local = new Locale(getLangCode());
        Locale.setDefault(local);
        Configuration configuration = new Configuration();
        configuration.locale = local;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return prefs.getString("key_lang", "ar");
    }

    /**
     * Prints on the built-in printer according to its paper status: 0 shows the error dialog and
     * returns, 1 prints, and 2 shows the error dialog and returns. Any other status skips printing
     * and goes on to Result. The returned text names the branch taken.
     */
    private String printReciept2() {
        try {
            int status = printer.getPaperStatus();
            if (status == 0) {
                progressDialog.Diaolg_erro(BTechBill.this);
                return "No paper";
            }
            if (status == 1) {
                // A failed voltage check returns before printing, without a dialog and without
                // opening Result.
                if (printer.voltageCheck() == false) {
                    return "Low baterry";
                }
                // The date and time come from the device clock when printing starts.
                String mm = GetCurrentDate();
                String nn = GetCurrentTime();
                // The logo is printed first, then the title and the value lines.
                printPhoto(R.drawable.logo_mobiwire2);
                printer.printText("         " + "فاتورة بي تك", true);
                printer.printText("الكود  : " + Code);
                printer.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                printer.printText(" اجمالي التكلفة : " + EndUserPay, true);
                // The operation line is left out only when operationID is the text "null". The
                // empty starting value still prints an empty number.
                if (!operationID.equals("null"))
                    printer.printText(" رقم العملية : " + operationID, true);
                printer.printText("-------------------------------", true);
                printer.printText("الوقت                       " + nn, true);
                printer.printText("التاريخ                 " + mm, true);
                printer.printText("اسم المركز : " + centerName, true);
                printer.printText("-------------------------------", true);
                printer.printText("             خدمة العملاء", true);
                // Info.Phone and Info.Website are printed byte-reversed through reverse().
                printer.printText("           " + reverse(Info.Phone), true);
                printer.printText("         " + reverse(Info.Website), true);
                // Three empty lines end the receipt with blank space after the text.
                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);
            } else if (status == 2) {
                progressDialog.Diaolg_erro(this);
                return "Printing error";
            }

        } catch (Exception e) {
            // Any exception shows the error dialog, after which the method still opens Result.
            progressDialog.Diaolg_erro(BTechBill.this);
            Log.e("**err", e.toString());
        }
        // Result is reached after a normal print, after an exception, or for an unrecognised paper
        // status, always with the same fixed extras.
        Intent intent = new Intent(BTechBill.this, Result.class);
        intent.putExtra("keyR", "234");
        intent.putExtra("typeR", "فاتورة بي تك");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        return "success";
    }

    /**
     * Formats with a four-digit year and two-digit month and day in US locale, so the digits are
     * Latin whatever the app language is.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat, Locale.US);
        return simpleDateFormat.format(date.getTime());
    }

    /**
     * Uses a 24-hour clock, so a quarter past two in the afternoon prints as 14:15.
     */
    public String GetCurrentTime() {
        Date date = new Date();
        String strDateFormat = "HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat, Locale.US);
        return simpleDateFormat.format(date.getTime());
    }
    /**
     * Reverses the bytes of the platform-default encoding rather than the characters. For
     * single-byte text such as "123" the result is "321".
     */
    public String reverse(String s0) {
        byte[] s1 = s0.getBytes();
        byte[] s2 = new byte[s1.length];
        for (int i = 0; i < s1.length; i++) {
            s2[i] = s1[s1.length - i - 1];
        }
        return new String(s2);
    }

    /**
     * Decodes the drawable resource, converts it to printer command bytes with Utils.decodeBitmap
     * and sends them along with the bitmap's pixel width and height.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                printer.printImage(command, w, h);
            } else {
                // A resource that cannot be decoded is only logged, so the receipt text still
                // prints without the logo.
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Reuses progressDialog, collects up to 10 bonded devices whose names contain one of six
     * markers and lists them in a picker. Choosing one opens a connection, and mHandler carries
     * the flow on from there.
     */
    public void printProcess() {
        progressDialog.ShowProgressDialog(false);
        // Serves as both the next free slot and the number of matching devices found so far.
        int countpairedDevices = 0;

        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice pairedDev : pairedDevice) {
                // keep only paired devices whose name matches a supported printer
                address[countpairedDevices] = pairedDev.getAddress();
                if (pairedDev.getName() != null && (pairedDev.getName().trim().contains("POS") || pairedDev.getName().trim().contains("Razy") ||
                        pairedDev.getName().trim().contains("T12") || pairedDev.getName().trim().contains("RM") ||
                        pairedDev.getName().trim().contains("TIII") || pairedDev.getName().trim().contains("AB"))) {
                    name[countpairedDevices] = pairedDev.getName();
                    devices[countpairedDevices] = pairedDev;
                    countpairedDevices++;
                }
                // The cap keeps the index inside the 10-slot arrays. With 12 matching printers,
                // only the first 10 from the bonded set are offered.
                if (countpairedDevices == 10)
                    break;
            }
        } catch (Exception e) {
            // A null adapter lands here. The picker still opens if
            // any printers were stored before the failure.
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(BTechBill.this);
        }
        // Covers both the case where no bonded device matched and an exception raised before the
        // first match.
        if (countpairedDevices == 0)//check if empty
        {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
            return;
        }
        // Copies only the filled slots, so the picker index id points directly into name and
        // devices.
        CharSequence mDevicesName[] = new CharSequence[countpairedDevices];//names shown in the picker
        for (int i = 0; i < countpairedDevices; i++)
            mDevicesName[i] = name[i];

        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the picker only hides the progress: nothing prints and the screen stays open.
        alertBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                progressDialog.HideProgressDialog();
            }
        });
        alertBox.setItems(mDevicesName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    if (name[id].contains("POS") || name[id].contains("Razy") ||
                            name[id].contains("T12") || name[id].contains("RM") ||
                            name[id].contains("TIII") || name[id].contains("AB")) {
                        // The printer is set to the TIII type with GBK encoding, and mHandler is
                        // registered before openConnection so its cases can react to the
                        // connection.
                        mPrinter = new BluetoothPrinter(devices[id]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }
                } catch (Exception e) {
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(BTechBill.this);
                }
            }
        });
        alertDialog = alertBox.create();
        alertDialog.show();

    }

    /**
     * Shows a message that can only be closed with its button. Pressing it also shows
     * progressDialog's error dialog. The builder result replaces the alertDialog field.
     */
    public void Infodialog(String info) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(info);
        builder1.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(BTechBill.this);
                    }
                });
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so its cases can show toasts and start activities.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100://连接打印机通知
                    Toast.makeText(BTechBill.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 102:// connection failed
                    Toast.makeText(BTechBill.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A failed connection hides the progress, shows the error dialog and finishes
                    // this activity.
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(BTechBill.this);
                    finish();
                    break;
                case 101://打印机已连接通知
                    try{
                        Toast.makeText(BTechBill.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Draws and sends the receipt. If that throws, the catch closes the
                        // connection and hides the progress.
                        printReciept();
                        // The connection is closed and the code field cleared 10 s later. The
                        // wait is posted, so the screen keeps responding meanwhile.
                        postDelayed(() -> {
                            if (mPrinter != null)
                                mPrinter.closeConnection();
                            // Walks the whole decor view and empties every EditText, which clears
                            // the code field.
                            findEdits((ViewGroup)getWindow().getDecorView());
                        }, 10000);
                    }catch (Exception e){
                        mPrinter.closeConnection();
                        progressDialog.HideProgressDialog();
                    }
                    break;
                case 103:// connection lost
                    Toast.makeText(BTechBill.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A dropped connection leads to the Result screen. With the delayed close
                    // above, this is also how the printed Bluetooth flow finishes.
                    Intent intent = new Intent(BTechBill.this, Result.class);
                    intent.putExtra("keyR","234");
                    intent.putExtra("typeR","فاتورة بي تك");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The progress is hidden after Result has been started.
                    progressDialog.HideProgressDialog();
                    break;
            }
        }
    };


    /**
     * Goes depth-first through the view tree, descending into every ViewGroup and emptying every
     * EditText it finds.
     */
    public void findEdits(ViewGroup view) {
        View v = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            v = view.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                ((EditText) v).setText("");
            }
        }
    }

    /**
     * Draws the receipt on a 576-pixel-wide PrintGraphics canvas. Values go at x=5 and labels near
     * x=250–325, while h is the baseline, moved down about 35 per row. When h reaches 410, the
     * canvas is sent and a new one is started. Returns "success" even when mPrinter is null and
     * nothing was drawn.
     */
    public String printReciept() {

        // These locals hide the date and time label fields, which is why the labels are reached
        // through this.
        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if (mPrinter != null) {
            PrintGraphics pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            // w is half the canvas width and w1 moves it left by half the logo width. drawImage
            // then uses half of w1. With a 288 half-width and a 200-pixel logo, w1=188 and x=94.
            int w = pg.getWidth() / 2;
            Drawable myDrawable;

            myDrawable = getResources().getDrawable(R.drawable.logo_blutooth);
            // The first baseline is half the logo height plus 15, then 105 more for the header. A
            // 120-pixel logo gives 60+15+105=180.
            int h = ((myDrawable.getIntrinsicHeight() / 2) + 15);

            int w1 = (w - (myDrawable.getIntrinsicWidth() / 2));


            pg.drawImage((w1) / 2, 0f, this, R.drawable.logo_blutooth);
            h = h + 105;
            pg.initPaint2();
            pg.drawText(110f, h, header);
            h = h + 30;
            pg.drawText(110f, h, "فاتورة بي تك");
            h = h + 40;
            pg.initPaint();

            pg.drawText(5f, h, Code);
            pg.drawText(285f, h, ph);
            h = h + 35;
            pg.drawText(5f, h, AmountInServiceProvider);
            pg.drawText(280f, h, valueCh);
            h = h + 35;
            pg.drawText(5f, h, EndUserPay + "");
            pg.drawText(270f, h, totalach);
            h = h + 35;
            // Without an operation id this row is skipped, so every later row sits 35 pixels
            // higher.
            if (!operationID.equals("null")) {
                pg.drawText(5f, h, operationID);
                pg.drawText(275f, h, "رقم العملية");
                h = h + 35;
            }

            pg.drawText(0, h, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            h = h + 35;
            pg.initPaint();
            pg.drawText(5f, h, time);
            pg.drawText(325f, h, this.time);
            h = h + 35;
            pg.drawText(5f, h, date);
            pg.drawText(320f, h, this.date);
            h = h + 35;
            pg.drawText(5f, h, centerName);
            pg.drawText(250f, h, "اسم المركز : ");
            h = h + 35;
            pg.drawText(0, h, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            h = h + 35;
            pg.drawText(150f, h, "خدمة العملاء");
            h = h + 35;
            // a full canvas is printed and a new one started
            if (h < 410) {
                pg.drawText(125f, h, Info.Phone);
                h = h + 35;
            } else {
                mPrinter.printImage(pg.getCanvasImage());
                PrintGraphics pg2 = new PrintGraphics();
                pg2.initCanvas(576);
                pg2.initPaint();
                pg = pg2;
                h = 35;
                pg.drawText(125f, h, Info.Phone);
                h = h + 35;
            }
            // The same 410 limit is checked again before the website row; after the else branch
            // above, h is 70 and no flush happens.
            if (h >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                PrintGraphics pg2 = new PrintGraphics();
                pg2.initCanvas(576);
                pg2.initPaint();
                pg = pg2;
                h = 35;
            }
            pg.drawText(90f, h, Info.Website);
            h = h + 35;
            pg.drawText(100f, h, "");
            h = h + 35;
            pg.drawText(100f, h, "");
            h = h + 35;
            pg.drawText(100f, h, "");

            // Sends the last canvas, which holds every row drawn since the most recent flush.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

}
