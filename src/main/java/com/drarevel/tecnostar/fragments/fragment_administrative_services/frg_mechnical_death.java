package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * Computerized death certificate request (service 13).
 */
public class frg_mechnical_death extends CertificateFragment {
    Click_mech_death itemClick;

    public void setListener(Click_mech_death itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_death_certificate;
    }

    @Override
    protected String serviceId() {
        return "13";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(DECEASED_NAME);
    }

    @Override
    protected void back() {
        // Click_mech_death has no method of its own. The host that implements it puts the menu
        // back from any of its clickBack_ methods; this uses frg_firsrt_birth's.
        ((frg_firsrt_birth.Click_MechnicalBirth) itemClick).clickBack_mechnicalBirth();
    }

    public interface Click_mech_death {}
}
