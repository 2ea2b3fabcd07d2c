/*
 * Shows two tappable entries that each open Broker_announcement, telling it which one was chosen
 * through the "key_broker" extra (1 or 2). The toolbar arrow goes back to Home. The saved language
 * is applied before the layout is inflated. Then each entry is hidden when the stored privilege
 * set marks its service ID as "false". Each privilege entry yields two values: its digits give a
 * service ID, and the string p.getString returns for it gives the on/off value.
 */
package com.drarevel.tecnostar.activities.Advertisment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class Broker extends AppCompatActivity {
    Toolbar toolbar;
    TextView broker_alex_only,broker_announcement;
    Locale locale;
    String serviceID, Turn;
    progressDialog p;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the resources of the saved
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_broker);
        toolbar = findViewById(R.id.inter_billstoolbar);
        toolbar.setNavigationIcon(R.drawable.left__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Broker.this,Home.class);
                // NEW_TASK together with CLEAR_TASK empties the current task first, so Home
                // becomes the only activity and Back from it does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);} else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);}
            broker_announcement=findViewById(R.id.announcement);
            broker_alex_only=findViewById(R.id.broker_alex_only);
            broker_alex_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(Broker.this,Broker_announcement.class);
                    intent.putExtra("key_broker",1);
                    startActivity(intent);
                }
            });
            broker_announcement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(Broker.this,Broker_announcement.class);
                    intent.putExtra("key_broker",2);
                    startActivity(intent);
                }
            });
            p =new progressDialog(this);
            ArrayList<String> arrayList = getListFromPreference();
            for (int i = 0; i < arrayList.size(); i++) {
                Turn = p.getString(arrayList.get(i));
                // Keeps only the digits of the entry, so an entry such as "a23b" gives "23", which
                // is then compared as a String.
                serviceID = arrayList.get(i).replaceAll("[^0-9]", "");
                // ID 23 hides the first entry and ID 24 the second. Any other ID, or any value
                // other than "false", leaves the views as they are. Nothing here makes a hidden
                // view visible again.
                if(serviceID.equals("23")&&Turn.equals("false")){
                broker_alex_only.setVisibility(View.GONE); }
                else if(serviceID.equals("24")&&Turn.equals("false")){
                    broker_announcement.setVisibility(View.GONE);
                }
            }

        }
    /**
     * Sets both the JVM default locale and the resource configuration, so strings and layouts
     * loaded afterwards follow the saved language code.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");
    }
    /**
     * Returns an empty list when no privilege set is stored, so callers can loop without a null
     * check. The list order follows the set's iteration order, which has no fixed order.
     */
    public ArrayList<String> getListFromPreference() {
        ArrayList<String> arrayList;
        SharedPreferences prefs = getSharedPreferences("pref_privilage", 0);
        Set<String> set = prefs.getStringSet("arr_priviliage", null);
        arrayList = new ArrayList<>();
        if (set != null) {
            //Set to ArrayList
            arrayList = new ArrayList<>(set);
        }
        return arrayList;
    }
}
