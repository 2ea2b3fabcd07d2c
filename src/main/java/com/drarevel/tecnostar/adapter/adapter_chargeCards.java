/*
 * Lists charge cards as a single-choice set. Each card shows its key text, and tapping one
 * highlights it, clears the previous highlight and reports its position to the listener given
 * through setListener. The selection is held as checkedPosition plus direct references to the
 * highlighted card and text views, so bind and click must keep them in step. A selected card has a
 * white background with white2 text, and an unselected card has a white2 background with black
 * text.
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
import com.drarevel.tecnostar.model.ChargeCardModel;

import java.util.ArrayList;

public class adapter_chargeCards extends RecyclerView.Adapter<adapter_chargeCards.ViewHolder>
{
    ArrayList<ChargeCardModel> arrayList;
    Context context;


    // Currently highlighted card and its text
    private CardView lastChecked = null;
    private TextView lastCheckedText;
    /**
     * NO_POSITION means nothing is selected yet, so no bound row matches it.
     */
    private int checkedPosition = RecyclerView.NO_POSITION;

    public interface InterfacePositionCard
    {
        void getPosition(int position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textCard;
        CardView cardView;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            textCard = itemView.findViewById(R.id.textCard);
            cardView = itemView.findViewById(R.id.cardCharge);
        }

    }

    /**
     * Must be set through setListener before any card is tapped, because the click handler calls
     * it without a null check.
     */
    InterfacePositionCard interfacePositionCard;


    public adapter_chargeCards(ArrayList<ChargeCardModel> arrayList, Context context)
    {
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public adapter_chargeCards.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_chargecards, parent, false);

        return new ViewHolder(view);
    }

    public void setListener(InterfacePositionCard interfacePositionCard)
    {
        this.interfacePositionCard = interfacePositionCard;
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_chargeCards.ViewHolder holder, final int position)
    {
        ChargeCardModel chargeCardModel = arrayList.get(position);
        holder.textCard.setText(chargeCardModel.getKey());

        final ViewHolder viewHolder;
        viewHolder = holder;

        // Colors for both states are set on every bind so that a recycled view from the selected
        // row does not keep the highlight.
        boolean checked = position == checkedPosition;
        viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(checked ? R.color.white : R.color.white2));
        viewHolder.textCard.setTextColor(context.getResources().getColor(checked ? R.color.white2 : R.color.black));
        // When the selected row is rebound, the stored views are pointed at its current holder, so
        // the next tap clears the card actually on screen.
        if (checked)
        {
            lastChecked = viewHolder.cardView;
            lastCheckedText = viewHolder.textCard;
        }

        viewHolder.cardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On the first tap nothing is highlighted yet, so only the tapped card is colored.
                if (lastChecked == null)
                {
                    lastChecked = viewHolder.cardView;
                    lastCheckedText = viewHolder.textCard;
                    lastChecked.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                    lastCheckedText.setTextColor(context.getResources().getColor(R.color.white2));
                    checkedPosition = position;

                    interfacePositionCard.getPosition(position);
                } else
                {
                    // The old card is reset before the references move. For example, tapping card
                    // 2 while card 0 is selected turns card 0 white2 with black text and card 2
                    // white with white2 text, sets checkedPosition to 2 and passes 2 to the
                    // listener.
                    lastChecked.setCardBackgroundColor(context.getResources().getColor(R.color.white2));
                    lastCheckedText.setTextColor(context.getResources().getColor(R.color.black));
                    lastChecked = viewHolder.cardView;
                    lastCheckedText = viewHolder.textCard;
                    lastChecked.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                    lastCheckedText.setTextColor(context.getResources().getColor(R.color.white2));
                    checkedPosition = position;

                    interfacePositionCard.getPosition(position);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }
}
