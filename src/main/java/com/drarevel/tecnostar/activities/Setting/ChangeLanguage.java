/*
 * Lets the user pick Arabic or English and stores "ar" or "en" under key_lang in the lang
 * preferences, the value the other settings screens read when they start. The screen first applies
 * the stored language, then pre-checks the matching radio button and picks the toolbar arrow from
 * the same code. Pressing done saves the checked option and restarts Home in a new task, so the
 * new locale is applied as screens are created again.
 */
package com.drarevel.tecnostar.activities.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;

import java.util.Locale;

public class ChangeLanguage extends AppCompatActivity {
    Toolbar toolbar;
    RadioButton arabic,english;
    Button done;
    RadioGroup radioGroup;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so this screen is inflated in the currently stored
        // language.
        loadLanguage();
        setContentView(R.layout.activity_change_language);

        // Same value getLangCode returns; a stored code other than "en" or "ar" leaves both radio
        // buttons as the layout defines them and sets no navigation icon.
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = sharedPreferences.getString("key_lang", "ar");

        toolbar = (Toolbar)findViewById(R.id.toolbar_chooseLang);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        arabic = (RadioButton)findViewById(R.id.lang_arabic);
        english = (RadioButton)findViewById(R.id.lang_english);
        done = (Button)findViewById(R.id.done_chang_lang);

        if(langCode.equals("en")){
            arabic.setChecked(false);
            english.setChecked(true);
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else if(langCode.equals("ar")){
            arabic.setChecked(true);
            english.setChecked(false);
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangeLanguage.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns -1 when nothing is checked; neither branch then saves, and Home is still
                // started with the old language.
                int choose = radioGroup.getCheckedRadioButtonId();
                if(choose == R.id.lang_english)
                {
                    saveLanguage("en");
                    // The confirmation text comes from resources still set to the previous
                    // language, because the new code only takes effect at the next loadLanguage
                    // call.
                    Toast.makeText(ChangeLanguage.this, getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                }
                else if(choose == R.id.lang_arabic)
                {
                    saveLanguage("ar");
                    Toast.makeText(ChangeLanguage.this, getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                }

                Intent intent = new Intent(ChangeLanguage.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so the
     * Home screen started right after already reads the new code.
     */
    private void saveLanguage(String code){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key_lang", code);
        editor.apply();
    }

    private void loadLanguage(){
        String lang_code = getLangCode();
        locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Returns "ar" until a language has been saved.
     */
    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = sharedPreferences.getString("key_lang", "ar");
        return langCode;
    }


}
