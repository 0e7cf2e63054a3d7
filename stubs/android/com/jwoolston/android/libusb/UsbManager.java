// Stand-in for the jwoolston Java-Libusb-Wrapper's UsbManager (stubs/android): opens the Android USB device it is given as a simulated libusb device; no native libusb.
package com.jwoolston.android.libusb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UsbManager {

    private final Context mContext;
    private final List<UsbDeviceConnection> mConnections = new ArrayList<>();

    public UsbManager(Context context) {
        mContext = context;
    }

    /**
     * Opens the device through Android's UsbManager; throws without the app's permission.
     */
    public UsbDeviceConnection registerDevice(android.hardware.usb.UsbDevice device) throws DevicePermissionDenied {
        android.hardware.usb.UsbManager system =
                (android.hardware.usb.UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (!system.hasPermission(device)) {
            throw new DevicePermissionDenied(device);
        }
        UsbDeviceConnection connection = new UsbDeviceConnection(UsbDevice.register(device), system.openDevice(device));
        synchronized (mConnections) {
            mConnections.add(connection);
        }
        return connection;
    }

    /**
     * Closes every connection this manager opened.
     */
    public void destroy() {
        synchronized (mConnections) {
            for (UsbDeviceConnection connection : mConnections) {
                connection.close();
            }
            mConnections.clear();
        }
    }
}
