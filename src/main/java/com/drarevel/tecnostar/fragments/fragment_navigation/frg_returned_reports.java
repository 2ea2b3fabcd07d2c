/*
 * Posts the agent id, token and picked From and To dates to GetAgentReturnedReports and fills the
 * list from the reply's Report array. The reply is handled in three cases: Response "Success"
 * shows rows, Message "Invalied SecretKey" logs out, and any other Message appears in a long
 * toast. The progress dialog opened by the show click is hidden on every reply before branching;
 * request errors go to errorListener().
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.adapter.adapter_returned_reports;
import com.drarevel.tecnostar.model.ReturnedReport;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the agent's returned operations between two picked dates.
 */
public class frg_returned_reports extends navigation_base {
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate(inflater, container, R.layout.frg_returned_reports, R.string.returnedReport);
        recyclerView = view.findViewById(R.id.recycle_returned_reports);
        // The layout manager is set once here; each successful reply only swaps the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        view.findViewById(R.id.show_date_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    progressDialog.ShowProgressDialog(false);
                    showReports();
                }
            }
        });
        return view;
    }

    private void showReports() {
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            // dateFrom() and dateTo() are read when the button is clicked, so the current picker
            // values are sent.
            object.put("From", dateFrom());
            object.put("To", dateTo());
        } catch (JSONException e) {
            Log.e("** err json", e.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://service-portal.example//api/Agents/GetAgentReturnedReports", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                progressDialog.HideProgressDialog();
                try {
                    // If the reply has no Response key, getString throws and the exception is only
                    // logged. For example, {"Message":"x"} leaves the list unchanged and shows no
                    // toast.
                    if (response.getString("Response").equals("Success")) {
                        ReturnedReport[] reports = new Gson().fromJson(response.getJSONArray("Report").toString(), ReturnedReport[].class);
                        // A new adapter for each reply, so a new range replaces the earlier rows
                        // instead of adding to them.
                        recyclerView.setAdapter(new adapter_returned_reports(new ArrayList<>(Arrays.asList(reports)), getActivity()));
                        // A successful reply with an empty Report array shows no_report over an
                        // empty list.
                        if (reports.length == 0) {
                            toast(R.string.no_report);
                        }
                    } else if (response.getString("Message").equals("Invalied SecretKey")) {
                        logout();
                    } else {
                        // Any other failure shows the server's own message unchanged.
                        Toast.makeText(getActivity(), response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("** err json", e.toString());
                }
            }
        }, errorListener());
        // Hands the request to navigation_base's send for queuing.
        send(request);
    }
}
