/*
 * A certificate form is the three applicant fields plus whatever extraFields adds. It is quoted
 * with a plain GetInvoce call and, once confirmed, paid with PayInvoice carrying every field.
 * After payment it prints the receipt and opens Result.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import android.content.Intent;
import android.text.InputType;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.PayRequests;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.fragments.FormPayFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A certificate request as frg_commerical_reg_extract: the applicant's name, national id and
 * phone plus the certificate's own fields, inquiry (GetInvoce), the cost dialog, payment
 * (PayInvoice, every field sent under its key), receipt, then Result with keyR "13" as the
 * sibling and the title as typeR.
 */
abstract class CertificateFragment extends FormPayFragment {
    /**
     * Input type shared by every name field.
     */
    static final int NAME = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    /**
     * Shared fields a certificate can return from extraFields.
     */
    static final Field ADDRESS = new Field("Address", R.string.hint_address, InputType.TYPE_CLASS_TEXT);
    static final Field SEAT_NUMBER = new Field("SeatNumber", R.string.seat_number_label, InputType.TYPE_CLASS_NUMBER);
    static final Field OWNER_NAME = new Field("OwnerName", R.string.owner_name_label, NAME);
    static final Field MOTHER_NAME = new Field("MotherName", R.string.mother_name_label, NAME);
    static final Field SPOUSE_NAME = new Field("SpouseName", R.string.spouse_name_label, NAME);
    static final Field DECEASED_NAME = new Field("DeceasedName", R.string.deceased_name_label, NAME);

    /** The fields this certificate asks for besides name, national id and phone. */
    List<Field> extraFields() {
        // With no extras the form has three fields.
        return Collections.emptyList();
    }

    @Override
    protected List<Field> fields() {
        // Applicant fields come first, then the extras, e.g. extraFields returning MOTHER_NAME
        // gives four fields, and the receipt follows the same order.
        List<Field> fields = new ArrayList<>(Arrays.asList(
                new Field("CustomerName", R.string.customer_name_label, NAME),
                new Field("NationalNumber", R.string.hint_national_id, InputType.TYPE_CLASS_NUMBER),
                new Field("Phone", R.string.phone_number_label, InputType.TYPE_CLASS_PHONE)));
        fields.addAll(extraFields());
        return fields;
    }

    @Override
    protected String inquiryUrl() {
        // No query: unlike the donations, no amount is typed here.
        return PayRequests.URL_GET_INVOICE;
    }

    @Override
    protected void pay() {
        try {
            // payBody gives service id, phone and quoted amounts; the loop then puts each field
            // under its key, so Phone is written again with the same value.
            JSONObject body = payBody(value("Phone"));
            // fields() builds new Field objects on each call, but value() looks up by key string,
            // so the typed values are still found.
            for (Field field : fields()) {
                body.put(field.key, value(field.key));
            }
            requests.post(PayRequests.URL_PAY_INVOICE, body, 50000, this::failed, response -> {
                List<String> lines = receiptLines();
                addOperation(lines, response);
                Intent intent = new Intent(getActivity(), Result.class);
                // "13" is not among Result's Again keys, so only Home is offered there.
                intent.putExtra("keyR", "13");
                intent.putExtra("typeR", getResources().getString(title()));
                paid(lines, intent);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
