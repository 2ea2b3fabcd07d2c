/*
 * Shows a day's Report entries, read from an array, with their time, amount, net value and notes.
 * Tapping the notes expands or collapses that row's detail panel.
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
import com.drarevel.tecnostar.model.report_day.Report;

public class adapter_reportDay extends RecyclerView.Adapter<adapter_reportDay.ViewHolder> {
    /**
     * The item count is the array's length, and elements are read by index on each bind.
     */
    Report report[];

    Context context;

    public adapter_reportDay(Context context, Report report[]) {

        this.report = report;
        this.context = context;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates using the stored adapter context.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_report_day, viewGroup, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The flag restarts at 0 and the panel is hidden on every bind, so a reused holder always
        // starts collapsed and the first tap expands it.
        final int index[] = {0};
        viewHolder.lin_data.setVisibility(View.GONE);
        viewHolder.time.setText(report[i].getTime());
        viewHolder.amount.setText(report[i].getAmount());
        viewHolder.net.setText(report[i].getNet());
        viewHolder.note.setText(report[i].getNotes());
        // The listener can capture viewHolder because the parameter is never reassigned, which
        // makes it effectively final.
        viewHolder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 means collapsed and 1 means expanded; flag and panel change together on each
                // tap.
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
        return report.length;
    }




    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time, net, amount, note;
        LinearLayout lin_data;

        public ViewHolder(View itemView) {
            super(itemView);

            this.note = itemView.findViewById(R.id.notes_day_report);
            this.amount = itemView.findViewById(R.id.amount_day_report);
            this.net = itemView.findViewById(R.id.after_day_report);
            this.time = itemView.findViewById(R.id.date_day_report);
            this.lin_data = itemView.findViewById(R.id.lin_data_report_num);


        }


    }
}
