/*
 * Maps a USB device to a type number by its vendor and product id pair; both must match to give 2.
 */
package com.valsato.live.account;

import android.hardware.usb.UsbDevice;

/**
 * Classifies an attached USB device: 2 is the glasses with the touch pad (VID 0x0483, PID 0x5730),
 * 0 anything else.
 */
public class UsbDeviceType {

    public static int classify(UsbDevice device) {
        if (device.getVendorId() == 0x0483 && device.getProductId() == 0x5730) {
            return 2;
        }
        return 0;
    }
}
