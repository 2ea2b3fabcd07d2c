/*
 * Shows the land-phone menu with two cards: a land-phone bill and a new land line, each opening
 * its own screen. onCreate applies the stored language before inflating the layout. init then
 * hides any card that the stored privilege list switches off and sets the arrow icon, and onClick
 * wires the toolbar and both cards. Every navigation from here starts its target in a fresh task,
 * so this screen is not left on the back stack.
 */
package com.drarevel.tecnostar.activities.LandPhone;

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

public class CategoryLandPhone extends AppCompatActivity {
    Locale locale;
    CardView lin_newLine, line_landPhone;
    Toolbar toolbar;
    progressDialog prefs;
    String Turn, serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with resources for the stored
        // language; otherwise the layout would be built under whatever locale was active before.
        loadLanguage();
        setContentView(R.layout.activity_category_land_phone);
        init();
        onClick();

    }

    private void init() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_cat_landPhone);
        lin_newLine = (CardView) findViewById(R.id.newLine);
        line_landPhone = (CardView) findViewById(R.id.LandPhoneBill);

        //  لو اللغه انجليزي
        if (getLangCode().equals("en")) {
            // English gets a left arrow; every other stored code, including the "ar" default,
            // falls to the right arrow below.
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        prefs = new progressDialog(this);


        // Each entry is a key whose digits name a service. The loop only ever hides cards, so the
        // unordered set it came from cannot change the outcome, and an empty list leaves both
        // cards as the layout defines them.
        ArrayList<String> arrayList = getListFromPreference();
        for (int i = 0; i < arrayList.size(); i++) {
            Turn = prefs.getString(arrayList.get(i));
            // Strips every non-digit, so a key such as "srv78" yields "78"; a key whose digits are
            // "178" matches neither branch.
            serviceID = arrayList.get(i).replaceAll("[^0-9]", "");

            if (serviceID.equals("1")) {
                // Only the exact string "false" hides a card; any other value leaves it as it was.
                if (Turn.equals("false")) {

                    line_landPhone.setVisibility(View.GONE);
                }
            } else if (serviceID.equals("78")) {
                if (Turn.equals("false")) {
                    lin_newLine.setVisibility(View.GONE);
                }
            }

        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(CategoryLandPhone.this, Home.class);
                // CLEAR_TASK together with NEW_TASK clears the current task before Home starts, so
                // back from Home does not return here; the two card handlers below use the same
                // flags.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        });

        // للإنتقال إلى صفحه جديد فاتورة التليفون الارضي
        line_landPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(CategoryLandPhone.this, Land_phone_bill.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        });
        //  للإنتقال إلى صفحه جديد فاتورة خط جديد ارضي
        lin_newLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(CategoryLandPhone.this, NewLineLand.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        });
    }

    //  تحميل و ضبط اللغه
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    //  الحصول على كود اللغه
    private String getLangCode() {
        // Reads "key_lang" from the "lang" preferences file, falling back to "ar" when nothing was
        // saved.
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String codeLang = preferences.getString("key_lang", "ar");
        return codeLang;
    }

    /**
     * Returns the "arr_priviliage" string set from "pref_privilage" as a list, or an empty list
     * when the set was never stored, so the loop in init never receives null.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences sharedPrefs = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> setString = sharedPrefs.getStringSet("arr_priviliage", null);
        ArrayList<String> stringArrayList = new ArrayList<String>();
        if (setString != null) {
            stringArrayList = new ArrayList<String>(setString);
        }

        return stringArrayList;
    }
}
