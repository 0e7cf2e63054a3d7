/*
 * Completes a third-party sign-in by tying the platform account to a phone number verified by SMS
 * code. The intent extras set the mode. A three_part_type of 0 logs in to an existing account by
 * code and then binds the platform openid to it. Any other value registers a new account of that
 * type, using the nickname passed from the platform. Requesting a code records the phone number
 * and starts a 60-second resend countdown, and committing requires the phone field to still match
 * that recorded number. On success, the returned session data is written to preferences and the
 * user is sent to the screen for their role.
 */
package com.valsato.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ServiceController;
import com.valsato.live.account.SmsAuth;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.bean.Login;
import com.valsato.live.remote.RemoteBlindActivity;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * class for binding third platform function
 *
 */
@ContentView(R.layout.activity_three_part_bind)
public class ThreePartBindActivity extends BaseActivity{
	
	@ViewInject(R.id.pll_three_part_nickname)
	private PercentLinearLayout nicknameLayout;
	@ViewInject(R.id.et_three_part_bind_username)
	private EditText usernameEdit;
	@ViewInject(R.id.et_three_part_bind_phone_number)
	private EditText phoneEdit;
	@ViewInject(R.id.et_three_part_bind_ver_code)
	private EditText codeEdit;
	@ViewInject(R.id.btn_three_part_bind_send)
	private Button sendButton;
	@ViewInject(R.id.btn_three_part_bind_commit)
	private Button commitButton;
	
	private String platform;
	/**
	 * The number the last code was requested for. commitClick compares the phone field against it,
	 * and it stays null until a code is requested.
	 */
	private String phone;
	private String openId;
	private Context context;
	private int userType;
	/**
	 * True from a code request until the countdown ends. It blocks further requests so that a
	 * second timer is never started.
	 */
	private boolean codeRequesting = false;
	/**
	 * Seconds left before another code may be requested. The timer task and the SMS callbacks
	 * share it, and the callbacks set it to 0 to end the countdown early.
	 */
	private int countdown = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The extras are dereferenced without a null check. The screen must be started with
		// three_part_type, three_part_user_id and three_part_platform, plus three_part_nickname
		// when registering.
		Bundle bundle = getIntent().getExtras();
		userType = bundle.getInt("three_part_type");
		// Mode 0 hides and clears the nickname row, and commitClick takes the login branch before
		// checkNickname is ever reached.
		if(userType == 0){
			nicknameLayout.setVisibility(View.GONE);
			usernameEdit.setText("");
			commitButton.setText("确认登录");
		}else{
			nicknameLayout.setVisibility(View.VISIBLE);
			usernameEdit.setText(bundle.getString("three_part_nickname"));
			commitButton.setText("确认注册");
		}
		openId = bundle.getString("three_part_user_id");
		platform = bundle.getString("three_part_platform");
	}
	
	@Event(R.id.btn_three_part_bind_send)
	private void requestCode(View v){
		String input = phoneEdit.getText().toString().trim();
		// An invalid number only shows a toast. A valid number is ignored while a countdown is
		// running.
		if (SmsAuth.isValidPhone(input)) {
			if(!codeRequesting){
				phone = input;
				codeRequesting = true;
				// SMS type 1 is sent in login mode and type 2 in registration mode.
				if(userType == 0)
					SmsAuth.sendCodeByType(phone, 1, new CodeCallback());
				else
					SmsAuth.sendCodeByType(phone, 2, new CodeCallback());
			}
		} else {
			ToastUtil.showToast(getResources().getString(R.string.error_phone_number_wrong));
		}
	}
	
	@Event(R.id.btn_three_part_bind_commit)
	private void commitClick(final View view){
		view.setClickable(false);
		String username = usernameEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		String inputPhone = phoneEdit.getText().toString().trim();
		// If no code was requested, phone is null and equals returns false. Editing the number
		// after requesting a code also lands in the else branch, which forces a fresh code for the
		// new number.
		if(inputPhone.equals(phone)){
			if("".equals(code)){
				ToastUtil.showToast("请输入验证码");
				view.setClickable(true);
			}else if(userType == 0){
				loginWithCode(view, code);
			}else if(checkNickname(username)){
				registerOauth(view, username, code);
			}else{
				view.setClickable(true);
			}
		}else{
			ToastUtil.showToast("请先获取验证码");
			view.setClickable(true);
		}
	}
	
	/**
	 * Two chained requests. The code login returns a token, which then authorizes the bind call.
	 * Preferences are written only after both succeed, so a failed bind leaves no stored session.
	 */
	private void loginWithCode(final View view, String code) {
		RequestParams params = RequestFactory.createParams("https://www.service.example/msg/mobileLogin");
		params.addParameter("phone", phone);
		params.addParameter("code", code);
		
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				final Login login = JSON.parseObject(s, Login.class);
				if (login.getErr() != null) {
					ToastUtil.showToast(login.getErr());
				} else {
					RequestParams params = RequestFactory.createParams("https://www.service.example/api/oauth/bind");
					params.addParameter("token", login.getToken());
					params.addParameter("oauth_type", platform);
					params.addParameter("openid", openId);
					// A reply with "err" (e.g. the account is bound to another user) is shown and
					// nothing is stored.
					x.http().post(params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String s) {
							view.setClickable(true);
							String err = JSON.parseObject(s, Login.class).getErr();
							if (err != null) {
								ToastUtil.showToast(err);
								return;
							}
							PrefsUtil.put(context, "token", login.getToken());
							PrefsUtil.put(context, "nickname", login.getName());
							// The role comes from the server reply here, not from userType,
							// because the existing account already has one.
							int character = login.getType();
							PrefsUtil.put(context, "character", character);
							PrefsUtil.put(context, "phone_no", phone);
							PrefsUtil.put(context, "is_certified", login.isCertified());
							PrefsUtil.put(context, "three_part_platform_qq", login.getQq());
							PrefsUtil.put(context, "three_part_platform_wechat", login.getWeixin());
							PrefsUtil.put(context, "three_part_platform_alipay", login.getAlipay());
							ToastUtil.showToast("登录成功");
							
							ServiceController serviceCtlr = new ServiceController(context);
							Intent intent = new Intent();

							// Roles 2 and 3 both open FriendActivity and start the background
							// service, while role 1 opens RemoteBlindActivity without it. Any
							// other value leaves the intent with no target, so resolveActivity
							// returns null and this screen stays open.
							switch (character) {
								case 1:
									intent.setClass(context, RemoteBlindActivity.class);
									break;

								case 2:
									intent.setClass(context, FriendActivity.class);
									serviceCtlr.startService();
									break;

								case 3:
									intent.setClass(context, FriendActivity.class);
									serviceCtlr.startService();
									break;

								default:
									break;
							}
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivity(intent);
								finish();
							}
						}
						
						@Override
						public void onError(Throwable throwable, boolean b) {
							view.setClickable(true);
						}
						
						@Override
						public void onCancelled(CancelledException e) {
							view.setClickable(true);
						}
						
						@Override
						public void onFinished() {
							view.setClickable(true);
						}
					});
				}
			}
			
			// A failed login request only re-enables the button and shows no message, unlike
			// registerOauth, which reports the error.
			@Override
			public void onError(Throwable throwable, boolean b) {
				view.setClickable(true);
			}
			
			@Override
			public void onCancelled(CancelledException e) {
				view.setClickable(true);
			}
			
			@Override
			public void onFinished() {
				view.setClickable(true);
			}
		});
	}
	
	/**
	 * Registration uses userType itself as the new account's role and sends the platform identity
	 * in the same request, so no separate bind step follows.
	 */
	private void registerOauth(final View view, String username, String code){
		RequestParams params = RequestFactory.createParams("https://www.service.example/oauth/register");
		params.addParameter("name", username);
		params.addParameter("user_type", userType);
		params.addParameter("phone", phone);
		params.addParameter("code", code);
		params.addParameter("oauth_type", platform);
		params.addParameter("openid", openId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				view.setClickable(true);
				final Login login = JSON.parseObject(s, Login.class);
				if (login.getErr() != null) {
					ToastUtil.showToast(login.getErr());
				} else {
					PrefsUtil.put(context, "token", login.getToken());
					PrefsUtil.put(context, "nickname", login.getName());
					PrefsUtil.put(context, "character", login.getType());
					PrefsUtil.put(context, "phone_no", phone);
					
					PrefsUtil.put(context, "three_part_platform_qq", login.getQq());
					PrefsUtil.put(context, "three_part_platform_wechat", login.getWeixin());
					PrefsUtil.put(context, "three_part_platform_alipay", login.getAlipay());
					ToastUtil.showToast("登录成功");
					ServiceController serviceCtlr = new ServiceController(context);
					
					Intent intent = new Intent();
					// Here the switch is on the locally chosen userType. Values outside 1 to 3
					// leave the intent with no target, exactly as in loginWithCode.
					switch(userType){
                        case 1:
                            intent.setClass(context, RemoteBlindActivity.class);
                            break;

                        case 2:
                            intent.setClass(context, FriendActivity.class);
                            serviceCtlr.startService();
                            break;

                        case 3:
                            intent.setClass(context, FriendActivity.class);
                            serviceCtlr.startService();
                            break;

                        default:
                            break;
                    }
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        finish();
                    }
				}
			}
			
			@Override
			public void onError(Throwable throwable, boolean b) {
				ToastUtil.showError(throwable);
				view.setClickable(true);
			}
			
			@Override
			public void onCancelled(CancelledException e) {
				view.setClickable(true);
			}
			
			@Override
			public void onFinished() {
				view.setClickable(true);
			}
		});
	}
	
	@Event(R.id.btn_three_part_term)
	private void toTerm(View view){
		startActivity(new Intent(this, TermActivity.class));
	}
	
	/**
	 * Only emptiness is checked. commitClick has already trimmed the value, so a nickname of only
	 * spaces is rejected too.
	 */
	private boolean checkNickname(String nickname){
		if("".equals(nickname)){
			ToastUtil.showToast("昵称不能为空");
			return false;
		}
		return true;
	}

	@Override
	protected void enableReceiver() {
		
	}
	
	/**
	 * Drives the resend countdown. A timer ticks every second and posts each tick to the UI
	 * thread. Starting from 60, each tick shows the current value and then decrements it, so the
	 * button reads 60s down to 1s. The tick that finds 0 cancels the timer, restores the button
	 * text, resets countdown to 60 and clears codeRequesting, about 60 seconds after the request.
	 */
	private class CodeCallback implements SmsAuth.SmsCodeCallback{
		
		@Override
		public void onResult(boolean success) {
			// The countdown starts whatever value success carries. The failure paths below end it
			// early instead.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (countdown > 0) {
								sendButton.setText(String.format("%ds后重新发送", countdown));
								countdown--;
							} else if(countdown == 0) {
								timer.cancel();
								countdown = 60;
								sendButton.setText(getResources().getString(R.string.regist_send));
								codeRequesting = false;
							}
						}
					});
				}
			}, 0, 1000);
		}

		@Override
		public void onMessage(String msg) {
			// Setting countdown to 0 makes the next tick end the countdown and allow a new
			// request, so a failed send does not lock the button for the full minute.
			countdown = 0;
		}

		@Override
		public void onError(Throwable throwable) {
			countdown = 0;
		}
	}

}
