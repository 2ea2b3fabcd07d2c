package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.api;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONObject;

/**
 * What the report, ticket, place and speed screens share: the stored language, the toolbar that
 * goes back to Home (frg_speed hands its back to its host), the credentials from "userinfo", the
 * wait spinner, the picked dates, the online check, the network error toasts and the logout on an
 * invalid key.
 * Layouts used with it hold a Toolbar with the id toolbar_navigation; date-range layouts include
 * include_date_range.
 */
abstract class navigation_base extends Fragment {
    SharedPreferences preferences;
    String token, userID;
    progressDialog progressDialog;
    Locale locale;
    private static RequestQueue queue;

    /**
     * Inflates the screen in the stored language and sets up its toolbar, credentials and spinner.
     */
    View inflate(LayoutInflater inflater, ViewGroup container, int layout, int title) {
        loadLanguage();
        View view = inflater.inflate(layout, container, false);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        progressDialog = new progressDialog(getActivity());

        Toolbar toolbar = view.findViewById(R.id.toolbar_navigation);
        toolbar.setTitle(title);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        return view;
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * The picked day as frg_collected_commission sends it: month-day-year, no zero padding
     * (March 5th 2024 gives "3-5-2024").
     */
    static String date(DatePicker picker) {
        return (picker.getMonth() + 1) + "-" + picker.getDayOfMonth() + "-" + picker.getYear();
    }

    String dateFrom() {
        return date((DatePicker) getView().findViewById(R.id.date_from));
    }

    String dateTo() {
        return date((DatePicker) getView().findViewById(R.id.date_to));
    }

    /**
     * Opens a report screen with the credentials and the picked range under its own extra names.
     */
    Intent dateRangeIntent(Class<?> screen, String fromKey, String toKey) {
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("userID", userID);
        intent.putExtra("token", token);
        intent.putExtra(fromKey, dateFrom());
        intent.putExtra(toKey, dateTo());
        return intent;
    }

    boolean isOnline() {
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            return true;
        }
        toast(R.string.notConnect_internet);
        return false;
    }

    void toast(int text) {
        Toast.makeText(getActivity(), getResources().getString(text), Toast.LENGTH_LONG).show();
    }

    /**
     * One attempt with a 20 s timeout, on a queue over the app's secure connection.
     */
    void send(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity().getApplicationContext(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        queue.add(request);
    }

    Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                progressDialog.HideProgressDialog();
                api.toastError(getActivity(), error);
            }
        };
    }

    /**
     * The key was refused: the stored session is cleared and Login opens on a new task.
     */
    void logout() {
        progressDialog.HideProgressDialog();
        preferences.edit().putString("usertoken", "x").putString("userid", "x").putString("credit", "0").apply();
        Intent intent = new Intent(getActivity(), Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Posts to a servicesapi endpoint that answers {"status": ...}: "Done" shows done,
     * "tookeen not found" logs out, any other status is shown as the server sent it.
     */
    void postStatus(String url, JSONObject body, final int done) {
        progressDialog.ShowProgressDialog(false);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                progressDialog.HideProgressDialog();
                String status = response.optString("status");
                if (status.equals("tookeen not found")) {
                    logout();
                } else if (status.equals("Done")) {
                    toast(done);
                } else {
                    Toast.makeText(getActivity(), status, Toast.LENGTH_LONG).show();
                }
            }
        }, errorListener());
        send(request);
    }
}
