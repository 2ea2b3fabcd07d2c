/*
 * Lists support tickets in a RecyclerView, showing each ticketModel's title plus its description
 * and date, each prefixed by a localized label. Row clicks are wired once per ViewHolder. Each
 * click is forwarded as an adapter position to an optional interfacee set with setlistner, and the
 * caller maps that position back to its own list.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.ticketModel;

import java.util.ArrayList;

public class ticket_adapter extends RecyclerView.Adapter<ticket_adapter.ViewHolder> {

    ArrayList<ticketModel> arrayList;
    Context context;

    interfacee interfacee;

    public ticket_adapter(Context context, ArrayList<ticketModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setlistner(interfacee listner) {
        this.interfacee = listner;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_adapter, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ticketModel holderr = arrayList.get(position);
        holder.title.setText(holderr.getTitle());
        // Builds each line as "label : value" from string resources, so the description and date
        // labels follow the app's current locale while the values come unchanged from the model.
        holder.desc.setText(context.getResources().getString(R.string.description)+" : "+holderr.getDescription());
        holder.date.setText(context.getResources().getString(R.string.date)+" : "+holderr.getDate());

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, desc, date;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title_ticket);
            desc = itemView.findViewById(R.id.desc_ticket);
            date = itemView.findViewById(R.id.date_ticket);

            // The listener is attached in the holder, not in onBindViewHolder, so it is created
            // once per view and looks up the position only when the row is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Skips the callback when no listener is set, or when the holder has no
                    // adapter position, such as after its item was removed and before layout
                    // finishes.
                    if (interfacee != null && position != RecyclerView.NO_POSITION) {
                        interfacee.click(position);
                    }
                }
            });
        }
    }

    public interface interfacee {

        public void click(int position);


    }
}
