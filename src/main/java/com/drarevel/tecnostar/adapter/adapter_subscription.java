/*
 * Shows subscription entries in a RecyclerView, with each row giving a name and optional notes,
 * and reports taps back to the host. The constructor casts the Context to Interface_goNext. A tap
 * on a row's next icon calls clickItem on the host with that row's id.
 */
package com.drarevel.tecnostar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.subscription.Data;

import java.util.ArrayList;

public class adapter_subscription extends RecyclerView.Adapter<adapter_subscription.ViewHolder> {


    ArrayList<Data> data;
    Context context;
    Interface_goNext gN;

    public adapter_subscription(Context context, ArrayList<Data> data) {
        this.data = data;
        this.context = context;
        // The Context must implement Interface_goNext; otherwise construction fails with
        // ClassCastException.
        gN = (Interface_goNext) context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_subscription, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.name.setText(data.get(position).getName());
        // The literal string "null" marks absent notes, and such rows hide the note view. Every
        // other row sets the view VISIBLE again, so recycled views do not keep their previous
        // state.
        if (data.get(position).getNotes().equals("null")) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setText(data.get(position).getNotes());
            holder.note.setVisibility(View.VISIBLE);
        }
        // Logs each bind at error level with the position in the tag, e.g. tag "** 3" followed by
        // the item name.
        Log.e("** " + position, data.get(position).getName());

        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the id of the bound item is passed to the host.
                gN.clickItem(data.get(position).getId());
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView note, name;
        ImageView next;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            note = itemView.findViewById(R.id.note_sub);
            name = itemView.findViewById(R.id.name_sub);
            next = itemView.findViewById(R.id.next);

        }

    }

    public interface Interface_goNext {
        void clickItem(String id);
    }

}
