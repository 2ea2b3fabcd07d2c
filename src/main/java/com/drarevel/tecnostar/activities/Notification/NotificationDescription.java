/*
 * Displays one notification's title and body, both taken from the launching intent, under a
 * toolbar whose arrow direction follows the stored language. The language is applied before the
 * layout inflates. The back arrow opens Home in a fresh task instead of returning to the list that
 * opened this screen.
 */
package com.drarevel.tecnostar.activities.Notification;

import android.content.Context;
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

import java.util.Locale;

public class NotificationDescription extends AppCompatActivity {
Toolbar toolbar;
TextView textView_desc, textView_title;
String title, desc;
 Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_notification_description);
        init();
        onClick();
    }
    private void init() {
        textView_desc = (TextView)findViewById(R.id.descNotification);
        textView_title = (TextView)findViewById(R.id.titleNotification);
        toolbar = (Toolbar)findViewById(R.id.toolbarNotification) ;
        assign();

    }
    private void assign() {
        // These extra keys must match the ones NotificationList.moveNextPage puts on the intent;
        // with a mismatched key the sent text never reaches the views.
        title = getIntent().getStringExtra("titleNotification");
        desc =getIntent().getStringExtra("descNotification");
        textView_title.setText(title);
        textView_desc.setText(desc);

        //  لو اللغه انجليزي
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationDescription.this,Home.class);
                // Clearing the task means back from Home reaches neither this screen nor the
                // notification list beneath it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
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
        // Falls back to "ar" when no language was saved, so the right arrow and Arabic resources
        // are the default.
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String codeLang = preferences.getString("key_lang", "ar");
        return codeLang;
    }
}
