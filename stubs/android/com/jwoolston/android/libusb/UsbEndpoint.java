// Stand-in for the jwoolston Java-Libusb-Wrapper's UsbEndpoint (stubs/android): an endpoint of the Android UsbDevice, with Android's UsbConstants values.
package com.jwoolston.android.libusb;

public class UsbEndpoint {

    private final android.hardware.usb.UsbEndpoint mEndpoint;

    UsbEndpoint(android.hardware.usb.UsbEndpoint endpoint) {
        mEndpoint = endpoint;
    }

    public int getAddress() {
        return mEndpoint.getAddress();
    }

    public int getDirection() {
        return mEndpoint.getDirection();
    }

    public int getType() {
        return mEndpoint.getType();
    }
}
