/*
 * Backs a list of contacts, binding each row to the contact's name, number and photo and opening
 * the air_charge activity with that number when the row is tapped. The constructor reads an int
 * under "key" from the "pref_type_charge" preferences once, and every tap forwards that same value
 * to the activity alongside the number. getView reuses recycled rows through a holder kept in the
 * view's tag, so each bind resets every field the row shows.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.AirCharge.air_charge;
import com.drarevel.tecnostar.model.Contact_Model;

import java.util.ArrayList;

public class Contact_Adapter extends BaseAdapter {
    private Context context ;
    private ArrayList<Contact_Model> arrayList;
    /**
     * Read only in the constructor, defaulting to 0 when the preference is absent, so a later
     * change to the preference does not reach an adapter that already exists.
     */
    int key;

    public Contact_Adapter(Context context, ArrayList<Contact_Model> arrayList){
        this.context = context;
        this.arrayList = arrayList;

        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_type_charge" , Context.MODE_PRIVATE);
        key = sharedPreferences.getInt("key" , 0);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Contact_Model getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Contact_Model model = arrayList.get(position);
            ViewHodler viewHodler;
            // A fresh row is inflated and its child views are looked up once; recycled rows get
            // them back from the tag set below, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.custom_view, parent, false);
                viewHodler = new ViewHodler();
                viewHodler.contactImage = (ImageView) convertView.findViewById(R.id.contactImage);
                viewHodler.contactName = (TextView) convertView.findViewById(R.id.contactName);
                viewHodler.layout = (LinearLayout) convertView.findViewById(R.id.relative);
                viewHodler.contactNumber = (TextView) convertView.findViewById(R.id.contactNumber);
                convertView.setTag(viewHodler);

            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
                // The listener is replaced on every bind so that a recycled row captures the model
                // at its current position, not the one it showed before.
                viewHodler.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String a="";
                    // A null or empty number only shows the noNum toast and no activity is
                    // started.
                    if(model.getContactNumber()==null||model.getContactNumber().equals("")){
                        Toast.makeText(context, context.getResources().getString(R.string.noNum), Toast.LENGTH_LONG).show();
                    }
                    else {

                        Intent intent = new Intent(context, air_charge.class);

                        // Strip spaces from the phone number
                        for (int i = 0; i < model.getContactNumber().length(); i++) {
                            // Only the plain space character is skipped; dashes, tabs and other
                            // characters are kept, so "091-234 567" becomes "091-234567".
                            if (model.getContactNumber().charAt(i) == ' ') {
                            } else {
                                a += model.getContactNumber().charAt(i);
                            }
                        }
                        intent.putExtra("phoneN", a);
                        intent.putExtra("key" , key);
                        context.startActivity(intent);
                        // The toast shows the number as stored, spaces included, not the stripped
                        // value put in the extra.
                        Toast.makeText(context, model.getContactNumber(), Toast.LENGTH_LONG).show();

                    }
                }
            });
            // Each text is set in both branches because a recycled row still holds the previous
            // contact's values.
            if(model.getContactName()==null||model.getContactName().equals("")){
               viewHodler.contactName.setText("No Name");
            }
            else {
                viewHodler.contactName.setText(model.getContactName());
            }
            if(model.getContactNumber()==null||model.getContactNumber().equals("")){

                viewHodler.contactNumber.setText(context.getResources().getString(R.string.noNum));
            }
            else {

                viewHodler.contactNumber.setText(model.getContactNumber());
            }


            // The photo field is treated as a file path. When it is empty, or decodeFile returns
            // null for a missing or undecodable file, the bundled profile2 drawable is shown
            // instead.
            if(model.getContactPhoto()==null||model.getContactPhoto().equals("")){
                Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile2);
                viewHodler.contactImage.setImageBitmap(b);

            }
            else {
                Bitmap b = BitmapFactory.decodeFile(model.getContactPhoto());
                if(b!=null) {
                    viewHodler.contactImage.setImageBitmap(b);
                }
                else {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile2);
                    viewHodler.contactImage.setImageBitmap(b);
                }
            }
            return convertView;
        }


    private class ViewHodler{
        ImageView contactImage ;
        TextView contactName , contactNumber;
        LinearLayout layout;
    }
}
