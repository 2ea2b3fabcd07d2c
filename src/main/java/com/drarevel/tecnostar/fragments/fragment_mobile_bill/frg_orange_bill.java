/*
 * Lets an agent look up a mobile phone bill by number, change the amount if allowed, pay it from
 * the agent's credit and print a receipt. An inquiry request fills shared amount, cost, commission
 * and total fields that the screen shows. The edit dialog can replace those fields through a
 * service-cost request, and the payment request sends whichever values were set last. After a
 * successful payment the receipt goes either to a built-in printer singleton, or to a paired
 * Bluetooth printer the user picks, which prints a drawn canvas once mHandler reports a
 * connection. Every reply that reports an invalid token clears the stored token and user id and
 * opens the login screen.
 */
package com.drarevel.tecnostar.fragments.fragment_mobile_bill;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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

/**
 * The host must call setListener before the toolbar back arrow is tapped, because the back handler
 * calls itemClick directly.
 */
public class frg_orange_bill extends Fragment {
    Toolbar toolbar;
    EditText phone_num;
    Button enquiry, pay;
    ImageView refresh, img_editValue;
    String txt_phone_num, token, userID;
    TextView result, t_credit, txt_com, txt_cost, txt_bill_orange, txt_totalCost;
    LinearLayout bill, lin_com, lin_cost, lin_totalCost, lin_orange;
    CardView card_details;
    /**
     * Filled only by getServiceCost: cost and returns come from its reply, and TotalAmount is the
     * typed amount plus cost, which is compared against credit.
     */
    Double returns, cost, TotalAmount;
    /**
     * Text copies of the bill values. inquiry sets them, getServiceCost overwrites amount,
     * ServiceCost, Commission and totalAmount, and pay_bill and both receipt methods read them.
     * credit is the agent balance as text, parsed with Double.parseDouble when an edited total is
     * checked.
     */
    String amount, totalAmount, Commission, ServiceCost,WillBeDeducted,LasttCredit,NewServiceId,amountDialog = "",credit;//values
    /**
     * From the inquiry reply: BalancePayable decides whether pay shows, and InvoiceIsPending
     * decides whether the edit icon shows.
     */
    Boolean BalancePayable, InvoiceIsPending;//values
    Click_Orange itemClick;//interface
    SharedPreferences preferences;//shared preferences
    RequestQueue requestQueue;//request of volley
    /**
     * progess covers inquiry, payment, refresh and printing, while progressNewValue covers only
     * the edit-amount request, so each callback hides the dialog its own caller showed.
     */
    progressDialog progess,progressNewValue;//progressDialog
    ScrollView scrollView;
    /**
     * The edit-amount dialog is kept so a successful service-cost reply can dismiss it.
     */
    Dialog dialog;
    Locale locale;
    /**
     * Sent by both inquiry and pay_bill; the edit path sends NewServiceId from the inquiry reply
     * instead.
     */
    String ServiceID = "5";

    //value to print
    String  valueCh, totalach, air,
            header, centerName,date, time, ph;

    //printer
    private String[] dialogList;
    /**
     * Shared by printProcess and Infodialog, so it holds whichever of those dialogs was created
     * last.
     */
    private AlertDialog alertDialog;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    /**
     * bD and name are parallel arrays filled by printProcess at the index of each matching device;
     * their size of 10 caps how many printers can be listed.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private String[] name = new String[10];

    /**
     * type is the saved printer kind, and only "wireless" and "bluetooth" lead to a print.
     * operationID holds the InvoiceId of the last payment.
     */
    String type,status,operationID ="";

    private AlertDialog.Builder alert;
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100 only shows a toast while the connection is being set up.
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        // The connection closes 10 s later. The wait is posted to mHandler, so
                        // the screen keeps responding meanwhile.
                        // Clears every EditText in the activity window, not only this fragment's.
                        ViewGroup window = (ViewGroup) getActivity().getWindow().getDecorView();
                        // The delayed task runs on this handler's looper, so findEdits changes
                        // views on the UI thread.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();
                            }
                            findEdits(window);
                        }, 10000);
                    } catch (Exception e) {
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                // 102 hides the spinner, shows the shared error dialog and then finishes the host
                // activity, so the user leaves the bill screen.
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());
                    getActivity().finish();
                    break;
                // 103 opens Result with keyR "6", the same target and flags that printReciept2
                // uses after a wireless print. The clear-task flags drop the current back stack.
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Result.class);
                    intent.putExtra("keyR", "6");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progess.HideProgressDialog();
                    break;
            }
        }
    };
    /**
     * Built-in printer singleton used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();//print type2


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, so the layout and every getString call below resolve in the saved
        // language.
        loadLanguage();

        View view = inflater.inflate(R.layout.frg_orange_bill, container, false);

        initDate(view);

        // The token and user id authorise every request below; "0" is the fallback when nothing is
        // stored.
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName=preferences.getString("userName","0");
        // The stored credit stands until getPoints answers, so an edited amount is checked even
        // when that request fails.
        credit = preferences.getString("credit", "0");
        // false means no progress dialog was shown for this first credit fetch, so its callbacks
        // must not hide one.
        getPoints(userID, token, false);
        Log.e("***id***", userID);

        // Listeners are attached only after initDate, so every view field they use is already
        // bound.
        onclick();

        return view;
    }

    @Override
    public void onDestroy() {
        // Only the queue used by getServiceCost lives in this field; the other requests build a
        // queue per call and stop it in their own callbacks.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the number before handing control back to the host through Click_Orange.
                phone_num.setText("");
               itemClick.clickBack_Org();

            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button checks connectivity first; a tap while offline only shows a toast.
                if (((AppStatus.getInstance(getActivity().getApplicationContext())).
                        isOnline())) {
                    // Hides the last result, pay button and bill before validating, so a rejected
                    // or new number never shows the previous bill's data.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    // The number must be exactly 11 characters. For example, a 10-digit entry only
                    // shows the warning and sends nothing.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {
                        progess.ShowProgressDialog(false);
                        inquiry(ServiceID);
                    }

                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((AppStatus.getInstance(getActivity().getApplicationContext())).
                        isOnline())) {
                    progess.ShowProgressDialog(false);
                    // true tells getPoints that a progress dialog is showing, so every outcome
                    // hides it.
                    getPoints(userID, token, true);
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((AppStatus.getInstance(getActivity().getApplicationContext())).
                        isOnline())) {

                // Disabled before the request so another tap cannot send a second payment while
                // this one is in flight.
                pay.setEnabled(false);
                progess.ShowProgressDialog(false);
                pay_bill();
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                    }
            }
        });


        img_editValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((AppStatus.getInstance(getActivity().getApplicationContext())).
                        isOnline())) {
                    showDialogEdit();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setListener(Click_Orange click_orange) {
        this.itemClick = click_orange;
    }

    /**
     * Asks the server what paying value under newServiceId costs. On a cost reply it replaces the
     * shown amount, cost, commission and total. It reuses the requestQueue field, creating it with
     * the SSL socket factory on first use.
     */
    private void getServiceCost(final String value, String newServiceId){
        if (requestQueue == null)
            requestQueue= Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("usid",userID);
            jsonObject.put("ServiceID",newServiceId);
            jsonObject.put("Amount",value);
        } catch (JSONException e) {
            e.printStackTrace();
            progressNewValue.HideProgressDialog();
        }

        // The token goes in the URL path; the body carries the user id, service id and amount.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/servicesapi/getserviceCost/" + token, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A status field means the request was refused. The token-not-found
                            // text clears the stored token and user id and opens login; any other
                            // status only shows a toast.
                            if (response.getString("status").equals("tookeen not found")){
                                preferences = getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                progressNewValue.HideProgressDialog();

                                Intent intent=new Intent(getActivity(), Login.class);
                                startActivity(intent);
                            }else {
                                //failed
                                Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                                progressNewValue.HideProgressDialog();
                            }
                        } catch (JSONException e1) {
                            // no "status" field: the response carries the cost data
                            try {
                                cost=response.getDouble("Cost");
                                returns=response.getDouble("returns");
                                // value must be a whole number: Integer.parseInt rejects "" or
                                // "12.5", which the catch below handles like a bad reply. E.g.
                                // value "50" with Cost 1.5 gives TotalAmount 51.5,
                                // stored below as totalAmount "51.5".
                                TotalAmount=cost+Integer.parseInt(value);
                                Log.e("****cost",cost+"");
                                Log.e("****returns",returns+"");
                                Log.e("****total",TotalAmount+"");

                                progressNewValue.HideProgressDialog();
                                // The edit dialog closes only on success, so after an error the
                                // user can try another amount in the same dialog.
                                dialog.dismiss();
                                amount=value;
                                ServiceCost=cost+"";
                                Commission=returns+"";
                                totalAmount=TotalAmount+"";
                                txt_bill_orange.setText(amount);
                                txt_cost.setText(ServiceCost);
                                txt_com.setText(Commission);
                                txt_totalCost.setText(totalAmount);
                                card_details.setVisibility(View.VISIBLE);
                                img_editValue.setVisibility(View.VISIBLE);
                                Log.e("** credit",credit);
                                // Pay is offered only if the new total fits the credit. For
                                // example, credit "50.0" with total 51.5 hides the button, while a
                                // total of 50.0 shows it.
                                if (TotalAmount > Double.parseDouble(credit)){
                                    pay.setVisibility(View.GONE);
                                }else{
                                    pay.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                progressNewValue.HideProgressDialog();
                                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //failed
                Log.e("** error cost", error.toString());
                progressNewValue.HideProgressDialog();

                // Errors are matched by exact class, so a subclass of these errors falls to the
                // generic try-again branch.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Binds the views, creates both progress dialogs, sets the receipt labels and reads the
     * printer type. It must run before onclick, which attaches listeners to these fields.
     */
    private void initDate(View view) {
        toolbar=view.findViewById(R.id.toolbar_orangeBills);
        phone_num=view.findViewById(R.id.phone_num_orange_bill);
        enquiry=view.findViewById(R.id.enquiry_orange);
        refresh=view.findViewById(R.id.refresh_orange);
        card_details=view.findViewById(R.id.cardDetailsOrange);
        img_editValue=view.findViewById(R.id.edit_orange_bill);
        progressNewValue=new progressDialog(getActivity());

        // Only "en" gets the left arrow; any other saved code, including the "ar" default, gets
        // the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        result=view.findViewById(R.id.result_orange);

        pay=view.findViewById(R.id.pay_bill_orange);
        bill=view.findViewById(R.id.bill_orange);
        txt_bill_orange=view.findViewById(R.id.txt_bill_orange);
        txt_com=view.findViewById(R.id.txt_re_orange);
        txt_cost=view.findViewById(R.id.txt_cost_orange);
        lin_com=view.findViewById(R.id.re_orange_lin);
        lin_cost=view.findViewById(R.id.cost_orange_lin);
        lin_totalCost=view.findViewById(R.id.totalCost_orange_lin);
        txt_totalCost=view.findViewById(R.id.totalCost_re_orange);
        t_credit=view.findViewById(R.id.creditUser);

        lin_orange=view.findViewById(R.id.linear_data_orange);
        scrollView=view.findViewById(R.id.scroll_orange);
        progess=new progressDialog(getActivity());


        date= "التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        air= "خدمة فواتير الموبايل";
        header= "الأفق للدفع الالكتروني";



        // The printer kind comes from a separate preferences file; with nothing saved, the
        // wireless path is used.
        SharedPreferences sh = getActivity().getSharedPreferences("printer_shared", getActivity().MODE_PRIVATE);
        type = sh.getString("printerType", "wireless");
    }

    /**
     * Sets both the process-wide default locale and the resource configuration to the saved
     * language. Locale.setDefault affects the whole app, which is why GetCurrentDate and
     * GetCurrentTime fix Locale.US.
     */
    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Returns the saved language code, or "ar" when none is stored.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Fetches the bill for txt_phone_num and fills the shared bill fields and the result card. It
     * builds a fresh request queue for this one call and stops it in whichever callback runs.
     */
    private void inquiry(final String ServiceId) {
        final RequestQueue queue= Volley.newRequestQueue(getActivity(),new HurlStack(null,SecureConnection.createSslSocketFactory()));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",ServiceId);
            jsonObject.put("Phone",txt_phone_num);
            jsonObject.put("CustomerPhone","");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/v2/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // One queue serves one request here, so stopping it in either callback ends its
                // worker threads.
                queue.stop();
                try {

                    Log.e("** response inquiry", response.toString());
                    // Both Response and Message are required; a reply missing either goes to the
                    // catch and shows the try-again toast.
                    String Response=response.getString("Response");
                    String msg=response.getString("Message");


                    // A Response other than "Success" or "Error" changes nothing but hides the
                    // progress dialog.
                    if (Response.equals("Success")){

                        // Values are kept as the server's text, so pay_bill sends them back
                        // unchanged.
                        amount=""+response.getString("AmountInServiceProvider");
                        ServiceCost=response.getString("ServiceCost");
                        Commission=response.getString("Commission");
                        totalAmount=""+response.getString("EndUserPay");
                        WillBeDeducted=response.getString("WillBeDeducted");
                        LasttCredit=response.getString("LasttCredit");//اخر رصيد
                        BalancePayable=response.getBoolean("BalancePayable");//رصيد كافي
                        InvoiceIsPending=response.getBoolean("InvoiceIsPending");
                        NewServiceId=response.getString("NewServiceId");


                        // Pay shows only when the server says the balance covers the bill.
                        if (BalancePayable == false){
                            pay.setVisibility(View.GONE);
                        }else {
                            pay.setVisibility(View.VISIBLE);

                        }

                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        bill.setVisibility(View.VISIBLE);
                        txt_bill_orange.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        card_details.setVisibility(View.VISIBLE);
                        // Only a pending invoice lets the agent change the amount through the edit
                        // icon.
                        if (InvoiceIsPending){
                            img_editValue.setVisibility(View.VISIBLE);
                        }else {
                            img_editValue.setVisibility(View.GONE);
                        }


                        // Locks the number field so the shown bill keeps matching txt_phone_num,
                        // which pay_bill will send.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        progess.sendScroll(scrollView);
                        progess.HideProgressDialog();

                    }else if (Response.equals("Error")){
                        // The message must match exactly, including the trailing space. Any other
                        // error message is shown to the user as sent.
                        if (msg.equals("Invalied SecretKey ")){
                            preferences=getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent=new Intent(getActivity(), Login.class);
                            // The clear-task flags make login the only screen left, so back cannot
                            // return here after the token is cleared.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                        }
                        progess.HideProgressDialog();
                    }else {
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err Json", e.toString());
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                progess.HideProgressDialog();
                Log.e("** err inquiry", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // A 30 s timeout with a maximum retry count of -1, so Volley makes a single attempt and
        // does not retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));

        queue.add(jsonObjectRequest);
    }

    /**
     * Pays the bill for the number from the last inquiry, using the values from that inquiry or
     * from a later edit.
     */
    private void pay_bill() {

        final RequestQueue queue= Volley.newRequestQueue(getActivity(),new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",ServiceID);
            jsonObject.put("Phone",txt_phone_num);
            jsonObject.put("CustomerPhone","");
            // Sends amount, total and commission exactly as last set; after an edit these are the
            // getServiceCost values.
            jsonObject.put("AmountInServiceProvider",amount);
            jsonObject.put("ActualAmount",totalAmount);
            jsonObject.put("Commission",Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progess.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    Log.e("** response pay", response.toString());
                    // Only Response is read up front; Message is read in the Error branch alone.
                    String Response=response.getString("Response");


                    if (Response.equals("Success")){
                        progess.HideProgressDialog();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Hides the bill area and clears the number before printing; the receipt
                        // uses only the saved fields.
                        lin_orange.setVisibility(View.GONE);
                        phone_num.setText("");
                        // A missing InvoiceId throws into the catch below, so the try-again toast
                        // appears and no receipt is printed.
                        operationID=response.getString("InvoiceId");
                        // Only "wireless" and "bluetooth" print; any other saved type skips the
                        // receipt.
                        if (type.equals("wireless")) {
                            printReciept2();
                        }else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    }else if (Response.equals("Error") ){
                        String msg=response.getString("Message");
                        if (msg.equals("Invalied SecretKey ")){
                            preferences=getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            progess.HideProgressDialog();
                            Intent intent=new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else{
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }
                    }else {
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err json", e.toString());
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
        // A 50 s timeout with no retry, so each tap sends exactly one payment request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Opens a dialog for a new amount. Its button sends the typed text, unchecked, to
     * getServiceCost with the service id from the inquiry reply.
     */
    private void showDialogEdit() {
        dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();
        Button btnNewValue=dialog.findViewById(R.id.btnNewValue_orange);
        EditText edit_newValue=dialog.findViewById(R.id.editNewValue_orange);

        btnNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountDialog=edit_newValue.getText().toString();
                progressNewValue.ShowProgressDialog(false);
                getServiceCost(amountDialog,NewServiceId);

            }
        });

    }

 ////////////////////////////////// Type bluetooth printer /////////////////////////////////////////

    public void printProcess() {
        progess.ShowProgressDialog(false);

        // count indexes bD and name, and ends as the number of matching devices.
        int count = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();

            for (BluetoothDevice bt : pairedDevices) {
                address[count] = bt.getAddress();

                // A null name is tested first, so an unnamed device never matches and trim is
                // never called on null.
                if (bt.getName() != null && (bt.getName().trim().contains("POS")
                        || bt.getName().trim().contains("Razy")
                        || bt.getName().trim().contains("T12")
                        || bt.getName().trim().contains("RM")
                        || bt.getName().trim().contains("TIII")
                        || bt.getName().trim().contains("AB"))) {
                    name[count] = bt.getName();
                    bD[count] = bt;

                    count++;
                }

                // Stops at 10 matches, the size of bD and name.
                if (count == 10) {
                    break;
                }
            }

        } catch (Exception e) {
            progess.Diaolg_erro(getActivity());
            progess.HideProgressDialog();
        }

        // With no match, an info dialog appears and no connection is opened.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }

        // dialogList holds exactly count names in scan order, so the chosen position maps straight
        // to bD[which].
        dialogList = new String[count];
        for (int i = 0; i < count; i++) {
            dialogList[i] = name[i];

        }

        AlertDialog.Builder bluetoothDevicesList = new AlertDialog.Builder(getActivity());
        bluetoothDevicesList.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the list hides the spinner shown on entry, since no connection will report
        // back.
        bluetoothDevicesList.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });
        bluetoothDevicesList.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Repeats the scan's name filter; the list holds only matching names, so the
                    // chosen entry always passes.
                    if (name[which].contains("POS")
                            || name[which].contains("Razy")
                            || name[which].contains("T12")
                            || name[which].contains("RM")
                            || name[which].contains("TIII")
                            || name[which].contains("AB")) {
                        // Print type, GBK encoding and handler are set before openConnection, so
                        // the connection codes reach mHandler.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());

                }

            }

        });

        alertDialog = bluetoothDevicesList.create();
        alertDialog.show();
    }

    /**
     * Not cancelable: the user must press the button, which also shows the shared error dialog.
     */
    public void Infodialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progess.Diaolg_erro(getActivity());
                    }
                });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth first. Nested groups are searched through recursion, and each
     * EditText leaf is emptied.
     */
    public void findEdits(ViewGroup v) {
        View view = null;
        int totalChilde = v.getChildCount();
        for (int i = 0; i < totalChilde; i++) {
            view = v.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                EditText et = (EditText) view;
                et.setText("");
            }
        }
    }

    /**
     * Draws the receipt on a 576-pixel-wide canvas and sends it to the Bluetooth printer as
     * images. Values sit at x 5 and labels near x 291, with y moving down 35 per row. Returns
     * "success" even when mPrinter is null and nothing prints.
     */
    public String printReciept() {
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();
        int x = 5;
        int y = 150;
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            // Rows start below the logo: the header is at y 185, then 220 and 255.
            y = y + 35;

            pg.drawText(110, y, header);
            pg.initPaint2();
            y = y + 35;

            pg.drawText(95, y, air);
            y = y + 35;

            pg.drawText(125, y, "فاتورة أورانج");

            y = y + 50;

            pg.initPaint();

            pg.drawText(x, y, txt_phone_num);
            pg.drawText(291 - 6, y, ph);
            y = y + 35;


            pg.drawText(x, y, "" + amount);
            pg.drawText(291 - 11, y, valueCh);
            y = y + 35;

            pg.drawText(x, y, "" + totalAmount);
            pg.drawText(291 - 21, y, totalach);
            y = y + 35;

            pg.initPaint();

            // Skips the row when the server sent a JSON null id, which getString returns as the
            // text "null".
            if (!operationID.equals("null") ) {
                pg.drawText(x, y, operationID);
                pg.drawText(291 - 16, y, "رقم العملية");
                y = y + 35;
            }

            // The dashes form a divider across the canvas width.
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y = y + 35;
            pg.drawText(x, y, currentTime);
            pg.drawText(291 + 34, y, time);
            y = y + 35;
            pg.drawText(x, y, currentDate);
            pg.drawText(291 + 29, y, date);
            y = y + 35;
            pg.drawText(x, y, centerName);
            pg.drawText(291 - 41, y, "اسم المركز : ");
            y = y + 35;

            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y = y + 35;

            pg.drawText(155, y, "خدمة العملاء");
            y = y + 35;

            // flush the canvas and start a new one when the page is full
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();

                y = 35;
            }
            // Info.Phone and Info.Website are drawn as they stand; the wireless receipt passes
            // them through reverse first.
            pg.drawText(125, y, Info.Phone);

            y = y + 35;
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, Info.Website);

            y = y + 35;
            pg.drawText(100, y, "");
            y = y + 35;
            pg.drawText(100, y, "");
            y = y + 35;
            pg.drawText(100, y, "");

            // Sends the last canvas; the first one was sent at the flush above.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Locale.US keeps ASCII digits on the receipt even when loadLanguage has set an Arabic default
     * locale.
     */
    public String GetCurrentDate() {
        Date dt = new Date();
        String fmtDate = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(fmtDate,
                java.util.Locale.US);
        return formatter.format(dt.getTime());
    }

    /**
     * 24-hour hours and minutes, with Locale.US for the same reason as GetCurrentDate.
     */
    public String GetCurrentTime() {
        Date dt = new Date();
        String fmtTime = "HH:mm";
        SimpleDateFormat formatterTime = new SimpleDateFormat(fmtTime,
                java.util.Locale.US);
        return formatterTime.format(dt.getTime());
    }

/////////////////////////////////////////////// Type wireless printer ///////////////////////////////////

    public String printReciept2() {
        try {
            //3 items - 0 No Paper - 1 Normal - 2 error
            int status1 = p.getPaperStatus();
            if (status1 == 0) {
                ///No Paper:
                progess.Diaolg_erro(getActivity());
                return "No paper";
            } else if (status1 == 2) {
                ///Printing error:
                progess.Diaolg_erro(getActivity());
                return "Printing error";
            } else if (status1 == 1) {
                ///Normal printing:
                // check battery voltage, abandon printing if it is low
                boolean batteryVoltage = p.voltageCheck();
                // When voltageCheck returns false, printing stops before anything is sent to the
                // printer.
                if (!batteryVoltage) {
                    return "Low baterry";
                }

                String currentDate = GetCurrentDate();
                String currentTime = GetCurrentTime();

                printPhoto(R.drawable.logo_mobiwire2);

                // Leading spaces push the text toward the middle of the fixed-width line.
                p.printText("          " + air, true);


                p.printText("          "+"شحن فاتورة اورنج", true);
                p.printText("رقم التليفون : " + txt_phone_num, true);
                p.printText("قيمة الشحن : " + amount, true);
                p.printText("اجمالي التكلفة : " + totalAmount, true);
                if (!operationID.equals("null") ) {
                    p.printText(" رقم العملية : "+operationID, true);
                }
                p.printText("--------------------------------", true);
                p.printText("الوقت" + "                        " + currentTime, true);
                p.printText("التاريخ" + "                  " + currentDate, true);
                p.printText("اسم المركز : "+centerName, true);
                p.printText("--------------------------------", true);
                p.printText("             " +"خدمة العملاء", true);
                // The phone and website go through reverse before printing.
                p.printText("           " + (reverse(Info.Phone)), true);
                p.printText("         " + (reverse(Info.Website)), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            }
        } catch (Exception e) {
            progess.Diaolg_erro(getActivity());
            Log.e("**err",e.toString());

        }

        // Same target, extra and flags as handler code 103.
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "6");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Reverses the byte sequence of the text's default-charset encoding and decodes it again. For
     * single-byte text this reverses the characters: "12345" becomes "54321".
     */
    public String reverse(String text){
        byte[] strAsByteArray = text.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i<strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length-i-1];
        return new String(result);
    }

    //logo photo
    public void printPhoto(int img) {
        try {
            Bitmap bit = BitmapFactory.decodeResource(getResources(), img);
            if (bit != null) {
                byte[] command = Utils.decodeBitmap(bit);

                int height = (bit.getHeight()) ;
                int width = (bit.getWidth()) ;
                p.printImage(command,width,height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


 ////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////// credit ///////////////////////////

    private void getPoints(String id, String tokens, final Boolean aBoolean) {
        final RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", id);
            jsonObject.put("tooken", tokens);
        } catch (JSONException e) {
            e.printStackTrace();
            if (aBoolean) {
                progess.HideProgressDialog();
            }
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    // A status field means no credit came back. The token-not-found text clears
                    // the token, user id and stored credit and opens login; any other status only
                    // shows a toast.
                    if (response.getString("status").equals("tookeen not found")){
                        preferences = getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        if (aBoolean) {
                            progess.HideProgressDialog();
                        }
                        Intent intent=new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else {
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        if (aBoolean) {
                            progess.HideProgressDialog();
                        }
                    }


                } catch (JSONException e1) {
                    // no "status" field: the response carries the credit
                    try {
                        // The number becomes text, for example 120.5 becomes "120.5", so
                        // Double.parseDouble in getServiceCost reads it back unchanged.
                        credit = String.valueOf(response.getDouble("cridet1"));
                        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);
                        if (aBoolean) {
                            progess.HideProgressDialog();
                        }
                        Log.e("**credit**", credit);
                    } catch (JSONException e) {
                        Log.e("**err", e1.toString());
                        e1.printStackTrace();
                        if (aBoolean) {
                            progess.HideProgressDialog();
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("**err", error.toString());
                if (aBoolean) {
                    progess.HideProgressDialog();
                }
                // Errors map to toasts by exact class, the same way as in the other requests.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        queue.add(jsonObjectRequest);
    }



    /**
     * Callback to the host for the toolbar back arrow, registered through setListener.
     */
    public interface Click_Orange {
        public void clickBack_Org();

    }


}
