/*
 * Lists speed packages in a RecyclerView, with one row per Data item showing its price, package
 * name and optional notes. The host Context also acts as the click callback. The constructor casts
 * it to Click_Speed. Tapping a row's next icon sends three values back to the host: the provider
 * id given at construction, plus that row's package id and price.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.Speed.Data;

import java.util.ArrayList;

public class adapter_speed extends RecyclerView.Adapter<adapter_speed.viewHolder> {


    Context context;
    ArrayList<Data> data;
    Click_Speed click_speed;
    String ServiecProviderId;


    public adapter_speed(Context context, ArrayList<Data> data, String ServiecProviderId) {
        this.context = context;
        this.data = data;
        this.ServiecProviderId = ServiecProviderId;
        // The Context must implement Click_Speed, or this cast throws ClassCastException as soon
        // as the adapter is built.
        click_speed = (Click_Speed) context;


    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_speed, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, final int position) {
        holder.price.setText(data.get(position).getPrice());
        holder.servicePackage.setText(data.get(position).getServicePackageName());
        // Notes are shown only when their text is not the literal string "null". Otherwise the
        // view is set GONE, which also hides a note that a recycled row showed before.
        if (!data.get(position).getNotes().equals("null")) {
            holder.note.setText(data.get(position).getNotes());
            holder.note.setVisibility(View.VISIBLE);
        } else {
            holder.note.setVisibility(View.GONE);
        }


        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the item at the position bound here, so the callback gets that row's
                // package id and price alongside the provider id that is fixed for the whole list.
                click_speed.click_item(ServiecProviderId, data.get(position).getId(), data.get(position).getPrice());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class viewHolder extends RecyclerView.ViewHolder {
        TextView price, note, servicePackage;
        ImageView next;


        public viewHolder(@NonNull View itemView) {
            super(itemView);

            price = itemView.findViewById(R.id.Price);
            note = itemView.findViewById(R.id.note_speed);
            servicePackage = itemView.findViewById(R.id.ServicePackageName);
            next = itemView.findViewById(R.id.next_add);
        }
    }


    public interface Click_Speed {
        void click_item(String ServiecProviderId, String PackageId, String price);
    }
}
