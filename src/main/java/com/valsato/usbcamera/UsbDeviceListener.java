/*
 * Implemented by users of UsbCameraManager. Attach and detach arrive for every USB device, while
 * connect and disconnect also carry the monitor's control block.
 */
package com.valsato.usbcamera;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.USBMonitor;

/**
 * USB device events from UsbCameraManager. They may arrive off the UI thread.
 */
public interface UsbDeviceListener {
    void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock);

    void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock);

    void onAttach(UsbDevice device);

    void onDetach(UsbDevice device);
}
