/*
 * Exercises the helper side against the backend: friend lists and invite codes, pick mode, and the
 * helper home screen asking for a pending request on focus. It also covers the accept/decline
 * dialog, the background service that polls for requests, push registration and analytics events.
 * Users are created on the backend with random phones and signed in by writing token, character,
 * phone and nickname into prefs. Help requests are sent to the backend directly, so only the
 * helper's screens run in the app. nextStarted waits for each started activity and checks its
 * class. The static AlertPlayer player and StatService's recorded events show ringing and
 * tracking.
 */
package com.valsato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.account.AlertPlayer;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.app.EyeApplication;
import com.valsato.live.bean.XGNotificationInfo;
import com.valsato.live.listener.CallbackListener;
import com.valsato.live.remote.RemoteBlindActivity;
import com.valsato.live.remote.RemoteFriendActivity;
import com.valsato.live.service.BGService;
import com.valsato.live.view.InviteCodeDialog;
import com.valsato.live.view.InviteRequestDialog;
import com.valsato.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

/** Friends, invites and help requests reaching the helpers (FriendList, FriendActivity, BGService, push). */
public class FriendJobsTest extends AppTestBase {
    /**
     * Shared across tests; each draw gives one of 10,000,000 phone suffixes.
     */
    private static final Random RANDOM = new Random();

    @Before
    public void freshAlert() throws Exception {
        // AlertPlayer keeps its player in a static; each test has a new Application
        setStatic(AlertPlayer.class, "player", null);
        setStatic(AlertPlayer.class, "vibrator", null);
        // Grants every listed permission up front, so any permission check a screen makes passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE);
    }

    // ---- list, invite code (character 1), entering it (helper) ----

    @Test
    public void friendListAndInviteCodeLinkAHelper() throws Exception {
        String blind = user(1, "小王");
        String aunt = user(3, "小李");
        // befriend links both phones on the backend, so each appears in the other's list.
        backend.befriend(blind, aunt);
        signIn(blind);
        FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.lv_friend_list);
        // The adapter fills only after the backend replies, so the count is awaited.
        await(() -> listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("小李", ((TextView) row.findViewById(R.id.tv_friend_name)).getText().toString());
        assertEquals("亲友：小李", row.getContentDescription());
        ImageView avatar = row.findViewById(R.id.iv_friend_icon);
        await(() -> avatar.getDrawable() != null);
        // The row's avatar ends up as the default friend avatar resource.
        assertEquals(R.mipmap.friend_avater_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // the blind user's "add" shows a new invite code; copy puts it on the clipboard
        InviteRequestDialog invite = showInvite(list);
        String code = ((TextView) invite.findViewById(R.id.et_invite_request_dialog_code)).getText().toString();
        // Codes are 4 characters long; the helper's entry below is checked against the same
        // length.
        assertEquals(4, code.length());
        invite.findViewById(R.id.btn_invite_request_dialog_commit).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Commit copies the shown code, toasts and closes the dialog.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isShowing());
        // share to WeChat, then QQ, with the invite link
        invite = showInvite(list);
        invite.findViewById(R.id.iv_invite_request_dialog_wechat).performClick();
        await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        String wechatCode = ((TextView) invite.findViewById(R.id.et_invite_request_dialog_code)).getText().toString();
        // The shared link carries that dialog's code followed by an expiry parameter.
        assertTrue(sharedUrl("Wechat").startsWith("https://www.assist-app.example/invite?code=" + wechatCode + "&expireAt="));
        assertFalse(invite.isShowing());
        invite = showInvite(list);
        invite.findViewById(R.id.iv_invite_request_dialog_qq).performClick();
        String qqCode = ((TextView) invite.findViewById(R.id.et_invite_request_dialog_code)).getText().toString();
        assertTrue(sharedUrl("QQ").contains("code=" + qqCode));
        assertEquals("小王邀请您成为他(她)的亲友", ShareSDK.getPlatform("QQ").getShares().get(0).toMap().get("text"));

        // a helper enters the code: wrong length stays open with a red tip, a bad code gives the err
        String helper = user(2, "小张");
        signIn(helper);
        FriendListActivity helperList = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        ListView helperView = helperList.findViewById(R.id.lv_friend_list);
        // Two characters: the dialog stays open and its tip turns red.
        InviteCodeDialog enter = enterCode(helperList, "AB");
        assertTrue(enter.isShowing());
        assertEquals(Color.RED, ((TextView) enter.findViewById(R.id.tv_invite_dialog_tip)).getCurrentTextColor());
        // Right length but unknown: the backend refuses, the error toast shows and no friend is
        // added.
        enterCode(helperList, "0000");
        await(() -> "邀请码无效或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, helperView.getAdapter().getCount());
        // the code confirmed (lower case is upper-cased) links them and the list reloads
        enter = enterCode(helperList, code.toLowerCase());
        // A valid code closes the dialog, and the reloaded list holds the blind user as the only
        // friend.
        assertFalse(enter.isShowing());
        await(() -> helperView.getAdapter().getCount() == 1);
        assertEquals("小王", ((TextView) helperView.getAdapter().getView(0, null, helperView)
                .findViewById(R.id.tv_friend_name)).getText().toString());
    }

    // ---- pick mode ----

    @Test
    public void pickModeReturnsTheTappedFriendsId() throws Exception {
        String blind = user(1, "小王");
        String first = user(2, "小李");
        String second = user(3, "小张");
        backend.befriend(blind, first);
        backend.befriend(blind, second);
        signIn(blind);
        // call_single_friend puts the list in pick mode, which hides the add row.
        Intent pick = new Intent(app, FriendListActivity.class).putExtra("call_single_friend", true);
        FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class, pick).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.ll_friend_add).getVisibility());
        ListView listView = list.findViewById(R.id.lv_friend_list);
        await(() -> listView.getAdapter().getCount() == 2);
        // Item clicks pass through xUtils' throttle too, so the last click time is reset first.
        allowClick();
        listView.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        // The list finishes with result code 913 and the tapped row's user id in friend_id; the
        // row at position 1 must be the second befriended user.
        assertEquals(913, shadowOf(list).getResultCode());
        assertEquals(backend.user(second).id, shadowOf(list).getResultIntent().getLongExtra("friend_id", -1));
    }

    // ---- FriendActivity asks latestHelp on focus ----

    @Test
    public void helperHomeOpensThePendingRequestOnFocus() throws Exception {
        String blind = user(1, "小王");
        String helper = user(2, "小李");
        backend.befriend(blind, helper);
        // The request is on the backend before the helper's screen exists, so the first focus
        // finds it.
        String room = help(blind);
        signIn(helper);
        // Gaining window focus is what makes the screen ask for the latest request.
        Robolectric.buildActivity(FriendActivity.class).setup().windowFocusChanged(true);
        Intent request = nextStarted(RequestDialogActivity.class);
        // The started dialog's intent carries the JSON extra holding the room key.
        assertTrue(request.getStringExtra(XGNotificationInfo.NOTIFICATION_EXTRA_DATA).contains(room));
        Activity dialog = Robolectric.buildActivity(RequestDialogActivity.class, request).setup().get();
        assertEquals("是否接受来自视障者小王的请求",
                ((TextView) dialog.findViewById(R.id.tv_activity_dialog_msg)).getText().toString());
    }

    @Test
    public void helperHomeWithoutRequestClearsNotificationsAndStopsTheAlert() throws Exception {
        String helper = user(2, "小李");
        signIn(helper);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // nothing pending: {}
        notifications.notify(1, new Notification());
        // Starts ringing so the test can see the home screen stop it.
        AlertPlayer.playSound(true);
        Robolectric.buildActivity(FriendActivity.class).setup().windowFocusChanged(true);
        // Awaited rather than idled once, because the backend's reply comes back on another
        // thread.
        await(() -> !player().isPlaying());
        // The notification posted before focus has been cleared.
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        // an err (the saved phone is not the token's user): toast, cleared, stopped
        PrefsUtil.put(app, "phone_no", "13900000000");
        notifications.notify(2, new Notification());
        // EMULATE makes the shadow player react to calls in an invalid state as a real player
        // would, so ringing twice and then stopping has to follow MediaPlayer's state rules.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        AlertPlayer.playSound(true);
        AlertPlayer.playSound(true); // a second request while the first still rings
        Robolectric.buildActivity(FriendActivity.class).setup().windowFocusChanged(true);
        await(() -> !player().isPlaying());
        assertEquals("账号不匹配，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- RequestDialogActivity ----

    @Test
    public void acceptChecksAgainAndStartsTheVideoScreen() throws Exception {
        String blind = user(1, "小王");
        String helper = user(2, "小李");
        backend.befriend(blind, helper);
        String room = help(blind);
        signIn(helper);
        // request builds the intent a push would carry, so the dialog opens without BGService.
        Activity dialog = Robolectric.buildActivity(RequestDialogActivity.class, request("小王", room)).setup().get();
        click(dialog.findViewById(R.id.btn_dialog_submit));
        Intent video = nextStarted(RemoteFriendActivity.class);
        // The video screen gets the same name and key JSON the dialog was given.
        assertEquals("{\"name\":\"小王\",\"key\":\"" + room + "\"}",
                video.getStringExtra(XGNotificationInfo.NOTIFICATION_EXTRA_DATA));
        assertTrue(dialog.isFinishing());
        // Exactly one event: the accept; opening the dialog tracked nothing.
        assertEquals(List.of("ValsaTo_Volunteer_Accept"), eventIds());
    }

    @Test
    public void acceptErrDeclineAndMissingExtrasCloseTheDialog() throws Exception {
        String helper = user(2, "小李");
        signIn(helper);
        // An unknown token: the recheck fails, the login-expired toast shows and the dialog closes
        // without starting anything.
        PrefsUtil.put(app, "token", "expired");
        Activity dialog = Robolectric.buildActivity(RequestDialogActivity.class, request("小王", "room9")).setup().get();
        click(dialog.findViewById(R.id.btn_dialog_submit));
        await(dialog::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // decline: the ringing stops and the dialog closes
        AlertPlayer.playSound(true);
        dialog = Robolectric.buildActivity(RequestDialogActivity.class, request("小王", "room9")).setup().get();
        click(dialog.findViewById(R.id.btn_dialog_cancel));
        assertFalse(player().isPlaying());
        assertTrue(dialog.isFinishing());
        // no extras
        dialog = Robolectric.buildActivity(RequestDialogActivity.class).setup().get();
        // With no extras the dialog finishes during setup and toasts.
        assertTrue(dialog.isFinishing());
        assertEquals("无法获取视障者信息", ShadowToast.getTextOfLatestToast());
    }

    // ---- BGService and NotificationReceiver while a helper is logged in ----

    @Test
    public void backgroundServiceRingsForANewRequestUntilLogout() throws Exception {
        String blind = user(1, "小王");
        String helper = user(3, "小李");
        backend.befriend(blind, helper);
        // Agreement already accepted, so submit goes straight to logging in.
        PrefsUtil.put(app, "user_agreement_agreed", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(helper);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw123456");
        click(login.findViewById(R.id.btn_login_submit));
        Intent home = nextStarted(FriendActivity.class);
        Intent started = shadowOf(app).getNextStartedService(); // DeepVueSDK's ScreenService first
        // Walks the started services in order until it reaches BGService.
        while (!BGService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Only create is run; the test moves its timers forward with idleFor.
        ServiceController<BGService> service = Robolectric.buildService(BGService.class, started).create();
        Robolectric.buildActivity(FriendActivity.class, home).setup().windowFocusChanged(true);
        // No request exists yet, so a second of polling starts nothing.
        idleFor(1);
        assertNull(shadowOf(app).getNextStartedActivity());

        String room = help(blind);
        Intent[] next = new Intent[1];
        await(() -> { // BGService polls every 5 s, each poll once the last reply came
            // Each check advances 1 s of looper time, so a 5 s poll falls due within a few checks,
            // while await's real-time sleeps let the reply arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        Intent request = next[0];
        assertEquals(RequestDialogActivity.class.getName(), request.getComponent().getClassName());
        JSONObject extra = JSON.parseObject(request.getStringExtra(XGNotificationInfo.NOTIFICATION_EXTRA_DATA));
        assertEquals("小王", extra.getString("name"));
        assertEquals(room, extra.getString("key"));
        // BGService rings for a new request; declining in the dialog stops it.
        assertTrue(player().isPlaying());
        Activity dialog = Robolectric.buildActivity(RequestDialogActivity.class, request).setup().get();
        click(dialog.findViewById(R.id.btn_dialog_cancel));
        assertFalse(player().isPlaying());
        // the same request is announced once
        idleFor(5);
        idleFor(1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // logging out stops the service
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout asks to stop BGService. The test destroys the controller itself, because
        // Robolectric only records the stop request.
        click(settings.findViewById(R.id.btn_logout));
        assertEquals(BGService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After logout a new request opens nothing, even after another poll period.
        help(blind);
        idleFor(5);
        idleFor(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- push through XgPushHelper ----

    @Test
    public void pushBindsASavedHelperAndOnlyRegistersOthers() {
        String helper = user(2, "小李");
        signIn(helper);
        // Starts from empty push state, so account, tags and token reflect this initPush only.
        XGPushManager.reset();
        boolean[] bound = new boolean[1];
        EyeApplication eye = (EyeApplication) app;
        eye.setListener(new CallbackListener() {
            @Override
            public void onSuccess() {
                bound[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        // With a helper saved, initPush registers, binds the phone as account with the volunteer
        // tag and reports success.
        eye.initPush();
        assertTrue(bound[0]);
        assertEquals(helper, XGPushManager.getAccount());
        assertEquals(List.of("volunteer"), List.copyOf(XGPushManager.getTags()));
        assertNotNull(XGPushManager.getToken());

        XGPushManager.reset();
        bound[0] = false;
        // Character 1 only registers for a token: no account, no tags, no success callback.
        PrefsUtil.put(app, "character", 1);
        eye.initPush();
        assertFalse(bound[0]);
        assertNotNull(XGPushManager.getToken());
        assertNull(XGPushManager.getAccount());
        assertTrue(XGPushManager.getTags().isEmpty());
    }

    // ---- analytics ----

    @Test
    public void eachActionReachesStatServiceWithItsEvent() throws Exception {
        // 1366 plus seven zero-padded digits: a draw of 42 gives 13660000042.
        String phone = "1366" + String.format("%07d", RANDOM.nextInt(10_000_000));
        Activity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("character", 1))
                .setup().get();
        ((EditText) register.findViewById(R.id.et_register_phone_number)).setText(phone);
        click(register.findViewById(R.id.btn_register_send));
        // The backend records each phone's last SMS; stripping every non-digit leaves the code
        // typed in below.
        await(() -> backend.lastSms(phone) != null);
        ((EditText) register.findViewById(R.id.et_register_ver_code)).setText(backend.lastSms(phone).replaceAll("\\D", ""));
        ((EditText) register.findViewById(R.id.et_register_username)).setText("小王");
        ((EditText) register.findViewById(R.id.et_register_password)).setText("pw123456");
        click(register.findViewById(R.id.btn_register_register));
        Intent blindHome = nextStarted(RemoteBlindActivity.class);
        assertTracked("ValsaTo_Register");
        // TreeMap orders the event's properties, so the string compares in key order.
        assertEquals("{act_index=2, action=用户注册, gid=所有用户}", new TreeMap<>(StatService.getEvents().get(0).getValue()).toString());
        String aunt = user(3, "小李");
        backend.befriend(phone, aunt);
        // Skip the tip, so the blind screen stays in front.
        PrefsUtil.put(app, "is_blind_first_in", false);
        RemoteBlindActivity blind = Robolectric.buildActivity(RemoteBlindActivity.class, blindHome).setup().get();
        assertTracked("ValsaTo_Blind_HomePage");
        // request, cancel, share
        Button call = blind.findViewById(R.id.btn_remote_blind_call);
        click(call);
        assertTracked("ValsaTo_Blind_Request");
        // The button text changes only after the backend confirms, so each click waits before the
        // next.
        await(() -> "取消请求".contentEquals(call.getText()));
        click(call);
        assertTracked("ValsaTo_Blind_Request_Cancel");
        await(() -> "呼叫亲友".contentEquals(call.getText()));
        // Sharing from a separate ShareActivity is tracked as a blind share here and as a
        // volunteer share once the helper has logged in.
        click(Robolectric.buildActivity(ShareActivity.class).setup().get().findViewById(R.id.prl_share_wechat));
        assertTracked("ValsaTo_Blind_Shared");
        // A new request is left open for the helper to accept.
        click(call);
        await(() -> "取消请求".contentEquals(call.getText()));

        // the helper logs in, sees the request on the home screen, accepts; both sides connect
        PrefsUtil.put(app, "user_agreement_agreed", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(aunt);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw123456");
        click(login.findViewById(R.id.btn_login_submit));
        Intent home = nextStarted(FriendActivity.class);
        assertTracked("ValsaTo_Login");
        Robolectric.buildActivity(FriendActivity.class, home).setup().windowFocusChanged(true);
        assertTracked("ValsaTo_Volunteer_HomePage");
        // The helper's home screen starts the request dialog for the blind user's open request.
        Activity dialog = Robolectric.buildActivity(RequestDialogActivity.class, nextStarted(RequestDialogActivity.class))
                .setup().get();
        click(dialog.findViewById(R.id.btn_dialog_submit));
        assertTracked("ValsaTo_Volunteer_Accept");
        Robolectric.buildActivity(RemoteFriendActivity.class, nextStarted(RemoteFriendActivity.class)).setup();
        // Both connect events are awaited together once the video screens join, in whatever order
        // they come.
        await(() -> eventIds().containsAll(List.of("ValsaTo_Blind_Connect", "ValsaTo_Volunteer_Connect")));
        click(Robolectric.buildActivity(ShareActivity.class).setup().get().findViewById(R.id.prl_share_qq));
        assertTracked("ValsaTo_Volunteer_Shared");
        blind.onBackPressed();
    }

    // ---- helpers ----

    private static String user(int character, String name) {
        // Random phone: 1366 plus seven zero-padded digits.
        String phone = "1366" + String.format("%07d", RANDOM.nextInt(10_000_000));
        backend.addUser(phone, "pw123456", character, name);
        return phone;
    }

    /**
     * Writes the prefs a login would leave, taken from the backend's record, without going through
     * LoginActivity.
     */
    private void signIn(String phone) {
        BackendServer.User u = backend.user(phone);
        PrefsUtil.put(app, "token", backend.token(phone));
        // In these tests character 1 is the blind user; 2 and 3 are helpers.
        PrefsUtil.put(app, "character", u.type);
        PrefsUtil.put(app, "phone_no", phone);
        PrefsUtil.put(app, "nickname", u.name);
    }

    /** The blind user's help request straight to the backend; returns the room. */
    private static String help(String phone) throws Exception {
        // A direct HTTP GET with the blind user's token; no app screen is involved.
        String query = "token=" + backend.token(phone);
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/friend/help?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The room from the JSON reply is the key that request dialogs carry.
            return com.alibaba.fastjson.JSON.parseObject(reply).getString("room");
        }
    }

    private Intent request(String name, String room) {
        // The same name-and-key JSON the app passes between screens.
        String data = "{\"name\":\"" + name + "\",\"key\":\"" + room + "\"}";
        // Wrapped into the extras bundle XGNotificationInfo builds, with only the data field
        // carrying content.
        return new Intent(app, RequestDialogActivity.class)
                .putExtras(new XGNotificationInfo("", -1, -1, "", "", data).getNotificationBundle());
    }

    private InviteRequestDialog showInvite(Activity list) throws Exception {
        // getLatestDialog can still return an earlier closed dialog, so the wait passes only for a
        // new one that is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        click(list.findViewById(R.id.ll_friend_add));
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (InviteRequestDialog) ShadowDialog.getLatestDialog();
    }

    private InviteCodeDialog enterCode(Activity list, String code) throws Exception {
        // For a helper the same add row opens a code-entry dialog rather than the invite dialog.
        click(list.findViewById(R.id.ll_friend_add));
        InviteCodeDialog dialog = (InviteCodeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_invite_dialog_code)).setText(code);
        dialog.findViewById(R.id.btn_invite_dialog_commit).performClick();
        return dialog;
    }

    /** A click that xUtils' @Event handler takes: it drops clicks within 300 ms of the last one. */
    private static String sharedUrl(String platform) {
        // The first share recorded on that platform; ShareSDK.reset after each test makes index 0
        // this test's share.
        return (String) ShareSDK.getPlatform(platform).getShares().get(0).toMap().get("url");
    }

    private Intent nextStarted(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        // Waits for the next started activity and fails if it is of another class.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Advances looper time, then gives other threads 30 × 10 ms of real time to post replies,
     * idling after each.
     */
    private static void idleFor(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads AlertPlayer's static player, which freshAlert nulls before every test.
     */
    private static MediaPlayer player() {
        try {
            Field field = AlertPlayer.class.getDeclaredField("player");
            field.setAccessible(true);
            return (MediaPlayer) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The event must arrive and be the latest recorded, so a stray later event fails the check.
     */
    private static void assertTracked(String eventId) {
        await(() -> eventIds().contains(eventId));
        List<String> ids = eventIds();
        assertEquals(eventId, ids.get(ids.size() - 1));
    }

    private static List<String> eventIds() {
        // Event ids in the order StatService recorded them.
        return StatService.getEvents().stream().map(Map.Entry::getKey).collect(Collectors.toList());
    }
}
