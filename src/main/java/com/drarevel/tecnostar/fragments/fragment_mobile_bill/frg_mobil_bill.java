/*
 * Shows the mobile-bill menu as a set of cards. Each card reports its tap to a host-supplied
 * itemClick listener, and the toolbar arrow calls backMain. Before inflating, it applies the
 * stored language; init then reads the stored session and starts the credit lookup. After wiring
 * the clicks, onCreateView reads the stored privilege set and hides each card whose service is
 * switched off. The host must call setListener before any tap reaches a card.
 */
package com.drarevel.tecnostar.fragments.fragment_mobile_bill;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_mobil_bill extends Fragment {

    /**
     * Host callback. It stays null until setListener runs, and every click handler calls it
     * directly.
     */
    itemClick itemClick;
    TextView t_credit;
    api api;
    /**
     * Filled from the userinfo preferences, with "0" when nothing is stored.
     */
    String token, userID, credit;
    SharedPreferences preferences;
    progressDialog progressDialog;
    Toolbar toolbar;
    Locale locale;
    CardView vod_bill, orange_bill, etislat_bill, we_bill, etislat_kh;
    /**
     * Scratch values, overwritten for each privilege entry in the loop in onCreateView.
     */
    String serviceID,Turn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflate so the layout's strings and resources resolve in the stored
        // language.
        loadLanguage();
        final View view = inflater.inflate(R.layout.frg_mobile_bill, container, false);
        init(view);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.backMain();
            }
        });
        vod_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Vodbill();
            }
        });


        orange_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Orangebill();
            }
        });
        etislat_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Etislatbill();
            }
        });

        etislat_kh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Etislatkh();
            }
        });


        we_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_We();
            }
        });

        // hide every service whose stored privilege is switched off
        ArrayList<String> arrayPrivilage = getListFromPreference();
        for (int i = 0; i < arrayPrivilage.size(); i++) {
            // Turn is the stored state for this entry. Only the exact text "false" hides a card,
            // so any other value, such as "true" or "False", leaves it visible.
            Turn = progressDialog.getString(arrayPrivilage.get(i));
            // Keeps only the digits, so an entry such as "s71x" yields "71". An entry with digits
            // in several places, like "a1b4", yields "14" and matches no card.
            serviceID = arrayPrivilage.get(i).replaceAll("[^0-9]", "");

            // Hiding is one-way: if two entries map to the same id, any one of them set to "false"
            // hides the card. Ids outside the five listed here are ignored.
            if (serviceID.equals("4") && Turn.equals("false")) {
                vod_bill.setVisibility(View.GONE);
            }
            else if (serviceID.equals("5") && Turn.equals("false")) {
                orange_bill.setVisibility(View.GONE);
            }
            else if (serviceID.equals("6") && Turn.equals("false")) {
                etislat_kh.setVisibility(View.GONE);
            }
            else if (serviceID.equals("71") && Turn.equals("false")) {
                etislat_bill.setVisibility(View.GONE);
            }else if (serviceID.equals("109") && Turn.equals("false")) {
                we_bill.setVisibility(View.GONE);
            }
        }

        return view;
    }


    private void init(View view) {
        progressDialog = new progressDialog(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        t_credit = view.findViewById(R.id.creditUser);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        api = new api(getActivity());
        // Passes the session values and the credit TextView to the api helper; its return value is
        // kept in credit.
        credit = api.getCredit(userID, token, t_credit);
        vod_bill = view.findViewById(R.id.relative_vod_bill);
        orange_bill = view.findViewById(R.id.relative_orange_bill);
        etislat_bill = view.findViewById(R.id.frg_etislat_bill);
        etislat_kh = view.findViewById(R.id.frg_etislat_bill_kh);
        we_bill = view.findViewById(R.id.frg_we_bill);
        toolbar = view.findViewById(R.id.toolbar_mobileBills);

        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    /**
     * Sets both the JVM default locale and the resource configuration, so formatting and resource
     * lookups follow the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String code = preferences.getString("key_lang", "ar");
        return code;
    }


    /**
     * Implemented by the host: one method per card tap, plus backMain for the toolbar arrow.
     */
    public interface itemClick {
        void onItemClick_Vodbill();
        void onItemClick_Orangebill();
        void onItemClick_Etislatbill();
        void onItemClick_Etislatkh();
        void onItemClick_We();
        void backMain();
    }

    public void setListener(frg_mobil_bill.itemClick back) {
        itemClick = back;
    }






    /**
     * Returns an empty list rather than null when no privilege set is stored, so the loop in
     * onCreateView does nothing. The stored set has no defined order, which does not matter here
     * because each entry affects only its own card.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences pref = getActivity().getSharedPreferences("pref_privilage", getActivity().MODE_PRIVATE);
        Set<String> aSet = pref.getStringSet("arr_priviliage", null);
        ArrayList<String> arr_list = new ArrayList<>();
        if (aSet != null) {
            arr_list = new ArrayList<>(aSet);
        }
        ArrayList<String> sentence = arr_list;
        return sentence;
    }
}
