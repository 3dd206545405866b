package com.serenegiant.usbcamera;

import android.app.Application;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Launches MainActivity as Android does; MainActivity's statics outlive a test, so each starts them anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() {
        MainActivity.showNotConnectedHint = true;
        MainActivity.isConnected = false;
        MainActivity.mPreviewSizes = null;
    }

    protected static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    }

    /** A launch after the agreement was accepted. */
    protected ActivityController<MainActivity> launchAccepted() {
        MainActivity.writeFirst(app, false);
        return launch();
    }

    protected static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    protected static void idle(Duration duration) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(duration);
    }

    /** A USB device of that device class and subclass, with one interface of interfaceClass and that subclass. */
    public static UsbDevice usbDevice(String name, int vendorId, int deviceClass, int subclass, int interfaceClass) {
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, null, interfaceClass, subclass, 0)});
        return new UsbDevice.Builder(name, vendorId, 0x1234, deviceClass, subclass, 1, "Maker", "Camera " + name, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    /** A UVC camera plugged in; hasPermission: the app may open it without asking. */
    protected UsbDevice plugCamera(boolean hasPermission) {
        UsbDevice device = usbDevice("/dev/bus/usb/001/002", 0x0c45, 239, 2, 14);
        shadowOf((UsbManager) app.getSystemService(android.content.Context.USB_SERVICE)).addOrUpdateUsbDevice(device, hasPermission);
        return device;
    }

    protected static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }
}
