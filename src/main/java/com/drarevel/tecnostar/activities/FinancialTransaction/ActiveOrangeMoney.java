/*
 * Collects a customer's mobile number, name, national ID and two images, posts them as one JSON
 * request, and prints a receipt when the server answers "Done". onCreate applies the saved
 * language before inflating the layout, then init/assign bind views and read the session and
 * printer type from preferences, and onClick wires the listeners. Picked images return through
 * onActivityResult as Base64 JPEG strings held in txt_image1/txt_image2, which the submit button
 * requires. On success the receipt goes either to the built-in printer singleton (printReciept2,
 * which then opens Result itself) or to a paired Bluetooth printer (printProcess opens a
 * connection, and mHandler prints on code 101 and opens Result on code 103).
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveOrangeMoney extends AppCompatActivity {
    EditText edit_mob,edit_name,edit_nationalID;
    Button btn_active;
    ImageView cancle2,image_user1,cancle1,upload1,upload2,image_user2;
    Toolbar toolbar;
    /**
     * txt_image1 and txt_image2 hold the Base64 text of the picked images. An empty string means
     * "no image": the submit check refuses to send, and the cancel icons put the value back to
     * empty.
     */
    String txt_image1="",txt_image2="",centerName="";
    RequestQueue requestQueue;
    /**
     * token, userID and credit come from the "userinfo" preferences with "0" as the default. date,
     * ph and header hold receipt labels set in assign. printReciept declares a local named date,
     * so it reaches the label through this.date.
     */
    String token , userID , credit,date,ph ,header="";
    progressDialog progressDialog;
    SharedPreferences preferences;
    Bitmap bitmap1,bitmap2;
    AlertDialog alertDialog;

    /**
     * Of these labels only time is drawn, on the Bluetooth receipt next to the clock value.
     */
    String valueCh,totalach,time;

    private String[] dialogList;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel 10-slot arrays filled by printProcess at index cnt. name
     * and bD are written only for matching devices, so slots 0..cnt-1 always describe the devices
     * listed in the picker. address is written for every bonded device, and a non-matching entry
     * is overwritten by the next one.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private BluetoothAdapter bAdapter;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    private String[] name = new String[10];
    /**
     * Built-in printer instance used by printReciept2 and printPhoto; it is taken once when the
     * activity is constructed.
     */
    Printer p=Printer.getInstance();
    /**
     * Read in assign from "printer_shared" and defaulting to "wireless"; after a successful
     * request "wireless" prints through p and "bluetooth" goes through printProcess, while any
     * other value prints nothing.
     */
    String type = "" ;

    Locale locale ;
    /**
     * Set from the response's InvoiceId. Both receipts skip the operation line when it equals the
     * text "null", which is what org.json's getString returns for a JSON null.
     */
    String operationID ="";
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only a toast; the progress dialog stays up until a later code arrives.
                case 100:
                    Toast.makeText(ActiveOrangeMoney.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(ActiveOrangeMoney.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is printed as soon as the connection is reported open;
                        // printReciept returns without printing if mPrinter is null.
                        printReciept();
                        // The connection is closed only after a fixed 10-second wait that follows
                        // the print call. The wait is posted, so the screen keeps responding.
                        postDelayed(() -> {
                            if (mPrinter != null)
                                mPrinter.closeConnection();
                            // Walks the whole window and blanks every EditText, so the form is
                            // empty after the print.
                            findEdits((ViewGroup) getWindow().getDecorView());
                        }, 10000);
                    } catch (Exception e) {
                        mPrinter.closeConnection();
                        progressDialog.HideProgressDialog();
                    }
                    break;
                // Hides progress, shows the error dialog and closes this screen with finish(), so
                // no Result screen is opened on this path.
                case 102:
                    Toast.makeText(ActiveOrangeMoney.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    finish();
                    break;
                case 103:
                    Toast.makeText(ActiveOrangeMoney.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Key "77" and the operation label are passed to Result. The flags clear the
                    // task, so Back cannot return to the submitted form.
                    Intent intent = new Intent(ActiveOrangeMoney.this, Result.class);
                    intent.putExtra("keyR", "77");
                    intent.putExtra("typeR" ,"تفعيل محفظة اورنج مونى" );
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the stored language's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_active_orange_money);
          // init binds the views and then calls assign; onClick attaches listeners to those views,
          // so it must come after.
          init();
          onClick();

    }
    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads when the screen goes away; requestQueue is null only
        // if onCreate never reached assign.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    private  void init(){
        edit_mob = (EditText)findViewById(R.id.phone_orange);
        edit_name = (EditText)findViewById(R.id.name_orange);
        edit_nationalID = (EditText)findViewById(R.id.nationalID_orange);
        btn_active = (Button) findViewById(R.id.active_orange);
        image_user1 = (ImageView)findViewById(R.id.image1_user);
        image_user2 = (ImageView)findViewById(R.id.image2_user);
        upload2 = (ImageView)findViewById(R.id.upload2);
        upload1 = (ImageView)findViewById(R.id.upload1);
        cancle1 = (ImageView)findViewById(R.id.cancale1);
        cancle2 = (ImageView)findViewById(R.id.cancale2);
        // assign needs the toolbar lookup and the preferences before onClick runs, so it is called
        // at the end of init.
        assign();
    }
    private void assign(){
        toolbar = (Toolbar)findViewById(R.id.toolbar_active_orangeMoney);
        // The Volley queue runs over HurlStack with the socket factory returned by
        // SecureConnection.createSslSocketFactory().
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit","0");
        centerName = preferences.getString("userName","0");
        progressDialog = new progressDialog(this);

        // The back arrow points left for "en" and right for "ar"; any other code leaves the
        // toolbar's layout default icon.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else if (getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        Log.e("***id***",userID);
        SharedPreferences pref = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type =pref.getString("printerType", "wireless");
        // These labels are fixed text and do not follow the language preference.
        date="التاريخ";
        time="الوقت";
        ph="الرقم";
        valueCh ="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        header = "تكنو ستار للدفع الالكتروني";
    }

    private void onClick(){
        // Goes to the category screen and clears the task rather than calling finish(), so a new
        // task starts there.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(ActiveOrangeMoney.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Clearing txt_image1 makes the submit check demand a new first image; the upload icon is
        // shown again to pick one.
        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_user1.setVisibility(View.GONE);
                upload1.setVisibility(View.VISIBLE);
                txt_image1 = "";
                cancle1.setVisibility(View.GONE);

            }
        });
        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_user2.setVisibility(View.GONE);
                upload2.setVisibility(View.VISIBLE);
                txt_image2="";
                cancle2.setVisibility(View.GONE);
            }
        });
        // Request codes 1 and 2 tell onActivityResult which image slot the picked picture fills.
        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent,1);
            }
        });
        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent,2);
            }
        });

        // Checks run in order: network, then all three text fields non-empty, then both images
        // present. Only when all pass are the inputs locked and the request sent. Each failure
        // branch in active unlocks them again; success keeps them locked, and an invalid key
        // leaves for Login.
        btn_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    if (edit_mob.getText().toString().isEmpty() || edit_name.getText().toString().isEmpty() || edit_nationalID.getText().toString().isEmpty())
                    {
                        Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                    else if (txt_image1.equals("") || txt_image2.equals(""))
                    {
                        Toast.makeText(ActiveOrangeMoney.this,  getResources().getString(R.string.add_twoImage), Toast.LENGTH_SHORT).show();
                    }
                    else {

                        // Locking stops a second submission while the request is in flight and
                        // keeps the mobile and ID fixed, because both receipts read them later
                        // from the EditTexts.
                        btn_active.setClickable(false);
                        edit_name.setEnabled(false);
                        edit_mob.setEnabled(false);
                        edit_nationalID.setEnabled(false);
                        progressDialog.ShowProgressDialog(false);
                        active(edit_name.getText().toString(),edit_mob.getText().toString(),edit_nationalID.getText().toString());
                    }
                }
            else {
                Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        }
    });
    }


    /**
     * The name parameter hides the name array field inside this method. The body carries the
     * session token and user ID from preferences along with the form values and both Base64
     * images.
     */
    private void active(String name,String phone,String id){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerName",name);
            jsonObject.put("SecretKey",token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Mobile",phone);
            jsonObject.put("NationalNumber",id);
            jsonObject.put("FirstAttachment",txt_image1);
            jsonObject.put("SecondAttachment",txt_image2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, "https://payments-api.example//api/OrangeMoneyPoket/Add",jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.e("** response ",response.toString());

                            // If "Response" or "Message" is missing, getString throws. The catch
                            // below then hides the progress dialog, unlocks the inputs and asks
                            // the user to try again.
                            String res= response.getString("Response");
                            String msgg= response.getString("Message");
                            // On "Done" the inputs stay disabled, because the receipt is built
                            // from their current text.
                            if(res.equals("Done"))
                            {
                                Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progressDialog.HideProgressDialog();
                                operationID = response.getString("InvoiceId");
                                // Prints only for "wireless" or "bluetooth"; the progress dialog
                                // was already hidden, and printProcess shows it again.
                                if (type.equals("wireless")) {

                                    printReciept2();

                                }
                                else if(type.equals("bluetooth"))
                                {
                                    printProcess();
                                }
                            }
                            else if (res.equals("Error"))
                            {

                                // The message is compared exactly as spelled here. On a match the
                                // stored token and user ID become "x" and credit "0", and the app
                                // restarts at Login with a cleared task.
                                if(msgg.equals("Invalied SecretKey"))

                                {
                                    preferences = getSharedPreferences("userinfo" , MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    progressDialog.HideProgressDialog();
                                    Intent intent = new Intent(ActiveOrangeMoney.this , Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }

                                else {

                                    // The server's Message text is shown as is, and the form is
                                    // unlocked for another attempt.
                                    Toast.makeText(ActiveOrangeMoney.this, msgg, Toast.LENGTH_LONG).show();

                                    progressDialog.HideProgressDialog();
                                    btn_active.setClickable(true);
                                    edit_name.setEnabled(true);
                                    edit_mob.setEnabled(true);
                                    edit_nationalID.setEnabled(true);
                                }

                            }
                            else {
                                // Any Response value other than "Done" or "Error" is handled like
                                // an ordinary error.
                                Toast.makeText(ActiveOrangeMoney.this, msgg,  Toast.LENGTH_LONG).show();
                                progressDialog.HideProgressDialog();
                                btn_active.setClickable(true);
                                edit_name.setEnabled(true);
                                edit_mob.setEnabled(true);
                                edit_nationalID.setEnabled(true);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json",e.toString());
                            progressDialog.HideProgressDialog();
                            btn_active.setClickable(true);
                            edit_name.setEnabled(true);
                            edit_mob.setEnabled(true);
                            edit_nationalID.setEnabled(true);
                            Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.HideProgressDialog();
                        btn_active.setClickable(true);
                        edit_name.setEnabled(true);
                        edit_mob.setEnabled(true);
                        edit_nationalID.setEnabled(true);
                        // getClass().equals matches the exact class only, so subclasses of
                        // TimeoutError or ServerError get the generic try-again message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                });
        // 60-second socket timeout. With -1 as the retry count Volley makes no retries, so the
        // backoff multiplier of 0 never applies.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);

    }

    private void loadLanguage() {
        // Sets the process default locale and updates this context's resources from the saved code
        // ("ar" when none is stored).
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Read on every call; onCreate calls it once through loadLanguage and twice more in assign.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang",MODE_PRIVATE);
        String code = sharedPreferences.getString("key_lang","ar");
        Log.e("**code",code);
        return code ;
    }

    /**
     * JPEG at quality 100 of the full decoded bitmap. Base64.DEFAULT wraps lines at 76 characters
     * and ends with a newline, and that text goes straight into the JSON body.
     */
    private String imageToString(Bitmap bitmap) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] imageBytes = outputStream.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        return encodedImage;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with RESULT_OK and non-null data are used; a cancelled pick leaves the slot
        // as it was.
        if (requestCode==1 && resultCode==RESULT_OK && data!=null){

            Uri uri = data.getData();
            String mimeType = getContentResolver().getType(uri).toLowerCase();
            Log.e("** mimeType",mimeType);

            // The MIME type must contain "png", "jpeg" or "jpg". Anything else shows a toast and
            // changes nothing.
            if(mimeType.contains( "png")||mimeType.contains("jpeg")||mimeType.contains("jpg")) {


                try {

                    // The bitmap loads before any view changes, so on an IOException the upload
                    // icon stays and txt_image1 keeps its previous value.
                    bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
                    image_user1.setVisibility(View.VISIBLE);
                    upload1.setVisibility(View.GONE);

                    image_user1.setImageBitmap(bitmap1);

                    txt_image1 = imageToString(bitmap1);
                    cancle1.setVisibility(View.VISIBLE);

                    Log.e("** ", "image :  " + txt_image1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            else
            {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode==2 && resultCode==RESULT_OK && data!=null){

            // Same steps as slot 1, writing bitmap2, image_user2 and txt_image2.
            Uri uri = data.getData();

            String mimeType = getContentResolver().getType(uri).toLowerCase();
            Log.e("** mimeType",mimeType);

            if(mimeType.contains( "png")||mimeType.contains("jpeg")||mimeType.contains("jpg")) {



                try {
                    bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
                    image_user2.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    image_user2.setImageBitmap(bitmap2);

                    txt_image2 = imageToString(bitmap2);
                    cancle2.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image2);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            else
            {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Paper status 0 or 2 shows the error dialog and returns before Result is opened, as does a
     * failed voltage check. Status 1 prints. Any other status skips printing but still opens
     * Result. An exception shows the error dialog and also continues to Result. The returned text
     * is not used by active.
     */
    private  String printReciept2()
    {

        try {
            int PaperS = p.getPaperStatus();
            switch(PaperS) {
                case 0:
                    progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    return "No paper";
                case 2:
                    progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    return "Printing error";
                case 1:

                    boolean batteryStatus = p.voltageCheck();
                    if (batteryStatus == false)
                        return "Low baterry";

                    // The local date here holds the formatted day and shadows the date label
                    // field.
                    String date = GetCurrentDate();
                    String cd = GetCurrentTime();

                    String mobile =edit_mob.getText().toString();
                    String id = edit_nationalID.getText().toString();

                    // The logo goes first; printPhoto catches its own errors, so a missing logo
                    // does not stop the text lines.
                    printPhoto(R.drawable.logo_mobiwire2);

                    String s2 = "         " + "تفعيل محفظة اورانج مونى";
                    p.printText(s2,true);
                    s2 = "رقم التليفون  : "+mobile;
                    p.printText(s2);

                    s2 = "الرقم القومى  : "+ id;
                    p.printText(s2);

                    // Compared against the literal "null" text that getString yields for a JSON
                    // null InvoiceId.
                    if(!operationID.equals("null"))
                    {
                        s2 = " رقم العملية : "+ operationID ;
                        p.printText(s2,true);
                    }

                    s2 = "-------------------------------";
                    p.printText(s2,true);

                    s2 = "الوقت                       "+ cd;
                    p.printText(s2,true);

                    s2 = "التاريخ                 "+ date;
                    p.printText(s2,true);

                    s2 = "اسم المركز : "+ centerName;
                    p.printText(s2,true);

                    s2 = "-------------------------------";
                    p.printText(s2,true);

                    s2 = "             "+ "خدمة العملاء";
                    p.printText(s2,true);

                    // Info.Phone and Info.Website are printed with their bytes reversed here,
                    // while printReciept draws them unreversed.
                    s2 = "           "+ reverse(Info.Phone);
                    p.printText(s2,true);

                    s2 = "         "+ reverse(Info.Website);
                    p.printText(s2,true);

                    // Three empty lines are printed after the footer.
                    s2 = "" ;
                    p.printText(s2,true);

                    s2 = "";
                    p.printText(s2,true);

                    s2 = "";
                    p.printText(s2,true);

                    break;
            }
        }catch (Exception e){
            progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
            Log.e("**err",e.toString());
        }
        // Reached after a status-1 print, an unhandled status, or a caught exception, and always
        // with the cleared-task flags.
        Intent intent = new Intent(ActiveOrangeMoney.this, Result.class);
        intent.putExtra("keyR", "77");
        intent.putExtra("typeR" ,"تفعيل محفظة اورنج" );
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return "success";
    }
    /**
     * Locale.US keeps the digits ASCII even when the default locale was set to Arabic by
     * loadLanguage; the pattern gives year-month-day.
     */
    public String GetCurrentDate(){

        Date date = new Date() ;
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String cd = s.format(date.getTime()) ;

        return cd ;
    }

    /**
     * 24-hour hours and minutes, so 2:05 in the afternoon prints as "14:05".
     */
    public String GetCurrentTime(){

        Date date = new Date() ;
        SimpleDateFormat s = new SimpleDateFormat("HH:mm", Locale.US);
        String cd = s.format(date.getTime()) ;

        return cd ;
    }

    /**
     * Reverses the bytes of the default-charset encoding, not the characters; for ASCII "abc" the
     * result is "cba".
     */
    public String reverse(String s) {
        byte[] original = s.getBytes();
        byte[] reverse = new byte[original.length];
        for (int i = 0; i < original.length; i++) {
            reverse[i] = original[original.length - i - 1];
        }
        return new String(reverse);

    }

    /**
     * Decodes the drawable, turns it into printer bytes with Utils.decodeBitmap and sends them
     * with the bitmap's width and height. A null bitmap only logs, and any exception is logged and
     * swallowed.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp;
            bmp = BitmapFactory.decodeResource(this.getResources(), img);
            if(bmp!=null){

                byte[] command = Utils.decodeBitmap(bmp);
                int height=bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command,width,height);


            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * The progress dialog is shown first, and it is hidden on cancel, when no device matches, or
     * on an error. Only bonded devices whose trimmed name contains "POS" or "Razy" are offered, at
     * most 10.
     */
    public void printProcess() {

        progressDialog.ShowProgressDialog(false);


        int cnt = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Iterator iterator = bAdapter.getBondedDevices().iterator();
            // Stops when the iterator runs out or at 10 matches. Example: 3 bonded devices, 2 of
            // them named with "POS", gives cnt = 2 and a two-item list.
            do {
                if (iterator.hasNext()) {
                    this.bDevice = (BluetoothDevice) iterator.next();
                    this.address[cnt] = this.bDevice.getAddress();
                    if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy"))) {
                        this.name[cnt] = this.bDevice.getName();
                        this.bD[cnt] = this.bDevice;
                        cnt++;
                    }
                } else {
                    break;
                }
            } while (cnt != 10);
        }catch (Exception e)
        {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
        }
        // With no match an info dialog explains why and progress is hidden; nothing is printed and
        // this screen stays open.
        if (cnt == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        } else {
            this.dialogList = new String[cnt];
            for (int i = 0; i < cnt; i++) {

                this.dialogList[i] = this.name[i];
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.pairedDevices));
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.HideProgressDialog();
                }
            });
            // Picking a device builds a BluetoothPrinter with type TIII, GBK encoding and
            // mHandler, then opens the connection. The receipt is printed later when mHandler gets
            // code 101.
            alertDialog.setItems(this.dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        if (name[which].contains("POS")||name[which].contains("Razy")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    }
                }
            });
            this.alertDialog = alertDialog.create();
            this.alertDialog.show();
        }
    }


    /**
     * The dialog cannot be cancelled; its only button closes it and then shows the error dialog.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
                progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
            }

        });
        this.alertDialog = alertDialog.create();
        this.alertDialog.setCancelable(false);
        this.alertDialog.show();
    }

    /**
     * Depth first: nested ViewGroups are searched recursively, and every EditText found is set to
     * empty text.
     */
    public void findEdits(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                findEdits((ViewGroup) childAt);
            } else if (childAt instanceof EditText) {
                ((EditText) childAt).setText("");
            }
        }
    }

    /**
     * Draws the receipt on a 576-pixel-wide PrintGraphics canvas, with values at x = 5 and labels
     * further right. Most lines add 35 to lineY. Nothing is drawn when mPrinter is null, and the
     * result is always "success".
     */
    public String printReciept() {


        String date = GetCurrentDate();
        String cd = GetCurrentTime();
        if(mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int x=pg.getWidth()/2;
            float y;
            String mobile = edit_mob.getText().toString();
            String id = edit_nationalID.getText().toString();

            y=0;
            Drawable drawable = getResources().getDrawable(R.drawable.logo_blutooth);
            // x is half the canvas width. If that is 288 and the logo is 200 wide, mx = (288 -
            // 100) / 2 = 94. The logo is drawn at y = 0, and my only fixes where text starts.
            int mx = (x - drawable.getIntrinsicWidth() / 2) / 2;
            int my = drawable.getIntrinsicHeight() / 2 + 15;
            pg.drawImage(mx, y, this,R.drawable.logo_blutooth);


            // With a logo 100 high, my = 65 and lineY = 170. Then the title line is at 200, mobile
            // at 240, ID at 275, operation at 310, rule at 345, time at 380, date at 415, center
            // at 450, rule at 485 and customer service at 520. The check below therefore sees 555.
            int lineY = my + 105;

            pg.initPaint2();

            pg.drawText(110, lineY, header);

            lineY+=30;
            pg.drawText(80, lineY, "تفعيل محفظة اورنج مونى" );


            lineY += 40;
            pg.initPaint();
            pg.drawText(5, lineY, mobile);
            pg.drawText(285, lineY, "رقم التليفون");

            lineY += 35;
            pg.drawText(5, lineY, id);
            pg.drawText(280, lineY, "الرقم القومى");

            if(!operationID.equals("null")) {
                lineY += 35;
                pg.drawText(5, lineY, operationID);
                pg.drawText(275, lineY, "رقم العملية");
            }

            lineY += 35;
            pg.drawText(0, lineY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            lineY += 35;

            pg.initPaint();
            pg.drawText(5, lineY, cd);
            // time and this.date are the label fields from assign; cd and the local date hold the
            // formatted values.
            pg.drawText(325, lineY, time);

            lineY += 35;


            pg.drawText(5, lineY, date);
            pg.drawText(320, lineY, this.date);


            lineY+=35;

            pg.drawText(5, lineY, centerName );
            pg.drawText(250,lineY,  "اسم المركز : " );

            lineY += 35;

            pg.drawText(0, lineY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -" );
            lineY += 35;

            pg.drawText(150, lineY, "خدمة العملاء");
            lineY += 35;

            // flush the current canvas and start a new one when the page is full
            if(lineY>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                lineY=35;
            }

            pg.drawText(125, lineY, Info.Phone);

            lineY += 35;

            // After a flush, lineY is 70 here and no second flush happens. This one fires only
            // when the first check did not and the phone line pushed lineY to 410 or more.
            if(lineY>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                lineY=35;
            }

            pg.drawText(90, lineY, Info.Website);

            lineY += 35;

            pg.drawText(100, lineY, "" );
            lineY += 35;
            pg.drawText(100, lineY, "" );
            lineY += 35;
            pg.drawText(100, lineY, "");

            // Prints whatever is on the current canvas: the whole receipt if no flush happened, or
            // the remaining footer lines otherwise.
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }

}
