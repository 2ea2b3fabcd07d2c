/*
 * Shows credit agents in a RecyclerView, one row per entry with the center's name, number and
 * credit. Rows are display only; no click handling is attached.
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
import com.drarevel.tecnostar.model.credit_agent;

import java.util.ArrayList;

public class adapter_credit_agent extends RecyclerView.Adapter<adapter_credit_agent.Holder> {

    Context context;
    ArrayList<credit_agent> arr;

    public adapter_credit_agent(Context context, ArrayList<credit_agent> arr) {
        this.context = context;
        this.arr = arr;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_credit_agent, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        credit_agent creditAgent = arr.get(position);
        holder.centerName.setText(creditAgent.getCenterName());
        // Prefixing "" converts the value to a String, so setText receives text whatever the
        // getter's type; an int passed directly would be read as a string resource id.
        holder.centerNum.setText("" + creditAgent.getCenterNumber());
        holder.credit.setText("" + creditAgent.getCreadit());
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView centerName;
        TextView centerNum;
        TextView credit;

        public Holder(View v) {

            super(v);

            centerName = v.findViewById(R.id.CenterName);
            centerNum = v.findViewById(R.id.CenterNumber);
            credit = v.findViewById(R.id.creadit);
        }
    }
}
