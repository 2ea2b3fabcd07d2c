/*
 * Shows the channel services menu and hides each card that the stored privilege list switches off.
 * onCreate applies the stored language before inflating. init binds the toolbar and the two cards,
 * then filters them against the "pref_privilage" string set, and onClick opens Home,
 * BeinSportInquiry or SendSignal, each on a cleared task.
 */
package com.drarevel.tecnostar.activities.Channels;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ChanelCategory extends AppCompatActivity {


    Toolbar toolbar;
    Locale locale;
    CardView lin_bein, linSendSignal;
    /**
     * Turn and serviceID only hold values for the privilege entry currently handled by the loop in
     * init.
     */
    String Turn;
    String serviceID;


    progressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_chanel_category);
        init();
        onClick();
    }

    private void init() {


        toolbar = findViewById(R.id.toolbar_encryptedChannel);
        lin_bein = findViewById(R.id.beinsport);
        linSendSignal = findViewById(R.id.sendSignal);

        // Only "en" gets the left arrow; every other code gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        progressDialog = new progressDialog(this);

        // Hide the services that are switched off in the stored privileges
        ArrayList<String> lst=getListFromPreference();
        // Each entry is used as a key for progressDialog.getString and also stripped to its
        // digits, so an entry like "srv127" yields "127". A card is hidden only when its id is 127
        // or 216 and Turn is exactly "false". Other ids are ignored, and a card missing from the
        // set stays visible; because an entry can only hide a card, the set's iteration order does
        // not matter.
        for(int i=0;i<lst.size();i++){
            Turn = progressDialog.getString(lst.get(i));
            serviceID = lst.get(i).replaceAll("[^0-9]", "");

            if(serviceID.equals("127") && Turn.equals("false")){
                lin_bein.setVisibility(View.GONE);
            }else if(serviceID.equals("216") && Turn.equals("false")){
                linSendSignal.setVisibility(View.GONE);
            }

        }

    }

    private void onClick() {


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChanelCategory.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        lin_bein.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChanelCategory.this, BeinSportInquiry.class);
                // BeinSportInquiry as shown sets its title from the same string resource itself,
                // not from this extra.
                i.putExtra("channel_name",getResources().getString(R.string.beinSport));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);


            }
        });

        linSendSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ChanelCategory.this,SendSignal.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
    }


    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = this.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        // The set is null when nothing was ever saved, and an empty list is returned in that case,
        // so no card is hidden.
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> tasks = new ArrayList<>();
        if (set != null) {
            tasks = new ArrayList<>(set);
        }

        return tasks;
    }
}
