/*
 * Stand-in for the outside USB camera library's UVCCameraTextureView: a TextureView whose
 * SurfaceTexture takes the camera's frames, and which tracks the angle that the user turned it to.
 */
package com.serenegiant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
    private int mRotate;

    public UVCCameraTextureView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** The camera draws straight into this view's SurfaceTexture: no render thread to start. */
    @Override
    public void onResume() {
    }

    /** The camera draws straight into this view's SurfaceTexture: no render thread to stop. */
    @Override
    public void onPause() {
    }

    /** Turns the tracked angle 90° on. */
    public void setRotate() {
        mRotate = (mRotate + 90) % 360;
    }

    /** Turns the tracked angle 90° back. */
    public void setLeftRotate() {
        mRotate = (mRotate + 270) % 360;
    }

    /** 0, 90, 180 or 270 */
    public int getRotate() {
        return mRotate;
    }
}
