/*
 * Binds receipts into rows showing the name, value, order number, an optional agent, and a photo
 * that Picasso loads from the receipt's own photo address.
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
import com.drarevel.tecnostar.model.receipts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class adapter_receipts extends RecyclerView.Adapter<adapter_receipts.Holder> {
    Context context;
    ArrayList<receipts> arr_receipts;

    public adapter_receipts(Context context, ArrayList<receipts> arr_receipts) {
        this.context = context;
        this.arr_receipts = arr_receipts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates using the context stored in the adapter rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_recipts, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        receipts item = arr_receipts.get(i);
        holder.name.setText(item.getName());
        // Appending an empty string turns the value into a String, so the CharSequence overload of
        // setText is used. A plain int argument would instead be read as a string resource id.
        holder.value.setText(item.getValue() + "");
        holder.orderNo.setText(item.getOrderNo());
        // With no agent id, both the agent label and its value are hidden. The else branch makes
        // them visible again because a reused holder may have been hidden for an earlier receipt.
        if (item.getAgentId() == null) {
            holder.agentName.setVisibility(View.GONE);
            holder.nameAgent.setVisibility(View.GONE);
        } else {
            holder.agentName.setVisibility(View.VISIBLE);
            holder.nameAgent.setVisibility(View.VISIBLE);
            holder.agentName.setText(item.getAgentId());
        }

        // The photo string is used as the full address, with no base prefix added.
        Picasso.with(context).load((item.getPhoto())).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return arr_receipts.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView  name, value, orderNo;
        TextView  agentName, nameAgent;
        ImageView image;

        public Holder(View view) {
            super(view);
            agentName = view.findViewById(R.id.agentName);
            name = view.findViewById(R.id.receptName);
            orderNo = view.findViewById(R.id.orderNo);
            value = view.findViewById(R.id.valueReceipt);
            image = view.findViewById(R.id.receipt_photo);
            nameAgent = view.findViewById(R.id.nameAgent);
        }
    }
}
