/*
 * Runs a two-step bill payment for one phone number. The enquiry click validates the number and
 * posts an invoice query; the reply fills the bill card and shows the pay button only when
 * readInvoice reports the balance payable. The pay click posts the payment, then builds receipt
 * lines and a Result intent for paid(). txt_phone_num is captured at enquiry time and read by both
 * posts. The inherited amount, ServiceCost, Commission and totalAmount are read straight after
 * readInvoice, and they are read again when building the receipt. Subclasses supply keyR, title,
 * serviceId and clickBack.
 */
package com.drarevel.tecnostar.fragments.fragment_mobile_bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.PayRequests;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.fragments.PayFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Mobile bill screen as frg_vod_bill / frg_orange_bill: an 11-character phone number, inquiry of
 * the bill, pay, receipt, then Result with keyR() and the title as typeR.
 */
abstract class MobileBillFragment extends PayFragment {
    Toolbar toolbar;
    EditText phone_num;
    Button enquiry, pay;
    TextView result, txt_bill, txt_cost, txt_comm, txt_totalCost;
    CardView card_details;
    ScrollView scrollView;
    /**
     * Number captured by the enquiry click; pay_bill sends this value, not whatever phone_num
     * holds later.
     */
    String txt_phone_num;

    /** Sent to Result as keyR. */
    abstract String keyR();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate(inflater, container, R.layout.frg_mobile_bill_pay);
        init(view);
        // Must follow init, because the listeners are set on the views that init looks up.
        onClick();
        return view;
    }

    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_mobile_bill_pay);
        phone_num = v.findViewById(R.id.phone_mobile_bill_pay);
        enquiry = v.findViewById(R.id.enquiry_mobile_bill_pay);
        result = v.findViewById(R.id.result_mobile_bill_pay);
        card_details = v.findViewById(R.id.card_mobile_bill_pay);
        txt_bill = v.findViewById(R.id.bill_mobile_bill_pay);
        txt_cost = v.findViewById(R.id.cost_mobile_bill_pay);
        txt_comm = v.findViewById(R.id.commission_mobile_bill_pay);
        txt_totalCost = v.findViewById(R.id.total_mobile_bill_pay);
        pay = v.findViewById(R.id.pay_mobile_bill_pay);
        scrollView = v.findViewById(R.id.scroll_mobile_bill_pay);
        toolbar(toolbar);
    }

    @Override
    protected void back() {
        // Empties the number box before handing control to the host.
        phone_num.setText("");
        clickBack();
    }

    /** The host's back method. */
    abstract void clickBack();

    @Override
    protected void failed() {
        // Error callback of both posts. It re-enables pay, which the pay click disabled so that a
        // second tap can't send a second payment while one is pending.
        pay.setEnabled(true);
    }

    private void onClick() {
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, this handler does nothing.
                if (requests.isOnline()) {
                    // Hides the previous result, card and pay button first, so an invalid new
                    // number never leaves an old bill payable on screen.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    card_details.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    // Only the length is checked. For example, a 10-character entry shows num_11
                    // both inline and as a toast, and no request is sent.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {
                        inquiry();
                    }
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requests.isOnline()) {
                    // Disabled before posting. Only failed() turns it back on; a successful
                    // payment goes on to paid().
                    pay.setEnabled(false);
                    pay_bill();
                }
            }
        });
    }

    private void inquiry() {
        // Inquiry allows 30000 ms; on error, failed() runs.
        requests.post(PayRequests.URL_GET_INVOICE, invoiceBody(txt_phone_num), 30000, this::failed, response -> {
            boolean balancePayable = readInvoice(response);
            txt_bill.setText(amount);
            txt_cost.setText(ServiceCost);
            txt_comm.setText(Commission);
            txt_totalCost.setText(totalAmount);
            card_details.setVisibility(View.VISIBLE);
            // readInvoice's boolean decides whether pay appears. The cost card is shown either
            // way.
            pay.setVisibility(balancePayable ? View.VISIBLE : View.GONE);
            // The number paid is the one inquired.
            phone_num.setFocusable(false);
            phone_num.setClickable(false);
            // Scrolls the scroll view via requests.progress so the newly shown details come into
            // view.
            requests.progress.sendScroll(scrollView);
        });
    }

    private void pay_bill() {
        // Payment allows 50000 ms, longer than the inquiry's 30000.
        requests.post(PayRequests.URL_PAY_INVOICE, payBody(txt_phone_num), 50000, this::failed, response -> {
            List<String> lines = new ArrayList<>();
            // Receipt order is phone number, bill value, total, then whatever addOperation appends
            // from the reply.
            lines.add(line(R.string.phone_number_label, txt_phone_num));
            lines.add(line(R.string.bill_value_label, amount));
            lines.add(line(R.string.total_label, totalAmount));
            addOperation(lines, response);
            Intent intent = new Intent(getActivity(), Result.class);
            intent.putExtra("keyR", keyR());
            // typeR carries the resolved title text, not the resource id.
            intent.putExtra("typeR", getResources().getString(title()));
            paid(lines, intent);
        });
    }
}
