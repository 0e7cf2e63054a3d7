/*
 * Streams screen frames and control messages to a USB device over bulk endpoints and returns what
 * the device sends back. creatUsbTransfer finds the endpoints and builds an instance. start runs
 * one worker loop on mWorkExecutor; each pass sends at most one queued frame on the screen
 * endpoint, sends or queues a control message, then reads the control-in endpoint. Results reach
 * mUsbHandler as messages. write accepts a new frame only after the worker has handled the
 * previous one. close ends the loop, and the worker then frees the connection and manager.
 */
package com.valsato.sdk.device;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valsato.sdk.bean.BulkData;
import com.valsato.sdk.bean.HearData;
import com.valsato.sdk.bean.IUsbData;
import com.valsato.sdk.usb.DeepVueUsbManager;
import com.valsato.sdk.utils.UsbUtils;
import com.jwoolston.android.libusb.UsbDevice;
import com.jwoolston.android.libusb.UsbDeviceConnection;
import com.jwoolston.android.libusb.UsbEndpoint;
import com.jwoolston.android.libusb.UsbManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UsbTransfer {
    private static final int END_ADDRESS_01 = 0x01;
    private static final int END_ADDRESS_81 = 0x81;
    private static final int END_ADDRESS_03 = 0x03;
    private static final int END_ADDRESS_83 = 0x83;

    private UsbEndpoint mScreenOut;
    private UsbEndpoint mControlOut;
    private UsbEndpoint mControlIn;
    /**
     * Frame queue; through mAllowAdd, write keeps it to at most one pending entry.
     */
    private LinkedTransferQueue<IUsbData> mQueue = new LinkedTransferQueue<>();
    /**
     * Control messages for mControlOut; when it is empty the worker queues a HearData itself.
     */
    private LinkedTransferQueue<IUsbData> mConntrolQueue = new LinkedTransferQueue<>();
    /**
     * A single thread, so this class never runs frame sends, control writes and reads on the
     * connection at the same time.
     */
    private final ExecutorService mWorkExecutor = Executors.newFixedThreadPool(1);
    private UsbManager mUsbManager;
    private UsbDevice mUsbDevice;
    private UsbDeviceConnection mConnection;
    public static final String TAG = "UsbTransfer";

    /**
     * Set by close and never cleared, so an instance cannot be started again.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);

    private Handler mUsbHandler;
    /**
     * Minimum gap in milliseconds between frame sends, about 30 frames per second (1000 / 33).
     */
    private static final long FRAME_TIME = 33;

    public UsbTransfer(UsbDeviceConnection connection,
                       UsbManager usbManager,
                       UsbDevice device,
                       UsbEndpoint screenOut,
                       UsbEndpoint controlOut,
                       UsbEndpoint controlIn,
                       Handler usbHandler) {

        mUsbManager = usbManager;
        mUsbDevice = device;
        mConnection = connection;
        mScreenOut = screenOut;
        mControlOut = controlOut;
        mControlIn = controlIn;
        mUsbHandler = usbHandler;
    }

    /**
     * Looks up four bulk endpoints by direction and address; the screen-in endpoint is used only
     * in the check. When checkEndPoint returns an error, this releases the interface, connection
     * and manager and returns null, so callers must test for null.
     */
    public static UsbTransfer creatUsbTransfer(UsbDeviceConnection connection,
                                               UsbManager usbManager,
                                               UsbDevice device,
                                               Handler usbHandler) {

        final UsbEndpoint screenOut = UsbUtils.findEndPoint(device, connection, UsbConstants.USB_ENDPOINT_XFER_BULK, UsbConstants.USB_DIR_OUT, END_ADDRESS_01);
        final UsbEndpoint screenIn = UsbUtils.findEndPoint(device, connection, UsbConstants.USB_ENDPOINT_XFER_BULK, UsbConstants.USB_DIR_IN, END_ADDRESS_81);
        final UsbEndpoint controlOut = UsbUtils.findEndPoint(device, connection, UsbConstants.USB_ENDPOINT_XFER_BULK, UsbConstants.USB_DIR_OUT, END_ADDRESS_03);
        final UsbEndpoint controlIn = UsbUtils.findEndPoint(device, connection, UsbConstants.USB_ENDPOINT_XFER_BULK, UsbConstants.USB_DIR_IN, END_ADDRESS_83);

        String error = UsbUtils.checkEndPoint(screenOut, screenIn, controlOut, controlIn);
        if (!TextUtils.isEmpty(error)){
            if (connection != null) {
                UsbUtils.releaseInterface(device,connection);
                connection.close();
            }
            if (usbManager != null) {
                usbManager.destroy();
            }
            return null;
        }
        return new UsbTransfer(connection, usbManager, device, screenOut, controlOut, controlIn, usbHandler);
    }


    public boolean isRun() {
        return !mQuit.get();
    }

    /**
     * Must be called after construction; no transfer happens until then.
     */
    public void start() {
        mWorkExecutor.submit(mWriterRunnable);
    }

    /**
     * Does not free the device itself. The worker does that once its loop sees the flag, which can
     * take one 50 ms poll plus any transfer in progress.
     */
    public void close() {
        mQuit.set(true);
        mWorkExecutor.shutdown();
    }

    private void release() {
        if (mConnection != null && mUsbDevice != null) {
            UsbUtils.releaseInterface(mUsbDevice, mConnection);
        }
        if (mConnection != null) {
            mConnection.close();
        }
        if (mUsbManager != null) {
            mUsbManager.destroy();
        }
    }

    /**
     * Timeouts are in milliseconds. readBuffer is reused on every pass, so received bytes are
     * copied out before they are posted.
     */
    private Runnable mWriterRunnable = new Runnable() {
        private final static int BULK_TIMEOUT = 3000;
        private final static int CONTROL_TIMEOUT = 20;
        private long lastFrame = 0;
        private int readBuffersize= 1024;

        private byte[] readBuffer = new byte[readBuffersize];
        long index = 0;

        @Override
        public void run() {


            while (isRun()) {
                try {
                    // The 50 ms wait bounds each pass, so control traffic and reads still run when
                    // no frame arrives.
                    IUsbData poll = mQueue.poll(50, TimeUnit.MILLISECONDS);
                    if (poll != null && mConnection != null) {
                        if (poll instanceof BulkData) {

                            // Example: if the previous frame went out 20 ms ago, the thread sleeps
                            // 13 ms, keeping sends at least 33 ms apart.
                            long time = System.currentTimeMillis() - lastFrame;
                            if (time < FRAME_TIME)
                                SystemClock.sleep(FRAME_TIME - time);
                            lastFrame = System.currentTimeMillis();
                            bulkTransfer((BulkData) poll, mConnection, mScreenOut, BULK_TIMEOUT);
                            sendUnLockScreen(poll);
                        } else {
                            sendUnLockScreen(poll);
                        }
                    } else {
                        // Also runs when the poll timed out, so the handler gets a recycle message
                        // with a null object and mAllowAdd is reset on every pass.
                        sendUnLockScreen(poll);
                    }

                    // When the control queue is empty, a HearData is queued and then sent on the
                    // next pass, so an idle link alternates between queueing and sending it.
                    if (mConntrolQueue.size() > 0) {
                        IUsbData control = mConntrolQueue.poll(10, TimeUnit.MILLISECONDS);
                        if (control != null){
                            byte[] bulkTransferData = control.buildBulkTransferData();
                            mConnection.bulkTransfer(mControlOut, bulkTransferData, bulkTransferData.length, CONTROL_TIMEOUT);
                        }
                    }else {
                        writeControl(new HearData());
                    }

                    // The 10 ms read keeps an idle device from stalling frame sends; a result of
                    // zero or less means nothing arrived.
                    int received = mConnection.bulkTransfer(mControlIn, readBuffer, readBuffer.length, 10);
                    if (received > 0) {

                        // Sized to exactly the received bytes, because readBuffer is overwritten
                        // on the next pass.
                        byte[] temp = new byte[received];

                        System.arraycopy(readBuffer, 0, temp, 0, received);
                        if (mUsbHandler != null){
                            Message message = mUsbHandler.obtainMessage(DeepVueUsbManager.WHAT_MESSAGE, temp);
                            mUsbHandler.sendMessage(message);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Drops leftover frames and control messages, then frees the USB resources on the
            // worker thread.
            mQueue.clear();
            mConntrolQueue.clear();
            release();
        }
    };
    /**
     * Returns the handled item through WAHT_RECYCLER and opens write for the next frame.
     */
    private void sendUnLockScreen(IUsbData poll){
        Message message = mUsbHandler.obtainMessage(DeepVueUsbManager.WAHT_RECYCLER,poll);
        mUsbHandler.sendMessage(message);
        mAllowAdd.set(true);
    }

    private AtomicBoolean mAllowAdd = new AtomicBoolean(true);
    /**
     * Drops ioData without notice while a frame is pending; the caller learns that a frame was
     * taken only through the recycle message.
     */
    public synchronized void write(IUsbData ioData) {
        if (mAllowAdd.get()) {
            mQueue.add(ioData);
            mAllowAdd.set(false);
        }
    }

    /**
     * Not gated; each item is sent in turn, one per loop pass.
     */
    public void writeControl(IUsbData ioData){
        mConntrolQueue.add(ioData);
    }

    /**
     * Sends the header, the body and the end marker as separate transfers on the same endpoint
     * with the same timeout.
     */
    private void bulkTransfer(BulkData bulkData, UsbDeviceConnection connection, UsbEndpoint endpoint, int timeout) {
        byte[] head = bulkData.buildHeader();
        byte[] end = bulkData.buildEnd();
        byte[] body = bulkData.buildBulkTransferData();

        connection.bulkTransfer(endpoint, head, head.length, timeout);
        // send the body in chunks of at most 16 KiB
        int length = 0;
        while (length < body.length) {
            // Example: a 40000-byte body goes out as 16384, then 16384, then the remaining 7232
            // bytes.
            if (body.length - length < 16 * 1024) {
                connection.bulkTransfer(endpoint, body, length, (body.length - length), timeout);
                length += (body.length - length);
            } else {
                connection.bulkTransfer(endpoint, body, length, 16 * 1024, timeout);
                length += (16 * 1024);
            }
        }
        connection.bulkTransfer(endpoint, end, end.length, timeout);
    }
}
