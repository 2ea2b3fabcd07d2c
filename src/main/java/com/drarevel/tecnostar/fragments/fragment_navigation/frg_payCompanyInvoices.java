package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drarevel.tecnostar.activities.CompanyInvoices.CompanyInvoicesPay;

/**
 * The company-invoice pay step inside Navigation_List: hands on to CompanyInvoicesPay with the
 * arguments it was given as extras.
 */
public class frg_payCompanyInvoices extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getActivity(), CompanyInvoicesPay.class);
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        if (savedInstanceState == null) {
            startActivity(intent);
        }
    }
}
