package com.drarevel.tecnostar.model;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;

/**
 * Wait spinner, print-error dialog and privilege-entry parsing shared by the screens. The
 * context may be null (a fragment field built before it is attached); nothing is created until
 * the spinner is first shown.
 */
public class progressDialog {

    private Context context;
    private ProgressDialog dialog;

    public progressDialog(Context context) {
        this.context = context;
    }

    public void ShowProgressDialog(boolean cancelable) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getResources().getString(R.string.wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /**
     * Safe to call when nothing is showing.
     */
    public void HideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Print-error dialog without a title. Its only button closes it and returns to Home,
     * clearing the task.
     */
    public void Diaolg_erro(final Context context) {
        final Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);
        Button exit = myDialog.findViewById(R.id.exit_err_print);
        TextView done = myDialog.findViewById(R.id.txt_paid_done);
        done.setVisibility(View.GONE);
        myDialog.show();

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                Intent intent = new Intent(context, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Scrolls to the bottom so the details just filled in are in view.
     */
    public void sendScroll(final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The flag part of a privilege entry: "23false" gives "false".
     */
    public static String getString(String entry) {
        return entry.replaceAll("[0-9]", "");
    }

    /**
     * The service id of a privilege entry, as text: "23false" gives "23".
     */
    public static String getInt(String entry) {
        return entry.replaceAll("[^0-9]", "");
    }
}
