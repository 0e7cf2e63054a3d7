// Stand-in for the jwoolston Java-Libusb-Wrapper's UsbInterface (stubs/android): an interface of the Android UsbDevice with its endpoints.
package com.jwoolston.android.libusb;

public class UsbInterface {

    private final UsbEndpoint[] mEndpoints;

    UsbInterface(android.hardware.usb.UsbInterface usbInterface) {
        mEndpoints = new UsbEndpoint[usbInterface.getEndpointCount()];
        for (int i = 0; i < mEndpoints.length; i++) {
            mEndpoints[i] = new UsbEndpoint(usbInterface.getEndpoint(i));
        }
    }

    public int getEndpointCount() {
        return mEndpoints.length;
    }

    public UsbEndpoint getEndpoint(int index) {
        return mEndpoints[index];
    }
}
