/*
 * Lets the user choose a Bluetooth or a wireless printer and stores "bluetooth" or "wireless"
 * under printerType in the printer_shared preferences, with "wireless" assumed when nothing is
 * saved. init binds the views, sets the toolbar arrow from the stored language code and pre-checks
 * the stored printer type. onCreate then wires the back and done buttons, and both restart Home in
 * a new task that replaces the current one.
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

public class ChangePrinter extends AppCompatActivity {
    Toolbar toolbar;
    RadioButton bluetooth,wireless;
    Button done;
    RadioGroup radioGroup;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_printer);

        // Must run before the listeners are attached, since it assigns toolbar and done; attaching
        // first would throw NullPointerException.
        init();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePrinter.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no option checked the id is -1, nothing is saved and the previously stored
                // type stays in place.
                int choose = radioGroup.getCheckedRadioButtonId();
                if(choose == R.id.bluetooth_printer)
                {
                    savePrinterType("bluetooth");
                    Toast.makeText(ChangePrinter.this, getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                }
                else if(choose == R.id.wirless_printer)
                {
                    savePrinterType("wireless");
                    Toast.makeText(ChangePrinter.this, getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                }

                Intent intent = new Intent(ChangePrinter.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_chooseprinter);
        done = (Button) findViewById(R.id.done_choosePrinter);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroupPrinter);
        bluetooth = (RadioButton) findViewById(R.id.bluetooth_printer);
        wireless = (RadioButton) findViewById(R.id.wirless_printer);

        // Only "en" and "ar" set an icon; any other stored code leaves the toolbar without a
        // navigation button.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Same file and key that savePrinterType writes; the "wireless" default makes the wireless
        // option checked on first launch.
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        String typeOfPrinter = sharedPreferences.getString("printerType", "wireless");

        // An unrecognised stored value checks neither button.
        if (typeOfPrinter.equals("bluetooth")) {
            bluetooth.setChecked(true);
            wireless.setChecked(false);
        } else if (typeOfPrinter.equals("wireless")) {
            wireless.setChecked(true);
            bluetooth.setChecked(false);
        }
    }

    /**
     * apply updates the in-memory preferences immediately, so reads later in this process see the
     * new type even though the disk write finishes in the background.
     */
    private void savePrinterType(String code){
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("printerType", code);
        editor.apply();
    }

    /**
     * Same locale setup as the other settings screens: builds a Locale from the stored code and
     * pushes it into the default locale and the resources configuration.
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
     * Returns "ar" until a language has been saved.
     */
    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = sharedPreferences.getString("key_lang", "ar");
        return langCode;
    }


}
