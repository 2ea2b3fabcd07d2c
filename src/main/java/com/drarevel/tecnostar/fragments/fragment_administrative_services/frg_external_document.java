/*
 * Fills in CertificateFragment's hooks for external birth attestation: a title resource, service
 * id "15", the OWNER_NAME and MOTHER_NAME fields in that order, and a back action routed to the
 * host through Click_External_Document.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * External attestation of a computerized birth certificate (service 15).
 */
public class frg_external_document extends CertificateFragment {
    Click_External_Document itemClick;

    public void setListener(Click_External_Document itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_external_birth_document;
    }

    @Override
    protected String serviceId() {
        return "15";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(OWNER_NAME, MOTHER_NAME);
    }

    @Override
    protected void back() {
        // Throws NullPointerException if back() runs before setListener has been called.
        itemClick.clickBack_External_Document();
    }

    public interface Click_External_Document {
        void clickBack_External_Document();
    }
}
