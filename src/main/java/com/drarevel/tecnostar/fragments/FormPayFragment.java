package com.drarevel.tecnostar.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarevel.tecnostar.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request form as frg_donation_egypt / frg_commerical_reg_extract: the screen's fields, an
 * inquiry (GetInvoce), the cost dialog, and on confirmation the screen's pay().
 */
public abstract class FormPayFragment extends PayFragment {

    /** One form field: the key its value is sent under, its hint (also its receipt label). */
    public static class Field {
        public final String key;
        public final int hint;
        public final int inputType;

        public Field(String key, int hint, int inputType) {
            this.key = key;
            this.hint = hint;
            this.inputType = inputType;
        }
    }

    /** The form's fields; one of them has the key "Phone". */
    protected abstract List<Field> fields();

    /** The GetInvoce URL, with its query where there is one. */
    protected abstract String inquiryUrl();

    /** Sends the payment once the user has confirmed the cost. */
    protected abstract void pay();

    Map<Field, EditText> edits = new LinkedHashMap<>();
    Map<String, String> values = new LinkedHashMap<>();
    Button send, sendRequest;
    Dialog myDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate(inflater, container, R.layout.frg_pay_form);
        toolbar(view.findViewById(R.id.toolbar_pay_form));
        LinearLayout fieldsLayout = view.findViewById(R.id.fields_pay_form);
        edits.clear();
        for (Field field : fields()) {
            EditText edit = new EditText(getActivity());
            edit.setHint(field.hint);
            edit.setInputType(field.inputType);
            edit.setTag(field.key);
            fieldsLayout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            edits.put(field, edit);
        }
        send = view.findViewById(R.id.send_pay_form);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requests.isOnline()) {
                    for (EditText edit : edits.values()) {
                        if (edit.getText().toString().equals("")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    values.clear();
                    for (Map.Entry<Field, EditText> entry : edits.entrySet()) {
                        values.put(entry.getKey().key, entry.getValue().getText().toString());
                    }
                    inquiry();
                }
            }
        });
        return view;
    }

    /** The value typed under key at the last inquiry. */
    protected String value(String key) {
        return values.get(key);
    }

    private void inquiry() {
        requests.post(inquiryUrl(), invoiceBody(value("Phone")), 40000, this::failed, response -> showCost(readInvoice(response)));
    }

    private void showCost(boolean balancePayable) {
        myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
        ((TextView) myDialog.findViewById(R.id.passport_bill)).setText(amount);
        ((TextView) myDialog.findViewById(R.id.passport_commision)).setText(Commission);
        ((TextView) myDialog.findViewById(R.id.passport_serviceCost)).setText(ServiceCost);
        ((TextView) myDialog.findViewById(R.id.passport_totalCost)).setText(totalAmount);
        sendRequest = myDialog.findViewById(R.id.passport_send);
        // Pay is offered only when the server reports the balance as payable.
        sendRequest.setVisibility(balancePayable ? View.VISIBLE : View.GONE);
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requests.isOnline()) {
                    sendRequest.setEnabled(false);
                    myDialog.dismiss();
                    pay();
                }
            }
        });
        myDialog.show();
    }

    /** The receipt: every field as typed, then the total. */
    protected List<String> receiptLines() {
        List<String> lines = new ArrayList<>();
        for (Field field : edits.keySet()) {
            lines.add(line(field.hint, value(field.key)));
        }
        lines.add(line(R.string.total_label, totalAmount));
        return lines;
    }
}
