/*
 * Wraps one USBMonitor and forwards its attach, detach, connect and disconnect events to the
 * listener given at construction. Connection is started by requestPermission, which this class
 * calls for video-class devices on attach and in rescan, but only when autoConnect is set. The
 * owner calls register to receive events, unregister to pause them and destroy at the end.
 */
package com.valsato.usbcamera;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.USBMonitor;

/**
 * Watches USB devices for the camera: every attach and detach is reported, and with autoConnect a
 * supported camera is asked for permission on attach, so that it connects.
 */
public class UsbCameraManager {
    private final USBMonitor usbMonitor;
    private final boolean autoConnect;

    public UsbCameraManager(Activity activity, boolean autoConnect, final UsbDeviceListener listener) {
        this.autoConnect = autoConnect;
        usbMonitor = new USBMonitor(activity, new USBMonitor.OnDeviceConnectListener() {
            @Override
            public void onAttach(UsbDevice device) {
                listener.onAttach(device);
                // The listener hears of the attach before any permission request, so it sees every
                // device, supported or not.
                connectIfSupported(device);
            }

            @Override
            public void onDettach(UsbDevice device) {
                listener.onDetach(device);
            }

            @Override
            public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
                listener.onConnect(device, ctrlBlock);
            }

            @Override
            public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
                listener.onDisconnect(device, ctrlBlock);
            }

            // A refused permission is not reported to the listener.
            @Override
            public void onCancel(UsbDevice device) {
            }
        });
    }

    /**
     * A UVC camera: the device or one of its interfaces is of the video class.
     */
    public static boolean isSupportedDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        // A device whose own class is not video still counts when any one of its interfaces is
        // video class.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connects again the supported cameras still attached, e.g. after one was disconnected.
     */
    public void rescan() {
        // Does nothing when autoConnect is off, since connectIfSupported checks it for each
        // device.
        for (UsbDevice device : usbMonitor.getDeviceList()) {
            connectIfSupported(device);
        }
    }

    public void register() {
        usbMonitor.register();
    }

    public void unregister() {
        usbMonitor.unregister();
    }

    public void destroy() {
        usbMonitor.destroy();
    }

    public USBMonitor getUSBMonitor() {
        return usbMonitor;
    }

    private void connectIfSupported(UsbDevice device) {
        if (autoConnect && isSupportedDevice(device)) {
            usbMonitor.requestPermission(device);
        }
    }
}
