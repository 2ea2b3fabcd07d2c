/*
 * Lists products with their name, description, price and an image loaded through Picasso, and
 * passes the code of a product whose request area is tapped to the hosting context. The
 * constructor casts that context to InterfaceSendRequest, so the context must implement it or
 * construction throws ClassCastException.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class adapter_products extends RecyclerView.Adapter<adapter_products.ViewHolder> {
    Context context;
    ArrayList<Product> arrProduct;
    InterfaceSendRequest interfaceSendRequest;

    public adapter_products(Context context, ArrayList<Product> arrProduct) {
        this.context = context;
        this.arrProduct = arrProduct;
        // The listener is fixed here to the context passed in; no setter replaces it later.
        this.interfaceSendRequest = (adapter_products.InterfaceSendRequest) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        holder.textPrice.setText(arrProduct.get(i).getPrice());
        holder.textDescription.setText(arrProduct.get(i).getDescription());
        holder.textName.setText(arrProduct.get(i).getName());

        // Appends the product's relative image path to a fixed shop base URL; Picasso loads the
        // result asynchronously into the row's ImageView.
        Picasso.with(context).load("https://shop.example/" + arrProduct.get(i).getImgUrl()).into(holder.imgProduct);

        holder.linSendReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from the list at tap time, using the position captured at bind.
                interfaceSendRequest.sendRequest(arrProduct.get(i).getCode());
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrProduct.size();
    }


    @Override
    public long getItemId(int position) {
        // Stable id and view type both equal the position, so each row gets its own view type and
        // its own holders.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Implemented by the hosting context so it can act on the chosen product code.
     */
    public interface InterfaceSendRequest {
        void sendRequest(String code);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        TextView textName, textDescription, textPrice;
        LinearLayout linSendReq;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.imgProduct);
            textName = itemView.findViewById(R.id.nameProduct);
            textDescription = itemView.findViewById(R.id.descriptionProduct);
            textPrice = itemView.findViewById(R.id.priceProduct);
            linSendReq = itemView.findViewById(R.id.linSendReq);
        }
    }
}
