/*
 * Drives the video help call end to end inside one app process: a user with one friend is
 * registered on the test backend, signed in through shared prefs, and their call screen is opened.
 * The helper's path runs through their home screen, the request dialog and their call screen, and
 * the identity in prefs is switched before and after each helper step. Each test then drives
 * buttons, location fixes, USB attach broadcasts and the call timer, and polls the screens, the
 * channel members, spoken text and toasts until they reach the expected state.
 */
package com.valsato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.serenegiant.usb.UVCCamera;
import com.tencent.stat.StatService;
import com.valsato.live.account.AlertPlayer;
import com.valsato.live.account.LatestHelpRequester;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.bean.FriendItem;
import com.valsato.live.remote.RemoteBlindActivity;
import com.valsato.live.remote.RemoteFriendActivity;
import com.valsato.sdk.DeepVueSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The video help call, the blind user's screen and the helper's screen in one JVM. */
public class VideoCallTest extends AppTestBase {
    /**
     * Counter that makes every test's phone numbers unique; for example the third call to
     * openBlindHome gives 13970000003 and 13980000003.
     */
    private static int seq;
    private String blindPhone, helperPhone;
    private RemoteBlindActivity blind;
    private TextToSpeech tts;
    /**
     * Put into the call screen in place of its own timer, so the time limit advances only when a
     * test runs the task.
     */
    private final StepTimer callTimer = new StepTimer();

    /** The screen's Timer for the 10-minute limit: it keeps the task, and the test runs it once a second. */
    static class StepTimer extends Timer {
        /**
         * Stays null until the screen schedules its repeating task; the glasses test relies on it
         * staying null.
         */
        TimerTask task;
        long period;

        StepTimer() {
            // Daemon, so the real Timer thread cannot keep the JVM alive; it never receives a
            // task, because schedule is overridden.
            super(true);
        }

        /**
         * Only this three-argument overload is captured; the screen must use it, or its task would
         * go to the real timer.
         */
        @Override
        public void schedule(TimerTask task, long delay, long period) {
            this.task = task;
            this.period = period;
        }
    }

    /** A character-1 user with one friend (character 3), signed in; their home screen is open. */
    private void openBlindHome() throws Exception {
        // The number is zero-padded to four digits so every phone number has the same length.
        String n = String.format("%04d", ++seq);
        blindPhone = "1397000" + n;
        helperPhone = "1398000" + n;
        backend.addUser(blindPhone, "pw", 1, "小明");
        backend.addUser(helperPhone, "pw", 3, "小王");
        backend.befriend(blindPhone, helperPhone);
        signIn(blindPhone, 1);
        PrefsUtil.put(app, "is_blind_first_in", false);
        blind = Robolectric.buildActivity(RemoteBlindActivity.class).setup().get();
        // The instance the screen created during setup, so spoken() sees what this screen says.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The field is replaced after setup but before any call starts, so the call's schedule
        // lands in callTimer.
        Field timer = RemoteBlindActivity.class.getDeclaredField("callTimer");
        timer.setAccessible(true);
        timer.set(blind, callTimer);
    }

    /**
     * Both screens read the token, phone and character from the same prefs, so the caller of this
     * method decides whose identity is active.
     */
    private void signIn(String phone, int character) {
        PrefsUtil.put(app, "token", backend.token(phone));
        PrefsUtil.put(app, "phone_no", phone);
        PrefsUtil.put(app, "character", character);
    }

    private Button callButton() {
        return blind.findViewById(R.id.btn_remote_blind_call);
    }

    /**
     * Polls, because the button text changes only after the backend replies.
     */
    private void awaitCall(String text) {
        await(() -> text.contentEquals(callButton().getText()));
    }

    private void callAll() {
        click(callButton());
        awaitCall("取消请求");
    }

    private void assertIdle() {
        awaitCall("呼叫亲友");
        assertEquals(View.VISIBLE, blind.findViewById(R.id.btn_remote_blind_call_single).getVisibility());
        assertEquals(View.VISIBLE, blind.findViewById(R.id.iv_remote_blind_setting).getVisibility());
    }

    /** The friend, on their home screen, is asked to help and accepts; their call screen opens. */
    private RemoteFriendActivity accept() {
        signIn(helperPhone, 3);
        // Window focus is given so the home screen goes on to open the request dialog.
        Activity home = Robolectric.buildActivity(FriendActivity.class).setup().windowFocusChanged(true).get();
        Activity dialog = Robolectric.buildActivity(RequestDialogActivity.class,
                started(home, RequestDialogActivity.class)).setup().get();
        // Accepting is what sends the dialog on to the helper's call screen, whose intent carries
        // the room.
        click(dialog.findViewById(R.id.btn_dialog_submit));
        RemoteFriendActivity helper = Robolectric.buildActivity(RemoteFriendActivity.class,
                started(dialog, RemoteFriendActivity.class)).setup().get();
        // Switched back so that later requests from the user's screen go out under the user's
        // token.
        signIn(blindPhone, 1); // both phones share these prefs here
        return helper;
    }

    private RemoteFriendActivity connect() throws Exception {
        openBlindHome();
        callAll();
        return awaitConnected(accept());
    }

    /**
     * Both sides must be ready: the user's button offers hang-up and the helper's video frame
     * holds exactly one child view.
     */
    private RemoteFriendActivity awaitConnected(RemoteFriendActivity helper) {
        await(() -> "挂断".contentEquals(callButton().getText())
                && ((FrameLayout) helper.findViewById(R.id.fl_remote_friend_video)).getChildCount() == 1);
        return helper;
    }

    /** The next screen that activity opened of that type (the permission requests are skipped). */
    private static Intent started(Activity activity, Class<?> type) {
        // A one-element array, because the polling lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        await(() -> {
            // Each intent is consumed as it is read, so screens of other types started first, such
            // as permission requests, are passed over.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * The key field of the request JSON names the channel that both engines and the relay socket
     * join.
     */
    private static String room(Activity helper) {
        return JSON.parseObject(helper.getIntent().getStringExtra("notification_extra_data")).getString("key");
    }

    private List<String> spoken() {
        return shadowOf(tts).getSpokenTextList();
    }

    private static void toasted(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    /** What latestHelp tells that friend now. */
    private String latestHelp(String phone) {
        // The request must carry the friend's token, so the identity is switched here and restored
        // before returning.
        signIn(phone, 3);
        String[] reply = new String[1];
        new LatestHelpRequester(app).requestLatestHelp(new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                reply[0] = result;
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                // An error also fills the reply, so the wait below ends on failure as well.
                reply[0] = ex.toString();
            }

            public void onCancelled(CancelledException cex) {
            }

            public void onFinished() {
            }
        });
        await(() -> reply[0] != null);
        signIn(blindPhone, 1);
        return reply[0];
    }

    /**
     * Only latitude and type vary; tests find a position's marker by its latitude.
     */
    private static BDLocation fix(double latitude, int type) {
        BDLocation fix = new BDLocation();
        fix.setLatitude(latitude);
        fix.setLongitude(116.404);
        fix.setLocType(type);
        return fix;
    }

    private static void back(Activity activity) {
        // The key is passed straight to the screen's handler, and the main looper is idled so
        // posted work runs before the test checks anything.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Moves the paused main-looper clock forward, which fires delayed timeouts without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void callAllFriendsConnectsBothSidesAndSendsThePositions() throws Exception {
        openBlindHome();
        callAll();
        // The ring player is a static field of AlertPlayer, reachable only by reflection.
        Field player = AlertPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(null)).isPlaying());
        assertEquals("开始请求", ((TextView) blind.findViewById(R.id.tv_remote_blind_tip)).getText().toString());

        RemoteFriendActivity helper = awaitConnected(accept());
        assertEquals(blind.getString(R.string.call_called),
                ((TextView) blind.findViewById(R.id.tv_remote_blind_tip)).getText().toString());
        assertTrue(spoken().contains("连接成功，再次点击可挂断"));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(((FrameLayout) helper.findViewById(R.id.fl_remote_friend_video)).getChildAt(0) instanceof SurfaceView);
        // The user's engine joins first, so index 0 is the user sending video and index 1 is the
        // helper with audio on.
        List<RtcEngine> members = RtcEngine.getChannelMembers(room(helper));
        assertEquals(2, members.size());
        assertTrue(members.get(0).isSendingVideo());
        assertFalse(members.get(1).isLocalAudioMuted());
        assertTrue(helper.findViewById(R.id.cb_remote_friend_light).isShown());

        // a fix the location server failed on is not sent; the others go once the socket is in the room
        await(() -> relay.roomSize(room(helper)) == 1);
        // Sent only after the relay socket joined, so neither fix can be dropped for lack of a
        // room.
        LocationClient.setLocation(fix(1, BDLocation.TypeServerError));
        LocationClient.setLocation(fix(39.915, 61));
        MapView map = helper.findViewById(R.id.map_remote_friend);
        await(() -> map.getMap().getOverlays().stream().anyMatch(o -> o instanceof Marker
                && ((Marker) o).getPosition().latitude == 39.915));
        // A single sent position gives a marker but no line.
        assertTrue(map.getMap().getOverlays().stream().noneMatch(o -> o instanceof Polyline));
    }

    @Test
    public void callOneFriendAsksThePickedFriendOnlyAndBackRestoresTheButtons() throws Exception {
        openBlindHome();
        // A second friend, so the test can prove that only the picked one is asked.
        String other = "1399000" + seq;
        backend.addUser(other, "pw", 3, "小李");
        backend.befriend(blindPhone, other);
        Button single = blind.findViewById(R.id.btn_remote_blind_call_single);
        click(single);
        Intent pick = started(blind, FriendListActivity.class);
        assertTrue(pick.getBooleanExtra("call_single_friend", false));
        assertEquals(View.GONE, callButton().getVisibility());
        // A cancelled pick must bring back the call button and leave the single-call button
        // usable.
        shadowOf(blind).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, callButton().getVisibility());
        assertTrue(single.isClickable());

        click(single);
        pick = started(blind, FriendListActivity.class);
        Activity list = Robolectric.buildActivity(FriendListActivity.class, pick).setup().get();
        ListView friends = list.findViewById(R.id.lv_friend_list);
        await(() -> friends.getCount() == 2);
        // The list order is not fixed, so the position of the friend to pick is found by name.
        int position = ((FriendItem) friends.getItemAtPosition(0)).getFriendName().equals("小王") ? 0 : 1;
        allowClick();
        friends.performItemClick(null, position, position);
        assertEquals(913, shadowOf(list).getResultCode());
        // The list's own result code and data are handed back to the user's screen, which then
        // starts the request.
        shadowOf(blind).receiveResult(pick, 913, shadowOf(list).getResultIntent());
        awaitCall("取消请求");
        // An empty latest help for the other friend shows the request went to the picked friend
        // only.
        assertEquals("{}", latestHelp(other));
        RemoteFriendActivity helper = accept();
        await(() -> RtcEngine.getChannelMembers(room(helper)).size() == 2);
        awaitCall("挂断");
    }

    @Test
    public void hangingUpOnEitherSideEndsTheOther() throws Exception {
        RemoteFriendActivity helper = connect();
        click(callButton());
        toasted("求助用户已挂断");
        assertTrue(helper.isFinishing());
        assertIdle();
        await(() -> spoken().contains("挂断"));
        // positions go out only while connected
        LocationClient.setLocation(fix(39.9, 61));
        // Half a second of real time is given for a stray position to arrive before the map is
        // checked.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertTrue(((MapView) helper.findViewById(R.id.map_remote_friend)).getMap().getOverlays().isEmpty());

        callAll();
        RemoteFriendActivity second = accept();
        awaitCall("挂断");
        // The second half: this time the helper hangs up and the user hears the peer ended it.
        click(second.findViewById(R.id.tv_remote_friend_call_off));
        assertTrue(second.isFinishing());
        await(() -> spoken().contains("对方已挂断"));
        assertIdle();
    }

    // before an answer
    @Test
    public void cancelNoAnswerAndTheHelpersWaitEndTheRequest() throws Exception {
        openBlindHome();
        callAll();
        click(callButton());
        assertIdle();
        await(() -> spoken().contains("取消请求"));
        // The cancel is also reported to the statistics service under this event key.
        assertTrue(StatService.getEvents().stream().anyMatch(e -> e.getKey().equals("ValsaTo_Blind_Request_Cancel")));
        assertEquals("{}", latestHelp(helperPhone));

        // Robolectric schedules each loop of a looping sound twice: a ring longer than the wait plays once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // Cleared so the next ring creates a new player that gets the 120-second length set above.
        setStatic(AlertPlayer.class, "player", null);
        callAll();
        // Sixty-one seconds of looper time pass with no answer, enough to trigger the no-answer
        // timeout.
        idleFor(61);
        toasted("暂时无人接听,请稍后再试");
        assertTrue(spoken().contains("暂时无人接听,请稍后再试"));
        assertIdle();
        // Cleared again so the finished ring's player is not reused by later steps.
        setStatic(AlertPlayer.class, "player", null);

        // the friend accepts too late: nobody is in the room
        RemoteFriendActivity helper = accept();
        // Only the helper is in the channel, because the user already gave up.
        await(() -> RtcEngine.getChannelMembers(room(helper)).size() == 1);
        // Eleven seconds pass the helper's ten-second wait for the user, after which the helper's
        // screen closes.
        idleFor(11);
        toasted("用户请求已取消");
        assertTrue(helper.isFinishing());
    }

    // the helper hangs up while waiting for the user
    @Test
    public void aHelperWhoHangsUpWhileWaitingHearsNoCancel() throws Exception {
        // The key names a channel nobody else joins, so the helper is waiting alone.
        Intent intent = new Intent(app, RemoteFriendActivity.class)
                .putExtra("notification_extra_data", "{\"name\":\"小明\",\"key\":\"alone\"}");
        RemoteFriendActivity helper = Robolectric.buildActivity(RemoteFriendActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // joined: the 10 s wait runs
        click(helper.findViewById(R.id.tv_remote_friend_call_off));
        idleFor(11);
        // Hanging up first must stop the ten-second wait from later showing the cancel toast.
        assertFalse(ShadowToast.showedToast("用户请求已取消"));
    }

    @Test
    public void withoutGlassesTheCallEndsAfterTenMinutesWithPrompts() throws Exception {
        RemoteFriendActivity helper = connect();
        // Ticks are one second apart, so each run of the task is one second of the call.
        assertEquals(1000, callTimer.period);
        // 540 ticks are nine minutes, still before the first warning.
        for (int i = 0; i < 540; i++) {
            callTimer.task.run();
        }
        assertFalse(spoken().contains(blind.getString(R.string.tip_call_time_1min)));
        int before = spoken().size();
        // Sixty-one more ticks reach 601 seconds, past the ten-minute limit.
        for (int i = 0; i < 61; i++) {
            callTimer.task.run();
        }
        // Warnings must come in this order right after the earlier speech; each resource name is
        // built by adding a suffix to tip_call_time_.
        String[] prompts = {"1min", "30s", "10s", "9s", "8s", "7s", "6s", "5s", "4s", "3s", "2s", "1s"};
        assertEquals(Arrays.stream(prompts).map(p -> blind.getString(blind.getResources()
                        .getIdentifier("tip_call_time_" + p, "string", blind.getPackageName()))).toList(),
                spoken().subList(before, before + prompts.length));
        assertIdle();
        toasted("求助用户已挂断");
        assertTrue(helper.isFinishing());
    }

    @Test
    public void theHelpersLightSwitchesThePhoneTorch() throws Exception {
        RemoteFriendActivity helper = connect();
        RtcEngine blindEngine = RtcEngine.getChannelMembers(room(helper)).get(0);
        CheckBox light = helper.findViewById(R.id.cb_remote_friend_light);
        light.performClick();
        // The full-screen light box is kept in step with the normal one.
        assertTrue(((CheckBox) helper.findViewById(R.id.cb_remote_friend_fullscreen_light)).isChecked());
        // The toggle goes to the user's engine, whose torch follows it.
        await(blindEngine::isTorchOn);
        light.performClick();
        await(() -> !blindEngine.isTorchOn());
    }

    // with the glasses
    @Test
    public void withGlassesTheLightIsTheGlassesAndTheCallHasNoTimeLimit() throws Exception {
        openBlindHome();
        // The glasses SDK must report a screen type before the glasses are attached.
        await(() -> DeepVueSDK.getInstance().getScreenType() != 0);
        // The glasses themselves; the SDK must open them before the camera is attached.
        plug(device("/dev/bus/usb/001/002", 0x0483, 0x5730, 0xFF));
        await(() -> DeepVueSDK.getInstance().isOpen());
        plug(device("/dev/bus/usb/001/003", 0x1234, 0x0001, UsbConstants.USB_CLASS_VIDEO));
        toasted("设备已连接");
        callAll();
        RemoteFriendActivity helper = accept();
        awaitCall("挂断");
        // No time-limit task was scheduled for a call made with the glasses.
        assertNull(callTimer.task);
        // the glasses' camera is the video
        await(() -> UVCCamera.feedFrame(new byte[1280 * 720 * 3 / 2]) == 1);
        CheckBox light = helper.findViewById(R.id.cb_remote_friend_light);
        await(light::isShown);
        light.performClick();
        com.jwoolston.android.libusb.UsbDevice glasses =
                com.jwoolston.android.libusb.UsbDevice.getRegistered("/dev/bus/usb/001/002");
        // Switching the light writes this packet to the glasses on endpoint 0x03, and the phone
        // torch stays off.
        await(() -> glasses.getWritten(0x03).stream().anyMatch(p -> Arrays.equals(p, new byte[]{(byte) 0xE1, 0, 1})));
        assertFalse(RtcEngine.getChannelMembers(room(helper)).get(0).isTorchOn());
    }

    private void plug(UsbDevice device) {
        // The device is registered with permission granted, so the screen may open it when the
        // attach broadcast arrives.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHelpersFullScreenVideoAndBackOrder() throws Exception {
        RemoteFriendActivity helper = connect();
        FrameLayout video = helper.findViewById(R.id.fl_remote_friend_video);
        View portrait = helper.findViewById(R.id.fl_remote_friend_video_p);
        FrameLayout fullscreen = helper.findViewById(R.id.fl_remote_friend_fullscreen);
        // A tap on the video turns the screen to landscape and moves the video into the
        // full-screen frame; a tap there undoes both.
        click(video);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, helper.getRequestedOrientation());
        assertSame(fullscreen, video.getParent());
        click(fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, helper.getRequestedOrientation());
        assertSame(portrait, video.getParent());
        assertEquals(View.GONE, helper.findViewById(R.id.prl_remote_friend_fullscreen).getVisibility());

        click(video);
        // The map goes full screen and the video panel is hidden.
        helper.findViewById(R.id.cb_remote_friend_map_full).performClick();
        assertEquals(View.GONE, helper.findViewById(R.id.prl_remote_video).getVisibility());
        // Back undoes one layer at a time: first the full-screen map, then the full-screen video,
        // and only the third press ends the call.
        back(helper);
        assertEquals(View.VISIBLE, helper.findViewById(R.id.prl_remote_video).getVisibility());
        assertSame(fullscreen, video.getParent());
        back(helper);
        assertSame(portrait, video.getParent());
        assertFalse(helper.isFinishing());
        back(helper);
        assertTrue(helper.isFinishing());
        await(() -> spoken().contains("对方已挂断"));
    }

    // error paths
    @Test
    public void aRequestThatFailsRestoresTheButtons() throws Exception {
        openBlindHome();
        backend.addUser("1396000" + seq, "pw", 1, "小张");
        // Signed in as a user with no friends, so the request is refused.
        signIn("1396000" + seq, 1); // no friends
        click(callButton());
        toasted("您还没有亲友");
        assertTrue(spoken().contains("您还没有亲友"));
        assertIdle();

        signIn(blindPhone, 1);
        // Points the app at a port where nothing listens, so requests fail with a network error.
        System.setProperty("valsato.server", "http://127.0.0.1:1");
        click(callButton());
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络错误"));
        assertIdle();

        System.setProperty("valsato.server", relay.url());
        callAll();
        System.setProperty("valsato.server", "http://127.0.0.1:1");
        // Cleared so the wait below sees the new error toast, not the earlier one.
        ShadowToast.reset();
        click(callButton()); // the cancel does not reach the server: the request stays cancellable
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络错误"));
        awaitCall("取消请求");
        System.setProperty("valsato.server", relay.url());
        // With the server back, the same cancel now succeeds.
        click(callButton());
        assertIdle();
    }

    @Test
    public void theHelpersScreenRetriesAFailedJoinThreeTimesAndNeedsARoom() throws Exception {
        // An empty key is present but cannot be joined.
        Intent intent = new Intent(app, RemoteFriendActivity.class)
                .putExtra("notification_extra_data", "{\"name\":\"小明\",\"key\":\"\"}");
        RemoteFriendActivity helper = Robolectric.buildActivity(RemoteFriendActivity.class, intent).setup().get();
        toasted("连接失败!");
        // One toast for the first join plus one for each of three retries, and the screen stays
        // open.
        assertEquals(4, ShadowToast.shownToastCount());
        assertFalse(helper.isFinishing());

        // Without a key field there is no room, and the screen closes.
        intent.putExtra("notification_extra_data", "{\"name\":\"小明\"}");
        helper = Robolectric.buildActivity(RemoteFriendActivity.class, intent).setup().get();
        toasted("获取请求助信息失败");
        assertTrue(helper.isFinishing());
    }

    @Test
    public void aPeerThatDropsOutEndsTheCallWithoutTheHangUpMessage() throws Exception {
        RemoteFriendActivity helper = connect();
        // Index 1 is the helper, leaving the channel without hanging up.
        RtcEngine.getChannelMembers(room(helper)).get(1).drop();
        assertIdle();
        await(() -> spoken().contains("挂断"));
        // The user hears the plain hang-up, not the peer-hung-up message used when the helper
        // presses hang-up.
        assertFalse(spoken().contains("对方已挂断"));
    }
}
