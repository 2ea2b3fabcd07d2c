/*
 * The zakat house donation: title, service id "30" and a back arrow handed to the listener.
 */
package com.drarevel.tecnostar.fragments.Donations;

import com.drarevel.tecnostar.R;

/**
 * Donation to the zakat house (service 30).
 */
public class frg_beit_Zakah extends DonationFragment {
    Click_beitZakah itemClick;

    /**
     * Must be set before the back arrow is used, since back() calls it directly.
     */
    public void setListener(Click_beitZakah itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.beit_zakah_label;
    }

    @Override
    protected String serviceId() {
        return "30";
    }

    @Override
    protected void back() {
        itemClick.clickBack_beitZaka();
    }

    public interface Click_beitZakah {
        void clickBack_beitZaka();
    }
}
