/*
 * Fills in CertificateFragment's hooks for the success statement: a title resource, service id
 * "16", a single SEAT_NUMBER field, and a back action sent to the host through Click_extract.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import com.drarevel.tecnostar.R;

import java.util.Arrays;
import java.util.List;

/**
 * Exam success statement request (service 16).
 */
public class frg_extract_success_report extends CertificateFragment {
    Click_extract itemClick;

    public void setListener(Click_extract itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.admin_success_statement;
    }

    @Override
    protected String serviceId() {
        return "16";
    }

    @Override
    List<Field> extraFields() {
        return Arrays.asList(SEAT_NUMBER);
    }

    @Override
    protected void back() {
        // itemClick starts null, so setListener must be called before back() runs.
        itemClick.clickBack_extract();
    }

    public interface Click_extract {
        void clickBack_extract();
    }
}
