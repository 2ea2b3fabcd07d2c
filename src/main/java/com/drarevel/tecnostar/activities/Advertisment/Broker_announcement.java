/*
 * A screen for a broker subscription and advertisement service. It checks the form, asks the
 * server for an invoice quote and shows the fee breakdown in a dialog. When the user confirms, it
 * posts the payment and prints a receipt. The "key_broker" intent extra picks the service id used
 * in both requests. Form values, quote figures and printer objects are kept in fields, so
 * callbacks that run later read what earlier steps stored. The quote must succeed before payment
 * is possible, and the stored "printerType" preference decides which printer path runs after a
 * successful payment.
 */
package com.drarevel.tecnostar.activities.Advertisment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form, the quote and the printer state as fields because every step after the button
 * tap runs inside an asynchronous callback that can only reach shared state.
 */
public class Broker_announcement extends AppCompatActivity {
    EditText name_t ;
    EditText nationalID ;
    EditText typeLine;
    EditText number;
    EditText notes;
    EditText subject;
    EditText format;
    EditText phoneNum;
    EditText value;
    EditText t_address;
    Button done;

    /**
     * Copies of the form text are taken on the pay-button tap, and pay() sends these copies rather
     * than reading the fields again.
     */
    String valueName;
    String valueNationalID;
    String valueAddress;
    String valueLineType;
    String valueNumber;
    String valueNotes;
    String valueNameOfDeclartion;
    String valueAdText;
    String valuePhone;
    String shippingValue;
    String valueCharge;

    /**
     * Read from the "key_broker" extra; 1 and 2 select a service, and any other value, including
     * the default 0, leaves ServiceID, note and card null.
     */
    int broker ;
    String type ;

    /**
     * ServiceCost, Commision and TotalAmount come from the invoice response and are sent back in
     * the pay body; userID and token come from the "userinfo" preferences and default to "0".
     */
    String ServiceID ,Commision ,ServiceCost ,TotalAmount , userID ,token;
    SharedPreferences preferences ;

    RequestQueue requestQueue;
    progressDialog progress ;

    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;

    /**
     * Apart from Tag and note, these strings are receipt labels set in assign(). printReciept
     * declares locals also named date and time, so there this.date and this.time mean the labels
     * and the plain names mean the current values.
     */
    String date ,Tag = "Activity Broker Announcment" ,time ,ph ,valueCh ,totalach ,air ,note="" ,header ,clientName ,card;

    Locale locale ;

    /**
     * Singleton printer used only by printReciept2, the "wireless" path.
     */
    Printer p = Printer.getInstance();

    /**
     * Ten slots: printProcess stores each matching bonded printer at the same index in bD and
     * name, so a position in the chooser maps back to both arrays.
     */
    private BluetoothDevice[] bD=new BluetoothDevice[10];
    private String[] address=new String[10];
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    private String[] name=new String[10];
    private String[] dialogList;
    private AlertDialog alertDialog;

    TextView txt_bill,txt_commision,txt_serviceCost,txt_totalCost ;
    Button sendRequest;
    Dialog myDialog ;

    Toolbar toolbar;

    /**
     * loadLanguage runs before setContentView so that the layout inflates with resources for the
     * stored language.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();

        setContentView(R.layout.activity_broker_announcement);

        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no further queued request is processed once
        // the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Binds the views and then calls assign(), which needs toolbar to be bound before it can swap
     * the navigation icon.
     */
    private void init() {
        toolbar = findViewById(R.id.announcement_toolbar);
        toolbar.setNavigationIcon(R.drawable.left__arrow);
        name_t = findViewById(R.id.name_in_broker_announcments);
        nationalID = findViewById(R.id.national_id_broker_announcements);
        typeLine = findViewById(R.id.linetype_broker_announcment);
        number = findViewById(R.id.number_broker_announcment);
        notes = findViewById(R.id.notes_broker_announcment);
        subject = findViewById(R.id.subject_broker_announcment);
        format = findViewById(R.id.advertisingformat_broker_announcment);
        phoneNum = findViewById(R.id.mob_num_broker_announcment);
        value = findViewById(R.id.value_broker_announcment);
        done = findViewById(R.id.pay_broker_announcment);
        t_address = findViewById(R.id.address_broker_announcements);

        assign();
    }

    private void assign() {
        // The HurlStack gets a null URL rewriter and the socket factory from SecureConnection, so
        // every request added to this queue uses that SSL setup.
        requestQueue = Volley.newRequestQueue(this,
                new HurlStack(null, SecureConnection.createSslSocketFactory()));

        progress = new progressDialog(this) ;

        date = "التاريخ" ;
        time = "الوقت" ;
        ph = "رقم التليفون" ;
        valueCh = "القيمة" ;
        totalach = "اجمالي التكلفة" ;
        air = "خدمة اشتراكات و اعلانات الوسيط" ;

        header = "شركة المثال للدفع الالكتروني";
        clientName = "اسم العميل" ;
        // Only the code "en" keeps the left arrow; any other code, including the default "ar",
        // replaces the icon set in init() with the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        preferences = getSharedPreferences("userinfo" , MODE_PRIVATE);

        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid" ,"0");

        SharedPreferences preferences1 = getSharedPreferences("printer_shared" , MODE_PRIVATE);
        // With no stored choice the type is "wireless", so after payment printReciept2 runs rather
        // than the Bluetooth chooser.
        type = preferences1.getString("printerType","wireless");

        broker = getIntent().getIntExtra("key_broker" , 0);
        // ServiceID ends up in the invoice body and in the pay URL path, so 1 leads to
        // ".../Advertisement/23/Pay" and 2 to ".../Advertisement/24/Pay".
        if (broker == 1) {
            ServiceID = "23";
            note = "الوسيط لمراكز الاسكندريه فقط";
            card = "الوسيط لمراكز الاسكندريه فقط";
        }
        else if (broker == 2) {
            ServiceID = "24";
            note = "اعلانات الوسيط" ;
            card = "اعلانات الوسيط" ;
        }
    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These flags clear the current task and start Broker as a fresh root, so Back
                // from there does not return to this form.
                Intent intent  = new Intent(Broker_announcement.this, Broker.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online check comes first. The form is copied and the quote requested only
                // when all ten fields are non-empty; otherwise only a toast is shown.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!name_t.getText().toString().isEmpty() && !nationalID.getText().toString().isEmpty()
                            && !typeLine.getText().toString().isEmpty() && !number.getText().toString().isEmpty()
                            && !notes.getText().toString().isEmpty() && !subject.getText().toString().isEmpty()
                            && !format.getText().toString().isEmpty() && !phoneNum.getText().toString().isEmpty()
                            && !value.getText().toString().isEmpty() && !t_address.getText().toString().isEmpty()) {
                        // This progress dialog stays up until a branch of getInvoice's response or
                        // error callback hides it.
                        progress.ShowProgressDialog(false);
                        shippingValue = value.getText().toString() ;
                        valueName = name_t.getText().toString() ;
                        valueNationalID = nationalID.getText().toString() ;
                        valuePhone = phoneNum.getText().toString() ;
                        valueNumber = number.getText().toString() ;
                        valueLineType = typeLine.getText().toString() ;
                        valueAdText = format.getText().toString() ;
                        valueNameOfDeclartion = subject.getText().toString() ;
                        valueNotes = notes.getText().toString() ;
                        valueAddress = t_address.getText().toString() ;

                        getInvoice();
                    } else {
                        Toast.makeText(Broker_announcement.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void getInvoice() {
        // The entered value goes into the query string exactly as typed. Agent id, secret key and
        // service id travel in the JSON body.
        final String url = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue ;

        JSONObject data = new JSONObject() ;
        try {
            data.put("AgentId" , userID);
            data.put("SecretKey" ,token);
            data.put("ServiceId" , ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response enq",response.toString());
                    // The "Response" field selects one of three outcomes: "Success" shows the
                    // quote, "Error" handles the message, and any other value only hides the
                    // progress dialog.
                    String Response = response.getString("Response");

                    if (Response.equals("Success")) {
                        // getString throws when a key is missing, which lands in the catch below
                        // and shows try_again with no fee dialog.
                        valueCharge  = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable controls the send button: when it is false the quote is
                        // shown but the user can only close the dialog.
                        Boolean balancePayable = response.getBoolean("BalancePayable");

                        // Each successful quote builds a new dialog and replaces myDialog and
                        // sendRequest, so pay()'s callbacks later act on the button from the
                        // latest quote.
                        myDialog = new Dialog(Broker_announcement.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);

                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = (Button) myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();

                        if (!balancePayable) {
                            sendRequest.setVisibility(View.GONE);
                        } else
                            sendRequest.setVisibility(View.VISIBLE);

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // The button is disabled and the dialog dismissed before pay()
                                    // starts, so another tap cannot send a second payment while
                                    // this one is pending.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                } else {
                                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        progress.HideProgressDialog();
                    } else if (Response.equals("Error")) {
                        String message = response.getString("Message");
                        // Only the exact message "Invalied SecretKey" triggers logout: token and
                        // id become "x", credit becomes "0", and Login is started without
                        // finishing this activity.
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progress.HideProgressDialog();
                            Intent intent = new Intent(Broker_announcement.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(Broker_announcement.this, message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                        }
                    } else {
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err enq",error.toString());
                // Errors are compared by exact class, so a subclass of TimeoutError or ServerError
                // gets the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }
        });

        // Timeout is 40000 ms with a maximum retry count of -1 and a backoff of 0. Volley retries
        // only while the attempt count stays within the maximum, so the first timeout ends the
        // request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    private void pay() {
        // ServiceID sits in the path. If broker was neither 1 nor 2 the path contains "null".
        final String url = "https://payments.example//api/PaymentMobServices/Advertisement/" + ServiceID + "/Pay";

        JSONObject data = new JSONObject();
        try {
            data.put("AgentId", userID);
            data.put("SecretKey", token);
            data.put("CustomerName", valueName);
            data.put("NationalNumber", valueNationalID);
            data.put("Address", valueAddress);
            data.put("LineType", valueLineType);
            data.put("Number", valueNumber);
            data.put("Notes", valueNotes);
            data.put("NameOfDeclaration", valueNameOfDeclartion);
            data.put("AdText", valueAdText);
            // ServiceAmount and ActualAmount carry the quote's ServiceCost and EndUserPay.
            // AmountInServiceProvider, held in valueCharge, is shown in the dialog but not sent.
            data.put("ServiceAmount", ServiceCost);
            data.put("Commission", Commision);
            data.put("ActualAmount", TotalAmount);
            data.put("Phone", valuePhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay" ,response.toString());
                try {
                    String Response = response.getString("Response");

                    if (Response.equals("Success")){
                        Toast.makeText(Broker_announcement.this,
                                getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                        // "wireless" prints directly and "bluetooth" first opens the device
                        // chooser; any other stored value prints nothing. printReciept2's returned
                        // status is not used here.
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();

                    } else {
                        if (Response.equals("Error")) {
                            String message = response.getString("Message");
                            if (message.equals("Invalied SecretKey")) {
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                progress.HideProgressDialog();
                                Intent intent = new Intent(Broker_announcement.this, Login.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(Broker_announcement.this, message, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                                sendRequest.setClickable(true);
                            }
                        } else {
                            // A response that is neither "Success" nor "Error" only clears the
                            // progress dialog, with no message to the user.
                            progress.HideProgressDialog();
                            sendRequest.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json" ,e.toString());
                    progress.HideProgressDialog();
                    sendRequest.setClickable(true);
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("** err pay",error.toString());

                progress.HideProgressDialog();
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Same single-attempt policy as the quote, with a 50000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }


    // Printer connection states reported by BluetoothPrinter
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // Messages come from the BluetoothPrinter connected in printProcess. 101 prints and
            // schedules the close, 103 opens Home, 100 only shows a toast, and 102 hides progress
            // and finishes this activity.
            switch (msg.what)
            {
                case 101:
                    Toast.makeText(Broker_announcement.this,"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show() ;
                    try
                    {
                        // Printing, the 10 s pause, closing the connection and clearing the form
                        // run in this order. The pause is posted to the handler, so the screen
                        // keeps responding meanwhile.
                        printReciept();
                        // The delayed task runs on this same handler 10000 ms after printing. It
                        // closes the connection, then clears every EditText reachable from the
                        // window's decor view, which empties the form for the next customer.
                        postDelayed(() -> {
                            if(mPrinter!=null)
                                mPrinter.closeConnection();

                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);

                    }catch(Exception ex)
                    {
                        // If building or sending the receipt throws, the connection is closed at
                        // once and the error text is shown in a dialog, so the delayed clear never
                        // runs.
                        mPrinter.closeConnection();
                        Infodialog("خطأ :"+ex.getMessage());
                        progress.HideProgressDialog();
                    }
                    break;

                case 103:
                {
                    Toast.makeText(Broker_announcement.this,"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Broker_announcement.this, Home.class);
                    startActivity(i);
                    progress.HideProgressDialog();
                }
                break;

                case 100:
                    Toast.makeText(Broker_announcement.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 102:
                    Toast.makeText(Broker_announcement.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    finish();
                    break;
            }
        }
    };

    /**
     * Shows progress and lists bonded Bluetooth devices whose names contain one of the listed
     * substrings, keeping up to ten. It then offers them in a chooser; picking one opens a
     * connection whose handler messages drive printing.
     */
    public void printProcess()
    {
        progress.ShowProgressDialog(false);
        int i=0,pairedDevices=0;
        try {
            // When the device has no Bluetooth adapter this returns null; the loop then throws,
            // the catch hides progress, pairedDevices stays 0, and the "unable to find" dialog
            // follows.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            for(BluetoothDevice bt: bAdapter.getBondedDevices())
            {
                bDevice=bt;
                address[i] = bDevice.getAddress();
                // The name is trimmed before matching, so " POS 1 " is kept and stored untrimmed
                // as the chooser label.
                if(bDevice.getName() != null && (bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy")||bDevice.getName().trim().contains("T12")||bDevice.getName().trim().contains("RM")||bDevice.getName().trim().contains("TIII")||bDevice.getName().trim().contains("AB")))
                {
                    name[i]= bDevice.getName();
                    bD[i]=bDevice;
                    i++;
                    pairedDevices++;
                }
                // Stops at ten matches so that i never goes past the last index of the fixed-size
                // arrays.
                if (i == 10)
                    break;
            }
        }catch(Exception ex)
        {
            progress.HideProgressDialog();
        }
        if(pairedDevices==0)
        {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        }
        else
        {
            // i and pairedDevices rise together, so entries 0 to pairedDevices-1 of name are
            // exactly the matches in scan order, and the chooser position equals the array index.
            dialogList=new String[pairedDevices];
            for(i=0;i<pairedDevices;i++)
            {
                dialogList[i]=name[i];
            }
            AlertDialog.Builder dialog=new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.pairedDevices));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();
                }
            });
            // Cancelling the chooser only hides progress; a tap on an entry starts the connection
            // below.
            dialog.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Repeats the filter on the stored name. The listed substrings contain no
                        // spaces, so every listed entry passes.
                        if( name[which].contains("POS")||name[which].contains("Razy")||name[which].contains("T12")||name[which].contains("RM")||name[which].contains("TIII")||name[which].contains("AB")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            // Registering mHandler is what routes the printer's connection
                            // messages into the switch above; openConnection then reports back
                            // through it.
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    }
                    catch(Exception ex)
                    {
                        progress.HideProgressDialog();
                        Toast.makeText(Broker_announcement.this,ex.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            });
            alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    /**
     * The message dialog cannot be cancelled by touch or Back; only its button closes it. It
     * replaces the chooser in alertDialog.
     */
    public void Infodialog(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }



    /**
     * Depth-first walk: each ViewGroup child is searched before the next sibling, and each leaf
     * EditText has its text set to empty. For example, decor view, content frame, form layout,
     * then each field.
     */
    public void findEdits(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else {
                if (v instanceof EditText) {
                    ((EditText) v).setText("");
                }
            }
        }
    }

    /**
     * Draws two images on a 576-pixel-wide canvas and sends them to the Bluetooth printer: first
     * the logo, header, time, date, service lines, customer name, phone and total, then the
     * contact lines. Returns "success" even when mPrinter is null and nothing prints.
     */
    public String printReciept()
    {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if(mPrinter!=null)
        {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();

            pg.drawImage(90,-50,Broker_announcement.this,R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110,185,header);
            pg.initPaint();

            // Each row puts the value at the left edge (x 5) and its label further right (x 270 to
            // 325), so the labels line up on one side.
            pg.drawText(5,235, time);
            pg.drawText(325,235, this.time);
            pg.drawText(5,270, date);
            pg.drawText(320,270, this.date);
            pg.drawText(0,305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(40,340, air);
            pg.drawText(90, 375, card);
            pg.initPaint();
            String name = name_t.getText().toString() ;

            pg.initPaint3();
            pg.drawText(5,425, name);
            pg.drawText(310,425, clientName);
            pg.initPaint();
            pg.drawText(5,465, phoneNum.getText().toString());
            pg.drawText(295,465, ph);
            // TotalAmount is set by the quote before any payment, so on this path it holds the
            // server's EndUserPay value.
            pg.drawText(5,500, TotalAmount + "");
            pg.drawText(270,500, totalach);
            pg.drawText(0,550, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(150, 585, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // A second canvas is built for the contact lines, so they print as a separate image
            // after the first one.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125,35, Info.Phone);
            pg.drawText(90,70, Info.Website);
            pg.drawText(100,105, "");
            pg.drawText(100,140, "");
            pg.drawText(100,175, "");
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    public String GetCurrentDate() {
        Date c = new Date();
        // Locale.US keeps Western digits even though loadLanguage may have made "ar" the default
        // locale; the result looks like "yyyy-MM-dd".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public String GetCurrentTime(){
        Date c = new Date();
        // Same reason as the date: with Locale.US, 14:05 prints as "14:05" in Western digits.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Sets the JVM default locale and updates the resource configuration so that later
     * getResources() lookups and layout inflation use the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * With no stored choice the language is "ar".
     */
    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Prints to the built-in printer. Paper status 0 returns "No paper", 2 returns "Printing
     * error", and 1 prints only if voltageCheck passes, else "Low baterry". Any other status
     * prints nothing and returns "success", and so does a thrown exception, which is only logged.
     */
    public String printReciept2()
    {
        try{
            int res =  p.getPaperStatus() ;
            switch (res){
                case 0:
                    return "No paper";
                case 1: {
                    if(!p.voltageCheck()) {
                        return "Low baterry";
                    }
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();

                    p.printText("  "+header+" ", 2);

                    // Spaces are placed between each label and its value to set the column
                    // position on the text printer.
                    p.printText("الوقت                        " + time, true);
                    p.printText( "التاريخ                  " + date , true);
                    p.printText( "--------------------------------", true);

                    p.printText("      "+air, true);
                    p.printText("       "+card, true);

                    p.printText(clientName, true);
                    p.printText( "رقم التليفون           " + phoneNum.getText().toString() , true);
                    p.printText( "اجمالي التكلفة                 " + TotalAmount , true);
                    p.printText( "--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone number and website are reversed before printing so that they come
                    // out in reading order next to the Arabic lines.
                    p.printText("           "+reverse(Info.Phone), true);
                    p.printText("         "+reverse(Info.Website), true);
                    // The three empty lines feed blank paper after the last text line.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);

                }break;
                case 2:
                    return "Printing error";
            }
        }
        catch(Exception ex)
        {
            Log.e("**err",ex.toString());
        }
        return "success";
    }

    /**
     * Reverses the string's bytes in the platform default charset and decodes them again. For
     * example, "abc" gives bytes 97 98 99, reversed to 99 98 97, which decode to "cba".
     */
    public String reverse(String s){
        String reverse = "";
        byte[]x=s.getBytes();
        byte[] y = new byte[x.length];

        for(int i=0;i<x.length;i++){
            y[i]= x[x.length-i-1];
        }

        reverse = new String(y);
        return reverse;
    }

}
