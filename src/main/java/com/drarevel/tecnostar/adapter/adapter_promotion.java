/*
 * Shows each Promotion's key as the label of a card. Tapping a card passes the promotion's value
 * as a URL and its key as a title to the clickPromotion listener. That listener is installed
 * through setListener and must be set before the first tap reaches clikPromo.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.Promotion;

import java.util.ArrayList;

public class adapter_promotion extends RecyclerView.Adapter<adapter_promotion.ViewHolder> {
    Context context;
    ArrayList<Promotion> promotionArrayList;
    clickPromotion clickPromotion;

    /**
     * The listener is not taken here, so construction has to be paired with a setListener call.
     */
    public adapter_promotion(ArrayList<Promotion> promotionArrayList, Context context) {
        this.context = context;
        this.promotionArrayList = promotionArrayList;
    }





    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_promotion, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.textView_promotion.setText(promotionArrayList.get(position).getKey());

holder.cardView_promotion.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        // Value goes to the url parameter and key to the title parameter, in that order, both read
        // from the list at tap time.
        clickPromotion.clikPromo(promotionArrayList.get(position).getValue() , promotionArrayList.get(position).getKey());
    }
});

    }

    @Override
    public int getItemCount() {
        return promotionArrayList.size();
    }


    /**
     * Replaces any earlier listener, so only the last one set receives later taps.
     */
    public void setListener(adapter_promotion.clickPromotion clickPromotion) {
        this.clickPromotion= clickPromotion;
    }
    /**
     * Callback interface: url receives the promotion's value and title receives its key.
     */
    public interface clickPromotion {
        void clikPromo(String url , String title );
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{
        TextView textView_promotion;
        CardView cardView_promotion;

        public ViewHolder(View itemView) {
            super(itemView);
            this.textView_promotion = itemView.findViewById(R.id.textPromotion);
            this.cardView_promotion = itemView.findViewById(R.id.cardPromotion);

        }
    }
}
