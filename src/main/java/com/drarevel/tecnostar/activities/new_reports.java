/*
 * Lists an agent's transactions for a date range fetched from the payment server and reprints the
 * receipt for any row the user taps. onCreate sets the locale, reads intent extras and preferences
 * in init, then show_reports fills the RecyclerView through an adapter whose tap callback is
 * click_item. click_item calls rePrint, which fetches one report, copies its values into the
 * activity fields (Amount, ChargeCode, x, arrayListExp and the rest) and dispatches on the stored
 * printer type. The "wireless" type prints at once through the Printer singleton. The "bluetooth"
 * type goes through printProcess, and printing then waits for the connected message in mHandler.
 * Every print method reads those shared fields, so rePrint must fill them before any print runs.
 */
package com.drarevel.tecnostar.activities;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.tecnostar.adapter.adapter_newReports;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.ExpensesModel;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.New_Report;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's print interface so that a tap on a report row calls click_item on this
 * activity.
 */
public class new_reports extends AppCompatActivity implements adapter_newReports.Interface_print {

    Toolbar toolbar;
    RecyclerView recyclerView;
    adapter_newReports adapter_newReports;
    /**
     * userID and token come from the intent extras and are sent as AgentId and SecretKey in both
     * requests; datefrom and dateto bound the report list.
     */
    String userID,token,dateto,datefrom;
    ArrayList<New_Report> newReportArrayList;
   progressDialog progress;
    SharedPreferences preferences;
    Locale locale;
    private String[] dialogList;
    private BluetoothAdapter bAdapter;
    /**
     * The three arrays of ten are filled side by side by printProcess, which stops collecting at
     * ten matching devices so no index can overflow them.
     */
    private BluetoothDevice bDevice, bD[] = new BluetoothDevice[10];
    private String address[] = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String name[] = new String[10];
    private AlertDialog alertDialog;

    /**
     * These fields hold the single report fetched by rePrint and are read later by whichever print
     * method runs; time and date are split from the server's Time value into timeOp and dateOp.
     */
    String Amount,NetAfter,CardSerial,CardOperationNumber,ChargeCode,ServiceName,ServiceId,numPhone,date,Notes,dateOp,timeOp,centerName;
    String CustomerName = "";
    String InvoiceID = "";
    String header = "شركة المثال للدفع الالكتروني";
    /**
     * Receipt layout switch set in rePrint: 0 when ChargeCode is the string "null" (phone top-up
     * lines), 1 otherwise (card code, serial and value lines).
     */
    int x;
    /**
     * Printer singleton used only on the "wireless" path; the Bluetooth path uses mPrinter
     * instead.
     */
    Printer p = Printer.getInstance();
    private PrintGraphics pg;
    /**
     * Printer type read in init from the "printer_shared" preferences, defaulting to "wireless";
     * rePrint prints nothing when it is neither "wireless" nor "bluetooth".
     */
    String type;
    /**
     * Key/value lines parsed from the row's notes, built only for ServiceId 217 or 218 and read by
     * both fee receipt methods.
     */
    ArrayList<ExpensesModel> arrayListExp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so that the layout and its strings are
        // inflated from the chosen language's resources.
        loadLanguage();
        setContentView(R.layout.activity_new_reports);

        init();

        // The reports are only requested when the device is online; otherwise a toast is shown and
        // the list stays empty.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progress.ShowProgressDialog(true);
            show_reports();
        } else {
            Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new_reports.this, Home.class);
                // These flags clear the task, so Home becomes the only activity and pressing back
                // cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_new_reportss);
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto_new");
        datefrom = getIntent().getStringExtra("datefrom_new");
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        recyclerView = findViewById(R.id.recycle_new_reports);
        // centerName is printed on the receipts as the center's name and falls back to "0" when no
        // user name was stored.
        centerName = preferences.getString("userName","0");

        progress = new progressDialog(new_reports.this);


        // Only "en" gets the left arrow; every other language code, including the default "ar",
        // gets the right arrow for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        // This local preferences variable hides the field of the same name, so the field keeps
        // pointing at "userinfo".
        SharedPreferences preferences = getSharedPreferences("printer_shared",MODE_PRIVATE);
        type = preferences.getString("printerType","wireless");
    }

    private void show_reports() {
        final RequestQueue requestQueue;
        // Each call builds its own request queue over the socket factory from SecureConnection;
        // both callbacks stop it, so a queue serves a single request.
        HurlStack hurlStack = new HurlStack(null, SecureConnection.createSslSocketFactory());
        requestQueue = Volley.newRequestQueue(new_reports.this, hurlStack);

        JSONObject jsonObject = new JSONObject();

        // If a put fails, the progress dialog is hidden, but the request below is still sent with
        // whatever keys were already added.
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("From",datefrom);
            jsonObject.put("To",dateto);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err json", e.toString());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/Agents/GetAgentNewReports", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The queue is stopped first because it was created only for this request.
                requestQueue.stop();
                try {
                    Log.e("** response", response.toString());

                    // A missing "Report" key throws here and lands in the catch below, which shows
                    // the try-again toast.
                    JSONArray jsonArray = response.getJSONArray("Report");

                    // With an empty array only a toast is shown and any adapter already attached
                    // is left in place.
                    if (jsonArray.length()==0){
                        Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();

                    }else{


                        newReportArrayList = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {


                            // Every field is read with getString, so one missing key in any
                            // element throws and discards the whole list.
                            JSONObject object1 = (JSONObject) jsonArray.get(i);
                            New_Report new_report = new New_Report();


                            new_report.setAmount(object1.getString("Amount"));
                            new_report.setCommission(object1.getString("commission"));
                            new_report.setNetAfter(object1.getString("NetAfter"));
                            new_report.setNetBefore(object1.getString("NetBefore"));
                            new_report.setTime(object1.getString("Time"));
                            new_report.setNotes(object1.getString("Notes"));
                            new_report.setType(object1.getString("Type"));
                            new_report.setResellerCreditId(object1.getString("ResellerCreditId"));
                            new_report.setInvoiceId(object1.getString("InvoiceId"));

                            newReportArrayList.add(new_report);

                        }
                        // The adapter gets this activity as its listener, which is how a tap
                        // reaches click_item and then rePrint.
                        adapter_newReports = new adapter_newReports(newReportArrayList, new_reports.this);
                        adapter_newReports.setlistner(new_reports.this);
                        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(new_reports.this, RecyclerView.VERTICAL, false);
                        recyclerView.setLayoutManager(verticalLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter_newReports);
                        progress.HideProgressDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** err json", e.toString());
                    Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("** err reports", error.toString());

                // The classes are compared exactly, so subclasses of TimeoutError or ServerError
                // fall through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

                progress.HideProgressDialog();
            }
        });
        // Add the request to the RequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                -1,
                0.0f));
        // The retry policy set just above gives this request a 20000 ms timeout and a zero backoff
        // multiplier; the reprint request keeps Volley's default policy.
        requestQueue.add(request);

    }


    private void loadLanguage() {
        // The code is read from the "lang" preferences with "ar" as the default. Locale.setDefault
        // changes the default for the whole process, and updateConfiguration applies the locale to
        // this activity's resources.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);

        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }


    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Prints the top-up or card receipt as text lines through the Printer singleton. Paper status
     * 0 and 2 show the error dialog and return "No paper" or "Printing error", and a failed
     * voltage check returns "Low baterry". Any other status prints nothing and still returns
     * "success", and so does a caught exception after it shows the error dialog.
     */
    public String printReciept2() {
        try {

            int status = p.getPaperStatus();
            if (status == 0) {
                Diaolg_erro();
                return "No paper";
            } else if (status == 1) {
                if (!p.voltageCheck()) {
                    return "Low baterry";
                }


                GetCurrentDate();
                GetCurrentTime();

                String service_name = ServiceName;

                printPhoto(R.drawable.logo_mobiwire2);
                p.printText("      " + service_name, true);


                if (x == 0) {

                    // JSONObject.getString turns a JSON null into the string "null", so that value
                    // and the "-" placeholder both leave out the customer-name line.
                    if (!CustomerName.equals("null") && !CustomerName.equals("-")) {
                        p.printText( CustomerName, true);
                    }
                    p.printText("رقم التليفون : " + numPhone, true);
                    p.printText("قيمة الشحن : " + Amount, true);



                } else if (x == 1) {

                    String chargeOk = "";
                    // Strips dashes and spaces from the code, so "12-34 56" becomes "123456". The
                    // field itself is overwritten, so a later print of the same report sees the
                    // stripped code.
                    for (int i = 0; i < ChargeCode.length(); i++) {
                        if ( ChargeCode.charAt(i) != '-' &&  ChargeCode.charAt(i) != ' ')
                            chargeOk += ChargeCode.charAt(i);
                    }
                    ChargeCode = chargeOk;
                    Log.e("** charge code", ChargeCode);

                    p.printText("رقم الكارت", true);
                    p.printText(ChargeCode, 2);
                    p.printText("الرقم المسلسل : " + CardSerial, true);
                    p.printText("قيمة الشحن : " + Amount, true);



                }

                // The invoice line is left out when the server sent a JSON null, which arrives as
                // the string "null".
                if (!InvoiceID.equals("null")) { p.printText("رقم العملية : " + InvoiceID, true);   }

                p.printText("--------------------------------", true);
                p.printText("الوقت : " + timeOp, true);
                p.printText("التاريخ : " + dateOp, true);
                p.printText("اسم المركز : "+centerName, true);
                p.printText("--------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // The phone and website are passed through reverse, which flips their byte order
                // before printing.
                p.printText("           " + reverse(Info.Phone), true);
                p.printText("         " + reverse(Info.Website), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);

            } else if (status == 2) {
                Diaolg_erro();
                return "Printing error";
            }


        } catch (Exception e) {
            Diaolg_erro();
            Log.e("**err", e.toString());
        }

        progress.HideProgressDialog();
        return "success";


    }


    public void printPhoto(int img) {
        try {
            // Decodes the drawable resource into a bitmap, converts it with Utils.decodeBitmap
            // into printer data and sends that with the bitmap's width and height. A null bitmap
            // is only logged, so the receipt prints without a logo.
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


    public void printProcess() {
        progress.ShowProgressDialog(false);
        int index = 0;

        try {

            // getDefaultAdapter returns null on a device without Bluetooth. The resulting
            // exception shows the error dialog, and because index stays 0 the info dialog below
            // also appears.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                // The address is stored at the current index before the name filter, so a skipped
                // device's address is overwritten by the next device.
                address[index] = bDevice.getAddress();
                if (bDevice.getName() == null) continue;
                String BluetoothName = bDevice.getName().trim();
                // Only bonded devices whose trimmed name contains one of these substrings are
                // offered, and they are packed from index 0 upward in name and bD.
                if (BluetoothName.contains("POS") || BluetoothName.contains("Razy") || BluetoothName.contains("T12") || BluetoothName.contains("RM") || BluetoothName.contains("TIII") ||BluetoothName.contains("AB") ) {
                    name[index] = bDevice.getName();
                    bD[index] = bDevice;
                    index++;
                }
                if (index == 10)
                    break;
            }

        } catch (Exception e) {
            Diaolg_erro();
        }

        // When no device matched, an info dialog explains it and the method returns without
        // building the picker.
        if (index == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // The picker list holds exactly the collected names, so the position the user taps is also
        // the index into name and bD.
        dialogList = new String[index];
        for (int i = 0; i < dialogList.length; i++)
            dialogList[i] = name[i];

        AlertDialog.Builder builder = new AlertDialog.Builder(new_reports.this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));

        // Dismissing the picker without a choice hides the progress dialog that was shown at the
        // start.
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
                    if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") ||name[which].contains("AB")) {
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        // The handler is attached before openConnection so that the connecting,
                        // connected, failed and disconnected messages all reach mHandler, which
                        // does the actual printing on message 101.
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    Diaolg_erro();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Non-cancelable message dialog. Its button closes it and then opens the error dialog, whose
     * own button returns to Home.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new_reports.this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Diaolg_erro();
            }
        });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * these callbacks run on the main thread and may touch views and toasts.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100 is shown as a toast saying the printer is connecting.
                case 100:
                    Toast.makeText(new_reports.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // 101 means connected: the receipt is drawn and sent right away, using the fields
                // that rePrint filled.
                case 101:
                    try {
                        Toast.makeText(new_reports.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // Service ids 217 and 218 get the fee receipt built from arrayListExp; all
                        // other services get the top-up or card receipt.
                        if (ServiceId.equals("217") || ServiceId.equals("218")) {

                            printReceiptExp();
                        } else {

                            printReciept();
                        }

                        // Waits 10 s before closing the connection. The wait is posted to this
                        // handler, so the screen keeps responding meanwhile.
                        postDelayed(() -> {
                            if (mPrinter != null)
                                mPrinter.closeConnection();
                            // After the delayed close, every EditText in the window is cleared
                            // through findEdits.
                            findEdits((ViewGroup) new_reports.this.getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception e) {
                        // A failure while printing closes the connection and shows the
                        // paired-device error message.
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                // 102 is a failed connection: after the toast and the error dialog, the activity
                // itself is finished.
                case 102:
                    Toast.makeText(new_reports.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    Diaolg_erro();
                    finish();
                    break;
                // 103 is a lost connection; only a toast is shown and the progress dialog is
                // hidden.
                case 103:
                    Toast.makeText(new_reports.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Depth-first walk of the view tree: each child ViewGroup is searched recursively, and each
     * EditText found has its text set to empty.
     */
    public void findEdits(ViewGroup view){
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = view.getChildAt(i);
                if(v instanceof ViewGroup)
                    findEdits((ViewGroup)v);
                else if(v instanceof EditText)
                    ((EditText)v).setText("");
            }
    }

    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps the digits Western even when loadLanguage has made Arabic the default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(date.getTime());
    }

    public String GetCurrentTime() {
        Date time = new Date();
        // "HH" gives a 24-hour clock, so 3:05 pm formats as "15:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return dateFormat.format(time.getTime());
    }


    /**
     * Bluetooth version of the top-up or card receipt, drawn onto a 576-pixel-wide canvas and sent
     * as one or more images. When mPrinter is null nothing is drawn, but the progress dialog is
     * still hidden and "success" is returned.
     */
    public String printReciept() {

        String service_name = ServiceName;
        Log.e("** x", x+"");
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            // The icon is centred in the left half of the canvas. With a 576-pixel canvas width is
            // 288, and an icon 200 pixels wide gives halfIcon 100 and startIcon (288 - 100) / 2 =
            // 94.
            int width = pg.getWidth() / 2;
            Drawable icon = getResources().getDrawable(R.drawable.logo_blutooth);
            int halfIcon = icon.getIntrinsicWidth() / 2;

            int startIcon = (width - halfIcon) / 2;

            // Text starts 105 pixels below half the icon's height plus 15. An icon 100 pixels high
            // gives 65, so the first line sits at cY 170.
            int iconHieght = icon.getIntrinsicHeight()/2 + 15;

            pg.drawImage(startIcon, 0, this, R.drawable.logo_blutooth);


            int cY = iconHieght + 105;

            pg.initPaint2();
            pg.drawText(110, cY, header);
            cY += 30;


            pg.initPaint2();
            pg.drawText(100, cY, service_name);

            cY += 50;
            pg.initPaint();
            // In both layouts the value is drawn at x 5 and its label at about x 260 to 315 on the
            // same row, and each row moves cY down by 35.
            if (x == 0) {

                if (!CustomerName.equals("null") && !CustomerName.equals("-") ) {
                    pg.drawText(5, cY,  CustomerName);
                    cY += 35;
                }

                pg.drawText(5, cY, numPhone);
                pg.drawText(285, cY, "رقم التليفون");
                cY += 35;

                pg.drawText(5, cY, Amount);
                pg.drawText(290, cY, "قيمة الشحن");
                cY += 35;

            } else if (x == 1) {

                pg.drawText(290, cY, "كود الشحن");
                cY += 35;

                // initPaint4 is used only for the charge code, and the following row moves down by
                // 40 instead of 35.
                pg.initPaint4();
                pg.drawText(5, cY,ChargeCode );
                cY += 40;

                pg.initPaint();
                pg.drawText(5, cY, "" + CardSerial);
                pg.drawText(260, cY, "الرقم المسلسل");
                cY += 35;

                pg.drawText(5, cY, Amount);
                pg.drawText(270, cY, "قيمة الكارت");
                cY += 35;


            }


            if (!InvoiceID.equals("null")) {
                pg.drawText(5, cY, InvoiceID);
                pg.drawText(312, cY, "رقم العملية");
                cY += 35;
            }

            pg.drawText(0, cY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            cY += 35;

            pg.initPaint();
            pg.drawText(5, cY, timeOp);
            pg.drawText(312, cY, "الوقت");
            cY += 35;

            pg.drawText(5, cY, dateOp);
            pg.drawText(315, cY, "التاريخ");
            cY += 35;
            pg.drawText(5, cY, centerName);
            pg.drawText(250, cY,"اسم المركز : ");
            cY += 35;

            pg.drawText(0, cY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            cY += 35;
            pg.drawText(155, cY, "خدمة العملاء");
            cY += 35;

            // When cY has reached 410, the current canvas is printed and a fresh one is started at
            // cY 35, so a long receipt is sent in pieces. For example, a card receipt with an
            // invoice line reaches this check well past 410 and prints its top part here.
            if (cY >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                cY = 35;
            }
            pg.drawText(125, cY, Info.Phone);
            cY += 35;

            // The same split is checked again before the website line, in case the phone line
            // crossed 410 on a fresh canvas.
            if (cY >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                cY = 35;
            }
            pg.drawText(90, cY, Info.Website);
            cY += 35;

            pg.drawText(100, cY, "");
            cY += 35;
            pg.drawText(100, cY, "");
            cY += 35;
            pg.drawText(100, cY, "");

            // Whatever is still on the current canvas, including the three blank spacer rows, is
            // sent as the last image.
            mPrinter.printImage(pg.getCanvasImage());
        }
        progress.HideProgressDialog();
        return "success";
    }


    /**
     * Reverses the bytes of the string's default-charset encoding and decodes them again; "abc"
     * becomes "cba".
     */
    public String reverse(String str) {
        byte[] strAsByteArray = str.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] =
                    strAsByteArray[strAsByteArray.length - i - 1];

        return new String(result);
    }


    /**
     * Asks the server for one report by ResellerCreditId. On "Success" it fills the receipt
     * fields, picks the layout and the fee lines, and starts printing for the stored printer type.
     * On "Error" it either logs the user out or shows the server's message.
     */
    public void rePrint(String resellerCreditId, String note) {

        final RequestQueue requestQueue;
        HurlStack hurlStack = new HurlStack(null, SecureConnection.createSslSocketFactory());
        requestQueue = Volley.newRequestQueue(new_reports.this, hurlStack);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ResellerCreditId",resellerCreditId);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err json", e.toString());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/MobReports/Reprinting", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    String resp = response.getString("Response");
                    Log.e("** response", response.toString());
                    if (resp.equals("Success")) {

                        JSONObject jsonObject1 = response.getJSONObject("Report");
                        Amount = jsonObject1.getString("Amount");
                        NetAfter = jsonObject1.getString("NetAfter");
                        CustomerName = jsonObject1.getString("CustomerName");
                        CardSerial = jsonObject1.getString("CardSerial");
                        CardOperationNumber = jsonObject1.getString("CardOperationNumber");
                        ChargeCode = jsonObject1.getString("ChargeCode");
                        ServiceName = jsonObject1.getString("ServiceName");
                        ServiceId = jsonObject1.getString("ServiceId");
                        // The response key is spelled "CustometPhone"; this value is printed as
                        // the phone number, and as the national-id line on fee receipts.
                        numPhone  = jsonObject1.getString("CustometPhone");
                        date  = jsonObject1.getString("Time");
                        InvoiceID  = jsonObject1.getString("InvoiceId");
                        Notes  = jsonObject1.getString("Notes");


                        // without a space, the time is taken from the second character on
                        int index = 0;
                        // The value is split at the first space. For a Time value whose first
                        // space is at position 10, dateOp gets characters 0 to 9 and timeOp starts
                        // at 11. With no space, dateOp keeps whatever the previous reprint left in
                        // it.
                        for (int i = 0 ; i < date.length() ; i++) {
                            if (date.charAt(i) == ' ') {
                                index = i;
                                dateOp = date.substring(0,  index);
                                break;
                            }
                        }

                        timeOp = date.substring(index + 1, date.length());
                        Log.e("** time", timeOp);
                        Log.e("** date", dateOp);




                        // A "null" charge code means a top-up with no card. Otherwise the card
                        // layout is used, and ServiceName is replaced by a short card title chosen
                        // from keywords in Notes or ServiceName. The first matching branch wins,
                        // and the server's name stays when nothing matches.
                        if ( ChargeCode.equals("null")) {
                            x =0;
                        } else {
                            x = 1;
                            if (Notes.contains("كروت") && Notes.contains("فودافون")) {
                                ServiceName = "كارت فودافون";
                            } else if (ServiceName.contains("كروت") && (ServiceName.contains("اورانج") || ServiceName.contains("أورانج"))) {
                                ServiceName = "كارت فودافون";
                                ServiceName = "كارت اورانج";
                            } else if (ServiceName.contains("كروت") && ServiceName.contains("اتصالات")) {
                                ServiceName = "كارت اتصالات";
                            } else if (ServiceName.contains("كروت") && (ServiceName.contains("وي") || ServiceName.contains("وى"))) {
                                ServiceName = "كارت وي";
                            }

                        }
                        Log.e("** x", x+"");
                        // For fee services the row's note is split at ';' into pieces. "a:1;b:2"
                        // gives "a:1" and ";b:2"; the semicolon in the second piece becomes a
                        // space, leaving " b:2". A note without ';' yields no fee lines at all.
                        if (ServiceId.equals("217") || ServiceId.equals("218")) {

                            arrayListExp = new ArrayList<>();
                            ArrayList<String> ss = new ArrayList<>();
                            int firstIndex = 0;


                            if (note.contains(";")) {
                                for (int i = 0; i < note.length(); i++) {
                                    if (note.charAt(i) == ';') {
                                        String key = note.substring(firstIndex, i);
                                        ss.add(key.replace(';', ' '));
                                        firstIndex = i;
                                    }
                                }
                                String key1 = note.substring(firstIndex);
                                ss.add(key1.replace(';', ' '));
                            }

                            // Each piece becomes one ExpensesModel, so " b:2" is stored with key "
                            // b" and value "2".
                            for (int j = 0; j < ss.size(); j++) {
                                ExpensesModel expensesModel = new ExpensesModel();

                                Log.e("** key", ss.get(j));


                                // This local x is separate from the field x that picks the receipt
                                // layout. The key is the text before the first ':' and the value
                                // is the text after it; a piece without ':' is all value.
                                int x = ss.get(j).indexOf(':');
                                String key = ss.get(j).substring(0,Math.max(x, 0));


                                int y = ss.get(j).indexOf(':');
                                String value = ss.get(j).substring(y+1);

                                expensesModel.setKey(key);
                                expensesModel.setValue(value);
                                arrayListExp.add(expensesModel);

                            }

                            // With "bluetooth" the fee receipt is printed later, from mHandler
                            // after the connection opens; printReceiptExp then reads the
                            // arrayListExp built here.
                            if (type.equals("wireless")) {
                                printReceipt2Exp();
                            } else if (type.equals("bluetooth")) {
                                printProcess();
                            }
                        } else {

                            if (type.equals("wireless")) {
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                printProcess();
                            }

                        }




                    }else if (resp.equals("Error")){
                        String message = response.getString("Message");
                        // These two messages clear the stored token and user id to "x" and the
                        // credit to "0", then open Login with the task cleared, so the user must
                        // sign in again.
                        if (message.equals("Object Is Nullable") || message.equals("Invalied SecretKey")) {

                            progress.HideProgressDialog();
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(new_reports.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else  {

                            // Any other error message from the server is shown to the user as it
                            // was received.
                            progress.HideProgressDialog();
                            Toast.makeText(new_reports.this, message, Toast.LENGTH_SHORT).show();

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** err json", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();

                Log.e("** err reprint", error.toString());

                // Same exact-class mapping as in show_reports: timeout, server error, or the
                // generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(new_reports.this, new_reports.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

                progress.HideProgressDialog();
            }
        });
        // Add the request to the RequestQueue.
        requestQueue.add(request);

    }


    /**
     * Custom error dialog with the paid-done text hidden. Its exit button cancels the dialog and
     * returns to Home with the task cleared.
     */
    private void Diaolg_erro() {
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);
        Button exit_done = (Button) myDialog.findViewById(R.id.exit_err_print);
        TextView done_note = (TextView) myDialog.findViewById(R.id.txt_paid_done);
        done_note.setVisibility(View.GONE);


        myDialog.show();

        exit_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                Intent intent = new Intent(new_reports.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
    }


    /**
     * The note passed in with the row is what rePrint splits into fee lines for services 217 and
     * 218.
     */
    @Override
    public void click_item(String resellerCreditId, String note) {
        rePrint(resellerCreditId,  note);
    }


    /**
     * Bluetooth fee receipt drawn on a single 576-pixel canvas. Unlike printReciept it never
     * splits at 410, so all fee rows go into one image. It does nothing and still returns
     * "success" when mPrinter is null.
     */
    public String printReceiptExp() {

        GetCurrentDate();
        GetCurrentTime();


        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            int width = pg.getWidth() / 2;
            Drawable icon = getResources().getDrawable(R.drawable.logo_blutooth);
            int halfIcon = icon.getIntrinsicWidth() / 2;

            int startIcon = (width - halfIcon) / 2;

            int iconHieght = icon.getIntrinsicHeight() / 2 + 15;

            pg.drawImage(startIcon, 0, this, R.drawable.logo_blutooth);


            // The fee layout starts 20 pixels lower than the other receipt and steps 40 pixels per
            // row; each fee key gets a row at x 240 and its value the row below at x 5.
            int cY = iconHieght + 105;

            int h = 20;
            cY = cY + h;
            pg.initPaint2();
            pg.drawText(100, cY, "وزارة التربية والتعليم");

            cY += 40;

            pg.drawText(50, cY, "الدفع الفوري للمصاريف الدراسية");

            //ID Number
            cY = cY + 50;
            pg.drawText(240, cY, "الرقم القومي");

            cY += 40;
            pg.drawText(5, cY, "" + numPhone);

            cY += 40;

            for (int i = 0; i < arrayListExp.size(); i++) {
                String key = arrayListExp.get(i).getKey();
                pg.drawText(240, cY, key);
                cY += 40;
                String value = arrayListExp.get(i).getValue();
                pg.drawText(5, cY, value + "");
                cY += 40;
            }

            pg.drawText(5, cY, "" + Amount);
            pg.drawText(280, cY, "القيمة");
            cY += 40;

            // This method checks InvoiceID against the empty string, whereas the top-up and card
            // receipts compare it with "null".
            if (!InvoiceID.equals(""))   {
                pg.drawText(10, cY, "عملية دفع فورية ناجحة برقم " + InvoiceID);
                cY += 40;
            }

            //Date
            pg.drawText(240, cY, "توقيت السداد");
            cY += 40;

            pg.drawText(5, cY, date);
            cY += 35;
            pg.drawText(100, cY, "");
            cY += 35;
            pg.drawText(100, cY, "");
            cY += 35;
            pg.drawText(100, cY, "");


            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }



    /**
     * Wireless fee receipt printed as text lines through the Printer singleton, one "key : value"
     * line for each fee. Errors use the dialog from progressDialog rather than Diaolg_erro. None
     * of the return paths here hide the progress dialog.
     */
    private String printReceipt2Exp() {
        try {

            int status = p.getPaperStatus();
            if (status == 0) {
                // Paper status 0 returns "No paper" and status 2 returns "Printing error"; any
                // other status prints nothing and the method returns "success".
                progress.Diaolg_erro(new_reports.this);
                return "No paper";
            } else if (status == 1) {
                if (!p.voltageCheck()) {
                    return "Low baterry";
                }

                printPhoto(R.drawable.logo_mobiwire2);
                p.printText("", true);
                p.printText("          وزارة التربية والتعليم  ", true);
                p.printText("        الدفع الفوري للمصاريف الدراسية", true);
                p.printText("الرقم القومي : " + numPhone, true);
                for (int i = 0; i < arrayListExp.size(); i++) {
                    p.printText(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), true);
                }
                p.printText("القيمة : " + Amount, true);


                if (!InvoiceID.equals(""))   {
                    p.printText("عملية دفع فورية ناجحة برقم " + InvoiceID, true);
                }

                p.printText("توقيت السداد  " + date, true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            } else if (status == 2) {
                progress.Diaolg_erro(new_reports.this);
                return "Printing error";
            }


        } catch (Exception e) {
            progress.Diaolg_erro(new_reports.this);
            Log.e("**err", e.toString());
        }
        return "success";
    }








}
