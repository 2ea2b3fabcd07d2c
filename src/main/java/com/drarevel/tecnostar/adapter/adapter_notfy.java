/*
 * Shows at most the first five notifications by their address and passes a tapped row's address
 * and description to the hosting context. That context must implement interfaceNotification,
 * because the constructor casts it and throws ClassCastException otherwise.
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
import com.drarevel.tecnostar.model.Notification;

import java.util.ArrayList;

public class adapter_notfy extends RecyclerView.Adapter<adapter_notfy.ViewHolder> {

    ArrayList<Notification> arrayList;
    Context context;

    interfaceNotification interfaceNotification;

    public adapter_notfy(ArrayList<Notification> arrayList, Context context) {
        this.context = context;
        this.arrayList = arrayList;
        // The cast runs once here, so taps always go to the context passed at construction.
        this.interfaceNotification = (adapter_notfy.interfaceNotification) context;

    }




    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notfy, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        holder.textView.setText(arrayList.get(i).getAddress());

        holder.linItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address and description are read from the list at tap time, using the position
                // captured when the row was bound.
                interfaceNotification.moveNextPage(arrayList.get(i).getAddress(), arrayList.get(i).getDescription());
            }
        });

        // Compares against the displayed row count, so the divider is hidden on the last shown row.
        if(i == getItemCount()-1){
            holder.line.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        // Capping the count at 5 limits binding to positions 0 to 4. For example, 8 notifications
        // yield 5 rows, and items 5 to 7 are never bound.
        if(arrayList.size() > 5){
            return 5;
        }
        else{
            return arrayList.size();
        }
       }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type makes every row its own type, so a holder is reused
        // only for the same position. As a result, the divider hidden on the last row does not
        // carry over to other rows.
        return position;
    }


    public interface interfaceNotification {
        void moveNextPage(String address, String desc);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        LinearLayout linItem;
        View line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.notfyName);
            linItem = itemView.findViewById(R.id.itemNotfy);
            line = itemView.findViewById(R.id.notfyline);
        }
    }
}
