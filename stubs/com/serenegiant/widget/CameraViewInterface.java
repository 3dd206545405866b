/* Stand-in for the outside USB camera library's CameraViewInterface: the view that shows the preview. */
package com.serenegiant.widget;

import android.graphics.SurfaceTexture;

public interface CameraViewInterface {
    SurfaceTexture getSurfaceTexture();

    void onResume();

    void onPause();
}
