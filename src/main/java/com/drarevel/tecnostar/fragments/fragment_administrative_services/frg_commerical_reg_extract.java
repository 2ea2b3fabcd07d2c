/*
 * Collects the details for a commercial-registry extract, fetches the charges for service 12,
 * confirms them in a dialog, submits the payment and prints a receipt. The done button checks that
 * all seven fields are filled, copies them into string fields and calls getInvoice. A successful
 * invoice response fills the confirmation dialog, and that dialog's send button calls pay. A
 * successful pay stores the invoice id and prints. If the stored printer type is "wireless" it
 * prints through the singleton printer; if it is "bluetooth" it lets the user pick a paired
 * device, and mHandler reacts to that device's connection messages. Both network calls reset the
 * stored session and open Login when the server rejects the secret key.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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

public class frg_commerical_reg_extract extends Fragment {
    /**
     * Callback for the toolbar's back arrow. setListener must be called before the user can tap
     * that arrow, because the click goes straight to itemClick.
     */
    public interface Click_commerical_reg_extract{
        void clickBack_commerical_reg_extract();
    }
    Click_commerical_reg_extract itemClick;
    Toolbar toolbar;
    EditText comm_reg_no , office_reg , address_commerical
    , name_t , national_id , txt_activity , government;
    Button done;
    /**
     * Form values copied when done is tapped, amounts taken from the invoice response, and receipt
     * label strings set in assign.
     */
    String CommercialRegistrationNumber  , TheOffice  , CustomerName , Address , Activity ,
            NationalNumber  , Gov  , ServiceCost  , Commision , totalach , air , date , time , ph , valueCh , clientName , header;


    /**
     * Starts at "0" and is replaced by AmountInServiceProvider from the invoice response. The
     * dialog and the Bluetooth receipt both show it.
     */
    String valueCharge = "0";
    /**
     * Sent as ServiceId to the invoice lookup, so it chooses which service's charges come back.
     */
    String ServiceID = "12";
    double Fees = 0.0;
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    Button sendRequest;
    RequestQueue requestQueue;
    Locale locale;
    progressDialog progress;
    SharedPreferences preferences;
    String token, userID;
    String Tag = "Fragment commerical reg";
    /**
     * Wireless printer used only by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();

    private BluetoothDevice bDevice;
    private BluetoothAdapter bAdapter;
    double cost, returns, totalAmount, amount;
    /**
     * The three 10-slot arrays are indexed together by printProcess. Slot i in bD, name and
     * address describe the same device, and printProcess stops at 10 matches so no index goes past
     * the end.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;

    private String[] name = new String[10];
    private AlertDialog alertDialog;
    private String[] dialogList;
    private AlertDialog.Builder alert;
    private   PrintGraphics pg;
    /**
     * type comes from the printer_shared preferences and defaults to "wireless". operationID stays
     * "" until a successful pay stores InvoiceId, and TotalAmount holds EndUserPay from the
     * invoice.
     */
    String type="" , operationID = "" , TotalAmount ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before inflation so the layout resolves strings and drawables in the stored
        // language.
        loadLanguage();
        View root = inflater.inflate(R.layout.frg_commerical_reg_extract, container, false);

        // Must run before the listeners below are attached, because toolbar and done are looked up
        // inside init.
        init(root);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.clickBack_commerical_reg_extract();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All seven fields must be non-empty. If any one is empty the tap does nothing and
                // shows no message.
                if (!comm_reg_no.getText().toString().isEmpty() && !office_reg.getText().toString().isEmpty() && !address_commerical.getText().toString().isEmpty() &&
                        !name_t.getText().toString().isEmpty() && !national_id.getText().toString().isEmpty() && !txt_activity.getText().toString().isEmpty() &&
                        !government.getText().toString().isEmpty()) {

                    CommercialRegistrationNumber = comm_reg_no.getText().toString();
                    TheOffice = office_reg.getText().toString();
                    Address = address_commerical.getText().toString();
                    CustomerName = name_t.getText().toString();
                    NationalNumber = national_id.getText().toString();
                    Activity = txt_activity.getText().toString();
                    Gov = government.getText().toString();

                    // The progress dialog is shown here, and getInvoice hides it on each response,
                    // error or parse failure.
                    progress.ShowProgressDialog(true);
                    getInvoice(ServiceID);

                }
            }
        });


        return root;
    }

    @Override
    public void onDestroyView() {
        // Stops the fragment's shared queue when its view goes away, so queued invoice requests
        // are not processed for a view that no longer exists.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroyView();
    }

    /**
     * Fetches the charges for Service_id and builds the confirmation dialog. The progress dialog
     * is expected to be showing already and is hidden on every path.
     */
    private void getInvoice(String Service_id) {

        JSONObject object = new JSONObject();
        try {

            // Credentials are read from preferences in assign; if nothing was stored, both are
            // "0".
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", Service_id);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }


        // The server's "Response" field chooses the branch: "Success", "Error", or anything else,
        // which only hides the progress dialog.
        JsonObjectRequest req_getInvoice = new JsonObjectRequest(Request.Method.POST, "https://payments-api.example//api/v2/InqueryMobServices/GetInvoce", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());
                    String status = response.getString("Response");
                    if (status.equals("Success")) {

                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable decides whether the send button is shown. With false the
                        // user can read the charges but cannot pay.
                        Boolean balaceCheck = response.getBoolean("BalancePayable");

                        // A fresh dialog is built on each success and replaces the placeholder
                        // created in assign.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();

                        if (balaceCheck == false) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // If the device is offline, a toast is shown and the dialog stays
                                // open, so the user can try again.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // The button is disabled and the dialog dismissed before pay
                                    // starts, so one tap sends only one payment. pay later hides
                                    // the progress shown here.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        progress.HideProgressDialog();
                    } else if (status.equals("Error")) {

                        String message = response.getString("Message");
                        // The match is exact against the server's own spelling. The stored token
                        // and id are overwritten with placeholders and the credit with "0", so the
                        // next screens no longer see the old session before Login opens.
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progress.HideProgressDialog();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                        }
                    } else {
                        progress.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                // The checks compare exact classes, so a subclass of TimeoutError or ServerError
                // gets the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });

        // Sets a 20-second timeout. With a maximum retry count of -1, Volley makes one attempt and
        // no retries.
        req_getInvoice.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(req_getInvoice);
    }

    /**
     * Submits the extract payment on a queue of its own, built with the same SSL socket factory.
     * Both callbacks stop that queue once its single request finishes. It must follow a successful
     * getInvoice, because Commission and ActualAmount come from that response.
     */
    public void pay() {
        final RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject object = new JSONObject();
        try {

            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("CommercialRegistrationNumber", CommercialRegistrationNumber);
            object.put("TheOffice", TheOffice);
            object.put("CustomerName", CustomerName);
            object.put("Address", Address);
            object.put("NationalNumber", NationalNumber);
            object.put("Activity", Activity);
            object.put("Gov", Gov);

            object.put("Commission", Commision);
            // ActualAmount is the EndUserPay figure that the confirmation dialog showed as the
            // total.
            object.put("ActualAmount", TotalAmount);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
        }

        // The callbacks use the same status routing as getInvoice, but success also records the
        // invoice id and starts printing.
        JsonObjectRequest req_pay = new JsonObjectRequest(Request.Method.POST, "https://payments-api.example//api/PaymentMobServices/CommercialRegistryExtraction", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();

                Log.e("** response", response.toString());
                try {
                    String status = response.getString("Response");
                    if (status.equals("Success")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                        // If the server sends a JSON null here, org.json's getString returns the
                        // text "null". Both receipt methods check for that text before printing an
                        // operation number.
                        operationID = response.getString("InvoiceId");

                        // Any printer type other than these two prints nothing after the payment.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }


                    } else if (status.equals("Error")) {
                        String message = response.getString("Message");
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progress.HideProgressDialog();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            // sendRequest still refers to the button of the dismissed confirmation
                            // dialog.
                            sendRequest.setClickable(true);
                        }

                    } else {
                        progress.HideProgressDialog();
                        sendRequest.setClickable(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progress.HideProgressDialog();
                    sendRequest.setClickable(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("** err", error.toString());
                progress.HideProgressDialog();
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });

        // Sets a 50-second timeout with a single attempt, like the invoice call.
        req_pay.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(req_pay);
    }
    public void setListener(Click_commerical_reg_extract mInterface){

        itemClick = mInterface;
    }
    /**
     * Binds the form views, then calls assign, which needs toolbar to already be found.
     */
    private void init(View root) {
        toolbar = root.findViewById(R.id.toolbar_comm_reg);
        comm_reg_no = root.findViewById(R.id.comm_reg_no);
        office_reg = root.findViewById(R.id.office_registry);
        address_commerical = root.findViewById(R.id.address_commerical);
        name_t = root.findViewById(R.id.name_reg);
        national_id = root.findViewById(R.id.national_id_reg);
        txt_activity = root.findViewById(R.id.activity_reg);
        government = root.findViewById(R.id.gov_reg);
        done = root.findViewById(R.id.done_commerical);
        assign();

    }
    private void assign(){

        // Creates the progress dialog, a placeholder confirmation dialog, and the shared queue
        // used by getInvoice.
        progress = new progressDialog(getActivity());
        myDialog = new Dialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // Arabic label strings that printReciept draws beside the values on the Bluetooth receipt.
        date = "التاريخ";
        time = "الوقت";
        ph ="رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "الواحة للدفع الالكتروني";
        clientName = "اسم العميل";



        // "en" gets a left arrow. Any other code, including the default "ar", gets a right arrow
        // to suit right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Without stored values, both token and userID become "0" and are sent that way.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        SharedPreferences printerTypePreferences = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = printerTypePreferences.getString("printerType", "wireless");

    }

    /**
     * Sets the process-wide default locale and updates the shared Resources configuration. The
     * change therefore reaches every screen that reads resources afterwards, not just this
     * fragment.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Returns the language code from the "lang" preferences, or "ar" when none is stored.
     */
    private String getLangCode() {
        SharedPreferences pre = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        String code = pre.getString("key_lang", "ar");
        return code;
    }
    /**
     * Lists bonded Bluetooth devices whose names contain either of two markers and asks the user
     * to pick one. It then opens a connection whose progress arrives as messages to mHandler. The
     * progress dialog stays up until a handler case, a cancel, or a failure hides it.
     */
    public void printProcess() {
        progress.ShowProgressDialog(true);

        int pairedDevicesCount = 0;
        try {

            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                // The address is written for every bonded device, but pairedDevicesCount only
                // advances on a match. A later device can therefore overwrite the slot of one that
                // did not match.
                address[pairedDevicesCount] = bt.getAddress();
                // A paired device with no name is skipped.
                if (bt.getName() != null && (bt.getName().trim().contains("POS") || bt.getName().trim().contains("Razy"))) {

                    name[pairedDevicesCount] = bt.getName();
                    bD[pairedDevicesCount] = bt;
                    // For example, if three devices are bonded and only the first and third match,
                    // they take slots 0 and 1 and the count ends at 2.
                    pairedDevicesCount++;
                }

                if (pairedDevicesCount == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progress.HideProgressDialog();
        }


        // With no matching device an info dialog explains why, and nothing is printed.
        if (pairedDevicesCount == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }

        // Item j in the picker corresponds to slot j in name and bD. In the example above, tapping
        // item 1 opens the third bonded device.
        dialogList = new String[pairedDevicesCount];

        for (int j = 0; j < pairedDevicesCount; j++) {
            dialogList[j] = name[j];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the picker only hides the progress dialog. The payment has already succeeded,
        // so it stays done without a printed receipt.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
                return;
            }
        });

        builder.setItems(dialogList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    if (name[which].contains("POS") || name[which].contains("Razy")) {

                        // Configures the printer model, GBK encoding and the state handler before
                        // openConnection. The handler must be set first, because the connection
                        // reports its result through mHandler.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);

                        mPrinter.openConnection();

                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

    }
    // Printer connection states: 100 connecting, 101 connected, 102 failed, 103 lost
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {

                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // printReciept sends the image, then this waits ten seconds before closing
                        // the connection so the data can finish going out. The wait is posted to
                        // the handler, so the screen keeps responding meanwhile.
                        printReciept();
                        // The decor view is captured now so that, after the ten-second wait,
                        // findEdits can clear every EditText on the screen, including the form
                        // fields.
                        ViewGroup g =   (ViewGroup) getActivity().getWindow()
                                .getDecorView();
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();

                            }
                            findEdits(g);
                        }, 10000);

                    } catch (Exception ex) {
                        mPrinter.closeConnection();
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection finishes the host activity.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A lost connection opens Result with keyR "13" and clears the task, so the
                    // user cannot go back to this form.
                    Intent intent = new Intent(getActivity(), Result.class);
                    intent.putExtra("keyR", "13");
                    intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    startActivity(intent);
                    progress.HideProgressDialog();

                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Shows a message that can only be closed with its button, because back and outside taps are
     * disabled. It reuses the alertDialog field, replacing the device picker's reference.
     */
    public void Infodialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });


        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }
    /**
     * Walks the view tree depth-first and empties each EditText leaf. ViewGroups are searched
     * recursively and are never cleared themselves.
     */
    public void findEdits(ViewGroup vg){
        int len = vg.getChildCount();

        for (int i=0;i<len;i++)
        {
            View v = vg.getChildAt(i);

            if (v instanceof ViewGroup)
            {
                findEdits((ViewGroup) v);
            }
            else
            {
                if (v instanceof EditText)
                {
                    EditText edt = (EditText)v ;
                    edt.setText("");
                }
            }
        }


    }

    /**
     * Draws the Bluetooth receipt as bitmaps on a canvas 576 pixels wide and sends each one with
     * printImage. Values go at the left (x 5) and Arabic labels at the right, with rows usually 35
     * pixels apart. It always returns "success", including when no printer is connected.
     */
    public String printReciept() {
        String dateValue = GetCurrentDate();
        String  timeValue = GetCurrentTime();

       if (mPrinter != null) {
            pg= new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The logo is drawn at y -50, so its top part falls above the canvas.
            pg.drawImage(90,-50,getActivity() , R.drawable.logo_blutooth);

            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, timeValue);
            pg.drawText(325, 235, time);

            pg.drawText(5, 270, dateValue);
            pg.drawText(320, 270, date);

            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.initPaint2();
            pg.drawText(115, 340, air );
            pg.drawText(100, 375, "مستخرج السجل التجاري");

            pg.initPaint();

            // The customer name is read from the form at print time. This happens before the
            // delayed findEdits clears it.
            pg.drawText(5, 425, "" + name_t.getText().toString());
            pg.drawText(295, 425, clientName);


            pg.drawText(5, 460, "" + valueCharge);
            pg.drawText(290, 460, valueCh);

            pg.drawText(5, 495, "" + TotalAmount);
            pg.drawText(270, 495, totalach);

            // From here x tracks the next row. With an operation id, the divider lands at 565 and
            // the support title at 600.
            int x = 530;

            // Skips the operation-number row when the server returned a JSON null for InvoiceId.
            if(!operationID.equals("null")){

                pg.drawText(5, x, operationID);
                pg.drawText(275, x, "رقم العملية");
                x = x+35;
            }

            pg.drawText(0, x, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            x += 35;
            pg.drawText(155, x, "خدمة العملاء");
            x += 35;

            // start a new canvas once the current one is full
            if (x >= 410 ) {
                // Sends the filled canvas and starts a new one, with rows restarting at y 35.
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                x = 35;
            }
            pg.drawText(125, x, Info.Phone);
            x += 35;
            if (x >= 410 ) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                x = 35;
            }
            pg.drawText(90, x, Info.Website);
            x += 35;
            // Three blank rows at the end of the last canvas leave space below the website line.
            pg.drawText(100, x, "");
            x += 35;
            pg.drawText(100, x, "");
            x += 35;
            pg.drawText(100, x, "");


            // Sends the final canvas. The connection is closed later by the delayed task in
            // mHandler.
            mPrinter.printImage(pg.getCanvasImage());


        }
        return "success";
    }
    /**
     * Prints the receipt on the wireless printer according to its paper status. Status 1 prints
     * only if the voltage check passes, and 0 or 2 return a message without printing. -1 prints
     * nothing but still opens the Result screen, as does an exception.
     */
    private String printReciept2() {

        try {
            int status = p.getPaperStatus();
            switch (status) {
                case -1:

                    break;
                case 0:
                    // Early returns skip the Result screen, so the user stays on this form.
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {

                        String dateValue = GetCurrentDate();
                        String timeValue = GetCurrentTime();

                        // The logo is printed first through printPhoto, which logs its own
                        // failures, so the text lines still print.
                        printPhoto(R.drawable.logo_mobiwire2);
                        p.printText("  " + "مستخرج السجل التجارى", true);
                        p.printText("  ", true);

                        p.printText(" تكلفة الخدمة : " + TotalAmount, true);

                        // The operation number is printed unless the server sent a JSON null for
                        // InvoiceId.
                        if(!operationID.equals("null")) {
                            p.printText("رقم العملية : " + operationID, true);
                        }
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                       " + timeValue, true);
                        p.printText("التاريخ                 " + dateValue, true);

                        p.printText("--------------------------------", true);

                        p.printText("             خدمة العملاء", true);
                        // The phone number and website are byte-reversed before printing. For
                        // ASCII text, "123" becomes "321".
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);

                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                    } else {
                        return "Low baterry";
                    }
                    break;

                case 2:
                    return "Printing error";
            }

        } catch (Exception e) {
            Log.e("**err", e.toString());

        }

        // Reached after printing, after status -1, or after an exception. It opens Result with
        // keyR "13" and clears the task, as the Bluetooth lost-connection case does.
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "13");
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK
        );
        startActivity(intent);


        return "success";
    }
    /**
     * Reverses the bytes of the string in the platform default charset and decodes them again. For
     * single-byte ASCII this reverses the characters, so "abc" becomes "cba".
     */
    public String reverse(String s)
    {
        byte b[] = s.getBytes();
        byte out[] = new byte[b.length];
        for(int i=0;i<b.length;i++)
        {
            out[i] = b[b.length-i-1];
        }
        return (new String(out));
    }
    /**
     * Formats today's date as yyyy-MM-dd, for example 2024-03-07. Locale.US keeps ASCII digits
     * even though loadLanguage may have set an Arabic default locale.
     */
    public String GetCurrentDate(){
        String currentDateString="";
        Date date = new Date();
        long time = date.getTime();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        currentDateString = dateFormat.format(time);

        return currentDateString;
    }

    /**
     * Formats the time on a 24-hour clock, so 2:05 pm prints as 14:05. Locale.US keeps the digits
     * ASCII.
     */
    public String GetCurrentTime(){
        String currentTimeString="";
        Date date = new Date();
        long time = date.getTime();
        SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm", Locale.US);

        currentTimeString = dateFormat.format(time);

        return currentTimeString;
    }
    /**
     * Decodes a drawable, converts it to printer command bytes with Utils.decodeBitmap and sends
     * it with its width and height. A missing image or a thrown exception is only logged, so the
     * caller carries on.
     */
    public void printPhoto(int img){
        try
        {

            Bitmap mBitmap= BitmapFactory.decodeResource(getResources(),img);
            if(mBitmap!=null)
            {
                byte[] command= Utils.decodeBitmap(mBitmap);
                int height=mBitmap.getHeight();
                int width = mBitmap.getWidth();
                p.printImage(command, width, height);
            }
            else
            {
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
