/*
 * Shows a set of internet-bill service cards and sends each tap to an inquiry screen. onCreate
 * applies the saved locale before inflating the layout. init then binds the views and starts a
 * credit lookup. Next, a loop over the stored privilege keys hides each card whose service is
 * switched off, and onclick attaches the listeners last. Each key's on/off flag is read through
 * progress.getString. Most cards open Internet_bills_inquire with the card's localized name in the
 * "title" extra, while a few cards open their own screens.
 */
package com.drarevel.tecnostar.activities.InternetBills;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.InternetBills.UpDown.UpDownStep1;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class Internet_bills_categories extends AppCompatActivity {
   /**
    * One card per service, all bound in init; a card stays visible unless the privilege loop in
    * onCreate sets it to GONE.
    */
   CardView etisalat,tedata,link,etislat_kh,tedata_dis,dis_rangeDsl,norDsl,disNorDsl,
   upDown,vodDsl,newWe,alfagr,manualNewWe;
    SharedPreferences preferences;
    String userID;
    String token;
    String credit;
    /**
     * Flag string of the privilege key currently being examined; only the exact text "false" hides
     * a card, so "true" or any other value leaves it shown.
     */
    String Turn;
    api obj_api;
    TextView t_credit;
    progressDialog progress;
    /**
     * Digits of the current privilege key, matched against the fixed ids in the onCreate branches.
     */
    String serviceID;
    Locale locale;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and its strings are resolved in the saved
        // language.
        loadLanguage();
        setContentView(R.layout.activity_internet_bills);
        init();
        // An empty list when no privilege set has been saved, in which case the loop does nothing
        // and every card stays visible.
        ArrayList<String> service =getListFromPreference();
        for (int i=0;i<service.size();i++) {
            Turn = progress.getString(service.get(i));
            // Strips every non-digit character, so a key such as "s36" becomes "36"; a key with no
            // digits becomes "" and matches no branch.
            serviceID = service.get(i).replaceAll("[^0-9]","");
            // Each key can hide at most one card, and ids that match no branch change nothing;
            // since every branch touches a different card, the order of keys from the set does not
            // matter.
            if (serviceID.equals("36")&&Turn.equals("false")){
                etisalat.setVisibility(View.GONE);
            }
            else if (serviceID.equals("8")&&Turn.equals("false")){
                link.setVisibility(View.GONE);
            }
            else if (serviceID.equals("3")&&Turn.equals("false")){
                tedata.setVisibility(View.GONE);
            }
            else if (serviceID.equals("2")&&Turn.equals("false")){
                etislat_kh.setVisibility(View.GONE);
            }
            else if (serviceID.equals("33")&&Turn.equals("false")){
                tedata_dis.setVisibility(View.GONE);
            }
            else if (serviceID.equals("31")&&Turn.equals("false")){
                dis_rangeDsl.setVisibility(View.GONE);
            }
            else if (serviceID.equals("125")&&Turn.equals("false")){
                disNorDsl.setVisibility(View.GONE);
            }
            else if (serviceID.equals("126")&&Turn.equals("false")){
                norDsl.setVisibility(View.GONE);
            }
            else if (serviceID.equals("129")&&Turn.equals("false")){
                vodDsl.setVisibility(View.GONE);
            }
            else if (serviceID.equals("34")&&Turn.equals("false")){
                upDown.setVisibility(View.GONE);
                // Logs the flag only for this id.
                Log.e("** Turn",Turn);
            }
            else if(serviceID.equals("195")&&Turn.equals("false")){
                newWe.setVisibility(View.GONE);
            }
            else if (serviceID.equals("211")&&Turn.equals("false")){
                alfagr.setVisibility(View.GONE);
            }
            else if(serviceID.equals("196")&& Turn.equals("false")){
                manualNewWe.setVisibility(View.GONE);
            }


        }


       // Listeners are attached after the loop, so hidden cards get them too but cannot be tapped
       // while GONE.
       onclick();
    }

    private void init() {
        obj_api = new api(this);
        toolbar=findViewById(R.id.inter_billstoolbar);
        progress=new progressDialog(this);
        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
         etisalat=(CardView) findViewById(R.id.etisalat);
         tedata=(CardView)findViewById(R.id.tedata);
         link=(CardView)findViewById(R.id.link);
         etislat_kh=(CardView)findViewById(R.id.etisalat_kh);
         tedata_dis=(CardView) findViewById(R.id.tedata_dis);
         dis_rangeDsl=(CardView)findViewById(R.id.disOrangeDsl);
         norDsl=(CardView)findViewById(R.id.norDsl);
         disNorDsl=(CardView)findViewById(R.id.disNorDsl);
         upDown=(CardView)findViewById(R.id.upgradeDown);
         vodDsl=(CardView)findViewById(R.id.vodDsl);
         newWe=(CardView)findViewById(R.id.newWe);
         alfagr=(CardView)findViewById(R.id.alfagr);
         manualNewWe=(CardView)findViewById(R.id.manualNewWe);
        t_credit=(TextView)findViewById(R.id.creditUser_c);
        // Credentials come from the "userinfo" file, with "0" for any missing entry.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        // Overwrites the stored credit with whatever obj_api.getCredit returns; t_credit is passed
        // to that call as well.
        credit = obj_api.getCredit(userID, token,t_credit);


    }


    /**
     * Dereferences every card field and the toolbar, so it must run after init has bound them.
     */
    public void onclick(){
        etisalat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                // The same Intent-plus-Bundle pattern repeats for most cards, with only the string
                // resource for "title" changing.
                b.putString("title", getResources().getString(R.string.etisalat));
                intent.putExtras(b);
                startActivity(intent);

            }
        });
        tedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.tedata));
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.linkdotnet));
                intent.putExtras(b);
                startActivity(intent);
            }
        }); etislat_kh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.etislat_kh));
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        tedata_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.tedata_dis));
                intent.putExtras(b);
                startActivity(intent);

            }
        });
        dis_rangeDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike most cards, this one opens a separate inquiry activity. It starts that
                // activity in a fresh task that clears the current one, so Back from there does
                // not return to this list.
                Intent intent = new Intent(Internet_bills_categories.this, InquiryOrangeDSL.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Uses putExtra directly rather than a Bundle, but with the same "title" key.
                intent.putExtra("title",getResources().getString(R.string.orangeDsl));
                startActivity(intent);

            }
        });
        norDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.adsl_nor));
                intent.putExtras(b);
                startActivity(intent);

            }
        });
        disNorDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.distrubutor_nor));
                intent.putExtras(b);
                startActivity(intent);

            }
        });
        upDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upgrade/downgrade flow starts without any extras.
                Intent intent = new Intent(Internet_bills_categories.this, UpDownStep1.class);
                startActivity(intent);

            }
        });
        vodDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A separate inquiry activity, opened with a "title" extra and no task flags.
                Intent intent = new Intent(Internet_bills_categories.this, InquiryVodafoneDsl.class);
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.vodDsl));
                intent.putExtras(b);
                startActivity(intent);

            }
        });
       toolbar.setNavigationOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(Internet_bills_categories.this, Home.class);
               // Opens Home as the root of a new task, discarding this screen and anything under
               // it instead of just finishing.
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
           }
       });

       newWe.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
               Bundle b = new Bundle();
               b.putString("title", getResources().getString(R.string.newWe));
               intent.putExtras(b);
               startActivity(intent);
           }
       });

       alfagr.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
               Bundle b = new Bundle();
               b.putString("title", getResources().getString(R.string.alfager));
               intent.putExtras(b);
               startActivity(intent);
           }
       });

       manualNewWe.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
               Bundle b = new Bundle();
               b.putString("title", getResources().getString(R.string.manualNewWe));
               intent.putExtras(b);
               startActivity(intent);
           }
       });

    }

    /**
     * Sets both the JVM default locale and the resources configuration, so later resource lookups
     * in this activity use the chosen language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Shared with UpDownStep1, which reads the same "lang"/"key_lang" entry.
     */
    private String getLangCode() {    // language the user chose last, Arabic by default
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String lang = preferences.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Copies the saved string set into a list; the set gives no order, so the list order is
     * unspecified.
     */
    public ArrayList<String> getListFromPreference(){
        SharedPreferences preferences = getSharedPreferences("pref_privilage",MODE_PRIVATE);
        // A null default lets a missing set be told apart and replaced by the empty list.
        Set<String> list = preferences.getStringSet("arr_priviliage",null);
        ArrayList<String>converter = new ArrayList<>();
        if (list!=null){
            converter = new ArrayList<>(list);
        }
        return converter;
    }
}
