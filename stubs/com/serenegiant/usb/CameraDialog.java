/*
 * Stand-in for the outside USB camera library's CameraDialog: lists the attached USB devices of the
 * parent's USBMonitor; choosing one asks for its permission, cancelling tells the parent.
 */
package com.serenegiant.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.usb.UsbDevice;

import java.util.List;

public final class CameraDialog {

    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }

    public static void showDialog(final Activity parent) {
        final CameraDialogParent dialogParent = (CameraDialogParent) parent;
        final USBMonitor monitor = dialogParent.getUSBMonitor();
        final List<UsbDevice> devices = monitor.getDeviceList(null);
        final String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            final UsbDevice device = devices.get(i);
            names[i] = device.getProductName() != null ? device.getProductName() : device.getDeviceName();
        }
        new AlertDialog.Builder(parent)
                .setTitle("USB camera")
                .setItems(names, (dialog, which) -> monitor.requestPermission(devices.get(which)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialogParent.onDialogResult(true))
                .setOnCancelListener(dialog -> dialogParent.onDialogResult(true))
                .show();
    }
}
