/*
 * Stand-in for the POS terminal's built-in thermal printer (the vendor's printer service, which
 * exists only on that terminal). Paper is always present and the battery good unless a run sets
 * lowBattery; whatever is printed is logged and kept in order in `printed`, text as the line
 * itself and an image as "[image WIDTHxHEIGHT]", so a run can read it back with takePrinted().
 */
package com.drarevel.tecnostar.printer_type2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    private static final String TAG = "Printer";
    private static final Printer INSTANCE = new Printer();

    /** Everything printed since the last takePrinted(), one entry per line or image. */
    public final List<String> printed = new ArrayList<>();

    public static Printer getInstance() {
        return INSTANCE;
    }

    /** 1 = ready (0 would be no paper, 2 a printing error). */
    public int getPaperStatus() {
        return 1;
    }

    /** Set by a run to stand for a terminal whose battery is too low to print. */
    public volatile boolean lowBattery;

    /** true = battery good enough to print. */
    public boolean voltageCheck() {
        return !lowBattery;
    }

    public void printText(String text) {
        keep(text);
    }

    public void printText(String text, boolean flag) {
        keep(text);
    }

    public void printText(String text, int size) {
        keep(text);
    }

    public void printImage(byte[] raster, int width, int height) {
        keep("[image " + width + "x" + height + "]");
    }

    /** Returns what was printed so far and forgets it. */
    public List<String> takePrinted() {
        List<String> lines = new ArrayList<>(printed);
        printed.clear();
        return lines;
    }

    private void keep(String line) {
        Log.i(TAG, line);
        printed.add(line);
    }
}
