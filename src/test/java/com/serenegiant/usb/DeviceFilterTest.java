/*
 * Loads the app's device_filter XML through DeviceFilter and checks which of the built test
 * devices its single filter accepts, by device class or by interface class.
 */
package com.serenegiant.usb;

import com.tioxing.help.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.serenegiant.usbcamera.AppTest.usbDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilterTest {

    @Test
    public void appFilterTakesUvcCamerasOnly() {
        List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(RuntimeEnvironment.getApplication(), R.xml.device_filter);
        assertEquals(1, filters.size());
        DeviceFilter uvc = filters.get(0);
        // Here the device's own class and subclass match.
        assertTrue(uvc.matches(usbDevice("camera", 1, 239, 2, 14)));
        // the class triple may be an interface's
        assertTrue(uvc.matches(usbDevice("hub", 2, 0, 2, 239)));
        // Same device class but subclass 1, with interface 8: neither triple matches, so the
        // subclass counts.
        assertFalse(uvc.matches(usbDevice("misc", 3, 239, 1, 8)));
        assertFalse(uvc.matches(usbDevice("storage", 4, 0, 0, 8)));
    }
}
