/*
 * Drives the account screens end to end under Robolectric: each test seeds accounts in backend,
 * types into and clicks real views, then checks the latest toast, the next activity or service the
 * app started, the "local_data" preferences and the backend's stored user. Started activities and
 * services come off Robolectric's queues, which each read consumes, so a test has to read every
 * intent in the order the app started them. The helpers hide the find-view-and-cast steps, wrap
 * the find-password fragments by tag, and reset the toast shadow before actions whose toast may
 * repeat. deliverSms builds a real SMS-DELIVER PDU so the app's own SMS receiver fills in the
 * code.
 */
package com.valsato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.valsato.live.account.PrefsUtil;
import com.valsato.live.app.EyeApplication;
import com.valsato.live.remote.RemoteBlindActivity;
import com.valsato.live.service.BGService;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Account jobs from the screens a user starts them on, against the backend stand-in. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void logInAsVolunteer() {
        // Character 2 leads to the helper home, FriendActivity, and starts BGService; compare
        // character 1 in the next test, which opens RemoteBlindActivity and starts no app service.
        backend.addUser("13577001001", "secret123", 2, "小李");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ticking the agreement also starts TermActivity; the started() at 266 consumes that
        // intent, and without it the check at 273 would get TermActivity instead of
        // FriendActivity.
        click(login, R.id.rb_btn);
        assertTrue(prefs().getBoolean("user_agreement_agreed", false));
        assertEquals(TermActivity.class.getName(), started().getComponent().getClassName());

        type(login, R.id.et_login_username, "13577001001");
        type(login, R.id.et_login_password, "secret123");
        click(login, R.id.btn_login_submit);
        // Login finishes asynchronously, so the toast and started-intent checks wait until the
        // screen is finishing.
        await(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(FriendActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(BGService.class.getName(), nextService().getComponent().getClassName());
        assertEquals(2, prefs().getInt("character", 0));
        assertEquals("13577001001", prefs().getString("phone_no", null));
        assertEquals("小李", prefs().getString("nickname", null));
        // The default is true, so a missing key fails this assertion as well as a true value.
        assertFalse(prefs().getBoolean("is_certified", true));
        assertFalse(prefs().getString("token", "").isEmpty());
        // Checks that no saved preference holds the plain password.
        assertFalse(prefs().getAll().containsValue("secret123"));
    }

    @Test
    public void logInErrorsThenBlindHome() {
        backend.addUser("13577001002", "secret123", 1, "老王");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the agreement ticked, submit is refused before any field is checked.
        click(login, R.id.btn_login_submit);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        click(login, R.id.rb_btn);

        // Each submit trips one check in turn: empty name, a 5-digit number, a wrong password,
        // then a number with no account; the screen stays open through all of them.
        submit(login, "", "secret123", "用户名或密码不能为空");
        submit(login, "12345", "secret123", "请输入正确的手机号码");
        submit(login, "13577001002", "wrong-pass", "密码错误");
        submit(login, "13577009999", "secret123", "用户不存在");
        assertFalse(login.isFinishing());

        submit(login, "13577001002", "secret123", "登录成功");
        await(login::isFinishing);
        assertEquals(RemoteBlindActivity.class.getName(), started().getComponent().getClassName());
        // nextService skips services from other packages, so null means the app started none of
        // its own.
        assertNull(nextService());
        assertEquals(1, prefs().getInt("character", 0));
    }

    @Test
    public void registerAsBlindUserWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_to_register);
        // The register link goes to SelectCharacterActivity; the blind-user button plus the
        // dialog's first button finish it and start RegisterActivity with character 1.
        Activity select = open(SelectCharacterActivity.class).get();
        click(select, R.id.btn_bline);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_dialog_btn1).performClick();
        assertTrue(select.isFinishing());
        RegisterActivity register = open(RegisterActivity.class).get();
        assertEquals(1, register.getIntent().getIntExtra("character", 0));
        type(register, R.id.et_register_phone_number, "13577001003");
        click(register, R.id.btn_register_send);
        TextView send = register.findViewById(R.id.btn_register_send);
        // The pattern matches a resend label counting from 50 to 59 seconds, which shows the
        // countdown started after the send.
        await(() -> send.getText().toString().matches("5\\ds后重新发送"));
        await(() -> backend.lastSms("13577001003") != null);
        // The test never types the code: the broadcast must make the app copy it from the SMS into
        // the field, and 321 checks that it is the 6 characters sent.
        deliverSms("13577001003");
        String code = ((TextView) register.findViewById(R.id.et_register_ver_code)).getText().toString();
        assertTrue(backend.lastSms("13577001003").contains(code) && code.length() == 6);

        type(register, R.id.et_register_username, "小张");
        type(register, R.id.et_register_password, "secret123");
        click(register, R.id.btn_register_register);
        await(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(RemoteBlindActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(1, backend.user("13577001003").type);
        // The backend holds the password as typed, so equal strings show the app sent it
        // unchanged.
        assertEquals("secret123", backend.user("13577001003").password);
        assertEquals(1, prefs().getInt("character", 0));
        assertEquals("13577001003", prefs().getString("phone_no", null));
        assertEquals("小张", prefs().getString("nickname", null));
    }

    @Test
    public void registerErrors() {
        // Passes the character as an extra, as SelectCharacterActivity does, instead of going
        // through that screen.
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("character", 2);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.et_register_phone_number, "1357700");
        click(register, R.id.btn_register_send);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_register_phone_number, "13577001004");
        click(register, R.id.btn_register_send);
        await(() -> backend.lastSms("13577001004") != null);
        type(register, R.id.et_register_username, "小赵");
        type(register, R.id.et_register_password, "secret123");
        // The code was requested for ...004, then the number changes to ...006 before registering;
        // the refusal shows that a code counts only for the number it was sent to.
        type(register, R.id.et_register_phone_number, "13577001006");
        click(register, R.id.btn_register_register);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_register_phone_number, "13577001004");
        // Five characters, under the 8 minimum, with the correct number back in place so only the
        // length check fails.
        type(register, R.id.et_register_password, "short");
        click(register, R.id.btn_register_register);
        assertEquals("密码长度应为8-16位", ShadowToast.getTextOfLatestToast());

        // a code that was not sent to this phone
        String sent = backend.lastSms("13577001004").replaceAll("\\D", "");
        type(register, R.id.et_register_password, "secret123");
        type(register, R.id.et_register_ver_code, sent.equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_register_register);
        awaitToast("验证码错误");
        // No account exists after the rejected code, so registration did not go ahead.
        assertNull(backend.user("13577001004"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void findPasswordThenLogInWithTheNewOne() {
        backend.addUser("13577001007", "old-pass1", 3, "小周");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_to_find_pwd);
        FindPwdActivity find = open(FindPwdActivity.class).get();

        // The three steps are fragments tagged fm1 to fm3, and their views are found through the
        // fragment, not the activity.
        type(step(find, "fm1"), R.id.et_find_pwd_phone_number, "13577001007");
        click(step(find, "fm1"), R.id.btn_find_pwd_1_next);
        await(() -> shown(find, "fm2"));
        // Clicking next without typing shows that the delivered SMS filled in the fm2 code field.
        deliverSms("13577001007");
        click(step(find, "fm2"), R.id.btn_find_pwd_2_next);
        await(() -> shown(find, "fm3"));
        type(step(find, "fm3"), R.id.et_find_pwd_new, "new-pass1");
        click(step(find, "fm3"), R.id.btn_find_pwd_3_ok);
        await(find::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        click(login, R.id.rb_btn);
        submit(login, "13577001007", "new-pass1", "登录成功");
        await(login::isFinishing);
    }

    @Test
    public void findPasswordStepsGoBackAndRejectBadInput() {
        backend.addUser("13577001008", "old-pass1", 2, "小吴");
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(step(find, "fm1"), R.id.et_find_pwd_phone_number, "1357700");
        click(step(find, "fm1"), R.id.btn_find_pwd_1_next);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(step(find, "fm1"), R.id.et_find_pwd_phone_number, "13577001008");
        click(step(find, "fm1"), R.id.btn_find_pwd_1_next);
        await(() -> shown(find, "fm2"));
        find.onBackPressed();
        // Back from fm2 returns to fm1 and leaves fm2 not visible rather than only covered.
        await(() -> shown(find, "fm1") && !shown(find, "fm2"));

        // The number is still typed in fm1, so next requests a new code; 406 reads the latest SMS,
        // not the one from the first pass.
        click(step(find, "fm1"), R.id.btn_find_pwd_1_next);
        await(() -> shown(find, "fm2"));
        String code = backend.lastSms("13577001008").replaceAll("\\D", "");
        // Empty, too short, wrong but well formed, then correct: each verify resets the toast
        // first, so the two identical wrong-code toasts are each waited for fresh.
        verify(find, "", "请输入验证码");
        verify(find, "12345", "验证码错误");
        verify(find, code.equals("000000") ? "111111" : "000000", "验证码错误");
        assertFalse(shown(find, "fm3"));
        verify(find, code, "验证成功");
        await(() -> shown(find, "fm3"));

        type(step(find, "fm3"), R.id.et_find_pwd_new, "short");
        click(step(find, "fm3"), R.id.btn_find_pwd_3_ok);
        assertEquals("密码长度应为8-16位", ShadowToast.getTextOfLatestToast());
        // Replacing the token makes the backend refuse the reset as expired, which must keep the
        // screen open and leave the stored password unchanged, as 428 checks.
        find.findPwdData.setToken("expired");
        type(step(find, "fm3"), R.id.et_find_pwd_new, "new-pass1");
        click(step(find, "fm3"), R.id.btn_find_pwd_3_ok);
        awaitToast("验证已失效，请重新获取验证码");
        assertFalse(find.isFinishing());
        // Back walks fm3 to fm2 to fm1 and only then finishes the activity.
        find.onBackPressed();
        await(() -> shown(find, "fm2") && !shown(find, "fm3"));
        find.onBackPressed();
        await(() -> shown(find, "fm1"));
        find.onBackPressed();
        assertTrue(find.isFinishing());
        assertEquals("old-pass1", backend.user("13577001008").password);
    }

    @Test
    public void resetPasswordFromSettings() {
        // Seeds the backend and the saved login directly, so these screens start as a signed-in
        // blind user without the login screen.
        loggedIn("13577001009", "old-pass1", 1);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.prl_reset_pwd);
        Activity reset = open(ResetPwdActivity.class).get();
        type(reset, R.id.et_reset_old_pwd, "not-mine1");
        type(reset, R.id.et_reset_new_pwd, "new-pass1");
        click(reset, R.id.btn_reset_commit);
        awaitToast("原密码错误");
        assertFalse(reset.isFinishing());

        type(reset, R.id.et_reset_old_pwd, "old-pass1");
        click(reset, R.id.btn_reset_commit);
        await(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new-pass1", backend.user("13577001009").password);
    }

    @Test
    public void userInfoAndUpdateName() {
        loggedIn("13577001010", "secret123", 1);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.prl_setting_user_info);
        ActivityController<UserInfoActivity> info = open(UserInfoActivity.class);
        // The number is masked in the middle: 13577001010 shows as 135, four stars, then 1010.
        assertEquals("135****1010", item(info.get(), R.id.uii_user_info_phone));
        assertEquals("视障者", item(info.get(), R.id.uii_user_info_character));
        assertEquals("用户", item(info.get(), R.id.uii_user_info_nickname));

        click(info.get(), R.id.uii_user_info_nickname);
        // Pausing info before the edit lets the resume at 468 show whether the screen re-reads the
        // nickname when it comes back.
        info.pause();
        Activity update = open(UpdateNameActivity.class).get();
        type(update, R.id.et_update_username, "新名字");
        click(update, R.id.button_update_username);
        await(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", backend.user("13577001010").name);
        info.resume();
        assertEquals("新名字", item(info.get(), R.id.uii_user_info_nickname));
    }

    @Test
    public void logOutAsVolunteer() {
        loggedIn("13577001011", "secret123", 2);
        EyeApplication eye = (EyeApplication) app;
        eye.pushManager.bindAccount("13577001011", null); // what initPush does for a saved helper
        // The tag set here must be gone after logout, as 486 checks.
        eye.pushManager.setTag("volunteer");
        FriendActivity home = Robolectric.buildActivity(FriendActivity.class).create().get();
        click(home, R.id.iv_settings);
        Activity setting = open(SettingActivity.class).get();
        click(setting, R.id.btn_logout);

        // Runs the work the logout posted to the main looper before the checks read its effects.
        shadowOf(Looper.getMainLooper()).idle();
        // Every saved key is cleared except the agreement flag, which survives logout.
        assertEquals(Map.of("user_agreement_agreed", true), prefs().getAll());
        assertEquals(BGService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(XGPushManager.getTags().contains("volunteer"));
        assertNull(XGPushManager.getAccount());
        assertEquals("退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Both the home screen and settings finish, so back from login cannot return to a
        // signed-out session.
        assertTrue(home.isFinishing() && setting.isFinishing());
    }

    @Test
    public void termAndGuidePagesLoadAndGoBack() {
        // Built without a character extra, which opening the terms link does not need.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.tv_register_to_term);
        Activity term = open(TermActivity.class).get();
        assertEquals("https://www.service.example/term_service.html",
                shadowOf((android.webkit.WebView) term.findViewById(R.id.wv_term)).getLastLoadedUrl());
        click(term, R.id.tv_term_back);
        assertTrue(term.isFinishing());

        FriendActivity home = Robolectric.buildActivity(FriendActivity.class).create().get();
        click(home, R.id.ll_friend_use_learn);
        Activity guide = open(UseLearningActivity.class).get();
        assertEquals("https://www.appserver.example/img/app-guide.png",
                shadowOf((android.webkit.WebView) guide.findViewById(R.id.wv_use_guide)).getLastLoadedUrl());
        click(guide, R.id.tv_use_learning_back);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdate() throws Exception {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.prl_setting_about);
        Activity about = open(AboutActivity.class).get();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        // Publishing code 1 without a file gives the up-to-date toast; code 2 with bytes at 524
        // makes the app download and start an install.
        backend.publish(1, "1.0", null);
        click(about, R.id.rl_item_about);
        awaitToast("已经是最新版本");

        byte[] apk = "PK apk 1.1".getBytes(StandardCharsets.UTF_8);
        backend.publish(2, "1.1", apk);
        click(about, R.id.rl_item_about);
        // A one-element array lets the lambda store the intent it polled, since lambdas can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        await(() -> (install[0] = started()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.valsato.live.FileProvider", install[0].getData().getAuthority());
        // Reading the URI through the content resolver shows that the FileProvider entry resolves
        // to exactly the bytes the backend served.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(install[0].getData())) {
            assertEquals(new String(apk, StandardCharsets.UTF_8), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        backend.publish(1, "1.0", null);
    }

    // ---- helpers ----

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; "local_data" is the file both the app and loggedIn write.
        return app.getSharedPreferences("local_data", 0);
    }

    private void loggedIn(String phone, String password, int character) {
        backend.addUser(phone, password, character, "用户");
        // A token issued by the backend for this phone, so the backend accepts the screens'
        // signed-in requests.
        PrefsUtil.put(app, "token", backend.token(phone));
        PrefsUtil.put(app, "character", character);
        PrefsUtil.put(app, "phone_no", phone);
        PrefsUtil.put(app, "nickname", "用户");
        PrefsUtil.put(app, "user_agreement_agreed", true);
    }

    /** The activity the app started last, past BaseActivity's permission requests. */
    private Intent started() {
        Intent intent;
        // Each read removes one intent from Robolectric's queue; the loop drops permission
        // requests and returns null once the queue is empty.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Opens the screen the app started last, which must be of this type. */
    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = started();
        // Fails with a clear class-name mismatch rather than building the wrong screen from
        // someone else's intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private Intent nextService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().startsWith("com.valsato.live"));
        return intent;
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(Fragment fragment, int id) {
        click(fragment.getView().findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    private static String item(Activity activity, int id) {
        // Each info row is a container, and its value sits in a tv_user_info_content child.
        return ((TextView) activity.findViewById(id).findViewById(R.id.tv_user_info_content)).getText().toString();
    }

    private static Fragment step(FragmentActivity activity, String tag) {
        // Null when the step was never added, so click or type on it then fails with a
        // NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean shown(FragmentActivity activity, String tag) {
        Fragment fragment = step(activity, tag);
        // False both for a step not added and for one added but hidden behind another.
        return fragment != null && fragment.isVisible();
    }

    private static void submit(LoginActivity login, String phone, String password, String toast) {
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        // Without this reset, a leftover toast with the same text as the expected one would
        // satisfy the wait at once.
        ShadowToast.reset();
        click(login, R.id.btn_login_submit);
        awaitToast(toast);
    }

    private static void verify(FindPwdActivity find, String code, String toast) {
        type(step(find, "fm2"), R.id.et_find_pwd_verification_code, code);
        ShadowToast.reset();
        click(step(find, "fm2"), R.id.btn_find_pwd_2_next);
        awaitToast(toast);
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The outbox text as the phone gets it: a 3GPP SMS-DELIVER PDU (UCS-2) in an SMS_RECEIVED broadcast. */
    private void deliverSms(String phone) {
        // UTF-16BE matches the UCS-2 byte order the PDU declares; the length byte at 639 keeps
        // only the low 8 bits, so the text has to stay short enough to fit.
        byte[] text = backend.lastSms(phone).getBytes(StandardCharsets.UTF_16BE);
        String sender = "106900";
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // The address length counts digits, 6 here, not bytes.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Packs two digits per byte with the first digit in the low nibble: 106900 becomes 0x01,
        // 0x96, 0x00; charAt(i + 1) needs an even number of digits.
        for (int i = 0; i < sender.length(); i += 2) {
            pdu.write((sender.charAt(i + 1) - '0') << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[]{0x42, 0x10, 0x10, 0, 0, 0, 0}); // 2024-01-01 00:00:00 +0
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][]{pdu.toByteArray()}).putExtra("format", "3gpp");
        // Idling the main looper after the ordered broadcast lets the receivers run before the
        // caller reads the filled-in field.
        app.sendOrderedBroadcast(sms, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
