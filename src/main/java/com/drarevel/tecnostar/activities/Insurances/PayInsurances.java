/*
 * Shows an insurance bill passed in through the launching Intent, pays it with one JSON POST, then
 * prints a receipt. onCreate applies the stored language, binds the views and fills them from the
 * Intent extras; the pay button calls payment, whose success branch picks the built-in printer
 * path (printReciept2) or the Bluetooth path (printProcess) from the stored printer type. The
 * Bluetooth path lists paired printers, opens a connection to the chosen one and leaves the rest
 * to mHandler, which prints with printReciept on one of its message codes. Shared fields carry the
 * bill values, the invoice id and the printer objects between these steps.
 */
package com.drarevel.tecnostar.activities.Insurances;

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
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInsurances extends AppCompatActivity {
    Toolbar toolbar;
    TextView txtCustomerName, txtInsuranceNumber, textService, textAmount, textTotal, titleName;
    SharedPreferences preferences;
    String token, userID;
    progressDialog progressDialog;
    Button pay;
    Boolean BalancePayable;
    /**
     * Only ServiceID has an initial value; the bill fields come from getData, the label fields
     * from assign, and operationID from the payment reply, so both receipt methods rely on a
     * successful payment having run first.
     */
    String InsuranceNumber, AmountInServiceProvider, ServiceCost, Commission, EndUserPay, CustomerName, ServiceName
            , centerName, valueCh, totalach, operationID, date, time, ph, ServiceID = "220";
    //for bluetooth connection
    private BluetoothDevice bDevice;
    private BluetoothAdapter bAdapter;
    /**
     * bD, name and address hold at most 10 paired devices; printProcess stops collecting when the
     * count reaches 10, so its indexes stay inside these arrays. bD and name share an index, which
     * is also the item position in the picker dialog.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] dialogList;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    Locale locale;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private PrintGraphics pg;
    /**
     * Printer for the built-in path, taken from getInstance rather than created here;
     * printReciept2 and printPhoto both write to it.
     */
    Printer p = Printer.getInstance();

    /**
     * type is the stored printer choice that decides the print path after payment; header is the
     * first text line of the Bluetooth receipt.
     */
    String type = "", header = "";

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            switch (paramAnonymousMessage.what) {
                default:
                    return;
                // The clearing flags start the result screen on a new task, so Back does not
                // return to this already paid bill.
                case 103:
                    Toast.makeText(PayInsurances.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A dropped printer link still reports success, because a printer is only
                    // connected after the payment succeeded.
                    PayInsurances.this.startActivity(new Intent(PayInsurances.this, Result.class).putExtra("keyR", "200").putExtra("typeR", "أليانز للتأمينات").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    progressDialog.HideProgressDialog();
                    return;
                case 101:
                    try {
                        Toast.makeText(PayInsurances.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The connection is closed only after this print and the pause that
                        // follows it. The pause is posted, so the screen keeps responding.
                        PayInsurances.this.printReciept();
                        postDelayed(() -> {
                            if (PayInsurances.this.mPrinter != null) {
                                mPrinter.closeConnection();
                            }
                            // After the connection is closed, every EditText in the window is
                            // cleared by walking the view tree from the decor view.
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception e) {
                        // If printing throws, the connection is closed at once instead of after
                        // the pause, and an information dialog replaces the receipt.
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    return;
                case 100:
                    Toast.makeText(PayInsurances.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    return;
                // Code 102 shows the error dialog and finishes this screen; the payment has
                // already gone through by this point, and this path prints no receipt.
                case 102:
                    Toast.makeText(PayInsurances.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PayInsurances.this);
                    finish();
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage must run before setContentView so the layout inflates with the stored
        // locale's strings; init then binds views and loads data, and onClick wires listeners only
        // after the views exist.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_pay_insurances);
        init();
        onClick();
    }

    private void init() {
        txtCustomerName = findViewById(R.id.insuranceCustomerName);
        txtInsuranceNumber = findViewById(R.id.numberInsurances);
        textService = findViewById(R.id.serviceInsur);
        textTotal = findViewById(R.id.totalInsur);
        textAmount = findViewById(R.id.amountInsur);
        titleName = findViewById(R.id.titleName);
        toolbar = findViewById(R.id.toolbar_insurances);
        pay = findViewById(R.id.payInsurance);
        // assign runs last so the views it and getData write to are already bound.
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing keys fall back to "0"; payment sends token and userID as SecretKey and CenterId.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Without a stored choice the type is "wireless", so the built-in printer path runs after
        // payment.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        // The back arrow points left for English and right for every other language code.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // Labels drawn beside the values on the Bluetooth receipt; the built-in receipt writes its
        // labels inline instead.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم الوثيقة";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "تكنو ستار للدفع الالكترونى";

        getData();
    }

    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        InsuranceNumber = getIntent().getStringExtra("InsuranceNumber");
        ServiceName = getIntent().getStringExtra("ServiceName");
        // A missing BalancePayable extra reads as false, which hides the pay button, so a bill can
        // be paid only when the caller marks it payable.
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        txtCustomerName.setText(CustomerName);
        txtInsuranceNumber.setText(InsuranceNumber);
        textAmount.setText(AmountInServiceProvider);
        textTotal.setText(EndUserPay);
        textService.setText(ServiceCost);
        titleName.setText(ServiceName);
        if (BalancePayable)
            pay.setVisibility(View.VISIBLE);
        else
            pay.setVisibility(View.GONE);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens the inquiry screen on a fresh task rather than popping this activity,
                // passing the insurer name as the InsurancesName extra.
                startActivity(new Intent(PayInsurances.this, InquiryInsurances.class).putExtra("InsurancesName", getResources().getString(R.string.InsurancesAllianz)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first; an offline tap only toasts and leaves the button
                // usable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button becomes clickable again only in the Error branch of the reply
                    // with a message other than the key message; success, other replies and
                    // network errors leave it disabled.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payment(InsuranceNumber);
                } else
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void payment(String DocumentId) {
        // A new queue is made for each payment and stopped in both listeners, so no queue outlives
        // its single request. The HTTP stack uses the socket factory from SecureConnection.
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        // Body fields: DocumentId is the policy number, SecretKey the stored token, ServiceId the
        // fixed service id and CenterId the stored user id.
        JSONObject params = new JSONObject();
        try {
            params.put("DocumentId", DocumentId);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
            params.put("CenterId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://payments.example//api/Insurances/PayYanz", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue is stopped before any branch runs, so its threads end whatever
                        // the reply holds.
                        queue.stop();
                        progressDialog.HideProgressDialog();
                        try {
                            // A reply without "Response" or "Message" throws here. The catch
                            // logs it and asks the user to try again.
                            String result = response.getString("Response");
                            String serviceReply = response.getString("Message");

                            // Success stores InvoiceId for the receipt and picks the print path by
                            // type; a type other than "wireless" or "bluetooth" prints nothing and
                            // the screen stays as it is.
                            if (result.equals("Success")) {
                                Toast.makeText(PayInsurances.this, getResources().getText(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                // getString returns a JSON null as the text "null", which both
                                // receipt methods check before printing the operation number.
                                operationID = response.getString("InvoiceId");

                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth")) {
                                    printProcess();
                                }

                            } else if (result.equals("Error")) {
                                // An exact match on this server message, trailing space included,
                                // means the stored session is rejected: token and user id become
                                // "x", credit becomes "0", and the user is sent to Login on a
                                // cleared task.
                                if (serviceReply.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(PayInsurances.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(PayInsurances.this, serviceReply, Toast.LENGTH_LONG).show();
                                    progressDialog.HideProgressDialog();
                                    pay.setClickable(true);
                                }
                            } else
                                Toast.makeText(PayInsurances.this, result, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PayInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        progressDialog.HideProgressDialog();
                        // Matching is on the exact class, so a subclass of TimeoutError or
                        // ServerError gets the generic message. Example: no answer within 60
                        // seconds gives TimeoutError and the no-connection message.
                        Class<? extends Throwable> cls = error.getClass();
                        if (cls.equals(TimeoutError.class))
                            Toast.makeText(PayInsurances.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        else if (cls.equals(ServerError.class))
                            Toast.makeText(PayInsurances.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(PayInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                    }
                }
        );
        // 60000 ms per attempt. With a maximum retry count of -1, DefaultRetryPolicy has no
        // attempt left after the first failure, so a timed-out payment is not sent again.
        int MY_SOCKET_TIMEOUT_MS = 60000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                -1,
                0.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Sets both the JVM default locale and the resource configuration, so later string lookups and
     * default-locale formatting follow the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Language code from the lang preferences, "ar" when none is stored; assign also uses it to
     * choose the toolbar arrow.
     */
    private String getLangCode() {
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }

    /**
     * Paper status 0 or 2 shows the error dialog and returns before the result screen; status 1
     * with low voltage returns with no dialog and no result screen; status 1 with good voltage
     * prints; any other status skips printing but still opens the result screen. An exception
     * shows the error dialog and then also opens it.
     */
    private String printReciept2() {
        try {
            int state = p.getPaperStatus();
            switch (state) {
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    }
                    // These locals hide the label fields of the same names, so the receipt lines
                    // below get the formatted current values.
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();

                    printPhoto(R.drawable.logo_mobiwire2);
                    // Lines go to the printer in call order; leading spaces pad a line toward the
                    // middle, and the three empty lines at the end feed the paper out.
                    p.printText("         " + "أليانز للتأمينات", true);
                    p.printText("رقم الوثيقة : " + InsuranceNumber);
                    p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                    p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                    if (!operationID.equals("null"))
                        p.printText(" رقم العملية : " + operationID, true);

                    p.printText("-------------------------------", true);
                    p.printText("الوقت" + "                       " + time, true);
                    p.printText("التاريخ" + "                 " + date, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("-------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // reverse flips the byte order of the phone and website before printing; the
                    // Bluetooth receipt draws them as stored.
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        startActivity(new Intent(PayInsurances.this, Result.class).putExtra("keyR", "200").putExtra("typeR", "أليانز للتأمينات").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        return "success";
    }

    /**
     * The US locale keeps the digits ASCII even after loadLanguage set an Arabic default; the
     * pattern gives a four-digit year, month and day joined by hyphens.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, java.util.Locale.US);
        String formattedDate = dateFormat.format(date.getTime());
        return formattedDate;
    }

    /**
     * Hours and minutes on a 24-hour clock, e.g. 14:05 for five past two in the afternoon, with
     * ASCII digits for the same reason as GetCurrentDate.
     */
    public String GetCurrentTime() {
        Date date = new Date();
        String strDateFormat = "HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, java.util.Locale.US);
        String formattedDate = dateFormat.format(date.getTime());
        return formattedDate;

    }

    /**
     * Reverses the bytes of the string in the platform default charset and decodes them back.
     * Example: "abc" gives bytes 61 62 63, reversed to 63 62 61, which decodes to "cba".
     */
    public String reverse(String input) {
        byte[] inputBytes = input.getBytes();
        byte[] outputBytes = new byte[inputBytes.length];
        for (int i = 0; i < inputBytes.length; i++) {
            outputBytes[i] = inputBytes[inputBytes.length - i - 1];
        }

        return new String(outputBytes);

    }


    /**
     * Decodes a drawable to a bitmap, converts it with Utils.decodeBitmap and sends the bytes with
     * the bitmap's width and height to p. A resource that yields no bitmap is logged and skipped,
     * and exceptions are caught and logged, so a logo failure does not stop the receipt text.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                p.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //////////////////////*******bluetooth printer module*****//////////////////////
    public void printProcess() {
        // The progress dialog stays up while devices are listed and the connection opens; the
        // cancel listener and the failure paths hide it.
        progressDialog.ShowProgressDialog(false);

        int i = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // address is written at slot i for every device, but i advances only on a name match,
            // so a skipped device's address is overwritten by the next one. Example: paired phone,
            // POS-58, headset, T12 give name[0] = POS-58, name[1] = T12 and i = 2.
            Iterator<BluetoothDevice> localIterator = bAdapter.getBondedDevices().iterator();
            do {
                if (!localIterator.hasNext())
                    break;
                this.bDevice = ((BluetoothDevice) localIterator.next());
                this.address[i] = this.bDevice.getAddress();
                // getName() can be null; such a device is skipped.
                if (this.bDevice.getName() != null && ((this.bDevice.getName().trim().contains("POS")) || (this.bDevice.getName().trim().contains("Razy")) || (this.bDevice.getName().trim().contains("T12"))
                        || (this.bDevice.getName().trim().contains("RM")) || (this.bDevice.getName().trim().contains("TIII")) || (this.bDevice.getName().trim().contains("AB")))) {
                    this.name[i] = this.bDevice.getName();
                    bD[i] = this.bDevice;
                    i++;
                }
            } while (i != 10);
        } catch (Exception e) {
            // A missing adapter or a failure while reading the bonded set lands here; i keeps the
            // count found so far, and when it is 0 the information dialog below also appears.
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(PayInsurances.this);
        }
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
            return;
        }

        // dialogList holds exactly the i matched names, so an item position maps to the same index
        // in name and bD.
        this.dialogList = new String[i];
        for (int j = 0; j < i; j++) {
            this.dialogList[j] = this.name[j];
        }
        alert = new AlertDialog.Builder(PayInsurances.this);
        this.alert.setTitle(getResources().getString(R.string.pairedDevices));
        this.alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                progressDialog.HideProgressDialog();
            }
        });
        this.alert.setItems(this.dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The printer is set up in this order: device, TIII print type, GBK encoding,
                    // handler, and only then openConnection, so the handler is in place before the
                    // connection is opened.
                    if ((PayInsurances.this.name[which].contains("POS")) || (PayInsurances.this.name[which].contains("Razy")) || (PayInsurances.this.name[which].contains("T12"))
                            || (PayInsurances.this.name[which].contains("RM")) || (PayInsurances.this.name[which].contains("TIII")) || (PayInsurances.this.name[which].contains("AB"))) {
                        PayInsurances.this.mPrinter = new BluetoothPrinter(PayInsurances.this.bD[which]);
                        PayInsurances.this.mPrinter.setCurrentPrintType(PrinterType.TIII);
                        PayInsurances.this.mPrinter.setEncoding("GBK");
                        PayInsurances.this.mPrinter.setHandler(mHandler);
                        PayInsurances.this.mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PayInsurances.this);
                    return;
                }
            }
        });
        this.alertDialog = this.alert.create();
        this.alertDialog.show();
    }

    //////////////////////*******exceptions dialog*****//////////////////////

    public void Infodialog(String msg) {
        // A non-cancelable information dialog; its button closes it and then shows the error
        // dialog.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(PayInsurances.this);
        builder1.setMessage(msg);
        builder1.setPositiveButton(
                getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(PayInsurances.this);
                    }
                });
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //////////////////////*******clear edittexts*****//////////////////////

    public void findEdits(ViewGroup v) {
        // A depth-first walk: child ViewGroups are searched recursively, and only EditText leaves
        // are cleared.
        int len = v.getChildCount();
        View c;
        for (int i = 0; i < len; i++) {
            c = v.getChildAt(i);
            if (c instanceof ViewGroup) {
                findEdits((ViewGroup) c);
            } else if (c instanceof EditText) {
                ((EditText) c).setText("");
            }
        }
    }

    //////////////////////*******bluetooth printer receipt*****//////////////////////

    public String printReciept() {
        // Draws the Bluetooth receipt on canvas images and sends them to mPrinter; with no printer
        // set, nothing is drawn. Values go at x 5 and their labels further right at x 250 to 325,
        // with rows 35 apart.
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            this.pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            // Centers the logo in the left half: if the canvas is 576 wide, rawWidth is 288, and a
            // logo 200 wide gives (288 - 100) / 2 = 94. height2 is half the logo height plus 15,
            // so a logo 100 high gives 65 and puts the header at y 170.
            int rawWidth = pg.getWidth() / 2;
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int leftMargins = (rawWidth - d.getIntrinsicWidth() / 2) / 2;
            int height2 = (d.getIntrinsicHeight() / 2) + 15;
            pg.drawImage(leftMargins, 0, this, R.drawable.logo_blutooth);

            int offFont = height2 + 105;
            pg.initPaint2();
            pg.drawText(110, offFont, header);

            // The title sits 30 below the header and the first value row 40 below that; with the
            // 100-high logo the rows land at 200, 240, 275 and 310.
            int offFont2 = offFont + 30;
            pg.drawText(110, offFont2, "أليانز للتأمينات");
            offFont2 = offFont2 + 40;
            pg.initPaint();

            pg.drawText(5, offFont2, InsuranceNumber);
            pg.drawText(285, offFont2, ph);

            offFont2 = offFont2 + 35;
            pg.drawText(5, offFont2, AmountInServiceProvider);
            pg.drawText(280, offFont2, valueCh);

            offFont2 = offFont2 + 35;
            pg.drawText(5, offFont2, "" + EndUserPay);
            pg.drawText(270, offFont2, totalach);

            offFont2 = offFont2 + 35;

            // The operation row is drawn only for a real invoice id, and only then does y advance,
            // so later rows move up by 35 when it is skipped.
            if (!operationID.equals("null")) {
                pg.drawText(5, offFont2, operationID);
                pg.drawText(275, offFont2, "رقم العملية");
                offFont2 = offFont2 + 35;
            }

            pg.drawText(0, offFont2, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            offFont2 = offFont2 + 35;

            pg.initPaint();
            pg.drawText(5, offFont2, time);
            pg.drawText(325, offFont2, "الوقت");
            offFont2 = offFont2 + 35;
            pg.drawText(5, offFont2, date);
            pg.drawText(320, offFont2, "التاريخ");
            offFont2 = offFont2 + 35;

            pg.drawText(5, offFont2, centerName);
            pg.drawText(250, offFont2, "اسم المركز : ");

            offFont2 = offFont2 + 35;
            pg.drawText(0, offFont2, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            offFont2 = offFont2 + 35;

            pg.drawText(150, offFont2, "خدمة العملاء");

            offFont2 = offFont2 + 35;
            // start a new canvas once the current one is full
            if (offFont2 >= 410) {
                Bitmap btm = pg.getCanvasImage();
                this.mPrinter.printImage(btm);

                this.pg = new PrintGraphics();
                this.pg.initCanvas(576);
                this.pg.initPaint();
                offFont2 = 35;
            }

            pg.drawText(125, offFont2, Info.Phone);
            offFont2 = offFont2 + 35;
            // Same split check before the website; after a reset to 35 the phone row moves y to
            // 70, under the limit, so the website stays on the new canvas.
            if (offFont2 >= 410) {
                Bitmap btm = pg.getCanvasImage();
                this.mPrinter.printImage(btm);

                this.pg = new PrintGraphics();
                this.pg.initCanvas(576);
                this.pg.initPaint();
                offFont2 = 35;
            }
            pg.drawText(90, offFont2, Info.Website);

            // Three empty text rows 35 apart follow the website, and then the last canvas is sent
            // to mPrinter.
            offFont2 = offFont2 + 35;
            pg.drawText(100, offFont2, "");

            offFont2 = offFont2 + 35;
            pg.drawText(100, offFont2, "");

            offFont2 = offFont2 + 35;
            pg.drawText(100, offFont2, "");
            Bitmap btm = pg.getCanvasImage();
            this.mPrinter.printImage(btm);
        }
        return "success";
    }


}
