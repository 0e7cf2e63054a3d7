/*
 * Drives the help-requesting side of a remote assistance call, tying a USB camera and touch pad, a
 * video call engine, a socket channel and a location feed to voice and toast prompts. A call
 * starts from a button, a touch-pad swipe or a friend picked in another activity: each path
 * prepares callHelper, then requestHelp obtains a room and joins it. Engine callbacks then move
 * callState from 0 (requesting) to 1 (connected), and endCall returns it to 2 (idle). While
 * connected, the camera preview and location reports run, plus a ten-minute countdown when no USB
 * device is present; endCall stops them. Camera frames, throttled to about one per second, feed
 * face detection on a single worker thread, and the result is spoken once both age and gender are
 * known.
 */
package com.valsato.live.remote;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arcsoft.ageestimation.ASAE_FSDKAge;
import com.arcsoft.genderestimation.ASGE_FSDKGender;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.valsato.live.BaseActivity;
import com.valsato.live.BlindTipActivity;
import com.valsato.live.FriendListActivity;
import com.valsato.live.R;
import com.valsato.live.SettingActivity;
import com.valsato.live.account.FaceEngine;
import com.valsato.live.account.LocationHelper;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.SocketClient;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.account.UsbDeviceType;
import com.valsato.live.account.VolumeController;
import com.valsato.live.account.AlertPlayer;
import com.valsato.live.listener.RtcEventListener;
import com.valsato.live.bean.BDLocationInfo;
import com.valsato.live.bean.FaceInfo;
import com.valsato.live.bean.FaceItem;
import com.valsato.live.receiver.HeadsetPlugReceiver;
import com.valsato.sdk.DeepVueSDK;
import com.valsato.sdk.bean.IUsbData;
import com.valsato.sdk.callback.IControlCallback;
import com.valsato.sdk.tp.SimpleTouchPadListener;
import com.valsato.usbcamera.UsbCameraManager;
import com.valsato.usbcamera.UsbDeviceListener;
import com.valsato.usbcamera.agora.UVCCameraTextureView4Agora;
import com.valsato.usbcamera.usbcamerahandler.UVCCameraHandler;
import com.valsato.usbcamera.widget.CameraViewInterface;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;

import io.agora.rtc.IRtcEngineEventHandler;
import io.socket.emitter.Emitter;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 盲人端
 */
@ContentView(R.layout.activity_remote_blind)
public class RemoteBlindActivity extends BaseActivity implements RtcEventListener,
        CameraDialog.CameraDialogParent {
	public static RemoteBlindActivity instance;
    /**
     * Sixty-second ring timeout. It is started only when requestHelp gets a room, and cancelled
     * when the peer connects or the call ends.
     */
    private CountDownTimer timeoutTimer;

    // 呼叫状态：0 为呼叫中，1 为通话中，2 为空闲
    private int callState = 2;
    /**
     * Set true only when the peer connects; onLeaveStats uses it to choose its spoken notice, then
     * clears it.
     */
    private boolean callConnected = false;
    /**
     * Set when onNetworkQuality reports the peer hanging up, so onLeaveStats stays silent; reset
     * at every call start.
     */
    private boolean peerHungUp = false;
    /**
     * Keeps the opening spoken tip to at most once per activity instance.
     */
    private boolean tipShown = false;
    /**
     * Set when the ring timeout fires, again to silence onLeaveStats; reset at every call start.
     */
    private boolean timedOut = false;

    /**
     * True while a USB camera is connected. It chooses the call's video source, whether the light
     * command goes to the SDK or to the phone torch, and whether the countdown runs.
     */
    private boolean deviceConnected = false;

    /**
     * Non-null exactly while registered, so each onResume registration is paired with one onStop
     * unregistration.
     */
    private HeadsetPlugReceiver headsetReceiver;

    // USB 设备连接监听
    private UsbDeviceListener usbListener = new UsbDeviceListener() {
        // Flags the device and opens it through the camera handler. The notice is posted to the UI
        // thread and given only for devices UsbCameraManager supports, but the open runs for any
        // device whenever a handler exists.
        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            deviceConnected = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UsbCameraManager.isSupportedDevice(device)) {
                        ToastUtil.showToast("\u8bbe\u5907\u5df2\u8fde\u63a5");
                        speak("\u8bbe\u5907\u5df2\u8fde\u63a5");
                    }
                }
            });

            if (cameraHandler != null) {
                cameraHandler.open(ctrlBlock);
            }
        }

        // Stops the preview before closing the camera, then asks the manager to rescan only while
        // its monitor exists and is still registered.
        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            deviceConnected = false;

            if (cameraHandler != null) {
                if (cameraHandler.isPreviewing()) {
                    cameraHandler.stopPreview();
                }
                if (cameraHandler.isOpened()) {
                    cameraHandler.close();
                }
            }
            if (usbCameraManager != null && getUSBMonitor() != null && getUSBMonitor().isRegistered()) {
                usbCameraManager.rescan();
            }
        }

        @Override
        public void onAttach(UsbDevice device) {
            // UsbDeviceType.classify returns a kind code; kind 2 turns the touch pad on as soon as
            // that device is attached.
            int type = UsbDeviceType.classify(device);
            if(type == 2){
                deepVueSdk.setTouchPadEnable(true);
            }
        }

        // Besides closing the camera, this ends face detection, because no preview frames arrive
        // once the camera is closed.
        @Override
        public void onDetach(UsbDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UsbCameraManager.isSupportedDevice(device)) {
                        ToastUtil.showToast("\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5");
                        speak("\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5");
                    }
                }
            });
            if (cameraHandler != null) {
                if (cameraHandler.isPreviewing()) {
                    cameraHandler.stopPreview();
                }
                if (cameraHandler.isOpened()) {
                    cameraHandler.close();
                }
            }

            deviceConnected = false;
            if (faceDetecting) {
                stopFaceDetect();
            }
        }
    };

    // 人脸识别
    private boolean faceDetecting;
    private FaceEngine faceEngine;
    /**
     * A single worker thread runs detections one at a time, away from the camera callback thread.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * 1280*720*3/2 = 1,382,400 bytes, the size of one 1280x720 YUV420SP frame: a 921,600-byte luma
     * plane plus half as much interleaved chroma.
     */
    private byte[] frameBuffer = new byte[1280*720*3/2];
    /**
     * Second copy made on the worker thread, so detection and the later age and gender estimates
     * read a frame the next camera callback cannot overwrite.
     */
    private byte[] faceFrameBuffer = new byte[1280*720*3/2];
    /**
     * Time of the last accepted frame; any frame within 1000 ms of it is dropped.
     */
    private long lastFrameTime = 0;

    // IFrameCallback : handle callback frame form camera.
    private final IFrameCallback frameCallback = new IFrameCallback() {
        @Override
        public void onFrame(ByteBuffer frame) {
            // Throttle example: at 30 fps, a frame at t=0 is taken, frames up to t=1000 ms are
            // skipped, and the first frame after that is taken. About one frame per second reaches
            // detection.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastFrameTime > 1000) {
                lastFrameTime = currentTime;
                // clear sets position to zero and limit to capacity, so remaining() is the whole
                // buffer; the copy expects that to fit frameBuffer's 1280x720 size.
                frame.clear();
                frame.get(frameBuffer, 0, frame.remaining());

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the worker, because detection may have been paused or
                        // stopped between queueing and running.
                        if (faceDetecting) {
                            System.arraycopy(frameBuffer, 0, faceFrameBuffer, 0, faceFrameBuffer.length);
                            faceEngine.detectFaces(faceFrameBuffer, 1280, 720);
                        }
                    }
                });
            }
        }
    };

    // FaceEngineListener : handle callback when detect face, estimate age/gender.
    private FaceEngine.FaceEngineListener faceCallback = new FaceEngine.FaceEngineListener() {
        @Override
        public void onFacesDetected(List<FaceItem> faceItems, int requestId) {
            if (faceItems.size() > 0) {
                faceInfo = new FaceInfo();
                faceInfo.setCode(requestId);
                faceDetecting = false;

                FaceItem face = faceItems.get(0);
                Rect rect = face.getFace().getRect();
                faceEngine.estimateAge(faceFrameBuffer, rect, 1280, 720);
                faceEngine.estimateGender(faceFrameBuffer, rect, 1280, 720);
            } else {
                faceDetecting = true;
            }
        }

        @Override
        public void onAgeEstimated(List<ASAE_FSDKAge> list, int requestId) {
            if (list.size() > 0) {
                if (faceInfo.getCode() == requestId) {
                    for (ASAE_FSDKAge age : list) {
                        Log.d("aceface", "Age: " + age.getAge());
                        faceInfo.setAge(age.getAge());
                    }
                } else {// 换了人
                    faceDetecting = true;
                }

                if (faceInfo.getAge() != -1 && faceInfo.getGender() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String msg = String.format(Locale.CHINESE, "\u524d\u65b9\u4eba\u5458\u4e3a%s\u58eb,\u9884\u8ba1\u5e74\u9f84\uff1a%d",
                                    faceInfo.getGender(), faceInfo.getAge());
                            ToastUtil.showToast(msg);
                            speakWithPitchRate(msg, 1, 2.5f);

                            // Scanning stays paused for 3500 ms after the announcement, then
                            // resumes.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    faceDetecting = true;
                                }
                            }, 3500);
                        }
                    });
                }
            } else {// no age data
                faceDetecting = true;
            }
        }

        @Override
        public void onGenderEstimated(List<ASGE_FSDKGender> list, int requestId) {
            if (list.size() > 0) {
                if (faceInfo.getCode() == requestId) {
                    for (ASGE_FSDKGender gender : list) {
                        switch (gender.getGender()) {
                            case 1:
                                Log.d("aceface", "gender: FEMALE");
                                faceInfo.setGender("\u5973");
                                break;
                            case 0:
                                Log.d("aceface", "gender: MALE");
                                faceInfo.setGender("\u7537");
                                break;
                            case -1:
                                Log.d("aceface", "gender: UNKNOWN");
                                faceDetecting = true;
                                break;
                        }
                    }
                } else {// 换了人
                    faceDetecting = true;
                }

                if (faceInfo.getAge() != -1 && faceInfo.getGender() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String msg = String.format(Locale.CHINESE, "\u524d\u65b9\u4eba\u5458\u4e3a%s\u58eb,\u9884\u8ba1\u5e74\u9f84\uff1a%d",
                                    faceInfo.getGender(), faceInfo.getAge());
                            ToastUtil.showToast(msg);
                            speakWithPitchRate(msg, 1, 2.5f);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    faceDetecting = true;
                                }
                            }, 3500);
                        }
                    });
                }
            } else {// no gender data
                faceDetecting = true;
            }
        }

        @Override
        public void onEngineError(Exception e, int errorId, int errorCode) {

        }
    };

    /**
     * Result for the current detection; replaced on every detection that finds faces and read by
     * both estimate callbacks.
     */
    private FaceInfo faceInfo;

    /**
     * Call engine wrapper. Created once in onCreate, initialised and configured at every call
     * start, and destroyed on a background thread by endCall.
     */
    private AgoraManager callHelper;

    /**
     * A single Timer thread reused by every countdown; cancelled only when the activity is
     * leaving.
     */
    private Timer callTimer;
    private TimerTask countdownTask;
    /**
     * Seconds left in a call without a USB device; decremented on the timer thread and read on the
     * UI thread.
     */
    private int countdownSeconds;

    private UsbCameraManager usbCameraManager;
    private UVCCameraHandler cameraHandler;
    private CameraViewInterface cameraView;

    @ViewInject(R.id.camera_local_view)
    private UVCCameraTextureView4Agora localCameraView;

    /**
     * SDK singleton behind the touch pad, the USB control callback and the external light;
     * released in onDestroy.
     */
    private DeepVueSDK deepVueSdk;

    @Override
    protected void enableReceiver() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while this activity is shown, so calls and detection are not cut
        // off by the screen turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        analyticsTracker.trackBlindHomePage();

        // Static reference to the most recently created instance. It is replaced on every
        // onCreate and cleared when that instance is destroyed.
        instance = this;
        // appContext is this activity; cancelHelp and requestHelp read the stored token through
        // it.
        appContext = this;

        // Defaults to true, so the tip activity opens on the first window focus until
        // onWindowFocusChanged stores false.
        firstIn = PrefsUtil.getBoolean(this, "is_blind_first_in", true);
        callHelper = new AgoraManager(this);
        deepVueSdk = DeepVueSDK.getInstance();
        AlertPlayer.init();

        initTimer();

        // The interval equals the total, so onTick has nothing to do and onFinish runs 60 s after
        // requestHelp calls start(). Setting timedOut first keeps onLeaveStats from adding its own
        // notice.
        timeoutTimer = new CountDownTimer(60000L, 60000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timedOut = true;
                ToastUtil.showToast("\u6682\u65f6\u65e0\u4eba\u63a5\u542c,\u8bf7\u7a0d\u540e\u518d\u8bd5");
                speak("\u6682\u65f6\u65e0\u4eba\u63a5\u542c,\u8bf7\u7a0d\u540e\u518d\u8bd5");
                endCall();
            }
        };

        // Creates the handler and USB manager; the manager only starts listening once onStart
        // registers it.
        initCamera();

        SocketClient.createSocket();
        SocketClient.connect();
        // Socket "light" event: a first argument of 1 turns the light on and any other value turns
        // it off. With a USB device the SDK's light is used, otherwise callHelper's torch.
        SocketClient.listen("light", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                boolean turnOn = (int) objects[0] == 1;
                if(turnOn){
                    if(deviceConnected){
                        deepVueSdk.setLight(true);
                    }else{
                        callHelper.torchOn();
                    }

                }else{
                    if(deviceConnected){
                        deepVueSdk.setLight(false);
                    } else {
                        callHelper.torchOff();
                    }
                }
            }
        });

        // Locations are sent only through the listener set in initLocation, tagged with the
        // current roomId.
        initLocation();

        // touchpad
        initTouchPad();

        // Volume applies to the voice-call stream and is restored from the stored level, which is
        // 1 when none is saved.
        volumeController = new VolumeController(this, AudioManager.STREAM_VOICE_CALL);
        currentVolume = PrefsUtil.getInt(this, "currentVolume", 1);
        volumeController.setVolume(currentVolume);

        // Created last; the frame callback reaches it only after face detection has been switched
        // on.
        faceEngine = new FaceEngine(faceCallback);
    }

    private void initCamera() {
        cameraView = localCameraView;
        // 1280 / 720f ≈ 1.778, matching the 1280x720 resolution given to the handler.
        cameraView.setAspectRatio(1280 / 720f);
        cameraHandler = UVCCameraHandler.createHandler(this, cameraView, 1, 1280, 720, 1);
        usbCameraManager = new UsbCameraManager(this, true, usbListener);
    }

    /**
     * Does nothing while the texture view has no SurfaceTexture, in which case no frames reach
     * face detection. Otherwise it also routes every preview frame to frameCallback.
     */
    private void startPreview () {
        final SurfaceTexture st = cameraView.getSurfaceTexture();
        if (st != null) {
            cameraHandler.startPreview(new Surface(st));
            // 4: YUV420SP 帧格式
            cameraHandler.setFrameCallback(frameCallback, 4);
        }
    }

    private void initTouchPad(){
        deepVueSdk.addTouchPadListener(new SimpleTouchPadListener(){
            @Override
            public boolean onKeyEvent(int keyCode) {
                switch (keyCode){
                    case KEY_UP:
                        volumeUp();
                        break;
                    case KEY_DOWN:
                        volumeDown();
                        break;
                    case KEY_RIGHT:
                        if(callState == 2){
                            singleCallButton.setVisibility(View.GONE);
                            callButton.setClickable(false);

                            analyticsTracker.trackBlindRequest();
                            timedOut = false;
                            settingButton.setVisibility(View.INVISIBLE);
                            callConnected = false;
                            peerHungUp = false;
                            callHelper.init(RemoteBlindActivity.this);
                            callHelper.configureEngine(true, deviceConnected);

                            if (deviceConnected) {
                                callHelper.setCameraFrameSource(localCameraView);
                            } else {
                                callHelper.setupLocalView(null, false);
                            }

                            callState = 0;
                            requestHelp(-1);
                        }
                        break;
                    case KEY_LEFT:
                        // The preview is stopped first, even while face detection is running.
                        if (callState != 2) {
                            if(cameraHandler.isPreviewing()) {
                                cameraHandler.stopPreview();
                            }

                            if (callState == 0){
                                cancelHelp();
                            } else {
                                endCall();
                            }
                        }
                        break;
                    case KEY_CLICK:
                        // Two clicks within doubleTapInterval (800 ms) toggle face detection.
                        // Example: clicks at 0 and 500 ms toggle it; clicks at 0 and 1000 ms make
                        // the second the new first tap, so a third at 1400 ms toggles.
                        if (tapCount == 0) {
                            lastTapTime = System.currentTimeMillis();
                            tapCount ++;
                        } else if (tapCount == 1) {
                            long now = System.currentTimeMillis();
                            long interval = now - lastTapTime;
                            if (interval < doubleTapInterval) {
                                tapCount = 0;
                                lastTapTime = 0;
                                if (!faceDetecting) {
                                    startFaceDetect();
                                } else {
                                    stopFaceDetect();
                                }
                            } else {
                                tapCount = 1;
                                lastTapTime = now;
                            }
                        }
                        break;
                }
                // Returns false for every key.
                return false;
            }
        });

        deepVueSdk.addControlCallback(new IControlCallback() {
            @Override
            public void onUsbStateChange(int state, String message) {
                // The touch pad is also enabled when the SDK reports a successful USB state, in
                // addition to attach of a kind-2 device.
                if(state == SUCCESS){
                    deepVueSdk.setTouchPadEnable(true);
                }
            }

            @Override
            public void onNewData(IUsbData usbData) {

            }
        });
    }

    /**
     * Controls the voice-call stream; its level is saved under "currentVolume" after every change.
     */
    private VolumeController volumeController;
    private int currentVolume;

    /**
     * Saves the controller's new level so the next onCreate restores it.
     */
    public void volumeUp(){
        volumeController.volumeUp();
        PrefsUtil.put(this, "currentVolume", volumeController.getVolume());
    }

    public void volumeDown(){
        volumeController.volumeDown();
        PrefsUtil.put(this, "currentVolume", volumeController.getVolume());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts USB monitoring; onDestroy unregisters and destroys the manager.
        usbCameraManager.register();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter  = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        //注册耳机插拔与蓝牙耳机音频状态广播
        if (headsetReceiver == null) {
            // Registered once here; onStop unregisters and clears it, so the next onResume
            // registers again.
            headsetReceiver = new HeadsetPlugReceiver();
            registerReceiver(headsetReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any speech in progress once the activity is no longer visible.
        if (speechHelper != null) {
            speechHelper.stop();
        }

        if (headsetReceiver != null) {
            this.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    private void initTimer() {
        callTimer = new Timer();
    }

    /**
     * Starts at 601 because the task runs at once (delay 0) and decrements first. The first UI
     * check therefore sees 600, and 0 arrives 600 s later. Warnings come at 60, 30 and each second
     * from 10 down to 1, and 0 ends the call.
     */
    private void startCountdown() {
        countdownSeconds = 10*60 + 1;
        // Cancels any earlier task so only one countdown decrements the shared counter.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                LogUtil.i("time left " + countdownSeconds);
                // The switch reads countdownSeconds when the runnable runs on the UI thread, not
                // when it was posted.
                RemoteBlindActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (countdownSeconds) {
                            case 1*60:
                                speak(getResources().getString(R.string.tip_call_time_1min));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_1min));
                                break;
                            case 30:
                                speak(getResources().getString(R.string.tip_call_time_30s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_30s));
                                break;
                            case 10:
                                speak(getResources().getString(R.string.tip_call_time_10s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_10s));
                                break;
                            case 9:
                                speak(getResources().getString(R.string.tip_call_time_9s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_9s));
                                break;
                            case 8:
                                speak(getResources().getString(R.string.tip_call_time_8s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_8s));
                                break;
                            case 7:
                                speak(getResources().getString(R.string.tip_call_time_7s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_7s));
                                break;
                            case 6:
                                speak(getResources().getString(R.string.tip_call_time_6s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_6s));
                                break;
                            case 5:
                                speak(getResources().getString(R.string.tip_call_time_5s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_5s));
                                break;
                            case 4:
                                speak(getResources().getString(R.string.tip_call_time_4s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_4s));
                                break;
                            case 3:
                                speak(getResources().getString(R.string.tip_call_time_3s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_3s));
                                break;
                            case 2:
                                speak(getResources().getString(R.string.tip_call_time_2s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_2s));
                                break;
                            case 1:
                                speak(getResources().getString(R.string.tip_call_time_1s));
                                ToastUtil.showToast(getResources().getString(R.string.tip_call_time_1s));
                                break;
                            case 0:
                                endCall();
                                break;
                        }
                    }
                });
            }
        };
        // Timer.schedule throws IllegalStateException once callTimer is cancelled; here that
        // exception is only printed.
        try {
            callTimer.schedule(countdownTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.iv_remote_blind_setting)
    private void toSetting(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Event(R.id.btn_remote_blind_call)
    private void callListener(View view) {
        onCallButtonClick();
    }

    /**
     * When idle, hides the group button, blocks repeat taps and opens the friend list with request
     * code 913. When ringing it cancels the request, and when connected it ends the call.
     */
    @Event(R.id.btn_remote_blind_call_single)
    private void singleCall(View view) {
        if (callState == 2) {
            singleCallButton.setClickable(false);
            callButton.setVisibility(View.GONE);
            Intent intent = new Intent(this, FriendListActivity.class);
            intent.putExtra("call_single_friend", true);
            startActivityForResult(intent, 913);
        } else if (callState == 0) {
            cancelHelp();
        } else {
            endCall();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(cameraHandler.isPreviewing()) {
            cameraHandler.stopPreview();
        }

        if (requestCode != 913 || resultCode != 913) {
            callButton.setVisibility(View.VISIBLE);
            singleCallButton.setClickable(true);
            return;
        } else {
            // A missing friend_id gives -1, which requestHelp treats as no specific friend.
            long friendId = data.getLongExtra("friend_id", -1);
            analyticsTracker.trackBlindRequest();
            timedOut = false;
            settingButton.setVisibility(View.INVISIBLE);
            callConnected = false;
            peerHungUp = false;
            // Same setup as onCallButtonClick, except the friend id goes to requestHelp.
            callHelper.init(RemoteBlindActivity.this);
            callHelper.configureEngine(true, deviceConnected);

            if (deviceConnected) {
                callHelper.setCameraFrameSource(localCameraView);
            } else {
                callHelper.setupLocalView(null, false);
            }

            callState = 0;
            requestHelp(friendId);
        }

        return;
    }

    /**
     * The call button acts by callState: idle starts a group request, ringing cancels it, and
     * connected ends the call. The preview is stopped before any of these.
     */
    private void onCallButtonClick() {
        if(cameraHandler.isPreviewing()) {
            cameraHandler.stopPreview();
        }

        if (callState == 2) {
            singleCallButton.setVisibility(View.GONE);
            callButton.setClickable(false);

            analyticsTracker.trackBlindRequest();
            timedOut = false;
            settingButton.setVisibility(View.INVISIBLE);
            callConnected = false;
            peerHungUp = false;
            // The engine is prepared before the server request. configureEngine receives
            // deviceConnected; with a USB device the camera view becomes the frame source,
            // otherwise setupLocalView gets a null view.
            callHelper.init(RemoteBlindActivity.this);
            callHelper.configureEngine(true, deviceConnected);

            if (deviceConnected) {
                callHelper.setCameraFrameSource(localCameraView);
            } else {
                callHelper.setupLocalView(null, false);
            }

            // Set before requestHelp replies, so a second press goes to cancelHelp.
            callState = 0;
            requestHelp(-1);
        } else if (callState == 0){
            cancelHelp();
        } else {
            endCall();
        }
    }

    /**
     * RtcEventListener interface
     */

    @Override
    public void onUserOffline(int uid) {
        // Any remote user leaving the channel ends the call.
        endCall();
    }

    @Override
    public void onVideoSize(int uid, int width, int height, int elapsed){

    }

    @Override
    public void onAudioState(int state) {

    }

    @Override
    public void onRemoteVolume(int uid, int volume) {
        // Handled as the moment the peer connects. It starts the camera preview, emits
        // "friendJoin" with roomId, starts location, cancels the ring timeout, marks the call
        // active and updates the UI.
        startPreview();
        SocketClient.emit("friendJoin", roomId);
        locationHelper.start();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // Only calls without a USB camera are limited by the countdown.
        if (!deviceConnected) {
            startCountdown();
        }
        analyticsTracker.trackBlindConnect();
        callConnected = true;
        callState = 1;
        AlertPlayer.stopAll();
        AlertPlayer.vibrateOnce();
        runOnUiThread(() -> showConnected());
    }

    /**
     * Runs on the UI thread and switches both buttons to the hang-up label.
     */
    private void showConnected(){
        tipText.setText(R.string.call_called);
        speak("\u8fde\u63a5\u6210\u529f\uff0c\u518d\u6b21\u70b9\u51fb\u53ef\u6302\u65ad");
        callButton.setText("\u6302\u65ad");
        singleCallButton.setText("\u6302\u65ad");
    }

    @Override
    public void onUserMuted(int uid, boolean muted) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onNetworkQuality(int uid, int quality) {
        // Handled as the peer hanging up: vibrates and speaks a notice, then sets peerHungUp
        // before endCall so onLeaveStats stays quiet.
        AlertPlayer.vibrateOnce();
        speak("\u5bf9\u65b9\u5df2\u6302\u65ad");
        peerHungUp = true;
        endCall();
    }

    @Override
    public void onLeaveStats(IRtcEngineEventHandler.RtcStats rtcStats) {
        if (!peerHungUp && !timedOut) {
            if (callConnected) {
                speak("\u6302\u65ad");
            } else {
                speak("\u53d6\u6d88\u8bf7\u6c42");
            }
        }
        if (callConnected) {
            callConnected = false;
        }
    }

    /**
     * callHelper.destroy runs only when callState was not already idle, since callState is set to
     * 2 last. A repeated endCall still resets timers and UI but does not destroy the engine again.
     */
    private void endCall() {
        // The preview is left running while face detection still uses it.
        if (!faceDetecting) {
            if(cameraHandler.isPreviewing()) {
                cameraHandler.stopPreview();
            }
        }
        if (locationHelper != null) {
            locationHelper.stop();
        }
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        AlertPlayer.vibrateOnce();

        // View changes are posted to the UI thread, so endCall can be reached from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deepVueSdk.setLight(false);

                callButton.setVisibility(View.VISIBLE);
                singleCallButton.setVisibility(View.VISIBLE);
                settingButton.setVisibility(View.VISIBLE);
                callButton.setClickable(true);
                callButton.setText(getResources().getString(R.string.call_friends));
                singleCallButton.setClickable(true);
                singleCallButton.setText(getResources().getString(R.string.call_friend));
                tipText.setText("");

                AlertPlayer.stopAll();
            }
        });

        if (callState != 2 && callHelper != null) {
            // destroy runs on a new thread rather than the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callHelper.destroy();
                }
            }).start();
        }

        callState = 2;
    }

    /**
     * Posts the token and room to the server. Only success ends the call; a failure shows the
     * error and leaves callState at 0.
     */
    private void cancelHelp() {
        RequestParams params = RequestFactory.buildParams("https://www.remote-assist.example/api/friend/" +
                "cancelHelp");
        params.addParameter("token", PrefsUtil.getString(appContext, "token"));
        params.addParameter("room", roomId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RemoteBlindActivity.this.analyticsTracker.trackBlindRequestCancel();
                endCall();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private LocationHelper locationHelper;

    @Override
    public void onMuteChanged(boolean mute) {
        if (mute) {
            AlertPlayer.vibrateOnce();
            AlertPlayer.playSound(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speak("\u5f00\u59cb\u8bf7\u6c42\uff0c\u518d\u6b21\u70b9\u51fb\u53ef\u53d6\u6d88\u8bf7\u6c42");
                    callButton.setText("\u53d6\u6d88\u8bf7\u6c42");
                    singleCallButton.setText("\u53d6\u6d88\u8bf7\u6c42");
                    tipText.setText("\u5f00\u59cb\u8bf7\u6c42");
                    callButton.setClickable(true);
                    singleCallButton.setClickable(true);
                }
            });
        } else {
            endCall();
        }
    }

    /**
     * Posts the token, plus the friend id unless it is -1. A reply holding "room" stores roomId,
     * joins that channel and starts the 60 s timeout. A reply without one speaks its "err" text
     * and ends the call, and so does a failed request.
     */
    private void requestHelp(long friendId) {
        RequestParams params = RequestFactory.buildParams("https://www.remote-assist.example/api/friend/" +
                "help");
        if (friendId != -1) {
            params.addParameter("id", friendId);
        }
        params.addParameter("token", PrefsUtil.getString(appContext, "token"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object.containsKey("room")) {
                    roomId = object.getString("room");
                    callHelper.joinChannelMuted(roomId, false);
                    timeoutTimer.start();
                } else {
                    result = object.getString("err");
                    ToastUtil.showToast(result);
                    speak(result);

                    endCall();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showError(ex);
                endCall();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * CameraDialogParent interface
     */
    @Override
    public void onDialogResult(boolean canceled) {

    }

    @Override
    public USBMonitor getUSBMonitor() {
        return usbCameraManager.getUSBMonitor();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        endCall();
        if (callTimer != null) {
            callTimer.cancel();
        }
        finish();
    }

    private boolean firstIn;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (firstIn) {
                firstIn = false;
                PrefsUtil.put(this, "is_blind_first_in", firstIn);
                startActivity(new Intent(this, BlindTipActivity.class));
            } else if (!tipShown && speechHelper != null) {
                synchronized (this) {
                    speechHelper.speak(getResources().getString(R.string.blind_open_tip), 1, 1.5f);
                    tipShown = true;
                }
            }
        }
    }

    @ViewInject(R.id.btn_remote_blind_call)
    private Button callButton;

	@ViewInject(R.id.iv_remote_blind_setting)
	private ImageView settingButton;

    @ViewInject(R.id.tv_remote_blind_tip)
    private TextView tipText;

    @ViewInject(R.id.btn_remote_blind_call_single)
    private Button singleCallButton;

    private Context appContext;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocketClient.disconnect();

        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper.destroy();
        }
        // Face detection is stopped while the camera handler still exists.
        if (faceDetecting) {
            // stopFaceDetect dereferences cameraHandler when idle, so it must come before the
            // release below.
            stopFaceDetect();
        }
        if (cameraView != null){
            cameraView.onPause();
        }
        if (cameraHandler != null) {
            cameraHandler.release();
            cameraHandler = null;
        }
        usbCameraManager.unregister();
        usbCameraManager.destroy();
        cameraView = null;

        deepVueSdk.release();

        // shutdown lets a queued detection finish but accepts no new work.
        executor.shutdown();
        faceEngine.uninitAllEngines();
        if (callTimer != null) {
            callTimer.cancel();
        }
        // Clears the static only if it still points here, so destroying an older instance does not
        // clear a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Room from the last successful requestHelp; sent with cancelHelp, "friendJoin" and
     * "friendLocation".
     */
    private String roomId;

    /**
     * Each fix that is not a server error is copied into BDLocationInfo, serialized to JSON and
     * emitted as "friendLocation" with roomId.
     */
    private void initLocation() {
        locationHelper = new LocationHelper(this);
        locationHelper.requestLocation();
        locationHelper.setListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                    BDLocationInfo info = new BDLocationInfo();
                    info.setLatitude(bdLocation.getLatitude());
                    info.setLongitude(bdLocation.getLongitude());
                    info.setDirection(bdLocation.getDirection());
                    info.setProvince(bdLocation.getProvince());
                    info.setCity(bdLocation.getCity());
                    info.setDistrict(bdLocation.getDistrict());
                    info.setStreet(bdLocation.getStreet());
                    info.setAddress(bdLocation.getAddrStr());

                    String locationCode = JSON.toJSONString(info);
                    SocketClient.emit("friendLocation", roomId, locationCode);
                }
            }
        });
    }

    /**
     * Starts the preview when needed, because frames reach detection only through the preview's
     * frame callback.
     */
    private void startFaceDetect() {
        if (!cameraHandler.isPreviewing()) {
            startPreview();
        }
        faceDetecting = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast("\u5f00\u59cb\u4eba\u8138\u8bc6\u522b");
                speak("\u5f00\u59cb\u4eba\u8138\u8bc6\u522b");
            }
        });
    }

    /**
     * Stops the preview only when idle, so a ringing or connected call keeps its preview.
     */
    private void stopFaceDetect() {
        if (callState == 2) {
            cameraHandler.stopPreview();
        }
        faceDetecting = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast("\u7ed3\u675f\u4eba\u8138\u8bc6\u522b");
                speak("\u7ed3\u675f\u4eba\u8138\u8bc6\u522b");
            }
        });
    }

    private long lastTapTime = 0;
    /**
     * Longest gap, in milliseconds, between two clicks that still counts as a double tap.
     */
    private long doubleTapInterval = 800;
    /**
     * 0 when no click is pending, 1 while waiting for a second click.
     */
    private int tapCount = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
            volumeUp();
            return true;
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
            volumeDown();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
