/*
 * Fills in CertificateFragment's hooks for the Alexandria ID request: its title resource, service
 * id "22", one ADDRESS field, and a back action passed to the host through Click_ID_Alex. Its
 * field list is the same as frg_nationa_idCard's.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * National ID card request, Alexandria (service 22).
 */
public class frg_ID_Alex extends CertificateFragment {
    Click_ID_Alex itemClick;

    public void setListener(Click_ID_Alex itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_national_id_alexandria;
    }

    @Override
    protected String serviceId() {
        return "22";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(ADDRESS);
    }

    @Override
    protected void back() {
        // itemClick is null until setListener runs, so the host must register before back() can
        // fire.
        itemClick.clickBack_ID_Alex();
    }

    public interface Click_ID_Alex {
        void clickBack_ID_Alex();
    }
}
