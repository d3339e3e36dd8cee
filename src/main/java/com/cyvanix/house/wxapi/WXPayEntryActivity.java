/*
 * Takes the intent the WeChat SDK opens this activity with and passes it to the SDK, which reports
 * back through onResp. Only the response's errCode is used: it is posted as a string inside a
 * WechatCodeEvent through ActivityTracker. Incoming requests are ignored.
 */
package com.cyvanix.house.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cyvanix.house.beans.event.WechatCodeEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.ActivityTracker;

/**
 * 微信支付结果回调：微信客户端带着支付结果打开本页，结果码交给支付页（PayActivity）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "your_wechat_app_id");
        wxApi.handleIntent(getIntent(), this);
        // The activity shows nothing of its own and closes right after handing the intent to the
        // SDK.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // String.valueOf turns the numeric code into text, so 0 becomes "0".
        ActivityTracker.getInstance().post(new WechatCodeEvent(String.valueOf(resp.errCode)));
    }
}
