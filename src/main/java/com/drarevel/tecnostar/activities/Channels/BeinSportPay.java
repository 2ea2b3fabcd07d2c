package com.drarevel.tecnostar.activities.Channels;

import android.os.Bundle;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.ServicePay;

/**
 * Pays the beIN Sport subscription that BeinSportInquiry quoted (service 127), showing the
 * program it received with the quote.
 */
public class BeinSportPay extends ServicePay {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showQuote("127", R.string.beinSport, BeinSportInquiry.class,
                getIntent().getStringExtra("phone"), getIntent().getStringExtra("Amount"));
        addDetail(R.string.bein_service_type, getIntent().getStringExtra("ServiceType"));
        addDetail(R.string.bein_program_name, getIntent().getStringExtra("ProgramName"));
        addDetail(R.string.description, getIntent().getStringExtra("Description"));
    }
}
