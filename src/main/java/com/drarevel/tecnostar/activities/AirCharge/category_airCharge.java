/*
 * Shows the air-charge menu: four carrier rows, each a LinearLayout with a matching CardView, plus
 * a card for total charge. Each row opens air_charge with a "key" extra from 1 to 4, and the total
 * card opens ChargeTotalCategory. A row and its card are both hidden when the stored privilege set
 * marks that row's service ID as "false". onCreate applies the language first, then init, then
 * getPrivilage, then onclick, because each later step uses fields that an earlier step fills. The
 * toolbar arrow returns to Home in a cleared task.
 */
package com.drarevel.tecnostar.activities.AirCharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class category_airCharge extends AppCompatActivity {
    LinearLayout vod, orange, we, etislat;
    Toolbar toolbar;
    Locale locale;
    CardView card_orange, card_vod, card_we, card_etislat, card_total;
    String serviceID, Turn;
    progressDialog p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_air_charge);
        init();
        // Must follow init: it uses p, which assign creates from inside init, and the row and card
        // views that init looks up.
        getPrivilage();
        onclick();
    }

    private void getPrivilage() {
        ArrayList<String> arrayList = getListFromPreference();
        for (int i = 0; i < arrayList.size(); i++) {
            Turn = p.getString(arrayList.get(i));
            // The service ID comes from p.getInt and is compared as a String below.
            serviceID = p.getInt(arrayList.get(i));
            // Privilege IDs differ from the click keys: 7 hides vod (key 1), 37 orange (key 2), 39
            // etislat (key 3) and 38 we (key 4).
            if (serviceID.equals("7") && Turn.equals("false")) {
                vod.setVisibility(View.GONE);
                // Both the tappable row and its card are hidden, so neither stays visible for a
                // disabled service.
                card_vod.setVisibility(View.GONE);
            } else if (serviceID.equals("37") && Turn.equals("false")) {
                orange.setVisibility(View.GONE);
                card_orange.setVisibility(View.GONE);
            } else if (serviceID.equals("39") && Turn.equals("false")) {
                etislat.setVisibility(View.GONE);
                card_etislat.setVisibility(View.GONE);
            } else if (serviceID.equals("38") && Turn.equals("false")) {
                we.setVisibility(View.GONE);
                card_we.setVisibility(View.GONE);
            }
        }
    }

    public void init() {
        vod = (LinearLayout) findViewById(R.id.charge_vod);
        orange = (LinearLayout) findViewById(R.id.charge_orange);
        we = (LinearLayout) findViewById(R.id.charge_we);
        etislat = (LinearLayout) findViewById(R.id.charge_etislat);
        toolbar = findViewById(R.id.toolbar_cat_air_charging);
        card_vod = (CardView) findViewById(R.id.card_charge_vod);
        card_orange = (CardView) findViewById(R.id.card_charge_orange);
        card_we = (CardView) findViewById(R.id.card_charge_we);
        card_etislat = (CardView) findViewById(R.id.card_charge_etislat);
        // No privilege ID is checked for this card, so it is always shown here.
        card_total = findViewById(R.id.card_charge_total);
        assign();

    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                // Plain start with no flags, so this menu stays on the back stack beneath
                // air_charge.
                intent.putExtra("key", 1);
                startActivity(intent);
            }
        });

        orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 2);
                startActivity(intent);

            }
        });


        etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 3);
                startActivity(intent);

            }
        });

        we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 4);
                startActivity(intent);

            }
        });
        card_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_airCharge.this, ChargeTotalCategory.class);
                // No flags are set, but ChargeTotalCategory's toolbar arrow starts a fresh copy of
                // this screen with clear-task flags rather than returning to this one.
                startActivity(intent);

            }
        });


    }

    private void assign() {
        // Created here because getPrivilage, which runs after init, reads both values from p.
        p = new progressDialog(this);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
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
     * Returns an empty list when no privilege set is stored, so no row or card is hidden.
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
