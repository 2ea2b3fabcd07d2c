package com.drarevel.tecnostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.tecnostar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The pay step the quoted-payment screens share. A screen extends it and, in onCreate, calls
 * showQuote (the quote an inquiry screen passed on) or askFor (the number, and perhaps an amount,
 * are typed here and quoted with GetInvoce first). Pay sends PayInvoice, prints the receipt through
 * Priniting and opens Result with keyR = the service id and typeR = the screen's title.
 */
public abstract class ServicePay extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout lin_input, lin_quote;
    EditText edit_first, edit_second;
    Button btn_inquiry, btn_pay;
    TextView txt_number, txt_amount, txt_cost, txt_commission, txt_total, txt_details;
    PayRequests requests;
    String serviceID, title;
    String AmountInServiceProvider, ServiceCost, Commission, EndUserPay;
    /** Sent as Phone and printed as the number. */
    protected String phone;
    /** Sent as CustomerPhone; empty unless the screen sets it. */
    protected String customerPhone = "";
    List<String> details = new ArrayList<>();
    Class<?> back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requests = new PayRequests(this);
        requests.loadLanguage();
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
        requests.backArrow(toolbar);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(view -> {
            Intent intent = new Intent(this, back);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        btn_inquiry.setOnClickListener(view -> {
            if (!requests.isOnline()) {
                return;
            }
            if (edit_first.getText().toString().isEmpty()
                    || (edit_second.getVisibility() == View.VISIBLE && edit_second.getText().toString().isEmpty())) {
                Toast.makeText(this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
            } else {
                inquiry();
            }
        });
        btn_pay.setOnClickListener(view -> {
            if (requests.isOnline()) {
                pay();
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
        String url = amount == null ? PayRequests.URL_GET_INVOICE : PayRequests.URL_GET_INVOICE + "?shhipping_val=" + amount;
        send(url, requests.invoiceBody(serviceID, number, ""), btn_inquiry, response -> {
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

    /** Pays, prints the receipt, then Result opens with keyR = the service id and typeR = the title. */
    private void pay() {
        JSONObject body = requests.payBody(serviceID, phone, customerPhone, AmountInServiceProvider, EndUserPay, Commission);
        send(PayRequests.URL_PAY_INVOICE, body, btn_pay, response -> {
            List<String> lines = new ArrayList<>();
            lines.add("الرقم : " + phone);
            lines.add("قيمة الفاتورة : " + AmountInServiceProvider);
            lines.add("اجمالي التكلفة : " + EndUserPay);
            lines.addAll(details);
            requests.addOperation(lines, "رقم العملية", response);
            Intent result = new Intent(this, Result.class);
            result.putExtra("keyR", serviceID);
            result.putExtra("typeR", title);
            requests.paid(title, lines, result);
        });
    }

    /** Posts one step; button stays disabled while it runs and works again if it fails. */
    private void send(String url, JSONObject body, final Button button, PayRequests.Reply reply) {
        button.setClickable(false);
        requests.post(url, body, 30000, () -> button.setClickable(true), reply);
    }
}
