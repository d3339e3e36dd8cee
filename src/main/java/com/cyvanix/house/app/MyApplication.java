/*
 * Application object for app-wide state: it publishes itself as a static instance, sets up xUtils
 * and Bugly, holds the user's role in memory and opens the gallery picker.
 */
package com.cyvanix.house.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;

import com.tencent.bugly.Bugly;

import org.xutils.x;

public class MyApplication extends Application {

    private static MyApplication instance;

    // 0-普通会员，1-钻石会员，2-商家
    private int userRole = 0;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate; getInstance returns null until then.
        instance = this;
        // xUtils is initialised here, before any view injection or x.view() call runs.
        x.Ext.init(this);
        Bugly.init(getApplicationContext(), "your_bugly_app_id", false);
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    /**
     * 打开系统相册选择图片，结果由ImagePickUtils读取
     */
    public void openImagePicker(Activity activity, int limit, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Only limit decides multi-select here: a limit of 1 gives false, a limit of 9 gives true.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
