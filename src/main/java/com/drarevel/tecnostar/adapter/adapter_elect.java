/*
 * Lists electricity service providers by name in a RecyclerView. A tapped card's service id and
 * name are forwarded to the hosting context through clickItem.moveDonation. The constructor casts
 * the context to clickItem, so the adapter can only be built from a context that implements that
 * interface, or the cast throws a ClassCastException.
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
import com.drarevel.tecnostar.model.Electricity;

import java.util.ArrayList;

public class adapter_elect extends RecyclerView.Adapter<adapter_elect.ViewHolder>
{

    ArrayList<Electricity> arrayList;
    Context context;
    clickItem clickItem;

    public interface clickItem
    {
        void moveDonation(String ServiceId, String ServiceName);
    }


    public adapter_elect(Context context, ArrayList<Electricity> arrayList)
    {
        this.arrayList = arrayList;
        this.context = context;
        clickItem = (clickItem) context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_elect, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        holder.textViewDonation.setText(arrayList.get(position).getServiceName());

        holder.cardDonation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The list is read at click time with the position captured at bind, so the id and
                // name come from whatever entry sits at that index when the card is tapped.
                clickItem.moveDonation(arrayList.get(position).getServiceId(), arrayList.get(position).getServiceName());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView textViewDonation;
        CardView cardDonation;

        public ViewHolder(View view)
        {
            super(view);
            textViewDonation = view.findViewById(R.id.servieProviderName);

            cardDonation = view.findViewById(R.id.cardDon);
        }
    }
}
