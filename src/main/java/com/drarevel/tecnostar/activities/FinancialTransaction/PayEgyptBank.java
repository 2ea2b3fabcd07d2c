package com.drarevel.tecnostar.activities.FinancialTransaction;

import android.os.Bundle;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.ServicePay;

/**
 * Bank payment (service 79): the account number and the amount are quoted, then paid.
 */
public class PayEgyptBank extends ServicePay {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        askFor("79", R.string.pay_bank_egypt, Financial_transactions_category.class,
                R.string.hint_account_number, R.string.hint_amount);
    }

    @Override
    protected String inquiryAmount(String first, String second) {
        return second;
    }
}
