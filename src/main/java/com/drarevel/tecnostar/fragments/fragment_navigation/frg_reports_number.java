package com.drarevel.tecnostar.fragments.fragment_navigation;

import com.drarevel.tecnostar.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The day report: every operation of the picked day, from the same AgentsReport endpoint as
 * showReports with the day as both ends of the range, all types, the agent's own operations.
 */
public class frg_reports_number extends day_report_base {

    @Override
    int title() {
        return R.string.report_day;
    }

    @Override
    String url() {
        return "https://service-portal.example//api/servicesapi/AgentsReport";
    }

    @Override
    JSONObject body(String day) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Id", userID);
        object.put("tooken", token);
        object.put("from", day);
        object.put("to", day);
        object.put("tybe", 0);
        object.put("resid", userID);
        return object;
    }
}
