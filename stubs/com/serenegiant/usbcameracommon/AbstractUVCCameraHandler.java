/* Stand-in for the outside USB camera library's AbstractUVCCameraHandler: the callbacks of a camera handler. */
package com.serenegiant.usbcameracommon;

public abstract class AbstractUVCCameraHandler {

    public interface CameraCallback {
        void onOpen();

        void onClose();

        void onStartPreview();

        void onStopPreview();

        void onStartRecording();

        void onStopRecording();

        void onError(Exception e);
    }
}
