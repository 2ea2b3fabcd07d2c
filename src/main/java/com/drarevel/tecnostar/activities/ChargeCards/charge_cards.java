/*
 * Sells prepaid charge cards for one of four networks, chosen by the key_card extra, and prints
 * them. Startup reads login and printer settings from SharedPreferences and loads the card values
 * with getNewCards. Tapping show details sends getinvoce, whose reply opens a confirm dialog.
 * Confirming calls payUsingCType or payWithoutCType, chosen by the Type that getNewCards stored,
 * and a paid reply fills arrayListCounter with the issued cards. These print on the built-in
 * printer through printReciept2, or over Bluetooth through printProcess, mHandler and
 * printReciept, and the fields code, CRSN, amount, totalAmount and operationID are rewritten for
 * each card.
 */
package com.drarevel.tecnostar.activities.ChargeCards;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.drarevel.tecnostar.Network.Api;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.Network.Service;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Priniting;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.adapter.adapter_chargeCards;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.CardCounter;
import com.drarevel.tecnostar.model.ChargeCards.CardCollection;
import com.drarevel.tecnostar.model.ChargeCards.PayCards;
import com.drarevel.tecnostar.model.CustomSpinnerAdapter;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Receives the tapped position from adapter_chargeCards through getPosition.
 */
public class charge_cards extends AppCompatActivity implements adapter_chargeCards.InterfacePositionCard{
    Toolbar toolbar;
    RecyclerView recyclerCards;
    TextView t_credit,txt_bill,txt_commision,txt_serviceCost,txt_totalCost,typeNetwork;
    private  AlertDialog.Builder alert;
    ImageView image_company_cards,show;
    Spinner spinner_value_cardCh,spinnerNum;
    Button show_details,done,yes,no;
    /**
     * date, time, ph, valueCh, totalach, air and header hold fixed Arabic labels set in assign,
     * some of which printReciept draws. code, CRSN, amount, totalAmount and operationID hold the
     * card currently being printed. cost and returns keep the invoice's ServiceCost and Commission
     * for the pay call and for each CardCounter.
     */
    String token,userID,valueCh,date,time,air,header,ph,totalach,cost,ServiceID,returns,centerName,code,amount,CRSN,ServiceProviderId;
    Dialog myDialog;
    progressDialog progress,progressPrint;
    api api;
    Api apiRetrofit;
    EditText txt;
    /**
     * value_ID is the selected spinner item id, used as an index into arr_type when paying.
     * network_ID copies position, the key_card extra, and picks the company text on both receipt
     * layouts.
     */
    int SelectedPosition,value_ID,network_ID,position;
    SharedPreferences preferences;
    /**
     * arrayListCounter is rebuilt on each successful payment, with the main card first and then
     * each successful collection entry. SpinnerPosition starts from the intent, is reapplied to
     * the value spinner after loading, and is passed on to Result.
     */
    ArrayList<CardCounter> arrayListCounter;  int x = 0,SpinnerPosition;
    String typeOperation = "";String  cType,countNum, totalAmount,operationID;
    /**
     * Filled by getNewCards with each card's Value, only for the five typed services, in the same
     * order as the spinner labels in values.
     */
    ArrayList arr_type;
    ArrayList<String> values;
    Double valueCard;
    Locale locale;
    /**
     * Shared instance of the built-in printer used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    private PrintGraphics pg;
    String credit,type;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD and name hold up to ten filtered paired devices at matching indices, and printProcess
     * stops collecting at ten so these arrays cannot overflow.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
     private String[] dialogList;
    Priniting printing;
    private AlertDialog alertDialog;
    /**
     * typeService is the Type string from getNewCards. index is the position in arrayListCounter
     * that printReciept2 prints next.
     */
    String typeService = "";
     int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage runs before setContentView so the layout and every later getString use the
        // stored language.
        super.onCreate(savedInstanceState);
        loadLanguage();

        setContentView(R.layout.activity_charge_cards);
        init();
        onClick();
    }

    /**
     * Views must be looked up before assign, which sets the toolbar icon, title text and logo on
     * them.
     */
    private void init() {
         toolbar =findViewById(R.id.toolbar_choose_charging);
         t_credit =findViewById(R.id.creditUser_c);
        show_details = findViewById(R.id.btn_showDetails_cardCh);
        typeNetwork = findViewById(R.id.typeNetwork);
        image_company_cards = findViewById(R.id.image_company_cards);
        spinner_value_cardCh =findViewById(R.id.spinner_value_cardCh);
        spinnerNum = findViewById(R.id.spinnerNumCards);
        assign();
    }

    private void onClick() {
        // Back navigation starts category_chargeCard in a cleared task instead of finishing, so
        // this screen does not stay behind it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(charge_cards.this,category_chargeCard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while offline, and only a toast is shown.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    // The label becomes a number through getDoubleFromString, so for example a
                    // label "Card 10" gives 10.0, which is then sent as "10.0" to getinvoce and
                    // compared against 5, 7 and 10 when printing.
                    String value = spinner_value_cardCh.getSelectedItem() + "";
                    valueCard = getDoubleFromString(value);
                    // The id comes from CustomSpinnerAdapter and is later used as an index into
                    // arr_type, so the two must line up for typed services.
                    value_ID = Integer.parseInt(spinner_value_cardCh.getSelectedItemId() + "");
                    network_ID = position;
                   SpinnerPosition = spinner_value_cardCh.getSelectedItemPosition();
                    // The progress dialog shown here is hidden by every branch of getinvoce's two
                    // listeners.
                    progress.ShowProgressDialog(false);
                    getinvoce(valueCard + "", ServiceID);
                }else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Builds the helpers, reads stored settings, sets up the screen for the chosen network and
     * starts the card-list request, which hides the progress dialog when it finishes.
     */
    private void assign() {
        printing = new Priniting();
        progress = new progressDialog(this);
        values = new ArrayList<>();
        apiRetrofit =  Service.getService().creatRetrofite();
        progressPrint = new progressDialog(this);
        api = new api(this);
        arr_type = new ArrayList();

        date=  "" +"التاريخ" ;
        time =  "" +"الوقت" ;
        ph=  "" +  "كود الشحن" ;
        valueCh =   "" +  "قيمة الكارت" ;
        totalach =  "" +  "اجمالي التكلفة" ;
        air =  "" +  "خدمة كروت الشحن" ;
        header =  "" + "شركة المثال للخدمات" ;

        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared",MODE_PRIVATE);
        // Only "wireless" and "bluetooth" trigger printing after payment; the default is
        // "wireless" when nothing is stored.
        type = sharedPreferences.getString("printerType", "wireless");
        
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // A missing login leaves token and userID as "0", and they are sent as is.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName","0");
        // English uses a left arrow; any other stored language, "ar" by default, uses the right
        // arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        SpinnerPosition = getIntent().getIntExtra("SpinnerPosition", 0);

        // Values 1 to 4 set the title, logo and ServiceID for the server. Any other value sets
        // none of these, so ServiceID stays null and is concatenated into the card-list URL as the
        // text null.
        position = getIntent().getIntExtra("key_card", 0);
        if (position == 1) {
            typeNetwork.setText(getResources().getString(R.string.card_vod));
            image_company_cards.setImageResource(R.drawable.vodafone);
            ServiceID = "10";
        } else if (position == 2) {
            typeNetwork.setText(getResources().getString(R.string.card_orange));
            image_company_cards.setImageResource(R.drawable.orange);
            ServiceID = "42";
        } else if (position == 3) {
            typeNetwork.setText(getResources().getString(R.string.card_etislat));
            image_company_cards.setImageResource(R.drawable.etislat);
            ServiceID = "43";
        } else if (position == 4) {
            typeNetwork.setText(getResources().getString(R.string.card_we));
            image_company_cards.setImageResource(R.drawable.we);
            ServiceID = "44";
        }
        // Fills the quantity spinner before the network request, so it is usable even if the card
        // list fails.
        setSpinnerNum();

        progress.ShowProgressDialog(false);
        getNewCards();

    }


    /**
     * Offers quantities 1 to 5 as strings; countNum is read from this spinner and parsed with
     * Integer.parseInt for the pay calls.
     */
    private void setSpinnerNum() {
        ArrayList<String> arr = new ArrayList<>();
        for (int i = 1; i <= 5; i++) { // setData to list & set the Adapter
            arr.add(i + "");
        }
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, arr);
        spinnerNum.setAdapter(adapter);
    }


//    get invoice information
    public void getinvoce(String shhipping_val, String serviceId) {
        // A new queue is built for each invoice request over a socket factory from
        // SecureConnection. Both listeners stop it on their first line, so its threads end with
        // this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(charge_cards.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject jsonObject = new JSONObject();
        // The body carries the agent id, secret key and service id. If building it throws, the
        // progress dialog is hidden, but the request is still sent with whatever was put.
        try {
                jsonObject.put("AgentId", userID );
                jsonObject.put("SecretKey", token );
                jsonObject.put("ServiceId", serviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        // The card value goes in the query string while the credentials go in the POST body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shhipping_val, jsonObject,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {

                    Log.e("** response", response.toString());
                    // Response decides the branch: Success, Error, or anything else, which only
                    // hides the progress dialog. A missing key throws JSONException and ends in
                    // the try_again toast.
                    String data = response.getString("Response");
                    if (data.equals("Success")) {
                        String message = response.getString("Message");
                        // These fields feed both the dialog and the later pay call, so a second
                        // invoice overwrites the values of the first.
                        amount = response.getString("AmountInServiceProvider");
                         cost = response.getString("ServiceCost");
                         returns = response.getString("Commission");
                         totalAmount = response.getString("EndUserPay");
                        String willbeDeducted = response.getString("WillBeDeducted");
                        Boolean balancePayable = response.getBoolean("BalancePayable");
                        String lastCredit = response.getString("LasttCredit");
                         // A new dialog is built for each invoice reply, and yes and no are
                         // rebound to its buttons.
                         myDialog = new Dialog(charge_cards.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);

                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        yes = myDialog.findViewById(R.id.yes);
                        no = myDialog.findViewById(R.id.no);
                        txt_bill.setText(amount + "");
                        txt_serviceCost.setText(cost + "");
                        txt_totalCost.setText(totalAmount + "");
                        txt_commision.setText(returns + "");

                        myDialog.show();

                        // Without enough balance the confirm button is hidden and the other button
                        // carries the not-enough-credit text, so the dialog can only be closed.
                        if (balancePayable != true) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));

                        }
                        // Quantity is captured when the invoice reply arrives. Changing the
                        // quantity spinner while the dialog is open does not reach the pay call.
                        countNum = spinnerNum.getSelectedItem().toString();
                        Log.e("** c", countNum);

//                      confirm and pay
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // Disabling yes blocks a second tap from sending a second
                                    // payment. The progress shown here is hidden by the pay
                                    // callbacks.
                                    yes.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    // Typed services send cType, the arr_type entry at value_ID.
                                    // This needs getNewCards to have filled arr_type and value_ID
                                    // to be a valid index in it.
                                    if (typeService.equals("Cp") || typeService.equals("BEE") || typeService.equals("Momken") ||
                                            typeService.equals("Masary") || typeService.equals("Smart")) {
                                        cType = (arr_type.get(value_ID).toString());
                                        Log.e("** ctype", cType);
                                        payUsingCType();
                                    } else {
                                        payWithoutCType();
                                    }
                                }else{
                                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

                        progress.HideProgressDialog();


                    } else if (data.equals("Error")) {
                        String data2 = response.getString("Message");
                        // Only an exact match, including the trailing space, counts as an expired
                        // session. Token and id are then set to "x" and credit to "0" before Login
                        // opens.
                        if (data2.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            progress.HideProgressDialog();
                            Intent m = new Intent( charge_cards.this,Login.class);
                            startActivity(m);

                        } else {
                            Toast.makeText(charge_cards.this, data2, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();

                        }
                    } else {
                        progress.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("** err ", error.toString() );
                progress.HideProgressDialog();
                // Compares exact classes, so a subclass of TimeoutError or ServerError falls
                // through to the generic try_again toast.
                Class errType = error.getClass();
                if (errType.equals(TimeoutError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                }
                else if (errType.equals(ServerError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                }
                else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 120 s socket timeout. With -1 retries, Volley's DefaultRetryPolicy gives up after the
        // first failure, so a timed-out payment inquiry is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Pays for countNum cards of a typed service. It sends cType along with the invoice's amount,
     * total and commission, and the empty string fills one fixed argument. Retrofit runs the
     * callbacks on the main thread, which is why they can touch views directly.
     */
    private void payUsingCType() {

        apiRetrofit.payCardCtype(cType, userID, token, ServiceID, "", amount, totalAmount, returns, Integer.parseInt(countNum)).enqueue(new retrofit2.Callback<PayCards>() {
            @Override
            public void onResponse(Call<PayCards> call, retrofit2.Response<PayCards> response) {
                // A reply with another HTTP status carries no body.
                if (response.body() == null) {
                    progress.HideProgressDialog();
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e("** response pay", response.body().toString());
                String data = response.body().getResponse();
                // Only Success issues cards; Error goes through the session check, and any other
                // value just hides the progress dialog.
                if (data.equals("Success")) {

                    code =response.body().getChargeCode();
                    CRSN =response.body().getCardSerial();
                    operationID = response.body().getInvoiceId();
                    String realCode = "";
                    // Removes dashes and spaces, so for example "1234-5678 90" becomes
                    // "1234567890".
                    for (int i = 0; i < code.length(); i++) {
                        if (code.charAt(i) != '-' && code.charAt(i) != ' ') {
                            realCode += code.charAt(i);
                        }
                    }
                    code = realCode;
                    Log.e("** code", code);
                    // The card in the body's top-level fields becomes entry 0, with the invoice's
                    // cost and total attached.
                    CardCounter cardCounter = new CardCounter();
                    cardCounter.setChargeCode(code);
                    cardCounter.setResponse(data);
                    cardCounter.setCardSerial(CRSN);
                    cardCounter.setServiceCost(cost + "");
                    cardCounter.setTotalAmount(totalAmount + "");
                    cardCounter.setOperationID(operationID);
                    arrayListCounter = new ArrayList<>();
                    arrayListCounter.add(cardCounter);


                    ArrayList<CardCollection> cardCollections = new ArrayList<>();
                    // Each CardCollection entry whose Response is Success is appended after entry
                    // 0. Failed entries are left out, so the printed count can be lower than the
                    // quantity asked for.
                    cardCollections = (ArrayList<CardCollection>) response.body().getCardCollection();
                    for (int i = 0; i < cardCollections.size(); i++) {
                        CardCounter cardCounter2 = new CardCounter();
                        CardCollection collection = cardCollections.get(i);
                        if (collection.getResponse().equals("Success")) {
                            cardCounter2.setMessage(collection.getMessage());
                            cardCounter2.setResponse(collection.getResponse());
                            cardCounter2.setCardSerial(collection.getCardSerial());
                            cardCounter2.setOperationNumber(collection.getOperationNumber());
                            // Message, operation number and count are kept, but the receipts only
                            // read code, serial, total amount and operation id.
                            cardCounter2.setNumberOfCount(collection.getNumberOfCount());
                            cardCounter2.setOperationID(collection.getInvoiceId());
                            cardCounter2.setServiceCost(cost + "");
                            cardCounter2.setTotalAmount(totalAmount + "");
                            String code2 = collection.getChargeCode();
                            String realCode2 = "";
                            for (int j = 0; j < code2.length(); j++) {
                                if (code2.charAt(j) != '-' && code2.charAt(j) != ' ') {
                                    realCode2 += code2.charAt(j);
                                }
                            }
                            Log.e("** card " + i, realCode2);

                            cardCounter2.setChargeCode(realCode2);
                            arrayListCounter.add(cardCounter2);
                        }

                    }

                    progress.HideProgressDialog();
                    Toast.makeText(charge_cards.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                    // Printing starts only after the list is complete. The wireless path keeps
                    // progressPrint up until its last card, while any other printerType value
                    // prints nothing and stays on this screen.
                    if (type.equals("wireless")){
                        progressPrint.ShowProgressDialog(true);
                        printReciept2(); //wireless
                    }else if (type.equals("bluetooth")) {
                        printProcess();
                    }

                } else if (data.equals("Error")) {
                    String message = response.body().getMessage();
                    // Same expired-session handling as getinvoce, except that Login here opens in
                    // a cleared task.
                    if (message.equals("Invalied SecretKey ")) {

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();


                        progress.HideProgressDialog();
                        Intent m = new Intent( charge_cards.this,Login.class);
                        m.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(m);

                    } else {                       Toast.makeText(charge_cards.this, message, Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                    }                } else {
                    progress.HideProgressDialog();
                }
            }



            @Override
            public void onFailure(Call<PayCards> call, Throwable t) {
                Log.e("** err", t.toString());
                progress.HideProgressDialog();

                // Timeouts get the not-connected text; other failures get the generic retry text.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same flow as payUsingCType for services whose Type is not one of the five typed ones, so no
     * cType is sent. The reply is turned into arrayListCounter and printed the same way.
     */
    private void payWithoutCType() {

        apiRetrofit.payCard(userID, token, ServiceID, "", amount, totalAmount, returns, Integer.parseInt(countNum)).enqueue(new retrofit2.Callback<PayCards>() {
            @Override
            public void onResponse(Call<PayCards> call, retrofit2.Response<PayCards> response) {
                // A reply with another HTTP status carries no body.
                if (response.body() == null) {
                    progress.HideProgressDialog();
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e("** response pay", response.body().toString());
                String data = response.body().getResponse();
                if (data.equals("Success")) {
                    // The list is created before entry 0 is built; otherwise it follows the typed
                    // path step by step.
                    arrayListCounter = new ArrayList<>();
                     code =response.body().getChargeCode();
                     CRSN =response.body().getCardSerial();
                    operationID = response.body().getInvoiceId();
                    String realCode = "";
                    for (int i = 0; i < code.length(); i++) {
                        if (code.charAt(i) != '-' && code.charAt(i) != ' ') {
                            realCode += code.charAt(i);
                        }
                    }
                    code = realCode;
                    Log.e("** code", code);
                    CardCounter cardCounter = new CardCounter();
                    cardCounter.setChargeCode(code);
                    cardCounter.setResponse(data);
                    cardCounter.setCardSerial(CRSN);
                    cardCounter.setServiceCost(cost + "");
                    cardCounter.setTotalAmount(totalAmount + "");
                    cardCounter.setOperationID(operationID);
                    arrayListCounter.add(cardCounter);

                    ArrayList<CardCollection> cardCollections = new ArrayList<>();
                    cardCollections = (ArrayList<CardCollection>) response.body().getCardCollection();
                    // Same Success-only filter and code cleanup as the typed path.
                    for (int i = 0; i < cardCollections.size(); i++) {
                        CardCounter cardCounter2 = new CardCounter();
                        CardCollection collection = cardCollections.get(i);
                        if (collection.getResponse().equals("Success")) {
                            cardCounter2.setMessage(collection.getMessage());
                            cardCounter2.setResponse(collection.getResponse());
                            cardCounter2.setCardSerial(collection.getCardSerial());
                            cardCounter2.setOperationNumber(collection.getOperationNumber());
                            cardCounter2.setNumberOfCount(collection.getNumberOfCount());
                            cardCounter2.setOperationID(collection.getInvoiceId());
                            cardCounter2.setServiceCost(cost + "");
                            cardCounter2.setTotalAmount(totalAmount + "");
                            String code2 = collection.getChargeCode();
                            String realCode2 = "";
                            for (int j = 0; j < code2.length(); j++) {
                                if (code2.charAt(j) != '-' && code2.charAt(j) != ' ') {
                                    realCode2 += code2.charAt(j);
                                }
                            }
                            Log.e("** card " + i, realCode2);

                            cardCounter2.setChargeCode(realCode2);
                            arrayListCounter.add(cardCounter2);

                        }

                    }


                    progress.HideProgressDialog();
                    Toast.makeText(charge_cards.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                    if (type.equals("wireless")){
                        progressPrint.ShowProgressDialog(true);
                        printReciept2(); //wireless
                    }else if (type.equals("bluetooth")) {
                        printProcess();
                    }
                } else if (data.equals("Error")) {
                    String message = response.body().getMessage();
                    if (message.equals("Invalied SecretKey ")) {

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        progress.HideProgressDialog();
                        Intent m = new Intent( charge_cards.this,Login.class);
                        m.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(m);

                    } else {
                        Toast.makeText(charge_cards.this, message, Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                } else {
                    progress.HideProgressDialog();
                }
            }
            @Override
            public void onFailure(Call<PayCards> call, Throwable t) {
                Log.e("** err", t.toString());
                progress.HideProgressDialog();

                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

//   wireless print
    private String printReciept2() {
        try {
            // Reads the paper state of the shared printer p. A throw here or below lands in the
            // catch, which shows the error dialog and then still moves on to the next card.
            int ret = p.getPaperStatus();
            // Going by the returned strings, status 0 means no paper and 2 means a printing error.
            // Both show the error dialog and return at once, and so does a failed voltage check.
            // None of these paths prints the remaining cards or opens Result. Any other
            // status prints nothing and falls through to the next-card step.
            if (ret == 0) {
                progress.Diaolg_erro(this);
                return  "No paper";
            } else if (ret == 1) {
                // The battery check comes before any output, so a low battery prints nothing for
                // this card.
                boolean voltage = p.voltageCheck();
                if (!voltage) {
                    progress.Diaolg_erro(this);
                    return "Low baterry";
                }
                // Date and time are taken per card, so cards printed 5 s apart show their own
                // time.
                String datePrint = GetCurrentDate();
                String timePrint = GetCurrentTime();
                String des1 = "", companyName = "";
                // network_ID picks the company title and dialing text. valueCard unboxes for ==,
                // so 5.0 matches 5: for example, network 3 with value 7 gets the three-line offer
                // text, while value 20 gets the short line.
                if (network_ID == 1) {
                    companyName = "كارت فودافون";
                    if (valueCard == 5) {
                        des1 = "\nلشحن رصيد\n# كود الشحن *858* \nلشحن 160دقيقة لكل الشبكات صالحة لمدة 3 ايام\n# كود الشحن *1*858* \nلشحن 160 فلكس صالحة لمدة 3 ايام\n# كود الشحن *2*858* ";
                    } else if (valueCard == 10) {
                        des1 = "\nلشحن رصيد\n# كود الشحن *858* \nلشحن 450دقيقة لكل الشبكات صالحة لمدة 7 ايام\n# كود الشحن *1*858* \nلشحن 450فلكس صالحة لمدة 7ايام\n# كود الشحن *2*858* ";
                    } else {
                        des1 = "للشحن اضغط : # كود الشحن *858* ";
                    }
                } else if (network_ID == 2) {
                    companyName = "كارت أورنج";
                    des1 = "للشحن اضغط : # كود الشحن *102# ";
                } else if (network_ID == 3) {
                    companyName = "كارت اتصالات";
                    if (valueCard == 5) {
                        des1 = "\nلشحن رصيد\n# كود الشحن *556* \nلشحن 160 مكس صالحة لمدة 3 ايام\n# كود الشحن *1*556* \nلشحن 160 دقيقة صالحة لمدة 3 ايام\n# كود الشحن *2*556* ";
                    } else if (valueCard == 7) {
                        des1 = "\nلشحن رصيد\n# كود الشحن *556* \nلشحن 300 مكس صالحة لمدة 3 ايام\n# كود الشحن *1*556* \nلشحن 300 دقيقة صالحة لمدة 3 ايام\n# كود الشحن *2*556* ";
                    }else if (valueCard == 10) {
                        des1 = "\nلشحن رصيد\n# كود الشحن *556* \nلشحن 450 مكس صالحة لمدة 7 ايام\n# كود الشحن *1*556* \nلشحن 450 دقيقة صالحة لمدة 7 ايام\n# كود الشحن *2*556* ";
                    } else {
                        des1 = "للشحن اضغط : # كود الشحن *556* ";
                    }
                } else if (network_ID == 4) {
                    companyName = "كارت  وي";
                    des1 = "للشحن اضغط : # كود الشحن *555* ";
                }

                // Copies the index-th card into the shared fields that the lines below print.
                code = arrayListCounter.get(index).getChargeCode();
                CRSN = arrayListCounter.get(index).getCardSerial();
                amount = arrayListCounter.get(index).getTotalAmount();
                totalAmount = arrayListCounter.get(index).getTotalAmount();
                operationID = arrayListCounter.get(index).getOperationID();
                Log.e("** amount",amount);
                Log.e("** tamount",totalAmount);


                printPhoto(R.drawable.logo_mobiwire2);
                p.printText("            " + companyName,true);
                p.printText("رقم الكارت",true);
                p.printText( code, 2);
                p.printText("رقم المسلسل : " + CRSN,true);
                p.printText("قيمة الشحن : " + amount,true);
                p.printText("اجمالي التكلفة : " + totalAmount,true);
                // The operation line is skipped when the id is the text null.
                if (!operationID.equals("null")){
                    p.printText("رقم العملية : " + operationID,true);
                }
                p.printText("--------------------------------",true);
                p.printText("الوقت                        "+ timePrint+"",true);
                p.printText("التاريخ                  "+ datePrint+"",true);
                p.printText("اسم المركز : " + centerName,true);
                p.printText(des1,true);
                p.printText("--------------------------------",true);
                p.printText("             خدمة العملاء",true);
                // Phone and website go through reverse before printing, and the three blank lines
                // after them feed paper.
                p.printText("           " + reverse((Info.Phone)),true);
                p.printText("         " + reverse((Info.Website)),true);
                p.printText("",true);
                p.printText("",true);
                p.printText("",true);
            } else if (ret == 2) {
                progress.Diaolg_erro(this);
                return "Printing error";
            }

        } catch (Exception e) {
            progress.Diaolg_erro(this);
            Log.e("**err",e.toString());

        }
        // Every card passes through here, including one whose printing threw. The next card prints
        // with index + 1 after 5000 ms, posted to mHandler so the screen keeps responding. Only
        // after the last entry are progressPrint hidden and Result opened. index starts at 0 and is
        // incremented only here.
        if (index<arrayListCounter.size()-1) {
            index++;
            mHandler.postDelayed(this::printReciept2, 5000);
        }else {
            progressPrint.HideProgressDialog();
            Intent r = new Intent(charge_cards.this, Result.class);
            r.putExtra("keyR", "2");
            r.putExtra("typeR", network_ID);
            r.putExtra("SpinnerPosition",SpinnerPosition);

            startActivity(r);

        }
        return "success";
    }

//  bluetooth print
    public void printProcess() {
        // This progress dialog is hidden on cancel, when no device is found, on a connection
        // error, and by handler codes 102 and 103.
        progress.ShowProgressDialog(false);
        int count = 0;
        try {
            // With no Bluetooth adapter, the call on bAdapter throws, the catch shows the error
            // dialog, and count stays 0, so the no-devices dialog follows.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                address[count] = bDevice.getAddress();
                // getName() can return null for a bonded device; such a device is skipped.
                if (bDevice.getName() == null) continue;
                final String dName1  =bDevice.getName().trim();
                // Only bonded devices whose name contains one of these substrings are offered;
                // each match is stored at the same index in name and bD.
                if (dName1.contains("POS")||dName1.contains("Razy")||dName1.contains("T12")||dName1.contains("RM")||dName1.contains("TIII")||dName1.contains("AB")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                }
                if (count == 10) break;
            }
        }catch (Exception e){
            progress.Diaolg_erro(this);}
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // The picker lists just the collected names, so which indexes name and bD directly.
        dialogList = new String[count];
        for (int i=0; i<count; i++)
            dialogList[i] = name[i];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (name[which].contains("POS")||name[which].contains("Razy")||name[which].contains("T12")||name[which].contains("RM")||name[which].contains("TIII")||name[which].contains("AB")) {
                        // mPrinter is given mHandler before openConnection, so any message it
                        // posts there is handled by the cases in mHandler.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(charge_cards.this);
                }
            }
        });

         // alertDialog is shared with Infodialog, so the later dialog replaces this reference.
         alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows msg in a dialog that can't be dismissed by back or outside taps. Its only button
     * closes it and then opens progress's error dialog.
     */
    public void Infodialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progress.Diaolg_erro(charge_cards.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Built without a Looper at field initialization, so it binds to the thread creating the
     * activity, the main thread. printReciept2 also posts its delayed next-card step here.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // 100 only shows a toast. 102 shows the error dialog and finishes the activity. 101
            // prints every card, and 103 opens Result.
            switch (message.what) {
                case 100:
                    Toast.makeText(charge_cards.this,"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();

                    break;
                case 102:
                    Toast.makeText(charge_cards.this,"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progress.Diaolg_erro(charge_cards.this);
                    finish();
                    progress.HideProgressDialog();
                    break;
                case 101:
                    try {
                        Toast.makeText(charge_cards.this,"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();

                        // All cards are sent in one pass on the main thread, each by loading the
                        // shared fields and calling printReciept.
                        for (int i=0 ; i<arrayListCounter.size();i++){
                            code =arrayListCounter.get(i).getChargeCode();
                            CRSN =arrayListCounter.get(i).getCardSerial();
                            amount =arrayListCounter.get(i).getTotalAmount();
                            operationID = arrayListCounter.get(i).getOperationID();
                            printReciept();
                        }

                        // The connection closes 10 s after the last card was sent. The wait is
                        // posted to the handler, so the screen keeps responding meanwhile.
                        postDelayed(() -> {
                            if (mPrinter != null) {
                                mPrinter.closeConnection();
                            }

                            // After closing, every EditText in the window is cleared.
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);

                    }catch (Exception e){
                        mPrinter.closeConnection();
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }

                    break;
                // Result gets the same extras as at the end of the wireless path.
                case 103:
                    Toast.makeText(charge_cards.this,"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    Intent r = new Intent(charge_cards.this, Result.class);
                    r.putExtra("keyR", "2");
                    r.putExtra("typeR", network_ID);
                    r.putExtra("SpinnerPosition",SpinnerPosition);

                    startActivity(r);
                    progress.HideProgressDialog();


            }
        }
    };

    /**
     * Walks the view tree depth first and empties each EditText it finds. For example, a layout
     * with one EditText nested two groups deep is reached through two recursive calls.
     */
    public void findEdits(ViewGroup v) {
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            View v2 = v.getChildAt(i);
            if (v2 instanceof ViewGroup) {
                findEdits((ViewGroup) v2);
            } else if (v2 instanceof EditText) {
                ((EditText) v2).setText("");
            }
        }
    }

    // printer part with bluetooth
    public String printReciept() {
        // Texts left empty are not drawn unless a network and value branch below fills them.
        String mainDes = "", offerDes1 = "", codeDes = "", offerDes2 = "", codeCard = "", company = "";

        // get current date & time
        String datePrint = GetCurrentDate();
        String timePrint = GetCurrentTime();

        // The value branches mirror printReciept2's, but the text is split into five rows so each
        // fits one canvas line.
        if (network_ID == 1) {
            company = "كارت فودافون";
            if (valueCard == 5) {
                mainDes = "*858*code# لشحن رصيد";
                offerDes1 = "لشحن 160د قيقة لكل الشبكات صالحة";
                codeDes = "*858*1*code# لمدة 3 ايام";
                offerDes2 = "لشحن 160 فلكس صالحة لمدة 3 ايام";
                codeCard = "*858*2*code#";
            } else if (valueCard == 10) {
                mainDes = "*858*code# لشحن رصيد";
                offerDes1 = "لشحن 450د قيقة لكل الشبكات صالحة";
                codeDes = "*858*1*code# لمدة 7 ايام";
                offerDes2 = "لشحن 450 فلكس صالحة لمدة 7 ايام";
                codeCard = "*858*2*code#";
            } else {
                mainDes = "*858*code# : للشحن اضغط ";
            }
        } else if (network_ID == 2) {
            company = "كارت أورنج";
            mainDes = "للشحن اضغط : # كود الشحن *102# ";
        } else if (network_ID == 3) {
            company = "كارت اتصالات";
            if (valueCard == 5) {
                mainDes = "*556*code# لشحن رصيد";
                offerDes1 = "لشحن 160 مكس صالحة لمدة 3 ايام";
                codeDes = "*556*1*code#";
                offerDes2 = "لشحن 160 دقيقة صالحة لمدة 3 ايام";
                codeCard = "*556*2*code#";
            } else if (valueCard == 7) {
                mainDes = "*556*code# لشحن رصيد";
                offerDes1 = "لشحن 300 مكس صالحة لمدة 3 ايام";
                codeDes = "*556*1*code#";
                offerDes2 = "لشحن 300 دقيقة صالحة لمدة 3 ايام";
                codeCard = "*556*2*code#";
            } else if (valueCard == 10) {
                mainDes = "*556*code# لشحن رصيد";
                offerDes1 = "لشحن 450 مكس صالحة لمدة 7 ايام";
                codeDes = "*556*1*code#";
                offerDes2 = "لشحن 450 دقيقة صالحة لمدة 7 ايام";
                codeCard = "*556*2*code#";
            } else {
                mainDes = "*556*code# : للشحن اضغط ";
            }
        } else if (network_ID == 4) {
            company = "كارت وي";
            mainDes = "للشحن اضغط : # كود الشحن *555* ";
        }

        // Without a Bluetooth connection nothing is drawn, yet "success" is still returned.
        if (mPrinter != null){
            pg = new PrintGraphics();
            // Draws on a 576-pixel canvas and centers the logo in the left half. If getWidth is
            // 576 and the logo is 200 wide, canvasWidth is 288, bitmapSize 100 and leftMargin 94.
            pg.initCanvas(576);
            pg.initPaintImage();

            int canvasWidth = pg.getWidth()/2;
            Drawable logo = getResources().getDrawable(R.drawable.logo_blutooth);
            int bitmapSize = logo.getIntrinsicWidth()/2;
            int leftMargin = (canvasWidth - bitmapSize)/2;

            // line is the running y position. It starts below half the logo height, so a
            // 200-pixel-high logo puts the header at 15 + 100 + 105 = 220.
            int line = 15 ;

            line += logo.getIntrinsicHeight()/2 ;
            pg.drawImage(leftMargin,0,this,R.drawable.logo_blutooth);

//          header & title & note
            line += 105;
            pg.initPaint2();
            pg.drawText(110,line,header);
            line += 30;
            pg.initPaint2();
            pg.drawText(110,line,company);

//          code & num & price of card
            line += 50;
            pg.initPaint();
            pg.drawText(295,line,ph);
            line += 45;
            pg.initPaint4();
            pg.drawText(5,line,code);
            line += 40;
            pg.initPaint();
            pg.drawText(5,line,"" + CRSN);
            pg.drawText(260,line,"الرقم المسلسل");

//          num & price of operation
            line += 35;
            // The operation row and its 35-pixel step are added only when an id is present, so
            // every later row moves up by one step without it.
            if (!operationID.equals("null")) {
                    pg.drawText(5, line, "" + operationID);
                    pg.drawText(260, line, "رقم العملية");
                    line +=35;
            }

            pg.drawText(5,line,amount);
            pg.drawText(270,line,valueCh);
            line += 35;
            pg.drawText(5,line,""+ totalAmount);
            pg.drawText(270,line,totalach);
            // Networks 1 and 3 draw the five offer rows only for their listed values and draw
            // nothing else here. Any other network draws mainDes as a single row.
            if (network_ID ==3 ) {
                if (valueCard == 5 || valueCard == 7 || valueCard == 10) {
                    line += 35;
                    pg.drawText(50, line, mainDes);
                    line += 35;
                    pg.drawText(50, line, offerDes1);
                    line += 35;
                    pg.drawText(50, line, codeDes);
                    line += 35;
                    pg.drawText(50, line, offerDes2);
                    line += 35;
                    pg.drawText(50, line, codeCard);
                }
            }else if (network_ID == 1){
                if (valueCard == 5 || valueCard == 10) {
                    line += 35;
                    pg.drawText(50, line, mainDes);
                    line += 35;
                    pg.drawText(50, line, offerDes1);
                    line += 35;
                    pg.drawText(50, line, codeDes);
                    line += 35;
                    pg.drawText(50, line, offerDes2);
                    line += 35;
                    pg.drawText(50, line, codeCard);
                }
            }else {
                line += 35;
                pg.drawText(100, line, mainDes);
            }

            line +=35;
            pg.drawText(0,line,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

//            date & time of operation & center info
            line +=35;
            pg.initPaint();
            pg.drawText(5,line,timePrint);
            pg.drawText(325,line,time);
            line +=35;
            pg.drawText(5,line,datePrint);
            pg.drawText(320,line,date);

//          center name
            line +=35;
            pg.drawText(5,line,centerName);
            pg.drawText(250,line,"اسم المركز : ");

            line +=35;
            pg.drawText(0,line,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

//          footer
            line +=35;
            pg.drawText(150,line,"خدمة العملاء");

            line +=35;
            // When line reaches 410, the canvas drawn so far is sent to the printer and drawing
            // restarts on a fresh canvas at y = 35. The same check repeats before the website row.
            if (line>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();

                line = 35;
            }
            pg.drawText(125,line,Info.Phone);
            line +=35;
            if (line>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();

                line = 35;

            }
            pg.drawText(90,line,Info.Website);
            line +=35;
            pg.drawText(100,line,"");
            line +=35;
            pg.drawText(100,line,"");
            line +=35;
            pg.drawText(100,line,"");
        }

        return "success";
    }


    /**
     * Parses the first number found in free text. It skips everything before the first digit, then
     * takes digits, '.' and ',' (a comma becomes a dot) up to the first other character, all
     * behind a leading "0". For example, "Card 12,5 x" becomes "012.5", which gives 12.5. Empty or
     * null input gives 0, and text without digits gives "0", also 0.0. "1.2.3" becomes "01.2.3",
     * and Double.parseDouble then throws NumberFormatException.
     */
    public static double getDoubleFromString(String maybeDouble) {

        double result = 0;
        if (TextUtils.isEmpty(maybeDouble)) {
            return result;
        }
        int len = maybeDouble.length();
        int cursor = 0;
        boolean numZone = false;
        char chr;
        String strNum = "0"; // initialize default result
        while (cursor < len) {
            chr = maybeDouble.charAt(cursor);
            if (!numZone) { // still before the first digit
                if (Character.isDigit(chr)) {
                    numZone = true;
                    strNum = strNum + chr;
                }
            } else {
                if (Character.isDigit(chr)
                        || chr == '.' || chr == ',') {
                    if (chr == ',') {
                        chr = '.';
                    }
                    strNum = strNum + chr;
                } else {
                    // end of the numeric part
                    break;
                }
            }
            cursor++;
        }
        return Double.parseDouble(strNum);
    }

    //   reverse the bytes of a string
    public  String reverse(String s) {
        // Reverses byte by byte using the platform default charset, so for example "ab12" becomes
        // "21ba"; this holds character by character only for single-byte text.
        byte[] strAsByteArray = s.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        // Store result in reverse order into the
        // result byte[]
        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        return new String(result);
    }

    //       print an image on the wireless printer
    public void printPhoto(int img) {
        // Decodes the drawable, converts it with Utils.decodeBitmap and prints it at the bitmap's
        // own size. A missing image or any exception is only logged, so the receipt text still
        // prints.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();

                p.printImage(command, w, h); //wireless
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    //Get date & time
    public String GetCurrentDate() {
        Date now = new Date();
        // Locale.US keeps the format and digits independent of the default locale that
        // loadLanguage sets.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        String date = df.format(now.getTime());
        return date;
    }

    public String GetCurrentTime() {
        Date now = new Date();
        // 24-hour clock, for example 14:05.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.US);
        String time = df.format(now.getTime());
        return time;
    }

    //    get & set language
    private String getLangCode() {
        // Reads the stored language code, with "ar" when none is stored; assign compares it
        // against "en".
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        String langCode = sharedPreferences.getString("key_lang", "ar");

        return langCode;

    }
    private void loadLanguage() {
        // Changes the process default locale and the resources configuration together, so later
        // formatting and getString follow the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    //   get kinds cards
    private void getNewCards() {

        // Loads the card values for ServiceID with token and userID in the URL path. Volley's
        // default retry policy applies, and the queue is stopped in both listeners.
        final RequestQueue requestQueue = Volley.newRequestQueue(charge_cards.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "https://api.example//api/InqueryMobServices/GetNewCard/" + token + "/" + userID + "/" + ServiceID + "/null";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    String data = response.getString("Response");
                    Log.e("** reponse", response.toString());
                    if (data.equals("Success")) {
                        // Type is kept in typeService and later decides which pay call confirm
                        // uses.
                        typeService = response.getString("Type");

                        JSONArray jsonArr = response.getJSONArray("CardList");

                        ArrayList<String> arrayList;
                        // For the five typed services, each Value goes into arr_type at the same
                        // position as its Key in the spinner, which is how value_ID finds cType.
                        // arr_type is appended to, not cleared.
                        if (typeService.equals("Cp") || typeService.equals("Momken") || typeService.equals("BEE") ||
                                typeService.equals("Masary") || typeService.equals("Smart")) {

                            arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject obj = jsonArr.getJSONObject(i);
                                arrayList.add(obj.getString("Key"));
                                arr_type.add(obj.getString("Value"));
                            }
                            values = arrayList;

                        } else {
                            arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject obj = jsonArr.getJSONObject(i);
                                arrayList.add(obj.getString("Key"));
                            }
                            values = arrayList;

                        }

                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(charge_cards.this, values); //setData to list & set the Adapter
                        adapter.notifyDataSetChanged();
                        spinner_value_cardCh.setAdapter(adapter);
                        // Restores the value chosen before, taken from the intent or from a later
                        // show-details tap.
                        spinner_value_cardCh.setSelection(SpinnerPosition);

                        progress.HideProgressDialog();

                    } else if (data.equals("Error")) {

                        String data2 = response.getString("Message");
                        // Same expired-session handling as the pay calls, opening Login in a
                        // cleared task.
                        if (data2.equals("Invalied SecretKey ")) {
                            progress.HideProgressDialog();

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent m = new Intent( charge_cards.this,Login.class);
                            m.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(m);
                        } else {
                            Toast.makeText(charge_cards.this, data2, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();

                        }
                    } else {
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("** err cards", error.toString());
                progress.HideProgressDialog();
                Class errType = error.getClass();
                if (errType.equals(TimeoutError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (errType.equals(ServerError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }

        });
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Callback from adapter_chargeCards. The parameter shadows the position field, so the stored
     * network position is left unchanged.
     */
    @Override
    public void getPosition(int position) {
    SelectedPosition = position;
        Log.e("** position ", position+"");
    }
}
