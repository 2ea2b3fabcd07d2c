/*
 * Drives a mobile bill payment screen: the user enters an 11-character phone number, the fragment
 * posts an invoice inquiry and shows the returned amounts, lets the user reprice the amount
 * through a service-cost request, posts the payment, then prints a receipt. Each step is a Volley
 * JSON POST. The replies fill shared string fields (amount, ServiceCost, Commission, totalAmount,
 * NewServiceId, operationID), and the later pay and print steps read those fields. Account credit
 * comes from SharedPreferences and is refreshed from the server; it decides whether pay is offered
 * after an edit. The stored printer type picks the receipt path: either printReciept2, or a paired
 * Bluetooth device whose connection messages arrive in mHandler.
 */
package com.drarevel.tecnostar.fragments.fragment_mobile_bill;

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
import com.drarevel.tecnostar.model.api;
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

public class frg_vod_bill extends Fragment {
    String Tag = "Fragment Vodafone bill";
    /**
     * Host callback for the back arrow. The toolbar listener calls it with no null check.
     */
    Click_Vod itemClick;
    Toolbar toolbar;
    TextView txt_bill_vod,txt_comm,txt_cost,txt_totalCost,t_credit;
    EditText phone_num;
    /**
     * Both are filled by a successful inquiry. BalancePayable decides whether pay is shown;
     * InvoiceIsPending decides whether the edit icon is shown.
     */
    Boolean BalancePayable,InvoiceIsPending;
    /**
     * Only getServiceCost uses this field queue. It is built once and stopped in onDestroy;
     * inquiry, pay_bill and getPoints each build a local queue instead.
     */
    RequestQueue requestQueue;
    LinearLayout lin_vod,bill,lin_com,lin_cost,lin_totalCost;
    /**
     * Values shared across steps. Inquiry or getServiceCost fill amount, ServiceCost, Commission
     * and totalAmount; pay_bill sends them and both receipt methods print them. credit holds the
     * account balance as text and is parsed as a double when an edited total is checked.
     */
    String txt_phone_num,amount,ServiceCost,Commission,totalAmount,LasttCredit,WillBeDeducted,status,credit;
    Button pay, enquiry;
    TextView result;
    /**
     * Sent as the service id by inquiry and pay_bill. The edit dialog sends NewServiceId from the
     * inquiry reply instead.
     */
    String ServiceID="4";
    /**
     * Set by getServiceCost. TotalAmount is the typed amount plus cost, and it is compared against
     * credit.
     */
    Double cost,returns,TotalAmount;
    /**
     * progess covers inquiry, refresh, pay and Bluetooth printing. progressNewValue covers only
     * the edit dialog's cost request.
     */
    progressDialog progess,progressNewValue;
    String token, userID;
    String date;
    String time;
    String ph;
    String valueCh;
    String totalach;
    String air;
    String header;
    String centerName;
    CardView card_details;
    ScrollView scrollView;
    SharedPreferences preferences;
    ImageView img_editValue,refresh;
    Locale locale;
    /**
     * NewServiceId comes from the last successful inquiry and is null until one arrives.
     * amountDialog keeps the text last sent from the edit dialog.
     */
    String NewServiceId,amountDialog="";
    Dialog dialog;
    api api;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private BluetoothDevice bDevice;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    /**
     * Names of the matching paired devices, filled slot by slot together with the device array
     * above it. Ten slots cap how many printers can be listed.
     */
    private String[] name = new String[10];
    private String[] dialogList;
    private PrintGraphics pg;
    /**
     * Read from printer_shared in initDate, with "wireless" as the default. After a paid invoice,
     * "wireless" prints through printReciept2 and "bluetooth" through printProcess; any other
     * value prints nothing.
     */
    String type;
    Printer p = Printer.getInstance();
    /**
     * Invoice id from the pay reply. Receipts print it unless it is the text "null", which is what
     * org.json getString yields for a JSON null.
     */
    String operationID="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflating, so the layout's resources resolve in the stored
        // language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_vod_bill, container, false);
        // Views must be bound before onClick attaches listeners that use them.
        initDate(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the shared cost queue's dispatch threads when the fragment is destroyed. The
        // per-request queues stop themselves in their own callbacks.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Must be called before the back arrow is pressed, because itemClick is used without a check.
     */
    public void setListener(Click_Vod itemClick) {
        this.itemClick = itemClick;
    }


    /**
     * Binds the views, reads the session values from the userinfo preferences, picks the back
     * arrow for the language, starts a silent credit fetch, and loads the receipt labels and the
     * printer type.
     */
    private void initDate(View v) {
        toolbar =  v.findViewById(R.id.toolbar_vodBills);
        phone_num = v.findViewById(R.id.phone_num_vod_bill);
        enquiry = v.findViewById(R.id.enquiry_vod);
        lin_vod = v.findViewById(R.id.linear_data_vod);
        refresh=v.findViewById(R.id.refresh_vod);
        card_details=v.findViewById(R.id.cardDetailsVod);
        img_editValue=v.findViewById(R.id.edit_vod_bill);
        progressNewValue=new progressDialog(getActivity());
        scrollView=v.findViewById(R.id.scroll_vod);

        // Only "en" gets the left arrow. The default "ar" and any other code get the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        result = v.findViewById(R.id.result_vod);
        pay = v.findViewById(R.id.pay_bill_vod);

        bill = v.findViewById(R.id.bill_vod);
        txt_bill_vod = v.findViewById(R.id.txt_bill_vod);

        progess = new progressDialog(getActivity());

        txt_comm=v.findViewById(R.id.txt_re_vod);
        lin_com=v.findViewById(R.id.re_vod_lin);

        txt_cost=v.findViewById(R.id.txt_cost_vod);
        lin_cost=v.findViewById(R.id.cost_vod_lin);

        lin_totalCost=v.findViewById(R.id.totalCost_vod_lin);
        txt_totalCost=v.findViewById(R.id.totalCost_re_vod);
        t_credit=v.findViewById(R.id.creditUser);

        // When nothing is stored, token, user id and center name read as "0", and the requests
        // below are still sent with those values.
        preferences= getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        centerName=preferences.getString("userName","0");
        // The stored credit stands until getPoints answers, so an edited amount is checked even
        // when that request fails.
        credit=preferences.getString("credit","0");
        // false because no progress dialog is open at this point, so the reply must not try to
        // hide one.
        getPoints(userID,token,false);
        Log.e("***id***",userID);

        // Receipt labels drawn beside the values by printReciept. printReciept2 uses only air from
        // this set.
        date="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        air="خدمة فواتير الموبايل";
        header="شركة المثال للدفع الالكتروني";


        type = getActivity().getSharedPreferences("printer_shared",Context.MODE_PRIVATE)
                .getString("printerType","wireless");

    }


    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = sharedPreferences.getString("key_lang", "ar");
        return langCode;
    }


    /**
     * Wires the toolbar arrow, enquiry, refresh, pay and the edit icon. Each network action first
     * checks AppStatus; when offline it only shows a toast and queues no request.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the number before handing control back to the host.
                phone_num.setText("");
                itemClick.clickBack_vod();
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Hides the previous result, pay button and bill first, so output from the
                    // last inquiry is not left on screen beside a new number.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    // Only the length is checked: exactly 11 characters passes, while 10 or 12
                    // show the num_11 message and send nothing.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {
                        // inquiry's callbacks hide this dialog again.
                        progess.ShowProgressDialog(false);
                        inquiry(ServiceID);
                    }
                }else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    // true tells getPoints to hide the progress dialog opened just above.
                    getPoints(userID, token, true);
                }else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    // Disabled so a second tap cannot send another payment while this one runs.
                    // The failure paths re-enable it; a success leaves it disabled.
                    pay.setEnabled(false);
                    pay_bill();
                }else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

        img_editValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // The dialog prices the new amount with NewServiceId, so it depends on an
                    // earlier successful inquiry.
                    showDialogEdit();
                }
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens an untitled dialog for a new amount. Its button sends the typed text unchanged to
     * getServiceCost, which dismisses the dialog only after a usable reply; a failed request
     * leaves it open for another try.
     */
    private void showDialogEdit() {
        dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();

        Button btnNewValue = dialog.findViewById(R.id.btnNewValue_orange);
        final EditText edit_newValue=dialog.findViewById(R.id.editNewValue_orange);

        btnNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountDialog=edit_newValue.getText().toString();
                progressNewValue.ShowProgressDialog(false);
                getServiceCost(amountDialog,NewServiceId);
            }
        });
    }

    /**
     * Posts the user id, service id and amount to the cost endpoint, with the token appended to
     * the path. The reply is read in two ways: a "status" field means a token problem or another
     * error, and its absence means cost data.
     */
    private void getServiceCost(final String value, String serviceId) {
        // The first call builds the queue over HurlStack with the socket factory from
        // SecureConnection; later calls reuse it. The null argument means no URL rewriting.
        if (requestQueue == null)
            requestQueue= Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject request = new JSONObject();
        try {
            request.put("usid",userID);
            request.put("ServiceID",serviceId);
            request.put("Amount",value);
        } catch (JSONException e) {
            e.printStackTrace();
            progressNewValue.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing-service.example//api/servicesapi/getserviceCost/"+token, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the exact text "tookeen not found" clears the stored token and
                            // user id and opens Login. Any other status shows a token error toast
                            // and leaves the dialog open.
                            if(response.getString("status").equals("tookeen not found")){
                                preferences= getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                progressNewValue.HideProgressDialog();
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                            }else{
                                Toast.makeText(getActivity(),"token error",Toast.LENGTH_SHORT).show();
                                progressNewValue.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            // No "status" field: the response carries the cost data
                            try {
                                // If either field is missing, a JSONException ends in the
                                // try-again toast, and the texts on screen are not updated.
                                cost=response.getDouble("Cost");
                                returns=response.getDouble("returns");
                                // value must be a whole-number string: Integer.parseInt throws
                                // NumberFormatException on "12.5" or "", which the catch below
                                // handles like a bad reply. Example: value "50" and Cost 2.5 give
                                // TotalAmount 52.5, shown as "52.5".
                                TotalAmount=Integer.parseInt(value)+cost;
                                Log.e("****cost",""+cost);
                                Log.e("****returns",""+returns);
                                Log.e("****total",""+TotalAmount);

                                progressNewValue.HideProgressDialog();
                                dialog.dismiss();

                                // These overwrite the inquiry's values, so a later pay_bill sends
                                // the edited amount, total and commission.
                                amount=value;
                                ServiceCost=""+cost;
                                Commission=""+returns;
                                totalAmount=""+TotalAmount;

                                txt_bill_vod.setText(amount);
                                txt_cost.setText(ServiceCost);
                                txt_comm.setText(Commission);
                                txt_totalCost.setText(totalAmount);
                                card_details.setVisibility(View.VISIBLE);
                                img_editValue.setVisibility(View.VISIBLE);

                                // Pay appears only when the edited total fits the credit. With
                                // credit "100.0", a total of 52.5 shows it, 120.5 hides it, and
                                // 100.0 shows it.
                                if(TotalAmount>Double.parseDouble(credit)){
                                    pay.setVisibility(View.GONE);
                                }else
                                    pay.setVisibility(View.VISIBLE);
                            } catch (JSONException | NumberFormatException e1) {
                                e1.printStackTrace();
                                progressNewValue.HideProgressDialog();
                                Toast.makeText(getActivity(),getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                            }


                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** error cost",error.toString());
                progressNewValue.HideProgressDialog();
                // The class match is exact, so subclasses fall to the generic message. For
                // example, Volley's ClientError extends ServerError but gets try_again, not
                // err_try.
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        }) ;

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Looks up the invoice for txt_phone_num through a one-off queue, with the agent id and token
     * in the body. On "Success" it stores the amounts and the pay and edit flags, shows them and
     * locks the phone field. On "Error" it logs out for an invalid key, and otherwise shows the
     * server's message.
     */
    private void inquiry(String id_service) {
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject request = new JSONObject();
        try {
            request.put("AgentId",userID);
            request.put("SecretKey",token);
            request.put("ServiceId",id_service);
            request.put("Phone",txt_phone_num);
            request.put("CustomerPhone","");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json",e.toString());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing-service.example//api/v2/InqueryMobServices/GetInvoce", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // This queue serves only this request, so it is stopped as soon as a reply
                        // or an error arrives.
                        requestQueue.stop();
                        // A screen left before the reply has no activity to show it on.
                        if (!isAdded()) return;
                        try {
                            Log.e("** response inquiry",response.toString());
                            // Both fields are read before branching, so a reply without Message
                            // goes to the catch even when Response is "Success".
                            String response_message=response.getString("Response");
                            String message=response.getString("Message");
                            if(response_message.equals("Success"))
                            {
                                amount=response.getString("AmountInServiceProvider");
                                ServiceCost=response.getString("ServiceCost");
                                Commission=response.getString("Commission");
                                totalAmount=response.getString("EndUserPay");
                                WillBeDeducted=response.getString("WillBeDeducted");
                                LasttCredit=response.getString("LasttCredit");
                                // getBoolean also accepts the strings "true" and "false"; any
                                // other value throws and ends in the try-again toast.
                                BalancePayable=response.getBoolean("BalancePayable");

                                InvoiceIsPending=response.getBoolean("InvoiceIsPending");
                                // Kept for the edit dialog's cost request.
                                NewServiceId=response.getString("NewServiceId");
                                Log.e("** pay",""+BalancePayable);

                                if(!BalancePayable)
                                    pay.setVisibility(View.GONE);
                                else
                                    pay.setVisibility(View.VISIBLE);

                                lin_cost.setVisibility(View.VISIBLE);
                                lin_totalCost.setVisibility(View.VISIBLE);
                                bill.setVisibility(View.VISIBLE);

                                txt_bill_vod.setText(amount);
                                txt_cost.setText(ServiceCost);
                                txt_comm.setText(Commission);
                                txt_totalCost.setText(totalAmount);

                                // The field is locked after a successful inquiry, so the shown
                                // amounts stay tied to the number they were fetched for.
                                phone_num.setFocusable(false);
                                phone_num.setClickable(false);
                                card_details.setVisibility(View.VISIBLE);

                                if(InvoiceIsPending)
                                    img_editValue.setVisibility(View.VISIBLE);
                                else
                                    img_editValue.setVisibility(View.GONE);

                                progess.sendScroll(scrollView);
                                progess.HideProgressDialog();
                            }
                            else if(response_message.equals("Error")){
                                // The comparison includes the trailing space. Only that exact
                                // message logs out: it resets token, user id and credit, then
                                // starts Login in a new task with the back stack cleared.
                                if(message.equals("Invalied SecretKey ")){
                                    preferences= getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent=new Intent(getActivity(),Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                }else{
                                    Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                                }
                                progess.HideProgressDialog();
                            }
                            else{
                                // Any other Response value only closes the progress dialog, and
                                // the views hidden before the request stay hidden.
                                progess.HideProgressDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();
                            Log.e("** err Json",e.toString());
                            Toast.makeText(getActivity(),getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                if (!isAdded()) return;
                progess.HideProgressDialog();
                Log.e("** err inquiry",error.toString());
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        }) ;
        // 30-second timeout with a retry count of -1. Under Volley's DefaultRetryPolicy no second
        // attempt is made, so a timeout is reported at once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the payment with the values that inquiry or getServiceCost left in the fields.
     * ServiceId is always the fixed ServiceID, even when an edit priced the amount with
     * NewServiceId. A success hides the bill area, clears the number, keeps the invoice id and
     * prints according to the stored printer type.
     */
    public void pay_bill() {

        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId",ServiceID);
            jsonObject.put("Phone",txt_phone_num);
            jsonObject.put("CustomerPhone","");
            jsonObject.put("AmountInServiceProvider",amount);
            jsonObject.put("ActualAmount",totalAmount);
            jsonObject.put("Commission",Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://billing-service.example//api/PaymentMobServices/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                if (!isAdded()) return;
                try {
                    Log.e("** response",response.toString());
                    String responseMaseage = response.getString("Response");
                    if (responseMaseage.equals("Success")) {
                        progess.HideProgressDialog();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        lin_vod.setVisibility(View.GONE);

                        phone_num.setText("");

                        operationID=response.getString("InvoiceId");

                        if(type.equals("wireless")){
                            printReciept2();
                        }else if(type.equals("bluetooth"))
                            printProcess();


                    }else if(responseMaseage.equals("Error"))
                    {
                        String message=response.getString("Message");
                        // Same exact-message logout as inquiry. Any other error message re-enables
                        // pay so the user can try again.
                        if(message.equals("Invalied SecretKey ")){
                            preferences= getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progess.HideProgressDialog();
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else{
                            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                            pay.setEnabled(true);
                        }
                    }
                    else
                    {
                        // Other Response values close the progress dialog but leave pay disabled.
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                if (!isAdded()) return;
                progess.HideProgressDialog();
                pay.setEnabled(true);
                Log.e("** err inquiry",error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 50-second timeout, again with no retry under DefaultRetryPolicy, so Volley does not
        // resend a slow payment.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(request);
    }

    /**
     * Lists paired Bluetooth devices whose trimmed names contain one of the printer markers, up to
     * ten, and lets the user pick one. The pick opens a connection, and the receipt is printed
     * later from mHandler. Example: three bonded devices of which two match give i = 2 and a
     * two-item picker.
     */
    public void printProcess() {
        int i = 0;
        // The progress dialog stays up until the picker is cancelled, no device matches, a step
        // fails, or the handler finishes the print.
        progess.ShowProgressDialog(true);
        try {
            // When getDefaultAdapter returns null, as on a device without Bluetooth, the next call
            // throws and the catch shows the error dialog. i stays 0 there, so the no-devices
            // dialog follows as well.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                address[i] = bt.getAddress();
                // Matching is by substring and is case-sensitive, so a name containing only
                // lower-case "pos" is not listed.
                if (bt.getName() != null && (bt.getName().trim().contains("POS") || bt.getName().trim().contains("Razy") || bt.getName().trim().contains("T12") || bt.getName().trim().contains("RM") || bt.getName().trim().contains("TIII") || bt.getName().trim().contains("AB"))) {
                    name[i] = bt.getName();
                    bD[i] = bt;
                    i++;
                }
                // Stops at ten matches because the arrays have ten slots.
                if (i == 10) {
                    break;
                }

            }
        } catch (Exception e) {
            progess.HideProgressDialog();
            progess.Diaolg_erro(getActivity());
        }

        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();

        } else {

            // Copies only the filled slots, so the picker shows exactly the i matches.
            dialogList = new String[i];
            for (int j = 0; j < i; j++) {
                dialogList[j] = name[j];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the picker only hides progress. No printer is opened and no Result screen
            // follows.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    progess.HideProgressDialog();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {

                        // which indexes the same slots as dialogList, so the name and device
                        // arrays give the chosen printer.
                        if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII")|| name[which].contains("AB")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            // mHandler is handed to the printer for its messages. The receipt is
                            // drawn in the handler's 101 case, not here.
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progess.HideProgressDialog();
                        progess.Diaolg_erro(getActivity());

                    }
                }

            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a message that cannot be dismissed by back or outside touch. Its only button closes it
     * and then shows the error dialog from progressDialog.
     */
    public void Infodialog(String txt) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(txt);
        alert.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progess.Diaolg_erro(getActivity());
                    }
                });
        alertDialog = alert.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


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
                        printReciept();
                        // Waits 10 s so the printer can finish before the connection is closed.
                        // The wait is posted to this handler, so the screen keeps responding.
                        // After a receipt is printed, every EditText in the activity window is
                        // cleared, not only this fragment's.
                        ViewGroup window = (ViewGroup) getActivity().getWindow().getDecorView();
                        postDelayed(() -> {

                            if (mPrinter != null)
                                mPrinter.closeConnection();

                            findEdits(window);
                        }, 10000);

                    } catch (Exception e) {

                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    // Finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity(), Result.class);
                    i.putExtra("keyR", "7");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    progess.HideProgressDialog();

                    break;
            }
        }
    };

    /**
     * Walks the view tree depth-first and empties every EditText it meets. An EditText is not a
     * ViewGroup, so no view takes both branches.
     */
    public void findEdits(ViewGroup ll) {
        int count = ll.getChildCount();
        for (int x = 0; x < count; x++) {
            View child = ll.getChildAt(x);
            if (child instanceof ViewGroup)
                findEdits((ViewGroup) child);
            else if (child instanceof EditText) {
                EditText edittext = (EditText) child;
                edittext.setText("");
            }
        }
    }

    /**
     * Draws the receipt row by row onto a 576-wide canvas, 35 units apart, and sends it to
     * mPrinter as images. With no mPrinter nothing is drawn, but "success" is still returned.
     */
    public String printReciept() {
        String dateresult = GetCurrentDate();
        String csTime = GetCurrentTime();

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint2();
            pg.drawText(95, 220, air);
            pg.drawText(125, 255, "فاتورة فودافون");

            pg.initPaint();
            pg.drawText(5, 305, txt_phone_num);
            pg.drawText(285, 305, ph);
            pg.drawText(5, 340, "" + amount);
            pg.drawText(280, 340, valueCh);
            pg.drawText(5, 375, "" + totalAmount);
            pg.drawText(270, 375, totalach);

            // Rows start at 410. The invoice row, when present, pushes every later row down by 35.
            int y = 410;
            if (!operationID.equals("null")) {

                pg.drawText(5, 410, operationID);
                pg.drawText(275, 410, "رقم العملية");
                y += 35;
            }

            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;

            pg.initPaint();
            pg.drawText(5, y, csTime);
            pg.drawText(325, y, time);
            y += 35;
            pg.drawText(5, y, dateresult);
            pg.drawText(320, y, date);
            y += 35;



            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");
            y += 35;


            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(150, y, "خدمة العملاء");
            y += 35;
            // With the fixed steps above, y reaches this check at 620, or 655 with an invoice id.
            // So the first part is always sent as one image and the phone line starts a new canvas
            // at y 35; the next check then sees 70 and does not split.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(125, y, Info.Phone);
            y += 35;
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, Info.Website);
            y += 35;
            // Three empty rows at 35-unit steps follow the website line before the last image is
            // sent.
            pg.drawText(100, y, "");

            y += 35;
            pg.drawText(100, y, "");

            y += 35;
            pg.drawText(100, y, "");

            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Only a getPaperStatus value of 1 prints. 0 and 2 show the error dialog and return without
     * leaving the screen, and a false voltageCheck returns with no dialog at all. Other values,
     * exceptions and finished prints all go on to open Result on a cleared task.
     */
    public String printReciept2() {
        try {

            int printerStatus = p.getPaperStatus();
            switch (printerStatus) {
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 1:

                    boolean checkVoltage = p.voltageCheck();
                    if (!checkVoltage) {
                        return "Low baterry";
                    }

                    String dateresult = GetCurrentDate();
                    String csTime = GetCurrentTime();

                    // The logo goes first, through printPhoto. The customer-service phone and
                    // website below are passed through reverse before printing.
                    printPhoto(R.drawable.logo_mobiwire2);

                    p.printText("          " + air, true);
                    p.printText("          " + "شحن فاتورة فودافون", true);
                    p.printText("رقم التليفون : " + txt_phone_num, true);
                    p.printText("قيمة الشحن : " + amount, true);
                    p.printText("اجمالي التكلفة : " + totalAmount, true);

                    if (!operationID.equals("null"))
                    p.printText(" رقم العملية : " + operationID, true);

                    p.printText("--------------------------------", true);
                    p.printText("الوقت                        " + csTime, true);
                    p.printText("التاريخ                  " + dateresult, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
            }

        } catch (Exception e) {
            progess.Diaolg_erro(getActivity());
            Log.e("**err",e.toString());
        }

        // Because the task is cleared, back navigation cannot return to the paid screen.
        Intent i = new Intent(getActivity(), Result.class);
        i.putExtra("keyR", "7");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        return "success";
    }

    /**
     * Both formatters use Locale.US, so the date and time are formatted the same whatever default
     * locale loadLanguage set.
     */
    public String GetCurrentDate() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(d.getTime());
    }

    /**
     * 24-hour clock, so 2:05 pm prints as 14:05.
     */
    public String GetCurrentTime() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        return df.format(d.getTime());
    }

    /**
     * Reverses the bytes of the string in the platform default charset and decodes them back.
     * Example: "abc" becomes "cba".
     */
    public String reverse(String source) {
        int i;
        byte[] b = source.getBytes();
        byte[] bResult = new byte[b.length];
        for (i = 0; i < b.length; i++) {
            bResult[i] = b[b.length - i - 1];
        }

        return new String(bResult);
    }

    /**
     * Decodes a drawable to a bitmap, turns it into bytes with Utils.decodeBitmap, and sends them
     * with the bitmap's width and height. A resource that does not decode is only logged, and any
     * exception is logged and swallowed, so the text lines still print.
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
                Log.e("Print Photo error",
                        "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Fetches the account credit through a one-off queue. deisble says whether a progress dialog
     * was opened for this call; the callbacks hide it only then. A reply with "status" means a
     * token problem or another error; without it, "cridet1" becomes the new credit, which is saved
     * to userinfo and shown.
     */
    private void getPoints(String id,String token, final Boolean deisble) {
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity(),new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject json = new JSONObject();
        try {
            json.put("Id",id);
            json.put("tooken",token);
        } catch (JSONException e) {
            e.printStackTrace();
            if (deisble)
                progess.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.POST,
                "https://billing-service.example//api/servicesapi/ACCOUNTDATA", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                if (!isAdded()) return;
                try {

                    // Only "tookeen not found" logs out, resetting credit to "0" too. Any other
                    // status shows a generic error toast.
                    if(response.getString("status").equals("tookeen not found")){
                        preferences= getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        if (deisble)
                            progess.HideProgressDialog();
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else
                    {
                        Toast.makeText(getActivity(),"there exists error",Toast.LENGTH_SHORT).show();
                        if (deisble)
                            progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    // No "status" field: the response carries the account credit
                    try {

                        // String.valueOf of a double always has a decimal part, e.g. 100 becomes
                        // "100.0", which Double.parseDouble reads back in getServiceCost.
                        credit=String.valueOf(response.getDouble("cridet1"));
                        preferences= getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);
                        if (deisble)
                            progess.HideProgressDialog();

                        Log.e("**credit**",credit);
                    }catch (JSONException h){
                        Log.e("**err",e.toString());
                        e.printStackTrace();
                        if (deisble)
                            progess.HideProgressDialog();
                        Toast.makeText(getActivity(),getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                    }

                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                if (!isAdded()) return;
                Log.e("**err",error.toString());
                if (deisble)
                    progess.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Implemented by the host to leave this screen. clickBack_vod runs after the phone field has
     * been cleared.
     */
    public interface Click_Vod {
        public void clickBack_vod();
    }
}
