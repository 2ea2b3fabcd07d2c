/*
 * Shows a deposits menu. The saved language is applied before the layout is inflated. Two cards
 * and the toolbar back arrow are then wired to open other screens. The language code read from the
 * "lang" preferences controls both the resource locale and which arrow icon the toolbar shows.
 * Each navigation starts its target with task-clearing flags, so the new screen is the only one
 * left on the back stack.
 */
package com.drarevel.tecnostar.activities.Deposits;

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

public class CategoryDeposits extends AppCompatActivity {

    CardView cardView_uploadRec , cardView_viewRec ;
    Toolbar toolbar ;
    Locale locale ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView. The layout is inflated with the configuration current at
        // that moment, so calling this later would leave the screen's strings in the previous
        // language.
        loadLanguage();

        setContentView(R.layout.activity_category_deposits);
        init();
        onclick();
    }

    private void init() {
        cardView_uploadRec = findViewById(R.id.upload_receipts) ;
        cardView_viewRec = findViewById(R.id.view_receipts) ;
        toolbar = findViewById(R.id.toolbar_cat_deposit) ;

        // Called last because it uses toolbar, which is only found above.
        assign();
    }

    private void assign() {
        // set back based on current language ( rtl or ltr )
        if (getLangCode().equals("en"))
            // arrow left
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            // arrow right
            toolbar.setNavigationIcon(R.drawable.right__arrow);

    }

    private void onclick() {

        // back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryDeposits.this, Home.class);
                // CLEAR_TASK together with NEW_TASK empties the current task before Home starts.
                // Pressing back from Home therefore cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // view deposits
        cardView_viewRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryDeposits.this, ViewReceipts.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // upload deposits
        cardView_uploadRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryDeposits.this, UploadReceipt.class) ;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }
    private void loadLanguage() {

        locale = new Locale(getLangCode());
        // Updates both the JVM default locale and the resources configuration. Only resources
        // loaded after this call use the new language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    // to load USER saved language
    private String getLangCode() {

        SharedPreferences langPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when nothing has been saved. A first run then gets Arabic resources
        // and the right-pointing arrow, since any code other than "en" selects it.
        String lang = langPreferences.getString("key_lang", "ar");
        return lang;
    }


}
