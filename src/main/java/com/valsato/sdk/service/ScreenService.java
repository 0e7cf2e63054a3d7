/*
 * Runs a bound Android service that gives remote clients an IUsbControlService binder and forwards
 * their commands to the shared DeepVueUsbManager. Device commands are wrapped in data beans and
 * sent straight from the binder thread. Connecting, screen replacement, sync-screen release and
 * launching the record activity are queued to mServiceHandler and run in handleMessage. Clients
 * register IUsbControlCallback objects, each with a DeepVueCookie holding its package and active
 * flag, and every walk over that list is guarded by mCallbackSync. USB state changes and incoming
 * data arrive through OnUsbListener and are broadcast back to the callbacks, while a
 * self-rescheduling runnable pushes a logo image when no frame has been sent recently.
 */
package com.valsato.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valsato.sdk.IUsbControlCallback;
import com.valsato.sdk.IUsbControlService;
import com.valsato.sdk.bean.AudioVolumeData;
import com.valsato.sdk.bean.LCDData;
import com.valsato.sdk.bean.LightStatusData;
import com.valsato.sdk.bean.LowPowerData;
import com.valsato.sdk.bean.OTAData;
import com.valsato.sdk.bean.TPEnableData;
import com.valsato.sdk.bean.TPQueryData;
import com.valsato.sdk.bean.factoy.FlagData;
import com.valsato.sdk.bean.factoy.SNData;
import com.valsato.sdk.bean.factoy.VersionData;
import com.valsato.sdk.callback.OnUsbListener;
import com.valsato.sdk.screen.ScreenManager;
import com.valsato.sdk.screen.ScreenValues;
import com.valsato.sdk.usb.DeepVueUsbManager;
import com.valsato.sdk.utils.UsbUtils;

import java.io.IOException;
import java.io.InputStream;

public class ScreenService extends Service implements Handler.Callback, OnUsbListener {

    private static final String TAG = "ScreenService";

    private static final String ACTION_RECORD = "com.valsato.sdk.Record";


    /**
     * Message codes for handleMessage; each is one more than the previous, so they run from 1 to 6
     * and never collide.
     */
    private static final int WHAT_REPLACE_SYNC = 1;

    private static final int WHAT_REPLACE_ASYNC = WHAT_REPLACE_SYNC + 1;

    private static final int WHAT_INIT_DEVICE = WHAT_REPLACE_ASYNC + 1;

    private static final int WHAT_RELEASE_SYNC = WHAT_INIT_DEVICE + 1;

    private static final int WHAT_START_REPLACE_SYNC = WHAT_RELEASE_SYNC + 1;

    private static final int WHAT_SHOW_LOGO = WHAT_START_REPLACE_SYNC + 1;

    /**
     * Five seconds, used both as the logo runnable's period and as the idle threshold measured
     * from the last frame.
     */
    private static final int SHOW_LOGO_TIME = 1000 * 5;

    private DeepVueUsbManager mUsbManager;

    /**
     * Each callback is stored with a DeepVueCookie, and RemoteCallbackList drops entries whose
     * client process dies.
     */
    private RemoteCallbackList<IUsbControlCallback> mControlCallbacks = new RemoteCallbackList<>();

    /**
     * Created without a Looper argument, so it uses the looper of the thread constructing the
     * service, which for a Service is the main thread; handleMessage runs there.
     */
    private Handler mServiceHandler = new Handler(this);

    /**
     * Serialises the beginBroadcast/finishBroadcast pairs, because RemoteCallbackList allows only
     * one broadcast at a time and a nested beginBroadcast throws.
     */
    private Object mCallbackSync = new Object();

    private IBinder mUsbControlBinder = new IUsbControlService.Stub() {

        @Override
        public int getDisplayId() throws RemoteException {
            return mUsbManager.getDisplayId();
        }

        @Override
        public int getScreenType() throws RemoteException {
            return mUsbManager.getSyncScreenType();
        }

        @Override
        public void connect() throws RemoteException {
            mUsbManager.connection();
        }

        @Override
        public boolean isOpen() throws RemoteException {
            return mUsbManager.isOpen();
        }

        @Override
        public void setControlCallback(String pkg, IUsbControlCallback callback) throws RemoteException {
            // Registering an already registered binder returns false and keeps the first cookie,
            // so the pkg passed the second time is ignored.
            mControlCallbacks.register(callback, new DeepVueCookie(pkg));
            // Only the registration that brings the count to 1 queues a connection. If every
            // client leaves and one registers again, the count is 1 once more and the connection
            // is queued again.
            if (mControlCallbacks.getRegisteredCallbackCount() == 1) {
                mServiceHandler.sendEmptyMessage(WHAT_INIT_DEVICE);
            }
        }

        @Override
        public void removeControlCallback(String pkg, IUsbControlCallback callback) throws RemoteException {
            mControlCallbacks.unregister(callback);
        }


        @Override
        public void setAppActive(String pkg, boolean active) throws RemoteException {
            // Marks every cookie of the given package active and clears the flag on all others.
            // This decides whose transportScreen frames and touch data get through.
            synchronized (mCallbackSync) {
                int count = mControlCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    DeepVueCookie cookie = (DeepVueCookie) mControlCallbacks.getBroadcastCookie(i);
                    if (cookie.getPkg().equals(pkg)) {
                        cookie.setActive(active);
                    } else {
                        cookie.setActive(false);
                    }
                }
                mControlCallbacks.finishBroadcast();
            }
        }

        @Override
        public void replaceAsynScreen() throws RemoteException {
            // blocks the caller until the handler has replaced the async screen
            synchronized (mScreenSync) {
                mServiceHandler.obtainMessage(WHAT_REPLACE_ASYNC).sendToTarget();
                try {
                    // The message is sent while holding mScreenSync, and the handler needs that
                    // lock before it can call notifyAll, so the wake-up cannot happen before this
                    // wait releases the lock. An interrupt ends the wait early and is only
                    // printed.
                    mScreenSync.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void startReplaceSyncScreen() throws RemoteException {
            // Queues the launch so startActivity runs from handleMessage rather than from the
            // binder thread.
            final Message message = mServiceHandler.obtainMessage();
            message.what = WHAT_START_REPLACE_SYNC;
            message.sendToTarget();
        }

        @Override
        public void replaceSynScreen(Intent intent) throws RemoteException {
            final Message message = mServiceHandler.obtainMessage();
            message.what = WHAT_REPLACE_SYNC;
            // The intent travels as message.obj and is cast back to Intent in handleMessage.
            message.obj = intent;
            message.sendToTarget();
        }

        @Override
        public void setTouchPadEnable(boolean enable) throws RemoteException {
            // This command and the ones down to queryFlag run directly on the calling binder
            // thread, not through mServiceHandler, and return without waiting for any reply.
            mUsbManager.sendInterruptData(new TPEnableData(enable));
        }

        @Override
        public void queryTouchPadStatus() throws RemoteException {
            mUsbManager.sendInterruptData(new TPQueryData());
        }

        @Override
        public void setLCDLevel(int level) throws RemoteException {
            LCDData data = new LCDData();
            data.setLCDLevel(level);
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void setLight(boolean light) throws RemoteException {
            LightStatusData data = new LightStatusData();
            data.setLight(light);
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void queryLight() throws RemoteException {
            LightStatusData data = new LightStatusData();
            data.query();
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void setAudioLevel(int level) throws RemoteException {
            AudioVolumeData data = new AudioVolumeData();
            data.setVolume(level);
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void openLowPower() throws RemoteException {
            LowPowerData data = new LowPowerData();
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void querySN() throws RemoteException {
            SNData data = new SNData();
            data.query();
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void queryVersion() throws RemoteException {
            VersionData data = new VersionData();
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void setSN(byte[] sn) throws RemoteException {
            SNData data = new SNData();
            data.setSN(sn);
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void setFlag(byte[] flag) throws RemoteException {
            FlagData data = new FlagData();
            data.setFlag(flag);
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void queryFlag() throws RemoteException {
            FlagData data = new FlagData();
            data.query();
            mUsbManager.sendInterruptData(data);
        }

        @Override
        public void updataVersion(byte[] file) throws RemoteException {
            OTAData data = new OTAData(file);
            // The firmware payload goes over the bulk path used for screen frames, not as
            // interrupt data.
            mUsbManager.sendBulkData(data);
        }

        @Override
        public void setScreenQuality(int level) throws RemoteException {
            // Written to a static field of ScreenManager, so the value applies process-wide and
            // not per client.
            ScreenManager.quality = level;
        }

        @Override
        public void transportScreen(String pkg, byte[] data) throws RemoteException {
            // Frames from a package are dropped silently unless that package is active and its
            // callback binder is still alive.
            if (isAvtiveApp(pkg)) {
                mUsbManager.sendBulkData(data);
            }
        }

        @Override
        public void closeSyncScreen(String pkg) throws RemoteException {
            // pkg is not checked, so any bound client can close the sync screen.
            mServiceHandler.sendEmptyMessage(WHAT_RELEASE_SYNC);
        }
    };

    private Object mScreenSync = new Object();


    // periodically shows the logo when no frame has been sent for a while
    private Runnable mShowLogoRunable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled first, so the five-second cycle continues after the early returns below
            // and after an IOException.
            mServiceHandler.postDelayed(mShowLogoRunable, SHOW_LOGO_TIME);
            if (mUsbManager.getSyncScreenType() == ScreenValues.Type.SYNC) {
                return;
            }
            // For example, if the last frame was 3000 ms ago the logo is skipped; at 5000 ms or
            // more it is sent.
            if (System.currentTimeMillis() - mUsbManager.getLastFrameTime() < SHOW_LOGO_TIME) {
                return;
            }
            try (InputStream is = getAssets().open("alphalong_logo.jpg")) {
                // The asset is read with a single read call into a 30 KB buffer, and only the
                // bytes that call returns are copied and sent.
                byte[] data = new byte[1024 * 30];
                int length = is.read(data);
                byte[] send = new byte[length];
                System.arraycopy(data, 0, send, 0, length);
                if (mUsbManager != null) {
                    mUsbManager.sendBulkData(send);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mUsbControlBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        DeepVueUsbManager.init(this);
        mUsbManager = DeepVueUsbManager.getInstance();
        mUsbManager.addUsbListener(this);
        // Starts the logo cycle; onDestroy removes it so the runnable does not keep firing after
        // the service is gone.
        mServiceHandler.postDelayed(mShowLogoRunable, SHOW_LOGO_TIME);
    }

    @Override
    public void onDestroy() {
        mUsbManager.release();
        mServiceHandler.removeCallbacks(mShowLogoRunable);
        super.onDestroy();
    }

    @Override
    public void onUsbStateChange(int state, String msg) {
        synchronized (mCallbackSync) {
            int count = mControlCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    // A RemoteException from one client is printed and the loop moves on to the
                    // remaining clients.
                    mControlCallbacks.getBroadcastItem(i).onUsbStateChange(state, msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mControlCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onNewData(byte[] data) {
        synchronized (mCallbackSync) {
            int count = mControlCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    mControlCallbacks.getBroadcastItem(i).onNewData(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mControlCallbacks.finishBroadcast();
        }
    }


    /**
     * Returns false and sends nothing unless UsbUtils classifies the data as touch data. Otherwise
     * it delivers the data only to callbacks whose cookie is active and returns true.
     */
    private boolean broadcastTP(byte[] data) {
        if (UsbUtils.isTpData(data)) {
            synchronized (mCallbackSync) {
                int count = mControlCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        DeepVueCookie cookie = (DeepVueCookie) mControlCallbacks.getBroadcastCookie(i);
                        if (cookie.isActive()) {
                            mControlCallbacks.getBroadcastItem(i).onNewData(data);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mControlCallbacks.finishBroadcast();
            }
            return true;
        }
        return false;
    }

    private boolean isAvtiveApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        synchronized (mCallbackSync) {
            int count = mControlCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                DeepVueCookie cookie = (DeepVueCookie) mControlCallbacks.getBroadcastCookie(i);
                // The first active callback of the package with a live binder ends the search.
                // finishBroadcast is still called before returning, so the next beginBroadcast
                // does not fail.
                if (pkg.equals(cookie.getPkg()) && cookie.isActive() &&
                        mControlCallbacks.getBroadcastItem(i).asBinder().isBinderAlive()) {
                    mControlCallbacks.finishBroadcast();
                    return true;
                }
            }
            mControlCallbacks.finishBroadcast();
            return false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_REPLACE_SYNC:
                // Clients are told to destroy their async screen only when replaceSyncScreen
                // reports success.
                if (mUsbManager.replaceSyncScreen((Intent) msg.obj)) {
                    notifyDestoryAsync();
                }
                break;
            case WHAT_REPLACE_ASYNC:
                synchronized (mScreenSync) {
                    mUsbManager.replaceAsyncScreen();
                    // Wakes the binder thread blocked in replaceAsynScreen once the replacement
                    // has returned.
                    mScreenSync.notifyAll();
                }
                break;
            case WHAT_INIT_DEVICE:
                // This is the same call that connect() makes directly from a binder thread; here
                // it runs on the handler after the first callback registers.
                mUsbManager.connection();
                break;
            case WHAT_RELEASE_SYNC:
                mUsbManager.closeSyncScreen();
                break;
            case WHAT_START_REPLACE_SYNC:
                final Intent intent = new Intent();
                intent.setAction(ACTION_RECORD);
                // NEW_TASK is required because startActivity is called from a Service context,
                // which has no activity task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Returning true for every code, including unknown ones, tells the Handler that the
        // message is fully handled.
        return true;
    }

    /**
     * Sends destoryAsync to every registered client, whether active or not, under the same
     * broadcast lock as the other loops.
     */
    private void notifyDestoryAsync() {
        synchronized (mCallbackSync) {
            int count = mControlCallbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    mControlCallbacks.getBroadcastItem(i).destoryAsync();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mControlCallbacks.finishBroadcast();
        }
    }

}
