/*
 * Settings screen that shows the cache size and installed version, and lets the user clear the
 * cache, open the phone-based password flow, ask for an upgrade, or log out. xUtils binds the
 * three TextViews from the annotated ids, and initData fills them once initViews has set the
 * layout. Every button goes through the single @Event handler, which dispatches on the view id.
 * Logout is reached only after a network check and a confirmation dialog; it wipes the stored
 * session and then closes the screen.
 */
package com.cyvanix.house.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyvanix.house.R;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import unnamed.AppConfig;
import unnamed.AppInfoUtils;
import unnamed.CacheUtils;

public class SysSettingActivity extends  BaseActivity{

    @ViewInject(R.id.setting_chetxt)
    TextView cacheSizeText;
    @ViewInject(R.id.setting_versionred)
    TextView versionRedDot;
    @ViewInject(R.id.setting_versiontxt)
    TextView versionText;

    @Override
    public void initViews() {setContentView(R.layout.activity_setting);}

    @Override
    public void initData() {
        // Shows the cache size before any clearing; the same helper is called again after a clear.
        cacheSizeText.setText(getCacheSize());
        // The red dot stays hidden unless checkVersion(0) below finds a newer build.
        versionRedDot.setVisibility(View.GONE);
        versionText.setText("v "+ AppInfoUtils.getVersionName(this));
        // With type 0 a newer version is only marked on screen; no upgrade check is started and no
        // up-to-date toast is shown.
        checkVersion(0);
    }



    @Override
    public void initListeners() {

    }

    @Event({R.id.setting_back, R.id.setting_clearche, R.id.setting_updsys,
            R.id.setting_version,R.id.setting_commit_rl})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                closeActivity(this);
                break;
            case R.id.setting_clearche:
                // Clears the app cache directory, then re-measures it so the label shows what is
                // actually left instead of assuming zero.
                CacheUtils.clearFolder(getApplicationContext().getCacheDir().getPath(),false,true);
                cacheSizeText.setText(getCacheSize());
                showToast("缓存清除完成");
                break;
            case R.id.setting_updsys:
                // An empty stored login name is treated as no bound phone number, so the password
                // screen is not opened.
                String tel = SharedPreferencesMgr.getString(AppConfig.keyLoginName, "");
                if (tel.equals("")) {
                    showToast("当前帐号未绑定手机号码，请先绑定手机号");
                } else {
                    Intent intent = new Intent(this, FindPwdActivity.class);
                    // Passes type "1" to the next screen; what that value selects is decided
                    // there.
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.setting_version:
                checkVersion(1);
                break;
            case R.id.setting_commit_rl:
                // The confirmation dialog appears only when the network check passes; otherwise
                // the tap does nothing here.
                if(checkNetworkAvailable()){
                    showLogoutDialog();
                }
                break;
        }
    }

    /**
     * Any exception from measuring is swallowed and the default "0M" is returned, so a failure
     * never leaves the label empty.
     */
    public String getCacheSize() {
        String cacheSize = "0M";
        try {
            cacheSize = CacheUtils.getFolderFormatSize(getApplicationContext().getCacheDir());
        }catch (Exception e){
        }
        return  cacheSize;
    }

    // type 0: 只标记新版本；type 1: 主动检查更新
    private void checkVersion(final int type){
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        // A newer build counts only when upgrade info exists and its versionCode is strictly
        // greater than the installed one; for example, installed 5 and offered 6 is marked, while
        // offered 5 is treated as up to date.
        if(upgradeInfo !=null && (upgradeInfo.versionCode > AppInfoUtils.getVersionCode(this))){
            if (type == 0) {
                versionRedDot.setVisibility(View.VISIBLE);
                versionText.setText("发现新版本v"+upgradeInfo.versionName);
            } else {
                // When a newer build is known, an explicit tap hands off to the Beta upgrade check
                // instead of showing anything itself.
                Beta.checkUpgrade();
            }
        }else{
            if (type == 1) {
                showToast("当前已是最新版本");
            }
        }
    }


    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要注销登录吗？");
        // A null listener makes cancel simply dismiss the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.create().show();
    }


    /**
     * Sets the in-memory logout flag, blanks the user id and each stored account key, clears the
     * login flag, then closes this screen without starting another activity.
     */
    public void logout() {
        AppConfig.logoutFlag = 1;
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
        closeActivity(this);
    }

}
