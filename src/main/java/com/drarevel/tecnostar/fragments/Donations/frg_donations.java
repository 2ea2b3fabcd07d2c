/*
 * Shows the donation screen with three cards, forwarding taps to a ClickItem listener and hiding
 * cards whose service is switched off in stored privileges. On view creation it first applies the
 * saved language to the resources and picks the back arrow's direction from that language. It then
 * wires the cards and the toolbar back button, and finally walks the privilege keys saved in
 * shared preferences. setListener must be called before any card is tapped, since the click
 * handlers call clickItem directly.
 */
package com.drarevel.tecnostar.fragments.Donations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_donations extends Fragment {
    Toolbar toolbar;
    CardView foodBank, liveEgypt, beitZakah;
    ClickItem clickItem;
    progressDialog p;
    String Turn, serviceID;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation, so the layout is inflated with resources already switched to the
        // saved locale.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donations, container, false);

        toolbar = view.findViewById(R.id.toolbar_donation);
        // English gets a left arrow; every other code, including the "ar" default, gets a right
        // arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        foodBank = view.findViewById(R.id.foodBank);
        liveEgypt = view.findViewById(R.id.liveEgypt);
        beitZakah = view.findViewById(R.id.beitZakah);


        foodBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickFoodBank();

            }
        });


        liveEgypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickLiveEgypt();
            }
        });


        beitZakah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.BeitZakah();
            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation starts the Home activity rather than popping this fragment.
                Intent intent = new Intent(frg_donations.this.getActivity(), Home.class);
                frg_donations.this.startActivity(intent);
            }
        });

        p = new progressDialog(getActivity());

        ArrayList<String> arr = getListFromPreference();
        for (int j = 0; j < arr.size(); j++) {
            Log.e("** arr", arr.get(j));

            // Turn holds the value that progressDialog returns for the key. Only the exact text
            // "false" hides a card.
            Turn = p.getString(arr.get(j));
            // the privilege key carries the service id as its digits
            serviceID = arr.get(j).replaceAll("[^0-9]", "");


            // Id 28 hides foodBank, 29 hides liveEgypt and 30 hides beitZakah. For example, a key
            // whose digits are 29 with the value "false" hides liveEgypt, while any other id or
            // value leaves the cards as they are. Each key is checked on its own, so the set's
            // unspecified iteration order does not change the result.
            if (serviceID.equals("28") && Turn.equals("false")) {

                foodBank.setVisibility(View.GONE);

            } else if (serviceID.equals("29") && Turn.equals("false")) {
                liveEgypt.setVisibility(View.GONE);


            } else if (serviceID.equals("30") && Turn.equals("false")) {
                beitZakah.setVisibility(View.GONE);

            }
        }

        return view;
    }


    public void setListener(ClickItem clickItem) {
        this.clickItem = clickItem;
    }

    public interface ClickItem {
        public void clickFoodBank();

        public void clickLiveEgypt();

        public void BeitZakah();
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and this fragment's resource configuration, so later
        // string and layout lookups use the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }


    private String getLangCode() {
        // Falls back to "ar" when no language has been saved.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String LangCode = sharedPreferences.getString("key_lang", "ar");
        return LangCode;
    }


    public ArrayList<String> getListFromPreference() {
        SharedPreferences shared = getActivity().getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> set = shared.getStringSet("arr_priviliage", null);
        ArrayList<String> array = new ArrayList<>();
        // Returns an empty list, never null, when no privilege set is stored, so the loop in
        // onCreateView runs zero times.
        if (set != null) {
            array = new ArrayList<>(set);

        }
        return array;
    }
}
