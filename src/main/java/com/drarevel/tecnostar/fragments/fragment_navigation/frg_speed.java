package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.adapter.adapter_speed;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Speed.Data;
import com.drarevel.tecnostar.model.progressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Lists the speed packages of the provider given under "id_sub". Picking one goes on through the
 * host (adapter_speed.Click_Speed); the back arrow calls Interface_BackSpeed.
 */
public class frg_speed extends Fragment {
    Toolbar toolbar;
    RecyclerView recyclerView;
    SharedPreferences preferences;
    progressDialog progressDialog;
    String token;
    String userID;
    String id_sub;
    Locale locale;
    Interface_BackSpeed backSpeed;

    public interface Interface_BackSpeed {
        void backSpeed();
    }

    public void setListener(Interface_BackSpeed backSpeed) {
        this.backSpeed = backSpeed;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_speed, container, false);
        init(view);
        toolbar.setNavigationOnClickListener(v -> backSpeed.backSpeed());
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            progressDialog.ShowProgressDialog(true);
            getSpeed();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_speed);
        recyclerView = v.findViewById(R.id.recycle_speed);
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        progressDialog = new progressDialog(getActivity());
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Read on every show: the host sets new arguments each time a provider is picked.
        id_sub = getArguments().getString("id_sub");
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void getSpeed() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://billing-portal.example//api/GetServicesPackages/" + id_sub + "/" + userID + "/" + token,
                null,
                response -> {
                    progressDialog.HideProgressDialog();
                    try {
                        if (response.getString("Response").equals("Success")) {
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
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("** err Json", e.toString());
                    }
                },
                error -> {
                    Log.e("** err api", error.toString());
                    progressDialog.HideProgressDialog();
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        return getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE).getString("key_lang", "ar");
    }
}
