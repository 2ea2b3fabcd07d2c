package com.drarevel.tecnostar.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.PayRequests;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What the pay screens of the mobile bills, donations and administrative services share on top of
 * PayRequests: the toolbar, the amounts of the last inquiry, the GetInvoce/PayInvoice bodies of
 * the screen's service and the receipt under its title. Each screen gives its title, service id and
 * back action.
 */
public abstract class PayFragment extends Fragment {
    protected PayRequests requests;
    /** Amounts of the last successful inquiry. */
    protected String amount, ServiceCost, Commission, totalAmount;

    /** The screen's title (string resource). */
    protected abstract int title();

    /** Sent as ServiceId. */
    protected abstract String serviceId();

    /** Called by the toolbar back arrow. */
    protected abstract void back();

    /** Called after an error Message (not the invalid key) or a network error, once the progress dialog is hidden. */
    protected void failed() {
    }

    /** Loads the language, inflates the layout and reads the credentials. */
    protected View inflate(LayoutInflater inflater, ViewGroup container, int layout) {
        requests = new PayRequests(getActivity());
        requests.loadLanguage();
        return inflater.inflate(layout, container, false);
    }

    protected void toolbar(Toolbar toolbar) {
        toolbar.setTitle(title());
        requests.backArrow(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /** The GetInvoce body. */
    protected JSONObject invoiceBody(String phone) {
        return requests.invoiceBody(serviceId(), phone, "");
    }

    /** Keeps the amounts of a successful inquiry; returns BalancePayable. */
    protected boolean readInvoice(JSONObject response) throws JSONException {
        amount = response.getString("AmountInServiceProvider");
        ServiceCost = response.getString("ServiceCost");
        Commission = response.getString("Commission");
        totalAmount = response.getString("EndUserPay");
        return response.getBoolean("BalancePayable");
    }

    /** The PayInvoice body: the inquiry's keys and the amounts it returned. */
    protected JSONObject payBody(String phone) {
        return requests.payBody(serviceId(), phone, "", amount, totalAmount, Commission);
    }

    /** A receipt line "label : value". */
    protected String line(int label, String value) {
        return getResources().getString(label) + " : " + value;
    }

    /** Adds the operation number of a payment reply, unless it is "null". */
    protected void addOperation(List<String> lines, JSONObject response) throws JSONException {
        requests.addOperation(lines, getResources().getString(R.string.operation_number_label), response);
    }

    /** After a payment: prints the receipt under the screen's title, then opens next. */
    protected void paid(List<String> lines, Intent next) {
        requests.paid(getResources().getString(title()), lines, next);
    }
}
