/*
 * Shows the insurance providers as cards and opens the inquiry screen for the one that is tapped.
 * onCreate applies the stored language before inflating the layout, then finds the views, sets the
 * toolbar arrow and hides the card when the stored privilege list marks it off. The privilege list
 * is read from the "pref_privilage" preferences. The stored language code comes from the "lang"
 * preferences and defaults to "ar". Both the toolbar and the card start their target with a
 * cleared task.
 */
package com.drarevel.tecnostar.activities.Insurances;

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

public class CategoryInsurances extends AppCompatActivity {


    Toolbar toolbar;
    CardView cardAlinaz;

    progressDialog progressDialog;

    /**
     * Hold values from the last privilege entry examined in assign; nothing else reads them.
     */
    String Turn;
    String serviceID;

    Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with resources for the stored
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_category_insurances);
        init();
        onClick();
    }

    private void init(){
        cardAlinaz = findViewById(R.id.InsurancesAllianz);
        toolbar = findViewById(R.id.toolbar_insurances);
        assign();
    }

    private void assign() {

        // Only "en" gets the left arrow; every other code, including the "ar" default, gets the
        // right arrow for a right-to-left layout.
        if (getLangCode().equals("en")) toolbar.setNavigationIcon(R.drawable.left__arrow);
        else toolbar.setNavigationIcon(R.drawable.right__arrow);
        progressDialog = new progressDialog(this);

        // An empty list, when no privileges are stored, leaves the card visible.
        ArrayList<String> stringArrayList = getListFromPreference();
        for (int i =0; i < stringArrayList.size(); i++){
            Turn = progressDialog.getString(stringArrayList.get(i));
            String IDServices = stringArrayList.get(i);
            // Strips every non-digit, so an entry such as "srv220" yields "220" for the comparison
            // below.
            serviceID = IDServices.replaceAll("[^0-9]", "");
            // Once hidden the card stays hidden, since no later entry in the loop sets it visible
            // again.
            if(serviceID.equals("220")&& Turn.equals("false"))cardAlinaz.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the stored string set into a new list, or returns an empty list when the key is
     * absent; the order follows the set's iteration and is not fixed.
     */
    public  ArrayList < String > getListFromPreference(){
        SharedPreferences sharedPreferences = this.getSharedPreferences("pref_privilage",MODE_PRIVATE);
        Set<String>set= sharedPreferences.getStringSet("arr_priviliage", null);
        ArrayList<String> ListFromPreference = new ArrayList<> ();
        if(set!=null)
            ListFromPreference = new ArrayList<> (set);
        return ListFromPreference;
    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryInsurances.this, Home.class);
                // CLEAR_TASK with NEW_TASK empties the current task, so Home becomes its only
                // activity and Back will not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        cardAlinaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                // The provider's display name is passed on; InquiryInsurances shows it as its
                // title and forwards it to the payment screen.
                intent.putExtra("InsurancesName",getResources().getString(R.string.InsurancesAllianz));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration , getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences pref = getSharedPreferences("lang", MODE_PRIVATE);
        String langCode = pref.getString("key_lang", "ar");
        return langCode;
    }
}
