/*
 * Shows a menu of payment services as cards and hides the ones the user may not use. As on the
 * other screens, the stored language is applied before the layout is inflated. onClick wires every
 * card to the screen for its service. It then reads a stored set of privilege entries, takes a
 * numeric service ID from each one, and hides the matching card when the value prefs returns for
 * that entry is "false". Three cards open Financial_transaction and differ only in the extras they
 * pass; two others open MachineCharge with a type string.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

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

public class Financial_transactions_category extends AppCompatActivity {


    Toolbar toolbar;
    /**
     * Eight service cards, each matched to a service ID in the visibility loop in onClick.
     */
    CardView orange_mone, vodafone_cash, etislat_cash, activeOrangeMoney,payBankEgypt,machineAman,fawry,bTech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadLanguage();
        setContentView(R.layout.activity_financial_transactions_category);

        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_financial);
        orange_mone = findViewById(R.id.orange_mone);
        vodafone_cash = findViewById(R.id.vodafone_cash);
        etislat_cash = findViewById(R.id.etisalt_cash);
        activeOrangeMoney = findViewById(R.id.active_orangeMoney);
        payBankEgypt = findViewById(R.id.payBankEgypt);
        machineAman = findViewById(R.id.machineAman);
        fawry = findViewById(R.id.fawry);
        bTech = findViewById(R.id.bTech);


        // "en" gets a left arrow; any other code, including the default "ar", gets a right arrow
        // for right-to-left layouts.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Home as the root of a new task, clearing this screen from the back stack.
                Intent intent = new Intent(Financial_transactions_category.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        orange_mone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                // The keyFinancial and serviceID pair tells Financial_transaction which service to
                // handle; the IDs 73, 74 and 75 sent here are the same ones the loop below uses to
                // hide these cards.
                intent.putExtra("keyFinancial", "1");
                intent.putExtra("serviceID", "73");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        vodafone_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                intent.putExtra("keyFinancial", "2");
                intent.putExtra("serviceID", "74");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        etislat_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                intent.putExtra("keyFinancial", "3");
                intent.putExtra("serviceID", "75");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        activeOrangeMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, ActiveOrangeMoney.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        payBankEgypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, PayEgyptBank.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        fawry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, MachineCharge.class);
                // Unlike the other cards, no flags are added here, so this screen stays on the
                // back stack beneath MachineCharge.
                intent.putExtra("typeMachine", "fawry");
                startActivity(intent);
            }
        });

        machineAman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, MachineCharge.class);
                intent.putExtra("typeMachine", "aman");
                startActivity(intent);
            }
        });

        bTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, BTechBill.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Hide services whose stored privilege flag is "false"
        prefs = new progressDialog(this);
        // The privileges are read only after every listener is attached; if no set was stored the
        // list is empty and every card stays visible.
        ArrayList<String> arr = getListFromPreference();

        for (int i = 0; i < arr.size(); i++) {
            // Only the exact string "false" hides a card; any other stored value leaves it shown.
            Turn = prefs.getString(arr.get(i));
            // Every non-digit is removed, so an entry such as "srv75" gives "75"; digits scattered
            // through an entry join into one longer ID that matches no branch.
            serviceID = arr.get(i).replaceAll("[^0-9]", "");

            // IDs 73 to 75 match the extras sent by the first three listeners, 79 and 77 cover the
            // two cards that open their own screens, and 164, 204 and 236 cover the two machine
            // cards and the bill card; any other ID is ignored.
            if (serviceID.equals("73")&&Turn.equals("false")){
                orange_mone.setVisibility(View.GONE);

            }else if (serviceID.equals("74")&&Turn.equals("false")){
                vodafone_cash.setVisibility(View.GONE);

            }else if (serviceID.equals("75")&&Turn.equals("false")){
                etislat_cash.setVisibility(View.GONE);

            }else  if (serviceID.equals("79")&&Turn.equals("false")){
                payBankEgypt.setVisibility(View.GONE);

            } else   if (serviceID.equals("77")&&Turn.equals("false")){
                activeOrangeMoney.setVisibility(View.GONE);

            } else  if (serviceID.equals("164")&&Turn.equals("false")){
                fawry.setVisibility(View.GONE);

            }else if (serviceID.equals("204")&&Turn.equals("false")){
                machineAman.setVisibility(View.GONE);

            }else if (serviceID.equals("236")&&Turn.equals("false")){
                bTech.setVisibility(View.GONE);

            }

        }

    }

    /**
     * Hold the current loop step's values and keep the last entry's values after the loop ends.
     */
    String Turn,serviceID;
    progressDialog prefs;

    Locale locale;

    /**
     * Must run before setContentView in onCreate so the layout inflates in the stored language.
     */
    private void loadLanguage() {
        String lang = getLangCode();
        locale = new Locale(lang);// Constructs a Locale using the specified language.
        Locale.setDefault(locale);//will be used by default
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences shared_pref = getSharedPreferences("lang", MODE_PRIVATE);
        String lang = shared_pref.getString("key_lang", "ar");
        return lang;
    }


    /**
     * getStringSet returns null when nothing is stored, which gives an empty list; the set has no
     * fixed order, so neither does the list, and copying it means changes to the list leave the
     * stored set untouched.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> add = sharedPreferences.getStringSet("arr_priviliage", null);
        ArrayList<String> arr = new ArrayList<>();

        if (add != null) {
            arr = new ArrayList<>(add);
        }

        return arr;
    }
}
