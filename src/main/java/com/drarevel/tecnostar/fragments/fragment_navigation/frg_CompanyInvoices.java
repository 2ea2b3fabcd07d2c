/*
 * Lets the agent enter a phone number and look up the company invoice for it. init reads the
 * stored session and builds one Volley request queue over the SecureConnection SSL factory;
 * getInovoice reuses that queue and onDestroyView stops it. Tapping enquiry checks connectivity
 * and a non-empty field, locks the field, shows the dialog and posts the agent id, token and phone
 * as JSON. A "Success" reply opens CompanyInvoicesPay with the amounts and the phone, an
 * invalid-key message logs the agent out, and anything else shows the server message.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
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
import com.drarevel.tecnostar.activities.CompanyInvoices.CompanyInvoicesPay;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_CompanyInvoices extends Fragment {
    Toolbar toolbar;
    SharedPreferences preferences;
    progressDialog progressDialog;
    EditText phone;
    Button enquiry;
    String token;
    String userID;

    /**
     * Created once in init and shared by every enquiry; stopped in onDestroyView.
     */
    RequestQueue requestQueue;

    Locale locale;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applied before inflate so the layout resolves in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_companyinvoices, container, false);
        init(view);
        onClick();

        return view;
    }

    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_companyInvoices);
        phone = v.findViewById(R.id.phone_company);
        enquiry = v.findViewById(R.id.enquiry_invoice);

        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        progressDialog = new progressDialog(getActivity());

        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // Both default to "0" when nothing is stored; they are sent as AgentId and SecretKey.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only "en" and "ar" set an icon; any other stored code leaves the toolbar without one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


    }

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
        // Falls back to "ar" and logs the code it read.
        String code = preferences.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back starts Home as the root of a cleared task instead of popping this fragment.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so an offline tap never touches the field or the
                // dialog.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Only an empty string is rejected; a field holding only spaces passes and is
                    // sent as typed.
                    if (phone.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                    } else {
                        // The field stays locked while the request runs. Only the error-message,
                        // unreadable-reply and network-error paths unlock it again.
                        phone.setEnabled(false);
                        progressDialog.ShowProgressDialog(false);
                        // The text is read after the field is disabled; disabling does not change
                        // its contents.
                        getInovoice(phone.getText().toString());
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    private void getInovoice(final String txt_phone) {
        // The body has three string fields: AgentId, SecretKey and Phone.
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("Phone", txt_phone);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://billing-portal.example//api/CompanyInvoices/get", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** repsonse", response.toString());
                        try {
                            // Response is read with getString, so a reply without it throws and
                            // ends in the catch with the try_again toast.
                            if (response.getString("Response").equals("Success")) {

                                // All seven fields must be present, since each getString throws on
                                // a missing key. Only the first four, plus the typed phone, are
                                // passed to the next screen.
                                String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                String ServiceCost = response.getString("ServiceCost");
                                String Commission = response.getString("Commission");
                                String EndUserPay = response.getString("EndUserPay");
                                String WillBeDeducted = response.getString("WillBeDeducted");
                                String BalancePayable = response.getString("BalancePayable");
                                String LasttCredit = response.getString("LasttCredit");

                                Intent intent = new Intent(getActivity(), CompanyInvoicesPay.class);
                                intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                                intent.putExtra("ServiceCost", ServiceCost);
                                intent.putExtra("Commission", Commission);
                                intent.putExtra("EndUserPay", EndUserPay);
                                intent.putExtra("phone", txt_phone);
                                // The dialog is hidden only after the pay screen has been started.
                                startActivity(intent);
                                progressDialog.HideProgressDialog();
                            } else if (response.getString("Message").equals("Invalied SecretKey")) {
                                progressDialog.HideProgressDialog();
                                preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                // Any other non-success reply unlocks the field so the agent can
                                // correct the number, then shows the server's message. A missing
                                // Message key throws into the catch instead.
                                progressDialog.HideProgressDialog();
                                phone.setEnabled(true);
                                Toast.makeText(getActivity(), response.getString("Message"), Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.HideProgressDialog();
                            phone.setEnabled(true);
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlocks the field first so the agent can retry after any network
                        // failure.
                        phone.setEnabled(true);
                        Log.e("** err api", error.toString());
                        progressDialog.HideProgressDialog();
                        // Compares the exact class, so subclasses of these errors fall to the
                        // generic try_again message.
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
        // 30 s timeout, no retries
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0f));

        // Queued on the shared queue from init; if the view is destroyed first, onDestroyView
        // stops that queue.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        // Stops the shared queue when the view goes away, so the queue built in init does not keep
        // running. A later onCreateView builds a new one through init.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroyView();
    }


}
