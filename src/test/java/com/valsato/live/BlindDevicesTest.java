/*
 * Drives RemoteBlindActivity as a blind user. Each test creates a character-1 user with one friend
 * on the backend and stores their token in prefs. It opens the screen and waits for DeepVueSDK to
 * bind, then feeds in USB attach broadcasts, touch-pad packets from the glasses, camera frames,
 * key events and headset broadcasts. It checks volume, call-button text, toasts, speech and camera
 * state. A control callback registered in open counts handled keys, so key returns only after the
 * app has processed each packet. glasses must run before key or doubleTap, since both use the
 * registered glasses device.
 */
package com.valsato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.Button;

import com.arcsoft.facedetection.AFD_FSDKError;
import com.serenegiant.usb.UVCCamera;
import com.valsato.live.account.FaceEngine;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.remote.RemoteBlindActivity;
import com.valsato.sdk.DeepVueSDK;
import com.valsato.sdk.bean.IUsbData;
import com.valsato.sdk.bean.TPEnableData;
import com.valsato.sdk.callback.IControlCallback;
import com.valsato.sdk.tp.SimpleTouchPadListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The blind user's glasses, volume, USB camera, face detection, speech and headset on RemoteBlindActivity. */
public class BlindDevicesTest extends AppTestBase {
    /**
     * These paths are also the keys under which the libusb registry is looked up by glasses and
     * doubleTap.
     */
    static final String GLASSES = "/dev/bus/usb/001/002", CAMERA = "/dev/bus/usb/001/003";
    /**
     * The packet that tpOn counts among writes to endpoint 0x03.
     */
    static final byte[] TP_ON = {(byte) 0xE2, 0, 1};

    /**
     * Incremented on the SDK's callback thread and read on the test thread, hence atomic.
     */
    final AtomicInteger keys = new AtomicInteger();
    UsbManager usb;
    AudioManager audio;

    @Before
    public void user() throws Exception {
        usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // DeepVueSDKTest sets the SDK's static click interval to 1 s; the app's listener keeps the default
        setStatic(SimpleTouchPadListener.class, "minClickTime", 100L);
        // nanoTime keeps phones distinct across tests on the shared backend: e.g. nanoTime
        // 123456789012 % 100000000 = 56789012 gives 13856789012.
        String phone = "138" + System.nanoTime() % 100_000_000;
        backend.addUser(phone, "pw123456", 1, "小明");
        // The friend's phone is the user's with a 0 appended, so the pair never collides.
        backend.addUser(phone + "0", "pw123456", 3, "小红");
        backend.befriend(phone, phone + "0");
        PrefsUtil.put(app, "character", 1);
        PrefsUtil.put(app, "token", backend.token(phone));
        // False skips the first-visit tip, so open stays on the blind screen; the tip test sets it
        // back to true.
        PrefsUtil.put(app, "is_blind_first_in", false);
        // The stored 3 is the volume the screen starts at, as the first assertion of the key test
        // checks.
        PrefsUtil.put(app, "currentVolume", 3);
    }

    ActivityController<RemoteBlindActivity> open() {
        ActivityController<RemoteBlindActivity> screen = Robolectric.buildActivity(RemoteBlindActivity.class).setup();
        await(() -> DeepVueSDK.getInstance().getScreenType() != 0); // the SDK is bound to ScreenService
        // the app's touch-pad listener lets key packets through to the control callbacks: counts handled keys
        DeepVueSDK.getInstance().addControlCallback(new IControlCallback() {
            @Override
            public void onUsbStateChange(int state, String message) {
            }

            @Override
            public void onNewData(IUsbData data) {
                // Only TPEnableData counts, so other USB data cannot let key return early.
                if (data instanceof TPEnableData) {
                    keys.incrementAndGet();
                }
            }
        });
        return screen;
    }

    /**
     * Updates the shadow UsbManager before broadcasting, so a receiver asking the manager finds
     * the device present or gone; idle then delivers the broadcast.
     */
    void plug(UsbDevice device, boolean in) {
        if (in) {
            shadowOf(usb).addOrUpdateUsbDevice(device, true);
        } else {
            shadowOf(usb).removeUsbDevice(device);
        }
        app.sendBroadcast(new Intent(in ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    com.jwoolston.android.libusb.UsbDevice glasses() {
        // Glasses are a vendor-class (0xFF) device with device's four bulk endpoints.
        plug(device(GLASSES, 0x0483, 0x5730, 0xFF), true);
        com.jwoolston.android.libusb.UsbDevice glasses = com.jwoolston.android.libusb.UsbDevice.getRegistered(GLASSES);
        // Ready once TP_ON has been written twice; the camera test later checks the count stays at
        // 2.
        await(() -> tpOn(glasses) == 2);
        return glasses;
    }

    static long tpOn(com.jwoolston.android.libusb.UsbDevice glasses) {
        // Counts, among all packets written to endpoint 0x03, those equal to TP_ON.
        return glasses.getWritten(0x03).stream().filter(p -> Arrays.equals(p, TP_ON)).count();
    }

    /** A touch-pad key from the glasses, 150 ms after the last one (clicks closer than 100 ms are one); handled on return. */
    void key(com.jwoolston.android.libusb.UsbDevice glasses, int key) {
        // 150 ms keeps successive keys over the 100 ms minClickTime, so each is its own click.
        pause(150);
        // Snapshot taken before queuing, so an earlier handled key cannot satisfy the wait.
        int handled = keys.get();
        // Queued as input on endpoint 0x83, with the key code in the third byte.
        glasses.queueReply(0x83, new byte[]{(byte) 0xE2, 0x00, (byte) key});
        await(() -> keys.get() > handled);
    }

    /** Runs the main looper for about millis of real time. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Goes through await so the looper keeps running during the pause; await's 20 s cap bounds
        // millis.
        await(() -> System.currentTimeMillis() > end);
    }

    static List<String> spoken() {
        // Reads the newest TextToSpeech instance, so once another screen creates its own engine
        // this returns that engine's list.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    static void toasted(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    int volume() {
        // The voice-call stream is the one both touch-pad and hardware keys change.
        return audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    @Test
    public void touchPadKeysCallChangeTheVolumeAndToggleFaceDetection() {
        RemoteBlindActivity screen = open().get();
        assertEquals(3, volume());
        com.jwoolston.android.libusb.UsbDevice glasses = glasses(); // classified 2 on attach, then USB state 1
        Button call = screen.findViewById(R.id.btn_remote_blind_call);

        // Key 27 makes a request, and the button shows the cancel text once the backend answers;
        // key 26 cancels and the call text returns.
        key(glasses, 27);
        await(() -> call.getText().toString().equals("取消请求"));
        key(glasses, 26);
        await(() -> call.getText().toString().equals(screen.getString(R.string.call_friends)));

        key(glasses, 28); // KEY_UP
        assertEquals(4, volume());
        assertEquals(4, PrefsUtil.getInt(app, "currentVolume"));
        key(glasses, 29); // KEY_DOWN
        assertEquals(3, volume());
        assertEquals(3, PrefsUtil.getInt(app, "currentVolume"));

        // Two 30s in a row form a double tap that toggles face detection: the first pair starts
        // it, the second ends it.
        key(glasses, 30);
        key(glasses, 30);
        toasted("开始人脸识别");
        key(glasses, 30);
        key(glasses, 30);
        toasted("结束人脸识别");
    }

    @Test
    public void keysOutOfTurnAndSlowTapsChangeNothing() {
        RemoteBlindActivity screen = open().get();
        com.jwoolston.android.libusb.UsbDevice glasses = glasses();
        key(glasses, 26); // idle: no call to cancel
        assertEquals(screen.getString(R.string.call_friends),
                ((Button) screen.findViewById(R.id.btn_remote_blind_call)).getText().toString());
        key(glasses, 30);
        // 900 ms plus key's own 150 ms puts about 1 s between taps, too far to pair; no toast
        // shows, and the next 30 pairs with this one.
        pause(900);
        key(glasses, 30); // too slow for a double tap: a new first tap
        assertEquals(0, ShadowToast.shownToastCount());
        key(glasses, 30);
        toasted("开始人脸识别");
    }

    @Test
    public void hardwareVolumeKeysChangeTheSameVolume() {
        RemoteBlindActivity screen = open().get();
        // Hardware keys reach the same handling as touch-pad keys: the stream changes and
        // currentVolume is saved.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, volume());
        assertEquals(4, PrefsUtil.getInt(app, "currentVolume"));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(3, volume());
        assertEquals(3, PrefsUtil.getInt(app, "currentVolume"));
    }

    /** Attaches and connects a supported camera. */
    void withCamera(UsbDevice camera) {
        // Connection is confirmed by the toast, then by the camera appearing among opened cameras.
        plug(camera, true);
        toasted("设备已连接");
        await(() -> UVCCamera.getOpenedCameras().size() == 1);
    }

    void doubleTap() {
        com.jwoolston.android.libusb.UsbDevice glasses = com.jwoolston.android.libusb.UsbDevice.getRegistered(GLASSES);
        key(glasses, 30);
        key(glasses, 30);
    }

    @Test
    public void theUsbCameraConnectsPreviewsAndDisconnects() {
        open();
        glasses();
        UsbDevice camera = device(CAMERA, 0x1234, 0x0001, UsbConstants.USB_CLASS_VIDEO);
        withCamera(camera);
        assertTrue(spoken().contains("设备已连接"));
        UVCCamera uvc = UVCCamera.getOpenedCameras().get(0);
        assertEquals(CAMERA, uvc.getDevice().getDeviceName());
        assertFalse(uvc.isPreviewing());

        assertEquals(2, tpOn(com.jwoolston.android.libusb.UsbDevice.getRegistered(GLASSES))); // not touch-pad glasses

        doubleTap(); // face detection needs the preview
        toasted("开始人脸识别");
        assertTrue(uvc.isPreviewing());
        doubleTap();
        toasted("结束人脸识别");
        assertFalse(uvc.isPreviewing());
        // A third double tap restarts the preview, so the unplug below has to end detection
        // itself.
        doubleTap();
        assertTrue(uvc.isPreviewing());

        plug(camera, false);
        toasted("设备已断开连接");
        List<String> spoken = spoken();
        // Unplugging speaks the disconnect and then the end of detection, in that order, as the
        // last two entries.
        assertEquals(List.of("设备已断开连接", "结束人脸识别"), spoken.subList(spoken.size() - 2, spoken.size()));
        assertTrue(UVCCamera.getOpenedCameras().isEmpty());
    }

    /**
     * One 1280x720 frame at 1.5 bytes per pixel: 1280 * 720 * 3 / 2 = 1,382,400 bytes.
     */
    static final byte[] FRAME = new byte[1280 * 720 * 3 / 2];

    /** Feeds a frame once the camera samples again (more than 1 s after the last sampled one). */
    static void feed() {
        // 1050 ms clears the 1 s sampling gap by 50 ms. feedFrame returns 1 here as it does for
        // the dropped frame below, so only the error count shows whether a frame was sampled.
        pause(1050);
        assertEquals(1, UVCCamera.feedFrame(FRAME));
    }

    @Test
    public void withTheFaceEnginesRefusedFramesReachDetectionNothingIsAnnouncedAndClosingEndsCleanly()
            throws Exception {
        ActivityController<RemoteBlindActivity> controller = open();
        // the errors the app's face engine reports to the screen's listener
        List<List<Integer>> errors = new CopyOnWriteArrayList<>();
        // Replaces the screen's face-engine listener with a proxy that records onEngineError's
        // second and third arguments and forwards every call.
        Field engineField = RemoteBlindActivity.class.getDeclaredField("faceEngine");
        Field listenerField = FaceEngine.class.getDeclaredField("listener");
        engineField.setAccessible(true);
        listenerField.setAccessible(true);
        FaceEngine engine = (FaceEngine) engineField.get(controller.get());
        Object screenListener = listenerField.get(engine);
        listenerField.set(engine, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FaceEngine.FaceEngineListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEngineError")) {
                        errors.add(List.of((Integer) args[1], (Integer) args[2]));
                    }
                    // Forwarding keeps the screen's own reaction to each callback, and returns
                    // whatever the screen's listener returns.
                    return method.invoke(screenListener, args);
                }));
        glasses();
        withCamera(device(CAMERA, 0x1234, 0x0001, UsbConstants.USB_CLASS_VIDEO));
        doubleTap();
        toasted("开始人脸识别");

        feed();
        await(() -> errors.size() == 1);
        // The first sampled frame fails in detection with the bad-state code.
        assertEquals(List.of(FaceEngine.ENGINE_DETECTION, AFD_FSDKError.MERR_BAD_STATE), errors.get(0));
        assertEquals(1, UVCCamera.feedFrame(FRAME)); // within 1 s of the last sampled frame: dropped
        feed(); // detection goes on after the error
        await(() -> errors.size() == 2);
        // No third error arrives, so each sampled frame gives exactly one error.
        pause(300);
        assertEquals(2, errors.size());
        // The latest toast and speech are still the start message, so errors are neither shown nor
        // spoken.
        assertEquals("开始人脸识别", ShadowToast.getTextOfLatestToast());
        List<String> spoken = spoken();
        assertEquals("开始人脸识别", spoken.get(spoken.size() - 1));

        // Destroying the screen while detection runs ends it with the end toast and closes the
        // camera.
        controller.pause().stop().destroy();
        toasted("结束人脸识别");
        assertTrue(UVCCamera.getOpenedCameras().isEmpty());
    }

    @Test
    public void theFirstVisitOpensTheTipLaterVisitsSpeakTheOpeningTipOnce() {
        // First visit: gaining focus starts BlindTipActivity and clears the flag, and the blind
        // screen speaks nothing.
        PrefsUtil.put(app, "is_blind_first_in", true);
        ActivityController<RemoteBlindActivity> first = open().windowFocusChanged(true);
        TextToSpeech blindTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Intent tip = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(BlindTipActivity.class.getName(), tip.getComponent().getClassName());
        assertTrue(shadowOf(blindTts).getSpokenTextList().isEmpty());
        assertFalse(PrefsUtil.getBoolean(app, "is_blind_first_in", true));

        BlindTipActivity tipScreen = Robolectric.buildActivity(BlindTipActivity.class, tip).setup()
                .windowFocusChanged(true).get();
        assertEquals(List.of(tipScreen.getString(R.string.blind_first_in_tip)), spoken());
        // QUEUE_ADD queues the tip after anything already speaking.
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getQueueMode());
        tipScreen.findViewById(R.id.bt_first_pass).performClick();
        assertTrue(tipScreen.isFinishing());

        ActivityController<RemoteBlindActivity> second = open().windowFocusChanged(true);
        // Losing and regaining focus must not repeat the opening tip: the list keeps a single
        // entry.
        second.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(List.of(second.get().getString(R.string.blind_open_tip)), spoken());
        // Drains every started activity; none may be the tip screen.
        for (Intent started; (started = shadowOf(second.get()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("BlindTipActivity"));
        }

        // speech only on the login screen and for character 1
        PrefsUtil.put(app, "character", 2);
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertSame(last, ShadowTextToSpeech.getLastTextToSpeechInstance());
        Robolectric.buildActivity(LoginActivity.class).setup();
        // LoginActivity creates its own engine even for character 2.
        assertNotEquals(last, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    void headset(boolean wired, boolean in) {
        // Wired headsets use the plug broadcast's state extra (1 in, 0 out); Bluetooth uses SCO
        // audio connected or disconnected.
        app.sendBroadcast(wired ? new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0)
                : new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED).putExtra(BluetoothHeadset.EXTRA_STATE,
                in ? BluetoothHeadset.STATE_AUDIO_CONNECTED : BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetChangesRouteTheAudioOnBothScreens() {
        ActivityController<RemoteBlindActivity> screen = open();
        headset(true, true);
        // Wired in turns the speaker off; wired out turns it back on.
        assertFalse(audio.isSpeakerphoneOn());
        headset(true, false);
        assertTrue(audio.isSpeakerphoneOn());
        headset(false, true);
        // Bluetooth in turns SCO on and the speaker off; Bluetooth out reverses both.
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        headset(false, false);
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());
        screen.pause().stop();
        headset(true, true); // not listening while stopped
        assertTrue(audio.isSpeakerphoneOn());

        // BlindTipActivity routes audio too while it is started.
        ActivityController<BlindTipActivity> tip = Robolectric.buildActivity(BlindTipActivity.class).setup();
        headset(true, true);
        assertFalse(audio.isSpeakerphoneOn());
        tip.pause().stop();
        headset(true, false);
        // Stopped, the tip screen ignores the unplug, so the speaker stays off.
        assertFalse(audio.isSpeakerphoneOn());
    }
}
