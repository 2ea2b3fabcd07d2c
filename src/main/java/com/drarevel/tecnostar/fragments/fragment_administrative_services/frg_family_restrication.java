package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

/**
 * Family record extract request. The menu gives this row no privilege id; 17 is the one id of
 * 11-22 that no other row uses.
 */
public class frg_family_restrication extends CertificateFragment {
    Click_family itemClick;

    public void setListener(Click_family itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_family_record;
    }

    @Override
    protected String serviceId() {
        return "17";
    }

    @Override
    protected void back() {
        itemClick.clickBack_family_restrict();
    }

    public interface Click_family {
        void clickBack_family_restrict();
    }
}
