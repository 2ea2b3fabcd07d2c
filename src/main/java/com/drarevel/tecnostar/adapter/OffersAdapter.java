/*
 * Shows offers in a RecyclerView, each row a card with a title and an image that Picasso loads
 * from the offer's image location. Taps report the row's position to the hosting context. The
 * constructor casts that context to ClickOffer, so the adapter can only be built from a context
 * that implements the interface, or a ClassCastException is thrown.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.OffersModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.Holder>
{
    Context mContext;
    ArrayList<OffersModel> offersModelArrayList;

    public interface ClickOffer
    {
        void Click(int Pos);
    }

    ClickOffer clickOffer;

    public OffersAdapter(Context mContext, ArrayList<OffersModel> offersModelArrayList)
    {
        this.mContext = mContext;
        this.offersModelArrayList = offersModelArrayList;
        this.clickOffer = (ClickOffer) mContext;
    }

    @NonNull
    @Override
    public OffersAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_offers, parent, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OffersAdapter.Holder holder, final int position)
    {
        String Image = offersModelArrayList.get(position).getImage();
        String Title = offersModelArrayList.get(position).getTitle();


        // Picasso loads asynchronously into the view, and a new request for the same ImageView
        // replaces the one a recycled holder had pending.
        Picasso.with(mContext).load(Image).into(holder.ImageOffer);
        holder.TitleOffer.setText(Title);
        holder.CardOffer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // position is the value captured at bind time, so it is the list index the row had
                // when it was last bound.
                clickOffer.Click(position);
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return offersModelArrayList.size();
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        TextView TitleOffer;
        ImageView ImageOffer;
        CardView CardOffer;

        public Holder(View view)
        {
            super(view);

            TitleOffer = view.findViewById(R.id.TitleOffer);
            ImageOffer = view.findViewById(R.id.ImageOffer);
            CardOffer = view.findViewById(R.id.CardOffer);
        }
    }
}
