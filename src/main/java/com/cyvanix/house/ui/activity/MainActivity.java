/*
 * Hosts the home and mine tabs in one fragment container and reacts to app-wide signals.
 * initListeners puts the home fragment in the container unless one was restored, and a RadioGroup
 * listener then swaps fragments as the checked tab changes. The fragment fields are created lazily
 * and reused, and fragmentTransaction is reassigned for each swap. onRestart sends the user back
 * to LoginActivity when AppConfig.logoutFlag is 1, and onFinish opens the phone dialer.
 */
package com.cyvanix.house.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvanix.house.R;
import com.cyvanix.house.beans.event.HomeSecondEvent;
import com.cyvanix.house.ui.fragment.HomeFragment;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.tencent.bugly.beta.Beta;

import org.xutils.view.annotation.ViewInject;

import unnamed.ActivityTracker;
import unnamed.AppConfig;
import unnamed.MineFragment;
import unnamed.OnActionListener;

public class MainActivity extends BaseActivity implements OnActionListener {
    @ViewInject(R.id.rg_container)
    RadioGroup tabGroup;
    @ViewInject(R.id.rb_home)
    RadioButton homeRadio;

    /**
     * Created on first need and kept for reuse, so switching back to a tab shows the same instance
     * rather than a new one.
     */
    private Fragment homeFragment, mineFragment;
    private FragmentTransaction fragmentTransaction;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initData() {
        setStatusBarTransparent();
        Beta.checkUpgrade(false, false);
        if (checkNetworkAvailable()) {

        }
        initExtra();
    }

    @Override
    public void initListeners() {
        addHomeFragment();
        setupTabListener();
        // A click listener fires on every tap, even on the home tab when it is already checked,
        // where the checked-change listener does not fire. Each tap posts a HomeSecondEvent
        // through ActivityTracker.
        homeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTracker.getInstance().post(new HomeSecondEvent(""));
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is reset before leaving so the next restart does not repeat the logout.
        if (AppConfig.logoutFlag == 1) {
            AppConfig.logoutFlag = 0;
            startActivity(new Intent(this, LoginActivity.class));
            closeActivity(this);
            showToast("已注销登录");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initExtra() {
    }

    private void addHomeFragment() {
        //重建时容器中已恢复了页面
        if (getFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        fragmentTransaction = getFragmentManager().beginTransaction();
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        fragmentTransaction.add(R.id.fragment_container, homeFragment);
        fragmentTransaction.commit();
    }

    private void setupTabListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_home:
                        if (homeFragment == null) {
                            homeFragment = new HomeFragment();
                        }
                        // isAdded skips the transaction when this tab's fragment is already in the
                        // container; replace removes whichever fragment was there.
                        if (!homeFragment.isAdded()) {
                            fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, homeFragment);
                            fragmentTransaction.commit();
                        }
                        break;
                    case R.id.rb_mine:
                        if (mineFragment == null) {
                            mineFragment = new MineFragment();
                        }
                        if (!mineFragment.isAdded()) {
                            fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, mineFragment);
                            fragmentTransaction.commit();
                            // Only the mine tab changes the system UI flags, to layout fullscreen
                            // and stable. Returning to home leaves them as set here.
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onFinish() {
        // ACTION_DIAL opens the dialer with the number filled in; placing the call is left to the
        // user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
