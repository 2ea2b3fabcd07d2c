package com.drarevel.tecnostar.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay step the quoted-payment screens share. A screen extends it and, in onCreate, calls
 * showQuote (the quote an inquiry screen passed on) or askFor (the number, and perhaps an amount,
 * are typed here and quoted with GetInvoce first). Pay sends PayInvoice, prints the receipt through
 * Priniting and opens Result with keyR = the service id and typeR = the screen's title.
 */
public abstract class ServicePay extends AppCompatActivity {
    private static final String INQUIRY_URL = "https://payments.example//api/v2/InqueryMobServices/GetInvoce";
    private static final String PAY_URL = "https://payments.example//api/PaymentMobServices/PayInvoice";

    Toolbar toolbar;
    LinearLayout lin_input, lin_quote;
    EditText edit_first, edit_second;
    Button btn_inquiry, btn_pay;
    TextView txt_number, txt_amount, txt_cost, txt_commission, txt_total, txt_details;
    SharedPreferences preferences;
    progressDialog progressDialog;
    RequestQueue requestQueue;
    String token, userID, serviceID, title;
    String AmountInServiceProvider, ServiceCost, Commission, EndUserPay;
    /** Sent as Phone and printed as the number. */
    protected String phone;
    /** Sent as CustomerPhone; empty unless the screen sets it. */
    protected String customerPhone = "";
    List<String> details = new ArrayList<>();
    Class<?> back;
    Locale locale;

    /** One step's reply with Response "Success". */
    interface Success {
        void onSuccess(JSONObject response) throws JSONException;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_service_pay);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_service_pay);
        lin_input = findViewById(R.id.lin_input_service_pay);
        lin_quote = findViewById(R.id.lin_quote_service_pay);
        edit_first = findViewById(R.id.first_service_pay);
        edit_second = findViewById(R.id.second_service_pay);
        btn_inquiry = findViewById(R.id.inquiry_service_pay);
        btn_pay = findViewById(R.id.pay_service_pay);
        txt_number = findViewById(R.id.number_service_pay);
        txt_amount = findViewById(R.id.amount_service_pay);
        txt_cost = findViewById(R.id.cost_service_pay);
        txt_commission = findViewById(R.id.commission_service_pay);
        txt_total = findViewById(R.id.total_service_pay);
        txt_details = findViewById(R.id.details_service_pay);
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(view -> {
            Intent intent = new Intent(this, back);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        btn_inquiry.setOnClickListener(view -> {
            if (!AppStatus.getInstance(getApplicationContext()).isOnline()) {
                Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            } else if (edit_first.getText().toString().isEmpty()
                    || (edit_second.getVisibility() == View.VISIBLE && edit_second.getText().toString().isEmpty())) {
                Toast.makeText(this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
            } else {
                inquiry();
            }
        });
        btn_pay.setOnClickListener(view -> {
            if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                pay();
            } else {
                Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the quote the inquiry screen passed on: amount, and the extras ServiceCost, Commission,
     * EndUserPay and BalancePayable (callers that do not send it go on only when payable).
     */
    protected void showQuote(String serviceID, int titleRes, Class<?> back, String phone, String amount) {
        setService(serviceID, titleRes, back);
        btn_pay.setVisibility(getIntent().getBooleanExtra("BalancePayable", true) ? View.VISIBLE : View.GONE);
        fillQuote(phone, amount, getIntent().getStringExtra("ServiceCost"),
                getIntent().getStringExtra("Commission"), getIntent().getStringExtra("EndUserPay"));
    }

    /** Asks for the number (and a second field when secondHint is not 0) and quotes it first. */
    protected void askFor(String serviceID, int titleRes, Class<?> back, int firstHint, int secondHint) {
        setService(serviceID, titleRes, back);
        lin_input.setVisibility(View.VISIBLE);
        edit_first.setHint(firstHint);
        if (secondHint != 0) {
            edit_second.setHint(secondHint);
            edit_second.setVisibility(View.VISIBLE);
        }
    }

    /** The Phone that the inquiry and the payment send, from the typed fields. */
    protected String inquiryPhone(String first, String second) {
        return first;
    }

    /** The amount the inquiry sends as shhipping_val, or null for none. */
    protected String inquiryAmount(String first, String second) {
        return null;
    }

    /** A "label : value" line shown under the quote and printed on the receipt. */
    protected void addDetail(int labelRes, String value) {
        details.add(getResources().getString(labelRes) + " : " + value);
        txt_details.setText(TextUtils.join("\n", details));
        txt_details.setVisibility(View.VISIBLE);
    }

    private void setService(String serviceID, int titleRes, Class<?> back) {
        this.serviceID = serviceID;
        this.back = back;
        title = getResources().getString(titleRes);
        toolbar.setTitle(title);
    }

    private void fillQuote(String phone, String amount, String serviceCost, String commission, String endUserPay) {
        this.phone = phone;
        AmountInServiceProvider = amount;
        ServiceCost = serviceCost;
        Commission = commission;
        EndUserPay = endUserPay;
        txt_number.setText(phone);
        txt_amount.setText(amount);
        txt_cost.setText(serviceCost);
        txt_commission.setText(commission);
        txt_total.setText(endUserPay);
        lin_quote.setVisibility(View.VISIBLE);
    }

    private void inquiry() {
        String first = edit_first.getText().toString();
        String second = edit_second.getText().toString();
        final String number = inquiryPhone(first, second);
        String amount = inquiryAmount(first, second);
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceID);
            object.put("Phone", number);
            object.put("CustomerPhone", "");
        } catch (JSONException e) {
            Log.e("** err Json", e.toString());
        }
        String url = amount == null ? INQUIRY_URL : INQUIRY_URL + "?shhipping_val=" + amount;
        send(url, object, btn_inquiry, response -> {
            if (response.getBoolean("BalancePayable")) {
                // The quoted number stays the one that is paid: the fields are locked.
                edit_first.setEnabled(false);
                edit_second.setEnabled(false);
                btn_inquiry.setVisibility(View.GONE);
                fillQuote(number, response.getString("AmountInServiceProvider"), response.getString("ServiceCost"),
                        response.getString("Commission"), response.getString("EndUserPay"));
            } else {
                Toast.makeText(this, response.getString("Message"), Toast.LENGTH_LONG).show();
                btn_inquiry.setClickable(true);
            }
        });
    }

    private void pay() {
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceID);
            object.put("Phone", phone);
            object.put("CustomerPhone", customerPhone);
            object.put("AmountInServiceProvider", AmountInServiceProvider);
            object.put("ActualAmount", EndUserPay);
            object.put("Commission", Commission);
        } catch (JSONException e) {
            Log.e("** err Json", e.toString());
        }
        send(PAY_URL, object, btn_pay, response -> {
            Toast.makeText(this, R.string.paiddone, Toast.LENGTH_LONG).show();
            print(response.getString("InvoiceId"));
        });
    }

    /** Prints the receipt, then Result opens with keyR = the service id and typeR = the title. */
    private void print(String operationID) {
        List<String> lines = new ArrayList<>();
        lines.add("الرقم : " + phone);
        lines.add("قيمة الفاتورة : " + AmountInServiceProvider);
        lines.add("اجمالي التكلفة : " + EndUserPay);
        lines.addAll(details);
        // org.json gives the text "null" for a JSON null InvoiceId.
        if (!operationID.equals("null")) {
            lines.add("رقم العملية : " + operationID);
        }
        Intent result = new Intent(this, Result.class);
        result.putExtra("keyR", serviceID);
        result.putExtra("typeR", title);
        result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new Priniting().print(this, title, lines, result);
    }

    /**
     * Posts one step. Success goes to success; an invalid key logs out; any other Message is shown
     * and button works again. The button stays disabled while the request runs.
     */
    private void send(String url, JSONObject object, final Button button, final Success success) {
        progressDialog.ShowProgressDialog(false);
        button.setClickable(false);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, response -> {
            progressDialog.HideProgressDialog();
            try {
                Log.e("** response", response.toString());
                if (response.getString("Response").equals("Success")) {
                    success.onSuccess(response);
                } else {
                    String message = response.getString("Message");
                    if (message.contains("Invalied SecretKey")) {
                        logout();
                    } else {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        button.setClickable(true);
                    }
                }
            } catch (JSONException e) {
                Log.e("** err Json", e.toString());
            }
        }, error -> {
            progressDialog.HideProgressDialog();
            button.setClickable(true);
            Log.e("** err", error.toString());
            if (error.getClass().equals(TimeoutError.class)) {
                Toast.makeText(this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
            } else if (error.getClass().equals(ServerError.class)) {
                Toast.makeText(this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // One attempt, never resent.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(request);
    }

    private void logout() {
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
        Intent intent = new Intent(this, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }
}
