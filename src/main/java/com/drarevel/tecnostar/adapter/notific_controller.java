/*
 * Displays notification entries in a RecyclerView, binding each notific_model's title and date
 * into a row inflated from the notificadapter layout. A listener can be attached through
 * setlistner, while binding fills only the title and date text views.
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
import com.drarevel.tecnostar.model.notific_model;

import java.util.ArrayList;

public class notific_controller extends RecyclerView.Adapter<notific_controller.MyHolderr> {

    /**
     * This list is read by position in onBindViewHolder and sized by getItemCount. The adapter
     * keeps the caller's list reference rather than a copy.
     */
    private ArrayList<notific_model> Category_list;
    private Context context;
    interfacee interfacee;

    public notific_controller(ArrayList<notific_model> category_list, Context context) {
        Category_list = category_list;
        this.context = context;

    }

    @NonNull
    @Override
    public MyHolderr onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, so the RecyclerView, not the
        // inflater, adds the row to its parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notificadapter, parent, false);
        return new MyHolderr(view);
    }

    /**
     * Stores the callback for click1 and Deleteevent; the field stays null until this method is
     * called.
     */
    public void setlistner(interfacee listner) {
        this.interfacee = listner;
    }


    @Override
    public void onBindViewHolder(@NonNull MyHolderr holderr, int position) {
        // Each bind overwrites both texts, so recycled rows never keep a previous notification's
        // values.
        notific_model notifics_model = Category_list.get(position);
        holderr.cat_title.setText(notifics_model.getTitle());
        holderr.date.setText(notifics_model.getDate());


    }

    @Override
    public int getItemCount() {
        return Category_list.size();
    }

    public class MyHolderr extends RecyclerView.ViewHolder {

        TextView cat_title, date, decrpt;
        ImageView edit, delete;


        public MyHolderr(@NonNull final View itemView) {
            super(itemView);
            cat_title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);

        }
    }

    public void upDateEvent(MyHolderr holderr, int adapterPosition) {

    }

    public void deleteitem(int adapterPosition) {

    }

    public interface interfacee {
        public void click1(int position);

        public void Deleteevent(int position);
    }
}
