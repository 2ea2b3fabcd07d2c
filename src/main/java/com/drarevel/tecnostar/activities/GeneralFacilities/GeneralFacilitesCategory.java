/*
 * Shows three bill-category cards and opens GeneralFacilitiesCompanies for the tapped one, passing
 * its id ("25", "234" or "232") and a localized title. The saved language is applied before the
 * layout is inflated. After binding, assign() picks the back arrow by language and hides each card
 * whose privilege entry, reduced to digits, matches its id and reads "false". The toolbar arrow
 * clears the task and returns to Home.
 */
package com.drarevel.tecnostar.activities.GeneralFacilities;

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

public class GeneralFacilitesCategory extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Each card is tied to one id, both in the privilege check and in the extra sent on tap; the
     * two uses must stay in step.
     */
    private CardView cardElectricity, cardGas, cardWater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_general_facilites_category);
        init();
        onClick();
    }

    private void init() {
        cardElectricity = findViewById(R.id.electricityBills);
        cardGas = findViewById(R.id.gasBills);
        cardWater = findViewById(R.id.waterBills);
        toolbar = findViewById(R.id.toolbar_generalFacilities);
        assign();
    }

    private void assign() {
        // Any saved code other than "en", including the "ar" default, gets the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // A local instance is used only for its getString lookup of each privilege entry.
        progressDialog progressDialog = new progressDialog(GeneralFacilitesCategory.this);
        ArrayList<String> arr = getListFromPreference();
        // Example: a saved entry "x234" reduces to "234" and hides the water card when its value
        // is "false"; entries whose digits match none of the three ids are ignored.
        for (int i = 0; i < arr.size(); i++) {
            String Turn = progressDialog.getString(arr.get(i));
            String serviceID = arr.get(i).replaceAll("[^0-9]", "");
            switch (serviceID) {
                case "25":
                    if (Turn.equals("false"))
                        cardElectricity.setVisibility(View.GONE);
                    break;
                case "234":
                    if (Turn.equals("false"))
                        cardWater.setVisibility(View.GONE);
                    break;
                case "232":
                    if (Turn.equals("false"))
                        cardGas.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(v -> {
            Intent intent = new Intent(GeneralFacilitesCategory.this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        cardElectricity.setOnClickListener(v -> {
            // billsID selects which listing endpoint GeneralFacilitiesCompanies calls; billsName
            // becomes that screen's heading.
            Intent intent = new Intent(GeneralFacilitesCategory.this, GeneralFacilitiesCompanies.class);
            intent.putExtra("billsID", "25");
            intent.putExtra("billsName", getResources().getString(R.string.electricity_Bills));
            // Clearing the task means Back from the companies screen does not return here; that
            // screen's toolbar arrow starts this activity afresh instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        });
        cardWater.setOnClickListener(v -> {
            Intent intent = new Intent(GeneralFacilitesCategory.this, GeneralFacilitiesCompanies.class);
            intent.putExtra("billsID", "234");
            intent.putExtra("billsName", getResources().getString(R.string.waterBills));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        });
        cardGas.setOnClickListener(v -> {
            Intent intent = new Intent(GeneralFacilitesCategory.this, GeneralFacilitiesCompanies.class);
            intent.putExtra("billsID", "232");
            intent.putExtra("billsName", getResources().getString(R.string.gasBills));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        });
    }

    /**
     * Must run before setContentView so resources resolve in the saved language; the code falls
     * back to "ar" when nothing is saved.
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

    /**
     * Returns an empty list when nothing is saved, in which case every card stays visible.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences sp = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = sp.getStringSet("arr_priviliage", null);
        ArrayList<String> arr_names = new ArrayList<>();
        if (set != null) {
            arr_names = new ArrayList<String>(set);
        }
        return arr_names;
    }
}
