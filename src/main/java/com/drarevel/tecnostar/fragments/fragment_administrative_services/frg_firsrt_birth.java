/*
 * Fills in CertificateFragment's hooks for a first birth certificate: a title resource, service id
 * "18", OWNER_NAME then MOTHER_NAME, and a back action through Click_MechnicalBirth.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * First-time birth certificate request (service 18).
 */
public class frg_firsrt_birth extends CertificateFragment {
    Click_MechnicalBirth itemClick;

    public void setListener(Click_MechnicalBirth itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_first_birth_certificate;
    }

    @Override
    protected String serviceId() {
        return "18";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(OWNER_NAME, MOTHER_NAME);
    }

    @Override
    protected void back() {
        itemClick.clickBack_mechnicalBirth();
    }

    /**
     * frg_mechnical_death also casts its listener to this interface and calls
     * clickBack_mechnicalBirth, so renaming or changing it breaks that screen's back action too.
     */
    public interface Click_MechnicalBirth {
        void clickBack_mechnicalBirth();
    }
}
