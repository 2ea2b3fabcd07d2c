/*
 * Shows a tuition-expense bill passed in through the launching Intent, lets the user pay it when
 * the Intent marks the balance as payable, and prints a receipt once the server confirms the
 * payment. onCreate applies the stored language first. init then reads the views, assign reads the
 * saved session and printer preferences, and getIntentData fills the screen and the detail list
 * that both receipt layouts reuse later. A pay tap posts one JSON request; on a "Success" reply
 * the returned bill number is kept in operationID. The saved printer type then picks either the
 * built-in printer path (printReciept2) or the Bluetooth path (printProcess, then mHandler, then
 * printReciept). These steps share fields, so the Intent data must be loaded before any receipt is
 * drawn.
 */
package com.drarevel.tecnostar.activities.ScholasticExpenses;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.adapter.adapter_expenses;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.ExpensesModel;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayExpenses extends AppCompatActivity {
    Toolbar toolbar;
    Button pay;
    TextView textAmount, textTotal, textService;
    TextView nationalID;
    RecyclerView recycleDetails;
    String Commission, ServiceCost, EndUserPay, AmountInServiceProvider;
    ArrayList<ExpensesModel> arrayListExp;
    Boolean BalancePayable;
    /**
     * ServiceId is a fixed value sent with every payment request; token and userID come from the
     * "userinfo" preferences and default to "0" when nothing was saved.
     */
    String Details, ServiceId = "217", token, userID, NationalID;
    SharedPreferences preferences;
    /**
     * Two separate progress dialogs: progressDialog covers the payment request and progress covers
     * the Bluetooth printer search and connection, so hiding one does not hide the other.
     */
    progressDialog progressDialog;
    progressDialog progress;

    String type, centerName;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * The three size-10 arrays are filled in step by printProcess, which stops after ten matching
     * devices so no index reaches 10.
     */
    private BluetoothDevice bD[] = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private AlertDialog.Builder alert;
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private String dialogList[];
    private AlertDialog alertDialog;
    Locale locale;
    private PrintGraphics pg;
    /**
     * Printer instance used on the "wireless" path through printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Stays empty until a successful payment stores the returned bill number; both receipt layouts
     * print the bill-number line only when it is non-empty.
     */
    String operationID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the chosen locale's resources
        // and direction.
        loadLanguage();
        setContentView(R.layout.activity_pay_expenses);
        init();
        onClick();




    }//end method


    private void init() {
        toolbar = findViewById(R.id.toolbar_expenses);
        pay = findViewById(R.id.payExpenses);
        textAmount = findViewById(R.id.amountExp);
        textTotal = findViewById(R.id.totalExp);
        textService = findViewById(R.id.serviceExp);
        recycleDetails = findViewById(R.id.recycle_details);
        nationalID = findViewById(R.id.nationalID);

        assign();

    }//end method

    private void assign() {
     progressDialog = new progressDialog(this);
        progress = new progressDialog(this);

    // Session values are read once here; a missing key falls back to "0", which is then sent to
    // the server as is.
    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
    token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        SharedPreferences prefs = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // Any saved printer type other than "wireless" or "bluetooth" means no receipt is printed
        // after payment.
        type = prefs.getString("printerType", "wireless");


        // Only English gets the left arrow; every other code, including the default "ar", gets the
        // right arrow for a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        getIntentData();

    }//end method

    private void getIntentData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");

        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Details = getIntent().getStringExtra("InvoiceDetails");
        NationalID = getIntent().getStringExtra("NationalID");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        nationalID.setText(NationalID);

        textService.setText(ServiceCost);
        textTotal.setText(EndUserPay);
        textAmount.setText(AmountInServiceProvider);

        // A false or missing BalancePayable extra hides the pay button, so the screen becomes
        // view-only.
        if (BalancePayable){
            pay.setVisibility(View.VISIBLE);
        }else pay.setVisibility(View.GONE);


        try {
            // The list is created before parsing, so the receipt loops never see null; if an
            // element lacks "Key" or "Value", parsing stops, the entries read so far stay in the
            // list and the adapter is not attached.
            arrayListExp = new ArrayList<>();
            // InvoiceDetails is expected to be a JSON array of objects with string "Key" and
            // "Value" fields, e.g. [{"Key":"a","Value":"1"}] yields one row shown as a and 1 and
            // printed on the receipt.
            JSONArray array = new JSONArray(Details);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ExpensesModel model = new ExpensesModel();
                model.setKey(object.getString("Key"));
                model.setValue(object.getString("Value"));
                arrayListExp.add(model);

            }

            adapter_expenses adapter = new adapter_expenses(this, arrayListExp);
            recycleDetails.setLayoutManager(new LinearLayoutManager(this));
            recycleDetails.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }//end method

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayExpenses.this, InquiryExpenses.class);
                // Clearing the task makes the inquiry screen the new root, so pressing back there
                // does not return to this bill.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the progress dialog shown before the request starts;
                // both response listeners re-enable it, which blocks a second payment while one is
                // in flight.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                pay.setClickable(false);
                progressDialog.ShowProgressDialog(false);
                    pay(NationalID);
                } else
                    Toast.makeText(PayExpenses.this, getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void pay(String nationalID) {
        // A new queue is built for each payment, using the SSL socket factory from
        // SecureConnection; each listener stops it after its single request finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(PayExpenses.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject object = new JSONObject();
        try {
            // The request body carries the national number from the Intent, the stored token under
            // "SecretKey", the fixed service id, and the stored user id as "CenterId".
            object.put("NationalNumber", nationalID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceId);
            object.put("CenterId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://service.example//api/TuitionExpenses/PayMinistryofEducation", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        Log.e("** res ", response.toString());
                        try {
                            // Progress is hidden and the button restored first, so both recover
                            // even when a field read below throws.
                            progressDialog.HideProgressDialog();
                            pay.setClickable(true);
                            String res = response.getString("Response");
                            // "Message" is read before the result check, so a reply without it
                            // goes to the catch and shows the retry toast even when "Response" is
                            // "Success".
                            String message = response.getString("Message");
                            if (res.equals("Success")) {
                                Toast.makeText(PayExpenses.this, getResources().getText(R.string.paiddone), Toast.LENGTH_SHORT).show();

                                // If "BillNumber" is missing, the success toast has already shown;
                                // the catch then adds the retry toast and nothing is printed.
                                operationID = response.getString("BillNumber");

                                // The printer type read in assign chooses the path: "wireless"
                                // prints at once and moves to the result screen, while "bluetooth"
                                // first asks the user to pick a paired printer.
                                if (type.equals("wireless")) {
                                    printReciept2();

                                } else if (type.equals("bluetooth")) {
                                    printProcess();


                                }
                            } else Toast.makeText(PayExpenses.this, message, Toast.LENGTH_SHORT).show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PayExpenses.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progressDialog.HideProgressDialog();
                pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // The checks compare exact classes, so only a plain TimeoutError or ServerError
                // gets its own message; every other error type, subclasses included, gets the
                // generic retry text.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        int socketTimeout = 50000;
        // With a 50 s timeout, a retry limit of -1 and no backoff multiplier, Volley gives up
        // after the first failed attempt, so a payment is never re-posted automatically.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        // Sets both the process default locale and the resource configuration, so later string
        // lookups and default-locale formatting follow the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sh = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to Arabic when no language has been saved.
        return sh.getString("key_lang", "ar");
    }



    /**
     * Lists bonded Bluetooth devices whose names contain one of the listed model substrings, lets
     * the user pick one and opens a connection to it; printing starts later, when mHandler handles
     * the connected code. The progress dialog shown here stays up until the chooser is cancelled,
     * an error occurs or the handler hides it.
     */
    public void printProcess() {
        AlertDialog.Builder builder;

        progress.ShowProgressDialog(false);
        int j = 0;
        try {
            // If getting the adapter or its bonded devices throws, the catch shows the error
            // dialog and j stays 0, so the no-devices dialog below is shown as well.
            bAdapter = BluetoothAdapter.getDefaultAdapter(); // get a handle on
            // the bluetooth
            // radio

            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();

            // put its one to the array.
            Iterator<BluetoothDevice> iterator = pairedDevices.iterator();

            while (iterator.hasNext()) {
                bDevice = (BluetoothDevice) iterator.next();
                address[j] = bDevice.getAddress();
                // Devices with no name, or with none of the substrings, are skipped without
                // advancing j; matching ones take the next slot in name and bD, so both arrays
                // stay packed from index 0.
                if (bDevice.getName() == null || (!bDevice.getName().trim().contains("POS") && !bDevice.getName().trim().contains("Razy") && !bDevice.getName().trim().contains("T12") && !bDevice.getName().trim().contains("RM") && !bDevice.getName().trim().contains("TIII") && !bDevice.getName().trim().contains("AB"))) {

                } else {
                    name[j] = bDevice.getName();
                    bD[j] = bDevice;
                    j++;
                }
                // Stops at ten matches because the arrays hold ten entries.
                if (j == 10) {
                    break;
                }
            }

        } catch (Exception e) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(PayExpenses.this);

        }

        if (j == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {
            // The dialog list is copied from the first j names, so an item's index lines up with
            // the same index in name and bD.
            dialogList = new String[j];
            for (int m = 0; m < j; m++) {
                dialogList[m] = name[m];
            }

            // Show list of paired devices dialog
            builder = new AlertDialog.Builder(PayExpenses.this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Cancelling the chooser only hides the spinner; no connection is opened.
                    progress.HideProgressDialog();

                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        // Repeats the name filter on the chosen entry; a match opens a connection
                        // set to the TIII type with GBK encoding and reporting to mHandler.
                        if (name[item].contains("POS") || name[item].contains("Razy") || name[item].contains("T12") || name[item].contains("RM") || name[item].contains("TIII") || name[item].contains("AB")) {
                            mPrinter = new BluetoothPrinter(bD[item]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }

                    } catch (Exception e) {
                        progress.HideProgressDialog();
                        progress.Diaolg_erro(PayExpenses.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }

    } // connect


    /**
     * Shows a message that can only be closed with its button; closing it then calls Diaolg_erro
     * on progress. The new dialog replaces the reference kept in alertDialog.
     */
    public void Infodialog(String eror) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(PayExpenses.this);
        builder.setMessage(eror);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                progress.Diaolg_erro(PayExpenses.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Runs on the main thread and reacts to codes 100 to 103 for the Bluetooth printer it was
     * given to in printProcess; each case reports its status with a toast.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100: // connecting
                    Toast.makeText(PayExpenses.this, "\u062c\u0627\u0631\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0637\u0627\u0628\u0639\u0629", Toast.LENGTH_LONG).show();

                    break;

                case 101: // connected
                    try {
                        Toast.makeText(PayExpenses.this, "\u062a\u0645 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0637\u0627\u0628\u0639\u0629 ", Toast.LENGTH_LONG).show();
                        // The receipt is sent here; after the delay below, findEdits empties every
                        // text field on the screen.
                        printReciept();


                        // Keeps the connection open for 10 s after the receipt image is sent, then
                        // closes it. The wait is posted, so the screen keeps responding.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();
                            }
                            ViewGroup group = (ViewGroup) getWindow().getDecorView();


                            findEdits(group);
                        }, 10000);


                    } catch (Exception e) {

                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;

                case 102: // connection failed
                    Toast.makeText(PayExpenses.this, "\u0641\u0634\u0644 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0637\u0627\u0628\u0639\u0629", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(PayExpenses.this);
                    // A failed connection ends this screen.
                    finish();
                    break;

                case 103: // connection lost
                    Toast.makeText(PayExpenses.this, "\u0627\u0646\u0642\u0637\u0639 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0637\u0627\u0628\u0639\u0629", Toast.LENGTH_LONG).show();
                    // A lost connection sends the user to the result screen with code "127", as
                    // the new task root.
                    Intent intent = new Intent(PayExpenses.this, Result.class);
                    intent.putExtra("keyR", "127");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();

                    break;

            }
        }

    };//Handler

    /**
     * Walks the view tree depth first and empties every EditText it finds; containers are recursed
     * into before the EditText test, so nested fields are reached.
     */
    public void findEdits(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                EditText ed = (EditText) v;
                ed.setText("");

            }// if

        }

    }// method

    /**
     * Draws the whole receipt onto a 576-wide canvas and sends it as one image through mPrinter;
     * it draws nothing when no printer was created, and returns "success" in either case.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int center = pg.getWidth() / 2;
            int posX = 0, posY = 0;
            int rec_ht = 0;
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);

            // The logo is centred within half the canvas: if getWidth returns 576, center is 288,
            // and a 200-wide logo gives posX = (288 - 100) / 2 = 94.
            posX = (int) (center - d.getIntrinsicWidth() / 2) / 2;
            // The logo is drawn at y 0; posY then skips half its height plus fixed gaps, so a
            // 100-high logo puts the first text line at 50 + 15 + 105 + 20 = 190.
            posY = d.getIntrinsicHeight() / 2 + 15;
            rec_ht = 105;
            pg.drawImage(posX, 0, PayExpenses.this,
                    R.drawable.logo_blutooth);

            pg.initPaint2();
            posY = posY + rec_ht + 20;
            pg.drawText(100, posY, "\u0648\u0632\u0627\u0631\u0629 \u0627\u0644\u062a\u0631\u0628\u064a\u0629 \u0648\u0627\u0644\u062a\u0639\u0644\u064a\u0645");
            // Each text line moves posY down by a fixed step (40 in most places, 50 after the
            // subtitle, 35 between the trailing blanks) so lines do not overlap.
            posY = posY + 40;

            pg.drawText(50, posY, "\u0627\u0644\u062f\u0641\u0639 \u0627\u0644\u0641\u0648\u0631\u064a \u0644\u0644\u0645\u0635\u0627\u0631\u064a\u0641 \u0627\u0644\u062f\u0631\u0627\u0633\u064a\u0629");
            posY = posY + 50;

            pg.drawText(240, posY, "\u0627\u0644\u0631\u0642\u0645 \u0627\u0644\u0642\u0648\u0645\u064a");
            posY = posY + 40;

            pg.drawText(5, posY, NationalID + "");
            posY = posY + 40;

            // Each detail entry prints its key on one line at x 240 and its value below it at x 5,
            // adding 80 to posY per entry.
            for (int i = 0; i < arrayListExp.size(); i++) {
                pg.drawText(240, posY, arrayListExp.get(i).getKey());
                posY = posY + 40;
                pg.drawText(5, posY, arrayListExp.get(i).getValue() + "");
                posY = posY + 40;
            }
            // The amount and its label share one line, so posY advances only once.
            pg.drawText(5, posY, AmountInServiceProvider + "");
            pg.drawText(280, posY, "\u0627\u0644\u0642\u064a\u0645\u0629");
            posY = posY + 40;


            pg.drawText(60, posY, "\u0627\u0644\u0645\u062f\u0641\u0648\u0639 \u0628\u0632\u064a\u0627\u062f\u0629 " + ServiceCost + " \u062c \u0641\u0642\u0637 \u0631\u0633\u0648\u0645");
            posY = posY + 40;

            if (!operationID.equals("")) {
                pg.drawText(10, posY, "\u0639\u0645\u0644\u064a\u0629 \u062f\u0641\u0639 \u0641\u0648\u0631\u064a\u0629 \u0646\u0627\u062c\u062d\u0629 \u0628\u0631\u0642\u0645 " + operationID);
                posY = posY + 40;
            }

            pg.drawText(240, posY, "\u062a\u0648\u0642\u064a\u062a \u0627\u0644\u0633\u062f\u0627\u062f");
            posY = posY + 40;


            pg.drawText(5, posY, date + "  " + time);
            posY = posY + 35;
            // Three empty lines add blank space at the end of the image.
            pg.drawText(100, posY, "");
            posY = posY + 35;
            pg.drawText(100, posY, "");
            posY = posY + 35;
            pg.drawText(100, posY, "");

            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }

    /**
     * Prints the receipt on the built-in printer as text lines after checking its paper status and
     * voltage, then opens the result screen. Status 0, status 2 and low voltage return early and
     * stay on this screen. Status 1 with enough voltage, any other status, and any exception all
     * reach the result screen with code "200". The returned text is ignored by the caller.
     */
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();
            if (status == 0) {
                progress.Diaolg_erro(PayExpenses.this);
                return "No paper";
            } else if (status == 1) {
                if (!p.voltageCheck()) {
                    return "Low baterry";
                }

                String date = GetCurrentDate();
                String time = GetCurrentTime();

                // The logo is printed as an image before the text lines.
                printPhoto(R.drawable.logo_mobiwire2);
                p.printText("", true);
                p.printText("          \u0648\u0632\u0627\u0631\u0629 \u0627\u0644\u062a\u0631\u0628\u064a\u0629 \u0648\u0627\u0644\u062a\u0639\u0644\u064a\u0645  ", true);
                p.printText("        \u0627\u0644\u062f\u0641\u0639 \u0627\u0644\u0641\u0648\u0631\u064a \u0644\u0644\u0645\u0635\u0627\u0631\u064a\u0641 \u0627\u0644\u062f\u0631\u0627\u0633\u064a\u0629", true);
                p.printText("\u0627\u0644\u0631\u0642\u0645 \u0627\u0644\u0642\u0648\u0645\u064a : " + NationalID, true);
                for (int i = 0; i < arrayListExp.size(); i++) {
                    // Each detail entry becomes one "key : value" line, unlike the two-line layout
                    // of the Bluetooth receipt.
                    p.printText(arrayListExp.get(i).getKey()+" : "+arrayListExp.get(i).getValue(), true);
                }


                p.printText("\u0627\u0644\u0642\u064a\u0645\u0629 : " + AmountInServiceProvider, true);
                // This line includes EndUserPay as well as ServiceCost.
                p.printText("\u0627\u0644\u0645\u062f\u0641\u0648\u0639 : " + EndUserPay+" \u0628\u0632\u064a\u0627\u062f\u0629 " + ServiceCost + " \u062c \u0641\u0642\u0637 \u0631\u0633\u0648\u0645 \u062e\u062f\u0645\u0629 ", true);
                if (!operationID.equals("")) {
                    p.printText("\u0639\u0645\u0644\u064a\u0629 \u062f\u0641\u0639 \u0641\u0648\u0631\u064a\u0629 \u0646\u0627\u062c\u062d\u0629 \u0628\u0631\u0642\u0645 " + operationID, true);

                }

                p.printText("\u062a\u0648\u0642\u064a\u062a \u0627\u0644\u0633\u062f\u0627\u062f  " + time + "  " + date, true);
                // Trailing blank lines feed paper past the last printed line.
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            } else if (status == 2) {
                progress.Diaolg_erro(PayExpenses.this);
                return "Printing error";
            }
        } catch (Exception e) {
            progress.Diaolg_erro(PayExpenses.this);
            Log.e("**err", e.toString());
        }
        Intent intent = new Intent(PayExpenses.this, Result.class);
        intent.putExtra("keyR", "200");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return "success";

    }


    public String GetCurrentDate() {
        Date today = new Date();

        // Locale.US keeps Latin digits in the date even after loadLanguage sets the default locale
        // to Arabic; the pattern gives a four-digit year and a two-digit month and day joined by
        // hyphens.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        String str = formatter.format(today.getTime());

        return str;
    }

    public String GetCurrentTime() {
        Date today = new Date();

        // Uses a 24-hour clock with Latin digits, so 2:05 in the afternoon prints as "14:05".
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm", Locale.US);

        String str2 = formatter2.format(today.getTime());

        return str2;
    }

    /**
     * Reverses the string's bytes as encoded in the platform default charset, then decodes them
     * again; for ASCII input, "ab12" returns "21ba".
     */
    public String reverse(String str) {
        byte[] bytes = str.getBytes();
        byte[] reverse = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reverse[i] = bytes[bytes.length - i - 1];
        }

        str = new String(reverse);

        return str;
    }

    public void printPhoto(int img) {
        try {
            // decodeResource returns null when the resource cannot be decoded, and that case is
            // logged instead of printed; otherwise Utils.decodeBitmap converts the bitmap into the
            // byte form passed along with its width and height.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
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
     * Returns true at the first code point in the range 0x0600 to 0x06E0, e.g. "ab" followed by an
     * Arabic letter returns true at index 2; an empty string returns false. Stepping by
     * Character.charCount keeps surrogate pairs together.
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


}//end class
