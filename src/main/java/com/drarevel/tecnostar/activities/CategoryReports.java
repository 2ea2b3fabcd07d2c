/*
 * Shows four report cards after applying the language saved in the "lang" preferences; each card
 * opens Navigation_List with a different value under extra "k". onCreate sets the locale before
 * inflating the layout, then binds views, picks the toolbar arrow by language and wires the
 * listeners, and the toolbar returns to Home in a fresh task.
 */
package com.drarevel.tecnostar.activities;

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

import java.util.Locale;

public class CategoryReports extends AppCompatActivity {

    Toolbar toolbar;

    CardView cardView_commission, cardView_daily, cardView_reports,
             cardView_search;

    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so inflated resources follow the saved language, for example
        // "en" or the default "ar".
        loadLanguage();
        setContentView(R.layout.activity_category_reports);

        init();
        onclick();

    }

    private void init() {

        cardView_commission = findViewById(R.id.collected_commission);
        cardView_daily = findViewById(R.id.dailyCredit);
        cardView_reports = findViewById(R.id.new_report);
        cardView_search = findViewById(R.id.report_day);

        toolbar = findViewById(R.id.toolbar_cat_reports);

        assign();
    }

    private void assign() {

        // Only "en" gets left__arrow; every other code gets right__arrow.
        if (getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }
        else
        {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryReports.this, Home.class);
                // CLEAR_TASK plus NEW_TASK discards this task's stack before Home starts, so back
                // from Home does not come back here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        cardView_commission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CategoryReports.this,Navigation_List.class);
                // The four cards share extra key "k" and differ only in its value: "collectedCom",
                // "dailyCredit", "newReports" and "reportDay".
                intent.putExtra("k","collectedCom");
                startActivity(intent);            }
        });

        cardView_daily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CategoryReports.this,Navigation_List.class);
                intent.putExtra("k","dailyCredit");
                startActivity(intent);
            }
        });


        cardView_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CategoryReports.this,Navigation_List.class);
                intent.putExtra("k","newReports");
                startActivity(intent);
            }
        });

        cardView_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CategoryReports.this,Navigation_List.class);
                intent.putExtra("k","reportDay");
                startActivity(intent);
            }
        });
    }

    private void loadLanguage()
    {
        // Sets both the JVM default locale and the resources configuration, so formatting and
        // resource lookups agree on the language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode()
    {
        // Falls back to "ar" when key_lang has never been written to the "lang" preferences.
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String languageCode = prefs.getString("key_lang", "ar");
        return languageCode;
    }

}
