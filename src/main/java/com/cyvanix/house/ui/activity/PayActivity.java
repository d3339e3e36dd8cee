/*
 * Pays for an order with Alipay or WeChat Pay. Amounts come from intent extras and are displayed.
 * Two radio buttons are kept mutually exclusive and set payType. On commit, a WeChat choice is
 * first checked against the installed client; then submitOrder posts the order with a pay_type
 * code and hands the returned data to the chosen SDK. The Alipay result returns through handler,
 * and the WeChat result arrives as a WechatCodeEvent. canPay blocks repeat orders until a failure,
 * a cancellation or a timed release frees it.
 */
package com.cyvanix.house.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cyvanix.house.R;
import com.cyvanix.house.beans.event.WechatCodeEvent;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.ActivityTracker;
import unnamed.AppConfig;
import unnamed.JsonUtils;
import unnamed.PayResult;
import unnamed.StringUtils;

/**
 * 订单支付界面
 */
public class PayActivity extends BaseActivity {
    @ViewInject(R.id.pay_moneytv)
    TextView amountView;
    @ViewInject(R.id.pay_snTextView)
    TextView snView;
    @ViewInject(R.id.aliPayRadioButton)
    RadioButton aliPayButton;
    @ViewInject(R.id.wxPayRadioButton)
    RadioButton wxPayButton;
    @ViewInject(R.id.pay_commit_txt)
    TextView commitText;

    private String storeId;
    private String orderPrice;
    private String preferential;
    private String discount;
    private String totalPrice;
    /**
     * Null until a radio button is checked, then "alipay" or "wxpay"; submitOrder maps these
     * values to pay_type.
     */
    private String payType;

    /**
     * Created only when committing with WeChat selected; the WeChat branch of submitOrder relies
     * on that.
     */
    private IWXAPI wxApi;

    /**
     * Cleared before an order is posted and set again on failure, on cancellation, after a second
     * for WeChat, or when a payment result reports failure.
     */
    boolean canPay = true;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_pay);
    }

    @Override
    public void initData() {
        // Paired with the unregister call in onDestroy.
        ActivityTracker.getInstance().register(this);
        storeId = getIntent().getStringExtra("store_id");
        orderPrice = getIntent().getStringExtra("order_price");
        preferential = getIntent().getStringExtra("order_perferential");
        discount = getIntent().getStringExtra("order_discount");
        totalPrice = getIntent().getStringExtra("order_total_price");

        amountView.setText("¥ " + totalPrice);
        snView.setText("已减免金额：  -" + preferential + "元");
        commitText.setText("立即支付:  ¥ " + totalPrice);
    }

    @Override
    public void initListeners() {
        // Unchecking the other button also fires that button's listener, but with b false, so it
        // does nothing.
        aliPayButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    payType = "alipay";
                    wxPayButton.setChecked(false);
                }
            }
        });
        wxPayButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    payType = "wxpay";
                    aliPayButton.setChecked(false);
                }
            }
        });
    }

    @Event(value = {R.id.pay_back, R.id.aliPayRelativeLayout, R.id.wxPayRelativeLayout, R.id.pay_commit_rl})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_back:
                showToast("支付取消");
                closeActivity(this);
                break;
            case R.id.aliPayRelativeLayout:
                aliPayButton.setChecked(true);
                break;
            case R.id.wxPayRelativeLayout:
                wxPayButton.setChecked(true);
                break;
            case R.id.pay_commit_rl:/** 立即支付 */
                if (checkNetworkAvailable()) {
                    // Both buttons unchecked means payType was never set, so the order is stopped
                    // here.
                    boolean isChecked = aliPayButton.isChecked() || wxPayButton.isChecked();
                    if (!isChecked) {
                        showToast("请选择支付方式！");
                        break;
                    }
                    // When the client's API level is too low, the order is never posted and canPay
                    // stays untouched.
                    if (wxPayButton.isChecked() && payType.equals("wxpay")) {
                        wxApi = WXAPIFactory.createWXAPI(this, null);
                        wxApi.registerApp("your_wechat_app_id");
                        // 支持支付所需的最低微信 API 版本
                        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                        if (!isPaySupported) {
                            showToast("微信客户端不支持支付，请升级到最新版");
                            break;
                        }
                    }
                    // The flag is cleared before the request, so repeated taps while it is pending
                    // do nothing.
                    if (canPay) {
                        canPay = false;
                        submitOrder();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void submitOrder()
    {
        String url = "https://api.example:8080/estates/order/generate/order";
        RequestParams params = new RequestParams(url);

        params.addParameter("user_id", AppConfig.userId);
        params.addParameter("store_id", storeId);
        params.addParameter("order_price", orderPrice);
        params.addParameter("order_perferential", preferential);
        params.addParameter("order_discount", discount);
        params.addParameter("order_total_price", totalPrice);

        // wxpay is sent as "0" and alipay as "1"; anything else releases the flag and stops before
        // any request.
        if(!StringUtils.isEmpty(payType) && payType.equals("wxpay"))
        {
            params.addParameter("pay_type","0");
        }
        else if(!StringUtils.isEmpty(payType) && payType.equals("alipay"))
        {
            params.addParameter("pay_type","1");
        }
        else
        {
            showToast("请选择支付方式！");
            canPay = true;
            return;
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject result;

            @Override
            public void onSuccess(String s) {
                result = (JSONObject) JSON.parse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("re__1Error打印___", throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e("re__2Cancelled打印___", e.toString());
            }

            @Override
            public void onFinished() {
                // A null result means the request failed, was cancelled or could not be parsed; a
                // retry is allowed.
                if(result== null )
                {
                    showToast("服务端下单失败，请重试");
                    canPay = true;
                }
                else if(result.getString("status").equals("1"))
                {
                    String data = result.getString("data");
                    if(payType.equals("alipay"))
                    {
                        final String orderInfo = JsonUtils.getJsonValue(data,"body");   // 订单信息
                        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and
                        // posts its result map back through handler.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("-------result--------:",result.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                // handler was created with the activity on the main thread, so
                                // handleMessage runs there and can touch views.
                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    else{
                        PayReq req = new PayReq();
                        req.appId = "your_wechat_app_id";
                        req.partnerId = JsonUtils.getJsonValue(data, "partnerid");//商家id，从服务端获取
                        req.prepayId = JsonUtils.getJsonValue(data, "prepayid");//预支付订单，从服务端获取
                        req.nonceStr = JsonUtils.getJsonValue(data, "nonce_str");//随机串，从服务端获取
                        req.timeStamp = JsonUtils.getJsonValue(data, "timestamp");//时间戳，从服务端获取
                        req.packageValue = JsonUtils.getJsonValue(data, "package");

                        req.sign = JsonUtils.getJsonValue(data, "sign");//签名，从服务端获取
                        // The WeChat result does not return here; it comes later through
                        // onWechatCodeEvent.
                        wxApi.sendReq(req);

                        // Releases the flag one second (1000 ms) after sending, whatever the
                        // payment outcome.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canPay = true;
                            }
                        },1000);
                    }
                }else{
                    String message = result.getString("message");
                    showToast(message);
                    canPay = true;
                }

            }
        });
    }


    /**
     * Handles only messages with what 1, carrying the map from the Alipay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" is treated as success and closes the screen. Any other status
                    // shows failure and allows another try.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功!");
                        closeActivity(PayActivity.this);
                    } else {
                        showToast("支付失败或取消");
                        canPay = true;
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().unregister(this);
    }

    /**
     * 微信支付结果返回
     */
    @Subscribe
    public void onWechatCodeEvent(WechatCodeEvent e) {
        // Code "0" closes the screen as paid. "-1" and "-2" allow a retry. Any other code changes
        // nothing, so canPay keeps its current value.
        if (e.getBackcode().equals("0")) {//0 成功
            showToast("支付成功!");
            closeActivity(this);
        } else if (e.getBackcode().equals("-1") || e.getBackcode().equals("-2")) {//-1、-2 失败或取消
            showToast("支付失败或取消");
            canPay = true;
        }
    }
}
