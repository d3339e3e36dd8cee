/*
 * Shows an about page with the app name and version read through AppInfoUtils, plus a fixed
 * description rendered from HTML. Three clickable views close the page, open the dialer with a
 * preset number, or open a website in a browser.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyvanix.house.R;
import com.cyvanix.house.ui.uibase.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import unnamed.AppInfoUtils;

/**
 * 关于系统
 */
public class AboutSysActivity extends BaseActivity {
	@ViewInject(R.id.about_appname)
	TextView appNameView;
	@ViewInject(R.id.about_appversion)
	TextView appVersionView;
	@ViewInject(R.id.about_vcontent)
	TextView contentView;

	@Override
	public void initViews() {
		setContentView(R.layout.activity_aboutsys);
	}

	@Override
	public void initData() {
		// The trailing space separates the name from the version in the neighbouring TextView.
		appNameView.setText(AppInfoUtils.getAppName(this) + " ");
		appVersionView.setText(AppInfoUtils.getVersionName(this));
		// Html.fromHtml turns each br tag into a line break, so the numbered items appear as
		// separate paragraphs with blank lines between them.
		contentView.setText(Html.fromHtml("1、示例商城提供了消费者与商家的交易支付平台。<br><br>2、大众会员升级钻石会员权限后，可享受更高优惠减免。<br><br>3、商家可自主设定大众会员和钻石会员不同角色的折扣额度。<br><br>4、示例商城,消费者消费支付不可少的优惠型APP。<br>"));
	}

	@Override
	public void initListeners() {

	}

	@Event({ R.id.about_back, R.id.about_vphone, R.id.about_vweb })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_back: // 回退
			closeActivity(this);
			break;
		case R.id.about_vphone:
			// ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
			Intent in2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01234567890"));
			in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in2);
			break;
		case R.id.about_vweb:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.company.example/");
			intent.setData(content_url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
