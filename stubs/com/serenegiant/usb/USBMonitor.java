/*
 * Stand-in for the outside USB camera library's USBMonitor, over Android's UsbManager: attach,
 * detach and permission broadcasts reach the listener, and a granted device is opened.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** The connection to one opened device. */
    public static final class UsbControlBlock {
        /**
         * This stub's control block holds only the connection and can only close it; the library's
         * UsbControlBlock also gives out the device's ids, bus numbers and file descriptor, which
         * its UVCCamera.open reads.
         */
        private final UsbDeviceConnection mConnection;

        private UsbControlBlock(final UsbDeviceConnection connection) {
            mConnection = connection;
        }

        private void close() {
            if (mConnection != null) {
                mConnection.close();
            }
        }
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    /** the opened devices, by device name */
    private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    private boolean mRegistered;

    public USBMonitor(final Context context, final OnDeviceConnectListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /** Listens for attach, detach and permission answers, and reports the devices already attached. */
    public synchronized void register() {
        if (mRegistered) {
            return;
        }
        final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
        mRegistered = true;
        for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
            mListener.onAttach(device);
        }
    }

    public synchronized void unregister() {
        if (mRegistered) {
            mRegistered = false;
            mContext.unregisterReceiver(mUsbReceiver);
        }
    }

    public synchronized void destroy() {
        unregister();
        for (final UsbControlBlock ctrlBlock : mCtrlBlocks.values()) {
            ctrlBlock.close();
        }
        mCtrlBlocks.clear();
    }

    /** The attached devices that the filter takes; a null filter takes all. */
    public List<UsbDevice> getDeviceList(final DeviceFilter filter) {
        final List<UsbDevice> devices = new ArrayList<>();
        for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (filter == null || filter.matches(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Connects at once where permission is already held, else asks UsbManager, whose answer comes
     * back as a broadcast. Returns true: the request has gone out.
     */
    public boolean requestPermission(final UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            processConnect(device);
        } else {
            final Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, 0));
        }
        return true;
    }

    private void processConnect(final UsbDevice device) {
        UsbControlBlock ctrlBlock;
        final boolean createNew;
        synchronized (this) {
            ctrlBlock = mCtrlBlocks.get(device.getDeviceName());
            createNew = ctrlBlock == null;
            if (createNew) {
                ctrlBlock = new UsbControlBlock(mUsbManager.openDevice(device));
                mCtrlBlocks.put(device.getDeviceName(), ctrlBlock);
            }
        }
        mListener.onConnect(device, ctrlBlock, createNew);
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            final String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    mListener.onCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else {
                final UsbControlBlock ctrlBlock;
                synchronized (USBMonitor.this) {
                    ctrlBlock = mCtrlBlocks.remove(device.getDeviceName());
                }
                if (ctrlBlock != null) {
                    mListener.onDisconnect(device, ctrlBlock);
                    ctrlBlock.close();
                }
                mListener.onDettach(device);
            }
        }
    };
}
