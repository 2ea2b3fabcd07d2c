/*
 * Passes service id 35, the add_gigat title and AddGigatEnquiry's class to ServicePay's showQuote,
 * with the phone and AmountInServiceProvider extras of the starting Intent. It adds no detail
 * rows.
 */
package com.drarevel.tecnostar.activities.Gigat;

import android.os.Bundle;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.ServicePay;

/**
 * Pays the gigabytes package that AddGigatEnquiry quoted (service 35).
 */
public class AddGigatPay extends ServicePay {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showQuote("35", R.string.add_gigat, AddGigatEnquiry.class,
                getIntent().getStringExtra("phone"), getIntent().getStringExtra("AmountInServiceProvider"));
    }
}
