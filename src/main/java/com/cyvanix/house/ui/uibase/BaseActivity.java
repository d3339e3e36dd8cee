/*
 * Base for screens: onCreate runs a fixed sequence of subclass hooks, and the class offers helpers
 * for toasts, network checks, opening and closing screens, a translucent status bar and hiding the
 * keyboard.
 */
package com.cyvanix.house.ui.uibase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.xutils.x;

import unnamed.NetworkUtils;

/**
 * 页面基类：initViews设置布局，注入控件后依次调用initData、initListeners
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because injection looks up the annotated views in the content view that
        // initViews sets.
        initViews();
        x.view().inject(this);
        // Runs after injection, so initData and initListeners can use injected fields.
        initData();
        initListeners();
    }

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

    public void setStatusBarTransparent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Returns false and shows a toast when offline, so callers just stop on false.
     */
    public boolean checkNetworkAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            return true;
        }
        showToast("网络连接不可用，请检查网络");
        return false;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Activity activity, Class<?> cls) {
        // Starts cls from the given activity, not necessarily this one; no extras are added.
        activity.startActivity(new Intent(activity, cls));
    }

    public void closeActivity(Activity activity) {
        activity.finish();
    }

    public void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
