/*
 * Runs a mobile air-time top-up for one network, chosen by the integer "key" intent extra, then
 * optionally prints a receipt. onCreate localises resources and calls init, which reads the key,
 * the stored agent credentials and the printer type; the key also picks a service ID. The details
 * button validates the phone and amount, then calls getinvoce. A successful inquiry fills the
 * shared fields valueCharge, ServiceCost, Commision and TotalAmount, which pay sends back
 * unchanged, so pay must follow getinvoce. After payment, print sends the receipt either to the
 * built-in printer p (printReciept2) or to a chosen Bluetooth printer, whose connection events
 * reach mHandler and trigger printReciept.
 */
package com.drarevel.tecnostar.activities.AirCharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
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
import com.drarevel.tecnostar.activities.Priniting;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class air_charge extends AppCompatActivity {
    private String header;

    /**
     * header and the short Arabic label strings are set once in init for the Bluetooth receipt.
     * valueCharge, ServiceCost, Commision and TotalAmount are overwritten by the invoice response
     * and later read by pay and both receipt builders.
     */
    String type, title, air, ph, date, time, totalach, valueCh, TotalAmount, ServiceCost, Commision, valueCharge;

    EditText Charging_value, Phone_number;


    TextView t_credit;
    String credit;
    ImageView image_company;
    Toolbar toolbar;
    api obj_api;
    Priniting printing;
    /**
     * Static, so it is shared by every instance of this activity. init reloads it from "usertoken"
     * each time, with "0" when the key is absent.
     */
    static String token = "";
    /**
     * ServiceID stays empty when key is outside 1..4, because onCreate assigns it only for those
     * four values.
     */
    String userID, centerName, ServiceID = "";

    Button yes, no;
    ArrayList ValueChargelist, values, arr_date;
    progressDialog progess;
    SharedPreferences preferences;
    /**
     * key comes from the "key" intent extra, default 0. It picks the title and logo, the service
     * ID, the expected phone prefix and the receipt label, and it is forwarded to add_contact and
     * Result.
     */
    int key;
    TextView t_type;
    Button show_details;
    LinearLayout lin_phone;
    TextView txt_bill, txt_serviceCost, txt_totalCost, txt_commision, txt_phone;

    Dialog myDialog;
    String numberPhone;
    /**
     * network_code is a copy of key, taken after init has read it.
     */
    int network_code;

    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * Parallel fixed-size arrays for paired printers. printProcess stops at 10 matches, so an
     * index never passes 9.
     */
    private BluetoothDevice bD[] = new BluetoothDevice[10];
    private String address[] = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String name[] = new String[10];
    private String[] dialogList;

    private AlertDialog alertDialog;
    /**
     * Built-in printer handle used only by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    private PrintGraphics pg;

    RequestQueue requestQueue;

    /**
     * Stays "" until a successful payment stores "InvoiceId". The receipts leave out the operation
     * line only when this holds the literal text "null".
     */
    String operationID = "";

    ImageView contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLanguage must run before setContentView, or the layout inflates with the previous
        // locale's strings and drawables.
        loadLanguage();
        setContentView(R.layout.activity_air_charge);
        // init must run before anything below, because it binds the views and reads key, which the
        // service-ID mapping depends on.
        init();
        // An optional "phoneN" extra pre-fills the phone field, for example when another screen
        // passes a number back here.
        String ph = getIntent().getStringExtra("phoneN");
        if (ph != null) {
            Log.e("** ph", ph);
            Phone_number.setText(ph);
        }

        // Maps the network key to the server's service ID. For example, key 2 gives "37", and key
        // 0 leaves ServiceID "".
        network_code = key;
        if (network_code == 1) {
            ServiceID = "7";
        } else if (network_code == 2) {
            ServiceID = "37";
        } else if (network_code == 3) {
            ServiceID = "39";
        } else if (network_code == 4) {
            ServiceID = "38";
        }
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_showContact();
            }
        });
        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online check comes first. With no connection, only a toast appears and no
                // field is validated.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!Phone_number.getText().toString().equals("") && !Charging_value.getText().toString().
                            equals("")) {
                        int chargeValue;
                        // Non-integer text such as "abc" or "5.5" becomes 0, which then fails the
                        // 5..200 range check below and shows the check_valueCharge message.
                        try {
                            chargeValue = Integer.parseInt(Charging_value.getText().toString());
                        } catch (NumberFormatException e) {
                            chargeValue = 0;
                        }
                        // This counts characters, not digits, so any 11-character entry passes
                        // this check.
                        if (Phone_number.getText().toString().length() != 11) {

                            Toast.makeText(air_charge.this, getResources().
                                    getString(R.string.num_11), Toast.LENGTH_LONG).show();
                        } else if (chargeValue < 5 || chargeValue > 200) {
                            Toast.makeText(air_charge.this, getResources().
                                    getString(R.string.check_valueCharge), Toast.LENGTH_LONG).show();

                        } else {
                            valueCharge = Charging_value.getText().toString();
                            numberPhone = Phone_number.getText().toString();


                            network_code = key;
                            // A number whose prefix does not match the selected network opens a
                            // warning that still lets the user continue. For example, key 3 with
                            // "01012345678" opens dialogAttention. For key 0 no clause can match,
                            // so the request goes straight out with an empty ServiceID.
                            if ((network_code == 1 && !numberPhone.startsWith("010"))
                                    || (network_code == 2 && !numberPhone.startsWith("012"))
                                    || (network_code == 3 && !numberPhone.startsWith("011"))
                                    || (network_code == 4 && !numberPhone.startsWith("015"))
                            ) {

                                dialogAttention();

                            } else {
                                // The progress dialog shown here is hidden by every response,
                                // error and exception path in getinvoce, or by the confirmation
                                // dialog flow.
                                progess.ShowProgressDialog(false);
                                getinvoce(valueCharge, ServiceID);
                            }
                        }


                    } else {
                        Toast.makeText(air_charge.this, "" + getResources().getString(R.string.fill_all_f),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect_internet),
                            Toast.LENGTH_SHORT).show();
                }


            }
        });

    }


    private void permission_showContact() {


        // When READ_CONTACTS is already granted, add_contact opens at once with the same key.
        // Otherwise the contact screen opens only after onRequestPermissionsResult sees a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The request is made whether or not a rationale is due. Its result comes back to
            // onRequestPermissionsResult under code 500, which must match the case there.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
            }
        } else {
            Log.e("** permision", "aa 3");

            Intent intent = new Intent(air_charge.this,
                    add_contact.class);
            intent.putExtra("key", key);
            startActivity(intent);
        }

    }


    private void getinvoce(final String shipping, final String serviceIDG) {
        // Each call builds its own Volley queue over an HurlStack using SecureConnection's socket
        // factory. Both callbacks stop that queue, so queues do not pile up across calls.
        final RequestQueue mRequestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));


        // The agent ID and secret key come from init. The amount travels as the "shhipping_val"
        // query parameter, not in the body.
        JSONObject obj = new JSONObject();
        try {
            obj.put("AgentId", this.userID);
            obj.put("SecretKey", this.token);
            obj.put("ServiceId", serviceIDG);
        } catch (JSONException e) {
            e.printStackTrace();
            // A put failure hides the progress dialog, but the request below is still built and
            // sent with whatever fields were added.
            progess.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shipping, obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The queue was created for this one request, so it is stopped as soon as an
                // answer arrives.
                mRequestQueue.stop();
                try {
                    Log.e("** response", response.toString());
                    // Only "Success" and "Error" get their own handling. Any other value in
                    // "Response" just hides the progress dialog.
                    String myStatus = response.getString("Response");


                    if (myStatus.equals("Success")) {
                        // These getString calls keep no result but still throw JSONException if
                        // the key is absent. That makes Message, WillBeDeducted and LasttCredit
                        // required: a missing key skips the dialog, hides the progress dialog and
                        // shows a retry message.
                        response.getString("Message");
                        // The server's figures replace what the user typed. pay sends these exact
                        // values back, so the confirmation dialog and the payment always use the
                        // same numbers.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");

                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        response.getString("WillBeDeducted");
                        // getBoolean throws if the key is missing or not a boolean. That lands in
                        // the catch below, which hides the progress dialog and shows try_again.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");

                        response.getString("LasttCredit");
                        // A new dialog is built for each inquiry, and the yes and no fields are
                        // rebound to its buttons.
                        myDialog = new Dialog(air_charge.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone = myDialog.findViewById(R.id.phone_number_air);
                        lin_phone = myDialog.findViewById(R.id.lin_phone);
                        lin_phone.setVisibility(View.VISIBLE);
                        yes = myDialog.findViewById(R.id.yes);
                        no = myDialog.findViewById(R.id.no);
                        txt_bill.setText("" + valueCharge);
                        txt_totalCost.setText("" + TotalAmount);
                        txt_commision.setText("" + Commision);
                        txt_serviceCost.setText("" + ServiceCost);
                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(numberPhone);
                        myDialog.show();
                        // When the balance cannot cover the payment, the confirm button is removed
                        // and the cancel button is relabeled. The user can then only close the
                        // dialog.
                        if (!BalancePayable) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().
                                    getString(R.string.notenough_credit));
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // Disabling yes before dismissing stops a second tap from
                                    // sending a second payment while the first is in flight.
                                    yes.setEnabled(false);
                                    progess.ShowProgressDialog(false);
                                    myDialog.dismiss();

                                    pay(serviceIDG);

                                } else {
                                    Toast.makeText(air_charge.this,
                                            getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).
                                            show();
                                }

                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();

                            }
                        });
                        progess.HideProgressDialog();
                    } else if (myStatus.equals("Error")) {
                        String passport_err = response.getString("Message");
                        // The match is exact, including the trailing space. Any other error
                        // message is shown as a toast instead.
                        if (passport_err.equals("Invalied SecretKey ")) {
                            // Stored credentials are overwritten with "x" and the credit with "0"
                            // before Login opens. Here no task-clearing flags are set, unlike in
                            // pay.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progess.HideProgressDialog();
                            Intent intent = new Intent(air_charge.this, Login.class);

                            startActivity(intent);

                        } else {
                            Toast.makeText(air_charge.this, passport_err, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();

                        }
                    } else {
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestQueue.stop();
                progess.HideProgressDialog();

                // Exact class comparison means subclasses of these errors fall through to the
                // generic try_again message. Timeouts show notConnect, and server errors show
                // err_try.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else {
                    if (error.getClass().equals(ServerError.class)) {

                        Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }


                }

            }
        });

        // Each attempt gets 20 seconds. A negative retry count leaves Volley no attempt remaining
        // after the first failure, so the request is never retried.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        mRequestQueue.add(request);


    }


    /**
     * Sends the payment using the figures the inquiry returned. It is only called from the
     * confirmation dialog, after getinvoce has filled valueCharge, TotalAmount and Commision.
     */
    private void pay(final String serviceIDG) {
        final RequestQueue mRequestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));


        JSONObject obj = new JSONObject();

        try {
            obj.put("AgentId", this.userID);
            obj.put("SecretKey", this.token);
            obj.put("ServiceId", serviceIDG);
            obj.put("Phone", numberPhone);
            // CustomerPhone is always sent as an empty string. The topped-up number goes in
            // "Phone".
            obj.put("CustomerPhone", "");
            obj.put("AmountInServiceProvider", valueCharge);
            obj.put("ActualAmount", TotalAmount);
            obj.put("Commission", Commision);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice", obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mRequestQueue.stop();
                try {
                    Log.e("** response pay", response.toString());
                    String myStatus = response.getString("Response");

                    if (myStatus.equals("Success")) {
                        String passport_count = response.getString("Message");


                        // org.json returns a JSON null as the text "null". That is why both
                        // receipts compare operationID with "null" rather than checking for an
                        // empty value.
                        operationID = response.getString("InvoiceId");


                        progess.HideProgressDialog();

                        Toast.makeText(air_charge.this, passport_count, Toast.LENGTH_LONG).show();

                        // print runs only after a successful payment, so a receipt is never
                        // offered for a failed or rejected one.
                        print();


                    } else if (myStatus.equals("Error")) {
                        String passport_err = response.getString("Message");
                        if (passport_err.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progess.HideProgressDialog();
                            Intent intent = new Intent(air_charge.this, Login.class);
                            // These flags clear the task, so Back cannot return to this screen
                            // after the credentials have been wiped.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(air_charge.this, passport_err, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();

                        }
                    } else {
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err json", e.toString());
                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestQueue.stop();
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else {
                    if (error.getClass().equals(ServerError.class)) {

                        Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }


                }
            }
        });
        // Payment gets 120 seconds per attempt, six times the inquiry's limit, and no retry. A
        // slow payment is therefore not resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        mRequestQueue.add(request);


    }


    /**
     * Binds the views, reads key, stored credentials and printer type, and fixes the receipt
     * labels. onCreate's service-ID mapping and the button handler both depend on what this sets.
     */
    public void init() {

        toolbar = findViewById(R.id.toolbar_item_air_charging);
        contact = findViewById(R.id.contact);
        // Only "en" gets the left arrow. Any other stored language, including the default "ar",
        // gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toolbar back action reopens category_airCharge on a cleared task, rather
                // than popping this activity.
                Intent intent = new Intent(air_charge.this,
                        category_airCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        t_type = findViewById(R.id.type_charge);
        image_company = findViewById(R.id.image_company);
        // When no key extra is given, the value is 0. No branch matches, so title stays null and
        // the logo keeps its layout default.
        key = getIntent().getIntExtra("key", 0);
        Log.e("** keyv", "" + key);
        if (key == 1) {

            title = getResources().getString(R.string.charge_vod);
            image_company.setImageResource(R.drawable.vodafone);
        } else if (key == 2) {
            title = getResources().getString(R.string.charge_orange);
            image_company.setImageResource(R.drawable.orange);

        } else if (key == 3) {
            title = getResources().getString(R.string.charge_etisalt);
            image_company.setImageResource(R.drawable.etislat);

        } else if (key == 4) {
            title = getResources().getString(R.string.charge_we);
            image_company.setImageResource(R.drawable.we);
        }
        arr_date = new ArrayList();
        t_credit = findViewById(R.id.creditUser);
        obj_api = new api(this);
        values = new ArrayList();
        ValueChargelist = new ArrayList();
        t_type.setText(title);
        Phone_number = findViewById(R.id.airch_phnum);

        Charging_value = findViewById(R.id.airch_val);
        show_details = findViewById(R.id.show_details_airCharging);


        progess = new progressDialog(this);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing preferences fall back to "0", and that value is then sent to the server as the
        // agent ID and secret key.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // api.getCredit receives t_credit as well, so the displayed balance is handled there.
        credit = obj_api.getCredit(userID, token, t_credit);

        centerName = preferences.getString("userName", "0");
        // Fixed Arabic labels are drawn beside the values on the Bluetooth receipt in
        // printReciept.
        header = "بوابة الدفع الالكتروني";
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الشحن";
        totalach = "اجمالي التكلفة";
        air = " خدمة شحن هوا";
        printing = new Priniting();
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // When no printer type has been saved, the type is "wireless", so print uses the built-in
        // printer path.
        type = sharedPreferences.getString("printerType", "wireless");
    }


    private void loadLanguage() {
        // Sets both the JVM default locale and the resources' configuration, so formatters and
        // resource lookups follow the stored language.
        String lang = getLangCode();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    Locale locale;

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // The stored language is read from the "lang" preferences under "key_lang", with "ar" when
        // unset.
        return sharedPreferences.getString("key_lang", "ar");
    }

    public void printProcess() {
        // The progress dialog shown here is hidden on cancel, when no printer is found, or by
        // mHandler after connecting.
        progess.ShowProgressDialog(false);
        int counter = 0;

        try {
            // Lists already-paired devices only; there is no discovery scan. Only devices whose
            // trimmed name contains one of the listed substrings are kept and counted.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bondedDevices = bAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iter = bondedDevices.iterator();
            while (iter.hasNext()) {
                bDevice = iter.next();
                // The address is stored at the current slot for every device, but counter advances
                // only on a name match. The next device therefore overwrites a non-matching
                // device's slot.
                address[counter] = bDevice.getAddress();
                if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") ||
                        bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM") || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB"))) {

                    name[counter] = bDevice.getName();
                    bD[counter] = bDevice;
                    counter++;
                }
                // Stops at 10 matches so the index stays within the 10-element arrays.
                if (counter == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure during the scan, such as no Bluetooth adapter, shows the error dialog.
            // Execution then continues, and with counter 0 the info dialog appears as well.
            progess.Diaolg_erro(this);

        }
        // With no matching paired device, the user gets an info dialog and the progress dialog is
        // hidden; no list is shown.
        if (counter == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();

            return;
        }
        // Copies only the filled slots, so list positions line up one-to-one with bD and name
        // indices.
        dialogList = new String[counter];
        for (int i = 0; i < counter; i++) {
            dialogList[i] = name[i];
        }
        AlertDialog.Builder scanDialog = new AlertDialog.Builder(this);
        scanDialog.setTitle(getResources().getString(R.string.pairedDevices));

        scanDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();


            }

        });

        scanDialog.setItems(dialogList, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The name is checked again, untrimmed, before connecting. A tapped entry
                    // whose stored name fails this check does nothing.
                    if (name[which].contains("POS") || name[which].contains("Razy") ||
                            name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB")) {

                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        // Connection progress arrives as messages on mHandler. The receipt is
                        // printed only when message 101 reports a connection.
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }
                } catch (Exception e) {
                    progess.Diaolg_erro(air_charge.this);

                }
            }
        });
        alertDialog = scanDialog.create();
        alertDialog.show();

    }

    /**
     * A non-cancelable message dialog. Pressing done closes it and then opens the progress
     * helper's error dialog.
     */
    public void Infodialog(String string) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(string);
        builder1.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progess.Diaolg_erro(air_charge.this);

            }
        });
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);

        alertDialog.show();
    }


    /**
     * Walks the view tree depth-first and clears every EditText. It is called on the window's
     * decor view after a Bluetooth print to reset the form.
     */
    public void findEdits(ViewGroup v) {
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    public String GetCurrentDate() {
        Date d = new Date();
        // Locale.US keeps the date and time in Western digits even when the default locale is set
        // to Arabic by loadLanguage.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentTime = s.format(d.getTime());
        return currentTime;
    }

    public String GetCurrentTime() {
        Date d = new Date();
        SimpleDateFormat s = new SimpleDateFormat("HH:mm", Locale.US);
        String currentTime = s.format(d.getTime());
        return currentTime;
    }


    /**
     * Lays out the receipt on a PrintGraphics canvas with a running y offset h. It sends the
     * canvas to mPrinter as one or more images, and does nothing when no printer is connected.
     */
    public String printReciept() {
        String _CurrentDate = GetCurrentDate();
        String _CurrentTime = GetCurrentTime();
        String pudgType = "";

        if (network_code == 1) {
            pudgType = "شحن هوا فودافون";
        } else if (network_code == 2) {
            pudgType = "شحن هوا أورنج";
        } else if (network_code == 3) {
            pudgType = "شحن هوا اتصالات";
        } else if (network_code == 4) {
            pudgType = "شحن هوا وي";
        }
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            // The logo's x is half of the gap left of center. For example, if getWidth returns 576
            // and the logo is 200 wide, w2 = (288 - 100) / 2 = 94.
            int w2 = pg.getWidth() / 2;

            Drawable image_logo=getResources().getDrawable(R.drawable.logo_blutooth);
            w2 = (w2 - (image_logo.getIntrinsicWidth() / 2)) / 2;

            int h = 15;
            // h starts at 15 plus half the logo height. It then jumps 105 to clear the logo before
            // the header line.
            h += image_logo.getIntrinsicHeight() / 2;
            pg.drawImage(w2, 0.f, this, R.drawable.logo_blutooth);


            h += 50 + 50 + 5;
            pg.initPaint2();

            pg.drawText(110, h, header);

            h += 30;
            pg.initPaint2();

            pg.drawText(120, h, pudgType);


            h += 50;

            pg.initPaint();

            pg.drawText(5, h, numberPhone);
            pg.drawText(275, h, ph);

            h += 35;
            pg.drawText(5, h, valueCharge + "");
            pg.drawText(275, h, valueCh);

            h += 35;
            pg.drawText(5, h, TotalAmount + "");
            pg.drawText(270, h, totalach);
            h += 35;

            // The operation line, and its extra 35 px, are left out when the server returned a
            // JSON null invoice ID.
            if (!operationID.equals("null")) {
                pg.drawText(5, h, operationID);
                pg.drawText(275, h, "رقم العملية");
                h += 35;

            }
            pg.drawText(0, h, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            h += 35;
            pg.initPaint();

            pg.drawText(5, h, _CurrentTime);
            pg.drawText(325, h, time);
            h += 35;
            pg.drawText(5, h, _CurrentDate);
            pg.drawText(320, h, date);
            h += 35;
            pg.drawText(5, h, centerName);
            pg.drawText(250, h, "اسم المركز : ");
            h += 35;
            pg.drawText(0, h, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            h += 35;
            pg.drawText(155, h, "خدمة العملاء");

            h += 35;
            // The receipt is printed in chunks: once h reaches 410, the current canvas is sent and
            // a fresh one starts at h = 35. For example, h = 400 plus 35 gives 435, which flushes
            // before the next line.
            if (h >= 410) {
                mPrinter.printImage(pg.getCanvasImage());

                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                h = 35;
            }

            pg.drawText(125, h, Info.Phone);

            h += 35;
            if (h >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();

                pg.initCanvas(576);
                pg.initPaint();

                h = 35;
            }
            pg.drawText(90, h, Info.Website);

            h += 35;
            // Empty text lines only advance h, which leaves blank paper below the receipt.
            pg.drawText(100, h, "");
            h += 35;
            pg.drawText(100, h, "");
            h += 35;
            pg.drawText(100, h, "");


            mPrinter.printImage(pg.getCanvasImage());
        }

        // Always returns "success", whether or not mPrinter was null.
        return "success";
    }


    public String printReciept2() {
        try {
            // Paper status 0 and 2 show the error dialog and return. 1 prints. Any other value
            // skips printing but still opens Result below.
            int myStatus = p.getPaperStatus();
            if (myStatus == 0) {
                progess.Diaolg_erro(air_charge.this);
                return "No paper";
            } else if (myStatus == 1) {
                // A low battery returns early without a dialog and without opening Result, so the
                // user stays on this screen.
                if (!p.voltageCheck())
                    return "Low baterry";
                String _CurrentDate = GetCurrentDate();
                String _CurrentTime = GetCurrentTime();
                String pudgType = "";

                if (network_code == 1) {
                    pudgType = "شحن هوا فودافون";
                } else if (network_code == 2) {
                    pudgType = "شحن هوا أورنج";
                } else if (network_code == 3) {
                    pudgType = "شحن هوا اتصالات";
                } else if (network_code == 4) {
                    pudgType = "شحن هوا وي";
                }
                // The logo goes out first, then the text lines, each label padded with spaces
                // before its value.
                printPhoto(R.drawable.logo_mobiwire2);

                p.printText("         " + pudgType, true);
                p.printText("رقم التليفون"+ "           "+numberPhone, true);
                p.printText("قيمة الشحن"+ "                   "+valueCharge, true);
                p.printText("اجمالي التكلفة"+ "                 "+TotalAmount, true);

                if (!operationID.equals("null")) {
                    p.printText("رقم العملية : " + operationID, true);

                }
                p.printText("--------------------------------", true);

                p.printText("الوقت" + "                        " + _CurrentTime, true);
                p.printText("التاريخ" + "                  " + _CurrentDate, true);
                p.printText("اسم المركز : " + centerName, true);

                p.printText("--------------------------------", true);

                p.printText("             " + "خدمة العملاء", true);
                // reverse flips the byte order, so it matches character reversal only for
                // single-byte text. For example, "123" becomes "321".
                p.printText("           " + reverse(Info.Phone), true);
                p.printText("         " + reverse(Info.Website), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);

            } else if (myStatus == 2) {
                progess.Diaolg_erro(air_charge.this);
                return "Printing error";
            }

        } catch (Exception e) {
            progess.Diaolg_erro(air_charge.this);
            Log.e("**err", e.toString());

        }
        // Reached after printing, after an unknown status or after an exception. It opens Result
        // with keyR "1" and the network key on a cleared task.
        Intent intent = new Intent(air_charge.this,
                Result.class);
        intent.putExtra("keyR", "1");
        intent.putExtra("typeR", key);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        return "success";
    }


    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message codes come from mPrinter. 100 only informs the user, 101 prints, 102 ends
            // this activity after a failure, and 103 opens Result.
            switch (msg.what) {
                case 100:
                    Toast.makeText(air_charge.this,
                            "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();


                    break;
                case 101:
                    try {
                        Toast.makeText(air_charge.this,
                                "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();

                        // The connection is closed 10 s after the canvas has been sent. The wait
                        // is posted to the handler, so the screen keeps responding meanwhile.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();

                            }
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);

                    } catch (Exception e) {
                        // Any exception while printing closes the connection and shows
                        // errorFindPairedDevices.
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();

                    }
                    break;
                case 102:
                    Toast.makeText(air_charge.this,
                            "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();

                    progess.Diaolg_erro(air_charge.this);
                    // After a failed connection the activity closes itself, so the user returns to
                    // whatever screen is below it.
                    finish();

                    break;
                case 103:
                    Toast.makeText(air_charge.this,
                            "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A dropped connection still leads to Result. Here the task is not cleared,
                    // unlike the other Result launches.
                    Intent intent = new Intent(air_charge.this,
                            Result.class);
                    intent.putExtra("keyR", "1");
                    intent.putExtra("typeR", key);

                    startActivity(intent);
                    progess.HideProgressDialog();


                    break;
            }
        }

    };


    /**
     * Asks whether to print. Yes routes by the stored printer type, and any type other than
     * "wireless" or "bluetooth" does nothing. No goes straight to Result with the network key.
     */
    private void print() {
        androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(air_charge.this)
                .setMessage(getResources().getString(R.string.donePrint)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (type.equals("wireless")) {

                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    }

                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(air_charge.this,
                                Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                        Log.e("** type ! ", "" + key);

                        intent.putExtra("typeR", key);

                        intent.putExtra("keyR", "1");
                        startActivity(intent);
                    }
                }).show();

        // getButton returns the buttons only after show() has created them, so this styling must
        // come after show().
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.appColor));
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.appColor));

        {
            pbutton.setBackgroundResource(R.drawable.button);
            nbutton.setBackgroundResource(R.drawable.button);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            nbutton.setLayoutParams(params);
            pbutton.setLayoutParams(params);
        }
    }


    /**
     * Decodes a drawable into a bitmap, then lets Utils.decodeBitmap turn it into printer command
     * bytes. The bytes go to p along with the width n and height m. A missing image only logs.
     */
    public void printPhoto(int img) {

        try {


            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), img);

            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);

                int m = mBitmap.getHeight();
                int n = mBitmap.getWidth();

                p.printImage(command, n, m);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Reverses the byte array of the platform-default encoding and decodes the result again. The
     * output is a character reversal only when every character is one byte.
     */
    public String reverse(String str) {
        String nes = "";
        byte[] bytes = str.getBytes();
        byte[] newBytes = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            newBytes[i] = bytes[bytes.length - (i + 1)];

        }
        nes = new String(newBytes);

        return nes;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 500 is the only request code this activity uses. A grant opens add_contact with the
        // network key, while a denial only logs.
        switch (requestCode) {
            case 500:
                Log.e("** permision", "aa 4");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(air_charge.this,
                            add_contact.class);
                    intent.putExtra("key", key);
                    startActivity(intent);

                } else {

                    Log.e("** permision", "can't take it");
                }

                return;


        }
    }


    String roundTwoDecimals(double d) {
        // "#.##" keeps at most two decimals and drops trailing zeros, for example 7.0 gives "7"
        // and 3.5 gives "3.5". Digits in Arabic-Indic form are then converted to ASCII.
        return air_charge.arabicToDecimal(new DecimalFormat("#.##").format(d));
    }

    // Maps Arabic-Indic and Extended Arabic-Indic digits to ASCII digits
    private static String arabicToDecimal(String number) {
        // Subtracting the range start minus '0' shifts each digit into ASCII. For example, U+0663
        // minus (0x0660 - 0x30) gives 0x33, which is '3'. All other characters are copied
        // unchanged.
        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);

            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }


    /**
     * Warns that the phone prefix does not match the chosen network. Continue sends the same
     * inquiry as the normal path, and cancel returns to category_airCharge on a cleared task.
     */
    private void dialogAttention() {

        final Dialog dialog = new Dialog(air_charge.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_attention);

        dialog.show();
        Button yes, no;
        yes = dialog.findViewById(R.id.yesContinue);
        no = dialog.findViewById(R.id.noContinue);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is hidden rather than dismissed before the inquiry starts. The
                // progress dialog is then shown, as on the normal path, and getinvoce hides it.
                dialog.hide();
                progess.ShowProgressDialog(false);

                getinvoce(valueCharge, ServiceID);
            }


        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(air_charge.this,
                        category_airCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }


        });


    }


}
