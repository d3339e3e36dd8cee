/*
 * Shows a store's discount and details, and works out what the user will pay before handing off to
 * PayActivity. initData reads the store id and title from the intent and calls loadStoreInfo. The
 * response to that request sets the discount for the user's role, the phone text and the detail
 * HTML shown in the WebView. Two TextWatchers recompute endPriceText whenever either amount field
 * changes, and both use the shared discount field. The pay click checks the spend again, reads the
 * computed total back from endPriceText and passes it, with values derived from it, to
 * PayActivity.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.JsonUtils;
import unnamed.StringUtils;

public class StoresInfoPayActivity extends BaseActivity {

    /**
     * Taken from the "id" intent extra; it is sent as the request parameter to the detail endpoint
     * and forwarded as "store_id" to PayActivity.
     */
    private String storeId = "";
    private int userType;//当前登录用户类型
    /**
     * Counted in tenths as the server sends it, so 8.5 means paying 85 percent. It stays 0 until
     * loadStoreInfo succeeds, and also stays 0 when the role is neither 0 nor 1, so the discounted
     * part of any total is then 0.
     */
    private float discount;//当前用户享受折扣

    @ViewInject(R.id.prll_storeinfoPay_main)
    PullToRefreshLayout refreshLayout;

    @ViewInject(R.id.storeinfoPay_title)
    TextView title;

    @ViewInject(R.id.storeinfoPay_iv_discount)
    ImageView discountIcon;

    @ViewInject(R.id.storeinfoPay_tv_discount)
    TextView discountText;

    @ViewInject(R.id.storeinfoPay_et_price)
    EditText priceInput;

    @ViewInject(R.id.storeinfoPay_et_mianxiang)
    EditText originalPriceInput;

    @ViewInject(R.id.storeinfoPay_tv_endprice)
    TextView endPriceText;

    @ViewInject(R.id.storeinfoPay_webview)
    WebView webView;

    @ViewInject(R.id.storeinfoPay_webnull)
    RelativeLayout webNullLayout;

    @ViewInject(R.id.storeinfoPay_tv_phone)
    TextView phoneText;


    @Override
    public void initViews() {
        setContentView(R.layout.activity_storeinfopay);
    }

    @Override
    public void initData() {
        userType = MyApplication.getInstance().getUserRole();
        storeId = getIntent().getStringExtra("id");
        title.setText(getIntent().getStringExtra("title"));
        // Refresh and load-more are both switched off, so the layout only wraps the content.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setCanLoadMore(false);

        loadStoreInfo();
    }

    @Override
    public void initListeners() {
        // Recomputes the total from the spend. Only the part of the spend above the value in
        // originalPriceInput gets the discount: with spend 200, that value 50 and discount 8, the
        // total is 50 + 150 × 8 × 0.1 = 170. An empty or invalid spend resets the total to 0.00.
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)&&!StringUtils.isInvalidNumber(String.valueOf(s))){
                    double consumption = Double.parseDouble(s.toString());
                    String originalPriceStr = originalPriceInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(originalPriceStr)&&!StringUtils.isInvalidNumber(originalPriceStr)){
                        double originalPrice = Double.parseDouble(originalPriceStr);
                        if (consumption>=originalPrice){
                            double p = originalPrice+(consumption-originalPrice)*discount*0.1;
                            String finalPrice = StringUtils.formatPrice(p);
                            endPriceText.setText(finalPrice);
                        }else {
                            // The spend is below the value in originalPriceInput, so the
                            // discounted part is zero and the total equals the spend.
                            double p = consumption+(consumption-consumption)*discount*0.1;
                            String finalPrice = StringUtils.formatPrice(p);
                            endPriceText.setText(finalPrice);
                        }
                    }else {
                        // With no usable value in originalPriceInput the whole spend is
                        // discounted, for example 200 at discount 8 gives 160.
                        double p = consumption*discount*0.1;
                        String finalPrice = StringUtils.formatPrice(p);
                        endPriceText.setText(finalPrice);
                    }
                }else {
                    endPriceText.setText("0.00");
                }
            }
        });

        // Mirrors the spend watcher with the two fields swapped, so editing either one keeps the
        // total current. If this field is valid but the spend is not, endPriceText is left as it
        // was. If this field is cleared or invalid, the whole spend is discounted.
        originalPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String consumptionStr = priceInput.getText().toString().trim();
                if (!TextUtils.isEmpty(s)&&!StringUtils.isInvalidNumber(String.valueOf(s))){
                    double originalPrice = Double.parseDouble(s.toString());
                    if (!TextUtils.isEmpty(consumptionStr)&&!StringUtils.isInvalidNumber(consumptionStr)){
                        double consumption = Double.parseDouble(consumptionStr);
                        if (consumption>=originalPrice){
                            double p = originalPrice+(consumption-originalPrice)*discount*0.1;
                            String finalPrice = StringUtils.formatPrice(p);
                            endPriceText.setText(finalPrice);
                        }else {
                            double p = consumption+(consumption-consumption)*discount*0.1;
                            String finalPrice = StringUtils.formatPrice(p);
                            endPriceText.setText(finalPrice);
                        }
                    }
                }else {
                    if (!TextUtils.isEmpty(consumptionStr)&&!StringUtils.isInvalidNumber(String.valueOf(consumptionStr))){
                        double consumption = Double.parseDouble(consumptionStr);
                        double p = consumption*discount*0.1;
                        String finalPrice = StringUtils.formatPrice(p);
                        endPriceText.setText(finalPrice);
                    }
                }
            }
        });
    }

    /**
     * xUtils binds this handler to the listed view ids through the annotation, so every case must
     * match one of those ids.
     */
    @Event(value = {R.id.storeinfoPay_back, R.id.storeinfoPay_rl_pay, R.id.storeinfoPay_et_mianxiang, R.id.storeinfoPay_iv_phone, R.id.storeinfoPay_tv_phone})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.storeinfoPay_back:
                closeActivity(this);
                break;
            case R.id.storeinfoPay_rl_pay:
                // isPriceValid shows its own toast when it fails, so this branch only has to
                // handle the computed total.
                if(checkNetworkAvailable()&&isPriceValid()){
                    String endPriceStr = endPriceText.getText().toString();
                    // The total is read back from the text the watchers wrote through
                    // StringUtils.formatPrice, so it carries that formatting's rounding.
                    double endPrice = Double.parseDouble(endPriceStr);
                    if (endPrice<0.01){
                        showToast("支付金额最小为0.01元");
                    }else {
                        Intent intent = new Intent(StoresInfoPayActivity.this, PayActivity.class);
                        intent.putExtra("store_id",storeId);
                        // "order_price" is the typed spend after formatting. The preferential
                        // amount is that formatted spend minus the total, for example 200.00 −
                        // 170.00 = 30.00.
                        double consumption = Double.parseDouble(priceInput.getText().toString());
                        intent.putExtra("order_price", StringUtils.formatPrice(consumption));
                        double originalPrice = Double.parseDouble(StringUtils.formatPrice(consumption));
                        double preferential = originalPrice-endPrice;
                        intent.putExtra("order_perferential",StringUtils.formatPrice(preferential));
                        intent.putExtra("order_discount",discount+"");
                        intent.putExtra("order_total_price",endPriceText.getText().toString());
                        startActivity(intent);
                    }

                }
                break;
            case R.id.storeinfoPay_iv_phone:
            case R.id.storeinfoPay_tv_phone:
                String phone = phoneText.getText().toString();
                // "暂无电话" is the placeholder loadStoreInfo writes when no phone arrives, so tapping
                // it opens no dialer. ACTION_DIAL only fills in the dialer, and the user still
                // places the call.
                if (!StringUtils.isEmpty(phone)&&!phone.equals("暂无电话")){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Returns true only for a spend that is non-empty, a valid number and greater than zero. It
     * shows a toast for the first of these rules that fails.
     */
    private boolean isPriceValid(){
        boolean flag = false;
        String consumption = priceInput.getText().toString().trim();
        if (TextUtils.isEmpty(consumption)){
            showToast("请输入消费金额");
        }else if (StringUtils.isInvalidNumber(consumption)){
            showToast("消费金额格式有误，请重新输入");
        }else {
            // The parsed value is used only for the greater-than-zero check; the amount sent on to
            // PayActivity comes from the raw field.
            double consumptionPrice = Double.parseDouble("0"+consumption+"0");
            if (consumptionPrice<=0){
                showToast("消费金额格式有误，请重新输入");
            }else {
                flag = true;
            }
        }
        return flag;
    }


    boolean isEnabled = true;
    /**
     * Posts the store id and fills the page from the response. onSuccess only parses the body, and
     * all UI work happens in onFinished, which xUtils calls after success, error or cancel. A null
     * re there means no response was parsed.
     */
    public void loadStoreInfo() {
        RequestParams rp = new RequestParams("https://store-api.example:8080/estates/store/list/classxq");
        rp.addParameter("id", storeId);
        x.http().post(rp, new Callback.CommonCallback<String>() {
            JSONObject re;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                re = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___",ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("re__2Cancelled打印___",cex.toString());
            }

            @Override
            public void onFinished() {
                if (re == null) {
                    showToast("店铺信息加载失败，请重试");
                    return;
                }
                if (re.getString("status").equals("1")) {
                    String data = re.getString("data");
                    String detail = JsonUtils.getJsonValue(data, "detail");
                    String discount_members = JsonUtils.getJsonValue(data, "discount_members");
                    String disount_boss= JsonUtils.getJsonValue(data, "disount_boss");
                    String phone = JsonUtils.getJsonValue(data, "phone");
                    // Role 0 gets the member rate and role 1 the other rate. The label shows the
                    // parsed float, so a rate of 8 appears as 8.0.
                    if (userType == 0) {
                        discount = Float.parseFloat(discount_members);
                        discountIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_discount_vip));
                        discountText.setText("大众会员享"+discount+"折");
                        discountText.setTextColor(getResources().getColor(R.color.color_stores_ba));

                    } else if (userType == 1) {
                        discount = Float.parseFloat(disount_boss);
                        discountIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_discount_boss));
                        discountText.setText("钻石会员享"+discount+"折");
                        discountText.setTextColor(getResources().getColor(R.color.color_stores_liu));
                    }
                    if (!StringUtils.isEmpty(phone)){
                        phoneText.setText(phone);
                    }else {
                        phoneText.setText("暂无电话");
                    }

                    // An empty detail shows the placeholder layout and still loads a short notice
                    // into the WebView.
                    if (StringUtils.isEmpty(detail)){
                        webNullLayout.setVisibility(View.VISIBLE);
                        loadDetail("<br>商家暂时没有输入店铺信息！<br>");
                    }else {
                        loadDetail(detail);
                        webNullLayout.setVisibility(View.GONE);
                    }

                } else {
                    String msg = re.getString("message");
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Wraps the server's HTML fragment in a page that fits the device width and scales images to
     * full width. JavaScript, file access and form saving are turned off before loading.
     */
    public void loadDetail(String detail) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setSaveFormData(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(false);
        String echoFormat = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "\t<head>\n" +
                "\t\t<meta charset=\"UTF-8\">\n" +
                "\t\t<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />\n" +
                "\t\t<style type='text/css'>img{width:100%;height:auto}</style>\n" +
                "\t\t<title></title>\n" +
                "\t</head>\n" +
                "\t<body> \n"+
                detail +
                "\t</body>\n" +
                "</html>\n";
        webView.loadDataWithBaseURL(null, echoFormat,  "text/html", "UTF-8", null);
    }
}
