/*
 * Stand-in for Google Play services Vision (com.google.android.gms.vision.Detector), written from
 * the app's callers (telas/FrmBarScanner, telas/FrmBarScannerValidacao).
 *
 * A detector turns a camera frame (ARGB pixels) into detected items and hands them to the
 * processor set with setProcessor. Frames come from CameraSource, on its own thread.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private volatile Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Shuts the detector down: its processor is released and gets no more detections. */
    public void release() {
        Processor<T> p = processor;
        processor = null;
        if (p != null) {
            p.release();
        }
    }

    /** Finds the items in one frame of {@code width} x {@code height} ARGB pixels (row-major). */
    protected abstract SparseArray<T> detect(int[] argb, int width, int height);

    /** Called by CameraSource for each frame: detects, then reports to the processor, if any. */
    void receiveFrame(int[] argb, int width, int height) {
        SparseArray<T> items = detect(argb, width, height);
        Processor<T> p = processor;
        if (p != null) {
            p.receiveDetections(new Detections<>(items));
        }
    }

    /** Receives what the detector found in each frame (called on the camera thread). */
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /** The items found in one frame. */
    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        /** Found items keyed by id; empty when nothing was found. */
        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
