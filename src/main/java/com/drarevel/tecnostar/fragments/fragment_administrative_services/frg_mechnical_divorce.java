/*
 * Fills in CertificateFragment's hooks for a computerized divorce certificate: a title resource,
 * service id "14", one SPOUSE_NAME field like frg_mechnical_marriage, and back through
 * Click_Mechnicaldivorce.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * Computerized divorce certificate request (service 14).
 */
public class frg_mechnical_divorce extends CertificateFragment {
    Click_Mechnicaldivorce itemClick;

    public void setListener(Click_Mechnicaldivorce itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_divorce_certificate;
    }

    @Override
    protected String serviceId() {
        return "14";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(SPOUSE_NAME);
    }

    @Override
    protected void back() {
        // Requires setListener to have run; otherwise itemClick is null and this call throws.
        itemClick.clickBack_mechnicalDivorce();
    }

    public interface Click_Mechnicaldivorce {
        void clickBack_mechnicalDivorce();
    }
}
