/*
 * Gathers name, phone and amount, quotes the amount through GetInvoce, and after confirmation
 * builds its own payment body from the typed values and the quoted amounts. The subclass supplies
 * the title, the service id used in the payment path, and the back action.
 */
package com.drarevel.tecnostar.fragments.Donations;

import android.content.Intent;
import android.text.InputType;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.PayRequests;
import com.drarevel.tecnostar.fragments.FormPayFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * A donation as frg_donation_egypt: name, phone and amount, inquiry of the amount, the cost
 * dialog, payment to Donations/{ServiceId}/Pay, receipt, then Home.
 */
abstract class DonationFragment extends FormPayFragment {

    @Override
    protected List<Field> fields() {
        // This order sets the form's order and the receipt's order; the "Phone" key is the one the
        // inquiry sends.
        return Arrays.asList(
                new Field("CustomerName", R.string.customer_name_label, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME),
                new Field("Phone", R.string.mobile_number_label, InputType.TYPE_CLASS_PHONE),
                new Field("Amount", R.string.hint_amount, InputType.TYPE_CLASS_NUMBER));
    }

    @Override
    protected String inquiryUrl() {
        // The typed amount goes in the query, e.g. Amount "100" gives URL_GET_INVOICE +
        // "?shhipping_val=100".
        return PayRequests.URL_GET_INVOICE + "?shhipping_val=" + value("Amount");
    }

    @Override
    protected void pay() {
        JSONObject body = new JSONObject();
        try {
            body.put("AgentId", requests.userID);
            body.put("SecretKey", requests.token);
            body.put("CustomerName", value("CustomerName"));
            body.put("Phone", value("Phone"));
            // amount, Commission and totalAmount hold the values of the last successful inquiry,
            // not the typed Amount.
            body.put("ServiceAmount", amount);
            body.put("Commission", Commission);
            body.put("ActualAmount", totalAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The service id forms the path, e.g. "28" gives .../Donations/28/Pay; success prints the
        // receipt and opens Home.
        requests.post("https://payments.example//api/PaymentMobServices/Donations/" + serviceId() + "/Pay", body, 50000, this::failed,
                response -> paid(receiptLines(), new Intent(getActivity(), Home.class)));
    }
}
