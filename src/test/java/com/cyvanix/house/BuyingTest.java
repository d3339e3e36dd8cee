/*
 * Drives the purchase screens under Robolectric against the in-process backend: the store page
 * that prices a bill by the user's member level, the pay screen it opens with five string extras,
 * the Alipay and WeChat paths, and the member order lists. Pay screens are built through pay(),
 * which keeps their controller in a field so leave() can destroy them. AppConfig.userId and the
 * role set on MyApplication are static state that tests set before building a screen; leave()
 * resets only the user id. Orders the backend records are read back with backend.orders() and
 * compared against a count taken before the tap.
 */
package com.cyvanix.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.beans.order.UserOrderMonth;
import com.cyvanix.house.ui.activity.MemberOrderActivity;
import com.cyvanix.house.ui.activity.MemberOrderMonthActivity;
import com.cyvanix.house.ui.activity.PayActivity;
import com.cyvanix.house.ui.activity.StoresInfoPayActivity;
import com.cyvanix.house.ui.view.PullRefreshView;
import com.cyvanix.house.wxapi.WXPayEntryActivity;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import unnamed.AppConfig;

public class BuyingTest extends AppTest {

    /**
     * Controller of the pay screen last built by pay(); a test that destroys the screen itself
     * sets it to null so leave() skips it.
     */
    private ActivityController<PayActivity> pay;

    @After
    public void leave() {
        // userId is static and would outlive the test, so it is cleared before the next one; the
        // pay screen is destroyed because, while it exists, it is what shows WeChat's answer (see
        // wechatsCancelledAnswerReachesThePayScreen).
        AppConfig.userId = "";
        if (pay != null) pay.destroy();
    }

    private PayActivity pay(String storeId) {
        // The same five values the store page is expected to send in
        // storePageComputesThePriceAndOpensPayWithItsFiveExtras, so the pay screen is tested on
        // what that page produces.
        Intent intent = new Intent().putExtra("store_id", storeId).putExtra("order_price", "100.00")
                .putExtra("order_perferential", "4.00").putExtra("order_discount", "9.5")
                .putExtra("order_total_price", "96.00");
        pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        return pay.get();
    }

    private static StoresInfoPayActivity store(String id, int level) {
        // Set before the page is built so it sees the role: 0 gets the 9.5 and 1 the 7.5 member
        // discount in the tests below, and 2 is a merchant.
        MyApplication.getInstance().setUserRole(level);
        Intent intent = new Intent().putExtra("id", id).putExtra("title", "店");
        return Robolectric.buildActivity(StoresInfoPayActivity.class, intent).setup().get();
    }

    private static void toastOnClick(Activity activity, int id, String toast) {
        // Reset first so an earlier toast with the same text cannot satisfy the check; the
        // assertion right after the click means the toast must be shown synchronously, before any
        // network reply.
        ShadowToast.reset();
        click(activity, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String month(int field, int amount) {
        // Moves today by amount units of field and formats the result as yyyy-MM; month(MONTH, 0)
        // is the current month, month(DAY_OF_MONTH, -40) the month forty days back.
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return new SimpleDateFormat("yyyy-MM").format(c.getTime());
    }

    @Test
    public void storePageComputesThePriceAndOpensPayWithItsFiveExtras() {
        StoresInfoPayActivity store = store("1", 0);
        // The phone field is filled only once the store's details arrive, so a non-empty phone
        // text marks the load as done.
        waitFor(() -> text(store, R.id.storeinfoPay_tv_phone).length() > 0);
        assertEquals("大众会员享9.5折", text(store, R.id.storeinfoPay_tv_discount));
        assertEquals("0571-88000001", text(store, R.id.storeinfoPay_tv_phone));
        WebView web = store.findViewById(R.id.storeinfoPay_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("西湖醋鱼"));
        // The store description is HTML from the server; it must be shown with JavaScript and file
        // access both off.
        assertFalse(web.getSettings().getJavaScriptEnabled() || web.getSettings().getAllowFileAccess());
        assertEquals(View.GONE, store.findViewById(R.id.storeinfoPay_webnull).getVisibility());

        type(store, R.id.storeinfoPay_et_price, "100");
        // At 9.5 the 100 entered is charged 95.00.
        assertEquals("95.00", text(store, R.id.storeinfoPay_tv_endprice));
        // The second field's 20 is kept out of the discount, which fits 80 × 0.95 + 20 = 96.00.
        type(store, R.id.storeinfoPay_et_mianxiang, "20");
        assertEquals("96.00", text(store, R.id.storeinfoPay_tv_endprice));
        click(store, R.id.storeinfoPay_rl_pay);
        Intent next = waitForStart(store);
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        // One joined string so a mismatch shows all five extras at once; 4.00 is 100 − 96, the
        // amount saved.
        assertEquals("1 100.00 4.00 9.5 96.00", next.getStringExtra("store_id") + " " + next.getStringExtra("order_price")
                + " " + next.getStringExtra("order_perferential") + " " + next.getStringExtra("order_discount")
                + " " + next.getStringExtra("order_total_price"));

        // The phone icon only opens the dialler with the number (ACTION_DIAL); it does not place a
        // call.
        click(store, R.id.storeinfoPay_iv_phone);
        Intent dial = waitForStart(store);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88000001", dial.getDataString());
    }

    @Test
    public void storePageForEachLevelAndItsAmountRules() {
        // Store 202 has no phone and no description, and level 1 is shown the 7.5 discount.
        StoresInfoPayActivity store = store("202", 1);
        waitFor(() -> text(store, R.id.storeinfoPay_tv_phone).length() > 0);
        assertEquals("钻石会员享7.5折", text(store, R.id.storeinfoPay_tv_discount));
        assertEquals("暂无电话", text(store, R.id.storeinfoPay_tv_phone));
        assertEquals(View.VISIBLE, store.findViewById(R.id.storeinfoPay_webnull).getVisibility());
        // Tapping the placeholder starts nothing, which the null check further down also covers.
        click(store, R.id.storeinfoPay_tv_phone);
        type(store, R.id.storeinfoPay_et_price, "10");
        type(store, R.id.storeinfoPay_et_mianxiang, "20");
        // Here the undiscounted 20 exceeds the 10 bill, so the whole 10 is charged in full
        // (10.00); with the field cleared again, 10 × 0.75 gives 7.50.
        assertEquals("10.00", text(store, R.id.storeinfoPay_tv_endprice));
        type(store, R.id.storeinfoPay_et_mianxiang, "");
        assertEquals("7.50", text(store, R.id.storeinfoPay_tv_endprice));

        type(store, R.id.storeinfoPay_et_price, "");
        // Each invalid amount is refused with a toast before anything starts: empty, more than two
        // decimals, and zero.
        toastOnClick(store, R.id.storeinfoPay_rl_pay, "请输入消费金额");
        type(store, R.id.storeinfoPay_et_price, "1.234");
        toastOnClick(store, R.id.storeinfoPay_rl_pay, "消费金额格式有误，请重新输入");
        type(store, R.id.storeinfoPay_et_price, "0.00");
        toastOnClick(store, R.id.storeinfoPay_rl_pay, "消费金额格式有误，请重新输入");
        // Neither the pay screen nor the dialler was queued by any of the taps above.
        assertNull(shadowOf(store).getNextStartedActivity());
        click(store, R.id.storeinfoPay_back);
        assertTrue(store.isFinishing());

        // a merchant has no member discount: nothing to pay
        StoresInfoPayActivity merchant = store("1", 2);
        waitFor(() -> text(merchant, R.id.storeinfoPay_tv_phone).length() > 0);
        type(merchant, R.id.storeinfoPay_et_price, "100");
        toastOnClick(merchant, R.id.storeinfoPay_rl_pay, "支付金额最小为0.01元");

        // An unknown store id ends in the not-found toast from the page load itself, with no tap
        // needed.
        store("999", 0);
        waitForToast("店铺不存在");
    }

    @Test
    public void alipayRecordsTheOrderAndAnswersNotPaid() {
        // The order is stored under this user id, the first field compared below.
        AppConfig.userId = "2";
        PayActivity pay = pay("1");
        assertEquals("¥ 96.00", text(pay, R.id.pay_moneytv));
        assertEquals("已减免金额：  -4.00元", text(pay, R.id.pay_snTextView));
        // Counted before the tap so the new order is found by its index whatever the seed holds.
        int before = backend.orders().size();
        // Alipay has to be chosen before the commit tap, or the screen only asks for a payment
        // method (see the next test).
        click(pay, R.id.aliPayRelativeLayout);
        click(pay, R.id.pay_commit_rl);
        // The order is recorded first and the payment then fails here, so the toast reports
        // failure while the stored order has pay_type 1 and paid false.
        waitForToast("支付失败或取消");
        List<JSONObject> orders = backend.orders();
        assertEquals(before + 1, orders.size());
        JSONObject order = orders.get(before);
        assertEquals("2 1 100.00 4.00 9.5 96.00 1 false", order.getString("user_id") + " " + order.getString("store_id")
                + " " + order.getString("order_price") + " " + order.getString("order_perferential")
                + " " + order.getString("order_discount") + " " + order.getString("order_total_price")
                + " " + order.getString("pay_type") + " " + order.getBooleanValue("paid"));

        // A second tap on the same screen records another order rather than reusing the first.
        ShadowToast.reset();
        click(pay, R.id.pay_commit_rl);
        waitForToast("支付失败或取消");
        assertEquals(before + 2, backend.orders().size());
    }

    @Test
    public void payNeedsAChoiceAWechatClientAndTheServersOrder() {
        // Store 999 does not exist, so the server refuses to create its order.
        PayActivity pay = pay("999");
        CompoundButton ali = pay.findViewById(R.id.aliPayRadioButton);
        CompoundButton wx = pay.findViewById(R.id.wxPayRadioButton);
        int before = backend.orders().size();
        // With no method chosen the commit tap only asks for one.
        toastOnClick(pay, R.id.pay_commit_rl, "请选择支付方式！");
        click(pay, R.id.aliPayRelativeLayout);
        click(pay, R.id.wxPayRelativeLayout);
        // The two choices exclude each other: choosing WeChat unchecks Alipay, and the reverse is
        // checked below.
        assertTrue(wx.isChecked() && !ali.isChecked());
        // No WeChat client is installed under Robolectric, so WeChat is refused before any order
        // is created, which the unchanged count confirms.
        toastOnClick(pay, R.id.pay_commit_rl, "微信客户端不支持支付，请升级到最新版");
        assertEquals(before, backend.orders().size());

        click(pay, R.id.aliPayRelativeLayout);
        assertTrue(ali.isChecked() && !wx.isChecked());
        // Alipay gets as far as the server, which rejects the order for the unknown store; the
        // repeated tap shows the button still works after a failure.
        click(pay, R.id.pay_commit_rl);
        waitForToast("下单失败");
        ShadowToast.reset();
        click(pay, R.id.pay_commit_rl);
        waitForToast("下单失败");
        // Back cancels with a toast and closes the screen.
        toastOnClick(pay, R.id.pay_back, "支付取消");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatPayIsSignedByTheServerWhichKeepsItsKey() {
        AppConfig.userId = "2";
        PayActivity pay = pay("1");
        click(pay, R.id.wxPayRelativeLayout);
        // what the pay button does once it has found a WeChat client that can pay (none is installed here)
        PayReq[] sent = new PayReq[1];
        // Every call on this proxy stores its first argument as the PayReq and answers true, so
        // whatever the screen sends is captured and reported as sent.
        ReflectionHelpers.setField(pay, "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> (sent[0] = (PayReq) args[0]) != null));
        // Called directly to skip the client check, which fails here because no WeChat client is
        // installed.
        ReflectionHelpers.callInstanceMethod(pay, "submitOrder");
        waitFor(() -> sent[0] != null);
        PayReq req = sent[0];
        List<JSONObject> orders = backend.orders();
        // The prepay id is "wx" plus the number of the order just recorded, so the last order is
        // the one this payment belongs to.
        assertEquals("wx" + orders.get(orders.size() - 1).getString("order_number"), req.prepayId);
        // The sign must equal Backend.md5 of the six request fields in alphabetical key order,
        // joined as key=value with &, with the backend's key appended last, so only the server
        // could have produced it.
        assertEquals(Backend.md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=backend-stand-in-signing-key"), req.sign);
    }

    @Test
    public void wechatsCancelledAnswerReachesThePayScreen() throws Exception {
        // WeChat delivers its answer by starting this activity from outside the app, so the
        // manifest must export it.
        ComponentName entry = new ComponentName(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(entry, 0).exported);
        pay("1");
        Bundle bundle = new Bundle();
        // A cancelled payment, written into the bundle in the form the SDK reads back.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.toBundle(bundle);
        // Besides the response, the intent carries the token key, SDK version, sender package and
        // checksum extras, so the entry activity handles it as an answer from the WeChat app.
        Intent answer = new Intent().setComponent(entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
        // The entry activity finishes at once; the toast appears because a pay screen is open to
        // show it.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("支付失败或取消", ShadowToast.getTextOfLatestToast());

        // With the pay screen gone the same answer shows nothing; pay is nulled so leave() does
        // not destroy it twice.
        pay.destroy();
        pay = null;
        ShadowToast.reset();
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberOrdersOfAPickedMonth() {
        AppConfig.userId = "2";
        MemberOrderActivity orders = Robolectric.buildActivity(MemberOrderActivity.class).setup().get();
        PullRefreshView refresh = orders.findViewById(R.id.memorder_mainPullRefreshView);
        RecyclerView list = refresh.getRecyclerView();
        // The current month loads as soon as the screen is set up; rows are read only after that
        // refresh ends.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("本月", text(orders, R.id.memberordr_tv_month));
        // row() creates and binds a row itself, so the check does not depend on the list being
        // laid out.
        assertEquals("王记小馆", ((TextView) row(list, 0).findViewById(R.id.order_item_btitle)).getText().toString());

        // Pick a month at least six months back (−186 days), one with no orders in the seed.
        pickMonth(orders, -6 * 31);
        waitFor(() -> !refresh.isRefreshing());
        // Past months are labelled yyyy-MM, whereas the current one reads 本月.
        assertEquals(month(Calendar.DAY_OF_MONTH, -6 * 31), text(orders, R.id.memberordr_tv_month));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("支出 ￥0.0", text(orders, R.id.memberordr_tv_total));
        refresh.pullRefresh(); // a month without orders comes back as an empty list
        waitFor(() -> !refresh.isRefreshing());

        // Forty days back, the same month the next test finds as its oldest group; it holds one
        // order.
        pickMonth(orders, -40);
        waitFor(() -> !refresh.isRefreshing());
        refresh.pullRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
        // Spend and reduction add up to 475.0 + 25.0 = 500.0 for that single order.
        assertEquals("支出 ￥475.0", text(orders, R.id.memberordr_tv_total));
        assertEquals("减免 ￥25.0", text(orders, R.id.memberordr_tv_jian));
        // Tapping the row's title opens that store's page with its id and name.
        row(list, 0).findViewById(R.id.order_item_btitle).performClick();
        Intent next = waitForStart(orders);
        assertEquals(StoresInfoPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1 王记小馆", next.getStringExtra("id") + " " + next.getStringExtra("title"));
    }

    private static void pickMonth(Activity activity, int days) {
        // The month field opens a DatePickerDialog; only its year and month matter, and day 1
        // exists in every month.
        click(activity, R.id.memberordr_rl_month);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void memberOrdersByMonthLoadAndRefresh() {
        AppConfig.userId = "2";
        // This screen lists orders grouped by month in a ListView inside a PullToRefreshLayout.
        MemberOrderMonthActivity months = Robolectric.buildActivity(MemberOrderMonthActivity.class).setup().get();
        ListView list = months.findViewById(R.id.memberordr_lv);
        PullToRefreshLayout refresh = months.findViewById(R.id.prll_memorder_main);
        waitFor(() -> list.getCount() > 0);
        String thisMonth = month(Calendar.MONTH, 0);
        assertEquals(thisMonth, text(months, R.id.memberordr_tv_month));
        // The last group is the oldest, forty days back.
        assertEquals(month(Calendar.DAY_OF_MONTH, -40), ((UserOrderMonth) list.getItemAtPosition(list.getCount() - 1)).getOrderMonth());
        for (int i = 0; i < 2; i++) { // a pull is taken again once the last one has finished
            // Clearing the month label lets the wait below see the refresh write it back.
            type(months, R.id.memberordr_tv_month, "");
            assertTrue(refresh.autoRefresh());
            waitFor(() -> text(months, R.id.memberordr_tv_month).equals(thisMonth));
            // Running a second of posted tasks lets the layout leave its refreshing state before
            // the next pull.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Loading more is off for this list, so the request is refused.
        assertFalse(refresh.autoLoadMore());

        // getView builds a row outside the list just to reach its title.
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_item_btitle).performClick();
        assertEquals(StoresInfoPayActivity.class.getName(), waitForStart(months).getComponent().getClassName());
    }
}
