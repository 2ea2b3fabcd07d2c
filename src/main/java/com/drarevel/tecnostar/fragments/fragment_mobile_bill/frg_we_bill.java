/*
 * Fills in WE's title, service id and result key for MobileBillFragment, and passes the back
 * action to the host given through setListener.
 */
package com.drarevel.tecnostar.fragments.fragment_mobile_bill;

import com.drarevel.tecnostar.R;

/**
 * WE bill (service 109): inquire and pay by phone number, then Result with keyR "109".
 */
public class frg_we_bill extends MobileBillFragment {
    Click_WE itemClick;

    public void setListener(Click_WE itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.mobile_bill_we;
    }

    @Override
    protected String serviceId() {
        return "109";
    }

    @Override
    String keyR() {
        // Here keyR matches serviceId, unlike the Etisalat screens.
        return "109";
    }

    @Override
    void clickBack() {
        // setListener must run before the back arrow is tapped, since itemClick starts out null.
        itemClick.clickBack_we();
    }

    public interface Click_WE {
        void clickBack_we();
    }
}
