/*
 * Stand-in for the outside USB camera library's DeviceFilter: the <usb-device> entries of an XML
 * resource, each matching a UsbDevice on the attributes that it gives.
 */
package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DeviceFilter {
    /** -1 where the entry does not give the attribute: any value matches. */
    private final int mVendorId, mProductId, mClass, mSubclass, mProtocol;

    /**
     * This stub reads only these five attributes; the manufacturer-name, product-name and
     * serial-number attributes that Android's own USB device filters also read are ignored here.
     * An entry that gives them therefore matches more devices.
     */
    private DeviceFilter(final XmlPullParser parser) {
        mVendorId = attribute(parser, "vendor-id");
        mProductId = attribute(parser, "product-id");
        mClass = attribute(parser, "class");
        mSubclass = attribute(parser, "subclass");
        mProtocol = attribute(parser, "protocol");
    }

    private static int attribute(final XmlPullParser parser, final String name) {
        final String value = parser.getAttributeValue(null, name);
        return value != null ? Integer.decode(value) : -1;
    }

    public static List<DeviceFilter> getDeviceFilters(final Context context, final int deviceFilterXmlId) {
        final List<DeviceFilter> filters = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(parser));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("bad device filter resource", e);
        }
        return filters;
    }

    /** The ids, where given, must be the device's; the class triple the device's or one interface's. */
    public boolean matches(final UsbDevice device) {
        if ((mVendorId != -1 && device.getVendorId() != mVendorId)
                || (mProductId != -1 && device.getProductId() != mProductId)) {
            return false;
        }
        if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            final UsbInterface intf = device.getInterface(i);
            if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(final int clazz, final int subclass, final int protocol) {
        return (mClass == -1 || mClass == clazz) && (mSubclass == -1 || mSubclass == subclass)
                && (mProtocol == -1 || mProtocol == protocol);
    }
}
