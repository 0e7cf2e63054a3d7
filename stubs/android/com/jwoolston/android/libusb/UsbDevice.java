// Stand-in for the jwoolston Java-Libusb-Wrapper's UsbDevice (stubs/android): the simulated device behind an Android UsbDevice; keeps the bytes written to each OUT endpoint and hands out the replies queued for each IN endpoint.
package com.jwoolston.android.libusb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class UsbDevice {

    private static final Map<String, UsbDevice> REGISTERED = new ConcurrentHashMap<>();

    private final UsbInterface[] mInterfaces;
    private final Map<Integer, List<byte[]>> mWritten = new ConcurrentHashMap<>();
    private final Map<Integer, BlockingQueue<byte[]>> mReplies = new ConcurrentHashMap<>();

    private UsbDevice(android.hardware.usb.UsbDevice device) {
        mInterfaces = new UsbInterface[device.getInterfaceCount()];
        for (int i = 0; i < mInterfaces.length; i++) {
            mInterfaces[i] = new UsbInterface(device.getInterface(i));
        }
    }

    /**
     * A fresh simulated device for each registration of an Android device.
     */
    static UsbDevice register(android.hardware.usb.UsbDevice device) {
        UsbDevice usbDevice = new UsbDevice(device);
        REGISTERED.put(device.getDeviceName(), usbDevice);
        return usbDevice;
    }

    /**
     * The simulated device last registered under this Android device name, or null.
     */
    public static UsbDevice getRegistered(String deviceName) {
        return REGISTERED.get(deviceName);
    }

    public int getInterfaceCount() {
        return mInterfaces.length;
    }

    public UsbInterface getInterface(int index) {
        return mInterfaces[index];
    }

    /**
     * The transfers written to an OUT endpoint so far, in order.
     */
    public List<byte[]> getWritten(int address) {
        List<byte[]> written = written(address);
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    /**
     * Queues bytes the device sends on an IN endpoint; each IN transfer takes one.
     */
    public void queueReply(int address, byte[] data) {
        replies(address).add(data.clone());
    }

    List<byte[]> written(int address) {
        List<byte[]> written = mWritten.get(address);
        if (written == null) {
            mWritten.putIfAbsent(address, new ArrayList<byte[]>());
            written = mWritten.get(address);
        }
        return written;
    }

    BlockingQueue<byte[]> replies(int address) {
        BlockingQueue<byte[]> replies = mReplies.get(address);
        if (replies == null) {
            mReplies.putIfAbsent(address, new LinkedBlockingQueue<byte[]>());
            replies = mReplies.get(address);
        }
        return replies;
    }
}
