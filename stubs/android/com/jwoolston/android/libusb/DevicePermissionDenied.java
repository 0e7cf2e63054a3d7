// Stand-in for the jwoolston Java-Libusb-Wrapper's DevicePermissionDenied (stubs/android): thrown when the app has no USB permission for the device.
package com.jwoolston.android.libusb;

public class DevicePermissionDenied extends Exception {

    public DevicePermissionDenied(android.hardware.usb.UsbDevice device) {
        super("No permission for USB device " + device.getDeviceName());
    }
}
