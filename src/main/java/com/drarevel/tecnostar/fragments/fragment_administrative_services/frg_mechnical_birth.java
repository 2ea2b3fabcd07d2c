/*
 * Fills in CertificateFragment's hooks for a computerized birth certificate: a title resource,
 * service id "20", the same OWNER_NAME and MOTHER_NAME pair as frg_firsrt_birth, and back through
 * Click_MechnicalBirth2, an interface separate from frg_firsrt_birth's.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * Computerized birth certificate request (service 20).
 */
public class frg_mechnical_birth extends CertificateFragment {
    Click_MechnicalBirth2 itemClick;

    public void setListener(Click_MechnicalBirth2 itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_birth_certificate;
    }

    @Override
    protected String serviceId() {
        return "20";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(OWNER_NAME, MOTHER_NAME);
    }

    @Override
    protected void back() {
        // itemClick stays null until setListener is called, so back() before that throws.
        itemClick.clickBack_mechnicalBirth2();
    }

    public interface Click_MechnicalBirth2 {
        void clickBack_mechnicalBirth2();
    }
}
