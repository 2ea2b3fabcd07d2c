package com.drarevel.tecnostar.fragments.fragment_navigation;

import com.drarevel.tecnostar.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's credit movements of the picked day: time, amount, balance after and what moved it.
 */
public class frg_daily_credit extends day_report_base {

    @Override
    int title() {
        return R.string.dailyCredit;
    }

    @Override
    String url() {
        return "https://service-portal.example//api/servicesapi/DailyCredit";
    }

    @Override
    JSONObject body(String day) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Id", userID);
        object.put("tooken", token);
        object.put("date", day);
        return object;
    }
}
