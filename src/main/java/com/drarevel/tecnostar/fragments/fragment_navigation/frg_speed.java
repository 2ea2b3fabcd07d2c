/*
 * Loads the speed packages of one provider from the billing service and shows them in a list.
 * onCreateView inflates the screen, points the toolbar's back arrow at the listener given to
 * setListener, reads the provider id from the arguments, and starts getSpeed when online. getSpeed
 * sends one GET whose path carries the provider id, user id and token. Its reply fills a
 * RecyclerView through adapter_speed, shows a toast for an empty list or a server message, or logs
 * out on a session-invalid message. The fragment keeps its own Volley queue, created on first use
 * and stopped in onDestroy.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.adapter.adapter_speed;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Speed.Data;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists the speed packages of the provider given under "id_sub". Picking one goes on through the
 * host (adapter_speed.Click_Speed); the back arrow calls Interface_BackSpeed.
 */
public class frg_speed extends navigation_base {
    RecyclerView recyclerView;
    String id_sub;
    /**
     * Set by the host through setListener; it must be set before the back arrow is tapped, because
     * the arrow's listener calls it without a null check.
     */
    Interface_BackSpeed backSpeed;
    /**
     * Owned by this fragment, unlike the shared static queue in navigation_base; onDestroy stops
     * it so that pending requests are not dispatched after the fragment is gone.
     */
    private RequestQueue requestQueue;

    public interface Interface_BackSpeed {
        void backSpeed();
    }

    public void setListener(Interface_BackSpeed backSpeed) {
        this.backSpeed = backSpeed;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate sets the toolbar's back arrow to open Home; the next line replaces that
        // listener, so back goes to backSpeed instead.
        View view = inflate(inflater, container, R.layout.frg_speed, R.string.speed_label);
        ((Toolbar) view.findViewById(R.id.toolbar_navigation)).setNavigationOnClickListener(v -> backSpeed.backSpeed());
        recyclerView = view.findViewById(R.id.recycle_speed);
        // Read on every show: the host sets new arguments each time a provider is picked.
        id_sub = getArguments().getString("id_sub");
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            // The spinner is hidden again both at the start of the reply handler and in
            // errorListener.
            progressDialog.ShowProgressDialog(true);
            getSpeed();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void getSpeed() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://billing-portal.example//api/GetServicesPackages/" + id_sub + "/" + userID + "/" + token,
                null,
                response -> {
                    progressDialog.HideProgressDialog();
                    try {
                        // getString throws when "Response" is missing, which ends in the
                        // JSONException log; a value other than "Success" or "Error" is ignored,
                        // with the spinner already hidden.
                        if (response.getString("Response").equals("Success")) {
                            // Gson maps each element of the "Data" array to a Data object; an
                            // empty array gives an empty list, which the next check reports with a
                            // toast.
                            ArrayList<Data> data = new Gson().fromJson(response.getJSONArray("Data").toString(),
                                    new TypeToken<ArrayList<Data>>() {
                                    }.getType());
                            if (data.isEmpty()) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_speed_packages), Toast.LENGTH_SHORT).show();
                            } else {
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                recyclerView.setAdapter(new adapter_speed(getActivity(), data, id_sub));
                            }
                        } else if (response.getString("Response").equals("Error")) {
                            String Msg = response.getString("Message");
                            // the same session-invalid messages as GetServicesProvider
                            if (Msg.equals("Agent Not Found ") || Msg.equals("Invalied Secret Key , Try Again Later ")) {
                                logout();
                            } else {
                                Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("** err Json", e.toString());
                    }
                },
                errorListener());
        if (requestQueue == null) {
            // The queue is built on first use with the app's SSL socket factory; getActivity() is
            // non-null here because getSpeed runs from onCreateView.
            requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
