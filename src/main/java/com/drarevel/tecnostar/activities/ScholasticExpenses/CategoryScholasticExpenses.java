/*
 * Shows the scholastic expenses category screen, with one card that opens InquiryExpenses and a
 * toolbar back arrow to Home. onCreate applies the stored language before inflating the layout.
 * Then init() binds the views, and assign() picks the arrow direction and hides the card when the
 * privilege list marks service 217 as "false". onClick() attaches the navigation and card
 * listeners only after init() has bound the views.
 */
package com.drarevel.tecnostar.activities.ScholasticExpenses;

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

public class CategoryScholasticExpenses extends AppCompatActivity {
    CardView cardScholastic;
    Toolbar toolbar;
    Locale locale;
    /**
     * Turn and serviceID are scratch values for the privilege entry being checked in assign().
     */
    String Turn;
    com.drarevel.tecnostar.model.progressDialog progressDialog;
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_scholastic_expenses);
        init();
        onClick();
    }

    private void init() {
        cardScholastic=findViewById(R.id.TheMinistryofEducation);
        toolbar=findViewById(R.id.toolbar_expenses);
        assign();
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        progressDialog = new progressDialog(this);
        ArrayList<String> arr = getListFromPreference();
        // Each privilege entry keeps only its digits as the service id; "x217" gives "217".
        // Combined with a "false" value, this hides the card, so the user cannot reach the inquiry
        // screen from here.
        for (int i = 0; i < arr.size(); i++) {
            Turn = com.drarevel.tecnostar.model.progressDialog.getString( arr.get(i));
            serviceID = arr.get(i).replaceAll("[^0-9]","");
            if (serviceID.equals("217")&&Turn.equals("false"))
            {
                cardScholastic.setVisibility(View.GONE);
            }
        }
    }
    public ArrayList<String> getListFromPreference() {
        SharedPreferences prefs = getSharedPreferences(
                "pref_privilage", MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("arr_priviliage", null);
        ArrayList<String> listPlayers = new ArrayList<String>();
        if (set != null) {
            return new ArrayList<String>(set);
        }
        return listPlayers;
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to an existing Home in the back stack, finishing the screens above it
                // rather than stacking a new copy.
                Intent intent = new Intent(CategoryScholasticExpenses.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // Opens the inquiry screen, reusing an existing instance in the back stack if there is
        // one.
        cardScholastic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryScholasticExpenses.this, InquiryExpenses.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }
    /**
     * Runs before setContentView so resources load in the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang",MODE_PRIVATE) ;
        // Falls back to "ar" when no language has been saved.
        String LangCode = sharedPreferences.getString("key_lang","ar") ;
        return LangCode ;
    }
}
