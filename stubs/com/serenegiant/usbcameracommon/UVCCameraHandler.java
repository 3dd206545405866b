/*
 * Stand-in for the outside USB camera library's UVCCameraHandler: opens the camera, previews,
 * saves stills as JPEG files in the capture folder, and tells its callbacks of each step. No video
 * encoder runs here: recording keeps its state and fires the callbacks.
 */
package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Surface;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.widget.CameraViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * In this stub every call runs at once on the caller's thread and fires its callbacks before
 * returning. The library's handler is an Android Handler that passes each request as a message to
 * its own camera thread, so its callbacks come later, from that thread.
 */
public class UVCCameraHandler extends AbstractUVCCameraHandler {
    private final int mWidth, mHeight;
    private final List<CameraCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private UVCCamera mUVCCamera;
    private boolean mIsPreviewing, mIsRecording;

    private UVCCameraHandler(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }

    /** A handler that previews at width x height; the mode and encoder type change nothing here. */
    public static UVCCameraHandler createHandler(final Activity parent, final CameraViewInterface cameraView,
            final int previewMode, final int width, final int height, final int encoderType) {
        return new UVCCameraHandler(width, height);
    }

    /** the folder that the stills go to */
    public static File getCaptureDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "USBCamera");
    }

    private void fire(final Consumer<CameraCallback> event) {
        for (final CameraCallback callback : mCallbacks) {
            event.accept(callback);
        }
    }

    public void addCallback(final CameraCallback callback) {
        mCallbacks.add(callback);
    }

    public synchronized void open(final USBMonitor.UsbControlBlock ctrlBlock) {
        close();
        mUVCCamera = new UVCCamera();
        mUVCCamera.open(ctrlBlock);
        mUVCCamera.setPreviewSize(mWidth, mHeight);
        fire(CameraCallback::onOpen);
    }

    public synchronized boolean isOpened() {
        return mUVCCamera != null;
    }

    public synchronized UVCCamera getUVCCamera() {
        return mUVCCamera;
    }

    public synchronized String getSupportSize() {
        return mUVCCamera != null ? mUVCCamera.getSupportedSize() : null;
    }

    public synchronized void startPreview(final Surface surface) {
        if (mUVCCamera != null) {
            mUVCCamera.setPreviewDisplay(surface);
            mUVCCamera.startPreview();
            mIsPreviewing = true;
            fire(CameraCallback::onStartPreview);
        }
    }

    /** a still at the preview size */
    public void captureStill() {
        captureStill(mWidth, mHeight);
    }

    /** The current frame, scaled to width x height, as a JPEG file named by the time of capture. */
    public synchronized void captureStill(final int width, final int height) {
        if (mUVCCamera == null) {
            return;
        }
        final File dir = getCaptureDir();
        dir.mkdirs();
        final String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
                .format(new Date(System.currentTimeMillis())) + ".jpg";
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createScaledBitmap(mUVCCamera.getFrame(), width, height, true)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (final IOException e) {
            fire(callback -> callback.onError(e));
        }
    }

    public synchronized void startRecording() {
        if (mUVCCamera != null && !mIsRecording) {
            mIsRecording = true;
            fire(CameraCallback::onStartRecording);
        }
    }

    public synchronized void stopRecording() {
        if (mIsRecording) {
            mIsRecording = false;
            fire(CameraCallback::onStopRecording);
        }
    }

    public synchronized boolean isRecording() {
        return mIsRecording;
    }

    public synchronized void close() {
        if (mUVCCamera != null) {
            stopRecording();
            mUVCCamera.close();
            mUVCCamera = null;
            if (mIsPreviewing) {
                mIsPreviewing = false;
                fire(CameraCallback::onStopPreview);
            }
            fire(CameraCallback::onClose);
        }
    }

    public void release() {
        close();
        mCallbacks.clear();
    }

    public synchronized int getValue(final int flag) {
        return mUVCCamera != null ? mUVCCamera.getValue(flag) : 0;
    }

    public synchronized int setValue(final int flag, final int value) {
        return mUVCCamera != null ? mUVCCamera.setValue(flag, value) : 0;
    }

    public synchronized int resetValue(final int flag) {
        return mUVCCamera != null ? mUVCCamera.resetValue(flag) : 0;
    }

    public synchronized boolean checkSupportFlag(final int flag) {
        return mUVCCamera != null && mUVCCamera.checkSupportFlag(flag);
    }

    public synchronized int getExUnitValue(final int unit, final int cs, final int index) {
        return mUVCCamera != null ? mUVCCamera.getExUnitValue(unit, cs, index) : 0;
    }

    public synchronized int setExUnitValue(final int unit, final int cs, final int index, final int value) {
        return mUVCCamera != null ? mUVCCamera.setExUnitValue(unit, cs, index, value) : 0;
    }
}
