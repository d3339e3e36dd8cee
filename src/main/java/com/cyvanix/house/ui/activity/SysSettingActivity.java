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

import unnamed.AppConstants;
import unnamed.AppInfoUtils;
import unnamed.CacheFileUtils;

public class SysSettingActivity extends  BaseActivity{

    @ViewInject(R.id.setting_chetxt)
    TextView cacheSizeText;
    @ViewInject(R.id.setting_versionred)
    TextView versionRedDot;
    @ViewInject(R.id.setting_versiontxt)
    TextView versionText;

    @Override
    public void initLayout() {setContentView(R.layout.activity_setting);}

    @Override
    public void initView() {
        cacheSizeText.setText(getCacheSize());
        versionRedDot.setVisibility(View.GONE);
        versionText.setText("v "+ AppInfoUtils.getVersionName(this));
        checkVersion(0);
    }



    @Override
    public void initListener() {

    }

    @Event({R.id.setting_back, R.id.setting_clearche, R.id.setting_updsys,
            R.id.setting_version,R.id.setting_commit_rl})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finishActivity(this);
                break;
            case R.id.setting_clearche:
                CacheFileUtils.deleteFolderFile(getApplicationContext().getCacheDir().getPath(),false,true);
                cacheSizeText.setText(getCacheSize());
                showToast("缓存清除完成");
                break;
            case R.id.setting_updsys:
                String tel = SharedPreferencesMgr.getString(AppConstants.KEY_MOBILE, "");
                if (tel.equals("")) {
                    showToast("当前帐号未绑定手机号码，请先绑定手机号");
                } else {
                    Intent intent = new Intent(this, FindPwdActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.setting_version:
                checkVersion(1);
                break;
            case R.id.setting_commit_rl:
                if(isNetworkConnected()){
                    showLogoutDialog();
                }
                break;
        }
    }

    public String getCacheSize() {
        String cacheSize = "0M";
        try {
            cacheSize = CacheFileUtils.getFolderSize(getApplicationContext().getCacheDir());
        }catch (Exception e){
        }
        return  cacheSize;
    }

    // type 0: 只标记新版本；type 1: 主动检查更新
    private void checkVersion(final int type){
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if(upgradeInfo !=null && (upgradeInfo.versionCode > AppInfoUtils.getVersionCode(this))){
            if (type == 0) {
                versionRedDot.setVisibility(View.VISIBLE);
                versionText.setText("发现新版本v"+upgradeInfo.versionName);
            } else {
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
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.create().show();
    }


    public void logout() {
        AppConstants.loginState = 1;
        SharedPreferencesMgr.setString(AppConstants.KEY_MOBILE, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_PASSWORD, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_USER_NAME, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_USER_ID, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_NICKNAME, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_AVATAR, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_USER_ROLE, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_REAL_NAME, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_TOKEN, "");
        SharedPreferencesMgr.setBoolean(AppConstants.KEY_IS_LOGIN, false);
        SharedPreferencesMgr.setString(AppConstants.KEY_STORE_ID, "");
        SharedPreferencesMgr.setString(AppConstants.KEY_STORE_NAME, "");
        AppConstants.userId = "";
        finishActivity(this);
    }

}
