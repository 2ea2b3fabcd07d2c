/*
 * Shows a notifications list in a vertical RecyclerView, filled in onCreate with a single
 * notific_model built in code and handed, together with the activity, to the notific_controller
 * adapter. The toolbar's navigation arrow returns to Home.
 */
package com.drarevel.tecnostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.adapter.notific_controller;
import com.drarevel.tecnostar.model.notific_model;

import java.util.ArrayList;

public class Notifications extends AppCompatActivity {

    RecyclerView recyclerView;
    notific_controller notific_controller;
    ArrayList<notific_model> List;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        toolbar = findViewById(R.id.notifictoolbar);
        toolbar.setNavigationIcon(R.drawable.arrow16);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Notifications.this, Home.class);
                // CLEAR_TASK together with NEW_TASK wipes the whole task before Home starts, so
                // Back from Home does not come back here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        List = new ArrayList<>();

        // This is the only list entry, and its title and date strings are fixed in code, so the
        // adapter always receives exactly one item.
        notific_model notific_model = new notific_model();
        notific_model.setTitle("mnnjhjkk");
        notific_model.setDate("9/9/2002");

        List.add(notific_model);

        recyclerView = findViewById(R.id.notific_rec);

        notific_controller = new notific_controller(List, this);

        // Vertical and not reversed, so items appear top to bottom in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(notific_controller);


    }
}
