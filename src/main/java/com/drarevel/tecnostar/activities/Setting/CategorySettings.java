/*
 * Shows the settings menu: before inflating its layout it applies the language stored under
 * key_lang in the lang preferences, which is Arabic when nothing is saved, then binds the toolbar
 * and three cards. The stored code also picks the toolbar arrow. Each card and the toolbar back
 * button start another screen with flags that clear the current task, so this screen is not left
 * on the back stack behind them.
 */
package com.drarevel.tecnostar.activities.Setting;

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

import java.util.Locale;

public class CategorySettings extends AppCompatActivity {
    CardView cardView_printer,cardView_language,cardView_profileUser;
    Toolbar toolbar;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView so the layout is inflated with the stored locale's
        // resources; run after inflation, the visible strings would keep the previous language.
        loadLanguage();
        setContentView(R.layout.activity_settings);
        init();
        onclick();

    }

    private void init()
    {
        cardView_printer = (CardView)findViewById(R.id.settingPrinter);
        cardView_language = (CardView)findViewById(R.id.SettingLanguage);
        toolbar =(Toolbar) findViewById(R.id.toolbar_cat_seller);
        cardView_profileUser = (CardView) findViewById(R.id.profileUser);
        assign();
    }

    private void assign()
    {
        // Any code other than "en", including the default "ar", gets the right-pointing arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onclick()
    {
        // Back navigation starts Home in a fresh task instead of finishing, so pressing back from
        // Home does not return here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToHome = new Intent(CategorySettings.this, Home.class);
                goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToHome);
            }
        });

        cardView_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToLang = new Intent(CategorySettings.this, ChangeLanguage.class);
                goToLang.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToLang);
            }
        });

        cardView_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToPrinter = new Intent(CategorySettings.this, ChangePrinter.class);
                goToPrinter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToPrinter);
            }
        });

        cardView_profileUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToPrinter = new Intent(CategorySettings.this, ProfileUser.class);
                goToPrinter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToPrinter);
            }
        });
    }

    /**
     * Builds a Locale from the stored code, for example "en" gives new Locale("en"), and pushes it
     * into both the process-wide default locale and this context's resources, so later getString
     * calls resolve strings for that language.
     */
    private void loadLanguage(){
        String lang_code = getLangCode();
        locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Reads the preference that ChangeLanguage writes; returns "ar" until a choice has been saved.
     */
    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = sharedPreferences.getString("key_lang", "ar");
        return langCode;
    }

}
