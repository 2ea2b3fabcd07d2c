/*
 * Lists the device's contacts so the user can pick one. The contacts are read on a background
 * thread while a progress dialog is shown. Each contact becomes a Contact_Model holding its id,
 * its name, its mobile number and the path of a cached photo PNG, or a default drawable id when it
 * has no photo. The list is bound to a ListView through Contact_Adapter; when there are no
 * contacts, a toast is shown instead. The incoming "key" extra is saved in "pref_type_charge" and
 * sent back to air_charge when the toolbar arrow is pressed.
 */
package com.drarevel.tecnostar.activities.AirCharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.adapter.Contact_Adapter;
import com.drarevel.tecnostar.model.Contact_Model;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class add_contact extends AppCompatActivity {
    Toolbar toolbar;
    Locale locale;
    int key;
    /**
     * These fields belong to this instance of the activity and are filled by its own load.
     */
    private ProgressDialog pd;
    /**
     * Written by doInBackground and read by onPostExecute; null until the load finishes.
     */
    private ArrayList<Contact_Model> arrayList;
    private Contact_Adapter adapter;
    /**
     * Looked up only in onPostExecute, and only when contacts were found.
     */
    private ListView contact_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_add_contact);
        init();
        // Started after init so the toolbar exists. The dialog pd is created in onPreExecute
        // before the background read starts.
        new LoadContacts().execute();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(add_contact.this, air_charge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key", key);
                startActivity(intent);
            }
        });

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_contact);
        // Defaults to 0 when the starting Intent has no "key" extra; the same value is stored
        // below and returned on back navigation.
        key = getIntent().getIntExtra("key", 0);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        SharedPreferences preferences = getSharedPreferences("pref_type_charge", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes asynchronously, so the stored value may not be on disk yet when this method
        // returns.
        editor.putInt("key", key).apply();

    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    private ArrayList<Contact_Model> readContacts() {
        ArrayList<Contact_Model> contacts = new ArrayList<>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // The null projection returns all columns; rows come sorted by display name in ascending
        // order.
        Cursor cursor = getContentResolver().query(uri, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC " );
        if (cursor.moveToFirst()) {
            do {
                long contactId = cursor.getLong(cursor.getColumnIndex("_ID"));
                Uri dataUri = ContactsContract.Data.CONTENT_URI;
                // One extra query per contact on the Data table, filtered by CONTACT_ID. The cost
                // therefore grows with the number of contacts.
                Cursor dataCursor = getContentResolver().query(dataUri, null,
                        ContactsContract.Data.CONTACT_ID
                                + " = " + contactId, null, null);
                if (dataCursor.moveToFirst()) {
                    // The name is taken from the first data row of the contact.
                    String displayName = dataCursor.getString(dataCursor
                            .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    // Stays "" when the contact has no TYPE_MOBILE phone row. If there are several
                    // mobile rows, the last one read wins.
                    String mobileNo = "";
                    // default image resource id, used when the contact has no photo
                    String drawable = "2131165457";
                    do {
                        if (dataCursor
                                .getString(
                                        dataCursor
                                                .getColumnIndex(ContactsContract.Data.MIMETYPE))
                                .equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            int type = dataCursor.getInt(
                                    dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            switch (type) {

                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    mobileNo = dataCursor
                                            .getString(dataCursor
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    break;
                            }
                        }
                        // A photo row is decoded and written as a PNG to the cache directory. The
                        // file name is built from contactId, so reloading the list overwrites the
                        // same file for the same contact.
                        if (dataCursor.getString(dataCursor.getColumnIndex(
                                ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                            byte[] photoByte = dataCursor.getBlob(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                            if (photoByte != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
                                File cacheDirectory = getBaseContext().getCacheDir();
                                File tmpFile = new File(cacheDirectory.getPath() + "/_androhub" + contactId + ".png");
                                try {
                                    FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // drawable now holds a file path instead of the default id, and
                                // that path is passed to Contact_Model.
                                drawable = tmpFile.getPath();

                            }
                        }
                    } while (dataCursor.moveToNext());
                    // One model per contact that has at least one data row; the fourth and sixth
                    // fields are always empty strings.
                    contacts.add(new Contact_Model(Long.toString(contactId), displayName, mobileNo, "", drawable, ""));

                }
                // Closed whether or not the contact produced a model; contacts without data rows
                // are left out of the list.
                dataCursor.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contacts;
    }

    /**
     * AsyncTask runs onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute on the UI thread. Views are therefore touched only in the first and last of
     * these steps.
     */
    private class LoadContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            arrayList = readContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null or empty result shows the noContact toast, and the ListView keeps no adapter.
            if (arrayList != null && arrayList.size() > 0) {
                contact_listview = (ListView) findViewById(R.id.contact_listview);
                adapter = new Contact_Adapter(add_contact.this,arrayList);
                contact_listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(add_contact.this, getResources().getString(R.string.noContact), Toast.LENGTH_LONG).show();

            }

            // Runs in both branches, so the dialog closes whether or not contacts were found.
            if (pd.isShowing()) {
                pd.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates and shows the dialog in one call, with loadNum as the title and waitmoment
            // as the message.
            pd = ProgressDialog.show(add_contact.this, getResources().getString(R.string.loadNum), getResources().getString(R.string.waitmoment));
        }

    }



}
