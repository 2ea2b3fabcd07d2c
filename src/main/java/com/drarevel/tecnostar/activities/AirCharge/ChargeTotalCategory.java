/*
 * Shows three carrier cards for the total air-charge flow. Each card opens AirChargeTotal with its
 * service ID passed as a String extra "ServiceID" ("26", "40" or "41"). A card is hidden when the
 * stored privilege set marks that same ID as "false". Here the service ID of a privilege entry
 * comes from p.getInt, not from stripping digits. The toolbar arrow restarts category_airCharge in
 * a cleared task.
 */
package com.drarevel.tecnostar.activities.AirCharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ChargeTotalCategory extends AppCompatActivity {

    Toolbar toolbar;
    CardView cardEtislat, cardVod, cardOrange;
    Locale locale;
    String serviceID, Turn;
    progressDialog p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_charge_total_category);
        // init must run before onClick, because onClick attaches listeners to the card and toolbar
        // fields that init fills. init itself calls assign only after all findViewById calls, so
        // assign can hide cards.
        init();
        onClick();
    }

    private void init() {
        cardEtislat = findViewById(R.id.card_charge_etislat);
        cardVod = findViewById(R.id.card_charge_vod);
        cardOrange = findViewById(R.id.card_charge_orange);
        toolbar = findViewById(R.id.toolbar_cat_air_charging);
        assign();

    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // p is created here, before the loop, because both values compared below come from it.
        p = new progressDialog(this);
        ArrayList<String> arrayList = getListFromPreference();
        for (int i = 0; i < arrayList.size(); i++) {
            Turn = p.getString(arrayList.get(i));
            // The value from p.getInt is compared with equals against String literals, so it is
            // held as a String.
            serviceID = p.getInt(arrayList.get(i));
            // Hiding IDs match the extras sent on click: 26 hides the card that sends "26", 40 the
            // one that sends "40", and 41 the one that sends "41". As a result, a hidden service
            // can't be opened from here.
            if (serviceID.equals("26") && Turn.equals("false")) {
                cardVod.setVisibility(View.GONE);

            } else if (serviceID.equals("40") && Turn.equals("false")) {
                cardOrange.setVisibility(View.GONE);
            } else if (serviceID.equals("41") && Turn.equals("false")) {
                cardEtislat.setVisibility(View.GONE);

            }
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeTotalCategory.this, category_airCharge.class);
                // NEW_TASK plus CLEAR_TASK replaces the whole task with a fresh category_airCharge
                // instead of returning to an existing instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        cardVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                // Sent as a String, so the receiver must read it with getStringExtra and not
                // getIntExtra.
                intent.putExtra("ServiceID", "26");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        cardOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                intent.putExtra("ServiceID", "40");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });


        cardEtislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                intent.putExtra("ServiceID", "41");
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

    /**
     * Returns an empty list when no privilege set is stored, so assign's loop simply does nothing.
     */
    public ArrayList<String> getListFromPreference() {
        ArrayList<String> arrayList;
        SharedPreferences prefs = getSharedPreferences("pref_privilage", 0);
        Set<String> set = prefs.getStringSet("arr_priviliage", null);
        arrayList = new ArrayList<>();
        if (set != null) {
            //Set to ArrayList
            arrayList = new ArrayList<>(set);
        }
        return arrayList;
    }


}
