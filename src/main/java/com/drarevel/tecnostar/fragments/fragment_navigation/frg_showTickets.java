/*
 * Shows a date-range picker. When the button is pressed while online, it opens the showTickets
 * activity with the stored credentials and the two picked dates under the extras "datefrom" and
 * "dateto".
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.showTickets;

/**
 * Picks the date range of the tickets to view and opens showTickets with it.
 */
public class frg_showTickets extends navigation_base {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate(inflater, container, R.layout.frg_date_range, R.string.showTicket);
        view.findViewById(R.id.show_date_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    // The dates are read from the pickers at tap time, in the month-day-year form
                    // that navigation_base.date builds, so a change of date needs no separate
                    // save.
                    startActivity(dateRangeIntent(showTickets.class, "datefrom", "dateto"));
                }
            }
        });
        return view;
    }
}
