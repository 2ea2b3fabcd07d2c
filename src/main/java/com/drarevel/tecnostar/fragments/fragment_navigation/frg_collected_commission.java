/*
 * Shows the agent's total commission for a chosen date range. Tapping the button turns both date
 * pickers into month-day-year strings and shows the progress dialog. It then posts them, with the
 * stored agent id and secret key, to the GetAgentNewReports endpoint. The reply's Report array is
 * summed into totalAmount by record type, cut to three decimals and shown, or a no-commission
 * message appears when the array is empty. totalAmount is a field shared across requests and is
 * cleared after each non-empty or failed parse.
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;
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
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.model.New_Report;
import com.drarevel.tecnostar.model.progressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frg_collected_commission extends Fragment {
    DatePicker datePicker_from,datePicker_to;
    ScrollView scroll_collected;
    Toolbar toolbar;
    SharedPreferences preferences;
    String token,userID,datefrom,dateto;
    progressDialog progressDialog;
    /**
     * Running sum for one reply. It must be zero when a reply starts, which the resets after
     * display and in the catch keep true.
     */
    Double totalAmount=0.0;
    progressDialog p=new progressDialog(getActivity());
    Locale locale;
    TextView collectedCommsion,txt_com;
    Button getCommission;
    ArrayList<New_Report> newReportArrayList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view=inflater.inflate(R.layout.frg_collected_commission,container,false);
        init(view);
        // The back arrow restarts Home with a cleared task instead of popping this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getActivity(),Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        });
        getCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
           // DatePicker months are zero-based, hence the +1 when the strings are built.
           Integer year=datePicker_from.getYear();
            Integer sdelected_month_from=datePicker_from.getMonth();
            Integer selected_day_from=datePicker_from.getDayOfMonth();
                // The Integer plus int is added before the string joins start. Month index 2 and
                // day 7 give a string starting "3-7-"; days and months are not zero-padded.
                datefrom=String.valueOf(sdelected_month_from+1+"-"+selected_day_from+"-"+year);
                Integer year_to=datePicker_to.getYear();
                Integer sdelected_month_to=datePicker_to.getMonth();
                Integer selected_day_to=datePicker_to.getDayOfMonth();
                dateto=String.valueOf(sdelected_month_to+1)+"-"+selected_day_to+"-"+year_to;
                // Shown before show_reports builds the request, and hidden in its reply and error
                // handlers.
                progressDialog.ShowProgressDialog(false);
                show_reports();
            }
        });
        return view;
    }

    private void init(View view) {
        toolbar=view.findViewById(R.id.toolbar_collected_commission);
        collectedCommsion=view.findViewById(R.id.collectedCommision);
        txt_com=view.findViewById(R.id.txt_com);
        datePicker_from=view.findViewById(R.id.from_commission);
        datePicker_to=view.findViewById(R.id.to_commission);
        getCommission=view.findViewById(R.id.getCommission);
        scroll_collected=view.findViewById(R.id.scroll_collected);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog=new progressDialog(getActivity());
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        // English gets a left arrow and Arabic a right arrow; other codes leave no navigation
        // icon.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    /**
     * Must run before inflation in onCreateView so the layout uses the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Defaults to "ar" when no language has been chosen.
     */
    private String getLangCode() {
        String codeLang;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        codeLang = sharedPreferences.getString("key_lang", "ar");
        Log.e("**code",codeLang);
        return codeLang;
    }
    private void show_reports() {
        // One queue per query, stopped by whichever callback receives the reply.
        final RequestQueue requestQueue= Volley.newRequestQueue(getActivity(),new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url="https://service-portal.example//api/Agents/GetAgentNewReports";
        JSONObject object=new JSONObject();
        try {
            object.put("AgentId",userID);
            object.put("SecretKey",token);
            // From and To are the unpadded month-day-year strings built in the click handler.
            object.put("From",datefrom);
            object.put("To",dateto);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err json",e.toString());
        }
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {try {
                requestQueue.stop();
                // A screen left before the reply has no activity to show it on.
                if (!isAdded()) return;
                Log.e("** response",response.toString());
                // A reply without a Report array throws JSONException and ends in the try-again
                // toast.
                JSONArray jsonArray=response.getJSONArray("Report");
                if (jsonArray.length()==0){
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_commission), Toast.LENGTH_LONG).show();
                    txt_com.setText(getResources().getString(R.string.not_commission));
                    txt_com.setVisibility(View.VISIBLE);
                    collectedCommsion.setVisibility(View.GONE);
                    progressDialog.HideProgressDialog();
                }else {
                    newReportArrayList=new ArrayList<New_Report>(jsonArray.length());
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object_report=(JSONObject)jsonArray.get(i);
                        // getString also returns numbers in text form, so the commission may
                        // arrive as a number or a string. Text that is not a decimal throws
                        // NumberFormatException, which is caught below.
                        double d=Double.parseDouble(object_report.getString("commission"));
                        String Type=object_report.getString("Type");
                        // Text form of the parsed double, used only for the sign test: -2.5 gives
                        // "-2.5".
                        String commission=d+"";
                        // These types add their commission as is, whatever its sign. Types in
                        // neither list are skipped.
                        if (Type.equals("KhadamatyPaymentRecord")||Type.equals("FinancialTransactions")||Type.equals("NewLandLine")||Type.equals("OrangeMoneyPokets")||
                                Type.equals("BillsCompany")||Type.equals("BankEgypt")||Type.equals("DistriputerPaymentRecord")||Type.equals("EtisalatPaymentRecord")||
                                Type.equals("MomkenPaymentRecord")||Type.equals("Card")){
                           totalAmount=totalAmount+d;
                        }else if (Type.equals("KhadamatyPaymentRecord-Return")||Type.equals("FinancialTransactions-Return")||Type.equals("NewLandLine-Return")||Type.equals("KhadamatyPaymentRecord")||
                                Type.equals("OrangeMoneyPokets-Return")||Type.equals("BillsCompany-Return")||Type.equals("BankEgypt-Return")){
                            // returns always reduce the total, whatever sign the commission has
                            if (commission.contains("-")){
                                totalAmount=totalAmount+d;
                            }else {
                                // A return worth 4.0 adds -4.0 here, and one worth -4.0 also adds
                                // -4.0 through the branch above.
                                Double b=-1.0;
                                double value_com=b*d;
                                totalAmount=totalAmount+value_com;
                            }


                        }

                    }
                    // Keeps three decimals by flooring: 12.34567 becomes 12.345. A negative
                    // -1.2345 becomes -1.235, since floor moves toward negative infinity.
                    totalAmount = Math.floor(totalAmount * 1000) / 1000;


                    collectedCommsion.setVisibility(View.VISIBLE);
                    collectedCommsion.setText(totalAmount+"");
                    txt_com.setVisibility(View.GONE);
                    // Cleared after display so the next query does not add onto this total.
                    totalAmount =0.0 ;
                   p.sendScroll(scroll_collected);
                    progressDialog.HideProgressDialog();
                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // A failure partway through the array leaves a partial sum, so it is cleared here
                // too.
                totalAmount =0.0 ;
                progressDialog.HideProgressDialog();
                Log.e("** err json",e.toString());
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                if (!isAdded()) return;
                Log.e("** err reports",error.toString());
                // Exact class comparison, so ClientError, which extends ServerError in Volley,
                // gets the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.HideProgressDialog();
            }
        });
        // 20-second timeout, and a retry count of -1 means DefaultRetryPolicy makes no second
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        requestQueue.add(request);
    }
    /**
     * Formats the current time as zero-padded MM-dd-yyyy with US digits, unlike the unpadded
     * strings built from the pickers.
     */
    public String GetCurrentDate() {
        Date currentDate = new Date();
        SimpleDateFormat formater = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        String str = formater.format(currentDate.getTime());
        return str;
    }
}
