/*
 * Runs the glasses SDK end to end under Robolectric. Each test attaches an Android UsbDevice
 * through the shadow UsbManager (or none), calls DeepVueSDK.init and binds to the ScreenService
 * built in setUp. It then checks what the SDK writes on the libusb device's endpoints and what
 * reaches its callbacks. The control callback fills the shared lists states, logs and data, while
 * waitFor polls them and keeps the main looper running. tearDown must undo init, because the SDK
 * keeps its manager in a static field that would otherwise carry over into the next test.
 */
package com.valsato.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SharedMemory;

import com.valsato.sdk.bean.AudioVolumeData;
import com.valsato.sdk.bean.IUsbData;
import com.valsato.sdk.bean.LightStatusData;
import com.valsato.sdk.bean.TPEnableData;
import com.valsato.sdk.bean.factoy.SNData;
import com.valsato.sdk.callback.IControlCallback;
import com.valsato.sdk.screen.ScreenValues;
import com.valsato.sdk.service.ScreenService;
import com.valsato.sdk.tp.ITouchPadListener;
import com.valsato.sdk.tp.SimpleTouchPadListener;
import com.valsato.sdk.utils.BitmapUtils;
import com.valsato.sdk.utils.LogUtils;
import com.valsato.sdk.utils.memoryshare.DeepVueMemory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The glasses SDK's jobs, each through DeepVueSDK as the app uses it, against the libusb stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone: the app's own Application is not built here
public class DeepVueSDKTest {
    /**
     * Device path of the glasses; libusb's UsbDevice.getRegistered looks the opened device up by
     * this same string.
     */
    static final String GLASSES = "/dev/bus/usb/001/002";
    /**
     * Roles of the endpoints: 0x01 carries firmware and screen frames, 0x03 carries commands, and
     * replies are queued on 0x83; the high bit 0x80 marks an IN endpoint in USB.
     */
    static final int OUT_BULK = 0x01, OUT_CONTROL = 0x03, IN_CONTROL = 0x83;
    /**
     * The SDK writes this packet to 0x03 on its own at any moment, so command checks filter it out
     * before comparing order.
     */
    static final byte[] HEARTBEAT = {(byte) 0xE7, 0x00};

    Application app;
    UsbManager usb;
    ServiceController<ScreenService> service;
    DeepVueSDK sdk;
    /**
     * Only non-LOG states, so tests can compare the whole list with an exact expected list.
     */
    final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Parsed replies from onNewData, in arrival order; touch-pad key replies are expected never to
     * land here.
     */
    final List<IUsbData> data = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // the system's part of the bind: the service runs here and its binder answers the SDK's intent
        service = Robolectric.buildService(ScreenService.class).create();
        // Registered under the SDK's own ComponentName;
        // theLocalAsyncDisplayIsReplacedAndOutlivesARotation adds a second one under another
        // package.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenService.class), service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        // Setting the static mManager back to null undoes DeepVueSDK.init, so the next test's init
        // does not reuse a manager bound to this test's destroyed service.
        Field field = DeepVueSDK.class.getDeclaredField("mManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Attaches the glasses (with or without permission), then inits and binds the SDK. */
    void start(UsbDevice device, boolean permission) {
        // A null device lets a test start with nothing attached.
        if (device != null) {
            shadowOf(usb).addOrUpdateUsbDevice(device, permission);
        }
        DeepVueSDK.init(app);
        sdk = DeepVueSDK.getInstance();
        // Registered before waiting, so reports sent during opening are not missed.
        sdk.addControlCallback(new IControlCallback() {
            @Override
            public void onUsbStateChange(int state, String info) {
                if (state == LOG) {
                    logs.add(info);
                } else {
                    states.add(state);
                }
            }

            @Override
            public void onNewData(IUsbData ioData) {
                data.add(ioData);
            }
        });
        // start returns only after getScreenType turns non-zero, so tests can call sdk right away.
        waitFor(() -> sdk.getScreenType() != 0);
    }

    com.jwoolston.android.libusb.UsbDevice openGlasses() {
        // Full endpoint set (bulk 01/81, control 03/83) at vendor 0x0483, product 0x5730, with
        // permission granted. The method waits for SUCCESS, then returns the libusb device whose
        // getWritten and queueReply record and feed its traffic.
        start(glasses(GLASSES, 0x0483, 0x5730, 0x01, 0x81, 0x03, 0x83), true);
        waitFor(() -> states.contains(IControlCallback.SUCCESS));
        return com.jwoolston.android.libusb.UsbDevice.getRegistered(GLASSES);
    }

    static UsbDevice glasses(String name, int vid, int pid, int... addresses) {
        // Interface class 0xFF is the USB vendor-specific class.
        return usbDevice(name, vid, pid, 0xFF, addresses);
    }

    /** A USB device with one interface of that class and bulk endpoints at those addresses (the app tests too). */
    public static UsbDevice usbDevice(String name, int vid, int pid, int interfaceClass, int... addresses) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "if", interfaceClass, 0, 0);
        // Every address becomes a bulk endpoint with 512-byte packets and interval 0, so only the
        // address's high bit tells IN from OUT.
        usbInterface.setEndpoints(Arrays.stream(addresses)
                .mapToObj(a -> new UsbEndpoint(a, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)).toArray(Parcelable[]::new));
        // One configuration holding the single interface; the serial reader below answers "SN" to
        // every package.
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, "Valsato", "DeepVue", "1.0",
                new UsbConfiguration[]{configuration}, "SN", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN";
                    }
                });
    }

    void broadcast(String action, UsbDevice device, Boolean granted) {
        // granted null leaves out EXTRA_PERMISSION_GRANTED, as attach and detach broadcasts use
        // it.
        Intent intent = new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device);
        if (granted != null) {
            intent.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted.booleanValue());
        }
        app.sendBroadcast(intent);
        // Idling after the send runs receivers registered on the main looper before the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances Robolectric's scheduler clock and runs the tasks due within that span without
        // sleeping in real time. Delayed SDK tasks therefore fire at once, but anything that
        // compares wall-clock times does not see the time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is real time: 15_000_000_000 ns is 15 s.
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // idle() runs only tasks already due, not delayed ones, so conditions that need a
            // delay use idleFor first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out");
            }
            try {
                // The 5 ms sleep gives threads other than the test thread time to progress between
                // checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<byte[]> without(List<byte[]> packets, byte[] dropped) {
        // Works on a copy and drops every packet equal by content, so command order can be
        // compared however the heartbeats interleave.
        List<byte[]> rest = new ArrayList<>(packets);
        rest.removeIf(p -> Arrays.equals(p, dropped));
        return rest;
    }

    static boolean contains(List<byte[]> packets, byte[] packet) {
        return packets.stream().anyMatch(p -> Arrays.equals(p, packet));
    }

    static void assertPackets(List<byte[]> expected, List<byte[]> actual) {
        // Sizes are compared first, so a missing or extra packet fails plainly instead of with an
        // index error.
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertArrayEquals("packet " + i, expected.get(i), actual.get(i));
        }
    }

    public static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only the low 8 bits are kept: 0xE7 becomes the byte -25, and chars such as 'S' pass
            // in as ints.
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void attachingTheGlassesAsksPermissionAndReportsOpenRefusedAndClosed() {
        UsbDevice device = glasses(GLASSES, 0x0483, 0x5730, 0x01, 0x81, 0x03, 0x83);
        // Attached without permission: the test expects the SDK to log its permission-request
        // message and stay closed.
        start(device, false);
        idleFor(500);
        assertTrue(logs.contains("开始申请权限"));
        assertFalse(sdk.isOpen());

        // A refused grant on the SDK's permission action gives exactly one PERMISSION_REJECT and
        // no open.
        broadcast("com.valsato.sdk.USB_PERMISSION", device, false);
        assertEquals(List.of(IControlCallback.PERMISSION_REJECT), states);

        // Permission is granted in the shadow UsbManager as well before the grant is broadcast,
        // and opening then reports SUCCESS.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        broadcast("com.valsato.sdk.USB_PERMISSION", device, true);
        waitFor(() -> states.contains(IControlCallback.SUCCESS));
        assertTrue(sdk.isOpen());

        // The device is removed from the manager before the detach broadcast, as a real unplug
        // does.
        shadowOf(usb).removeUsbDevice(device);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device, null);
        waitFor(() -> states.contains(IControlCallback.CLOSE));
        assertFalse(sdk.isOpen());

        // Vendor 0x1234 instead of 0x0483. The test expects this device to be ignored: no new
        // state, and libusb registers nothing at its path even after 600 ms of scheduler time.
        UsbDevice other = glasses("/dev/bus/usb/001/009", 0x1234, 0x5730, 0x01, 0x81, 0x03, 0x83);
        shadowOf(usb).addOrUpdateUsbDevice(other, true);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, other, null);
        idleFor(600);
        assertEquals(List.of(IControlCallback.PERMISSION_REJECT, IControlCallback.SUCCESS, IControlCallback.CLOSE), states);
        assertNull(com.jwoolston.android.libusb.UsbDevice.getRegistered("/dev/bus/usb/001/009"));
    }

    @Test
    public void commandsReachTheGlassesOnEndpoint03() {
        com.jwoolston.android.libusb.UsbDevice glasses = openGlasses();
        // Each call should yield one 0x03 packet in call order. For example, setSN("SN1") gives E4
        // 02 'S' 'N' '1' and setFlag(bytes(9)) gives E4 03 09.
        sdk.setLight(true);
        sdk.queryLight();
        sdk.setAudioLevel(7);
        sdk.setLCDLevel(5);
        sdk.setTouchPadEnable(true);
        sdk.queryTouchPadStatus();
        sdk.openLowPower();
        sdk.querySN();
        sdk.setSN("SN1".getBytes(StandardCharsets.US_ASCII));
        sdk.queryFlag();
        sdk.setFlag(bytes(9));
        sdk.queryVersion();
        idleFor(1500); // volume 4 goes out 1.5 s after opening
        List<byte[]> expected = List.of(bytes(0xE1, 0, 1), bytes(0xE1, 1), bytes(0xE0, 0, 7), bytes(0xE3, 0, 5),
                bytes(0xE2, 0, 1), bytes(0xE2, 1), bytes(0xE6, 1), bytes(0xE4, 0), bytes(0xE4, 2, 'S', 'N', '1'),
                bytes(0xE4, 1), bytes(0xE4, 3, 9), bytes(0xE5, 0), bytes(0xE0, 0, 4));
        // Waiting for the count first keeps assertPackets from failing on writes still in flight.
        waitFor(() -> without(glasses.getWritten(OUT_CONTROL), HEARTBEAT).size() == expected.size());
        assertPackets(expected, without(glasses.getWritten(OUT_CONTROL), HEARTBEAT));
        // The heartbeat is checked separately, since without() removed it from the ordered
        // comparison.
        waitFor(() -> contains(glasses.getWritten(OUT_CONTROL), HEARTBEAT));
    }

    @Test
    public void repliesReachControlCallbacksAndTouchPadKeysTheTouchPadListener() {
        com.jwoolston.android.libusb.UsbDevice glasses = openGlasses();
        List<Integer> keys = Collections.synchronizedList(new ArrayList<>());
        List<Integer> earlier = Collections.synchronizedList(new ArrayList<>());
        sdk.addTouchPadListener(new SimpleTouchPadListener(1000) {
            @Override
            public boolean onKeyEvent(int key) {
                return earlier.add(key);
            }
        });
        sdk.addTouchPadListener(new SimpleTouchPadListener(1000) {
            @Override
            public boolean onKeyEvent(int key) {
                return keys.add(key);
            }
        });
        // This callback removes itself while data is being dispatched. The test callback must
        // still receive all three data items, so removal during dispatch must not break delivery.
        sdk.addControlCallback(new IControlCallback() { // one that leaves after the first data
            @Override
            public void onUsbStateChange(int state, String info) {
            }

            @Override
            public void onNewData(IUsbData ioData) {
                sdk.removeControlCallback(this);
            }
        });
        // Queued replies on 0x83: volume 6, two clicks, key up, light on, then SN "A7".
        glasses.queueReply(IN_CONTROL, bytes(0xE0, 0x01, 6));
        glasses.queueReply(IN_CONTROL, bytes(0xE2, 0x00, 30)); // click
        glasses.queueReply(IN_CONTROL, bytes(0xE2, 0x00, 30)); // a second click within the interval
        glasses.queueReply(IN_CONTROL, bytes(0xE2, 0x02, 28)); // up
        glasses.queueReply(IN_CONTROL, bytes(0xE1, 0x01));
        glasses.queueReply(IN_CONTROL, bytes(0xE4, 0x00, 'A', '7'));
        // Three data items from six replies: the three touch-pad key replies go to the touch-pad
        // listener instead of onNewData.
        waitFor(() -> data.size() == 3);
        assertEquals(6, ((AudioVolumeData) data.get(0)).getVolume());
        assertTrue(((LightStatusData) data.get(1)).isLight());
        assertArrayEquals(bytes('A', '7'), ((SNData) data.get(2)).getSN());
        assertEquals(List.of(ITouchPadListener.KEY_CLICK, ITouchPadListener.KEY_UP), keys);
        assertTrue(earlier.isEmpty()); // only the last listener hears the keys
        assertTrue(data.stream().noneMatch(d -> d instanceof TPEnableData));
    }

    @Test
    public void bulkDataGoesOnEndpoint01AsHeaderChunksAndEnd() throws Exception {
        com.jwoolston.android.libusb.UsbDevice glasses = openGlasses();
        // 40000 bytes of 7s, so the size is easy to trace: the header below carries 0x00009C40 =
        // 40000 in its last four bytes.
        byte[] firmware = new byte[40000];
        Arrays.fill(firmware, (byte) 7);
        sdk.upDataVersion(firmware);
        waitFor(() -> glasses.getWritten(OUT_BULK).size() == 5);
        List<byte[]> sent = glasses.getWritten(OUT_BULK);
        assertArrayEquals(bytes(0xB0, 0x01, 0, 0, 0x9C, 0x40), sent.get(0));
        // 40000 = 16384 + 16384 + 7232: full 16384-byte chunks, then the remainder.
        assertEquals(List.of(16384, 16384, 7232), List.of(sent.get(1).length, sent.get(2).length, sent.get(3).length));
        assertArrayEquals(bytes(0xB0, 0x02), sent.get(4));

        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup(); // the app in front may send frames
        front.pause();
        sdk.transportScreen(bytes(0xFF, 0xD8, 9, 0xFF, 0xD9)); // the app behind may not
        front.resume();
        // the system connects the service again, as after it restarted
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(app, ScreenService.class));
        connection.onServiceConnected(new ComponentName(app, ScreenService.class), service.get().onBind(new Intent()));
        byte[] frame = bytes(0xFF, 0xD8, 1, 2, 0xFF, 0xD9);
        sdk.transportScreen(frame);
        // The count goes from 5 to 8, so the frame sent while paused added nothing. The three new
        // packets are the header with length 6, the frame itself, then A0 02.
        waitFor(() -> glasses.getWritten(OUT_BULK).size() == 8);
        assertPackets(List.of(bytes(0xA0, 0x01, 0, 0, 0, 6), frame, bytes(0xA0, 0x02)),
                glasses.getWritten(OUT_BULK).subList(5, 8));

        byte[] logo;
        try (InputStream in = app.getAssets().open("alphalong_logo.jpg")) {
            logo = in.readAllBytes();
        }
        Thread.sleep(5000); // no frame for 5 s (the service compares wall-clock times), then its 5 s check runs
        idleFor(5000);
        // 11 = 8 + header, logo and end packet, so index 9 is the logo body read from the assets.
        waitFor(() -> glasses.getWritten(OUT_BULK).size() == 11);
        assertArrayEquals(logo, glasses.getWritten(OUT_BULK).get(9));
    }

    @Test
    public void asyncScreenMakesTheGlassDisplayAndSyncScreenGoesThroughTheRecordActivity() {
        openGlasses();
        Thread caller = new Thread(sdk::replaceAsynScreen); // it waits for the service's main thread
        caller.start();
        // Waits for both the worker thread to finish and SCREEN_SUCCESS_ASYNC, so the display
        // checked below exists.
        waitFor(() -> !caller.isAlive() && states.contains(IControlCallback.SCREEN_SUCCESS_ASYNC));
        Point size = new Point();
        sdk.getDisplay().getRealSize(size);
        // The async display is expected at 640 x 360.
        assertEquals(new Point(640, 360), size);
        assertEquals(ScreenValues.Type.ASYNC, sdk.getScreenType());

        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            sdk.replaceSynScreen();
            shadowOf(Looper.getMainLooper()).idle();
            // replaceSynScreen is expected to start an activity that resolves to RecordActivity.
            Intent record = shadowOf(app).getNextStartedActivity();
            assertEquals(RecordActivity.class.getName(),
                    app.getPackageManager().resolveActivity(record, 0).activityInfo.name);
            RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            // RecordActivity asks for a result; the test answers OK with an empty intent or
            // CANCELED with none, and either way the activity finishes.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, result,
                    result == Activity.RESULT_OK ? new Intent() : null);
            assertTrue(activity.isFinishing());
            // Index 2 is the sync outcome after SUCCESS and SCREEN_SUCCESS_ASYNC. Removing it
            // brings the size back to 2, so the second pass waits for its own new entry.
            waitFor(() -> states.size() >= 3);
            assertEquals(result == Activity.RESULT_OK ? IControlCallback.SCREEN_SUCCESS_SYNC : IControlCallback.SCREEN_FAILE_SYNC, (int) states.remove(2));
        }
    }

    @Test
    public void theLocalAsyncDisplayIsReplacedAndOutlivesARotation() {
        PackageInfo serviceApp = new PackageInfo(); // the service app installed apart: the display is this process's
        serviceApp.packageName = ScreenService.class.getPackage().getName();
        serviceApp.applicationInfo = new ApplicationInfo();
        serviceApp.applicationInfo.packageName = serviceApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(serviceApp);
        // The service is bound under the installed package's component as well, so the SDK finds
        // it in either place.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(serviceApp.packageName,
                ScreenService.class.getName()), service.get().onBind(new Intent()));
        // No glasses: the async display does not need USB.
        start(null, false);
        ActivityController<Activity> only = Robolectric.buildActivity(Activity.class).setup();
        sdk.replaceAsynScreen();
        sdk.replaceAsynScreen();
        DisplayManager displays = app.getSystemService(DisplayManager.class);
        // Two replaceAsynScreen calls must leave one display named ASYNC_SCREEN_NAME, not two.
        assertEquals(1, Arrays.stream(displays.getDisplays())
                .filter(d -> DeepVueSDK.ASYNC_SCREEN_NAME.equals(d.getName())).count());
        // Recreating the only activity, as a rotation does, must keep the screen type ASYNC.
        only.recreate();
        assertEquals(ScreenValues.Type.ASYNC, sdk.getScreenType());
    }

    @Test
    public void publicHelpersWork() throws Exception {
        DeepVueMemory memory = DeepVueMemory.creatMemoryFile("frame", 16);
        // Copies 3 bytes from index 1 of the source (2, 3, 4) to offset 5 of the 16-byte memory;
        // readBytes takes them back from offset 5 to index 0.
        memory.writeBytes(bytes(1, 2, 3, 4), 1, 5, 3);
        byte[] read = new byte[3];
        assertEquals(3, memory.readBytes(read, 5, 0, 3));
        assertArrayEquals(bytes(2, 3, 4), read);
        memory.close();

        List<String> calls = new ArrayList<>();
        IAsyncScreenFrameAvailable.Stub async = new IAsyncScreenFrameAvailable.Stub() {
            public void onFrameCreat_API27(SharedMemory sharedMemory) { calls.add("api27 " + (sharedMemory == null)); }
            public void onFrameCreat(ParcelFileDescriptor fd, String pkg, int length) { calls.add(pkg + " " + length); }
            public void onFrameAvailable(int offset) { calls.add("frame " + offset); }
            public void onFrameDestory() { calls.add("destroy"); }
        };
        // remote() wraps the stub, so every call below is written to and read from a Parcel by the
        // generated Proxy.
        IAsyncScreenFrameAvailable asyncProxy = IAsyncScreenFrameAvailable.Stub.asInterface(remote(async));
        asyncProxy.onFrameCreat(null, "com.valsato.live", 921600);
        asyncProxy.onFrameAvailable(42);
        asyncProxy.onFrameDestory();
        ITestSupportScreenFrameAvailable.Stub test = new ITestSupportScreenFrameAvailable.Stub() {
            public void onFrameCreat_API27(SharedMemory sharedMemory) { calls.add("api27 " + (sharedMemory == null)); }
            public void onFrameCreat(ParcelFileDescriptor fd, String name, int size) { calls.add(name + " " + size); }
            public void onFrameAvailable(int id) { calls.add("frame " + id); }
            public void onFrameDestory() { calls.add("destroy"); }
        };
        ITestSupportScreenFrameAvailable.Stub.asInterface(remote(test)).onFrameAvailable(7);
        ITestSupportScreenFrameAvailable.Stub.asInterface(remote(test)).onFrameCreat_API27(null);
        // Calls are recorded in order, and a null SharedMemory arrives as null.
        assertEquals(List.of("com.valsato.live 921600", "frame 42", "destroy", "frame 7", "api27 true"), calls);

        // Logging must be on, and file writing too, for the two lines to reach the file.
        LogUtils.isDebug = true;
        LogUtils.isWriterFile = true;
        LogUtils.log("Glass", "opened");
        LogUtils.log("Glass", "closed");
        LogUtils.isDebug = false;
        File logFile = new File(Environment.getExternalStorageDirectory(), "valsatoGlass/log.txt");
        List<String> lines = Files.readAllLines(logFile.toPath());
        // Each line begins with the tag and a tab and ends with a tab and the message; the last
        // two lines are this test's.
        assertTrue(lines.get(lines.size() - 2).startsWith("Glass\t") && lines.get(lines.size() - 2).endsWith("\topened"));
        assertTrue(lines.get(lines.size() - 1).endsWith("\tclosed"));

        // 400 x 200 fitted into 200 x 200 is expected as 200 x 100, with the aspect ratio kept.
        Bitmap scaled = BitmapUtils.zoomBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 200, 200);
        assertEquals(List.of(200, 100), List.of(scaled.getWidth(), scaled.getHeight()));
        byte[] jpeg = BitmapUtils.bitmap2Bytes(scaled);
        // A JPEG begins with the SOI marker FF D8.
        assertEquals(List.of((byte) 0xFF, (byte) 0xD8), List.of(jpeg[0], jpeg[1]));
        Bitmap decoded = BitmapUtils.getPicFromBytes(jpeg, null);
        assertEquals(200, decoded.getWidth());
        assertFalse(BitmapUtils.zoomBitmap(decoded, 200, 100).isRecycled()); // already that size: itself, in use
    }

    /** A binder that is not the stub itself, so asInterface hands out the Proxy, which parcels each call. */
    static IBinder remote(Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    // error paths
    @Test
    public void glassesWithoutTheControlEndpointsFailToOpen() {
        // Only endpoints 01 and 81: without 03 and 83 the only report expected is OPEN_FAILE.
        start(glasses(GLASSES, 0x0483, 0x5730, 0x01, 0x81), true);
        waitFor(() -> !states.isEmpty());
        assertEquals(List.of(IControlCallback.OPEN_FAILE), states);
        assertFalse(sdk.isOpen());
    }

    @Test
    public void withoutGlassesCommandsAreDroppedAndNothingOpens() {
        start(null, false);
        sdk.setLight(true);
        sdk.upDataVersion(bytes(1));
        // Two seconds of scheduler time, enough for the delayed volume command; still no state and
        // no open.
        idleFor(2000);
        assertFalse(sdk.isOpen());
        assertTrue(states.isEmpty());
    }
}
