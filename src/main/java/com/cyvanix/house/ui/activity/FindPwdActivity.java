/*
 * Resets a forgotten password, or changes it from the personal centre when the launching intent
 * passes type "1", after the phone is checked with an SMS code. Tapping the code button checks the
 * phone and posts it to the verification endpoint. On success the phone is saved in sentPhone,
 * codeSent is set, and a 60-second countdown driven by a Timer and the main-thread handler blocks
 * resending. Submitting checks every field against that saved phone, then PUTs the mobile,
 * password and code. The canSendCode and canSubmit flags block duplicate requests while one is in
 * flight, and are restored when a request fails or is rejected.
 */
package com.cyvanix.house.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.beans.common.SmsInfo;
import com.cyvanix.house.ui.uibase.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.JsonUtils;
import unnamed.SmsEventListener;
import unnamed.StringUtils;

/**
 * 找回/重置_密码
 * 
 */
public class FindPwdActivity extends BaseActivity implements Handler.Callback {
	@ViewInject(R.id.findpwd_title)
	TextView titleView;

	@ViewInject(R.id.register_username)
	EditText usernameEdit;
	@ViewInject(R.id.register_yzm)
	EditText yzmEdit;
	@ViewInject(R.id.register_yzmbutton)
	RelativeLayout yzmButton;
	@ViewInject(R.id.register_password)
	EditText passwordEdit;
	@ViewInject(R.id.register_passwords)
	EditText passwordsEdit;
	@ViewInject(R.id.register_yzmtxt)
	TextView yzmTextView;

	private int countdown;
	private Timer timer;

	/**
	 * Both flags are cleared before a request starts; for codes the countdown handler also
	 * re-enables sending once the seconds run out.
	 */
	boolean canSendCode = true;
	boolean canSubmit = true;
	private String pageType = "0"; // 类型 0 : 通过手机产看密码  1 : 在个入中心修改密码
	private boolean codeSent = false; 	// 验证码是否发送
	private String sentPhone = "";		// 发送手机

	@Override
	public void initViews() {
		setContentView(R.layout.activity_findpwd);
	}

	@Override
	public void initData() {
		// getStringExtra returns null when no type extra is passed, replacing the "0" default, so
		// every later check of pageType tests for null first.
		pageType = getIntent().getStringExtra("type"); // 获取类型 0 : 通过手机产看密码  1 : 在我的里修改信息页面
		if (pageType != null && pageType.equals("1")) { // 在个人中心修改密码
			titleView.setText("修改密码"); 
			usernameEdit.setText( SharedPreferencesMgr.getString( AppConfig.keyLoginName, "") );
			// In change mode the stored login name is locked in, so the code goes to the account's
			// own number.
			usernameEdit.setClickable(false);
			usernameEdit.setFocusable(false);
		}
	}

	@Override
	public void initListeners() {
		 
	}

	@Event({ R.id.findpwd_back, R.id.findpwd_rl, R.id.register_yzmbutton })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.findpwd_back: // 回退
			closeActivity(this);
			break;
		case R.id.findpwd_rl: // 提交
			// The conditions short-circuit in order, so the network check and the field checks,
			// with their toasts, run only when no submit is pending.
			if (canSubmit && checkNetworkAvailable() && validateInput()) {
				canSubmit = false;
				resetPassword();
			}
			break;
		case R.id.register_yzmbutton: // 获取验证码
			if (canSendCode && checkNetworkAvailable()) {
				String phone = usernameEdit.getText().toString().trim();
				if (phone == null || phone.equals("") || phone.trim().length() == 0) {
					showToast("手机号不能为空");
					break;
				}
				if (!StringUtils.isPhoneNumber(phone)) {
					showToast("手机号码格式不对");
					break;
				}
				// Cleared before the request so repeated taps cannot send a second code while one
				// is pending.
				canSendCode = false;
				sendCode();
			}
			break;
		default:
			break;
		}
	}

	// 验证输入信息
	private boolean validateInput() {
		String mobile = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		String passwordConfirm = passwordsEdit.getText().toString().trim();
		String yzm = yzmEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			showToast("手机号不能为空");
		} else if (!StringUtils.isPhoneNumber(mobile)) {
			showToast("手机号码格式不对");
		} else if (TextUtils.isEmpty(password)) {
			showToast("新密码不能为空");
		} else if (password.length() < 6 || password.length() > 16) {
			showToast("新密码需大于6位小于16位字符");
		} else if (TextUtils.isEmpty(passwordConfirm)) {
			showToast("确认密码不能为空");
		} else if (!password.equals(passwordConfirm)) {
			showToast("两次密码输入不一致");
		} else if (TextUtils.isEmpty(yzm)) {
			showToast("验证码不能为空");
		} else if (!codeSent) {
			showToast("请先发送验证码");
		} else if (!mobile.equals(sentPhone)) {		// 检验手机号
			showToast("请输入接收到验证码的手机号");
		} else {
			return true;
		}
		return false;
	}

	public void startCountdown() {
		yzmButton.setBackgroundResource(R.drawable.register_false_yzm);
		// The timer first fires after one second and then every second. The handler shows 59 down
		// to 0, and on the 61st tick, with countdown already 0, it cancels the timer and
		// re-enables sending.
		countdown = 60;
		startTimer();
	}

	public void sendCode() {
		final String phone = usernameEdit.getText().toString().trim();

		RequestParams params = new RequestParams("https://api.example:8080/estates/commons/verification/mobile");
		params.addParameter("mobile", phone);
		x.http().post(params, new CommonCallback<String>() {
			JSONObject result;

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("re__1Error打印___", ex.toString());
			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("re__2Cancelled打印___", cex.toString());
			}

			@Override
			public void onFinished() {
				// result stays null unless onSuccess parsed a reply, so errors and cancels land
				// here and free the button for another try.
				if (result == null) {
					showToast("服务器异常，发送失败");
					canSendCode = true;
				} else if (result.getString("status").equals("1")) {	// 验证码由服务端核对
					sentPhone = phone;
					showToast("已发送");
					startCountdown();
					codeSent = true;
				} else {
					String message = result.getString("message");
					showToast(message);
					canSendCode = true;
				}
			}

			@Override
			public void onSuccess(String obj) {
				result = (JSONObject) JSON.parse(obj);
			}
		});
	}

	public void resetPassword() {
		final String mobile = usernameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();
		// The typed code is sent as is; this activity never compares it with the SMS itself.
		RequestParams params = new RequestParams("https://api.example:8080/estates/accounts/finder");
		params.addParameter("mobile", mobile);
		params.addParameter("password", password);
		params.addParameter("verificationConde", yzmEdit.getText().toString().trim());


		x.http().request(HttpMethod.PUT, params, new CommonCallback<String>() {
			JSONObject result;

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("re__1Error打印___", ex.toString());
				canSubmit = true;
			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e("re__2Cancelled打印___", cex.toString());
				canSubmit = true;
			}

			@Override
			public void onFinished() {
				if (result == null) {
					// A null result means no reply was parsed; unlike sendCode no toast is shown
					// here, and only the submit button is freed.
					canSubmit = true;
				} else if (result.getString("status").equals("1")) {
					if (pageType != null && pageType.equals("1")){ // 在个人中心修改密码
						// 更新本地登录凭证
						SharedPreferencesMgr.setString(AppConfig.keyUserKey, JsonUtils.getJsonValue(result.getString("data"), "token"));
						showToast("修改密码成功");
					} else {
						showToast("新密码设置成功，请重新登录");
					}
					// canSubmit stays false here because the activity closes.
					closeActivity(FindPwdActivity.this);
				} else {
					String message = result.getString("message");
					showToast(message);
					canSubmit = true;
				}
			}

			@Override
			public void onSuccess(String obj) {
				Log.e("返回_", obj);
				result = (JSONObject) JSON.parse(obj);
			}
		});
	}

	/* 验证码倒计时 Handler */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		// The handler was created on the main thread, so timer ticks posted from the background
		// Timer thread can update views here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (countdown == 0) {
					// After cancelling, the button gets back the look that startCountdown
					// replaced.
					timer.cancel();
					canSendCode = true;
					yzmButton.setBackgroundResource(R.drawable.login_login);
					yzmTextView.setText("获取验证码");
				} else {
					countdown--;
					yzmTextView.setText(countdown + "秒后再获得");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void startTimer() {
		// A daemon Timer does not keep the process alive. The task only posts message 1, leaving
		// every view update to the handler.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from reaching a handler whose views belong to a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The cleanup call runs only if registerSmsCallback has run at least once.
		if (smsRegistered) {
			SMSSDK.a();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Registration happens whatever the request code or grant results are.
		registerSmsCallback();
	}

	private boolean smsRegistered = false;

	private void registerSmsCallback() {
		final Handler smsHandler = new Handler(this);
		SMSSDK.a(new SmsEventListener() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Each listener call is repacked as a Message (event in arg1, result in arg2,
				// payload in obj) and posted to smsHandler, which runs handleMessage below.
				Message msg = new Message();
				msg.arg1 = event;
				if (result == 0)
					msg.arg2 = 10086;
				else
					msg.arg2 = result;
				msg.obj = data;
				smsHandler.sendMessage(msg);
			}
		});
		smsRegistered = true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;

		// Only result -1 counts as done. Any other result frees the submit button and treats data
		// as a Throwable whose message is JSON parsed into SmsInfo for the toast text.
		if (result == -1) { // 完成
			if (event == 3) {
				// 提交验证码成功
				resetPassword();
			} else if (event == 2) { // 获取验证码
				showToast("发送成功，等待接收");
			}
		} else {
			canSubmit = true;
			String message = ((Throwable) data).getMessage();
			showToast(JsonUtils.parseObject(message, SmsInfo.class).getDetail());
		}
		// Returning false lets the Handler go on to its own handleMessage after this callback.
		return false;
	}

}
