/*
 * Shows a profit screen from its layout with a single back control; no data is loaded and no
 * listeners are set.
 */
package com.cyvanix.house.ui.activity;

import android.view.View;

import com.cyvanix.house.R;
import com.cyvanix.house.ui.uibase.BaseActivity;

import org.xutils.view.annotation.Event;

/**
 * 商家的 -收益
 * 
 */
public class DemoActivity extends BaseActivity {
 
	@Override
	public void initViews() {
		setContentView(R.layout.activity_profit);
	}

	@Override
	public void initData() {
		 
	}

	@Override
	public void initListeners() {
		 
	}

	@Event({ R.id.profit_back })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.profit_back: // 回退
			closeActivity(this);
			break;
			
		default:
			break;
		}
	}
}
