/*
 * Supplies a title resource, service id "11" and a back action through Click_passport. With no
 * extraFields override, it keeps the list CertificateFragment itself returns.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

/**
 * Travel permit request (the menu's passport row, service 11).
 */
public class frg_passport extends CertificateFragment {
    Click_passport itemClick;

    public void setListener(Click_passport itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_travel_permit;
    }

    @Override
    protected String serviceId() {
        return "11";
    }

    @Override
    protected void back() {
        // setListener must be called first, or itemClick is null here.
        itemClick.clickBack_passport();
    }

    public interface Click_passport {
        void clickBack_passport();
    }
}
