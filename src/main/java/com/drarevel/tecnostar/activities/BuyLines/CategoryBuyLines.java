/*
 * Entry screen for buying a line: each of four cards opens BuyLines with a different carrier key
 * in the "key_card" extra, which BuyLines appends to its lines request. The screen applies the
 * saved language before inflating and picks the back arrow's direction from it. Back leads to Home
 * as the root of a fresh task.
 */
package com.drarevel.tecnostar.activities.BuyLines;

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

import java.util.Locale;

public class CategoryBuyLines extends AppCompatActivity {
    private CardView card_vod, card_orange, card_etislat, card_we;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with the chosen locale.
        loadLanguage();
        setContentView(R.layout.activity_category_buy_lines);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_buyLines);
        card_vod = findViewById(R.id.card_vod);
        card_orange = findViewById(R.id.card_orange);
        card_etislat = findViewById(R.id.card_etislat);
        card_we = findViewById(R.id.card_we);
        assign();
    }

    private void assign() {
        // "en" gets a left arrow; every other code, including the "ar" default, gets a right one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TASK with NEW_TASK makes Home the root of a new task, dropping this screen
                // and everything above it.
                Intent intent = new Intent(CategoryBuyLines.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                CategoryBuyLines.this.startActivity(intent);
            }
        });

        card_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Card launches use no flags, so this screen stays underneath. BuyLines' own back
                // button returns by creating a fresh copy of it in a new task.
                Intent intent = new Intent(CategoryBuyLines.this, BuyLines.class);
                // The extra's string is the only thing that differs between the four cards, and
                // BuyLines puts it unchanged into its request path.
                intent.putExtra("key_card", "vodafone");
                startActivity(intent);
            }
        });

        card_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryBuyLines.this, BuyLines.class);
                intent.putExtra("key_card", "orange");
                startActivity(intent);
            }
        });

        card_etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryBuyLines.this, BuyLines.class);
                intent.putExtra("key_card", "etisalat");
                startActivity(intent);
            }
        });

        card_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryBuyLines.this, BuyLines.class);
                intent.putExtra("key_card", "we");
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        //Load Language
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        String lang = sharedPreferences.getString("key_lang", "ar");
        return lang;
    }
}
