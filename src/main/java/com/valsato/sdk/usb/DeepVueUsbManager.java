/*
 * Finds, opens and closes one USB device matching fixed vendor and product ids, and sends screen
 * frames and control data to it. mUsbReceiver reacts to attach, detach and permission results.
 * openDevice requests permission when needed, then opens the device through the system UsbManager
 * and libusb and starts a UsbTransfer given mUsbMsgHandler. That handler recycles ScreenData,
 * relays received bytes and posts screen switch results to the OnUsbListeners. Frames from
 * ScreenManager are wrapped in pooled ScreenData and written as bulk data. init creates one shared
 * instance; release tears it down and clears it.
 */
package com.valsato.sdk.usb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;

import com.valsato.sdk.bean.AudioVolumeData;
import com.valsato.sdk.bean.BulkData;
import com.valsato.sdk.bean.IUsbData;
import com.valsato.sdk.bean.ScreenData;
import com.valsato.sdk.callback.IControlCallback;
import com.valsato.sdk.callback.OnScreenRecordListener;
import com.valsato.sdk.callback.OnUsbListener;
import com.valsato.sdk.device.UsbTransfer;
import com.valsato.sdk.screen.ScreenManager;
import com.valsato.sdk.screen.ScreenRecycler;
import com.valsato.sdk.screen.ScreenValues;
import com.jwoolston.android.libusb.DevicePermissionDenied;

import java.util.ArrayList;
import java.util.Collection;

public class DeepVueUsbManager {

    // 参数配置
    private static final int ID_VENDOR = 0x0483;
    private static final int ID_PRODUCT = 0x5730;

    /**
     * Message codes read by mUsbMsgHandler: WAHT_RECYCLER carries a used IUsbData to return to the
     * pool, and WHAT_MESSAGE carries received bytes for the listeners.
     */
    public static final int WAHT_RECYCLER = 1;
    public static final int WHAT_MESSAGE = 2;

    private static final int END_ADDRESS_01 = 0x01;
    private static final int END_ADDRESS_81 = 0x81;
    private static final int END_ADDRESS_03 = 0x03;
    private static final int END_ADDRESS_83 = 0x83;
    /**
     * Action of the permission PendingIntent; the receiver is registered for it, so the user's
     * answer comes back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.valsato.sdk.USB_PERMISSION";
    private static final int REQUEST_MEDIA_PROJECTION = 1;

    /**
     * Screen switch result, with the state code in arg1 and the text in obj.
     */
    private static final int WHAT_NOTIFY_SCREEN_RESULT = 3;

    // 全局管理
    private static DeepVueUsbManager mManager;
    private Context mContext;

    // USB 系统管理
    private UsbManager mSystemUsbManager;
    private UsbDeviceConnection mSystemUsbDeviceConnection;

    // 屏幕录制管理
    private ScreenManager mScreenRecord;

    // 数据收发,Android-libUSB
    private UsbTransfer mUsbTransferPort;
    /**
     * Starts at construction time and is reset on each sendBulkData call, whether or not a port
     * exists to write to.
     */
    private long mLastFrameTime = System.currentTimeMillis();


    // 数据回收再利用，减少GC
    private ScreenRecycler mScreenRecycler = new ScreenRecycler();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so every
     * message kind below is handled there, in the order posted.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUsbMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WAHT_RECYCLER:
                    IUsbData data = (IUsbData) msg.obj;
                    // Only ScreenData goes back to the pool; other IUsbData types and null are
                    // dropped.
                    if (data != null && data instanceof ScreenData) {
                        mScreenRecycler.recycerData((ScreenData) data);
                    }
                    break;

                case WHAT_NOTIFY_SCREEN_RESULT:
                    onStateChange(msg.arg1, (String) msg.obj);
                    break;

                case WHAT_MESSAGE:
                    onNewData((byte[]) msg.obj);
                    break;
            }
        }
    };

    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log("receiver:" + intent.getAction());
            // Both the system attach and detach broadcasts and the permission broadcast arrive
            // here, because registerReceiver adds both filters to this one receiver.
            switch (intent.getAction()) {
                case ACTION_USB_PERMISSION:
                    log("接受到权限结果");
                    UsbDevice grantDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Permission results for other devices are ignored.
                    if (!isALGlass(grantDevice)) {
                        return;
                    }
                    boolean grant = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (grant) {
                        openDevice(grantDevice);
                    } else {
                        onStateChange(IControlCallback.PERMISSION_REJECT, "权限被拒绝");
                    }
                    break;

                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    UsbDevice attachDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (!isALGlass(attachDevice)) {
                        return;
                    }
                    // Attaching starts the full open path, including a permission request if none
                    // is held yet.
                    openDevice(attachDevice);
                    break;

                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    UsbDevice detachDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Detaching any other device leaves the current connection alone.
                    if (isALGlass(detachDevice)) {
                        close();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    // USB 状态回调
    private ArrayList<OnUsbListener> mUsbListeners = new ArrayList<>();
    // 内部屏幕回调
    private OnScreenRecordListener mInnerFrameListener = new OnScreenRecordListener() {

        // Runs for each frame ScreenManager produces; the frame is wrapped in a pooled ScreenData
        // and sent on the bulk path, which also updates mLastFrameTime.
        @Override
        public void onNewFrame(byte[] frame) {
            ScreenData data = mScreenRecycler.obtainData();
            data.setFrameData(frame);
            sendBulkData(data);
        }

    };

    /**
     * 初始化上下文
     */
    public static void init(Context context) {
        // Double-checked, so the instance is built once; later calls, even with another Context,
        // do nothing until release clears mManager.
        if (mManager == null) {
            synchronized (DeepVueUsbManager.class) {
                if (mManager == null) {
                    mManager = new DeepVueUsbManager(context);
                }
            }
        }
    }

    /**
     * 获取 USB 数据同步管理器
     */
    public static DeepVueUsbManager getInstance() {
        // Null before init and after release.
        return mManager;
    }

    /**
     * Registering the receiver here means every constructed manager reacts to USB broadcasts until
     * release.
     */
    public DeepVueUsbManager(Context context) {
        mContext = context;
        mSystemUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mScreenRecord = new ScreenManager(mContext);
        mScreenRecord.addNewFrameListener(mInnerFrameListener);
        registerReceiver();
    }

    /**
     * 同屏控制
     */
    public boolean replaceSyncScreen(Intent data) {
        // data goes to creatSyncScreen together with Activity.RESULT_OK, and success is reported
        // at once on the calling thread; a null Intent only reports SCREEN_FAILE_SYNC.
        if (data != null) {
            mScreenRecord.initScreen(true);
            mScreenRecord.creatSyncScreen(Activity.RESULT_OK, data);
            onStateChange(IControlCallback.SCREEN_SUCCESS_SYNC, "同屏显示切换成功");
            return true;
        } else {
            onStateChange(IControlCallback.SCREEN_FAILE_SYNC, "同屏显示切换失败");
            return false;
        }
    }

    /**
     * 单独关闭同屏显示
     */
    public void closeSyncScreen() {
        // release runs only when the current type is SYNC, so calling this in async mode leaves
        // that screen running.
        if (mScreenRecord != null && getSyncScreenType() == ScreenValues.Type.SYNC) {  //同屏 才关闭
            mScreenRecord.release();
        }
    }

    /**
     * 单独关闭异屏显示
     */
    public void closeAsyncScreen() {
        if (mScreenRecord != null && getSyncScreenType() == ScreenValues.Type.ASYNC) {  //异屏 才关闭
            mScreenRecord.release();
        }
    }

    /**
     * 异屏控制
     */
    public void replaceAsyncScreen() {
        mScreenRecord.initScreen(false);
        if (mScreenRecord.creatAsyncScreen()) {
            //发送异屏的状态
            Message msg = mUsbMsgHandler.obtainMessage(WHAT_NOTIFY_SCREEN_RESULT, IControlCallback.SCREEN_SUCCESS_ASYNC, 6, "异屏显示切换成功");
            mUsbMsgHandler.sendMessage(msg);
        } else {
            Message msg = mUsbMsgHandler.obtainMessage(WHAT_NOTIFY_SCREEN_RESULT, IControlCallback.SCREEN_FAILE_ASYNC, 6, "异屏显示切换失败");
            mUsbMsgHandler.sendMessage(msg);
        }
    }

    /**
     * 获取投屏状态
     */
    public int getSyncScreenType() {
        return mScreenRecord.getSyncScreenType();
    }


    /**
     * One receiver, two registrations: system USB attach and detach, and the permission action
     * sent by requestPermission.
     */
    private void registerReceiver() {
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, usbFilter);

        IntentFilter permisionFilter = new IntentFilter(ACTION_USB_PERMISSION);
        mContext.registerReceiver(mUsbReceiver, permisionFilter);
    }

    /**
     * The returned device is non-null whenever a match is attached, even if opening fails or is
     * waiting for permission.
     */
    public UsbDevice initDevice() {

        UsbDevice device = findDevice();
        if (device != null) {
            openDevice(device);
        }

        return device;
    }

    /**
     * After a 1500 ms delay on the handler thread, sends an AudioVolumeData with volume 4 through
     * the control path; if the port is gone by then, sendInterruptData skips it.
     */
    private void openPA() {
        mUsbMsgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                AudioVolumeData data = new AudioVolumeData();
                data.setVolume(4);
                sendInterruptData(data);
            }
        }, 1500);
    }

    /**
     * True when already open or when a matching device was found; in the second case the port may
     * still be missing, for example while permission is pending, so isOpen tells whether the link
     * is live.
     */
    public boolean connection() {

        if (isOpen())
            return true;
        else
            return initDevice() != null;
    }

    /**
     * Returns the first match from getDeviceList, or null when none is attached.
     */
    private UsbDevice findDevice() {
        Collection<UsbDevice> devices = mSystemUsbManager.getDeviceList().values();
        for (UsbDevice device : devices) {
            if (isALGlass(device)) {
                return device;
            }
        }

        return null;
    }

    private void openDevice(final UsbDevice device) {
        // Order: system openDevice, then libusb register and reset, then port creation. A failure
        // at any step is reported and leaves isOpen false; one after system openDevice also closes
        // that connection.
        if (hasPermission(device)) {
            mSystemUsbDeviceConnection = mSystemUsbManager.openDevice(device);

            if (mSystemUsbDeviceConnection != null) {
                // A new libusb manager is built for each open; its registerDevice throws
                // DevicePermissionDenied, which is handled below.
                com.jwoolston.android.libusb.UsbManager usbManager = new com.jwoolston.android.libusb.UsbManager(mContext);
                try {
                    com.jwoolston.android.libusb.UsbDeviceConnection usbDeviceConnection = usbManager.registerDevice(device);
                    // The device is reset before the transfer port is built on it.
                    usbDeviceConnection.resetDevice();
                    mUsbTransferPort = UsbTransfer.creatUsbTransfer(usbDeviceConnection, usbManager, usbDeviceConnection.getDevice(), mUsbMsgHandler);
                    // A null port is reported as endpoints not found, and the system connection is
                    // closed, so isOpen stays false.
                    if (mUsbTransferPort == null) {
                        mSystemUsbDeviceConnection.close();
                        onStateChange(IControlCallback.OPEN_FAILE, "端点未找到：");
                    } else {
                        // Only a started port triggers the delayed volume setup and the SUCCESS
                        // state.
                        mUsbTransferPort.start();
                        openPA();
                        onStateChange(IControlCallback.SUCCESS, "USB 打开成功");
                    }
                } catch (DevicePermissionDenied devicePermissionDenied) {
                    devicePermissionDenied.printStackTrace();
                    mSystemUsbDeviceConnection.close();
                    onStateChange(IControlCallback.PERMISSION_REJECT, "权限被拒绝");
                }

            } else {
                onStateChange(IControlCallback.OPEN_FAILE, "UsbManager.openDevice 打开失败");
            }
        } else {
            // Nothing opens now; the answer arrives as ACTION_USB_PERMISSION and mUsbReceiver
            // calls openDevice again on a grant.
            requestPermission(device);
        }
    }

    /**
     * Control writes are dropped silently while no port is open.
     */
    public void sendInterruptData(IUsbData data) {
        if (mUsbTransferPort != null) {
            mUsbTransferPort.writeControl(data);
        }
    }

    /**
     * 获取最新的一帧数据的刷新时间
     */
    public long getLastFrameTime() {
        return mLastFrameTime;
    }


    public String sendBulkData(byte[] frame) {
        // Each call takes a ScreenData from the pool; only a WAHT_RECYCLER message returns it.
        ScreenData data = mScreenRecycler.obtainData();
        data.setFrameData(frame);
        return sendBulkData(data);
    }

    /**
     * Returns a status text instead of throwing: the null-port text when not open, otherwise
     * success once the data is handed to write.
     */
    public String sendBulkData(BulkData data) {
        mLastFrameTime = System.currentTimeMillis();

        if (mUsbTransferPort == null) {
            return "mBulkPort == null";
        } else {
            mUsbTransferPort.write(data);
            return "success";
        }
    }


    /**
     * The request runs 500 ms later on the handler thread; the PendingIntent broadcasts
     * ACTION_USB_PERMISSION, which carries the device and the grant flag.
     */
    private void requestPermission(final UsbDevice device) {
        log("开始申请权限");
        mUsbMsgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                mSystemUsbManager.requestPermission(device, mPermissionIntent);
            }
        }, 500);
    }

    /**
     * Depends only on the transfer port; the system connection is not checked.
     */
    public boolean isOpen() {
        return mUsbTransferPort != null;
    }

    private boolean hasPermission(UsbDevice device) {
        boolean isHas = mSystemUsbManager.hasPermission(device);
        log("设备权限：" + isHas);
        return isHas;
    }

    /**
     * Matches only when both the product id and the vendor id equal the constants; null gives
     * false, and each non-null check is logged.
     */
    private boolean isALGlass(UsbDevice usbDevice) {
        if (usbDevice == null)
            return false;
        boolean isAlGlass = usbDevice.getProductId() == ID_PRODUCT && usbDevice.getVendorId() == ID_VENDOR;

        log("isALGlass:" + isAlGlass + ",设备：ProductId:" + usbDevice.getProductId() + ",VendorId:" + usbDevice.getVendorId()
                + ",class:" + usbDevice.getDeviceClass() + ",subClass:" + usbDevice.getDeviceSubclass());

        return isAlGlass;
    }

    /**
     * Log text reaches listeners as LOG states, so nothing is logged while none is registered.
     */
    private void log(String log) {
        onStateChange(IControlCallback.LOG, log);
    }

    /**
     * Listeners run on the caller's thread under the same lock as add and remove, so the list
     * cannot change during a dispatch from another thread.
     */
    private void onStateChange(int what, String msg) {
        synchronized (this) {
            for (OnUsbListener listener : mUsbListeners) {
                listener.onUsbStateChange(what, msg);
            }
        }
    }

    private void onNewData(byte[] data) {
        synchronized (this) {
            for (OnUsbListener listener : mUsbListeners) {
                listener.onNewData(data);
            }
        }
    }

    /**
     * The port is closed and cleared first so isOpen turns false; CLOSE is reported outside the
     * lock, even when nothing was open.
     */
    private void close() {
        synchronized (this) {
            if (mUsbTransferPort != null) {
                mUsbTransferPort.close();
                mUsbTransferPort = null;
            }
            if (mSystemUsbDeviceConnection != null) {
                mSystemUsbDeviceConnection.close();
                mSystemUsbDeviceConnection = null;
            }
        }
        onStateChange(IControlCallback.CLOSE, "USB已关闭");
    }


    /**
     * Order: close USB, stop screen recording, unregister the receiver with both its filters, then
     * clear the singleton so init can build a new one.
     */
    public void release() {
        close();
        mScreenRecord.release();
        mContext.unregisterReceiver(mUsbReceiver);
        mManager = null;
    }

    /**
     * 添加 USB 状态监听
     */
    public void addUsbListener(OnUsbListener listener) {
        synchronized (this) {
            mUsbListeners.add(listener);
        }
    }

    /**
     * 移除 USB 状态监听
     */
    public void removeUsbListener(OnUsbListener listener) {
        synchronized (this) {
            mUsbListeners.remove(listener);
        }
    }

    /**
     * 添加外部屏幕操作类监听
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void addNewFrameListener(OnScreenRecordListener listener) {
        // External listeners get the same frames as the internal listener that forwards them to
        // USB.
        mScreenRecord.addNewFrameListener(listener);
    }

    /**
     * 移除外部屏幕操作类监听
     */
    public void removeNewFrameListener(OnScreenRecordListener listener) {
        mScreenRecord.removeNewFrameListener(listener);
    }

    /**
     * Display and its id both come straight from ScreenManager.
     */
    public Display getDisplay() {
        return mScreenRecord.getDisplay();
    }

    public int getDisplayId() {
        return mScreenRecord.getDisplayId();
    }
}
