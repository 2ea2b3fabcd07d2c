/*
 * Fills in CertificateFragment's hooks for the national ID request: a title resource, service id
 * "21", one ADDRESS field, and back through Click_NationalID. frg_ID_Alex differs only in its
 * title, id "22" and listener.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * National ID card request (service 21).
 */
public class frg_nationa_idCard extends CertificateFragment {
    Click_NationalID itemClick;

    public void setListener(Click_NationalID itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_national_id_card;
    }

    @Override
    protected String serviceId() {
        return "21";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(ADDRESS);
    }

    @Override
    protected void back() {
        // Throws if back() runs before setListener.
        itemClick.clickBack_NationalID();
    }

    public interface Click_NationalID {
        void clickBack_NationalID();
    }
}
