/*
 * Runs a donation payment screen: the user picks one of three projects, enters a name, phone
 * number and amount, and gets the fees from an invoice request. After confirming in a fee dialog,
 * a pay request is sent, and on success a receipt goes to either the built-in printer (`Printer`
 * singleton) or a paired Bluetooth printer. The steps share state through fields: the enquiry
 * click captures the inputs, the invoice response stores the amounts that `pay` sends, and the
 * stored printer type picks the print path. For a Bluetooth printer, printing waits until
 * `mHandler` receives the connected message. `onCreateView` must load the language before
 * inflating, and `getInvoice` must succeed before `pay` can be reached.
 */
package com.drarevel.tecnostar.fragments.Donations;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.CustomSpinnerAdapter;
import com.drarevel.tecnostar.model.Info;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted as a fragment; the host must call setListener before the toolbar's back arrow is tapped,
 * because the navigation click calls itemClick directly.
 */
public class frg_donation_egypt extends Fragment {

    Toolbar toolbar;
    /**
     * Callback for the toolbar back arrow, supplied only through setListener.
     */
    Click_Egypt itemClick;
    String userID,header,air;
    EditText Name;
    EditText Phnum;
    EditText Value;
    Button btn_enquiry;
    /**
     * Captured from the three EditTexts on the enquiry click: shippingValue goes to the invoice
     * request, and edit_phone and edit_name go to the pay request.
     */
    String shippingValue;
    String edit_phone;
    String edit_name;
    /**
     * Provirder is the 1-based spinner position as a string, and ProviderName is the shown label;
     * both are set by the spinner listener and sent with the payment.
     */
    String Provirder, ProviderName;
    /**
     * Sent in the invoice body as ServiceId and placed in the pay URL path.
     */
    String ServiceID = "29";
    Button sendRequest;
    Spinner spinner;
    progressDialog progress;
    /**
     * Read from the "userinfo" preferences and sent as SecretKey in both requests.
     */
    String token;
    SharedPreferences preferences;
    /**
     * Printer type from the "printer_shared" preferences; "wireless" prints through printReciept2,
     * "bluetooth" through printProcess, and any other value prints nothing.
     */
    String type;
    /**
     * Fixed Arabic labels drawn on the Bluetooth receipt, assigned in assign regardless of the
     * chosen language.
     */
    String date,time,ph,valueCh,totalach;
    /**
     * Amounts returned by the invoice request; shown in the fee dialog and sent again unchanged in
     * the pay request.
     */
    String valueCharge,ServiceCost,Commision,TotalAmount;
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    /**
     * Created in assign and stopped in onDestroyView; both network calls add their requests to it.
     */
    RequestQueue requestQueue;
    ArrayList<String> types;
    Locale locale;
    private PrintGraphics pg;
    private String[] dialogList;
    private AlertDialog alertDialog;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * Parallel arrays of up to 10 matching paired printers; index i in bD and name refers to the
     * same device and to row i of the selection dialog.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    public interface Click_Egypt {
         void clickBack_Egypt();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflate so the layout and the strings read during init resolve in the saved
        // language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donation_egypt,container,false);
        init(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the queue's dispatchers when the view goes away; the queue is created again in
        // assign on the next onCreateView.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroyView();
    }

    private void init (View view){
        toolbar = view.findViewById(R.id.toolbar_liveEgypt);
        spinner = view.findViewById(R.id.spinner_egypt);
        Name = view.findViewById(R.id.eg_name);
        Phnum = view.findViewById(R.id.eg_phnum);
        Value = view.findViewById(R.id.eg_val);
        btn_enquiry = view.findViewById(R.id.eg_pay);
        assign();
    }

    private void assign(){
        // Every request of this fragment goes through this HurlStack, which uses the socket
        // factory supplied by SecureConnection.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progress = new progressDialog(getActivity());
        // Receipt labels used by printReciept; header and air are drawn in the larger heading
        // paint.
        date="التاريخ";  time="الوقت";
        ph="رقم التليفون";  valueCh="قيمة التبرع"; totalach="اجمالي التكلفة";
        air="خدمة التبرعات"; header="شركة النموذج للدفع الالكتروني";
        // Only the code "en" gets the left arrow; any other code, including the default "ar", gets
        // the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // The order of these three labels defines the project ids: position 0 becomes id 1,
        // position 1 id 2, position 2 id 3.
        types = new ArrayList<>();
        types.add(getResources().getString(R.string.project_devlopment));
        types.add(getResources().getString(R.string.project_Debt));
        types.add(getResources().getString(R.string.project_virus_c));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(),types);
        spinner.setAdapter(adapter);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Both default to "0" when no login has been stored.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        SharedPreferences shared = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless" when no printer type has been saved.
        type = shared.getString("printerType", "wireless");
    }

    private void onClick(){
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, picking the third project gives i = 2, so Provirder is "3",
                // Choosed_service is 3 and ProviderName is the third label.
                Provirder = (i + 1) + "";
                Choosed_service = i + 1;
                ProviderName = types.get(i);
                Log.e("** provider name", ProviderName);
                Log.e("** provider id", Provirder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_Egypt();
            }
        });

        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first, then requires all three fields to be non-empty; a
                // field holding only spaces counts as filled.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!Name.getText().toString().equals("") && !Phnum.getText().toString().equals("") && !Value.getText().toString().equals("")) {
                        // The progress dialog is shown here, and every response and error branch
                        // of getInvoice hides it.
                        progress.ShowProgressDialog(false);
                        // Values are captured once, before the request; the receipts later read
                        // the EditTexts again rather than these copies.
                        shippingValue = Value.getText().toString();
                        edit_phone = Phnum.getText().toString();
                        edit_name = Name.getText().toString();
                        getInvoice();
                    } else {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void getInvoice() {
        // The amount travels as a query parameter, while the agent id, secret key and service id
        // go in the JSON body.
        String url = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue;
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("AgentId", userID);
            jobj.put("SecretKey", token);
            jobj.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response enq", response.toString());
                            // Three outcomes: "Success" opens the fee dialog, "Error" handles the
                            // message, and any other value only hides the progress dialog.
                            String resp = response.getString("Response");
                            if (resp.equals("Success")) {

                                // Kept in fields so the pay request can send the same amounts the
                                // user confirmed.
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // getBoolean throws JSONException if the key is missing, which
                                // ends in the catch block with the try_again toast and no dialog.
                                Boolean balancePayable = response.getBoolean("BalancePayable");

                                // A new Dialog is built per successful enquiry, and sendRequest is
                                // rebound to its button each time.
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

                                // When the balance is not payable the amounts are still shown, but
                                // the send button is hidden, so pay cannot be reached from this
                                // dialog.
                                if (!balancePayable) {
                                    sendRequest.setVisibility(View.GONE);
                                } else {
                                    sendRequest.setVisibility(View.VISIBLE);
                                }

                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                            // Disabling the button and dismissing the dialog
                                            // before pay keeps a second tap from sending another
                                            // payment.
                                            sendRequest.setEnabled(false);
                                            progress.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            pay();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();                                        }
                                    }
                                });

                                progress.HideProgressDialog();
                            } else if (resp.equals("Error")) {
                                String msg = response.getString("Message");
                                // Exact string match against the server message; on a match the
                                // stored credentials are overwritten with "x", credit with "0",
                                // and Login is started without finishing the current activity.
                                if(msg.equals("Invalied SecretKey")){
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    progress.HideProgressDialog();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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
                Log.e("** err enq", error.toString());
                // Compares exact classes, so a subclass of TimeoutError or ServerError gets the
                // generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
                progress.HideProgressDialog();
            }
        });
        // 40 s timeout with a retry count of -1 and no backoff, so Volley makes a single attempt
        // and does not resend a request that timed out.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                -1,
                0f));

        requestQueue.add(jsonObjectRequest);
    }

    private void pay() {

        // The service id is part of the path here, unlike the invoice request, which carries it in
        // the body.
        String url = "https://payments.example//api/PaymentMobServices/Donations/" + ServiceID + "/Pay";
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("AgentId", userID);
            jobj.put("SecretKey", token);
            jobj.put("CustomerName", edit_name);
            jobj.put("Phone", edit_phone);
            jobj.put("ProviderName", ProviderName);
            jobj.put("Provirder", Provirder);
            // ServiceAmount carries AmountInServiceProvider and ActualAmount carries EndUserPay
            // from the invoice response.
            jobj.put("ServiceAmount", valueCharge);
            jobj.put("Commission", Commision);
            jobj.put("ActualAmount", TotalAmount);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response pay", response.toString());
                        try {
                            String resp = response.getString("Response");
                            // On success the progress dialog is hidden before printing; the
                            // Bluetooth path shows it again at the start of printProcess.
                            if (resp.equals("Success")) {

                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();

                                // The return value of printReciept2 is not checked, so a no-paper
                                // or low-battery result shows nothing to the user.
                                if(type.equals("wireless"))
                                    printReciept2();

                                else if(type.equals("bluetooth"))
                                    printProcess();


                            } else if (resp.equals("Error")) {
                                String msg = response.getString("Message");
                                // Same session handling as in getInvoice: stored credentials reset
                                // and Login opened.
                                if(msg.equals("Invalied SecretKey")){
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    progress.HideProgressDialog();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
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
                Log.e("** err pay", error.toString());
                progress.HideProgressDialog();
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Same single-attempt policy as the invoice request, with a 50 s timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                -1,
                0f));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Stores the back-navigation callback; until it is called itemClick stays null.
     */
    public void setListener(Click_Egypt click) {
        this.itemClick = click;
    }

    private void loadLanguage() {
        // Changes the process-wide default locale as well as this fragment's resources
        // configuration.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Reads the "lang" preferences and defaults to "ar".
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    public void printProcess() {
        // Progress stays visible until a device is chosen and the handler reports, or until no
        // device is found, the dialog is cancelled or an error occurs.
        progress.ShowProgressDialog(false);
        int found = 0;
        try {
            // A bonded device is kept only if its trimmed name contains one of six fixed
            // substrings; each match fills the next slot in name and bD.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                address[found] = bDevice.getAddress();
                if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB"))) {
                    name[found] = bDevice.getName();
                    bD[found++] = bDevice;
                }
                // Stops after 10 matches because the arrays hold 10 entries.
                if (found == 10)
                    break;
            }
        } catch (Exception e) {
            progress.HideProgressDialog();
        }
        // Also reached after an exception, for example from a missing Bluetooth adapter, if no
        // match had been stored yet.
        if (found == 0 ) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }

        // Copies the names in stored order, so the whichDevice index from the dialog maps straight
        // to name and bD.
        dialogList = new String[found];
        for (int i = 0; i < found; i++) {
            dialogList[i] = name[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichDevice) {
                try {
                    // Checks the same six substrings again on the stored name before connecting.
                    if (name[whichDevice].contains("POS") || name[whichDevice].contains("Razy")
                            || name[whichDevice].contains("T12") || name[whichDevice].contains("RM")
                            || name[whichDevice].contains("TIII") || name[whichDevice].contains("AB")) {

                        // The handler is set before openConnection so the connection state
                        // messages reach mHandler; the receipt is printed from there, on state
                        // 101, not here.
                        mPrinter = new BluetoothPrinter(bD[whichDevice]);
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
        // The field alertDialog is also reused by Infodialog, so it holds whichever dialog was
        // built last.
        alertDialog = builder.create();
        alertDialog.show();
    }

    // Printer connection states: 100 connecting, 101 connected, 102 connect failed, 103 connection lost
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
                        // Draws the receipt from the current EditText values and the fields set
                        // during the payment.
                        printReciept();
                        // Keeps the connection open for 10 s after the receipt is sent. The wait
                        // is posted to this handler, so the screen keeps responding meanwhile.
                        // Clears every EditText in the whole activity window, not only this
                        // fragment's fields.
                        ViewGroup window = (ViewGroup) getActivity().getWindow().getDecorView();
                        postDelayed(() -> {
                            if (mPrinter != null)
                                mPrinter.closeConnection();
                            findEdits(window);
                        }, 10000);
                    } catch (Exception e) {
                        // Any failure while printing closes the printer connection and reports the
                        // error in a dialog.
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }

                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection finishes the hosting activity, not only this fragment.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A lost connection restarts Home as a new task, clearing the existing back
                    // stack.
                    Intent intent = new Intent(getActivity(), Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Shows a message with a single Done button; setCancelable(false) stops the back key from
     * closing it.
     */
    public void Infodialog(String s) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(s);
        builder1.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first walk of the view tree: ViewGroups are searched recursively and every EditText
     * found is emptied.
     */
    public void findEdits(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup)
                findEdits((ViewGroup) v);
            else if (v instanceof EditText) {
                EditText edittext = (EditText) v;
                edittext.setText("");
            }
        }
    }


    /**
     * Static, so the value is shared by all instances. The project spinner sets it; 1 to 3 select
     * a project label on both receipts.
     */
    public static int Choosed_service = 0;

    /**
     * Draws two 576-pixel-wide images and prints them only when mPrinter exists; it returns
     * "success" in every case.
     */
    public String printReciept() {
        String Date = GetCurrentDate();
        String Time = GetCurrentTime();
        String prType = "";
        // A Choosed_service outside 1 to 3, such as the initial 0, leaves the project line empty.
        if(Choosed_service==1){
            prType="مشروع تطوير العشوائيات";
        }else if(Choosed_service==2){
            prType="مشروع تسديد ديون الغارمين";
        }else if(Choosed_service==3){
            prType="مشروع علاج فيروس سي";
        }
        if (mPrinter != null) {
            pg = new PrintGraphics();
            // Each line is drawn at an x, y pixel position on the canvas; headings use initPaint2
            // and the other lines use initPaint.
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185,header);
            pg.initPaint();
            // Values are drawn at the left edge and their Arabic labels further right on the same
            // y.
            pg.drawText(5, 235, Time);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, Date);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(125, 340, air);
            pg.drawText(95, 375, prType);
            pg.initPaint();
            pg.drawText(5, 425, Name.getText().toString());
            pg.drawText(275, 425, "اسم العميل");
            pg.drawText(5, 460, Phnum.getText().toString());
            pg.drawText(285, 460, ph);
            // Prints the amount typed into the Value field, while the wireless receipt prints
            // TotalAmount from the invoice.
            pg.drawText(5, 495, Value.getText().toString()+"");
            pg.drawText(280, 495, valueCh);
            pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 565, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // A second image carries the contact lines from Info, followed by three empty lines.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.Phone);
            pg.drawText(90, 70, Info.Website);
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }

    public String GetCurrentDate() {

        Date currentTime = new Date();

        // Year-month-day pattern with Locale.US, which keeps ASCII digits even after loadLanguage
        // changes the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        return formatter.format(currentTime.getTime());
    }

    public String GetCurrentTime() {

        Date d1 = new Date();
        // 24-hour hours and minutes, also formatted with Locale.US.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        return time.format(d1.getTime());
    }


    /**
     * Shared printer instance for the wireless path, obtained when the fragment is constructed.
     */
    Printer p = Printer.getInstance();


    /**
     * Paper status 0 returns "No paper" and 2 returns "Printing error"; 1 prints only if
     * voltageCheck passes, otherwise it returns "Low baterry". Other status values and any
     * exception fall through to "success".
     */
    private String printReciept2() {
        int res = -1;
        try {
            res = p.getPaperStatus();

            switch (res) {
                case 0:
                    return "No paper";

                case 1:
                    if (p.voltageCheck()) {
                        String Date = GetCurrentDate();
                        String Time = GetCurrentTime();
                        String service="";
                        if(Choosed_service==1){
                            service="مشروع تطوير العشوائيات";
                        }else if(Choosed_service==2){
                            service="مشروع تسديد ديون الغارمين";
                        }else if(Choosed_service==3){
                            service="مشروع علاج فيروس سي";
                        }

                        // The logo is printed first, then the header, project and amount lines,
                        // each sent through printText.
                        printPhoto(R.drawable.logo_mobiwire2);
                        p.printText("  "+"تبرعات تحيا مصر", true);
                        p.printText( "  "+service, true);
                        p.printText("  ", true);
                        // Prints TotalAmount, the EndUserPay value from the invoice, rather than
                        // the typed amount.
                        p.printText( " قيمة التبرع"+" : "+TotalAmount, true);
                        p.printText(" رقم التليفون" +" : "+Phnum.getText().toString(), true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                       " + Time, true);
                        p.printText("التاريخ                 " + Date, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Only the phone number and website from Info pass through reverse; the
                        // Arabic lines are sent as they are.
                        p.printText("           "+reverse(Info.Phone), true);
                        p.printText("         "+reverse(Info.Website), true);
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
            Log.e("**err",e.toString());
        }
        return "success";
    }

    // Reverses the byte order of the text for the wireless printer
    public String reverse(String text)
    {
        // Reverses the bytes produced by the platform's default charset; for single-byte text such
        // as the digits "123", the result is "321".
        byte[] bytes = text.getBytes();
        byte[] reversedBytes = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversedBytes[i] = bytes[bytes.length - i - 1];
        }
        String result = new String(reversedBytes);
        return result;
    }


    public void printPhoto(int img) {
        try {
            // A resource that cannot be decoded yields null and is only logged, so the receipt
            // continues without the logo.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);

            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into printer command bytes, which are sent
                // together with the bitmap's width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                int h =bmp.getHeight();
                int w =bmp.getWidth();
                p.printImage(command,w,h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

}
