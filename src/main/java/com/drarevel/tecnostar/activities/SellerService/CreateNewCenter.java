/*
 * Shows a form for registering a new agent center, checks the entered values on the device and
 * posts them as JSON with Volley. onCreate applies the saved language before inflating the layout.
 * init then binds the views, reads the stored user id and token and reads the typeOp intent extra,
 * and onclick wires the toolbar and the add button. typeOp drives both the request body and the
 * navigation: "outSystem" sends no center credentials and leads to Login, while any other value
 * sends CenterId and SecretKey and leads to Home.
 */
package com.drarevel.tecnostar.activities.SellerService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.model.AppStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewCenter extends AppCompatActivity {
    Locale locale;
    /**
     * Form inputs. add() reads all ten of them on each submit, and each must be non-empty before a
     * request is built.
     */
    EditText Agent_Name,Agent_Password,Agent_center_Name,Agent_full_Name,Agent_Email,Agent_Mobile,Agent_NationalIdNumber,city,gov,village;
    TextView titleToolbar;
    Toolbar toolbar;
    ArrayList<String>lang;
    Spinner lang_Spinner;
    Button add;
    ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * Values copied from the form in add() on each submit, plus the credentials read from
     * preferences in init().
     */
    String token, userID,CenterID,SecretKey,AgentName,AgentPassword,AgentCenterName,AgentFullName,AgentEmail,
    AgentMobile,AgentNationalIDNumber,Language,City,Governate,Village;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * Created lazily on the first valid submit and reused by later submits. onDestroy stops it.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the last image decoded in onActivityResult. It keeps its previous value when decoding
     * fails.
     */
    Bitmap  bitmap;
    /**
     * Filled from the "typeOp" intent extra in init(). The value "outSystem" switches the title,
     * the request fields and every navigation target.
     */
    String typeOp = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_create_new_center);
         init();
        onclick();

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no response callbacks reach this activity
        // after it is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and Base64-encodes the bytes. Base64.DEFAULT
     * inserts line breaks into long output.
     */
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imagebyte = outputStream.toByteArray();
        return Base64.encodeToString(imagebyte, Base64.DEFAULT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result for request code 1 with RESULT_OK and a non-null Intent is handled. The
        // returned content URI is decoded into a full-size bitmap through the content resolver.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                Log.e("TAG", "image :  " + imageToString(bitmap));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        progressDialog = new ProgressDialog(this);
        toolbar = findViewById(R.id.toolbar_addAgent);
        lang = new ArrayList<>();
        lang.add("English");
        lang.add("Arabic");
        Agent_Name = findViewById(R.id.Agent_Name);
        Agent_Password = findViewById(R.id.Agent_Password);
        Agent_center_Name = findViewById(R.id.Agent_center_Name);
        Agent_full_Name = findViewById(R.id.Agent_full_Name);
        Agent_Email = findViewById(R.id.Agent_Email);
        Agent_Mobile = findViewById(R.id.Agent_Mobile);
        Agent_NationalIdNumber = findViewById(R.id.Agent_NationalIdNumber);
        city = findViewById(R.id.city);
        gov = findViewById(R.id.gov);
        village = findViewById(R.id.village);
        titleToolbar=findViewById(R.id.titleToolbar);
        add=findViewById(R.id.Add_Agent_Button);
        lang_Spinner=findViewById(R.id.lang_Spinner);
        // Both stored values fall back to "0" when nothing has been saved under "userinfo".
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        CenterID=userID;
        SecretKey=token;
        // The back arrow follows the reading direction: a left arrow for "en" and a right arrow
        // for "ar". Any other code leaves the toolbar without a navigation icon.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        // The spinner shows the entries in list order, English then Arabic. add() maps the
        // selected display name back to a language code.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(CreateNewCenter.this, android.R.layout.simple_spinner_item, lang);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lang_Spinner.setAdapter(dataAdapter);

        typeOp = getIntent().getStringExtra("typeOp");
        // Only "outSystem" changes the toolbar title. Other values keep the title from the layout.
        if (typeOp.equals("outSystem")){
            titleToolbar.setText(getResources().getString(R.string.createNewAcc));
        }
    }
    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent ;
                if (typeOp.equals("outSystem")){
                    intent = new Intent(CreateNewCenter.this, Login.class);
                }else {
                    intent = new Intent(CreateNewCenter.this, Home.class);
                }
                // Clearing the task replaces the whole back stack, so Back from Login or Home does
                // not return to this form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and add() is not called, so the progress
                // dialog never appears.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                add();

                } else {
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }           }
        });
    }
    /**
     * Takes a snapshot of the form, validates it and sends the create request. The dialog shown at
     * the start is dismissed in every validation branch, in the JSON-building catch, in each
     * response branch and in the error listener.
     */
    private void add() {
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled by the user, so only the dismiss calls in the branches
        // below remove it.
        progressDialog.show();
        try {
            AgentName=Agent_Name.getText().toString();
            AgentPassword=Agent_Password.getText().toString();
            AgentCenterName=Agent_center_Name.getText().toString();
            AgentFullName=Agent_full_Name.getText().toString();
            AgentEmail=Agent_Email.getText().toString();
            AgentMobile=Agent_Mobile.getText().toString();
            AgentNationalIDNumber=Agent_NationalIdNumber.getText().toString();
            City=city.getText().toString();
            Governate=gov.getText().toString();
            Village=village.getText().toString();
            // "English" maps to "en" and "Arabic" maps to "ar". No other entry exists in the
            // spinner.
            if(lang_Spinner.getSelectedItem().toString().equals("English"))
                Language="en";
            else if(lang_Spinner.getSelectedItem().toString().equals("Arabic"))
                Language="ar";





            // After the non-empty check, rules are tested in a fixed order and only the first
            // failure is reported: mobile length 11, then national ID length 14, then the email
            // pattern. For example, a 10-character mobile number shows num_11 even if the ID is
            // also wrong.
            if (!AgentName.equals("")&&!AgentPassword.equals("")&&
                    !AgentCenterName.equals("")&&!AgentFullName.equals("")&&!AgentEmail.equals("")&&
                    !AgentMobile.equals("")&&!AgentNationalIDNumber.equals("")&&
                    !City.equals("")&&!Governate.equals("")&&!Village.equals("")){
                if (AgentMobile.length()!=11){
                    progressDialog.dismiss();
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();

                }else if (AgentNationalIDNumber.length()!=14){
                    progressDialog.dismiss();
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.num_14), Toast.LENGTH_LONG).show();

                }else if (!AgentEmail.matches(emailPattern)){
                    progressDialog.dismiss();
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.invalidemail), Toast.LENGTH_LONG).show();

                }else {
                    // The queue is built on the first submit and reused afterwards.
                    if (requestQueue == null) {
                        // HurlStack receives no URL rewriter and the socket factory from
                        // SecureConnection, so every request on this queue goes through that
                        // factory.
                        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
                    }
                    // Keys are sent exactly as spelled here.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("UserName",AgentName);
                        jsonObject.put("Password",AgentPassword);
                        jsonObject.put("CeneterName",AgentCenterName);
                        jsonObject.put("FullName",AgentFullName);
                        jsonObject.put("EmailAddress",AgentEmail);
                        jsonObject.put("Mobile",AgentMobile);
                        jsonObject.put("NationalIdNumber",AgentNationalIDNumber);
                        jsonObject.put("Language",Language);

                        // In-system creation sends the stored user id and token as CenterId and
                        // SecretKey. "outSystem" instead sends IsUserHaveAscretKey=false and no
                        // credentials.
                        if (!typeOp.equals("outSystem")) {
                            jsonObject.put("CenterId", userID);
                            jsonObject.put("SecretKey", token);
                        }
                        else {
                            jsonObject.put("IsUserHaveAscretKey", false);
                        }

                        jsonObject.put("City",City);
                        jsonObject.put("Governorate",Governate);
                        jsonObject.put("Village",Village);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://service.example//api/Agents/Create", jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A response without a "Response" key throws JSONException, which
                                // the catch below turns into the try_again toast.
                                String respon=response.getString("Response");
                                Log.e("** response", response.toString());
                                // On "Success", the target is Home for in-system use and Login for
                                // "outSystem". No flags are added, so this activity stays beneath
                                // the target in the stack.
                                if (respon.equals("Success")) {
                                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.doneReqSuccess), Toast.LENGTH_SHORT).show();
                                    Intent intent;
                                    if (!typeOp.equals("outSystem")){
                                        intent =new Intent(CreateNewCenter.this, Home.class);
                                    }else {
                                        intent =new Intent(CreateNewCenter.this, Login.class);
                                    }
                                    startActivity(intent);

                                } else if (respon.equals("Error")) {
                                    String mess=response.getString("Message");
                                    if (mess.equals("Duplicate Phone Number")){
                                        Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.phoneExist), Toast.LENGTH_SHORT).show();

                                    }else if (mess.equals("Duplicate NationalId Number"))
                                        Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.nationalidExist), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(CreateNewCenter.this,mess, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();


                                } else {
                                    // Any Response value other than "Success" or "Error" is shown
                                    // to the user as is.
                                    Toast.makeText(CreateNewCenter.this, respon, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }
                            // This call is the one that closes the dialog on the success path. In
                            // the other branches the dialog is already gone, and dismissing again
                            // has no further effect.
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The checks compare exact classes, so subclasses of TimeoutError or
                            // ServerError fall through to the generic try_again message.
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                            } else if (error.getClass().equals(ServerError.class)) {
                                Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }
                            Log.e("** response", error.toString());
                            progressDialog.dismiss();

                        }
                    });
                    // Caching is turned off so that each submit reaches the server.
                    jsonObjectRequest.setShouldCache(false);
                    // The timeout is 10 s with a retry count of -1 and no backoff. After the first
                    // timeout the policy has no attempts left, so the POST is sent once.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            10000,
                            -1,
                            0.0F));
                    requestQueue.add(jsonObjectRequest);
                }
            }else {
                progressDialog.dismiss();
                Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            progressDialog.dismiss();
            Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Sets both the JVM default locale and the resource configuration, so getString calls and
     * later-inflated layouts use the stored language.
     */
    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale=locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());

    }
    /**
     * Reads "key_lang" from the "lang" preferences and returns "ar" when no language has been
     * saved.
     */
    private String getLangCode(){
        SharedPreferences lang = getSharedPreferences("lang", MODE_PRIVATE);
        return lang.getString("key_lang","ar");
    }

}
