/*
 * Reads a title and a description and refuses to send when either is empty. Otherwise it builds a
 * request object with the agent id and token and gives it, the AddTicket URL and the ticket_opened
 * message to postStatus.
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarevel.tecnostar.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a support ticket with a title and a description, the two texts showTickets lists.
 */
public class frg_newTicket extends navigation_base {
    EditText title, description;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate(inflater, container, R.layout.frg_new_ticket, R.string.open_ticket);
        title = view.findViewById(R.id.ticket_title);
        description = view.findViewById(R.id.ticket_description);
        view.findViewById(R.id.send_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    // Only empty text is refused. A single space counts as filled and is sent.
                    if (title.getText().toString().isEmpty() || description.getText().toString().isEmpty()) {
                        toast(R.string.fill_all_f);
                    } else {
                        addTicket();
                    }
                }
            }
        });
        return view;
    }

    private void addTicket() {
        JSONObject object = new JSONObject();
        try {
            // The key spellings usid, tooken, Title and Des are part of the request format;
            // changing them changes what the endpoint receives.
            object.put("usid", userID);
            object.put("tooken", token);
            object.put("Title", title.getText().toString());
            object.put("Des", description.getText().toString());
        } catch (JSONException e) {
            Log.e("** err json", e.toString());
        }
        // postStatus receives the object even if a put above threw, in which case the object holds
        // only the keys added before it.
        postStatus("https://service-portal.example//api/servicesapi/AddTicket", object, R.string.ticket_opened);
    }
}
