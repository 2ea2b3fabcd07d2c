/*
 * A date-range screen whose show click, when online, starts new_reports with the picked range
 * carried in the extras datefrom_new and dateto_new, which dateRangeIntent adds. Nothing is
 * fetched on this screen.
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.new_reports;

/**
 * Picks the date range of the operations report and opens new_reports with it.
 */
public class frg_new_report extends navigation_base {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate(inflater, container, R.layout.frg_date_range, R.string.new_report);
        view.findViewById(R.id.show_date_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    // These extra names differ from the datefrom and dateto that
                    // frg_report_process uses for showReports; each target activity has its own
                    // keys.
                    startActivity(dateRangeIntent(new_reports.class, "datefrom_new", "dateto_new"));
                }
            }
        });
        return view;
    }
}
