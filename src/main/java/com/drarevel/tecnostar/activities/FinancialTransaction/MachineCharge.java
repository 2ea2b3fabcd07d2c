/*
 * Runs the machine top-up screen: the user enters a machine number, machine type, amount and
 * optional notes, asks the server for the service cost, confirms the total in a dialog, and then
 * sends the payment. The enquiry click copies the inputs into fields, serviceCost reads the cost
 * reply and builds the confirmation dialog, and the confirm button calls pay, which reuses those
 * fields plus the commission and total from the enquiry. After a payment reply of "Done", a stored
 * preference picks the receipt path: the built-in printer singleton, or a paired Bluetooth printer
 * whose connection events arrive through mHandler. Both print paths end by opening the Result
 * screen, and an invalid-login reply from either request clears the stored login and opens Login.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MachineCharge extends AppCompatActivity {
    Toolbar toolbar;
    EditText editTextValue, editTextNumMachine, editTextTypeMachine, editTextNotes;
    Button btnEnquiry;

    TextView textMachineTitle;

    /**
     * Filled from the cost reply in serviceCost and read by pay, so pay is only reached through a
     * successful enquiry that has set all three.
     */
    Double serviceCost, comission, totalAmount;
    progressDialog progressDialog, progressEnq, progressPay;

    /**
     * ServiceID is chosen once in assign from the intent extra; the other strings are copied from
     * the fields on each enquiry click, so edits made after the click are not sent until the
     * button is pressed again.
     */
    String ServiceID = "";
    String amount = "";
    String machineNumber = "", userID, token;
    String machineType = "";
    String notes = "";

    /**
     * date and time hold fixed Arabic labels set in assign; printReciept declares locals with the
     * same names for the current values and reaches these labels through this.
     */
    String centerName, time, date, type_print;

    RequestQueue requestQueue;
    SharedPreferences preferences;

    Button done_dialog, cancle_diaolg;
    Dialog dialog;
    TextView diaolg_amont, dialog_total, dialog_service, dialog_comm;

    /**
     * header is never reassigned in this class, so printReciept draws the empty string it starts
     * with.
     */
    String totalach, header = "", valueCh, ph;
    private BluetoothAdapter bAdapter;
    /**
     * Parallel arrays of ten slots filled by printProcess: bD[i] and name[i] describe the same
     * matching paired device, and the picker's item index selects from both.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private BluetoothDevice bDevice;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private String[] dialogList;
    private AlertDialog alertDialog;
    Locale locale;
    private PrintGraphics pg;
    /**
     * Singleton for the built-in printer, used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Set from "InvoiceId" on a successful payment; both receipts skip the operation line when it
     * is the text "null", which org.json's getString returns for a JSON null value.
     */
    String operationID = "";
    String machineName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout already takes its strings from the
        // saved locale.
        loadLanguage();
        setContentView(R.layout.activity_machine_charge);
        // init finds the views that onClick then attaches listeners to, so this order is required.
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps it from dispatching queued requests once the screen is
        // destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_fawry);
        editTextNotes = (EditText) findViewById(R.id.notesMachine);
        editTextNumMachine = (EditText) findViewById(R.id.numMachine);
        editTextTypeMachine = (EditText) findViewById(R.id.typeMachine);
        editTextValue = (EditText) findViewById(R.id.valueMachine);
        btnEnquiry = (Button) findViewById(R.id.enquiryFawry);

        textMachineTitle = (TextView) findViewById(R.id.machineTitle);

        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        progressEnq = new progressDialog(this);
        progressPay = new progressDialog(this);
        // Every request from this screen goes through this queue, whose HurlStack uses the socket
        // factory from SecureConnection and no URL rewriter.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Each value falls back to "0" when nothing is stored under its key.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        date = "التاريخ";
        time = "الوقت";

        SharedPreferences sharedPreferencesPrinter = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless"; after a payment, a value that is neither "wireless" nor
        // "bluetooth" prints nothing.
        type_print = sharedPreferencesPrinter.getString("printerType", "wireless");

        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        Intent intent = getIntent();
        // machineName is also printed as the receipt heading; only the two literal values checked
        // below set ServiceID and the title, so any other extra leaves ServiceID empty and the
        // layout's title in place.
        machineName = intent.getStringExtra("typeMachine");

        if (machineName.equals("fawry")) {
            ServiceID = "164";
            textMachineTitle.setText(getResources().getString(R.string.machineFawry));
        } else if (machineName.equals("aman")) {
            ServiceID = "204";
            textMachineTitle.setText(getResources().getString(R.string.machineAman));
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation restarts the category screen as a new task and clears the stack,
                // instead of finishing this activity.
                Intent intent = new Intent(MachineCharge.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before validation, so an offline user sees the network
                // toast even with empty fields.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Notes are optional; the other three fields only need to be non-empty, so
                    // text made of spaces passes and a non-numeric amount fails later when
                    // serviceCost parses it.
                    if (editTextNumMachine.getText().toString().isEmpty() || editTextTypeMachine.getText().toString().isEmpty() ||
                            editTextValue.getText().toString().isEmpty()) {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    } else {
                        progressEnq.ShowProgressDialog(true);
                        amount = editTextValue.getText().toString();
                        machineNumber = editTextNumMachine.getText().toString();
                        machineType = editTextTypeMachine.getText().toString();
                        notes = editTextNotes.getText().toString();

                        serviceCost(ServiceID);
                    }
                } else {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }

            }

        });

    }

    /**
     * Posts the user id, amount and service id to the cost endpoint with the token in the URL
     * path; the reply either reports a status or carries the cost details, and only the latter
     * leads to the confirmation dialog.
     */
    public void serviceCost(final String ServiceId) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid", userID);
            jsonObject.put("Amount", amount);
            jsonObject.put("ServiceID", ServiceId);
            Log.e("** json object", jsonObject.toString());

            String url = "https://payments.example//api/servicesapi/getserviceCost/" + token;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getString throws JSONException when the reply has no "status" key, which
                        // sends control to the catch below, where the reply is read as cost
                        // details.
                        String status = response.getString("status");
                        // This status clears the stored login (token and id to "x", credit to "0")
                        // and opens Login on a cleared task; any other status only hides the
                        // progress dialog without a message.
                        if (status.equals("tookeen not found")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progressEnq.HideProgressDialog();
                            Intent intent = new Intent(MachineCharge.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            progressEnq.HideProgressDialog();
                        }
                    } catch (JSONException e) {
                        // a response without "status" carries the cost details
                        try {
                            // Both keys must hold numbers and amount must parse as a double;
                            // otherwise the inner catch shows the retry toast. Example: Cost 5.0
                            // and amount "100" give totalAmount 105.0, shown as "105.0" because
                            // the doubles are concatenated as text.
                            serviceCost = response.getDouble("Cost");
                            comission = response.getDouble("returns");

                            double Amount = Double.parseDouble(amount);
                            totalAmount = serviceCost+Amount;

                            // dialog_check creates a new Dialog and its views, so it must run
                            // before the setText calls; each enquiry builds a fresh dialog and
                            // attaches fresh listeners.
                            dialog_check();

                            dialog_comm.setText(comission + "");
                            dialog_service.setText(serviceCost + "");
                            dialog_total.setText(totalAmount + "");
                            diaolg_amont.setText(Amount + "");

                            progressEnq.HideProgressDialog();

                            dialog.show();

                            done_dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (AppStatus.getInstance(MachineCharge.this.getApplicationContext()).isOnline()) {

                                        // Disabling the confirm button stops a second tap from
                                        // sending a second payment while pay is running; the next
                                        // enquiry's new dialog starts clickable.
                                        done_dialog.setClickable(false);
                                        progressPay.ShowProgressDialog(false);
                                        pay();
                                    } else {
                                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                            cancle_diaolg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                        } catch (JSONException | NumberFormatException e1) {
                            Log.e("** err json", e1.toString());
                            progressEnq.HideProgressDialog();
                            Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("** err", error.toString());
                    progressEnq.HideProgressDialog();
                    // The class is compared exactly, so only a TimeoutError itself gets the "not
                    // connected" message; every other error gets the generic retry text.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });
            request.setShouldCache(false);
            // 10 s timeout with a negative retry count and zero backoff, so Volley reports the
            // first timeout without retrying; caching is off so each enquiry reaches the server.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0f));
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Hides the progress dialog so the screen is not left blocked if the body cannot be
            // built.
            progressEnq.HideProgressDialog();
        }

    }
    /**
     * Builds the untitled confirmation dialog and rebinds the button and text-view fields to its
     * views; callers fill and show it afterwards.
     */
    private void dialog_check() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);

        done_dialog = (Button) dialog.findViewById(R.id.yes_fin);
        cancle_diaolg = (Button) dialog.findViewById(R.id.no_fin);

        diaolg_amont = (TextView) dialog.findViewById(R.id.fin_amount);
        dialog_comm = (TextView) dialog.findViewById(R.id.fin_commision);
        dialog_service = (TextView) dialog.findViewById(R.id.fin_service);
        dialog_total = (TextView) dialog.findViewById(R.id.total_fin);
    }

    /**
     * Sends the payment using values from the last enquiry: the token as SecretKey in the body,
     * commission and total as the text of their doubles (for example "105.0"), and every key name
     * exactly as written.
     */
    private void pay() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("MachineNumber", machineNumber);
            jsonObject.put("Amount", amount);
            jsonObject.put("Commission", comission+"");
            jsonObject.put("MachineTybe", machineType);
            jsonObject.put("ActualAmount", totalAmount+"");
            jsonObject.put("Note", notes);
            jsonObject.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://payments.example//api/FinancialTransactions/MachineManager",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String status, message;
                        Log.e("** response", response.toString());
                        try {
                            // Both keys are required; if either is missing, the catch below
                            // cancels the dialog and shows the retry toast.
                            status = response.getString("Response");
                            message = response.getString("Message");

                            if (status.equals("Done")) {
                                Toast.makeText(MachineCharge.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progressPay.HideProgressDialog();
                                // The confirmation dialog is closed before printing starts; a
                                // reply without "InvoiceId" goes to the catch after the success
                                // toast has already shown.
                                dialog.cancel();
                                done_dialog.setClickable(true);
                                operationID = response.getString("InvoiceId");

                                // The stored printer type picks the receipt path; pay ignores the
                                // text that printReciept2 returns.
                                if (type_print.equals("wireless")) {
                                    printReciept2();
                                } else if (type_print.equals("bluetooth")) {
                                    printProcess();
                                }
                            } else if (status.equals("Error")) {
                                // These two messages are handled as an invalid login, with the
                                // same logout as in serviceCost; any other error message is shown
                                // to the user as it comes.
                                if (message.equals("Agent Not Found") || message.equals("Invalied SecretKey")) {
                                    progressPay.HideProgressDialog();
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(MachineCharge.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MachineCharge.this, message, Toast.LENGTH_LONG).show();
                                }
                                dialog.cancel();
                            } else {
                                dialog.cancel();
                            }
                            // The progress dialog is hidden on every reply that parses. A parse
                            // failure leaves it to the catch below, which hides it as well.
                            progressPay.HideProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.cancel();
                            Log.e("** err json", e.toString());
                            progressPay.HideProgressDialog();
                            Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                progressPay.HideProgressDialog();
                dialog.cancel();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }
        );
        // 20 s timeout with no retries, so the payment request is sent only once by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(request);
    }

    /**
     * Sets the JVM default locale and the resource configuration from the saved language code,
     * which defaults to "ar".
     */
    private void loadLanguage() {
        String langcode = getLangCode();
        locale = new Locale(langcode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = sharedPreferences.getString("key_lang", "ar");
        return langCode;
    }

    public String GetCurrentDate() {
        Date currentTime = new Date();
        // Locale.US keeps the digits Western even after loadLanguage has set an Arabic default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(currentTime.getTime());
    }

    public String GetCurrentTime() {
        Date currentTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        return df.format(currentTime.getTime());
    }

    /**
     * Prints on the built-in printer according to its paper status: 0 and 2 show the error dialog
     * and return without navigating, and 1 prints only if the voltage check passes. Any other
     * status, a completed print, or an exception (after the error dialog) opens Result; a failed
     * voltage check returns "Low baterry" and stays on this screen.
     */
    private String printReciept2() {
        try {
            int paperStatus = p.getPaperStatus();

            switch (paperStatus) {
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";

                case 1:
                    boolean batteryStatus = p.voltageCheck();
                    if (batteryStatus) {
                        String Date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // This local shadows the name array field and holds the machine type from
                        // the intent.
                        String name = machineName;

                        printPhoto(R.drawable.logo_mobiwire2);
                        p.printText("         " + name, true);
                        p.printText(" رقم الماكينة : " + machineNumber, true);
                        p.printText(" المبلغ : " + amount, true);
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + Date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Phone and website are printed through reverse, which flips their byte
                        // order.
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);
                        // Three empty lines end the receipt.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }

        Intent intent = new Intent(MachineCharge.this, Result.class);
        // keyR is always "164" here, whatever service was paid.
        intent.putExtra("keyR", "164");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Reverses the bytes of a's default-charset encoding and decodes them again; for ASCII text
     * this reverses the characters, so "123" becomes "321". a must not be null.
     */
    public String reverse(String a) {
        byte[] b = a.getBytes();
        byte[] b1 = new byte[b.length];
        int x = b.length;
        for (int i = 0; i < b.length; i++) {
            b1[i] = b[x - i - 1];
        }
        return new String(b1);

    }

    /**
     * Decodes the drawable resource, converts it with Utils.decodeBitmap and sends it with width
     * before height; a resource that does not decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bp = BitmapFactory.decodeResource(getResources(), img);
            if (bp != null) {
                byte[] data = Utils.decodeBitmap(bp);
                int n = bp.getHeight();
                int n2 = bp.getWidth();
                p.printImage(data, n2, n);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }

    }


    /**
     * Collects up to ten paired devices whose names contain one of the listed substrings and
     * offers them in a picker; choosing one opens a BluetoothPrinter whose connection events go to
     * mHandler. With no Bluetooth adapter, getDefaultAdapter returns null, the loop throws, the
     * catch shows the error dialog, and i stays 0, so the "no paired devices" dialog follows.
     */
    public void printProcess() {
        progressDialog.ShowProgressDialog(false);
        int i = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice bluetoothDevice : bAdapter
                    .getBondedDevices()) {
                this.bDevice = bluetoothDevice;
                address[i] = bDevice.getAddress();
                if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB"))) {
                    this.name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                }
                // Stopping at ten keeps i inside the ten-slot arrays.
                if (i == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(this);
        }
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        } else {
            // The picker lists only the first i names, so item positions line up with bD and name.
            dialogList = new String[i];
            for (i = 0; i < this.dialogList.length; i++) {
                this.dialogList[i] = this.name[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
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
                        if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM")
                                || name[which].contains("TIII") || name[which].contains("AB")) {
                            // Each selected device is set up with the TIII print type, GBK
                            // encoding and mHandler before the connection opens; the outcome
                            // arrives later as a message, not as a return value.
                            mPrinter = new BluetoothPrinter(bD[which]);

                            mPrinter.setCurrentPrintType(PrinterType.TIII);

                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }

                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(MachineCharge.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }


    /**
     * Shows a message that can only be closed with its button, which then shows the error dialog
     * from progressDialog.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progressDialog.Diaolg_erro(MachineCharge.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Created while the activity is constructed, so its messages run on the UI thread; codes 100
     * to 103 report connecting, connected, failed and disconnected states of the Bluetooth
     * printer.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(MachineCharge.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(MachineCharge.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is drawn and sent as soon as the connection is reported.
                        printReciept();
                        // The connection is closed only after a 10 s pause, posted to the
                        // handler so the screen keeps responding meanwhile.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();
                            }
                            // After the pause, every EditText on the screen is cleared for the
                            // next entry.
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception e) {
                        mPrinter.closeConnection();
                        progressDialog.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(MachineCharge.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(MachineCharge.this);
                    // A failed connection closes this screen.
                    finish();
                    break;
                case 103:
                    Toast.makeText(MachineCharge.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A dropped connection opens Result with the same fixed keyR as the wireless
                    // path.
                    Intent intent = new Intent(MachineCharge.this, Result.class);
                    intent.putExtra("keyR", "164");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Walks the view tree depth-first and clears every EditText, including notes; other leaf views
     * are left unchanged.
     */
    public void findEdits(final ViewGroup viewTree) {
        final int childCount = viewTree.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View view = viewTree.getChildAt(i);

            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }

    /**
     * Draws the receipt on a 576-wide canvas and sends it as one or more images; with no printer
     * connected it draws nothing but still returns "success". Values sit on the left at x 5 and
     * labels on the right. Local Date and time hold the current values, while this.date and
     * this.time hold the labels.
     */
    public String printReciept() {
        String Date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int n = pg.getWidth() / 2;
            Drawable drawable = getResources().getDrawable(R.drawable.logo_blutooth);
            // n is half the canvas width; if that width is 576, n is 288 and a logo 200 wide gives
            // n2 = (288 - 100) / 2 = 94.
            int n2 = (n - drawable.getIntrinsicWidth() / 2) / 2;
            int n3 = 15;
            // n3 is the baseline of the next line. With a logo 100 high: 15 + 50 = 65, then +105
            // puts the header at 170, the type at 200, the machine number at 240 and the amount at
            // 275.
            n3 += drawable.getIntrinsicHeight() / 2;
            this.pg.drawImage(n2, 0.0f, this, R.drawable.logo_blutooth);
            n3 += 70;
            n3 += 35;
            pg.initPaint2();
            pg.drawText(110.0f, n3, header);
            n3 += 30;
            pg.drawText(80.0f, n3, machineName);
            n3 += 40;
            pg.initPaint();
            pg.drawText(5.0f, n3, machineNumber);
            pg.drawText(285.0f, n3,  "رقم الماكينة");
            n3 += 35;
            pg.drawText(5.0f, n3, amount);
            pg.drawText(280.0f, n3,  "القيمة");

            n3 += 35;
            // The operation line, when present, moves every later line down by 35.
            if (!operationID.equals("null")) {
                pg.drawText(5.0f, n3, operationID);
                pg.drawText(275.0f, n3,  "رقم العملية");

                n3 += 35;
            }

            pg.drawText(0.0f, n3, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            n3 += 35;

            pg.initPaint();
            pg.drawText(5.0f, n3, time);
            pg.drawText(325.0f, n3, this.time);
            n3 += 35;

            pg.drawText(5.0f, n3, Date);
            pg.drawText(320.0f, n3, this.date);
            n3 += 35;

            pg.drawText(5.0f, n3, centerName);
            pg.drawText(250.0f, n3, "اسم المركز : ");
            n3 += 35;

            pg.drawText(0.0f, n3, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            n3 += 35;

            pg.drawText(150.0f, n3, "خدمة العملاء");
            n3 += 35;
            // The canvas is flushed and restarted at 35 when the next line would reach 410.
            // Continuing the trace with an operation id, "customer service" lands at 520, so n3 is
            // 555, the first image is sent, and the phone prints at 35 on a new canvas.
            if (n3 >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                this.pg = new PrintGraphics();
                this.pg.initCanvas(576);
                this.pg.initPaint();
                n3 = 35;
            }

            pg.drawText(125.0f, n3, Info.Phone);
            n3 += 35;
            if (n3 >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                n3 = 35;
            }

            pg.drawText(90.0f, n3, Info.Website);
            n3 += 35;
            // The two empty texts and the one at n3 + 35 add no ink before the final canvas is
            // sent.
            pg.drawText(100.0f, n3, "");
            pg.drawText(100.0f, n3 += 35, "");
            pg.drawText(100.0f, n3 + 35, "");
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";

    }
}
