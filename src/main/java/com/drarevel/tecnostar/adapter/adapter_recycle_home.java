/*
 * Renders home menu tiles, each with a title and an image resource taken from HomeModel, and
 * reports the title of a tapped tile to the Click_Item listener set through setlistner. Tiles are
 * identified by their title text, not their position, so the listener chooses its action by
 * string. Every position is its own view type and has its own stable id.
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
import com.drarevel.tecnostar.model.HomeModel;

import java.util.ArrayList;

public class adapter_recycle_home extends RecyclerView.Adapter<adapter_recycle_home.ViewHolder> {
    ArrayList<HomeModel> arr;
    int width;
    Context context;
    Click_Item click_item;


    public adapter_recycle_home(Context context, ArrayList<HomeModel> arr) {

        this.context = context;
        this.arr = arr;
    }

    /**
     * Must be called before any tile is tapped, since the click handler calls click on this field.
     */
    public void setlistner(Click_Item click_item) {
        this.click_item = click_item;

    }




    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_home, viewGroup, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        viewHolder.txt.setText(arr.get(i).getText());
        // getDrawable supplies a drawable resource id that is set as the image content; the circle
        // set below is the background behind it.
        viewHolder.img.setImageResource(arr.get(i).getDrawable());
        viewHolder.c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is read at tap time, using the position captured at bind.
                click_item.click(arr.get(i).getText());
            }
        });

        // Positions 0 through 18 all get drawable_circle1 as the image background. A position of
        // 19 or more falls through every branch; for example, a twentieth tile at index 19 keeps
        // whatever background the inflated layout gives.
        if (i == 0) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 1) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 2) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 3) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 4) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 5) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 6) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 7) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 8) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 9) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 10) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 11) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 12) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 13) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 14) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 15) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 16) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 17) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        } else if (i == 18) {
            viewHolder.img.setBackgroundResource(R.drawable.drawable_circle1);
        }

    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type per position, a holder bound at index 19 or above is never one that
        // earlier received drawable_circle1 at a lower index.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt;
        ImageView img;
        LinearLayout c;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.ivPic);
            txt = itemView.findViewById(R.id.tvTitle);
            c = itemView.findViewById(R.id.cardRecycle);

        }
    }

    /**
     * Receives the tapped tile's title text.
     */
    public interface Click_Item {
        void click(String str_item);
    }
}
