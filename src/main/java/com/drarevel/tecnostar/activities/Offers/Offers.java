/*
 * Fetches the current offers from the server and lists them, opening OfferDetails for the tapped
 * item. onCreate applies the stored language; init and assign then read the saved token and user
 * id and set the arrow icon. getSlider is called only when AppStatus reports the device online. It
 * posts the token and agent id as JSON and, on a "Success" reply, builds the OffersModel list that
 * both the adapter and Click read. The progress layout stays up until a reply or error arrives.
 */
package com.drarevel.tecnostar.activities.Offers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.drarevel.tecnostar.adapter.OffersAdapter;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.OffersModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends AppCompatActivity implements OffersAdapter.ClickOffer{
    Toolbar toolbar;
    LinearLayout linProgress, linNoOffer;
    RecyclerView recyclerOffers;
    OffersAdapter offersAdapter;
    ArrayList<OffersModel> offersModelArrayList;
    SharedPreferences preferences;
    String token, userID, userName;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_offers);
        init();
        onClick();

    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbarOffers);
        linProgress = (LinearLayout) findViewById(R.id.linProgress);
        recyclerOffers = (RecyclerView) findViewById(R.id.OffersRecycle);
        linNoOffer = (LinearLayout) findViewById(R.id.linNoOffer);
        assign();
    }

    private void assign() {
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing entries fall back to "0", and those values are sent unchanged in the request
        // body.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        userName = preferences.getString("userName", "0");


        //  لو اللغه انجليزي
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // When offline no request is made, so the progress layout stays visible alongside the
        // toast.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getSlider();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Offers.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }


    private void getSlider() {
        // A new queue is built for each call over a HurlStack using the socket factory from
        // SecureConnection; each listener stops it once its single request finishes.
        final RequestQueue MyRequestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject params = new JSONObject();
        try {
            params.put("SecretKey", token);
            params.put("AgentId", userID);


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** json err", e.toString());

        }
        String all_offers = "https://portal.example//api/Offers/GetAll";
        // Posts {"SecretKey": token, "AgentId": userID}; Volley delivers both listeners below on
        // the main thread, so they can touch views directly.
        JsonObjectRequest MyStringRequest = new JsonObjectRequest(Request.Method.POST, all_offers, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyRequestQueue.stop();
                try {
                    Log.e("** ResponseSlider", response.toString());
                    // The progress layout is hidden and the list shown before any parsing, so a
                    // failed parse or a non-Success reply still leaves the progress layout gone.
                    linProgress.setVisibility(View.GONE);
                    recyclerOffers.setVisibility(View.VISIBLE);
                    // A fresh list replaces any previous one; Click reads this same field, so
                    // adapter positions map directly onto it.
                    offersModelArrayList = new ArrayList<>();
                    String MyResponce = response.getString("Response");
                    // Any reply other than "Success" ends here with an empty list and the no-offer
                    // layout left as it was.
                    if (MyResponce.equals("Success")) {
                        JSONArray jsonArray = response.getJSONArray("Offers");
                        for (int n = 0; n < jsonArray.length(); n++) {
                            OffersModel offersModel = new OffersModel();
                            JSONObject object = jsonArray.getJSONObject(n);
                            String Title = object.getString("Title");
                            String Image = object.getString("ImgUrl");
                            Log.e("** TitleSlider", Title);
                            Log.e("** ImageSlider", Image);
                            String Details = object.getString("Details");
                            offersModel.setDetails(Details);
                            // Only a file name comes back in ImgUrl, so a fixed server path is
                            // prepended; OfferDetails loads this full string unchanged.
                            offersModel.setImage("https://portal.example//DepositsPhoto/" + Image);
                            offersModel.setTitle(Title);
                            offersModelArrayList.add(offersModel);
                        }
                        // An empty Offers array shows the no-offer layout; otherwise the adapter
                        // is attached with a vertical layout and the no-offer layout is hidden.
                        if (offersModelArrayList.size() == 0) {
                            linNoOffer.setVisibility(View.VISIBLE);
                        } else {
                            offersAdapter = new OffersAdapter(Offers.this, offersModelArrayList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(Offers.this,
                                    LinearLayoutManager.VERTICAL, false);
                            recyclerOffers.setLayoutManager(layoutManager);
                            recyclerOffers.setAdapter(offersAdapter);
                            linNoOffer.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // A missing Response, Offers, Title, ImgUrl or Details key throws into here
                    // and ends in the try-again toast. Offers parsed before the failure are never
                    // shown, since the adapter was not yet built.
                    e.printStackTrace();
                    Toast.makeText(Offers.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the per-call queue on failure too, matching the success path.
                MyRequestQueue.stop();
                linProgress.setVisibility(View.GONE);
                recyclerOffers.setVisibility(View.VISIBLE);

                Log.e("** err api version", error.toString());
                // Classes are compared exactly, so a subclass of TimeoutError or ServerError falls
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Offers.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Offers.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Offers.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        MyRequestQueue.add(MyStringRequest);
    }

    //  تحميل و ضبط اللغه
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    //  الحصول على كود اللغه
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String codeLang = preferences.getString("key_lang", "ar");
        return codeLang;
    }

    @Override
    public void Click(int pos) {
        Intent intent1 = new Intent(Offers.this, OfferDetails.class);
        // pos comes from OffersAdapter, which was built over this same list, so it indexes the
        // list directly; no launch flags are set, so back returns to this list.
        intent1.putExtra("ImageUrl", offersModelArrayList.get(pos).getImage());
        intent1.putExtra("Title", offersModelArrayList.get(pos).getTitle());
        intent1.putExtra("Details", offersModelArrayList.get(pos).getDetails());
        startActivity(intent1);
    }
}
