/*
 * Result shows the outcome of a payment and offers two ways on: Home, or paying the same service
 * again. onCreate applies the saved language before inflating, then init binds the views and
 * assign reads the extras, then onClick wires the buttons. The extras assign stores (keyR, type,
 * SpinnerPosition, typeTitle) are what the Again listener later rebuilds its intent from. Both the
 * Home button and the back key start Home in a cleared task.
 */
package com.drarevel.tecnostar.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.AirCharge.air_charge;
import com.drarevel.tecnostar.activities.ChargeCards.charge_cards;

import java.util.Locale;

/**
 * The screen shown after a payment. "keyR" names the service. "typeR" is an int for keyR "1"
 * (air_charge's "key") and "2" (charge_cards' "key_card", sent with "SpinnerPosition") and a
 * title String for the other services. For keyR "1", "2", "5", "6", "7" and "90" a button opens the same
 * service again with the extras it reads.
 */
public class Result extends AppCompatActivity {
    TextView txtService;
    Button btnHome, btnAgain;
    String keyR, typeTitle;
    int type, SpinnerPosition;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be set before setContentView so that the layout is inflated with that
        // language's strings.
        loadLanguage();
        setContentView(R.layout.activity_result);
        init();
        onClick();
    }

    private void init() {
        txtService = findViewById(R.id.txt_service_result);
        btnHome = findViewById(R.id.btn_home_result);
        btnAgain = findViewById(R.id.btn_again_result);
        // Runs after the lookups above because assign sets text and visibility on these views.
        assign();
    }

    private void assign() {
        keyR = getIntent().getStringExtra("keyR");
        // For keyR "2", for example, typeR and SpinnerPosition are read as ints and typeTitle
        // stays null, so the title view is hidden below.
        if ("1".equals(keyR) || "2".equals(keyR)) {
            type = getIntent().getIntExtra("typeR", 0);
            SpinnerPosition = getIntent().getIntExtra("SpinnerPosition", 0);
        } else {
            typeTitle = getIntent().getStringExtra("typeR");
        }
        if (typeTitle != null) {
            txtService.setText(typeTitle);
        } else {
            txtService.setVisibility(View.GONE);
        }
        // A keyR outside these six, or a missing one, hides Again, so the listener below only ever
        // runs with one of these keys.
        if (!("1".equals(keyR) || "2".equals(keyR) || "5".equals(keyR) || "6".equals(keyR) || "7".equals(keyR) || "90".equals(keyR))) {
            btnAgain.setVisibility(View.GONE);
        }
    }

    private void onClick() {
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        btnAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only "1" and "2" need their own screen; the remaining four keys all go to
                // Mobile_bills.
                if (keyR.equals("1")) {
                    intent = new Intent(Result.this, air_charge.class);
                    intent.putExtra("key", type);
                } else if (keyR.equals("2")) {
                    intent = new Intent(Result.this, charge_cards.class);
                    intent.putExtra("key_card", type);
                    intent.putExtra("SpinnerPosition", SpinnerPosition);
                } else {
                    // Mobile_bills opens the bill screen its keyType names ("5", "6", "7" or "90").
                    intent = new Intent(Result.this, Mobile_bills.class);
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", keyR);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the payment flow for Home rather than returning to the pay screen.
        goHome();
    }

    // Callers clear the task before opening this screen, so Home is started afresh.
    private void goHome() {
        Intent intent = new Intent(Result.this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void loadLanguage() {
        // The language code from the preferences becomes the default locale and the resources'
        // configuration.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences settings = getSharedPreferences("lang", MODE_PRIVATE);
        // With no saved choice, "ar" is used.
        return settings.getString("key_lang", "ar");
    }
}
