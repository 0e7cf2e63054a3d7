/*
 * Gives the app tests a shared Robolectric base. Before each test it starts the backend and socket
 * relay once per JVM, points the valsato.server system property at the relay, and rebinds xUtils
 * to the new Application. After each test it winds down countdown timers, the screen service and
 * library statics, so one test's state does not reach the next. Subclasses drive screens with
 * click, which first resets xUtils' click throttle. They wait for background replies with await,
 * which keeps pumping the main looper in real time until a condition holds.
 */
package com.valsato.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.serenegiant.usb.UVCCamera;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.valsato.live.account.AlipayAuth;
import com.valsato.live.account.SocketClient;
import com.valsato.sdk.DeepVueSDK;
import com.valsato.sdk.DeepVueSDKTest;
import com.valsato.server.BackendServer;
import com.valsato.server.SocketRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import io.agora.rtc.RtcEngine;

import org.xutils.x;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The app as Android runs it (EyeApplication from the manifest) against the stand-in servers: the backend behind
 * the socket relay, which valsato.server points at. Both start once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestEyeApplication.class)
public abstract class AppTestBase {
    /**
     * Static, so every test class in the JVM reuses one server pair; null until the first
     * startApp.
     */
    protected static BackendServer backend;
    protected static SocketRelay relay;

    protected Application app;

    @Before
    public void startApp() throws Exception {
        // Starts the servers on the first test only; the relay is given the backend URL, so the
        // backend must be up first.
        if (backend == null) {
            backend = BackendServer.start();
            relay = SocketRelay.start(backend.url());
        }
        // Set before every test, once the relay exists, so the app reads the relay address
        // whenever it connects.
        System.setProperty("valsato.server", relay.url());
        app = RuntimeEnvironment.getApplication();
        // xUtils keeps the first Application of the JVM; each test has a new one
        setStatic(x.Ext.class, "app", null);
        x.Ext.init(app);
        // Robolectric's MediaPlayer plays any sound (res/raw/pizzicato) for 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void stopApp() throws Exception {
        // a send-code countdown is a real-time Timer that outlives its screen: it ends on its next tick
        for (Activity screen : ((TestEyeApplication) app).activities) {
            if (screen instanceof RegisterActivity) {
                // Setting the counter to its last value makes the screen's next timer tick end the
                // countdown; RegisterActivity stops at 1 with codeRequested, ThreePartBindActivity
                // at 0 with codeRequesting.
                endCountdown(screen, "codeRequested", "countdownSeconds", 1);
            } else if (screen instanceof ThreePartBindActivity) {
                endCountdown(screen, "codeRequesting", "countdown", 0);
            }
        }
        ((TestEyeApplication) app).screenService.destroy();
        // The SDK's static manager would otherwise carry this test's state into the next.
        setStatic(DeepVueSDK.class, "mManager", null);
        // the stand-ins keep what a test set in statics
        SocketClient.disconnect();
        ShareSDK.reset();
        AlipayAuth.setAccount(null);
        XGPushManager.reset();
        StatService.reset();
        RtcEngine.reset();
        LocationClient.setLocation(null);
        setStatic(SDKInitializer.class, "context", null);
        // Closes every camera a test left open, so getOpenedCameras starts empty; tests that
        // expect exactly one opened camera rely on this.
        UVCCamera.getOpenedCameras().forEach(UVCCamera::close);
    }

    /**
     * Only acts when the running flag is set: it jumps the counter to last, then lets await pump
     * the looper until the screen's own timer clears the flag, within await's 20 s limit.
     */
    private static void endCountdown(Activity screen, String running, String counter, int last) throws Exception {
        Field runningField = screen.getClass().getDeclaredField(running);
        Field counterField = screen.getClass().getDeclaredField(counter);
        runningField.setAccessible(true);
        counterField.setAccessible(true);
        if (runningField.getBoolean(screen)) {
            counterField.setInt(screen, last);
            await(() -> {
                try {
                    return !runningField.getBoolean(screen);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        }
    }

    /**
     * Writes a static field by reflection, private ones included; an absent name throws
     * NoSuchFieldException.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** xUtils drops a click or item click within 300 ms of the last one; a test's user is slower. */
    protected static void allowClick() {
        try {
            // With the last click time at 0, the next click always counts as more than 300 ms
            // after it.
            setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(View view) {
        allowClick();
        view.performClick();
    }

    /** A USB device with one interface of that class and the glasses' four bulk endpoints. */
    protected static UsbDevice device(String name, int vid, int pid, int interfaceClass) {
        return DeepVueSDKTest.usbDevice(name, vid, pid, interfaceClass, 0x01, 0x81, 0x03, 0x83);
    }

    /** Runs the main looper until the condition holds; requests and servers answer on other threads. */
    protected static void await(BooleanSupplier condition) {
        // 20 s of real time. Between checks the looper is idled and the thread sleeps 10 ms, so
        // other threads get time to post their results.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idle runs only messages due now; delayed ones need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
