/*
 * Binds a list of New_Report transactions into rows showing amount, notes, time, net balance
 * before and after, and commission. Tapping a row's notes expands or collapses its detail panel. A
 * reprint button appears only for certain transaction types, and tapping it passes the row's
 * reseller credit id and notes to the Interface_print listener. That listener is registered
 * through setlistner, which has to happen before a reprint tap reaches click_item.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.New_Report;

import java.util.ArrayList;

public class adapter_newReports extends RecyclerView.Adapter<adapter_newReports.viewHolder> {
    /**
     * The list is used as given and read by position on every bind and on every tap.
     */
    ArrayList<New_Report> arrayList;
    Context context;
    Interface_print interface_p;

    public adapter_newReports(ArrayList<New_Report> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    /**
     * Stores the receiver of reprint taps; click_item is called on it each time a visible reprint
     * button is pressed.
     */
    public void setlistner(Interface_print interface_p) {
        this.interface_p = interface_p;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_new_report, viewGroup, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder viewHolder, final int i) {
        // Toggle state sits in a one-element array so the listener can change it. It is recreated
        // at 0 on every bind, matching the panel being hidden on the next line, so a reused row
        // always starts collapsed.
        final int index[] = {0};
        viewHolder.lin_data.setVisibility(View.GONE);
        viewHolder.amount.setText(arrayList.get(i).getAmount());
        viewHolder.note.setText(arrayList.get(i).getNotes());
        viewHolder.date.setText(arrayList.get(i).getTime());
        viewHolder.before.setText(arrayList.get(i).getNetBefore());
        viewHolder.after.setText(arrayList.get(i).getNetAfter());
        viewHolder.commission.setText(arrayList.get(i).getCommission());

        // The id is read once here at bind time, while the notes passed on reprint are read from
        // the list again at tap time.
        final String id = arrayList.get(i).getResellerCreditId();
        viewHolder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 means collapsed and 1 means expanded; each tap flips the flag and the panel
                // together.
                if (index[0] == 0) {
                    index[0] = 1;
                    viewHolder.lin_data.setVisibility(View.VISIBLE);

                } else if (index[0] == 1) {
                    viewHolder.lin_data.setVisibility(View.GONE);

                    index[0] = 0;
                }
            }
        });

        viewHolder.reprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the id captured at bind and the notes for position i as they are in the
                // list at the moment of the tap.
                interface_p.click_item(id, arrayList.get(i).getNotes());

            }
        });

        // Nine types must match exactly and case-sensitively, and any type containing
        // EtisalatPaymentRecord also matches. For example, "Card" shows the button but "card"
        // hides it, and "NewEtisalatPaymentRecord" shows it.
        if (arrayList.get(i).getType().equals("KhadamatyPaymentRecord")
                || arrayList.get(i).getType().equals("FinancialTransactions")
                || arrayList.get(i).getType().equals("NewLandLine")


                || arrayList.get(i).getType().equals("OrangeMoneyPokets")
                || arrayList.get(i).getType().equals("BankEgypt")
                || arrayList.get(i).getType().equals("DistriputerPaymentRecord")
                || arrayList.get(i).getType().equals("BillsCompany")
                || arrayList.get(i).getType().equals("MomkenPaymentRecord")
                || arrayList.get(i).getType().equals("Card")
                || arrayList.get(i).getType().contains("EtisalatPaymentRecord")) {
            // Both branches set visibility explicitly because a reused holder may still carry the
            // other state from an earlier row.
            viewHolder.reprint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reprint.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        TextView date, note, after, before, amount, commission;
        LinearLayout lin_data;
        Button reprint;

        public viewHolder(View itemView) {
            super(itemView);
            this.date = itemView.findViewById(R.id.date_new_report);
            this.note = itemView.findViewById(R.id.notes_new_report);
            this.after = itemView.findViewById(R.id.after_new_report);
            this.before = itemView.findViewById(R.id.balance_before_new_report);
            this.amount = itemView.findViewById(R.id.amount_new_report);
            this.commission = itemView.findViewById(R.id.commison_new_report);
            this.lin_data = itemView.findViewById(R.id.lin_data);
            this.reprint = itemView.findViewById(R.id.but_reprint);

        }


    }

    /**
     * Implemented by the caller; str receives the reseller credit id and notes receives the row's
     * notes text.
     */
    public interface Interface_print {
        void click_item(String str, String notes);
    }


}
