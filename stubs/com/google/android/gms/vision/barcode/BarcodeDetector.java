/*
 * Stand-in for Google Play services Vision
 * (com.google.android.gms.vision.barcode.BarcodeDetector), written from the app's callers
 * (telas/FrmBarScanner, telas/FrmBarScannerValidacao).
 *
 * Decodes barcodes (any format ZXing core reads, QR codes included) in a frame with ZXing.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    /** Decodes the frame; the barcode found, if any, is at index 0 of the result. */
    @Override
    protected SparseArray<Barcode> detect(int[] argb, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        LuminanceSource source = new RGBLuminanceSource(width, height, argb);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            found.append(0, new Barcode(result.getText()));
        } catch (NotFoundException e) {
            // nothing readable in this frame
        } finally {
            reader.reset();
        }
        return found;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
