/*
 * Lists the notifications stored for the signed-in user, or an empty-state layout when there are
 * none. The user id comes from the "userinfo" preferences and is passed to DateBaseNotification,
 * whose rows are shown through adapter_notfy. The adapter calls back into moveNextPage when an
 * item is chosen, which opens NotificationDescription with that item's title and body. As in the
 * other screens, the stored language is applied before the layout inflates.
 */
package com.drarevel.tecnostar.activities.Notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.Notification.DateBaseNotification;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.adapter.adapter_notfy;

import java.util.Locale;

public class NotificationList extends AppCompatActivity implements adapter_notfy.interfaceNotification {
Toolbar toolbar;
RecyclerView recyclerNotification;
 SharedPreferences preferences;
 String userID;
 adapter_notfy adapter_notfy;
 DateBaseNotification dateBaseNotification;
 RelativeLayout layNoNotify,layProgress;
 CardView cardNotfy;
    Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_notification_list);
        init();
        onClick();
    }
    private void init() {
        toolbar = (Toolbar)findViewById(R.id.toolbarNotify);
        recyclerNotification = (RecyclerView)findViewById(R.id.recycleNotification);
        layNoNotify=(RelativeLayout)findViewById(R.id.layNoNotify);
        layProgress=(RelativeLayout)findViewById(R.id.layProgressNotify);
        cardNotfy=(CardView)findViewById(R.id.cardnotfy);
        assign();

    }
    private void assign() {
        //  لو اللغه انجليزي
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
        // Defaults to "0" when no user id was saved, and that value is still passed to the lookup
        // below.
        userID=preferences.getString("userid","0");

        dateBaseNotification = new DateBaseNotification(this);
        // A non-empty result shows the list and its card and hides the empty-state layout; zero
        // rows do the reverse, so only one of the two is visible afterwards.
        if(dateBaseNotification.getNotifications(userID).size()>0){
            // The adapter gets this activity as its listener, which is how item taps reach
            // moveNextPage.
            adapter_notfy = new adapter_notfy(dateBaseNotification.getNotifications(userID),this);
            recyclerNotification.setAdapter(adapter_notfy);
            recyclerNotification.setLayoutManager(new LinearLayoutManager(this));
            recyclerNotification.setVisibility(View.VISIBLE);
            layNoNotify.setVisibility(View.GONE);
            cardNotfy.setVisibility(View.VISIBLE);
        }else {
            recyclerNotification.setVisibility(View.GONE);
            layNoNotify.setVisibility(View.VISIBLE);
            cardNotfy.setVisibility(View.GONE);
        }
    }
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationList.this, Home.class);
                // Home starts in a fresh task, so back from Home does not return to this list.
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
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String codeLang = preferences.getString("key_lang", "ar");
        return codeLang;
    }

    /**
     * Passes the two strings under the keys NotificationDescription reads. CLEAR_TOP without
     * NEW_TASK only matters when a NotificationDescription is already in this task: the activities
     * above it are removed. Otherwise a new one is simply stacked on top of the list.
     */
    @Override
    public void moveNextPage(String title, String desc) {
        Intent intent = new Intent(this,NotificationDescription.class);
        intent.putExtra("titleNotification",title);
        intent.putExtra("descNotification",desc);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
