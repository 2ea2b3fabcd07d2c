/*
 * Shows expense details in a RecyclerView as key and value text pairs, one row per entry, with no
 * click handling.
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
import com.drarevel.tecnostar.model.ExpensesModel;

import java.util.ArrayList;

public class adapter_expenses extends RecyclerView.Adapter<adapter_expenses.ViewHolder> {

    ArrayList<ExpensesModel> arrayList;
    Context context;

    public adapter_expenses(Context context, ArrayList<ExpensesModel> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.list_item_details_expenses , parent , false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Both getters are passed straight to setText; if either returned an int, it would be
        // taken as a string resource id rather than shown as text.
        holder.textViewValue.setText(arrayList.get(position).getValue());
        holder.textViewKey.setText(arrayList.get(position).getKey());

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewKey, textViewValue;

        public ViewHolder(View view) {
            super(view);
            textViewKey = view.findViewById(R.id.itemKey);
            textViewValue = view.findViewById(R.id.itemValue);

        }
    }
}
