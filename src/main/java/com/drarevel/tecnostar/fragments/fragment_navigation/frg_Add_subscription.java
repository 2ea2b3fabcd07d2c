/*
 * Lists the service providers available to the logged-in agent. onCreateView applies the stored
 * language, inflates the layout, reads the stored session in init and wires the back arrow. Only
 * when the device is online does it show the progress dialog and send one GET request whose path
 * carries the agent id and token. A "Success" reply fills the RecyclerView with Data rows and
 * reveals the title, while an empty list gives a toast. An "Error" reply either logs the agent out
 * or shows the server message, and network failures map to one of three toasts.
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.adapter.adapter_subscription;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.model.subscription.Data;
import com.drarevel.tecnostar.model.subscription.Subscription;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frg_Add_subscription extends Fragment {
    Toolbar toolbar;
    RecyclerView recyclerView;
    SharedPreferences preferences;
    progressDialog progressDialog;
    String token;
    String userID;
    Subscription subscription;
    adapter_subscription adapterSubscription;
    frg_speed frgSpeed;
    Locale locale;
    TextView text_title1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflate so the inflated views pick up the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_add_subscription, container, false);
        init(view);
        onClick();
        // When offline, no request is sent and the list stays empty. The dialog is shown only when
        // a request follows, and the response and error listeners hide it.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            progressDialog.ShowProgressDialog(true);
            getSubscribe();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void getSubscribe() {
        // Builds a fresh queue for each call on a HurlStack that uses the SSL socket factory from
        // SecureConnection. Both listeners stop it, so it serves this single request.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // userID and token from init are placed in the path, so with nothing stored the request
        // goes out with "0" for both.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://billing-portal.example//api/GetServicesProvider/" + userID + "/" + token,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops the one-shot queue before handling the reply.
                        requestQueue.stop();
                        try {
                            if (response.getString("Response").equals("Success")) {
                                JSONArray dataArray = response.getJSONArray("Data");
                                ArrayList<Data> data = new ArrayList<>();
                                // Each element must have Id, Name and Notes as strings. A missing
                                // key throws JSONException and the whole reply falls to the catch
                                // below, so no partial list is shown.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    Data model = new Data();
                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                    model.setId(jsonObject.getString("Id"));
                                    model.setName(jsonObject.getString("Name"));
                                    model.setNotes(jsonObject.getString("Notes"));
                                    data.add(model);
                                }
                                // The adapter and layout manager are attached only when at least
                                // one provider came back.
                                if (data.size() == 0) {
                                    progressDialog.HideProgressDialog();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                                } else {
                                    adapterSubscription = new adapter_subscription(getActivity(), data);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(adapterSubscription);
                                    // The title stays hidden until there is a list under it.
                                    text_title1.setVisibility(View.VISIBLE);
                                    progressDialog.HideProgressDialog();
                                }
                            } else if (response.getString("Response").equals("Error")) {
                                String Msg = response.getString("Message");
                                // an unknown agent or a rejected key means the session is invalid: log out
                                if (Msg.equals("Agent Not Found ") || Msg.equals("Invalied Secret Key , Try Again Later ")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                    // Overwrites the stored session with "x" ids and zero credit,
                                    // then starts Login in a cleared task so back cannot return
                                    // here.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    progressDialog.HideProgressDialog();
                                } else {
                                    Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
                                    progressDialog.HideProgressDialog();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply shows the parser's own message as the toast.
                            e.printStackTrace();
                            progressDialog.HideProgressDialog();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Log.e("** err api", error.toString());
                        progressDialog.HideProgressDialog();
                        // Compares the exact class, so a subclass of TimeoutError or ServerError
                        // falls through to the generic try_again message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_subscription);
        recyclerView = v.findViewById(R.id.recycle_subscription);
        text_title1 = v.findViewById(R.id.text_title1);
        // Session values are read once here; a stale token is cleared only by the logout branch in
        // getSubscribe.
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        progressDialog = new progressDialog(getActivity());
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // getLangCode is read twice. A code other than "en" or "ar" leaves the toolbar with no
        // navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        frgSpeed = new frg_speed();
    }

    /**
     * Updates both the default locale and the fragment's resource configuration.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        // Defaults to "ar" when no language is stored, and logs the code it read.
        String code = preferences.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back starts Home as the root of a new, cleared task rather than popping this
                // fragment.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

}
