/*
 * Stand-in for a USB video camera and the outside library's UVCCamera that drives it. No device is
 * here: this camera reports a fixed list of frame sizes, makes plain grey frames of the size it is
 * set to, draws them on the preview Surface, and keeps the control and extension-unit values that
 * it is given. Its own button reaches the IButtonCallback.
 */
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class UVCCamera {
    private static final int[][] SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};

    private USBMonitor.UsbControlBlock mCtrlBlock;
    private IButtonCallback mButtonCallback;
    private Surface mSurface;
    private Bitmap mFrame;
    private final Map<Integer, Integer> mValues = new HashMap<>();
    private final Map<String, Integer> mExUnitValues = new HashMap<>();

    public void open(final USBMonitor.UsbControlBlock ctrlBlock) {
        mCtrlBlock = ctrlBlock;
    }

    /** The frame sizes, as {"sizes":[{"width":w,"height":h},…]}. */
    public String getSupportedSize() {
        final StringBuilder json = new StringBuilder("{\"sizes\":[");
        for (final int[] size : SIZES) {
            json.append(json.length() > 10 ? "," : "")
                    .append("{\"width\":").append(size[0]).append(",\"height\":").append(size[1]).append('}');
        }
        return json.append("]}").toString();
    }

    public void setPreviewSize(final int width, final int height) {
        mFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mFrame.eraseColor(Color.GRAY);
    }

    public void setPreviewDisplay(final Surface surface) {
        mSurface = surface;
    }

    public void startPreview() {
        final Canvas canvas = mSurface.lockCanvas(null);
        canvas.drawBitmap(mFrame, 0, 0, null);
        mSurface.unlockCanvasAndPost(canvas);
    }

    /** the current frame */
    public Bitmap getFrame() {
        return mFrame;
    }

    public void setButtonCallback(final IButtonCallback callback) {
        mButtonCallback = callback;
    }

    public int getValue(final int flag) {
        final Integer value = mValues.get(flag);
        return value != null ? value : 0;
    }

    public int setValue(final int flag, final int value) {
        mValues.put(flag, value);
        return 0;
    }

    public int resetValue(final int flag) {
        mValues.remove(flag);
        return 0;
    }

    /** This camera has every control. */
    public boolean checkSupportFlag(final int flag) {
        return true;
    }

    public int getExUnitValue(final int unit, final int cs, final int index) {
        final Integer value = mExUnitValues.get(unit + ":" + cs + ":" + index);
        return value != null ? value : 0;
    }

    public int setExUnitValue(final int unit, final int cs, final int index, final int value) {
        mExUnitValues.put(unit + ":" + cs + ":" + index, value);
        return 0;
    }

    public void close() {
        if (mSurface != null) {
            mSurface.release();
        }
        mCtrlBlock = null;
        mSurface = null;
        mButtonCallback = null;
    }
}
