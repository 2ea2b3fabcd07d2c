package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.showReports;
import com.drarevel.tecnostar.model.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Operations by type: picks the date range and the type and opens showReports with them.
 * The type sent as typeID is the position in R.array.report_types: 0 all operations,
 * 1 payments (negative amounts), 2 commissions (positive amounts). resid is the agent whose
 * operations are listed, here the agent itself.
 */
public class frg_report_process extends navigation_base {
    Spinner spinner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate(inflater, container, R.layout.frg_report_process, R.string.processes_report);
        spinner = view.findViewById(R.id.spinner_report_type);
        spinner.setAdapter(new CustomSpinnerAdapter(getActivity(),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.report_types)))));
        view.findViewById(R.id.show_date_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    Intent intent = dateRangeIntent(showReports.class, "datefrom", "dateto");
                    intent.putExtra("typeID", (int) spinner.getSelectedItemId());
                    intent.putExtra("resid", userID);
                    startActivity(intent);
                }
            }
        });
        return view;
    }
}
