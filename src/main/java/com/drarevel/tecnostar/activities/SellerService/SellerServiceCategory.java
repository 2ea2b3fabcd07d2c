/*
 * Menu screen for seller services, offering three cards for agent credit, credit transfer and
 * creating a new center. It applies the stored language before inflating its layout. Each card
 * starts its target screen as the root of a new task, and the toolbar's back action returns to
 * Home the same way.
 */
package com.drarevel.tecnostar.activities.SellerService;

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

public class SellerServiceCategory extends AppCompatActivity {

    CardView cardView_convertCredit,cardView_creditAgent,cardView_newCenter;
    Locale locale;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout resolves its strings with the
        // updated configuration.
        loadLanguage();
        setContentView(R.layout.activity_seller_service);

        init();
        onclick();
    }

    private void init() {

        cardView_convertCredit = findViewById(R.id.creditConvert);
        cardView_creditAgent = findViewById(R.id.agentCredit);
        cardView_newCenter=findViewById(R.id.newCenter);
        toolbar=findViewById(R.id.toolbar_cat_seller);
        // The views must already be looked up, because assign() sets the icon on the toolbar.
        assign();
    }

    private void assign() {

        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }else {

            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onclick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SellerServiceCategory.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        cardView_creditAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SellerServiceCategory.this, CreditAgents.class);
                // NEW_TASK with CLEAR_TASK wipes the current task, so Back from the target screen
                // does not return to this menu.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        cardView_convertCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SellerServiceCategory.this, CreditTransfer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardView_newCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SellerServiceCategory.this, CreateNewCenter.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Only CreateNewCenter receives this extra, telling it which kind of operation to
                // run.
                intent.putExtra("typeOp","inSystem");
                startActivity(intent);

            }
        });

    }

    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    /**
     * Returns "ar" when no language has been saved.
     */
    private String getLangCode() {

        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String langcode = preferences.getString("key_lang", "ar");
        return langcode;
    }
}
