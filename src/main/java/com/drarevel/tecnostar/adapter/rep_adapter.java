/*
 * Shows report entries in a RecyclerView and prints a receipt for a chosen entry. Each row shows
 * its note, date and net. Tapping the note expands the row to show the amount, and a print button
 * for entries whose value contains a minus sign. Tapping print parses the note into fields shared
 * by the whole adapter (code, value, type_card, billerName, count), so the last row tapped decides
 * what gets printed. The "printerType" preference then picks one of two paths. "wireless" prints
 * at once through the Printer singleton. "bluetooth" lets the user pick a paired device, connects,
 * and draws the receipt on a 576-pixel canvas once mHandler receives message 101.
 */
package com.drarevel.tecnostar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.model.reportModel;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * type, centerName and the label fields are filled in onCreateViewHolder, so they stay unset until
 * at least one row has been created.
 */
public class rep_adapter extends RecyclerView.Adapter<rep_adapter.ViewHolder> {
    Context context;
    ArrayList<reportModel> arrayList;
    /**
     * Only the Bluetooth receipt uses header, drawn at (110,185) under its logo; the built-in
     * printer path prints only its logo.
     */
    String code,value , header="مركز الأمثلة للخدمات";
    interfacee interfacee;
    String card = "",centerName;
    String billerName = "";
    private PrintGraphics pg;
    private AlertDialog alertDialog;

    progressDialog progress;
    String data = "";
    String air;
    /**
     * A single shared Printer instance for the built-in printer used by printReciept2 and
     * printPhoto.
     */
    Printer p = Printer.getInstance();
    private BluetoothPrinter mPrinter = null;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel arrays indexed by matching-device count; printProcess
     * stops at 10 matches so indexes stay within their size.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");

    /**
     * After onCreateViewHolder, date and time hold the label strings, not clock values;
     * printReciept draws this.time and this.date as labels beside the current time and date it
     * computes locally.
     */
    String time,date,valueCh,totalach,ph,type,type_card = "";
    private String[] address = new String[10];
    private String[] name    = new String[10];
    private String[] dialogList;
    /**
     * Selects the receipt layout in both print methods: 1 to 7 by note keyword, or 0 when no
     * keyword matched, which prints only the shared header and footer.
     */
    int count =0;

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    Toast.makeText(context, "جاري الاتصال بالطابعة"
                            , Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                                Toast.makeText(context, "تم الاتصال بالطابعة "
                                        , Toast.LENGTH_LONG).show();
                                // value is the amount string with its minus sign, and count is
                                // what the last print tap set; printReciept strips the minus
                                // itself.
                                printReciept(value,count);
                                // The connection is closed ten seconds later. The wait is posted
                                // to this handler, so the screen keeps responding meanwhile.
                                postDelayed(() -> {
                                    if (mPrinter != null)
                                        mPrinter.closeConnection();
                                    // Walks the whole activity window and empties every EditText;
                                    // the cast requires the adapter's context to be an Activity.
                                    findEdits((ViewGroup) ((Activity)context)
                                            .getWindow().getDecorView());
                                }, 10000);

                    }
                    catch (Exception ex) {
                        mPrinter.closeConnection();
                        // Any exception from printing here shows this message and hides the
                        // progress dialog.
                        Infodialog(context.getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }

                    break;
                case 102:
                    Toast.makeText(context, "فشل الاتصال بالطابعة"
                            , Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // The error dialog's button leaves this screen and restarts Home.
                    Diaolg_erro();
                    break;
                case 103:

                    progress.HideProgressDialog();

                    break;
            }
        }
    };




    /**
     * The context is used for dialogs, toasts, preferences and the Activity cast in mHandler, so
     * it must be an Activity context.
     */
    public rep_adapter(Context context, ArrayList<reportModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }


    public interface interfacee {
        void click(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {

        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.rep_adapter, parent, false);

        // Falls back to "wireless" when no printer type was saved; any value other than "wireless"
        // or "bluetooth" makes a print tap parse the note but print nothing.
        SharedPreferences printers_pereferances = context.getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = printers_pereferances.getString("printerType","wireless");

         // centerName falls back to the string "0" when no user name is stored, and that value
         // then appears on the receipt.
         centerName = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userName","0");

         date = "التاريخ";
         time = "الوقت";
         ph = "كود الشحن";
         valueCh = "قيمة الكارت";
         totalach = "اجمالي التكلفة";
         air = "خدمة كروت الشحن";
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A one-element array lets the anonymous listener change the expand state; it is reset on
        // every bind, so a bound row always starts collapsed, as the next line also ensures.
        final int[] expand = {0};
        holder.details.setVisibility(View.GONE);
        final reportModel reportModel = arrayList.get(position);

        holder.note.setText(reportModel.getNotes());
        holder.date.setText(context.getResources().getString(R.string.date)+" : "+reportModel.getDate());

        holder.Net.setText(context.getResources().getString(R.string.credit)+" : "+reportModel.getNet());




        holder.printCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps every digit of the note and joins all digit runs, e.g. a note containing
                // "0100" and later "25" gives code "010025".
                code = reportModel.getNotes().replaceAll("[^0-9]", "");
                value = reportModel.getValue();
                data = reportModel.getNotes();

               // type_card becomes the note with all digits and four keywords removed; surrounding
               // spaces are kept, and several branches below replace it.
               type_card =  reportModel.getNotes().replaceAll("[0-9]","");
                type_card =  type_card.replaceAll("بكود","");
                type_card =  type_card.replaceAll("لرقم","");
                type_card =  type_card.replaceAll("دفع","");
                type_card =  type_card.replaceAll("الاسم","");

                    if (!reportModel.getValue().contains("-")) {
                        holder.printCard.setVisibility(View.GONE);
                    } else {


                        // The first keyword that matches wins, so the order matters. The two
                        // internet branches differ only in the alef spelling and map to different
                        // layouts. A note that matches none prints no layout of its own.
                        count = 0;
                        if (data.contains("دفع كارت شحن")) {
                            count = 1;

                        } else if (data.contains("دفع شحن هوا")) {
                            code = reportModel.getNotes().replaceAll("[^0-9]", "");
                            value = reportModel.getValue();
                            count = 2;

                        } else if (data.contains("دفع فاتورة تليفون ارضي") || data.contains("ارضى")) {
                            code = reportModel.getNotes().replaceAll("[^0-9]", "");
                            value = reportModel.getValue();
                            // billerName is everything after the first colon, e.g. a note ending
                            // ":ABC" gives "ABC"; without a colon it is cleared so an earlier
                            // entry's name is not printed.
                            if (reportModel.getNotes().contains(":"))
                                billerName = reportModel.getNotes().substring(reportModel.getNotes().indexOf(":") + 1);
                            else billerName ="";
                            count = 3;

                        } else if (data.contains("دفع فاتورة انترنت")) {
                            code = reportModel.getNotes().replaceAll("[^0-9]", "");
                            value = reportModel.getValue();
                            if (reportModel.getNotes().contains(":"))
                                billerName = reportModel.getNotes().substring(reportModel.getNotes().indexOf(":") + 1);
                            else billerName ="";
                            // For this layout type_card is instead the note text up to its first
                            // digit, with two keywords removed by getTypeInternet.
                            type_card =  getTypeInternet(reportModel.getNotes());
                            count = 4;

                        }

                        else if (data.contains("دفع فاتورة اتصالات")||data.contains("دفع فاتورة اورانج") ||data.contains("دفع فاتورة فودافون")) {
                            code = reportModel.getNotes().replaceAll("[^0-9]", "");
                            value = reportModel.getValue();
                            count = 5;

                        }
                        else if (data.contains("دفع فاتورة أنترنت")||data.contains("فاتورة موبايل")) {
                            code = reportModel.getNotes().replaceAll("[^0-9]", "");
                            value = reportModel.getValue();
                            if (reportModel.getNotes().contains(":"))
                                billerName = reportModel.getNotes().substring(reportModel.getNotes().indexOf(":") + 1);
                            else billerName ="";
                            count = 6;

                        }

                        else if (data.contains("موني")||data.contains("كاش")) {

                             // the part before "/" holds the wallet type and number
                             String cardInfo = reportModel.getNotes().contains("/")
                                     ? reportModel.getNotes().substring(0,reportModel.getNotes().indexOf("/"))
                                     : reportModel.getNotes();
                                // Example: a note "Wallet 0100/ref 77" gives cardInfo "Wallet
                                // 0100", so code "0100" and type_card "Wallet ", keeping the
                                // reference digits after "/" out of the code.
                                code = cardInfo.replaceAll("[^0-9]", "");
                                value = reportModel.getValue();
                                type_card =  cardInfo.replaceAll("[0-9]","");
                            count = 7;

                        }

                        Log.e("**count",count+"");
                    }
                    Log.e("**count",count+"");
                    // The wireless path prints synchronously here; the bluetooth path only opens
                    // the device picker, and printing happens later in mHandler once the
                    // connection reports 101.
                    if (type.equals("wireless"))
                        printReciept2(value,count);
                    else if (type.equals("bluetooth"))
                        printProcess();


            }
        });


        // Toggles the detail area between collapsed and expanded; it also sets the shared data
        // field, and count for card entries, which a later print tap of another row overwrites.
        holder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data = reportModel.getNotes();
                Log.e("** type22",type_card);
                if (expand[0] ==1) {
                    holder.details.setVisibility(View.GONE);
                    expand[0] = 0;
                }

                else  if(expand[0] ==0) {
                    expand[0] = 1;
                    holder.details.setVisibility(View.VISIBLE);
                    // Entries without a minus sign are shown as a commission with no print button;
                    // entries with one get the amount label and a button text chosen by the same
                    // keyword order as the print handler.
                    if (!reportModel.getValue().contains("-")) {
                        holder.printCard.setVisibility(View.GONE);
                        holder.amount.setText(context.getResources().getString(R.string.commission) + " " + reportModel.getValue());

                    }
                    else {
                        holder.printCard.setVisibility(View.VISIBLE);
                        holder.amount.setText(context.getResources().getString(R.string.amount) + " " + reportModel.getValue());
                        if (data.contains("دفع كارت شحن")) {
                            holder.printCard.setVisibility(View.VISIBLE);
                            holder.printCard.setText(context.getResources().getString(R.string.printCh));
                            count = 1;

                        } else if (data.contains("دفع شحن هوا")) {
                            holder.printCard.setVisibility(View.VISIBLE);
                            holder.printCard.setText(context.getResources().getString(R.string.printair));

                        } else if (data.contains("دفع فاتورة تليفون ارضي") || data.contains("ارضى")) {
                            holder.printCard.setVisibility(View.VISIBLE);
                            holder.printCard.setText(context.getResources().getString(R.string.printBill));

                        } else if (data.contains("دفع فاتورة انترنت")) {
                            holder.printCard.setVisibility(View.VISIBLE);
                            holder.printCard.setText(context.getResources().getString(R.string.printBill));

                        }

                        else if (data.contains("دفع فاتورة اتصالات")||data.contains("دفع فاتورة اورانج") ||data.contains("دفع فاتورة فودافون")) {

                            holder.printCard.setVisibility(View.VISIBLE);
                            holder.printCard.setText(context.getResources().getString(R.string.printBill));

                        }
                        else if (data.contains("دفع فاتورة أنترنت")||data.contains("فاتورة موبايل")) {

                            holder.printCard.setVisibility(View.VISIBLE);
                            holder.printCard.setText(context.getResources().getString(R.string.printBill));

                        }



                }

            }
        }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {




        TextView note, amount,date,Net;
        Button printCard;
        LinearLayout details;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            note = itemView.findViewById(R.id.note);
            amount = itemView.findViewById(R.id.amount);
            date = itemView.findViewById(R.id.date);
            Net = itemView.findViewById(R.id.net);
            printCard = itemView.findViewById(R.id.printCard);
            details = itemView.findViewById(R.id.detailsReport);
            // Every new ViewHolder replaces the adapter's single progress dialog, so show and hide
            // calls always act on the most recently created one.
            progress = new progressDialog(context);

        }
    }



    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so holders are not shared
        // between positions and onCreateViewHolder runs for each row, rereading the preferences
        // each time.
        return position;
    }

    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps Western digits in the printed date whatever the device locale is.
        SimpleDateFormat datanew = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return datanew.format(date.getTime());
    }
    public String GetCurrentTime() {
        Date startDate = new Date();
        // 24-hour hours and minutes, also with Western digits.
        SimpleDateFormat datevalu = new SimpleDateFormat("HH:mm", Locale.US);
        return datevalu.format(startDate.getTime());
    }


    /**
     * Collects characters up to the first digit and strips two keywords after each append, e.g.
     * "abc 12" gives "abc "; a note without digits yields the whole note minus the keywords.
     */
    private String getTypeInternet(String type1){

        String title="";
        for (int i = 0 ; i<type1.length();i++){
            if (!Character.isDigit(type1.charAt(i))){
                title += type1.charAt(i);
                title = title.replaceAll("دفع","");
                title = title.replaceAll("لرقم","");
            }
            else
                break;

        }
        Log.e("**n title",title);
        return title;
    }


    /**
     * Returns a status string: "success", "No paper", "Low baterry" or "Printing error"; data is
     * the amount string and count selects the layout.
     */
    private String printReciept2(String data, int count) {

        int statusPrinter;
        String status = "success";
        try {



            // 0: no paper, 1: ready, 2: printer fault
            statusPrinter = p.getPaperStatus();
            // Status 0 and 2 show the error dialog and return before printing; any other code
            // returns the initial "success" without printing anything.
            switch (statusPrinter) {
                case 0:
                    Diaolg_erro();
                    status = "No paper";
                    break;
                case 1:
                    // A failed voltage check returns "Low baterry" with no dialog and nothing
                    // printed.
                    if (p.voltageCheck()) {
                        status = "success";
                    } else
                        status = "Low baterry";
                    break;
                case 2:
                    Diaolg_erro();
                    status = "Printing error";
                    break;
                default:
                    return status;
            }
            if (!status.equals("success")) {
                return status;
            }


            String date = GetCurrentDate();
            String time = GetCurrentTime();
            String val = "";

            // Removes every minus sign from the amount, e.g. "-25.5" becomes "25.5".
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) == '-') continue;
                val += data.charAt(i);
            }



            // The logo goes out first, so it heads every receipt, including those with count 0.
            printPhoto(R.drawable.logo_mobiwire2);

            // Layouts 3, 4 and 6 print the same lines, including the biller name; they differ only
            // in how the print handler filled type_card.
            if (count == 1) {
                p.printText("           " + type_card, true);
                p.printText("كود الشحن", true);
                p.printText(code, 2);
                p.printText("تكلفة الكارت"+"                    "+val, true);

            }
            else if (count == 2) {

                p.printText("           " + type_card, true);
                p.printText("رقم التليفون           "+code, true);
                p.printText("قيمة الشحن                   "+val, true);

            }
            else if (count == 3 ) {
                p.printText("           " + type_card, true);
                p.printText(billerName+"      ", true);
                p.printText("رقم التليفون : "+code, true);
                p.printText("قيمة الفاتورة : "+val, true);

            }
            else if (count == 4) {
                p.printText("           " + type_card, true);
                p.printText(billerName+"      ", true);
                p.printText("رقم التليفون : "+code, true);
                p.printText("قيمة الفاتورة : "+val, true);

            }
            else if (count == 5) {
                p.printText("           " + type_card, true);
                p.printText("رقم التليفون : "+code, true);
                p.printText("قيمة الفاتورة : "+val, true);

            }

            else if (count == 6) {
                p.printText("           " + type_card, true);
                p.printText(billerName+"      ", true);
                p.printText("رقم التليفون : "+code, true);
                p.printText("قيمة الفاتورة : "+val, true);

            }

            else if (count == 7) {
                p.printText("           " + type_card, true);
                p.printText("رقم التليفون : "+code, true);
                p.printText("المبلغ : "+val, true);

            }

            // The footer below is the same for all counts: time, date, center name and contact
            // lines.
            p.printText("--------------------------------", true);
            p.printText("الوقت                        "+time, true);
            p.printText("التاريخ                  "+date, true);
            p.printText("اسم المركز : "+centerName, true);
            p.printText("--------------------------------", true);
            p.printText("             خدمة العملاء", true);
            // Info.Phone and Info.Website are printed with their bytes reversed by reverse().
            p.printText("           "+reverse(Info.Phone), true);
            p.printText("         "+reverse(Info.Website), true);
            p.printText("", true);
            p.printText("", true);
            p.printText("", true);

        } catch (Exception ex) {
            // Any exception while printing shows the error dialog; the returned status stays
            // whatever was set before, usually "success".
            Diaolg_erro();
            Log.e("**err",ex.toString());
        }
        return status;
    }


    /**
     * Recurses depth-first into nested ViewGroups so EditTexts at any depth are emptied.
     */
    public void findEdits(ViewGroup vg) {
        int len = vg.getChildCount();

        for (int i = 0; i < len; i++) {
            View v = vg.getChildAt(i);

            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);


            } else if (v instanceof EditText) {

                ((EditText) v).setText("");

            }
        }

    }

    /**
     * Reverses the bytes of the default-charset encoding, e.g. "0123" becomes "3210"; a multi-byte
     * character has its own bytes reversed as well.
     */
    public String reverse(String str) {

        byte[] bb = str.getBytes();
        byte[] c = new byte[bb.length];
        for (int i = 0; i < bb.length; i++) {
            c[i] = bb[bb.length - i - 1];
        }
        return (new String(c));

    }

  /**
   * Draws onto a 576-pixel-wide canvas and sends it to mPrinter; the code parameter is the amount,
   * while this.code holds the digits taken from the note.
   */
  public String printReciept(String code,int count)
    {
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // Logo at x 90, y -50, so its top is cut off by 50 pixels above the canvas.
            pg.drawImage(90, -50,context, R.drawable.logo_blutooth);

            pg.initPaint2();

            String date = GetCurrentDate();
            String time = GetCurrentTime();
            String val = "";
            for (int i = 0; i < code.length(); i++) {

                if (code.charAt(i) == '-') continue;

                val += code.charAt(i);
            }


            pg.initPaint2();
            pg.drawText(110,185, header);
            // y is the line below the type-specific lines
            int y = 225;
            pg.initPaint();
            if (count == 1) {
                pg.initPaint();
                pg.drawText(100, 225, type_card);
                pg.drawText(5,260, "كود الشحن");
                pg.initPaint4();
                pg.drawText(5,330, this.code);
                pg.initPaint();
                pg.drawText(5,370, val);
                pg.drawText(270,370, "تكلفة الكارت");
                // Each layout leaves y on the line just below its last row, e.g. 410 for count 1
                // and 330 for count 2.
                y = 410;
            }
          else  if (count == 2 ){
                pg.initPaint();
                pg.drawText(120, 225, type_card);
                pg.drawText(5,260, this.code);
                pg.drawText(270,260, "رقم التليفون");
                pg.drawText(5,295, val);
                pg.drawText(270,295, "قيمة الشحن");
                y = 330;

            }

            else if (count == 3 ){
                pg.initPaint();
                pg.drawText(120, 225, type_card);
                pg.drawText(5,260, billerName);
                pg.drawText(5,295, this.code);
                pg.drawText(270,295, "رقم التليفون");
                pg.drawText(5,330, val);
                pg.drawText(270,330, "قيمة الفاتورة");
                y = 370;

            }

            else if (count == 4 ){
                pg.initPaint();
                pg.drawText(120, 225, type_card);
                pg.drawText(5,260, billerName);
                pg.drawText(5,295, this.code);
                pg.drawText(270,295, "رقم التليفون");
                pg.drawText(5,330, val);
                pg.drawText(270,330, "قيمة الفاتورة");
                y = 370;

            }


            else if (count == 5 ){
                pg.initPaint();
                pg.drawText(120, 225, type_card);
                pg.drawText(5,260, this.code);
                pg.drawText(270,260, "رقم التليفون");
                pg.drawText(5,295, val);
                pg.drawText(270,295, "قيمة الفاتورة");
                y = 335;

            }

            else if (count == 6 ){
                pg.initPaint();
                pg.drawText(120, 225, type_card);
                pg.drawText(5,260, this.code);
                pg.drawText(270,260, "رقم التليفون");
                pg.drawText(5,295, val);
                pg.drawText(270,295, "قيمة الفاتورة");
                y = 335;

            }
            else if (count == 7 ){
                pg.initPaint();
                pg.drawText(120, 225, type_card);
                pg.drawText(5,260, this.code);
                pg.drawText(270,260, "رقم التليفون");
                pg.drawText(5,295, val);
                pg.drawText(270,295, "المبلغ");
                y = 335;

            }

            // From here each footer row advances y by 35.
            pg.drawText(0,y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.initPaint();
            // The current time value sits on the left and its label on the right, as with date and
            // center name below.
            pg.drawText(5,y, time);
            pg.drawText(325,y, this.time);
            y += 35;
            pg.drawText(5,y, date);
            pg.drawText(320,y, this.date);
            y += 35;
            pg.drawText(5,y, this.centerName);
            pg.drawText(250,y,"اسم المركز : ");
            y += 35;
            pg.drawText(0,y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(150,y, "خدمة العملاء");
            y += 35;

            // the canvas is full: print it and continue on a fresh one
            if (y >= 410)
            {
                // The footer adds 210 to y before this check, so it always triggers: count 2
                // starts at 330 and reaches 540. The first canvas is printed and the contact lines
                // start a new one at y 35.
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }

            pg.drawText(125, y, Info.Phone);
            y += 35;
            // After a reset y is 70 here, so this second check only splits the canvas if the first
            // one did not.
            if (y >= 410)
            {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, Info.Website);
            y += 35;
            // The three empty rows add 105 pixels of blank space before the final canvas is
            // printed.
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;

            pg.drawText(100, y, "");
            mPrinter.printImage(pg.getCanvasImage());
        }

        // Returns "success" in every case, including when mPrinter is null and nothing was drawn.
        return "success";
    }


    public void printProcess() {

        // The progress dialog stays up until the picker is cancelled, a failure occurs, or
        // mHandler receives 102 or 103.
        progress.ShowProgressDialog(false);

        int i = 0, pairedDevices = 0;

        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // address is written for every bonded device, but i only advances on a name match, so
            // a non-matching device's address is overwritten by the next device.
            for (BluetoothDevice mDevice : bAdapter.getBondedDevices()) {
                bDevice = mDevice;

                address[i] = bDevice.getAddress();

                // Only devices whose names contain "POS" or "Razy" are offered; unnamed devices
                // are skipped.
                if (bDevice.getName() != null && (bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy"))) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                    pairedDevices = i;

                }

                // Caps the matches at 10, the size of the three device arrays.
                if (i == 10)
                    break;
            }
        } catch (Exception e) {
            // An exception during the scan lands here. The dialog then still offers the devices
            // collected before it.
            Diaolg_erro();
        }


        // With no matching device, an info dialog is shown and the print attempt ends here.
        if (pairedDevices == 0) {
            Infodialog(context.getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }

        // dialogList keeps the order of name, so the picker's item index points straight into name
        // and bD.
        dialogList = new String[pairedDevices];

        for (i = 0; i < pairedDevices; i++)
            dialogList[i] = name[i];

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                progress.HideProgressDialog();

            }
        });

        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {

                    if (name[which].contains("POS")||name[which].contains("Razy")) {
                        // The type, encoding and handler are set before openConnection, so the
                        // connection's progress messages reach mHandler.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    progress.HideProgressDialog();
                    Diaolg_erro();
                }
            }
        });

        // alertDialog is shared with Infodialog, so it refers to whichever dialog was built last.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds a non-cancelable message dialog; its done button closes it and then opens the error
     * dialog, which leads back to Home.
     */
    public void Infodialog( String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setMessage(message);

        builder.setPositiveButton(context.getResources().getString(R.string.done),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        Diaolg_erro();
                    }
                });


        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void printPhoto(int img)
    {
        try
        {
            // decodeResource gives null for a resource it cannot decode; that case is only logged
            // and the receipt prints without a logo.
            Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),img);
            if(mBitmap!=null)
            {
                // The bitmap is converted to printer bytes by Utils.decodeBitmap and sent with its
                // height and width.
                byte[] data = Utils.decodeBitmap(mBitmap);
                int nPrintWidth = mBitmap.getHeight();
                int nMode = mBitmap.getWidth();
               p.printImage(data,nMode,nPrintWidth);
            }
            else
            {
                Log.e("Print Photo error", "the file isn't exists");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    private void ItemClick() {
    }


    /**
     * Shows the print-error layout with its paid-confirmation text hidden; the dialog's only
     * button closes it and restarts Home.
     */
    private void Diaolg_erro()
    {
        final Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);
        Button button = (Button) myDialog.findViewById(R.id.exit_err_print);
        TextView done = myDialog.findViewById(R.id.txt_paid_done);
        done.setVisibility(View.GONE);
        myDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myDialog.cancel();

                Intent i = new Intent(context,Home.class);
                // CLEAR_TASK together with NEW_TASK clears the current task, so Home becomes its
                // only activity and back does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });


    }



}
