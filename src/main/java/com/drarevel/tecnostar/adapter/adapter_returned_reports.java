/*
 * Lists returned reports with their action date, amount, status and note, where tapping the note
 * shows or hides a detail panel. The toggle starts from the panel's current visibility instead of
 * resetting it on bind. Because each position is its own view type, a holder, and so its panel
 * state, is only ever reused for the same row.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.ReturnedReport;

import java.util.ArrayList;

public class adapter_returned_reports extends RecyclerView.Adapter<adapter_returned_reports.viewHolder> {
    ArrayList<ReturnedReport> arrayList;
    Context context;


    public adapter_returned_reports(ArrayList<ReturnedReport> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;

    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_returned_reports, viewGroup, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder viewHolder, int i) {
        // A one-element array lets the listener keep toggle state, since captured locals must be
        // effectively final. On each bind it starts from the panel's current visibility.
        final int index[] = {viewHolder.lin_data.getVisibility() == View.VISIBLE ? 1 : 0};


        // Only the texts are set here; lin_data visibility is left as it is, so a row that was
        // expanded stays expanded when it is bound again.
        viewHolder.date.setText(arrayList.get(i).getActionDate());
        viewHolder.amount.setText(arrayList.get(i).getAmount());
        viewHolder.status.setText(arrayList.get(i).getStatus());
        viewHolder.note.setText(arrayList.get(i).getNote());

        viewHolder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and the panel together, keeping them in step from
                // whatever state they started in.
                if (index[0] == 0) {
                    index[0] = 1;
                    viewHolder.lin_data.setVisibility(View.VISIBLE);

                } else if (index[0] == 1) {
                    viewHolder.lin_data.setVisibility(View.GONE);

                    index[0] = 0;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type means RecyclerView reuses a holder only for the same
        // row, so any carried-over panel state belongs to that row.
        return position;
    }


    public class viewHolder extends RecyclerView.ViewHolder {
        TextView date, status, amount, note;
        LinearLayout lin_data;

        public viewHolder(View itemView) {
            super(itemView);
            // These ids are looked up inside list_item_returned_reports, including ones that share
            // names with the new-report row layout.
            this.date = itemView.findViewById(R.id.date_new_report);
            this.note = itemView.findViewById(R.id.notes_new_report);
            this.status = itemView.findViewById(R.id.status);
            this.amount = itemView.findViewById(R.id.amount_new_report);
            this.lin_data = itemView.findViewById(R.id.lin_data);

        }


    }


}
