/*
 * Collects a new line subscription from the agent and posts it as JSON to the AddNewContract
 * endpoint. The provider id, package id and price arrive in the fragment arguments. The agent id
 * and secret key come from the "userinfo" preferences, and the customer fields are read from the
 * form when Done is tapped. onCreateView applies the stored language before inflating, then binds
 * the views, the back listener and the click handlers, in that order. A reply of Done returns to
 * Home, an invalid session clears the stored credentials and opens Login, and other errors are
 * shown as toasts.
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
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
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.progressDialog;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_add_new_subscription extends Fragment {
    Bitmap bitmap1, bitmap2;
EditText address,gov,owner,price,telephone,mob,agent;
Toolbar toolbar;
Button done;
/**
 * getData overwrites the txt_ strings on every Done tap; init sets the two ids and the price once
 * from the arguments.
 */
String txt_address,txt_gov,txt_owner,txt_price,txt_phone,txt_mob,ServiecProviderId,ServicePackageId,token,userID,txt_agent;
SharedPreferences preferences;
progressDialog progressDialog;
Locale locale;
/**
 * Callback into the host activity for the toolbar back arrow, assigned in onCreateView by casting
 * the activity.
 */
Interface_back_subscribe back_subscribe;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the layout below is built with strings from the stored
        // language.
        loadLanguage();
        View view=inflater.inflate(R.layout.frg_add_new_subscription,container,false);
        init(view);
        // The host activity must implement Interface_back_subscribe, or this cast throws
        // ClassCastException.
        setListner((Interface_back_subscribe) getActivity());
        onClick();
        return view;
    }
    private void onClick() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the fields again on every tap, so edits made after a failed attempt are
                // the ones sent.
                getData();
                // Only a truly empty string is rejected, so a field holding just spaces passes.
                // The price field is display-only and plays no part in this check.
                if (txt_address.equals("")||txt_agent.equals("")||txt_mob.equals("")||txt_address.equals("")
                        || txt_owner.equals("")||txt_gov.equals("")||txt_phone.equals("")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }else {
                sendData();
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            back_subscribe.back_subscripe();

            }
        });
    }

    private void sendData() {
        // A new queue is built for each submission over the SSL socket factory from
        // SecureConnection, and the callbacks stop it once the single reply arrives.
        final RequestQueue requestQueue= Volley.newRequestQueue(getActivity(),new HurlStack(null, SecureConnection.createSslSocketFactory()));
         // Shown here and hidden again in the reply and error handlers below.
         progressDialog.ShowProgressDialog(false);
        String url="https://service-portal.example//api/AddNewContract";
        JSONObject object=new JSONObject();
        try {
            // AgentId and SecretKey are the stored values, or "0" when nothing was stored. Server
            // messages rejecting them lead to the Login branch below.
            object.put("AgentId",userID);
            object.put("SecretKey",token);
            // The field bound as agent supplies the customer name.
            object.put("CustomerName",txt_agent);
            object.put("ServiecProviderId",ServiecProviderId);
            object.put("ServicePackageId",ServicePackageId);
            object.put("LineOwner",txt_owner);
            object.put("Gov",txt_gov);
            object.put("CustomerMobile",txt_mob);
            object.put("CustomerAddress",txt_address);
            object.put("ServiceMobileNumber",txt_phone);
            object.put("FileUpload1","");
            object.put("FileUpload2","");

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }
       final JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
           @Override
           public void onResponse(JSONObject response) {
               requestQueue.stop();
               // A screen left before the reply has no activity to show it on.
               if (!isAdded()) return;
               Log.e("** response",response.toString());
               try {
                   // Message is read before Response is compared. A reply lacking either key
                   // therefore lands in the JSONException handler and shows the try-again toast,
                   // even when Response is Done.
                   String res=response.getString("Response");
                   String mesg=response.getString("Message");
                   if (res.equals("Done")){
                       Toast.makeText(getActivity(), getResources().getString(R.string.done_add_subscribe), Toast.LENGTH_SHORT).show();
                       Intent i=new Intent(getActivity(),Home.class);
                       // The clear-task flags replace the whole back stack with Home, so Back
                       // cannot return to this form.
                       i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                       startActivity(i);
                       progressDialog.HideProgressDialog();
                   }else if (res.equals("Error")){
                       // Only these two exact messages are treated as a lost session; any other
                       // Error message is shown to the user as is.
                       if (mesg.equals("Agent Not Found")||mesg.equals("Invalied Secret Key , Try Again Later")){
                           preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                           // Overwrites the session instead of removing it, so init later reads
                           // "x" rather than its default "0".
                           preferences.edit().putString("usertoken","x").apply();
                           preferences.edit().putString("userid","x").apply();
                           preferences.edit().putString("credit","0").apply();
                           Intent intent = new Intent(getActivity(), Login.class);
                           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                           startActivity(intent);
                           progressDialog.HideProgressDialog();
                       }else{
                           Toast.makeText(getActivity(), mesg, Toast.LENGTH_SHORT).show();
                           progressDialog.HideProgressDialog();
                       }

                   }else {
                       // A Response other than Done or Error just hides the dialog, with no
                       // message.
                       progressDialog.HideProgressDialog();
                   }

               } catch (JSONException e) {
                   e.printStackTrace();
                   progressDialog.HideProgressDialog();
                   Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
               }
           }
       }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
               requestQueue.stop();
               // As in onResponse, the queue is stopped first and nothing on screen is touched
               // once the fragment is detached.
               if (!isAdded()) return;
               Log.e("** err",error.toString());
               progressDialog.HideProgressDialog();
               // Exact class comparison, so ClientError, which extends ServerError in Volley,
               // falls through to the generic message.
               if (error.getClass().equals(TimeoutError.class)) {
                   Toast.makeText(getActivity(),getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
               } else if (error.getClass().equals(ServerError.class)) {
                   Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
               } else {
                   Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
               }

           }
       });
        // 30-second timeout. With a retry count of -1, Volley's DefaultRetryPolicy makes no second
        // attempt, so a timeout surfaces at once as TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        requestQueue.add(request);
    }

    private void init(View view) {
        // Needs the fragment attached, since the preferences and the dialog are both taken from
        // getActivity.
        toolbar=view.findViewById(R.id.toolbar__new_subscription);
        address=view.findViewById(R.id.add_sub);
        gov=view.findViewById(R.id.gov_sub);
        telephone=view.findViewById(R.id.num_sub);
        mob=view.findViewById(R.id.mob_sub);
        owner=view.findViewById(R.id.owner_sub);
        price=view.findViewById(R.id.price_sub);
        agent=view.findViewById(R.id.agent_sub);
        done=view.findViewById(R.id.send_new_sub);
       price.setText("");
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog=new progressDialog(getActivity());
        // The "0" defaults stand for no stored session and are sent as they are.
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        // English gets a left arrow and Arabic a right arrow to match reading direction. Any other
        // code leaves the toolbar without a navigation icon.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Without arguments the ids and price stay null, and setText below then shows an empty
        // price field.
        if (getArguments() != null) {
           ServiecProviderId=getArguments().getString("ServiecProviderId");
           ServicePackageId=getArguments().getString("ServicePackageId");
           txt_price=getArguments().getString("price");
            Log.e("** provider",ServiecProviderId);
            Log.e("** package id",ServicePackageId);
        }
        price.setText(txt_price);
    }
    /**
     * Price is not read here, so what it shows is never sent.
     */
    private void getData() {
       txt_address=address.getText().toString();
        txt_gov=gov.getText().toString();
        txt_owner=owner.getText().toString();
        txt_mob=mob.getText().toString();
        txt_phone=telephone.getText().toString();
        txt_agent=agent.getText().toString();
    }


    /**
     * Sets the process default locale and pushes a new Configuration carrying that locale into the
     * resources. Later string and layout lookups use it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads the "lang" preferences on each call and falls back to "ar" when key_lang is missing.
     * init calls it up to twice more.
     */
    private String getLangCode() {
        String codeLang;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        codeLang = sharedPreferences.getString("key_lang", "ar");
        Log.e("** code",codeLang);
        return codeLang;
    }

    /**
     * Compresses at JPEG quality 100, then Base64-encodes with DEFAULT flags, which break the
     * output into lines.
     */
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
        byte[] imgByte=byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imgByte, Base64.DEFAULT);
    }
    public void setListner(Interface_back_subscribe back_subscribe){
       this.back_subscribe=back_subscribe;
    }
    public interface Interface_back_subscribe{
       public void back_subscripe();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Walks the view tree depth-first and blanks each EditText, including those inside nested
     * groups.
     */
    private void clearForm(ViewGroup group) {
        for (int i = 0, count = group.getChildCount(); i < count; ++i) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText)view).setText("");
            }
            if(view instanceof ViewGroup && (((ViewGroup)view).getChildCount() > 0))
                clearForm((ViewGroup)view);
        }
    }
}
