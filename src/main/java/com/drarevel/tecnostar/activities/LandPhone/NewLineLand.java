package com.drarevel.tecnostar.activities.LandPhone;

import android.os.Bundle;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.ServicePay;

/**
 * New land line (service 78): area code and number are quoted as "code-number", then paid.
 */
public class NewLineLand extends ServicePay {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        askFor("78", R.string.new_land_line_label, CategoryLandPhone.class,
                R.string.governorate_code_label, R.string.phone_number_label);
    }

    @Override
    protected String inquiryPhone(String first, String second) {
        return first + "-" + second;
    }
}
