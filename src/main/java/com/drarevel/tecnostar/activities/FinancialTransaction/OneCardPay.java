package com.drarevel.tecnostar.activities.FinancialTransaction;

import android.os.Bundle;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.ServicePay;

/**
 * Pays the OneCard points that OneCardInquiry quoted (service 27) to the account number, with the
 * customer's phone as CustomerPhone.
 */
public class OneCardPay extends ServicePay {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customerPhone = getIntent().getStringExtra("phone");
        showQuote("27", R.string.OneCard, OneCardInquiry.class,
                getIntent().getStringExtra("num_acc"), getIntent().getStringExtra("AmountInServiceProvider"));
        addDetail(R.string.phone_number_label, customerPhone);
    }
}
