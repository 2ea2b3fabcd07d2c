/*
 * Shared base for single-day reports. Subclasses give the title, endpoint and request object. The
 * show click checks connectivity, opens the progress dialog and posts a one-element JSON array
 * built from the picked date. On any reply the dialog is hidden; the reply is either treated as a
 * lost session and logs out, or parsed with Gson into Report rows for adapter_reportDay. Request
 * errors go to errorListener().
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.adapter.adapter_reportDay;
import com.drarevel.tecnostar.model.report_day.Report;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picked day listed in adapter_reportDay rows (Time, Amount, Net, Notes) from a servicesapi
 * endpoint that takes a one-object array and answers an array, or ["tookeen not found"].
 * Each screen gives its title, endpoint and request object.
 */
abstract class day_report_base extends navigation_base {
    DatePicker datePicker;
    RecyclerView recyclerView;

    abstract int title();

    abstract String url();

    abstract JSONObject body(String day) throws JSONException;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This inflate overload also takes the screen's title resource.
        View view = inflate(inflater, container, R.layout.frg_day_report, title());
        datePicker = view.findViewById(R.id.date_day);
        recyclerView = view.findViewById(R.id.recycle_day_report);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        view.findViewById(R.id.show_day_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    progressDialog.ShowProgressDialog(false);
                    // The date() helper turns the picker's current value into the string passed to
                    // body().
                    showReport(date(datePicker));
                }
            }
        });
        return view;
    }

    private void showReport(String day) {
        JSONArray sendArr = new JSONArray();
        // If body() throws, the error is only logged and an empty array [] is still posted.
        try {
            sendArr.put(body(day));
        } catch (JSONException e) {
            Log.e("** err json", e.toString());
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url(), sendArr, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("** response", response.toString());
                progressDialog.HideProgressDialog();
                try {
                    // Only a first element equal to that exact text logs out. The length check
                    // keeps getString(0) from being called on an empty array.
                    if (response.length() > 0 && response.getString(0).equals("tookeen not found")) {
                        logout();
                        return;
                    }
                } catch (JSONException e) {
                    Log.e("** err json", e.toString());
                }
                // A new day replaces the list; an empty day leaves it empty.
                Report[] reports = new Gson().fromJson(response.toString(), Report[].class);
                recyclerView.setAdapter(new adapter_reportDay(getActivity(), reports));
                // An empty reply still replaces the adapter, then adds a no_report toast.
                if (reports.length == 0) {
                    toast(R.string.no_report);
                }
            }
        }, errorListener());
        // Hands the request to navigation_base's send for queuing.
        send(request);
    }
}
