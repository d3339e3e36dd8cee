/*
 * Signs a user in either with a mobile number and password or through a QQ or WeChat account, then
 * records the session and opens the main screen. A password login runs from the click handler
 * through checkInput to requestLogin. A platform login runs from the click handler through
 * startPlatformLogin to onComplete, then as a Message to handleMessage and on to
 * requestOtherLogin. Both requests treat a JSON reply with status "1" as success: they copy the
 * user fields in data into SharedPreferencesMgr, set AppConfig.userId and the application's user
 * role, then close this screen. platformType and platformName are set by a click and read later by
 * the callbacks and the request.
 */
package com.cyvanix.house.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.JsonUtils;
import unnamed.StringUtils;

/**
 * Serves as the Handler.Callback that receives the platform user id message, and as the
 * PlatformActionListener for the chosen platform's authorization result.
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
    @ViewInject(R.id.login_username)
    EditText usernameInput;
    @ViewInject(R.id.login_password)
    EditText passwordInput;
    /**
     * Blocks a second password login while one is pending. It is cleared just before requestLogin
     * runs and set back to true when the reply is missing or its status is not "1". A successful
     * login closes the screen instead.
     */
    boolean canSubmit = true;

    /**
     * Holds the platform key used for ShareSDK.getPlatform and for the type parameter of the
     * third-party request. platformName holds the display name used in toasts. Both start empty
     * and are set together by the QQ and WeChat clicks before startPlatformLogin runs.
     */
    private String platformType = "";
    private String platformName = "";

    @Override
    public void initViews() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initData() {
        setStatusBarTransparent();
        //沉浸式布局，浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //6.0请求权限
        checkAndRequestPermissions();
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears both fields each time the screen comes back to the foreground, so text typed
        // before leaving is not shown again.
        usernameInput.setText("");
        passwordInput.setText("");
    }

    @Event({R.id.login_rl_login, R.id.login_tv_register, R.id.login_tv_findpwd
            , R.id.login_qq, R.id.login_wx})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.login_rl_login:
                // The keyboard is hidden on every login tap, before any check, so a rejected tap
                // still dismisses it.
                hideKeyboard(this, findViewById(R.id.login_rl_login));
                // Three checks must pass in this order: no request already pending, a network
                // available, and both fields non-empty. Only then is canSubmit cleared and the
                // request sent.
                if (canSubmit) {
                    if (checkNetworkAvailable()) {
                        if (checkInput()) {
                            canSubmit = false;
                            requestLogin();
                        }
                    }
                }
                break;
            case R.id.login_tv_register:
                openActivity(LoginActivity.this, RegisterActivity.class);
                break;
            case R.id.login_tv_findpwd:
                if (checkNetworkAvailable()) {
                    openActivity(LoginActivity.this, FindPwdActivity.class);
                }
                break;
            case R.id.login_qq:
                // Each platform button sets the type key and the display name first, because
                // startPlatformLogin and the later callbacks read them from fields rather than
                // from parameters.
                platformType = AppConfig.qqLoginType;
                platformName = "QQ";
                startPlatformLogin();
                break;
            case R.id.login_wx:
                platformType = AppConfig.wechatLoginType;
                platformName = "微信";
                startPlatformLogin();
                break;
        }
    }

    /**
     * Checks the trimmed phone number first, then the trimmed password, and shows a toast for the
     * first empty one. A field holding only spaces counts as empty. Returns true only when both
     * are non-empty.
     */
    private boolean checkInput() {
        boolean result = false;
        String number = usernameInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            showToast("手机号不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            showToast("密码不能为空");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 登录网络请求
     */
    public void requestLogin() {
        // Reads the fields again rather than taking them from checkInput. mobile is final so the
        // callback can store it as the login name.
        final String mobile = usernameInput.getText().toString().trim();
        final String pwd = passwordInput.getText().toString().trim();
        RequestParams request = new RequestParams("https://api.example:8080/estates/accounts/login");
        request.addParameter("mobile", mobile);
        request.addParameter("password", pwd);
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            // Holds the parsed reply. It stays null unless onSuccess ran, so onFinished reads null
            // as a failed or cancelled request.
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                // Restores canSubmit so another tap can retry.
                if (json == null) {
                    canSubmit = true;
                    showToast("服务端错误，请重试");
                } else if (json.getString("status").equals("1")) {
                    // data is read as a JSON string, and each user field is pulled from it by key.
                    // signature and user_image are stored as empty text when null.
                    String detail = json.getString("data");
                    String userId = JsonUtils.getJsonValue(detail, "id");
                    String storestatus = JsonUtils.getJsonValue(detail, "merchants");
                    String bossstatus = JsonUtils.getJsonValue(detail, "boss");
                    String memberstatus = JsonUtils.getJsonValue(detail, "members");
                    String userName = JsonUtils.getJsonValue(detail, "username");
                    String userIntroduce = JsonUtils.getJsonValue(detail, "signature");
                    String userIcon = JsonUtils.getJsonValue(detail, "user_image");

                    SharedPreferencesMgr.setString(AppConfig.keyUserId, userId);
                    SharedPreferencesMgr.setString(AppConfig.keyLoginName, mobile);
                    // The stored password is set to empty text and both third-party fields are
                    // cleared, so the session does not carry values from an earlier platform
                    // login.
                    SharedPreferencesMgr.setString(AppConfig.keyUserPassword, "");
                    SharedPreferencesMgr.setString(AppConfig.keyUserKey, JsonUtils.getJsonValue(detail, "token"));
                    SharedPreferencesMgr.setString(AppConfig.keyUserName, userName);
                    SharedPreferencesMgr.setString(AppConfig.keyUserSignature, userIntroduce == null ? "" : userIntroduce);
                    SharedPreferencesMgr.setString(AppConfig.keyUserImage, userIcon == null ? "" : userIcon);
                    SharedPreferencesMgr.setString(AppConfig.keyUserMerchants, storestatus);
                    SharedPreferencesMgr.setString(AppConfig.keyUserBoss, bossstatus);
                    SharedPreferencesMgr.setString(AppConfig.keyUserMembers, memberstatus);
                    SharedPreferencesMgr.setBoolean(AppConfig.keyIsLogin, true);
                    SharedPreferencesMgr.setString(AppConfig.keyLoginOtherType, "");
                    SharedPreferencesMgr.setString(AppConfig.keyLoginOtherValue, "");

                    // The role is picked by priority: merchants "1" gives 2, otherwise boss "1"
                    // gives 1, otherwise 0. For example, merchants "0" with boss "1" gives role 1,
                    // and merchants "1" wins even when boss is also "1".
                    if (storestatus.equals("1")) {
                        MyApplication.getInstance().setUserRole(2);
                    } else if (bossstatus.equals("1")) {
                        MyApplication.getInstance().setUserRole(1);
                    } else {
                        MyApplication.getInstance().setUserRole(0);
                    }
                    AppConfig.userId = userId;

                    // The screen closes after a successful login, so canSubmit is not restored on
                    // this path.
                    openActivity(LoginActivity.this, MainActivity.class);
                    closeActivity(LoginActivity.this);
                    showToast("登录成功");
                } else {
                    // For any status other than "1", the server's message is shown as it is and
                    // canSubmit is restored.
                    String errorM = json.getString("message");
                    showToast(errorM);

                    canSubmit = true;
                }
            }
        });
    }

    /**
     * 第三方登录的网络请求
     *
     * @param UserId   第三方用户id
     * @param UserIcon 第三方用户图标
     */
    public void requestOtherLogin(final String UserId, String UserIcon) {
        // Sends the platform type set by the click, together with the platform's user id and icon.
        // Unlike requestLogin, this method never touches canSubmit.
        RequestParams request = new RequestParams("https://api.example:8080/estates/accounts/login_other");
        request.addParameter("type", platformType);
        request.addParameter("UserId", UserId);
        request.addParameter("UserIcon", UserIcon);
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                // A missing reply only shows a toast; this path set no flag, so nothing needs
                // resetting.
                if (json == null) {
                    showToast("服务端处理错误，请重试");
                } else if (json.getString("status").equals("1")) {
                    String detail = json.getString("data");
                    String userId = JsonUtils.getJsonValue(detail, "id");
                    String storestatus = JsonUtils.getJsonValue(detail, "merchants");
                    String bossstatus = JsonUtils.getJsonValue(detail, "boss");
                    String memberstatus = JsonUtils.getJsonValue(detail, "members");
                    String userName = JsonUtils.getJsonValue(detail, "username");
                    String userIntroduce = JsonUtils.getJsonValue(detail, "signature");
                    String userIcon = JsonUtils.getJsonValue(detail, "user_image");
                    // mobile is read here because it decides where the user goes after login.
                    String userPhone = JsonUtils.getJsonValue(detail, "mobile");

                    SharedPreferencesMgr.setString(AppConfig.keyUserId, userId);
                    // An absent mobile is stored as empty text for the login name.
                    SharedPreferencesMgr.setString(AppConfig.keyLoginName, userPhone == null ? "" : userPhone);
                    SharedPreferencesMgr.setString(AppConfig.keyUserPassword, "");
                    SharedPreferencesMgr.setString(AppConfig.keyUserName, userName);
                    SharedPreferencesMgr.setString(AppConfig.keyUserSignature, userIntroduce == null ? "" : userIntroduce);
                    SharedPreferencesMgr.setString(AppConfig.keyUserImage, userIcon == null ? "" : userIcon);
                    SharedPreferencesMgr.setString(AppConfig.keyUserMerchants, storestatus);
                    SharedPreferencesMgr.setString(AppConfig.keyUserBoss, bossstatus);
                    SharedPreferencesMgr.setString(AppConfig.keyUserMembers, memberstatus);
                    SharedPreferencesMgr.setBoolean(AppConfig.keyIsLogin, true);
                    // Records the platform type and the platform user id, so the stored session
                    // names the third-party account it came from.
                    SharedPreferencesMgr.setString(AppConfig.keyLoginOtherType, platformType);
                    SharedPreferencesMgr.setString(AppConfig.keyLoginOtherValue, UserId);

                    // Uses the same role priority as requestLogin.
                    if (storestatus.equals("1")) {
                        MyApplication.getInstance().setUserRole(2);
                    } else if (bossstatus.equals("1")) {
                        MyApplication.getInstance().setUserRole(1);
                    } else {
                        MyApplication.getInstance().setUserRole(0);
                    }
                    AppConfig.userId = userId;

                    // Without a phone number, the user is sent to UserMobileActivity to add one,
                    // with userrole "store" when merchants is "1" and "member" otherwise, and
                    // updtype "add". With a number, the flow ends as in requestLogin.
                    if (StringUtils.isEmpty(userPhone)) {
                        showToast("登录成功，请完善信息后进入首页");
                        Intent intent = new Intent(LoginActivity.this, UserMobileActivity.class);
                        intent.putExtra("userrole", storestatus.equals("1") ? "store" : "member");
                        intent.putExtra("updtype", "add");
                        startActivity(intent);
                        closeActivity(LoginActivity.this);
                    } else {
                        openActivity(LoginActivity.this, MainActivity.class);
                        closeActivity(LoginActivity.this);
                        showToast("登录成功");
                    }
                } else {
                    String errorM = json.getString("message");
                    showToast(errorM);
                }
            }
        });
    }

    /**
     * 启动第三方登录
     */
    private void startPlatformLogin() {
        // Does nothing without a network, or when ShareSDK returns no platform for the current
        // type. A missing client app only shows a toast naming the platform.
        if (checkNetworkAvailable()) {
            final Platform platform = ShareSDK.getPlatform(platformType);
            if (platform != null) {
                if (!platform.isClientValid()) {
                    showToast("检测到未安装" + platformName + "客户端");
                } else {
                    // Any existing authorization is removed before showUser is called. The
                    // listener is set first so the result reaches this activity's callbacks.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (platform.isAuthValid()) { //如果授权就删除授权资料
                                platform.removeAccount(true);
                            }
                            platform.setPlatformActionListener(LoginActivity.this);
                            platform.showUser(null); //授权并获取用户信息
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles the message built in onComplete. For what 1, the platform user id is in obj and the
     * icon is under "usericon" in the data bundle, and requestOtherLogin is started. Other values
     * are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String platformUserId = msg.obj + "";
                String usericon = msg.getData().getString("usericon");
                requestOtherLogin(platformUserId, usericon);
                break;
        }
        return false;
    }

    /**
     * Does not call requestOtherLogin directly. It packs the platform's stored user id and icon
     * into a Message and hands it to UIHandler with this activity as the callback, so the request
     * starts from handleMessage.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg2 = i;
        msg.obj = platform.getDb().getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("hashMap", hashMap.toString());
        bundle.putString("usericon", platform.getDb().getUserIcon());
        msg.setData(bundle);
        UIHandler.sendMessage(msg, this);
    }

    /**
     * The toast is posted through runOnUiThread, so it shows on the UI thread whatever thread
     * delivers this callback. The toast names the platform chosen by the last click.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, platformName + "登录出现错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses the same runOnUiThread posting as onError.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, platformName + "登录取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 检测并申请所需权限：存储，拍照，电话状态，网络
     */
    private boolean checkAndRequestPermissions() {
        // Runtime permission checks apply only from Android 6.0 (API 23); below that the method
        // returns true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionNeeded = new ArrayList<String>();
            int writeStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStorage != PackageManager.PERMISSION_GRANTED) {
                permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            int camera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (camera != PackageManager.PERMISSION_GRANTED) {
                permissionNeeded.add(Manifest.permission.CAMERA);
            }
            int phone = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (phone != PackageManager.PERMISSION_GRANTED) {
                permissionNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            int readStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(readStorage != PackageManager.PERMISSION_GRANTED){
                permissionNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            int networkState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
            if(networkState != PackageManager.PERMISSION_GRANTED){
                permissionNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            int internet = ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
            if(internet != PackageManager.PERMISSION_GRANTED){
                permissionNeeded.add(Manifest.permission.INTERNET);
            }
            int wifiState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
            if(wifiState != PackageManager.PERMISSION_GRANTED){
                permissionNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
            }
            // Every permission not yet granted is asked for in one request with code 100. The
            // method returns false when a request was made and true when everything was already
            // granted.
            if (permissionNeeded.size() != 0) {
                String[] needArray = permissionNeeded.toArray(new String[permissionNeeded.size()]);
                ActivityCompat.requestPermissions(this, needArray, 100);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }
}
