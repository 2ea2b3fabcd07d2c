/*
 * Shows a menu of three cards after applying the language saved in the "lang" preferences: two
 * open Navigation_List with a mode value under extra "k", and the third downloads an update
 * package. onCreate applies the locale before inflating the layout, then binds views and wires
 * listeners. The upgrade card checks connectivity, then storage permission; once the permission is
 * held, either at once or via onRequestPermissionsResult, it builds mProgressDialog and starts
 * DownloadTask. DownloadTask shares mProgressDialog with the activity, showing it, feeding it
 * percentages while streaming the response to /sdcard/tecno.apk, and on success launching an
 * ACTION_VIEW intent for that file.
 */
package com.drarevel.tecnostar.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.AppStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CategoryOther extends AppCompatActivity {

    Toolbar toolbar;
    CardView cardView_nearst, cardView_send, cardView_upgrade;
    /**
     * Recreated on each upgrade attempt and read by DownloadTask to show, update and dismiss the
     * progress bar.
     */
    ProgressDialog mProgressDialog;

    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout's strings and drawables resolve under the
        // saved language.
        loadLanguage();
        setContentView(R.layout.activity_category_other);
        init();
        onclick();
    }

    /**
     * Views exist only after setContentView, and onclick relies on these fields being non-null.
     */
    private void init() {

        cardView_upgrade = findViewById(R.id.upgrad);
        cardView_send = findViewById(R.id.send_myPlace);
        cardView_nearst = findViewById(R.id.nearest_points_sale);

        toolbar = findViewById(R.id.toolbar_cat_reports);

        assign();
    }

    /**
     * Chooses the toolbar back icon by language: only "en" gets left__arrow; any other code,
     * including the default "ar", gets right__arrow.
     */
    private void assign() {

        if (getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }
        else
        {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOther.this, Home.class);
                // CLEAR_TASK together with NEW_TASK empties the current task before Home starts,
                // so back from Home does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        cardView_nearst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CategoryOther.this,Navigation_List.class);
                // Both location cards open the same activity and differ only in the value under
                // "k": "nearPosition" here, "sendPlace" below.
                intent.putExtra("k","nearPosition");
                startActivity(intent);
            }
        });

        cardView_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CategoryOther.this,Navigation_List.class);
                intent.putExtra("k","sendPlace");
                startActivity(intent);            }
        });

        cardView_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The update flow starts only when AppStatus reports a connection; otherwise the
                // notConnect_internet string is shown as a long toast.
                if (  AppStatus.getInstance(getApplicationContext()).isOnline() )
                {
                    upgradeNewVersion();

                }

                else {
                    Toast.makeText(CategoryOther.this, ""+getResources().getString(R.string.notConnect_internet) , Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    private void loadLanguage()
    {
        // The saved code becomes the process-wide default locale and is written into the resources
        // configuration; for example "en" makes later resource lookups use English resources.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode()
    {
        // Reads key_lang from the private "lang" preferences and falls back to "ar" when nothing
        // has been stored.
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String languageCode = prefs.getString("key_lang", "ar");
        return languageCode;
    }


    private void upgradeNewVersion() {

        // Without WRITE_EXTERNAL_STORAGE no download starts here; both branches make the same
        // request with code 600, and the download resumes from onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this, new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, WRITE_EXTERNAL_STORAGE_CODE);

            } else {
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, WRITE_EXTERNAL_STORAGE_CODE);
            }

        } else {

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("\u0627\u0646\u062a\u0638\u0631 \u062d\u062a\u0649 \u064a\u062a\u0645 \u062a\u062d\u062f\u064a\u062b \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0628\u0627\u0644\u0643\u0627\u0645\u0644");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // This dialog ignores the back key, so the cancel listener below is not triggered by
            // it; the permission-result path makes its dialog cancelable instead.
            mProgressDialog.setCancelable(false);
            // execute this when the downloader must be fired
            final DownloadTask downloadTask = new DownloadTask(this);

            // execute calls onPreExecute synchronously on this thread, which shows
            // mProgressDialog, so the dialog has to be fully configured before this call.
            downloadTask.execute("");

            // Cancelling the dialog cancels the task with interruption; doInBackground then stops
            // at its next isCancelled check and completion goes to onCancelled.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                }
            });
        }
    }

    /**
     * Links the request made in upgradeNewVersion to the check in onRequestPermissionsResult.
     */
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 600;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_CODE) {
            // An empty grantResults array means the request was interrupted, so it is handled like
            // a denial and only logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("\u0627\u0646\u062a\u0638\u0631 \u062d\u062a\u0649 \u064a\u062a\u0645 \u062a\u062d\u062f\u064a\u062b \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0628\u0627\u0644\u0643\u0627\u0645\u0644");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);
                // execute this when the downloader must be fired
                final DownloadTask downloadTask = new DownloadTask(this);

                downloadTask.execute("");

                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadTask.cancel(true);
                    }
                });
            } else {
                Log.e("** permision", "can't take it");
            }
        }
    }

    /**
     * Streams an HTTP response body to a fixed file while holding a partial wake lock; a null
     * result means success, and any non-null string is an error message that onPostExecute shows
     * in a toast.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                // sUrl[0] is the url to download in string format.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The file is overwritten on each run and is the same path that onPostExecute
                // later opens.
                output = new FileOutputStream("/sdcard/tecno.apk");

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads up to 4096 bytes per pass; count says how many of them are valid, so only
                // data[0..count) is written.
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        // Returning null after cancellation still leads to onCancelled instead of
                        // onPostExecute, so neither the success toast nor the install intent
                        // follows.
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // total is a long, so total * 100 cannot overflow for large files; for
                        // example 2,048 of 8,192 bytes publishes 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, becomes the result string
                // that onPostExecute reports as a download error.
                return e.toString();
            } finally {
                // Streams are closed before the connection is disconnected, and a close failure is
                // swallowed so that disconnect still runs.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {

                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off; it is released in
            // onCancelled or onPostExecute, whichever ends the task.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            // When cancellation comes from the dialog, the dialog has already dismissed itself, so
            // only the wake lock is left to release.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();

                File file = new File("/sdcard/tecno.apk");

                MimeTypeMap map = MimeTypeMap.getSingleton();
                String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String type = map.getMimeTypeFromExtension(ext);

                if (type == null)
                    type = "*/*";

                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(CategoryOther.this, "com.drarevel.tecnostar.provider", file);
                    intent.setDataAndType(uri, type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, type);
                }

                // Lets the viewer activity start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}
