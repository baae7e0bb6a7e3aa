/*
 * Stand-in for Google Play services Vision (com.google.android.gms.vision.barcode.Barcode),
 * written from the app's callers (telas/FrmBarScanner, telas/FrmBarScannerValidacao).
 */
package com.google.android.gms.vision.barcode;

/** One decoded barcode. */
public class Barcode {

    /** The decoded text of the barcode. */
    public String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
