/*
 * Binds each JSONObject in the list to one row showing its OfferName and Amount. The adapter keeps
 * the list it is given, not a copy, and reads it by position when binding.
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

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the offers of a WE line (the "Offers" array of the inquiry): name and price of each.
 */
public class adapter_packages_we extends RecyclerView.Adapter<adapter_packages_we.viewHolder> {

    Context context;
    ArrayList<JSONObject> offers;

    public adapter_packages_we(ArrayList<JSONObject> offers, Context context) {
        this.offers = offers;
        this.context = context;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets RecyclerView attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_packages_we, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        JSONObject offer = offers.get(position);
        // optString gives an empty string for a missing key, so an offer without a name or amount
        // shows a blank instead of failing.
        holder.offerName.setText(offer.optString("OfferName"));
        holder.amount.setText(offer.optString("Amount"));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder so binding does not search the view again.
         */
        TextView offerName, amount;

        public viewHolder(@NonNull View itemView) {
            super(itemView);
            offerName = itemView.findViewById(R.id.offer_name_we);
            amount = itemView.findViewById(R.id.offer_amount_we);
        }
    }
}
