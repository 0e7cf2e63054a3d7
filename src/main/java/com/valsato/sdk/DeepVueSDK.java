/*
 * Keeps one process-wide link to the screen service, binding to `ScreenService` in its own app
 * package if that app is installed and otherwise to the same class inside the host app. While
 * bound, it forwards device commands to that service. Events coming back from the service are
 * parsed and reposted to `mGlassHandler`, which hands them to the touch pad listeners and control
 * callbacks. Activity lifecycle counts tell the service whether the app is active, and they
 * release the local display once the last activity is gone. When the service app is installed, the
 * async screen is built locally: a virtual display draws into an `ImageReader`, and each frame is
 * JPEG-compressed and sent with `transportScreen`. `init` must run before `getInstance` returns
 * anything but null, and calls made before the bind completes do nothing.
 */
package com.valsato.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;

import com.valsato.sdk.bean.IUsbData;
import com.valsato.sdk.bean.TPEnableData;
import com.valsato.sdk.callback.IControlCallback;
import com.valsato.sdk.screen.ScreenValues;
import com.valsato.sdk.service.ScreenService;
import com.valsato.sdk.tp.ITouchPadListener;
import com.valsato.sdk.utils.BitmapUtils;
import com.valsato.sdk.utils.DeepVueUtils;
import com.valsato.sdk.utils.ParseFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * glass sdk 内部实现
 */
public class DeepVueSDK implements Application.ActivityLifecycleCallbacks, Handler.Callback, IGlassSDK {

    private static final String TAG = DeepVueSDK.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * The package of `ScreenService`'s Java package is used twice: as the app to look for with
     * `checkApkExist`, and as the component package when that app exists; otherwise the class is
     * resolved inside the host package.
     */
    private static final String SERVICE_PKG = ScreenService.class.getPackage().getName();
    private static final String SERVICE_CLASS = ScreenService.class.getName();

    /**
     * These codes tag messages posted to `mGlassHandler` and are switched on in `handleMessage`.
     */
    private static final int WAHT_USB_STATUS_CHANGE = 1;
    private static final int WHAT_NEW_DATA = 2;
    private static final int WHAT_BIND_SERVICE = 4;
    private static final int WHAT_UNBIND_SERVICE = 5;
    private static final int WHAT_BIND_SUCCESS = 6;
    public static final int WHAT_REPLACE_ASYNC_SUCCESS = 13;

    public static final String ASYNC_SCREEN_NAME = "ALScreen";

    /**
     * Size and dpi of the local virtual display; every frame is also scaled to 640x360 before
     * compression.
     */
    private static final int GLASS_W = 640;
    private static final int GLASS_H = 360;
    private static final int GLASS_DENSITY = 240;

    /**
     * 屏幕传输质量
     */
    public static int quality = 70;

    /**
     * Context given to `init`; its application context must be an `Application` for lifecycle
     * registration.
     */
    private Context mContext;
    /**
     * Null until `onServiceConnected`, and cleared again by `binderDied` and `doUnBindService`;
     * each forwarding method checks it and silently does nothing while it is null.
     */
    private IUsbControlService mService;
    /**
     * Guarded by `mTouchSync`; only the last listener in the list is offered `TPEnableData`.
     */
    private ArrayList<ITouchPadListener> mTouchPadListeners = new ArrayList<ITouchPadListener>();
    private Object mTouchSync = new Object();
    /**
     * `addControlCallback` checks `contains` before adding, so each callback is held once.
     */
    private List<IControlCallback> mControlCallbacks = new CopyOnWriteArrayList<IControlCallback>();
    /**
     * Notified whenever the connection is made or lost, so a thread waiting on this monitor can
     * recheck `mService`.
     */
    protected final Object mServiceSync = new Object();

    /**
     * Bound to the Looper of the thread that calls `init`, which therefore needs one; callbacks,
     * bind retries and the async success notice all run here in order.
     */
    private Handler mGlassHandler = new Handler(this);
    /**
     * Number of activities resumed and not yet paused; a value above zero is reported to the
     * service as active.
     */
    private int mActiveCount = 0;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mServiceSync) {
                // The proxy is stored before `notifyAll`, so any woken waiter sees it set.
                mService = IUsbControlService.Stub.asInterface(service);
                mServiceSync.notifyAll();
            }
            try {
                // Linking to death makes a crash of the service process trigger `binderDied` and a
                // rebind.
                mService.asBinder().linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Registers the event callback and resends the active state, which may have changed
            // through activity resumes while the bind was pending.
            initControlCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DEBUG)
                Log.v(TAG, "onServiceDisconnected:name=" + name);
            // `mService` is left as it is here; only `binderDied` or `doUnBindService` clear it.
            synchronized (mServiceSync) {
                mServiceSync.notifyAll();
            }
        }
    };

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            // Clears the dead proxy, then posts a bind after 500 ms; that bind runs
            // `doBindService` on a new thread.
            if (mService != null) {
                mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mService = null;
            }
            mGlassHandler.sendEmptyMessageDelayed(WHAT_BIND_SERVICE, 500);
        }
    };

    private IUsbControlCallback.Stub mUsbControlCallback = new IUsbControlCallback.Stub() {
        @Override
        public void onUsbStateChange(int state, String msg) throws RemoteException {
            mGlassHandler.obtainMessage(WAHT_USB_STATUS_CHANGE, state, 0, msg).sendToTarget();
        }

        @Override
        public void onNewData(byte[] value) throws RemoteException {
            // Raw bytes become an `IUsbData`; a null parse result is dropped and never reaches
            // listeners.
            IUsbData iUsbData = ParseFactory.parse(value);
            if (iUsbData != null) {
                mGlassHandler.obtainMessage(WHAT_NEW_DATA, iUsbData).sendToTarget();
            }
        }

        @Override
        public void destoryAsync() throws RemoteException {
        }
    };

    private static DeepVueSDK mManager;

    /**
     * Lifecycle registration happens before the first bind message, so activity events are counted
     * from construction on.
     */
    private DeepVueSDK(Context ctx) {
        mContext = ctx;
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        registerListenerActivity();
        mGlassHandler.sendEmptyMessage(WHAT_BIND_SERVICE);
    }

    private void registerListenerActivity() {
        ((Application) mContext.getApplicationContext())
                .registerActivityLifecycleCallbacks(this);
    }

    /**
     * Double-checked creation; later calls, even with another context, keep the first instance.
     */
    public static void init(Context context) {
        if (mManager == null) {
            synchronized (DeepVueSDK.class) {
                if (mManager == null) {
                    mManager = new DeepVueSDK(context);
                }
            }
        }
    }

    public static DeepVueSDK getInstance() {
        return mManager;
    }

    /**
     * Unbinds, then stops the same component that `doBindService` selects, so both calls target
     * one service.
     */
    public void release() {
        doUnBindService();
        Intent intent = new Intent();
        if (DeepVueUtils.checkApkExist(mContext, SERVICE_PKG)) {
            intent.setClassName(SERVICE_PKG,
                    SERVICE_CLASS);
        } else {
            intent.setClassName(mContext.getPackageName(),
                    SERVICE_CLASS);
        }
        mContext.stopService(intent);
    }

    private void doBindService() {
        Intent intent = new Intent();
        if (DeepVueUtils.checkApkExist(mContext, SERVICE_PKG)) {
            intent.setClassName(SERVICE_PKG,
                    SERVICE_CLASS);
        } else {
            intent.setClassName(mContext.getPackageName(),
                    SERVICE_CLASS);
        }
        // When `bindService` returns false, another bind is posted after 500 ms, and this repeats
        // until a bind is accepted.
        boolean bindSucc = mContext.bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        if (!bindSucc) {
            mGlassHandler.sendEmptyMessageDelayed(WHAT_BIND_SERVICE, 500);
        }
    }

    private void doUnBindService() {
        // Unbinds only while connected, but clears `mService` in either case, so later forwards
        // become no-ops.
        synchronized (mServiceSync) {
            if (mService != null) {
                mContext.unbindService(mServiceConnection);
            }
            mService = null;
        }
    }

    public void transportScreen(byte[] value) {
        if (mService != null) {
            // Any `Throwable` is caught so a failed send never propagates into the image listener
            // that calls this.
            try {
                mService.transportScreen(mContext.getPackageName(), value);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDisplayId() {
        // Returns -1 when unbound or when the remote call fails.
        if (mService != null) {
            try {
                return mService.getDisplayId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private DisplayManager mDisplayManager;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mCompassThreadImageReader;

    @Override
    public Display getDisplay() {
        // Without the service app, the service owns the display, and its id is looked up in the
        // local `DisplayManager`. With the app, the local virtual display is returned unless the
        // service reports `SYNC`.
        if (!DeepVueUtils.checkApkExist(mContext, SERVICE_PKG)) {
            if (mService == null) {
                return null;
            }
            try {
                int displayId = mService.getDisplayId();
                return mDisplayManager.getDisplay(displayId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            int screenType = getScreenType();
            if (screenType == ScreenValues.Type.SYNC) {
                return null;
            } else if (mVirtualDisplay != null) {
                return mVirtualDisplay.getDisplay();
            }
        }
        return null;
    }

    @Override
    public int getScreenType() {
        // Returns 0 when unbound or the call fails. With the service app installed, the remote
        // type is remapped: `SYNC` passes through, any other value gives `ASYNC` if a local
        // virtual display exists and `NONE` if not. For example, a remote `ASYNC` with
        // `mVirtualDisplay` null yields `NONE`.
        if (mService != null) {
            try {
                if (!DeepVueUtils.checkApkExist(mContext, SERVICE_PKG)) {
                    return mService.getScreenType();
                } else {
                    int screenType = mService.getScreenType();
                    if (screenType == ScreenValues.Type.SYNC) {
                        return screenType;
                    } else if (mVirtualDisplay != null) {
                        return ScreenValues.Type.ASYNC;
                    }
                    return ScreenValues.Type.NONE;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void connect() {
        if (mService != null) {
            try {
                mService.connect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isOpen() {
        // Uses the class lock that `initControlCallback` holds, so this query never overlaps
        // callback registration; returns false when unbound or on a remote error.
        synchronized (DeepVueSDK.class) {
            if (mService != null) {
                try {
                    return mService.isOpen();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    private void initControlCallback() {
        synchronized (DeepVueSDK.class) {
            // The binder must still be alive, since a dead one would make registration fail.
            if ((mService != null) && mService.asBinder().isBinderAlive()) {
                try {
                    mService.setControlCallback(mContext.getPackageName(), mUsbControlCallback);
                    // Sends the current foreground state right after registering, since
                    // `setAppActive` calls made while unbound were dropped.
                    setAppActive(mActiveCount > 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setAppActive(boolean active) {
        // A no-op while unbound; `initControlCallback` restores the state from `mActiveCount`
        // after the next connect.
        if (mService != null && mService.asBinder().isBinderAlive()) {
            try {
                mService.setAppActive(mContext.getPackageName(), active);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addControlCallback(IControlCallback controlCallback) {
        if (!mControlCallbacks.contains(controlCallback)) {
            mControlCallbacks.add(controlCallback);
        }
    }

    @Override
    public void removeControlCallback(IControlCallback controlCallback) {
        if (mControlCallbacks.contains(controlCallback)) {
            mControlCallbacks.remove(controlCallback);
        }
    }

    @Override
    public void addTouchPadListener(ITouchPadListener listener) {
        synchronized (mTouchSync) {
            if (!mTouchPadListeners.contains(listener)) {
                mTouchPadListeners.add(listener);
            }
        }
    }

    @Override
    public void removeTouchPadListener(ITouchPadListener listener) {
        synchronized (mTouchSync) {
            if (mTouchPadListeners.contains(listener)) {
                mTouchPadListeners.remove(listener);
            }
        }
    }

    @Override
    public void replaceAsynScreen() {
        Log.d(TAG, "replaceAsynScreen");
        if (DeepVueUtils.checkApkExist(mContext, SERVICE_PKG)) {
            closeSyncScreen();
            creatDisplay();
        } else {
            closeAsyncDisplay();
            replaceRemoteAsyncScreen();
        }
    }

    @Override
    public void replaceSynScreen() {
        Log.d(TAG, "replaceSynScreen");
        // The local async display is always released before the service is asked to start the sync
        // screen.
        closeAsyncDisplay();
        if (mService != null) {
            try {
                mService.startReplaceSyncScreen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void replaceRemoteAsyncScreen() {
        if (mService != null) {
            try {
                mService.replaceAsynScreen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void closeSyncScreen() {
        if (mService != null) {
            try {
                mService.closeSyncScreen(mContext.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSyncScreenResult(Intent result) {
        if (mService != null) {
            try {
                mService.replaceSynScreen(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the device commands below, this is a one-way forward: it does nothing while unbound,
     * and a `RemoteException` is only printed.
     */
    @Override
    public void setTouchPadEnable(boolean enable) {
        if (mService != null) {
            try {
                mService.setTouchPadEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void queryTouchPadStatus() {
        if (mService != null) {
            try {
                mService.queryTouchPadStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLCDLevel(int level) {
        if (mService != null) {
            try {
                mService.setLCDLevel(level);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLight(boolean open) {
        if (mService != null) {
            try {
                mService.setLight(open);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void queryLight() {
        if (mService != null) {
            try {
                mService.queryLight();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setAudioLevel(int level) {
        if (mService != null) {
            try {
                mService.setAudioLevel(level);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openLowPower() {
        if (mService != null) {
            try {
                mService.openLowPower();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void querySN() {
        if (mService != null) {
            try {
                mService.querySN();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void queryVersion() {
        if (mService != null) {
            try {
                mService.queryVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置SN
     * @param data sn号码
     */
    public void setSN(byte[] data) {
        if (mService != null) {
            try {
                mService.setSN(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置Flag
     * @param data Flag号码
     */
    public void setFlag(byte[] data) {
        if (mService != null) {
            try {
                mService.setFlag(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取Flag
     */
    public void queryFlag() {
        if (mService != null) {
            try {
                mService.queryFlag();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void upDataVersion(byte[] data) {
        if (mService != null) {
            try {
                mService.updataVersion(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the service receives this value; the static `quality` field used for local frames is
     * not changed.
     */
    public void setScreenQuality(int quality) {
        if (mService != null) {
            try {
                mService.setScreenQuality(quality);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WAHT_USB_STATUS_CHANGE:
                // The list is copied on write, so a control callback may add or remove callbacks
                // from inside one of these calls.
                for (IControlCallback cbk : mControlCallbacks) {
                    cbk.onUsbStateChange(msg.arg1, (String) msg.obj);
                }
                break;
            case WHAT_NEW_DATA:
                // The touch pad listener may consume `TPEnableData`; when it returns true, the
                // control callbacks never see that data.
                if (onInterceptNewData((IUsbData) msg.obj)) {
                    break;
                }
                for (IControlCallback cbk : mControlCallbacks) {
                    cbk.onNewData((IUsbData) msg.obj);
                }
                break;
            case WHAT_BIND_SERVICE:
                // The bind runs on a fresh thread; a rejected bind posts this message again,
                // forming a 500 ms retry loop.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        doBindService();
                    }
                }.start();
                break;
            case WHAT_REPLACE_ASYNC_SUCCESS:
                // Posted 100 ms after `creatDisplay` builds the local display, and reported as
                // `SCREEN_SUCCESS_ASYNC` through `onUsbStateChange`.
                for (IControlCallback cbk : mControlCallbacks) {
                    cbk.onUsbStateChange(IControlCallback.SCREEN_SUCCESS_ASYNC, "异屏显示切换成功");
                }
                break;
        }
        return true;
    }

    private boolean onInterceptNewData(IUsbData data) {
        if (data instanceof TPEnableData) {
            synchronized (mTouchSync) {
                // Only the most recently added listener decides; with no listeners, the data
                // continues on to the control callbacks.
                if (mTouchPadListeners.size() > 0) {
                    return mTouchPadListeners.get(mTouchPadListeners.size() - 1).onKeyData(
                            (TPEnableData) data);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Created minus destroyed activities; `tryCloseAsyncDisplay` acts only when it reaches zero.
     */
    private int mActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume counts up and reports active at once; each pause counts down and reports
        // active only while another activity stays resumed.
        mActiveCount++;
        setAppActive(true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mActiveCount--;
        setAppActive(mActiveCount > 0);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // When the last created activity is destroyed, and not to be recreated for a configuration
        // change, the local async display is released.
        mActivityCount--;
        if (!activity.isChangingConfigurations()) {
            tryCloseAsyncDisplay();
        }
    }

    private void tryCloseAsyncDisplay() {
        if (mActivityCount == 0) {
            closeAsyncDisplay();
        }
    }

    private void creatDisplay() {
        // The previous reader and display are released first so that repeated switches leave a
        // single pair. The listener is detached before `close` so no frame callback reaches a
        // closed reader.
        if (mCompassThreadImageReader != null) {
            mCompassThreadImageReader.setOnImageAvailableListener(null, null);
            mCompassThreadImageReader.close();
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        // Holds at most 2 RGBA images at 640x360; the listener is attached with a null handler, so
        // it runs on the Looper of the thread calling this.
        mCompassThreadImageReader = ImageReader.newInstance(GLASS_W,
                GLASS_H, PixelFormat.RGBA_8888, 2);
        mCompassThreadImageReader.setOnImageAvailableListener(imageAvailableListener, null);
        // With `OWN_CONTENT_ONLY`, the display shows only content placed on it and does not mirror
        // another screen.
        mVirtualDisplay = mDisplayManager.createVirtualDisplay(ASYNC_SCREEN_NAME,
                GLASS_W,
                GLASS_H, GLASS_DENSITY,
                mCompassThreadImageReader.getSurface(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, null, null);
        mGlassHandler.sendEmptyMessageDelayed(WHAT_REPLACE_ASYNC_SUCCESS, 100);
    }

    private void closeAsyncDisplay() {
        // Nulling `mVirtualDisplay` makes the listener drop frames and `getScreenType` report
        // `NONE`.
        if (mCompassThreadImageReader != null) {
            mCompassThreadImageReader.close();
            mCompassThreadImageReader = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }

    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader
            .OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Frames that arrive after `closeAsyncDisplay` are ignored.
            if (mVirtualDisplay == null) {
                return;
            }
            // Takes the newest frame and discards older ones; null when no frame is ready.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            // `RGBA_8888` has a single plane, and its bytes are copied directly into an
            // `ARGB_8888` bitmap.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap
                    .Config.ARGB_8888);
            mBitmap.copyPixelsFromBuffer(buffer);
            // 缩放图片
            Bitmap bm = BitmapUtils.zoomBitmap(mBitmap, GLASS_W, GLASS_H);
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Each frame is compressed at the current static `quality` value (default 70) before
            // sending.
            bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
            byte[] data = os.toByteArray();
            onNewFrame(data);
            bm.recycle();
            // Closing returns the buffer to the reader; with a limit of 2 images, unclosed frames
            // would make further acquires fail.
            image.close();
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each compressed frame goes through `transportScreen`, which does nothing while unbound.
     */
    private void onNewFrame(byte[] data) {
        transportScreen(data);
    }
}
