/*
 * Reads the phone and AmountInServiceProvider extras of the starting Intent and passes them to
 * ServicePay's showQuote, with service id 76, the companyInvoices title and CompanyInvoice's
 * class. It adds no detail rows.
 */
package com.drarevel.tecnostar.activities.CompanyInvoices;

import android.os.Bundle;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.ServicePay;

/**
 * Pays the company invoice that CompanyInvoice quoted for the phone (service 76).
 */
public class CompanyInvoicesPay extends ServicePay {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showQuote("76", R.string.companyInvoices, CompanyInvoice.class,
                getIntent().getStringExtra("phone"), getIntent().getStringExtra("AmountInServiceProvider"));
    }
}
