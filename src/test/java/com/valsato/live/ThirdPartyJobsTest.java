/*
 * Exercises third-party login, account binding, the binding settings screen, real-name validation
 * and sharing from end to end. Each test seeds users in the backend and sets the account a social
 * platform will report through ShareSDK or AlipayAuth. It then opens screens with Robolectric,
 * clicks through them and checks the next started screen, toasts, PrefsUtil values and the
 * backend's records. Phone numbers come from a static counter, so users never collide between
 * tests. Clicks idle the main looper, while slower answers are awaited; started skips intents
 * without a component to find the real next screen.
 */
package com.valsato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.tencent.stat.StatService;
import com.valsato.live.account.AlipayAuth;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.remote.RemoteBlindActivity;
import com.valsato.live.view.BindThreePartItem;
import com.valsato.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/** QQ, WeChat and Alipay accounts, binding them, real-name validation and sharing. */
public class ThirdPartyJobsTest extends AppTestBase {
    /**
     * Shared by every test in the run and never reset, so each phone() call yields a new number.
     */
    private static int seq;

    @Test
    public void qqLoginGoesHomeAndUnboundWechatLoginOpensBinding() {
        // Character 3 lands on FriendActivity, and character 1 on RemoteBlindActivity, as the
        // alipay test shows.
        String phone = newUser(3);
        backend.bind(phone, "qq", "qq-" + phone);
        backend.bind(phone, "alipay", "ali-" + phone);
        // QQ reports the openid the backend bound to this user, so login succeeds and the three
        // flags mirror the bindings: qq and alipay set, wechat clear.
        ShareSDK.getPlatform("QQ").setAccount("qq-" + phone, "小李", "http://icon");
        Activity login = open(LoginActivity.class, null);
        click(login, R.id.iv_login_qq);
        assertEquals(FriendActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(3, PrefsUtil.getInt(app, "character"));
        assertEquals(phone, PrefsUtil.getString(app, "phone_no"));
        assertEquals(1, PrefsUtil.getInt(app, "three_part_platform_qq"));
        assertEquals(0, PrefsUtil.getInt(app, "three_part_platform_wechat"));
        assertEquals(1, PrefsUtil.getInt(app, "three_part_platform_alipay"));

        // This WeChat openid is bound to nobody, so login goes to the binding choice, carrying
        // platform weixin, the openid and the nickname as extras.
        ShareSDK.getPlatform("Wechat").setAccount("wx-new" + phone, "小王", "http://icon");
        login = open(LoginActivity.class, null);
        click(login, R.id.iv_login_wechat);
        Intent toBind = started(login);
        assertEquals("您未绑定第三方账号", ShadowToast.getTextOfLatestToast());
        assertEquals(BindSelectCharacterActivity.class.getName(), toBind.getComponent().getClassName());
        assertEquals("weixin", toBind.getStringExtra("three_part_platform"));
        assertEquals("wx-new" + phone, toBind.getStringExtra("three_part_user_id"));
        assertEquals("小王", toBind.getStringExtra("three_part_nickname"));
    }

    @Test
    public void qqClientMissingFailsTheLogin() {
        // No QQ account was set on the platform, so authorisation fails and no screen is started.
        Activity login = open(LoginActivity.class, null);
        click(login, R.id.iv_login_qq);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(login));
    }

    @Test
    public void newThirdPartyAccountBindsToAnExistingOneOrRegisters() {
        String phone = newUser(3);
        // Binding to an existing account: the openid becomes the user's weixin binding and the
        // stored character is the user's 3.
        Intent home = started(bindThroughSelection(R.id.bt_have_account, phone, "wx-" + phone));
        assertEquals(FriendActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("wx-" + phone, backend.user(phone).oauth.get("weixin"));
        assertEquals(3, PrefsUtil.getInt(app, "character"));

        String newPhone = phone();
        // The blind choice registers a new account with type 1 and the nickname taken from the
        // extras.
        home = started(bindThroughSelection(R.id.bt_blind, newPhone, "wx-" + newPhone));
        assertEquals(RemoteBlindActivity.class.getName(), home.getComponent().getClassName());
        BackendServer.User user = backend.user(newPhone);
        assertEquals(1, user.type);
        assertEquals("微信昵称", user.name);
        assertEquals("wx-" + newPhone, user.oauth.get("weixin"));
        assertEquals(1, PrefsUtil.getInt(app, "character"));
        assertEquals(1, PrefsUtil.getInt(app, "three_part_platform_wechat"));
    }

    @Test
    public void bindingAnAccountBoundToAnotherUserDoesNotLogIn() {
        String phone = newUser(3);
        String other = newUser(3);
        backend.bind(other, "weixin", "wx-" + other);
        // The openid already belongs to other, so the bind is refused and no token is saved.
        Activity bind = bindThroughSelection(R.id.bt_have_account, phone, "wx-" + other);
        await(() -> "该第三方账号无法绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextScreen(bind));
        assertEquals("", PrefsUtil.getString(app, "token"));
    }

    @Test
    public void registeringNeedsARequestedCodeACodeAndANickname() {
        String phone = phone();
        // Type 3 in the extras opens the bind screen directly, without the selection step.
        Activity bind = open(ThreePartBindActivity.class, bindExtras(3, "qq-" + phone));
        // The checks come in order: a code must have been requested, then entered, and then the
        // nickname must not be empty.
        click(bind, R.id.btn_three_part_bind_commit);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_three_part_bind_phone_number, phone);
        click(bind, R.id.btn_three_part_bind_send);
        await(() -> app.getString(R.string.ver_code_sended).equals(ShadowToast.getTextOfLatestToast()));
        click(bind, R.id.btn_three_part_bind_commit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks whichever of 000000 and 000001 differs from the sent code, so the entry is always
        // wrong.
        type(bind, R.id.et_three_part_bind_ver_code, "000000".equals(code(phone)) ? "000001" : "000000");
        type(bind, R.id.et_three_part_bind_username, "");
        click(bind, R.id.btn_three_part_bind_commit);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_three_part_bind_username, "小赵");
        click(bind, R.id.btn_three_part_bind_commit);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code creates no user and leaves the screen open.
        assertNull(backend.user(phone));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void alipayLoginGoesHome() {
        String phone = newUser(1);
        // Alipay login needs the backend binding, the ShareSDK account and an auth code the
        // backend issued for that openid.
        backend.bind(phone, "alipay", "ali-" + phone);
        ShareSDK.getPlatform(Alipay.NAME).setAccount("ali-" + phone, "小张", "http://icon");
        AlipayAuth.setAccount(backend.alipayAuthCode("ali-" + phone, "小张"));
        Activity login = open(LoginActivity.class, null);
        click(login, R.id.iv_login_alipay);
        assertEquals(RemoteBlindActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(phone, PrefsUtil.getString(app, "phone_no"));
        assertEquals(1, PrefsUtil.getInt(app, "three_part_platform_alipay"));
    }

    @Test
    public void alipayLoginFailsWithoutAlipayOrItsSignIn() {
        Activity login = open(LoginActivity.class, null);
        click(login, R.id.iv_login_alipay);
        // Each step sets one more piece and so fails later: first with nothing set, then with the
        // platform account but no auth code, then with a code the backend rejects.
        assertEquals("您未安装支付宝或者支付宝版本过旧", ShadowToast.getTextOfLatestToast());
        ShareSDK.getPlatform(Alipay.NAME).setAccount("ali-x", "小张", "http://icon");
        click(login, R.id.iv_login_alipay);
        await(() -> "授权失败!".equals(ShadowToast.getTextOfLatestToast()));
        AlipayAuth.setAccount("unknown-code");
        click(login, R.id.iv_login_alipay);
        await(() -> "授权码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextScreen(login));
    }

    @Test
    public void bindSettingsShowTheProfileAndBindAndUnbindEachPlatform() {
        String phone = newUser(3);
        backend.bind(phone, "weixin", "wx-" + phone);
        // The cached qq flag of 1 is overwritten from the server's bindings once the screen loads;
        // there qq is unbound and wechat bound.
        PrefsUtil.put(app, "token", backend.token(phone));
        PrefsUtil.put(app, "three_part_platform_qq", 1);
        Activity settings = open(ThreePartBindSettingActivity.class, null);
        await(() -> "解绑".equals(buttonText(settings, R.id.btpi_bind_three_part_wechat)));
        assertEquals("绑定", buttonText(settings, R.id.btpi_bind_three_part_qq));
        assertEquals(0, PrefsUtil.getInt(app, "three_part_platform_qq"));
        assertEquals(1, PrefsUtil.getInt(app, "three_part_platform_wechat"));
        ((BindThreePartItem) settings.findViewById(R.id.btpi_bind_three_part_qq)).setButtonBgColor(Color.RED);
        // Recolouring the qq row must leave the wechat row's button colour alone, so each row has
        // its own background.
        assertNotEquals(Color.RED, ((GradientDrawable) button(settings, R.id.btpi_bind_three_part_wechat)
                .getBackground()).getColor().getDefaultColor());

        ShareSDK.getPlatform("QQ").setAccount("qq-" + phone, "小李", "http://icon");
        // Binding qq takes the platform's account and stores it on the user.
        clickButton(settings, R.id.btpi_bind_three_part_qq);
        await(() -> "解绑".equals(buttonText(settings, R.id.btpi_bind_three_part_qq)));
        assertEquals("qq-" + phone, backend.user(phone).oauth.get("qq"));
        assertEquals(1, PrefsUtil.getInt(app, "three_part_platform_qq"));

        // Unbinding asks for confirmation first.
        clickButton(settings, R.id.btpi_bind_three_part_wechat);
        confirm("您是否确认要解绑微信?");
        await(() -> "绑定".equals(buttonText(settings, R.id.btpi_bind_three_part_wechat)));
        assertNull(backend.user(phone).oauth.get("weixin"));
        assertEquals(0, PrefsUtil.getInt(app, "three_part_platform_wechat"));

        // Alipay binding needs the package installed and an auth code.
        installAlipay();
        AlipayAuth.setAccount(backend.alipayAuthCode("ali-" + phone, "小李"));
        clickButton(settings, R.id.btpi_bind_three_part_alipay);
        await(() -> "解绑".equals(buttonText(settings, R.id.btpi_bind_three_part_alipay)));
        assertEquals("ali-" + phone, backend.user(phone).oauth.get("alipay"));
        clickButton(settings, R.id.btpi_bind_three_part_alipay);
        confirm("您是否确认要解绑支付宝?");
        await(() -> "绑定".equals(buttonText(settings, R.id.btpi_bind_three_part_alipay)));
        assertNull(backend.user(phone).oauth.get("alipay"));
        assertEquals(0, PrefsUtil.getInt(app, "three_part_platform_alipay"));
    }

    @Test
    public void bindSettingsKeepTheCacheOnErrorsAndRefuseAnotherUsersAccount() {
        String phone = newUser(1);
        String other = newUser(3);
        backend.bind(other, "qq", "qq-" + other);
        // An expired token makes the load fail with a re-login toast, and the cached wechat flag
        // still decides that row's text.
        PrefsUtil.put(app, "token", "expired");
        PrefsUtil.put(app, "three_part_platform_wechat", 1);
        Activity settings = open(ThreePartBindSettingActivity.class, null);
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解绑", buttonText(settings, R.id.btpi_bind_three_part_wechat));

        PrefsUtil.put(app, "token", backend.token(phone));
        PrefsUtil.put(app, "character", 1);
        Activity fresh = open(ThreePartBindSettingActivity.class, null);
        ShareSDK.getPlatform("QQ").setAccount("qq-" + other, "小李", "http://icon");
        fresh.findViewById(R.id.btpi_bind_three_part_qq).performClick(); // character 1: the whole row
        // other already owns this qq openid, so the bind is refused and both users' bindings stay
        // as they were.
        await(() -> "该第三方账号无法绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("绑定", buttonText(fresh, R.id.btpi_bind_three_part_qq));
        assertEquals("qq-" + other, backend.user(other).oauth.get("qq"));
        assertNull(backend.user(phone).oauth.get("qq"));
    }

    @Test
    public void realNameValidationChecksTheIdAndAlipayCertification() {
        String phone = newUser(1);
        PrefsUtil.put(app, "token", backend.token(phone));
        installAlipay();
        AlipayAuth.setAccount(backend.alipayAuthCode("ali-" + phone, "小张"));
        Activity validate = open(ValidateActivity.class, null);
        click(validate, R.id.btn_validate_1_next);
        // The lower-case x in the check digit is stored in upper case.
        type(validate, R.id.et_validate_id_card_no, "11010519491231002x");
        click(validate, R.id.btn_validate_2_next);
        // The await ends when the certified flag is saved locally; by then the backend holds the
        // ID and the certified mark.
        await(() -> PrefsUtil.getBoolean(app, "is_certified", false));
        assertEquals("11010519491231002X", backend.user(phone).idCard);
        assertTrue(backend.user(phone).certified);
        // The third step's button appears only after success.
        await(() -> validate.findViewById(R.id.btn_validate_3_next) != null);
        click(validate, R.id.btn_validate_3_next);
        assertTrue(validate.isFinishing());
    }

    @Test
    public void realNameValidationRefusesWithoutAlipayAWrongIdOrAnUncertifiedAccount() {
        String phone = newUser(1);
        PrefsUtil.put(app, "token", backend.token(phone));
        Activity validate = open(ValidateActivity.class, null);
        click(validate, R.id.btn_validate_1_next);
        // The checks run in order: Alipay must be installed, then the ID must be valid, and a
        // rejected ID is not stored.
        type(validate, R.id.et_validate_id_card_no, "110105194912310021");
        click(validate, R.id.btn_validate_2_next);
        assertEquals("您未安装支付宝!", ShadowToast.getTextOfLatestToast());
        installAlipay();
        click(validate, R.id.btn_validate_2_next);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertNull(backend.user(phone).idCard);

        // The false argument gives an account that is not certified, so validation stops before
        // the third step.
        AlipayAuth.setAccount(backend.alipayAuthCode("ali-" + phone, "小张", false));
        type(validate, R.id.et_validate_id_card_no, "11010519491231002X");
        click(validate, R.id.btn_validate_2_next);
        await(() -> "您还未实名认证，请先完成支付宝的实名认证!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefsUtil.getBoolean(app, "is_certified", false));
        assertNull(validate.findViewById(R.id.btn_validate_3_next));
    }

    @Test
    public void sharingFromTheShareScreenAndTheSettings() {
        // Character 1 hides the commit button and shares the blind user's text; a share finishes
        // the screen and logs the blind event.
        PrefsUtil.put(app, "character", 1);
        Activity share = open(ShareActivity.class, null);
        assertEquals(View.GONE, share.findViewById(R.id.btn_share_commit).getVisibility());
        click(share, R.id.prl_share_wechat);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        assertTrue(lastShareText("Wechat").startsWith("我是视障者"));
        assertEquals("ValsaTo_Blind_Shared", lastEvent());

        // Character 3 shares the volunteer text and logs the volunteer event.
        PrefsUtil.put(app, "character", 3);
        share = open(ShareActivity.class, null);
        click(share, R.id.prl_share_qq);
        assertTrue(share.isFinishing());
        assertTrue(lastShareText("QQ").startsWith("我在使用小艾亲友"));
        assertEquals("ValsaTo_Volunteer_Shared", lastEvent());

        Activity setting = open(SettingActivity.class, null);
        // The toast is reset before each row, so every row's own success toast is checked.
        for (int[] row : new int[][]{{R.id.prl_share_wechat}, {R.id.prl_share_qq}, {R.id.prl_share_weibo}}) {
            ShadowToast.reset();
            click(setting, row[0]);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        // The settings screen shares the same text on all three platforms, whatever the character.
        for (String platform : new String[]{"Wechat", "QQ", "SinaWeibo"}) {
            assertTrue(lastShareText(platform).startsWith("小艾亲友，爱与你同行"));
        }
    }

    @Test
    public void cancelledOrFailedSharesKeepTheShareScreen() {
        PrefsUtil.put(app, "character", 1);
        Activity share = open(ShareActivity.class, null);
        // A share answer of true with no error comes back as a cancel, and false with an exception
        // as a failure.
        ShareSDK.getPlatform("SinaWeibo").setShareAnswer(true, null);
        click(share, R.id.prl_share_weibo);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        ShareSDK.getPlatform("SinaWeibo").setShareAnswer(false, new RuntimeException("network down"));
        click(share, R.id.prl_share_weibo);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // Neither outcome finishes the screen or records a share event.
        assertFalse(share.isFinishing());
        assertTrue(StatService.getEvents().isEmpty());
    }

    // ---- helpers ----

    private static String phone() {
        // Eleven digits: 1395 plus the counter padded to seven, so the first call gives
        // 13950000001.
        return String.format("1395%07d", ++seq);
    }

    private static String newUser(int character) {
        String phone = phone();
        // Every user gets the same password and name; only phone and character differ.
        backend.addUser(phone, "pw123456", character, "小李");
        return phone;
    }

    private static String code(String phone) {
        // Strips every non-digit from the last SMS to get the code, so the message must hold no
        // other digits.
        return backend.lastSms(phone).replaceAll("\\D", "");
    }

    private static Intent bindExtras(int type, String openid) {
        // type selects the bind screen's mode; the platform is always weixin and the nickname is
        // fixed.
        return new Intent().putExtra("three_part_type", type).putExtra("three_part_platform", "weixin")
                .putExtra("three_part_user_id", openid).putExtra("three_part_nickname", "微信昵称");
    }

    /** Picks the choice on BindSelectCharacterActivity, then requests and enters the SMS code; the bind screen. */
    private Activity bindThroughSelection(int choice, String phone, String openid) {
        // -1 marks the selection step; the chosen button starts the bind screen once the dialog is
        // confirmed.
        Activity select = open(BindSelectCharacterActivity.class, bindExtras(-1, openid));
        click(select, choice);
        confirm(null);
        // The bind screen is built from the intent the selection started, since Robolectric does
        // not launch started activities itself.
        Activity bind = Robolectric.buildActivity(ThreePartBindActivity.class, started(select)).setup().get();
        type(bind, R.id.et_three_part_bind_phone_number, phone);
        click(bind, R.id.btn_three_part_bind_send);
        // Waits for the SMS before reading its code.
        await(() -> backend.lastSms(phone) != null);
        type(bind, R.id.et_three_part_bind_ver_code, code(phone));
        click(bind, R.id.btn_three_part_bind_commit);
        return bind;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        // The idle runs posted UI work; answers from the backend still need await.
        click(activity.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static Button button(Activity activity, int item) {
        // Each BindThreePartItem row holds its button under this id.
        return activity.findViewById(item).findViewById(R.id.tv_bind_three_part_content);
    }

    private static String buttonText(Activity activity, int item) {
        return button(activity, item).getText().toString();
    }

    private static void clickButton(Activity activity, int item) {
        button(activity, item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest MessageDialog (showing message, when given) with its positive button. */
    private static void confirm(String message) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A null message skips the text check.
        if (message != null) {
            assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_normal_dialog_msg)).getText().toString());
        }
        dialog.findViewById(R.id.btn_normal_dialog_btn1).performClick();
        // Idling lets the dialog's click handler finish before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started, past BaseActivity's permission requests; waits for it. */
    private static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        // The array lets the lambda hand out the intent it found, since a captured local must be
        // effectively final.
        await(() -> (next[0] = nextScreen(activity)) != null);
        return next[0];
    }

    private static Intent nextScreen(Activity activity) {
        Intent next;
        // Pops started intents until one names a component; null means the queue is empty.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        // A package installed under Alipay's package name makes the app treat Alipay as present,
        // as the validation tests show.
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(app.getPackageManager()).installPackage(alipay);
    }

    private static String lastShareText(String platform) {
        List<Platform.ShareParams> shares = ShareSDK.getPlatform(platform).getShares();
        // The newest share to a platform is last in its list; its text is read from the map form
        // of its parameters.
        return (String) shares.get(shares.size() - 1).toMap().get("text");
    }

    private static String lastEvent() {
        List<Map.Entry<String, Properties>> events = StatService.getEvents();
        // Returns the key of the newest event; the list must not be empty.
        return events.get(events.size() - 1).getKey();
    }
}
