/*
 * Runs the app's start-up routing: after a fixed splash delay it checks the stored login flag and,
 * if it is set and the network is up, tries to log in again without user input; otherwise it opens
 * LoginActivity. The silent login first prefers a stored third-party login type and id
 * (loginOther), and only then uses the stored mobile and token (the mobile path). On a successful
 * response either path writes the user profile to SharedPreferencesMgr, sets the app-wide role and
 * AppConfig.userId, and moves on to MainActivity (or UserMobileActivity for a third-party account
 * with no mobile). Failed responses, failed requests and missing credentials all end on
 * LoginActivity, and onDestroy cancels the pending splash callback.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.ui.uibase.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.JsonUtils;
import unnamed.StringUtils;

public class SplashActivity extends BaseActivity {


    @Override
    public void initViews()
    {
        setContentView(R.layout.activity_splash);
    }




    /**
     * Created while the activity is constructed on the main thread, so the posted runnable runs on
     * the UI thread and may start activities directly.
     */
    Handler handler = new Handler();
    /**
     * Kept as a field so onDestroy can remove exactly the callback that initData posted.
     */
    Runnable splashRunnable;

    @Override
    public void initData() {

        splashRunnable = new Runnable() {
            @Override
            public void run() {
                // Both login paths set this flag to true on success, and clearLoginInfo sets it to
                // false, so it records whether a usable session was stored on the last run.
                boolean isLoggedIn = SharedPreferencesMgr.getBoolean(AppConfig.keyIsLogin, false);
                if(isLoggedIn)
                {
                    // Without network no request is tried; the stored credentials are left in
                    // place, so a later launch with network can still log in silently.
                    if(checkNetworkAvailable())
                    {
                        autoLogin();
                    }
                    else
                    {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        closeActivity(SplashActivity.this);
                    }
                }
                else
                {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    closeActivity(SplashActivity.this);
                }
            }
        };
        // The routing decision waits 3600 ms, so the splash layout stays on screen for about 3.6
        // seconds before anything else happens.
        handler.postDelayed(splashRunnable,3600);
    }

    @Override
    protected void onDestroy() {
        // Without this, backing out during the delay would still run the runnable later and open
        // LoginActivity or start a login request after the splash has gone.
        handler.removeCallbacks(splashRunnable);
        super.onDestroy();
    }

    @Override
    public void initListeners() {

    }

    //---------------------------------------------------------------------------------------------

    public void goToLogin()
    {
        // Shared by both login callbacks for the case where no JSON object came back, which covers
        // network errors, cancellation and a body that parsed to null.
        showToast("自动登录失败，请重新登录");
        startActivity(new Intent(this, LoginActivity.class));
        closeActivity(this);
    }


    public void autoLogin()
    {
        // a stored third-party login takes precedence over mobile/password
        String otherLoginType = SharedPreferencesMgr.getString(AppConfig.keyLoginOtherType, "");
        String otherLoginUserId = SharedPreferencesMgr.getString(AppConfig.keyLoginOtherValue, "");
        // Both values must be non-empty; if either one is empty the code falls through to the
        // mobile and token path.
        if(!StringUtils.isEmpty(otherLoginType) && !StringUtils.isEmpty(otherLoginUserId))
        {
            loginOther(otherLoginType, otherLoginUserId);
            // Returning here stops the mobile path from also firing a second, competing login
            // request.
            return;
        }

        final String mobile = SharedPreferencesMgr.getString(AppConfig.keyLoginName, "");
        final String userKey = SharedPreferencesMgr.getString(AppConfig.keyUserKey, "");

        // A half-stored session (flag true but mobile or token missing) is wiped by
        // clearLoginInfo, which also sends the user to LoginActivity, so the next launch does not
        // try this again.
        if (mobile.equals("") || userKey.equals(""))
        {
            clearLoginInfo();
            return;
        }

        RequestParams params = new RequestParams("https://house-api.example:8080/estates/accounts/login");
        params.addParameter("mobile", mobile);
        // The stored user key is sent as the token; the connect and read timeouts of 8000 and 6000
        // ms cap how long the splash waits before onFinished runs.
        params.addParameter("token", userKey);
        params.setConnectTimeout(8000);
        params.setReadTimeout(6000);
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            // Set only by onSuccess; it stays null after onError or onCancelled, and onFinished
            // uses null to detect those outcomes.
            JSONObject json;
            @Override
            public void onSuccess(String result)
            {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished()
            {
                // xUtils calls onFinished after onSuccess, onError or onCancelled, so the result
                // is handled here in one place rather than in each callback.
                if(json == null)
                {
                    goToLogin();
                    return;
                }

                String status = json.getString("status");
                // The status is compared as the string "1"; any other value is treated as a
                // refusal and the server's message is shown.
                if (status.equals("1"))
                {
                    String data = json.getString("data");

                    String userid = JsonUtils.getJsonValue(data,"id");
                    String userrole_M = JsonUtils.getJsonValue(data,"merchants");
                    String userrole_B = JsonUtils.getJsonValue(data,"boss");
                    String userrole_J = JsonUtils.getJsonValue(data,"members");
                    String username = JsonUtils.getJsonValue(data,"username");
                    String signature = JsonUtils.getJsonValue(data,"signature");
                    String user_image = JsonUtils.getJsonValue(data,"user_image");


                    SharedPreferencesMgr.setString(AppConfig.keyUserId,userid);

                    // The mobile stored is the one that was sent, while the token is replaced by
                    // the one in the response, so the next launch logs in with the refreshed
                    // token.
                    SharedPreferencesMgr.setString(AppConfig.keyLoginName,mobile);
                    SharedPreferencesMgr.setString(AppConfig.keyUserKey,JsonUtils.getJsonValue(data,"token"));

                    SharedPreferencesMgr.setString(AppConfig.keyUserName, username);
                    // Null signature and image become empty strings; username and the three role
                    // values are stored exactly as returned.
                    SharedPreferencesMgr.setString(AppConfig.keyUserSignature, signature==null ? "" : signature);
                    SharedPreferencesMgr.setString(AppConfig.keyUserImage, user_image==null ? "" : user_image);

                    SharedPreferencesMgr.setString(AppConfig.keyUserMerchants, userrole_M);
                    SharedPreferencesMgr.setString(AppConfig.keyUserBoss, userrole_B);
                    SharedPreferencesMgr.setString(AppConfig.keyUserMembers, userrole_J);

                    SharedPreferencesMgr.setBoolean(AppConfig.keyIsLogin, true);

                    // Clearing the third-party keys keeps later launches on this mobile path
                    // instead of switching to loginOther.
                    SharedPreferencesMgr.setString(AppConfig.keyLoginOtherType, "");
                    SharedPreferencesMgr.setString(AppConfig.keyLoginOtherValue, "");

                    // Merchants outranks boss: with merchants "1" and boss "1" the role is 2, with
                    // merchants "0" and boss "1" it is 1, and anything else gives 0.
                    if(userrole_M.equals("1"))
                    {
                        MyApplication.getInstance().setUserRole(2);
                    }
                    else if(userrole_B.equals("1"))
                    {
                        MyApplication.getInstance().setUserRole(1);
                    }
                    else
                    {
                        MyApplication.getInstance().setUserRole(0);
                    }
                    // Other screens send this static value as the user or store id in their
                    // requests, so it must be set before MainActivity opens.
                    AppConfig.userId = userid;

                    openActivity(SplashActivity.this,MainActivity.class);
                    closeActivity(SplashActivity.this);
                }
                else
                {
                    // On refusal the stored credentials are not cleared, so the next launch will
                    // try the same login again.
                    String message = json.getString("message");
                    showToast(message);
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    closeActivity(SplashActivity.this);
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    public void clearLoginInfo()
    {
        // Resets every profile key this class writes, including the third-party keys and
        // AppConfig.userId, then routes to LoginActivity.
        SharedPreferencesMgr.setString(AppConfig.keyLoginName,"");
        SharedPreferencesMgr.setString(AppConfig.keyUserPassword,"");
        SharedPreferencesMgr.setString(AppConfig.keyUserName,"");
        SharedPreferencesMgr.setString(AppConfig.keyUserId, "");

        SharedPreferencesMgr.setString(AppConfig.keyUserSignature, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserImage, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserMerchants, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserBoss, "");
        SharedPreferencesMgr.setString(AppConfig.keyUserMembers, "");

        SharedPreferencesMgr.setBoolean(AppConfig.keyIsLogin, false);

        SharedPreferencesMgr.setString(AppConfig.keyLoginOtherType, "");
        SharedPreferencesMgr.setString(AppConfig.keyLoginOtherValue, "");

        AppConfig.userId = "";

        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        closeActivity(SplashActivity.this);
        // The toast is shown after the login screen has been started and this activity closed.
        showToast("登录信息已失效或过期，请重新登录");
    }

    //---------------------------------------------------------------------------------------------

    public void loginOther(final String p_type, final String thirdUserId)
    {
        // Posts the stored third-party type and user id; the timeouts match the mobile login.
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/accounts/login_other");
        params.addParameter("type", p_type);
        params.addParameter("UserId", thirdUserId);
        params.setConnectTimeout(8000);
        params.setReadTimeout(6000);
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            JSONObject json;
            @Override
            public void onSuccess(String result)
            {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished()
            {
                if(json == null)
                {
                    goToLogin();
                    return;
                }

                String status = json.getString("status");
                if (status.equals("1"))
                {
                    String data = json.getString("data");

                    String userid = JsonUtils.getJsonValue(data,"id");
                    String userrole_M = JsonUtils.getJsonValue(data,"merchants");
                    String userrole_B = JsonUtils.getJsonValue(data,"boss");
                    String userrole_J = JsonUtils.getJsonValue(data,"members");
                    String username = JsonUtils.getJsonValue(data,"username");
                    String signature = JsonUtils.getJsonValue(data,"signature");
                    String user_image = JsonUtils.getJsonValue(data,"user_image");
                    // Unlike the mobile path, the mobile number is taken from the response,
                    // because the user never typed one.
                    String mobile = JsonUtils.getJsonValue(data,"mobile");


                    SharedPreferencesMgr.setString(AppConfig.keyUserId,userid);
                    SharedPreferencesMgr.setString(AppConfig.keyLoginName,mobile == null ? "" : mobile);
                    // The stored password is cleared, since this session was not created from a
                    // password.
                    SharedPreferencesMgr.setString(AppConfig.keyUserPassword,"");
                    SharedPreferencesMgr.setString(AppConfig.keyUserName, username);
                    SharedPreferencesMgr.setString(AppConfig.keyUserSignature, signature==null ? "" : signature);
                    SharedPreferencesMgr.setString(AppConfig.keyUserImage, user_image==null ? "" : user_image);

                    SharedPreferencesMgr.setString(AppConfig.keyUserMerchants, userrole_M);
                    SharedPreferencesMgr.setString(AppConfig.keyUserBoss, userrole_B);
                    SharedPreferencesMgr.setString(AppConfig.keyUserMembers, userrole_J);

                    SharedPreferencesMgr.setBoolean(AppConfig.keyIsLogin, true);

                    // The third-party keys are kept, so the next launch's autoLogin takes the
                    // loginOther branch again.
                    SharedPreferencesMgr.setString(AppConfig.keyLoginOtherType, p_type);
                    SharedPreferencesMgr.setString(AppConfig.keyLoginOtherValue, thirdUserId);

                    if(userrole_M.equals("1"))
                    {
                        MyApplication.getInstance().setUserRole(2);
                    }
                    else if(userrole_B.equals("1"))
                    {
                        MyApplication.getInstance().setUserRole(1);
                    }
                    else
                    {
                        MyApplication.getInstance().setUserRole(0);
                    }
                    AppConfig.userId = userid;


                    // A third-party account with no mobile goes to UserMobileActivity with updtype
                    // "add" and userrole "store" when merchants is "1", or "member" otherwise;
                    // with a mobile it goes straight to MainActivity.
                    if(StringUtils.isEmpty(mobile))
                    {
                        showToast("登录成功，请完善信息后进入首页");
                        Intent intent = new Intent(SplashActivity.this, UserMobileActivity.class);
                        intent.putExtra("userrole",userrole_M.equals("1") ? "store" : "member");
                        intent.putExtra("updtype","add");
                        startActivity(intent);
                        closeActivity(SplashActivity.this);
                    }
                    else
                    {
                        openActivity(SplashActivity.this,MainActivity.class);
                        closeActivity(SplashActivity.this);
                    }
                }
                else
                {
                    String message = json.getString("message");
                    showToast(message);
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    closeActivity(SplashActivity.this);
                }
            }
        });
    }

}
