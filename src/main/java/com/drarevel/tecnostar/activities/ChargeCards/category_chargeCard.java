/*
 * Shows the four charge-card provider tiles and opens the card screen for the one tapped. onCreate
 * applies the stored language before inflating the layout. init then binds the views and builds
 * the progressDialog helper. Next, the privilege list from shared preferences hides any provider
 * whose entry reads "false". Each tile's click starts charge_cards with key_card 1 to 4, and the
 * toolbar goes back to Home as a fresh task.
 */
package com.drarevel.tecnostar.activities.ChargeCards;

import android.content.Context;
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

public class category_chargeCard extends AppCompatActivity {
    Toolbar toolbar;
    CardView card_etislat,card_orange,card_we,card_vod;
    LinearLayout lin_etislat,lin_orange,lin_we,lin_vod;
    progressDialog progressDialog;
    String serviceID, Turn;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and its strings inflate under the stored
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_category_charge_card);
        // init must come before the loop, because it assigns the views and the progressDialog
        // helper the loop uses.
        init();
        ArrayList<String> arrayList = getListFromPreference();
        // Set order is unspecified, but each entry only hides its own provider's views, so the
        // order doesn't change the result.
        for (int i = 0; i < arrayList.size(); i++) {
            Turn = progressDialog.getString(arrayList.get(i));
            // Keeps only the digits of the entry, so an entry such as "srv42" gives "42"; an entry
            // with no digits gives "" and matches no branch.
            serviceID = arrayList.get(i).replaceAll("[^0-9]", "");
            // Service IDs 10, 42, 43 and 44 map to the vod, orange, etislat and we tiles. Any
            // other ID, or any value other than "false", leaves the views visible. Both the
            // LinearLayout and its CardView are hidden so no empty card frame remains.
            if (serviceID.equals("10")&&Turn.equals("false")){
                lin_vod.setVisibility(View.GONE);
                card_vod.setVisibility(View.GONE);
            }else if (serviceID.equals("42")&&Turn.equals("false")){
                lin_orange.setVisibility(View.GONE);
                card_orange.setVisibility(View.GONE);
            }else if (serviceID.equals("43")&&Turn.equals("false")){
                lin_etislat.setVisibility(View.GONE);
                card_etislat.setVisibility(View.GONE);
            }else if (serviceID.equals("44")&&Turn.equals("false")){
                lin_we.setVisibility(View.GONE);
                card_we.setVisibility(View.GONE);
            }
        }
        // The key_card extra tells charge_cards which provider was tapped: 1 vod, 2 orange, 3
        // etislat, 4 we.
        lin_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_chargeCard.this, charge_cards.class);
                intent.putExtra("key_card", 1);
                startActivity(intent);
            }
        });
        lin_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_chargeCard.this, charge_cards.class);
                intent.putExtra("key_card", 2);
                startActivity(intent);
            }
        });
        lin_etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_chargeCard.this, charge_cards.class);
                intent.putExtra("key_card", 3);
                startActivity(intent);
            }
        });
        lin_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_chargeCard.this, charge_cards.class);
                intent.putExtra("key_card", 4);
                startActivity(intent);
            }
        });

    }


//function to initialization

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_cat_card_charging);
        // The LinearLayouts use the card_* ids, while the CardViews below use the card_card_* ids;
        // hiding a provider needs both.
        lin_vod = (LinearLayout) findViewById(R.id.card_vod);
        lin_orange = (LinearLayout) findViewById(R.id.card_orange);
        lin_etislat = (LinearLayout) findViewById(R.id.card_etislat);
        lin_we = (LinearLayout) findViewById(R.id.card_we);
        card_vod = (CardView) findViewById(R.id.card_card_vod);
        card_orange = (CardView) findViewById(R.id.card_card_orange);
        card_we = (CardView) findViewById(R.id.card_card_we);
        card_etislat = (CardView) findViewById(R.id.card_card_etislat);


        //check if lang code is en or ar to toolbar
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // The arrow chosen above is left only for "en"; any other code, including the default
        // "ar", gets the right arrow. Tapping it clears the task and starts Home as its root, so
        // this screen is not left in the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(category_chargeCard.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        // Created last in init, so nothing earlier in init may use it.
        progressDialog = new progressDialog(this);
    }

    //check selected language
    private void loadLanguage() {
        // Locale.setDefault changes the process-wide default, and updateConfiguration switches
        // this activity's resources to the same locale.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    //get language code from sharedPref
    private String getLangCode() {
        String langPref = "lang";
        String key_lang = "key_lang";
        SharedPreferences sharedPreferences = getSharedPreferences(langPref, Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String code = sharedPreferences.getString(key_lang, "ar");
        return code;
    }

    /**
     * Returns a new list copy of the privilege string set, or an empty list when the key is
     * absent, so callers can iterate without a null check.
     */
    public ArrayList<String> getListFromPreference() {
        String txt_key_arr_priv = "arr_priviliage";
        String txt_pref_priv = "pref_privilage";
        SharedPreferences prefs = getSharedPreferences(txt_pref_priv, 0);
        Set<String> set = prefs.getStringSet(txt_key_arr_priv, null);
        ArrayList<String> listOfUrl = new ArrayList<>();
        if (set != null) {
            listOfUrl = new ArrayList<>(set);
        }
        return listOfUrl;
    }

}
