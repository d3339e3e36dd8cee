/*
 * Registers an account from a username, password, phone and SMS verification code. The code button
 * checks the phone, locks itself through canSendCode and posts the phone. On success it records
 * that phone, marks the code sent and starts a countdown whose Timer ticks are posted to a
 * main-thread Handler. The register button runs validateInput, locks through canRegister and posts
 * all four fields; a missing or failed response unlocks it. onRequestPermissionsResult separately
 * registers an SMSSDK callback whose events reach handleMessage, which can also call register.
 */
package com.cyvanix.house.ui.activity;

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
import com.cyvanix.house.beans.common.SmsInfo;
import com.cyvanix.house.ui.uibase.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.SmsEventHandler;
import unnamed.JsonUtils;
import unnamed.StringUtils;

/**
 * Implements Handler.Callback so the handler built in registerSmsCallback delivers SDK events into
 * handleMessage.
 */
public class RegisterActivity extends BaseActivity implements Handler.Callback {

    @ViewInject(R.id.register_username)
    EditText usernameInput;
    @ViewInject(R.id.register_password)
    EditText passwordInput;
    @ViewInject(R.id.register_phone)
    EditText phoneInput;
    @ViewInject(R.id.register_yzm)
    EditText codeInput;
    @ViewInject(R.id.register_yzmbutton)//获取验证码按钮
            RelativeLayout codeButton;
    @ViewInject(R.id.register_yzmtxt)//获取验证码按钮文字
            TextView codeButtonText;
    /**
     * False from the moment a code request starts until that request fails or the countdown ends,
     * so repeated taps are ignored.
     */
    boolean canSendCode = true;
    /**
     * Cleared before register is called and set back when an attempt fails, so repeated taps on
     * the register button do not send duplicate requests while one is pending.
     */
    boolean canRegister = true;
    /**
     * Set only after the server accepts a code request; validateInput uses this and sentPhone to
     * refuse registration with any phone other than the one the code was sent to.
     */
    private boolean codeSent = false;    //验证码是否已发送
    private String sentPhone = "";       //验证码发送时对应的手机

    private Timer countdownTimer;  //获取验证码倒计时
    private int countdownSeconds;   //倒计时秒数
    /**
     * Created with the activity on the main thread, so Timer ticks posted here update the views on
     * the UI thread.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace from startCountdown: 60 ticks, one per second, step the text from 59
                    // down to 0, and the 61st tick finds 0, stops the timer, re-enables sending
                    // and restores the button.
                    if (countdownSeconds == 0) {
                        countdownTimer.cancel();
                        canSendCode = true;
                        codeButton.setBackgroundResource(R.drawable.login_login);
                        codeButtonText.setText("获取验证码");
                    } else {
                        countdownSeconds--;
                        codeButtonText.setText(countdownSeconds + "秒后再获得");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initViews() {
        setContentView(R.layout.activity_register);
    }


    @Override
    public void initData() {
        setStatusBarTransparent();
        // Lays the content out under the status bar and asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


    @Override
    public void initListeners() {

    }


    @Event({R.id.register_yzmbutton, R.id.register_tv_login, R.id.register_back, R.id.register_rl_reg})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.register_back:
            // Back and the login link both just close this screen.
            case R.id.register_tv_login: //登录
                closeActivity(this);
                break;
            case R.id.register_yzmbutton:  //发验证码
                // A locked button or no network ignores the tap without a message.
                if (!canSendCode || !checkNetworkAvailable()) {
                    break;
                }
                String phone = phoneInput.getText().toString().trim();
                // The phone is already trimmed, so whitespace-only input counts as empty here.
                if (phone == null || phone.equals("") || phone.trim().length() == 0) {
                    showToast("手机号不能为空");
                    break;
                }
                if (!StringUtils.isPhoneNumber(phone)) {
                    showToast("手机号码格式不对");
                    break;
                }

                // Locked before the request so a double tap cannot send two codes;
                // sendVerificationCode unlocks it only on failure.
                canSendCode = false;
                //真正注册获得验证码的方法放在这里
                sendVerificationCode();
                break;
            case R.id.register_rl_reg: //注册
                if (!canRegister || !checkNetworkAvailable()) {
                    break;
                }
                if (!validateInput()) {
                    break;
                }
                // Locked before the request; register's callback unlocks it when the attempt
                // fails.
                canRegister = false;
                register();
                break;
        }
    }

    /**
     * 注册前验证输入
     */
    private boolean validateInput() {
        // Checks run in a fixed order and stop at the first failure with its toast; the code is
        // checked only for presence, not correctness.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String verificationCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast("用户名不能为空");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return false;
        }
        // Accepts trimmed lengths from 6 to 16 inclusive: a 6-character password passes, while 5
        // or 17 characters fail.
        if (!(password.length() >= 6 && password.length() <= 16)) {
            showToast("密码需大于6位小于16位字符");
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空");
            return false;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast("手机号码格式不对");
            return false;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            showToast("验证码不能为空");
            return false;
        }
        // Changing the number after a code was sent blocks registration until the phone again
        // matches sentPhone.
        if (!codeSent) {
            showToast("请先发送验证码");
            return false;
        }
        if (!phone.equals(sentPhone)) {
            showToast("请输入接收到验证码的手机号");
            return false;
        }
        return true;
    }

    /**
     * 发送验证码后重新获取验证码的倒计时，60s
     */
    public void startCountdown() {
        codeButton.setBackgroundResource(R.drawable.register_false_yzm);
        // Start value for the handler's countdown, which keeps the button locked for about 61
        // seconds as traced in the handler.
        countdownSeconds = 60;
        scheduleCountdown();
    }

    /**
     * 手机注册并且在服务器用户注册成功
     */
    public void register() {
        // Fields are reread from the inputs, so the values sent are those on screen when register
        // runs, whether it was called from the button or from handleMessage.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/accounts/register");
        params.addParameter("username", username);
        params.addParameter("password", password);
        params.addParameter("mobile", phone);
        params.addParameter("verificationConde", codeInput.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                // A null json means the request errored or was cancelled; only the button is
                // unlocked, with no toast.
                if (json == null) {
                    canRegister = true;
                } else if (json.getString("status").equals("1")) {
                    // On success the screen is closed and the toast follows; canRegister is left
                    // false.
                    closeActivity(RegisterActivity.this);
                    showToast("注册成功，请登录");
                } else {
                    //失败
                    String message = json.getString("message");
                    showToast(message);
                    canRegister = true;
                }
            }
        });
    }

    /**
     * 真正注册获得验证码的方法
     */
    public void sendVerificationCode() {
        // Final so the callback records the number this request was sent for, even if the input
        // changes before the response arrives.
        final String phone = phoneInput.getText().toString().trim();
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/commons/verification/mobile");
        params.addParameter("mobile", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;

            @Override
            public void onSuccess(String result) {
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                if (json == null) {
                    showToast("服务器异常，发送失败");
                    canSendCode = true;
                } else if (json.getString("status").equals("1")) { //验证码由服务端核对
                    // sentPhone and codeSent are set only here, after the server accepts the
                    // request.
                    sentPhone = phone;
                    showToast("已发送");
                    // On this path the countdown, not the response, is what later unlocks
                    // canSendCode.
                    startCountdown();
                    codeSent = true;
                } else {
                    //失败
                    String message = json.getString("message");
                    showToast(message);
                    canSendCode = true;
                }
            }
        });
    }


    /**
     * 倒计时
     */
    private void scheduleCountdown() {
        // Daemon timer with the first tick after 1 s and then one every 1 s; the task only posts a
        // message, leaving view changes to the main-thread handler.
        countdownTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        countdownTimer.schedule(task, 1000, 1000);      // 给定的时间间隔
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so none are posted to a destroyed screen.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // SMSSDK.a() is called only when registerSmsCallback has run.
        if (smsSdkRegistered){
            SMSSDK.a();
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the request code or grant results are, the SMS callback is registered.
        registerSmsCallback();
    }

    private boolean smsSdkRegistered = false;

    /**
     * Bridges the SDK callback into handleMessage through a Handler bound to this activity as its
     * Handler.Callback.
     */
    private void registerSmsCallback() {
        final Handler callbackHandler = new Handler(this);
        SMSSDK.a(new SmsEventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                // Event goes in arg1 and result in arg2, except that a result of 0 is posted as
                // 10086; handleMessage tests only for -1, so either way it lands in the failure
                // branch.
                if (result == 0) {
                    msg.arg2 = 10086;
                } else {
                    msg.arg2 = result;
                }
                msg.obj = data;
                callbackHandler.sendMessage(msg);
            }
        });
        smsSdkRegistered = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        // Only a result of -1 takes this branch; there event 3 calls register, event 2 shows a
        // toast, and other events do nothing.
        if (result == -1) { //回调完成
            if (event == 3) { //提交验证码
                register();
            } else if (event == 2) { //获取验证码
                showToast("发送成功，等待接收");
            }
        } else {
            // Any other result unlocks registration and expects data to be a Throwable whose
            // message is JSON with a detail field to show.
            canRegister = true;
            Throwable throwable = (Throwable) data;
            SmsInfo smsInfo = JsonUtils.parseObject(throwable.getMessage(), SmsInfo.class);
            showToast(smsInfo.getDetail());
        }
        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }

}
