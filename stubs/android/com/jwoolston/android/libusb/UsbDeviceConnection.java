// Stand-in for the jwoolston Java-Libusb-Wrapper's UsbDeviceConnection (stubs/android): OUT transfers are kept by the simulated device per endpoint; IN transfers wait up to their timeout for a reply queued on that endpoint.
package com.jwoolston.android.libusb;

import android.hardware.usb.UsbConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UsbDeviceConnection {

    private final UsbDevice mDevice;
    private final android.hardware.usb.UsbDeviceConnection mSystemConnection;
    private final Set<UsbInterface> mClaimed = new HashSet<>();
    private volatile boolean mClosed;

    UsbDeviceConnection(UsbDevice device, android.hardware.usb.UsbDeviceConnection systemConnection) {
        mDevice = device;
        mSystemConnection = systemConnection;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    /**
     * Resetting the device drops its claimed interfaces.
     */
    public synchronized void resetDevice() {
        mClaimed.clear();
    }

    public synchronized boolean claimInterface(UsbInterface usbInterface, boolean force) {
        mClaimed.add(usbInterface);
        return !mClosed;
    }

    public synchronized boolean releaseInterface(UsbInterface usbInterface) {
        return mClaimed.remove(usbInterface);
    }

    public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /**
     * Returns the bytes moved, or -1 when closed or when no reply came within the timeout.
     */
    public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (mClosed) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            List<byte[]> written = mDevice.written(endpoint.getAddress());
            synchronized (written) {
                written.add(Arrays.copyOfRange(buffer, offset, offset + length));
            }
            return length;
        }
        try {
            byte[] reply = mDevice.replies(endpoint.getAddress()).poll(timeout, TimeUnit.MILLISECONDS);
            if (reply == null) {
                return -1;
            }
            int count = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, offset, count);
            return count;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    public void close() {
        if (!mClosed) {
            mClosed = true;
            if (mSystemConnection != null) {
                mSystemConnection.close();
            }
        }
    }
}
