package com.drarevel.tecnostar.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.Utils;
import com.drarevel.tecnostar.model.progressDialog;
import com.drarevel.tecnostar.printer.BluetoothPrinter;
import com.drarevel.tecnostar.printer.PrintGraphics;
import com.drarevel.tecnostar.printer.PrinterType;
import com.drarevel.tecnostar.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The receipt printer the pay screens share: the same receipt, printer choice and messages as the
 * screens' own printReciept2() (built-in printer) and printProcess() (Bluetooth printer) code.
 */
public class Priniting {
    private static final String TAG = "Priniting";
    private static final String[] PRINTER_NAMES = {"POS", "Razy", "T12", "RM", "TIII", "AB"};
    private static final String SEPARATOR = "-------------------------------";
    private static final String DOTTED_SEPARATOR = "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";

    /**
     * Prints the receipt of a payment that has gone through, then starts {@code result}. Call it
     * on the main thread.
     * <p>
     * The receipt holds the logo, {@code title}, each of {@code lines}, then the time, date, the
     * centre's name (prefs "userinfo"/"userName") and customer service's phone and website
     * ({@link Info}). A line "label : value" prints as given on the built-in printer; on the
     * Bluetooth receipt its value goes on the left and its label on the right, as on the screens'
     * own receipts. A line without " : " prints as it is.
     * <p>
     * The printer is the one chosen in settings, prefs "printer_shared"/"printerType":
     * <ul>
     * <li>"wireless" (the default): the built-in printer. {@code result} starts at once, unless
     * the printer has no paper or reports an error (the print-error dialog shows instead) or its
     * battery is low (nothing happens).</li>
     * <li>"bluetooth": the user picks one of the bonded printers; {@code result} starts once the
     * receipt has been sent and the connection closed. A failed connection shows the print-error
     * dialog and finishes {@code activity}; no bonded printer shows an info dialog.</li>
     * <li>any other value: nothing is printed and {@code result} is not started.</li>
     * </ul>
     */
    public void print(Activity activity, String title, List<String> lines, Intent result) {
        String type = activity.getSharedPreferences("printer_shared", Activity.MODE_PRIVATE).getString("printerType", "wireless");
        if (type.equals("wireless")) {
            printOnBuiltIn(activity, title, lines, result);
        } else if (type.equals("bluetooth")) {
            choosePrinter(activity, title, lines, result);
        }
    }

    //////////////////////*******built-in printer*****//////////////////////

    private void printOnBuiltIn(Activity activity, String title, List<String> lines, Intent result) {
        Printer p = Printer.getInstance();
        progressDialog dialog = new progressDialog(activity);
        try {
            switch (p.getPaperStatus()) {
                case 0:
                case 2:
                    // 0 is no paper, 2 a printing error.
                    dialog.Diaolg_erro(activity);
                    return;
                case 1:
                    if (!p.voltageCheck()) {
                        return;
                    }
                    printPhoto(activity, p, R.drawable.logo_mobiwire2);
                    p.printText("         " + title, true);
                    for (String line : lines) {
                        p.printText(line, true);
                    }
                    p.printText(SEPARATOR, true);
                    p.printText("الوقت" + "                       " + currentTime(), true);
                    p.printText("التاريخ" + "                 " + currentDate(), true);
                    p.printText("اسم المركز : " + centerName(activity), true);
                    p.printText(SEPARATOR, true);
                    p.printText("             خدمة العملاء", true);
                    // As on the screens' own receipts, the phone and website go to the built-in
                    // printer byte-reversed.
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            dialog.Diaolg_erro(activity);
            Log.e(TAG, e.toString());
        }
        activity.startActivity(result);
    }

    private void printPhoto(Activity activity, Printer p, int drawableId) {
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), drawableId);
        if (bmp != null) {
            p.printImage(Utils.decodeBitmap(bmp), bmp.getWidth(), bmp.getHeight());
        } else {
            Log.e(TAG, "the logo can't be decoded");
        }
    }

    private String reverse(String input) {
        byte[] in = input.getBytes();
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[in.length - i - 1];
        }
        return new String(out);
    }

    //////////////////////*******bluetooth printer*****//////////////////////

    private void choosePrinter(final Activity activity, final String title, final List<String> lines, final Intent result) {
        final progressDialog dialog = new progressDialog(activity);
        dialog.ShowProgressDialog(false);
        final List<BluetoothDevice> printers = new ArrayList<>();
        try {
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                if (printers.size() == 10) {
                    break;
                }
                if (device.getName() != null && isPrinterName(device.getName().trim())) {
                    printers.add(device);
                }
            }
        } catch (Exception e) {
            dialog.HideProgressDialog();
            dialog.Diaolg_erro(activity);
        }
        if (printers.isEmpty()) {
            infoDialog(activity, dialog, activity.getResources().getString(R.string.unableToFindPairedDevices));
            dialog.HideProgressDialog();
            return;
        }
        String[] names = new String[printers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = printers.get(i).getName();
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(activity.getResources().getString(R.string.pairedDevices));
        alert.setOnCancelListener(d -> dialog.HideProgressDialog());
        alert.setItems(names, (d, which) -> {
            try {
                BluetoothPrinter printer = new BluetoothPrinter(printers.get(which));
                printer.setCurrentPrintType(PrinterType.TIII);
                printer.setEncoding("GBK");
                printer.setHandler(new ConnectionHandler(activity, dialog, printer, title, lines, result));
                printer.openConnection();
            } catch (Exception e) {
                dialog.HideProgressDialog();
                dialog.Diaolg_erro(activity);
            }
        });
        alert.create().show();
    }

    private static boolean isPrinterName(String name) {
        for (String printerName : PRINTER_NAMES) {
            if (name.contains(printerName)) {
                return true;
            }
        }
        return false;
    }

    private void infoDialog(final Activity activity, final progressDialog dialog, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getResources().getString(R.string.done), (d, id) -> {
            d.cancel();
            dialog.Diaolg_erro(activity);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /** Follows one Bluetooth connection: prints on 101 and starts the result screen on 103. */
    private class ConnectionHandler extends Handler {
        private final Activity activity;
        private final progressDialog dialog;
        private final BluetoothPrinter printer;
        private final String title;
        private final List<String> lines;
        private final Intent result;

        ConnectionHandler(Activity activity, progressDialog dialog, BluetoothPrinter printer, String title, List<String> lines, Intent result) {
            super(Looper.getMainLooper());
            this.activity = activity;
            this.dialog = dialog;
            this.printer = printer;
            this.title = title;
            this.lines = lines;
            this.result = result;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothPrinter.MESSAGE_CONNECTING:
                    Toast.makeText(activity, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case BluetoothPrinter.MESSAGE_CONNECTED:
                    try {
                        Toast.makeText(activity, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        new BluetoothReceipt(activity, printer).print(title, lines);
                        printer.closeConnection();
                    } catch (Exception e) {
                        printer.closeConnection();
                        infoDialog(activity, dialog, activity.getResources().getString(R.string.errorFindPairedDevices));
                        dialog.HideProgressDialog();
                    }
                    break;
                case BluetoothPrinter.MESSAGE_FAILED:
                    Toast.makeText(activity, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    dialog.HideProgressDialog();
                    dialog.Diaolg_erro(activity);
                    activity.finish();
                    break;
                case BluetoothPrinter.MESSAGE_CLOSED:
                    Toast.makeText(activity, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    activity.startActivity(result);
                    dialog.HideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The receipt drawn for a Bluetooth printer, in strips: rows move down 35 px, and once a row
     * would start at y 410 or further down, the strip so far is printed and the next starts at y 35.
     */
    private static class BluetoothReceipt {
        private static final int WIDTH = 576;
        private final Activity activity;
        private final BluetoothPrinter printer;
        private PrintGraphics pg;
        private int y;

        BluetoothReceipt(Activity activity, BluetoothPrinter printer) {
            this.activity = activity;
            this.printer = printer;
        }

        void print(String title, List<String> lines) {
            pg = new PrintGraphics();
            pg.initCanvas(WIDTH);
            pg.initPaintImage();
            // The half-size logo sits in the middle of the left half; the title starts below it.
            Drawable logo = activity.getDrawable(R.drawable.logo_blutooth);
            int x = (pg.getWidth() / 2 - logo.getIntrinsicWidth() / 2) / 2;
            pg.drawImage(x, 0, activity, R.drawable.logo_blutooth);
            y = logo.getIntrinsicHeight() / 2 + 15 + 105;
            pg.initPaint2();
            pg.drawText(110, y, title);
            y += 40;
            pg.initPaint();

            for (String line : lines) {
                int at = line.indexOf(" : ");
                if (at < 0) {
                    row(5, line);
                } else {
                    row(5, line.substring(at + 3).trim(), 260, line.substring(0, at).trim());
                }
            }
            row(0, DOTTED_SEPARATOR);
            row(5, currentTime(), 325, "الوقت");
            row(5, currentDate(), 320, "التاريخ");
            row(5, centerName(activity), 250, "اسم المركز : ");
            row(0, DOTTED_SEPARATOR);
            row(150, "خدمة العملاء");
            row(125, Info.Phone);
            row(90, Info.Website);
            row(100, "");
            row(100, "");
            row(100, "");
            printer.printImage(pg.getCanvasImage());
        }

        private void row(float x, String text) {
            row(x, text, 0, null);
        }

        /** Draws text at x and, when given, label at labelX on the same row. */
        private void row(float x, String text, float labelX, String label) {
            if (y >= 410) {
                printer.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(WIDTH);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(x, y, text);
            if (label != null) {
                pg.drawText(labelX, y, label);
            }
            y += 35;
        }
    }

    //////////////////////*******receipt values*****//////////////////////

    private static String centerName(Activity activity) {
        return activity.getSharedPreferences("userinfo", Activity.MODE_PRIVATE).getString("userName", "0");
    }

    private static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String currentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }
}
