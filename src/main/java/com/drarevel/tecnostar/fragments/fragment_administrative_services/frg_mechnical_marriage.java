/*
 * Fills in CertificateFragment's hooks for a computerized marriage certificate: a title resource,
 * service id "19", one SPOUSE_NAME field like frg_mechnical_divorce, and back through
 * Click_MechnicalMarriagr.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * Computerized marriage certificate request (service 19).
 */
public class frg_mechnical_marriage extends CertificateFragment {
    Click_MechnicalMarriagr itemClick;

    public void setListener(Click_MechnicalMarriagr itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_marriage_certificate;
    }

    @Override
    protected String serviceId() {
        return "19";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(SPOUSE_NAME);
    }

    @Override
    protected void back() {
        // Requires setListener to have run; otherwise itemClick is null and this call throws.
        itemClick.clickBack_mechnicalMarriage();
    }

    public interface Click_MechnicalMarriagr {
        void clickBack_mechnicalMarriage();
    }
}
