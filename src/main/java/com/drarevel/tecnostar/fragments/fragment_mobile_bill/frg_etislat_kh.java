package com.drarevel.tecnostar.fragments.fragment_mobile_bill;

import com.drarevel.tecnostar.R;

/**
 * Etisalat (the menu's etislat_kh card, service 6): inquire and pay by phone number, then Result with
 * keyR "90", which Mobile_bills routes back here.
 */
public class frg_etislat_kh extends MobileBillFragment {
    Click_Etislat_kh itemClick;

    public void setListener(Click_Etislat_kh itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.etislat_kh;
    }

    @Override
    protected String serviceId() {
        return "6";
    }

    @Override
    String keyR() {
        return "90";
    }

    @Override
    void clickBack() {
        itemClick.clickBackEtislat();
    }

    public interface Click_Etislat_kh {
        void clickBackEtislat();
    }
}
