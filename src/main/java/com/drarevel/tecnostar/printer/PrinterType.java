package com.drarevel.tecnostar.printer;

/**
 * Bluetooth printer models BluetoothPrinter can drive, with the number of dots in one printed
 * line. Every screen drives its printer as TIII, an 80 mm printer with a 576-dot line.
 */
public enum PrinterType {
    TIII(576);

    final int dotsPerLine;

    PrinterType(int dotsPerLine) {
        this.dotsPerLine = dotsPerLine;
    }
}
