package com.drarevel.tecnostar.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.drarevel.tecnostar.model.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ESC/POS printer reached over an RFCOMM (serial port profile) socket to a bonded device.
 * Connecting, printing and closing run in order on one background thread; the outcome reaches the
 * handler as msg.what 100 (connecting), 101 (connected), 102 (connection failed) and 103 (closed,
 * after closeConnection() or when the link drops while printing).
 */
public class BluetoothPrinter {
    public static final int MESSAGE_CONNECTING = 100;
    public static final int MESSAGE_CONNECTED = 101;
    public static final int MESSAGE_FAILED = 102;
    public static final int MESSAGE_CLOSED = 103;

    private static final String TAG = "BluetoothPrinter";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private PrinterType printerType = PrinterType.TIII;
    private Charset charset = Charset.defaultCharset();
    private Handler handler;
    // Touched only on the worker thread.
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    public void setCurrentPrintType(PrinterType printerType) {
        this.printerType = printerType;
    }

    /** The character set text is sent in, e.g. "GBK". */
    public void setEncoding(String charsetName) {
        charset = Charset.forName(charsetName);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Sends 100 now, then 101 once the socket is connected or 102 if it can't be. */
    public void openConnection() {
        handler.sendEmptyMessage(MESSAGE_CONNECTING);
        worker.execute(() -> {
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                out = socket.getOutputStream();
                handler.sendEmptyMessage(MESSAGE_CONNECTED);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed: " + e);
                closeSocket();
                handler.sendEmptyMessage(MESSAGE_FAILED);
            }
        });
    }

    /** Prints one line of text in the chosen encoding. */
    public void printText(String text) {
        send((text + "\n").getBytes(charset));
    }

    /** Prints the bitmap as an ESC/POS raster image (GS v 0), black where the bitmap is dark. */
    public void printImage(Bitmap bitmap) {
        int dots = printerType.dotsPerLine;
        if (bitmap.getWidth() > dots) {
            bitmap = Bitmap.createScaledBitmap(bitmap, dots, bitmap.getHeight() * dots / bitmap.getWidth(), true);
        }
        byte[] raster = Utils.decodeBitmap(bitmap);
        int bytesPerRow = (bitmap.getWidth() + 7) / 8;
        int rows = bitmap.getHeight();
        byte[] command = new byte[8 + raster.length];
        command[0] = 0x1D;
        command[1] = 'v';
        command[2] = '0';
        command[3] = 0;
        command[4] = (byte) bytesPerRow;
        command[5] = (byte) (bytesPerRow >> 8);
        command[6] = (byte) rows;
        command[7] = (byte) (rows >> 8);
        System.arraycopy(raster, 0, command, 8, raster.length);
        send(command);
    }

    /**
     * Closes the socket once everything sent before has been written, then sends 103. A second
     * call does nothing.
     */
    public void closeConnection() {
        if (worker.isShutdown()) {
            return;
        }
        worker.execute(() -> {
            if (socket != null) {
                closeSocket();
                handler.sendEmptyMessage(MESSAGE_CLOSED);
            }
        });
        worker.shutdown();
    }

    private void send(byte[] data) {
        worker.execute(() -> {
            if (out == null) {
                return;
            }
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                Log.e(TAG, "connection lost: " + e);
                closeSocket();
                handler.sendEmptyMessage(MESSAGE_CLOSED);
            }
        });
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close failed: " + e);
        }
        socket = null;
        out = null;
    }
}
