/*
 * Stand-in for Google Play services Vision (com.google.android.gms.vision.CameraSource), written
 * from the app's callers (telas/FrmBarScanner, telas/FrmBarScannerValidacao).
 *
 * There is no camera device here: while started, the "camera" takes a frame every 200 ms from the
 * image file named by the JVM system property "camera.imagem" (PNG/JPEG), on a background thread,
 * and gives it to the detector, which reports to its processor on that thread. With the property
 * unset or the file unreadable there is no frame and nothing is reported.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    private final Detector<?> detector;

    private Thread cameraThread;
    /** Bumped by start and stop; a frame is delivered only if its run is still the current one. */
    private volatile int run;

    private CameraSource(Builder builder) {
        this.detector = builder.detector;
    }

    /**
     * Starts the camera (no-op if already started): a background thread reads the frames from
     * "camera.imagem" and hands them to the detector. The holder is where a preview would be drawn.
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) {
        if (cameraThread != null) {
            return this;
        }
        final int myRun = ++run;
        cameraThread = new Thread(() -> {
            try {
                while (myRun == run) {
                    captureFrame(myRun);
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "CameraSource");
        cameraThread.setDaemon(true);
        cameraThread.start();
        return this;
    }

    /** Stops the camera: a frame not yet delivered is dropped. Safe to call when not started. */
    public synchronized void stop() {
        run++;
        if (cameraThread != null) {
            cameraThread.interrupt();
            cameraThread = null;
        }
    }

    /** Stops the camera and releases its detector. */
    public void release() {
        stop();
        detector.release();
    }

    private void captureFrame(int myRun) {
        String path = System.getProperty("camera.imagem");
        if (path == null || path.isEmpty()) {
            return;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException | RuntimeException e) {
            return;
        }
        if (image == null) {
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
        if (myRun == run) {
            detector.receiveFrame(argb, width, height);
        }
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            this.detector = detector;
        }

        /** Ignored: the file frame is always in focus. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        /** Ignored: the frame keeps the image file's own size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        /** Ignored: the same file serves any facing. */
        public Builder setFacing(int facing) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
