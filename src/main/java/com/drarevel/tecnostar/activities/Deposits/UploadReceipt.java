/*
 * Lets the user submit a deposit receipt. On start it applies the saved language and reads the
 * user id and token from the "userinfo" preferences. When online, it posts them to fetch the bank
 * list that fills the spinner. Picking a PNG or JPEG image stores a preview bitmap and a Base64
 * JPEG string in receipt_image, and the done button requires that string before sending. The done
 * button validates three text fields and parses the amount, then done() posts everything with the
 * selected bankID. One progress dialog is shown before each request and dismissed in the response
 * and error listeners.
 */
package com.drarevel.tecnostar.activities.Deposits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Bank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadReceipt extends AppCompatActivity {

    Spinner spinnerBanks;
    Button done;
    Toolbar toolbar;
    ImageView uploadImage, imageReceipt;
    EditText valueReceipt, orderRec, name;
    /**
     * Parsed from valueReceipt in the done click handler just before done() runs. done() reads
     * this field rather than parsing the text again.
     */
    double amount;
    String Tag = "frg upload receipt";
    SharedPreferences preferences;
    /**
     * receipt_image stays empty until a supported image is picked, and the done handler treats the
     * empty string as "no image yet".
     */
    String userID, token, receipt_image = "";
    Bitmap bitmap;
    ProgressDialog progressDialog;
    ArrayList<Bank> arrBank;
    Locale locale;
    /**
     * Set by the spinner selection listener from arrBank at the chosen position. It keeps its
     * default 0 until that listener first fires.
     */
    int bankID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // language
        loadLanguage();
        setContentView(R.layout.activity_upload_receipt);
        init();
        onClick();
    }

    private void init() {
        spinnerBanks = findViewById(R.id.spinnerBank);
        uploadImage = findViewById(R.id.uploadImage);
        valueReceipt = findViewById(R.id.value_receipt);
        done = findViewById(R.id.done_upload);
        toolbar = findViewById(R.id.toolbar_upload_receipt);
        imageReceipt = findViewById(R.id.imageReceipt);
        orderRec = findViewById(R.id.orderNo_receipt) ;
        name = findViewById(R.id.name_receipt) ;
        // Called after all view lookups because it needs toolbar and starts the bank request.
        assign();
    }

    private void assign() {
         progressDialog = new ProgressDialog(UploadReceipt.this);
        // set back based on current language ( rtl or ltr )
        if (getLangCode().equals("en"))
            // arrow left
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            // arrow right
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // to get user id and token
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing entries default to "0". Both values are sent unchanged in the bank request and
        // in the upload.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0") ;

        // get banks
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // get banks
            getBanks();

        } else
            Toast.makeText(UploadReceipt.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

    }

    private void onClick() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                   // All three fields must be non-empty first, then an image must exist, and the
                   // amount is parsed last. For example "12.5" becomes 12.5, while "12a" throws
                   // NumberFormatException, shows the fill-all message and returns without
                   // starting a request.
                   if ( !orderRec.getText().toString().equals("") && !valueReceipt.getText().toString().equals("")
                           && !name.getText().toString().equals("") ) {
                       if (receipt_image.equals("")) {
                           Toast.makeText(UploadReceipt.this, getResources().getString(R.string.addimage), Toast.LENGTH_LONG).show();
                       }
                       else {
                           try {
                               amount = Double.parseDouble(valueReceipt.getText().toString());
                           } catch (NumberFormatException e) {
                               Toast.makeText(UploadReceipt.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                               return;
                           }
                           // Shown before done() because only done()'s listeners dismiss it.
                           progressDialog.setMessage(getResources().getString(R.string.wait));
                           progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                           progressDialog.setCancelable(false);
                           progressDialog.setCanceledOnTouchOutside(false);
                           progressDialog.show();
                           // to add receipt
                           done();
                       }
                   }
                   else
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
               }
                else
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
            }
        });

        // back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UploadReceipt.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });

    }

    // to load USER saved language
    private String getLangCode() {

        SharedPreferences langPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        String lang = langPreferences.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100, so a picked PNG is also sent as JPEG.
     * Base64.DEFAULT inserts line breaks into the returned text.
     */
    private String imageToString(Bitmap bitmp) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;

    }

    /**
     * Posts a one-element JSON array holding the user id and token. On success it rebuilds arrBank
     * and the spinner adapter from the response.
     */
    private void getBanks() {

        // Each call builds its own queue over an HTTPS stack using the socket factory from
        // SecureConnection. Both listeners stop this queue after the single reply.
        RequestQueue request = Volley.newRequestQueue(UploadReceipt.this, new HurlStack(null,SecureConnection.createSslSocketFactory()));
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());
            progressDialog.dismiss();
        }
        // The object is added even if a put threw, so the array always has exactly one element.
        jsonArray.put(jsonObject);
        JsonArrayRequest jsonrequest = new JsonArrayRequest(Request.Method.POST, "https://deposits-api.example//api/servicesapi/bindddlbanks", jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                request.stop();

                try {
                    // If the first element equals this string, the stored token, id and credit are
                    // overwritten and the user is sent to Login with the task cleared. Otherwise
                    // every element is read as a bank object. An empty array makes getString(0)
                    // throw JSONException, which is handled by the outer catch.
                    if (response.getString(0).equals("tookeen not found")) {
                        progressDialog.dismiss();
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(UploadReceipt.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        arrBank = new ArrayList<>(response.length());
                        // An entry whose ID or BankName cannot be read is logged and skipped.
                        // arrBank can therefore be shorter than the response, and spinner
                        // positions index arrBank rather than the response.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jObject = (JSONObject) response.get(i);
                                Bank bank = new Bank();
                                bank.setId(jObject.getInt("ID"));
                                bank.setBankName(jObject.getString("BankName"));
                                arrBank.add(bank);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(Tag, e.toString());
                                progressDialog.dismiss();
                            }
                        }
                        // The groupid argument, spinner_item, is the layout SpinnerAdapter
                        // inflates for every row.
                        SpinnerAdapter adapter = new SpinnerAdapter(UploadReceipt.this, R.layout.spinner_item, R.id.textSpinner, arrBank) ;
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerBanks.setAdapter(adapter);
                        spinnerBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Position i is always valid here because the adapter was built
                                // over this same arrBank list.
                                bankID = arrBank.get(i).getId() ;
                                Log.e(Tag, "resseler id : " + bankID);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    progressDialog.dismiss();
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.stop();
                Log.e(Tag, error.toString());
                progressDialog.dismiss();
                // Compares exact classes, so subclasses of these errors fall through to the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                else
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                // Any failure to load banks leaves this screen and returns to Home with the task
                // cleared.
                Intent intent = new Intent(UploadReceipt.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });

        request.add(jsonrequest);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 that carry data are handled, so a cancelled pick changes
        // nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String type = getContentResolver().getType(uri);
            // an unknown type is treated as not an image
            String mimeType = type == null ? "" : type.toLowerCase();
            Log.e("** mimeType", mimeType);

            // Substring matching accepts types such as image/png or image/jpeg. image/gif or
            // image/webp shows the confirmImage message and keeps any previously picked image and
            // its encoding.
            if (mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                try {
                    // On IOException nothing below runs, so the preview and receipt_image keep
                    // their earlier values.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                    imageReceipt.setVisibility(View.VISIBLE);
                    uploadImage.setVisibility(View.GONE);
                    imageReceipt.setImageBitmap(bitmap);
                    receipt_image = imageToString(bitmap);
                    Log.e(Tag, "image :  " + receipt_image);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(UploadReceipt.this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the receipt as one JSON object with the id, token, amount, name, Base64 image, order
     * number and bankID. Callers must first set amount and show the progress dialog, as the done
     * click handler does.
     */
    public void done() {

        Log.e("** imagee", receipt_image);

        RequestQueue request = Volley.newRequestQueue(UploadReceipt.this, new HurlStack(null,SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
            // Put as a number taken from the parsed double, not as the raw text the user typed.
            jsonObject.put("Amount", amount);
            jsonObject.put("Name", name.getText().toString());
            jsonObject.put("image", receipt_image);
            jsonObject.put("OrderNo", orderRec.getText().toString());
            jsonObject.put("bankid", bankID);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Log.e(Tag, e.toString());
        }

        JsonObjectRequest jsonrequest = new JsonObjectRequest(Request.Method.POST, "https://deposits-api.example//api/servicesapi/SaveDeposite", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    request.stop();
                    Log.e("** res upload", response.toString());
                    // The server's status text is shown as-is, then the screen returns to Home. If
                    // the status key is missing, control jumps to the catch and the user stays on
                    // this screen.
                    String status = response.getString("status");
                    Toast.makeText(UploadReceipt.this, status, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(UploadReceipt.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    progressDialog.dismiss();
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.stop();
                Log.e("** err upload", error.toString());
                Log.e(Tag, error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                else
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                // Unlike a failed bank load, an upload error keeps the user here so the form can
                // be sent again.
                progressDialog.dismiss();

            }
        });

        // DefaultRetryPolicy(60000, -1, 0.0F) gives a 60-second timeout. Because Volley retries
        // only while the attempt count is at most the maximum, a maximum of -1 means a timed-out
        // upload is never resent.
        jsonrequest.setShouldCache(false);
        jsonrequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0F));

        request.add(jsonrequest);

    }

    /**
     * Renders each bank's name for both the closed spinner and its drop-down list, reading names
     * from the list passed to the constructor.
     */
    public class SpinnerAdapter extends ArrayAdapter<Bank> {

        Activity context;
        ArrayList<Bank> list;
        LayoutInflater inflater;
        int groupid;

        public SpinnerAdapter(Activity context, int groupid, int id, ArrayList<Bank> list) {
            super(context, id, list);
            this.list = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.groupid = groupid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the groupid layout on each call and sets its textSpinner child to the name
            // of the bank at position.
            View itemView = inflater.inflate(groupid, parent, false);
            TextView gov = itemView.findViewById(R.id.textSpinner);
            gov.setText(list.get(position).getBankName());
            return itemView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows reuse getView, so they look the same as the selected row.
            return getView(position, convertView, parent);
        }
    }

    /**
     * Updates the JVM default locale and the resources configuration from the saved code. Only
     * resources loaded after this call, including the layout, use the new language.
     */
    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }
}
