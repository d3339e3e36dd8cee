/*
 * Screen for entering a phone number with an SMS code, either to complete a new account ("add") or
 * to change the number, selected by the "updtype" extra. Sending a code validates the number and
 * posts it. On success it records which number received the code and starts a 60-step countdown,
 * driven by a Timer that posts to a main-thread Handler. Submitting checks the form against that
 * record and posts the user id, number and code. On success the number is stored as the login
 * name, and the screen either opens the main screen or returns the number to its caller.
 */
package com.cyvanix.house.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.ui.uibase.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.StringUtils;

/**
 * 用于注册时完善手机号,或者修改手机号
 */
public class UserMobileActivity extends BaseActivity {

    @ViewInject(R.id.usermobile_title)
    TextView titleText;
    @ViewInject(R.id.usermobile_et_mobile)
    EditText mobileEdit;
    @ViewInject(R.id.rl_usermobile_yzmbutton)
    RelativeLayout sendCodeLayout;
    @ViewInject(R.id.usermobile_yzm)
    EditText codeEdit;
    @ViewInject(R.id.usermobile_yzmtxt)
    TextView sendCodeText;
    @ViewInject(R.id.usermobile_btnok)
    RelativeLayout submitLayout;
    @ViewInject(R.id.usermobile_rl)
    RelativeLayout addModeLayout;

    /**
     * userRole only chooses the result code in change mode; updateType "add" selects
     * complete-account mode, and any other value selects change mode.
     */
    private String userRole,updateType;
    /**
     * Cleared when a send starts, and set again on a failed send or when the countdown reaches
     * zero, so repeat taps are ignored in between.
     */
    boolean canSendCode = true;
    /**
     * Cleared when a submit starts and set again only on failure; on success the screen closes.
     */
    boolean canSubmit = true;
    private int countdown;
    private Timer timer;
    private boolean codeSent = false;//是否已发送了验证码
    /**
     * The number the last successful send went to. It is compared with the field at submit, so
     * editing the number after sending requires a new code.
     */
    private String sentMobile = "";

    @Override
    public void initViews() {
        setContentView(R.layout.activity_usermobile);
    }

    @Override
    public void initData() {
        userRole= getIntent().getStringExtra("userrole");
        updateType = getIntent().getStringExtra("updtype");
        // In add mode the usermobile_rl layout acts as the submit button and the usual one is
        // hidden; both ids share one click case.
        if(updateType.equals("add")){
            titleText.setText("完善手机号信息");
            mobileEdit.setHint("手机号");
            addModeLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.GONE);
        }else{
            titleText.setText("手机号修改");
            mobileEdit.setHint("新手机号");
            addModeLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
            goBack();
        }
        return false;
    }

    public void goBack(){
        // Leaving add mode wipes the stored account and opens the login screen before closing;
        // change mode just closes.
        if(updateType.equals("add")){
            clearUserInfo();
            startActivity(new Intent(this,LoginActivity.class));
        }
        closeActivity(this);
    }

    @Event({R.id.usermobile_back,  R.id.rl_usermobile_yzmbutton,R.id.usermobile_btnok,R.id.usermobile_rl})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.usermobile_back:
                goBack();
                break;
            case R.id.rl_usermobile_yzmbutton:
                if(canSendCode && checkNetworkAvailable()){
                    String mobile = mobileEdit.getText().toString().trim();
                    if(mobile == null || mobile.equals("") || mobile.trim().length() == 0 ){ showToast("手机号不能为空"); break;}
                    if(!StringUtils.isPhoneNumber(mobile)){ showToast("手机号码格式不对"); break;}
                    // In change mode the new number must differ from the stored login name.
                    if(updateType.equals("upd") && mobile.equals(SharedPreferencesMgr.getString(AppConfig.keyLoginName, ""))){
                        showToast("新手机号不能和当前手机号一致");
                        break;
                    }
                    // Cleared before the request so a second tap during it is ignored.
                    canSendCode=false;
                    sendVerificationCode();
                }
                break;
            case R.id.usermobile_btnok:
            case R.id.usermobile_rl:
                // The checks run left to right: the network check and the form toasts happen only
                // when no submit is already in flight.
                if(canSubmit && checkNetworkAvailable() && validateForm()){
                    canSubmit = false;
                    submitMobile();
                }
                break;
        }
    }

    // 判断表单填写是否正确
    private boolean validateForm() {
        // The checks run in order and only the first one that fails shows a toast. For example, a
        // valid number with an empty code shows the empty-code message without ever looking at
        // codeSent.
        boolean isSuccess = false;
        String mobile = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {showToast("手机号不能为空");}
        else if (!StringUtils.isPhoneNumber(mobile)) { showToast("手机号码格式不对"); }
        else if(updateType.equals("upd") && mobile.equals(SharedPreferencesMgr.getString(AppConfig.keyLoginName, ""))){
            showToast("新手机号不能和当前手机号一致");
        }
        else if (TextUtils.isEmpty(code)) { showToast("验证码不能为空"); }
        else if(!codeSent){ showToast("请先发送验证码");}
        else if(!mobile.equals(sentMobile)){ showToast("请输入接收到验证码的手机号或重新获取"); }
        else { isSuccess = true; }
        return isSuccess;
    }

    public void startCountdown(){
        sendCodeLayout.setBackgroundResource(R.drawable.register_false_yzm);
        // The count starts at 60 with one tick per second. The label shows 59 down to 0, and the
        // tick after 0 restores the button, about 61 seconds after the send.
        countdown=60;
        startTimer();
    }

    @SuppressLint("HandlerLeak")
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://正常倒计时
                    // At zero the timer is cancelled and sending is allowed again, with the
                    // button's look and text restored.
                    if (countdown == 0){
                        timer.cancel();
                        canSendCode = true;
                        sendCodeLayout.setBackgroundResource(R.drawable.login_login);
                        sendCodeText.setText("获取验证码");
                    } else {
                        countdown--;
                        sendCodeText.setText(countdown+"秒后再获得");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public void sendVerificationCode(){
        // Read when the request is built and captured for sentMobile, so later edits to the field
        // do not change which number is recorded.
        final String mobile = mobileEdit.getText().toString().trim();

        RequestParams params = new RequestParams("https://house-api.example:8080/estates/commons/verification/mobile");
        params.addParameter("mobile",mobile);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            JSONObject response;
            @Override
            public void onSuccess(String result) {
                response = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());

            }

            @Override
            public void onFinished() {
                // Null means the request failed or was cancelled; the send button is released so
                // the user can retry.
                if (response == null) {
                    showToast("服务器异常，发送失败");
                    canSendCode = true;
                    return;
                }
                if (response.getString("status").equals("1")) {//验证码由服务端核对
                    sentMobile=mobile;
                    showToast("已发送");
                    // The countdown and codeSent start only after the server accepts the send.
                    startCountdown();
                    codeSent=true;
                } else {
                    String msg = response.getString("message");
                    showToast(msg);
                    canSendCode = true;
                }
            }
        });

    }


    public void submitMobile(){
        // Captured once so the stored login name and the returned value match exactly what was
        // posted.
        final String mobile = mobileEdit.getText().toString().trim();

        RequestParams params = new RequestParams("https://house-api.example:8080/estates/accounts/info");
        params.addParameter("id",AppConfig.userId);
        params.addParameter("mobile",mobile);
        params.addParameter("verificationConde",codeEdit.getText().toString().trim());

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            JSONObject response;
            @Override
            public void onSuccess(String result) {
                Log.e("返回_",result);
                response = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());

            }

            @Override
            public void onFinished() {
                if (response == null) {
                    canSubmit=true;
                    showToast("服务器异常，操作失败");
                    return;
                }
                if (response.getString("status").equals("1")) {
                    // In both modes the new number becomes the stored login name before the mode
                    // branch.
                    SharedPreferencesMgr.setString(AppConfig.keyLoginName, mobile);
                    if(updateType.equals("add")){
                        openActivity(UserMobileActivity.this, MainActivity.class);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("backcon", mobile);
                        // Change mode returns 666 by default, or 555 when userRole is "member",
                        // with the number in "backcon".
                        int resCode = 666;
                        if(userRole.equals("member")){
                            resCode=555;
                        }
                        setResult(resCode, intent);
                    }
                    closeActivity(UserMobileActivity.this);
                }else {
                    String msg = response.getString("message");
                    showToast(msg);
                    canSubmit=true;
                }
            }
        });
    }
    /**
     * Blanks every stored account key, clears the login flag and the in-memory user id. Unlike
     * logout in the settings screen, it leaves AppConfig.logoutFlag untouched and does not close
     * the screen.
     */
    public void clearUserInfo(){
        SharedPreferencesMgr.setString(AppConfig.keyLoginName, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserPassword, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserName, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserId, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserName, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserImage, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserMerchants, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserSignature, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserKey, "");
        SharedPreferencesMgr.setBoolean(AppConfig.keyIsLogin, false);
        SharedPreferencesMgr.setString(AppConfig.keyUserId, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserName, "");
        AppConfig.userId = "";
    }

    private void startTimer() {
        // A daemon Timer runs its task on its own thread, so each tick posts a message to the
        // Handler, which updates the views on the main thread.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;  //表示主线程中用于接收子线程消息的代码
                countdownHandler.sendMessage(message);  //用于发送消息
            }
        }, 1000, 1000);  //1000ms后开始执行定时任务，之后每隔1000ms执行一次

    }
    @Override
    protected void onDestroy() {
        // Stops the ticks so the Handler is not posted to after the screen is destroyed.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        super.onDestroy();
    }

}
