package com.drarevel.tecnostar.fragments.fragment_mobile_bill;

import com.drarevel.tecnostar.R;

/**
 * Etisalat bill (service 71): inquire and pay by phone number, then Result with keyR "5", which
 * Mobile_bills routes back here.
 */
public class frg_etislat_bill extends MobileBillFragment {
    Click_Etislat itemClick;

    public void setListener(Click_Etislat itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.mobile_bill_etisalat;
    }

    @Override
    protected String serviceId() {
        return "71";
    }

    @Override
    String keyR() {
        return "5";
    }

    @Override
    void clickBack() {
        itemClick.clickBack_Etislat();
    }

    public interface Click_Etislat {
        void clickBack_Etislat();
    }
}
