/*
 * Robolectric tests for the merchant side: applying to open a store, editing the store profile,
 * discounts, location and rich-text detail page, the map picker, the store's monthly orders, the
 * earnings chart and withdrawals. Every test starts with storage, camera, phone-state and location
 * permissions granted, and most log in through the inherited logIn before building a screen. A
 * screen that a form starts is built from the captured Intent, and its result is handed back
 * through handBack or receiveResult. The gallery and cropper are answered by pick and crop, called
 * in that order because crop waits for the cropper that the picked picture starts. Form checks go
 * through refused, which keeps pressing submit until the expected toast appears.
 */
package com.cyvanix.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.ui.activity.DemoActivity;
import com.cyvanix.house.ui.activity.JoinStoreActivity;
import com.cyvanix.house.ui.activity.MapViewActivity;
import com.cyvanix.house.ui.activity.MemberInfoUpdActivity;
import com.cyvanix.house.ui.activity.MoneyCashActivity;
import com.cyvanix.house.ui.activity.MoneyCashListActivity;
import com.cyvanix.house.ui.activity.ProfitActivity;
import com.cyvanix.house.ui.activity.StoreDetailEditActivity;
import com.cyvanix.house.ui.activity.StoreOrderActivity;
import com.cyvanix.house.ui.activity.StoresUserActivity;
import com.cyvanix.house.ui.activity.TypeMoreActivity;
import com.cyvanix.house.ui.view.PullRefreshView;
import com.cyvanix.house.ui.view.edit.RichEditor;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;


import unnamed.AppConfig;

public class MerchantTest extends AppTest {

    /**
     * Runs before each test, granting the application every permission these screens request at
     * run time.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void applyAsStoreRefusingEachMissingFieldInTurn() throws Exception {
        // This login is account 2, a member with no store yet, so the application is saved under
        // store 2.
        logIn("13800000002", "123456");
        JoinStoreActivity join = Robolectric.buildActivity(JoinStoreActivity.class).setup().get();
        int submit = R.id.joinstore_commit_rl;
        // The form checks its fields in a fixed order; each step fills the field just named so the
        // next refusal names the next one: head image, name, category, licence, intro, discounts,
        // contact, phone, coordinates, address.
        refused(join, submit, "请设置店铺头像");
        pick(join, R.id.joinstore_head_ll);
        // The store head needs a crop after the pick, while the licence below needs only the pick.
        crop(join);
        refused(join, submit, "店铺名称不能为空");
        type(join, R.id.joinstore_name, "张家小厨");
        refused(join, submit, "请选择店铺分类");

        click(join, R.id.joinstore_type);
        Intent started = waitForStart(join);
        TypeMoreActivity types = Robolectric.buildActivity(TypeMoreActivity.class, started).setup().get();
        // Row 1 of the category list is the category shown next, and its id is saved as shopclass
        // "2".
        row(((PullRefreshView) types.findViewById(R.id.mainPullRefreshView)).getRecyclerView(), 1).performClick();
        handBack(join, started, types);
        assertEquals("酒店", text(join, R.id.joinstore_typename));
        refused(join, submit, "请设置营业执照");
        pick(join, R.id.joinstore_zheng_ll);
        refused(join, submit, "店铺介绍不能为空");
        type(join, R.id.joinstore_jieshao, "家常小炒");
        refused(join, submit, "请设置大众会员和钻石会员的折扣");
        click(join, R.id.joinstore_discount);
        // Picker index 40 is 5.0 + 40 / 10 = 9.0 for members and index 30 is 8.0 for diamond
        // members, as saved below.
        chooseDiscounts(40, 30);
        assertEquals("钻石会员享8.0折", text(join, R.id.joinstore_discount_storetxt));
        refused(join, submit, "店铺联系人不能为空");
        type(join, R.id.joinstore_callname, "张三");
        refused(join, submit, "店铺联系电话不能为空");
        type(join, R.id.joinstore_callphone, "13900000009");
        refused(join, submit, "请选择店铺地理坐标");

        click(join, R.id.joinstore_mapaddress_ll);
        started = waitForStart(join);
        // The map is opened with pagetype "1", the value openMap also passes.
        assertEquals("1", started.getStringExtra("pagetype"));
        // Code 13 is the map's result code; the extras carry the chosen point and its address
        // text.
        shadowOf(join).receiveResult(started, 13, new Intent().putExtra("Latitude", 30.28)
                .putExtra("Longitude", 120.16).putExtra("AddresInfo", "30.280000,120.160000"));
        // Emptying the address after the map result reaches the detailed-address check, which
        // comes after the coordinate check.
        type(join, R.id.joinstore_address, "");
        refused(join, submit, "请选择或编辑店铺详细地址");
        type(join, R.id.joinstore_address, "杭州市拱墅区丽水路1号");

        click(join, R.id.joinstore_detail);
        started = waitForStart(join);
        StoreDetailEditActivity detail = Robolectric.buildActivity(StoreDetailEditActivity.class, started).setup().get();
        ((RichEditor) detail.findViewById(R.id.detail_edit_content)).onTextChange("<p>欢迎光临</p>");
        click(detail, R.id.storedetail_btnok);
        handBack(join, started, detail);
        // Once detail HTML has been handed back, the row shows the filled-in label.
        assertEquals("已填写(点击可编辑)", text(join, R.id.joinstore_detail_txt));

        click(join, submit);
        waitForToast("申请提交成功");
        assertTrue(join.isFinishing());
        JSONObject store = backend.store("2");
        // Compares all saved fields in one string; the signature comes from account 2, and both
        // discounts are the picker values chosen above.
        assertEquals("张家小厨|2|家常小炒|13900000009|张三|爱吃爱玩|9.0|8.0|120.16|30.28|杭州市拱墅区丽水路1号|<p>欢迎光临</p>",
                String.join("|", store.getString("name"), store.getString("shopclass"), store.getString("introduce"),
                        store.getString("phone"), store.getString("phone_name"), store.getString("shopsignature"),
                        store.getString("discount_members"), store.getString("disount_boss"), store.getString("longintude"),
                        store.getString("latitude"), store.getString("shopaddress"), store.getString("detail")));
        // Uploaded file names start with "up", so both images reached the backend.
        assertTrue(store.getString("image").startsWith("up") && store.getString("license").startsWith("up"));
        // Asks the status endpoint directly; store 2 must now be under review.
        assertTrue(post("/merchants_is", "id=2").contains("正在审核"));
    }

    @Test
    public void storeProfileShownAndEachEditSaved() throws Exception {
        logIn("13800000001", "123456");
        StoresUserActivity profile = Robolectric.buildActivity(StoresUserActivity.class).setup().get();
        waitFor(() -> "地道杭帮菜，二十年老店".equals(text(profile, R.id.storeuser_jieshao_txt)));
        // The profile shows both discounts and the coordinates to four decimals.
        assertEquals("0571-88000001|大众会员享9.5折|钻石会员享8.8折|(30.2750,120.1560)|杭州市西湖区湖滨路1号",
                String.join("|", text(profile, R.id.storeuser_lxcall_txt), text(profile, R.id.storeuser_member_txt),
                        text(profile, R.id.storeuser_store_txt), text(profile, R.id.storeuser_tv_latlong),
                        text(profile, R.id.storeuser_tv_address)));

        click(profile, R.id.storeuser_jieshao_ll);
        Intent started = waitForStart(profile);
        MemberInfoUpdActivity edit = Robolectric.buildActivity(MemberInfoUpdActivity.class, started).setup().get();
        assertEquals("地道杭帮菜，二十年老店", text(edit, R.id.meminfoupd_et_con));
        type(edit, R.id.meminfoupd_et_con, "百年老店");
        click(edit, R.id.meminfoupd_btnok);
        waitFor(edit::isFinishing);
        handBack(profile, started, edit);
        assertEquals("百年老店", text(profile, R.id.storeuser_jieshao_txt));
        assertEquals("百年老店", backend.store("1").getString("introduce"));

        click(profile, R.id.storeuser_mingcheng_ll);
        // The name screen is not built; its result is faked with code 777 and the new name in
        // "backcon".
        shadowOf(profile).receiveResult(waitForStart(profile), 777, new Intent().putExtra("backcon", "王记新馆"));
        assertEquals("王记新馆", SharedPreferencesMgr.getString(AppConfig.keyUserName, ""));
        assertEquals(1, AppConfig.needRefreshUser);

        click(profile, R.id.storeuser_zhekou_ll);
        // Index 40 gives 9.0 and 38 gives 8.8; the save is asynchronous, so the test waits for the
        // backend.
        chooseDiscounts(40, 38);
        waitFor(() -> "8.8".equals(backend.store("1").getString("disount_boss")) && "9.0".equals(backend.store("1").getString("discount_members")));
        waitFor(() -> "大众会员享9.0折".equals(text(profile, R.id.storeuser_member_txt)));
        click(profile, R.id.storeuser_zhekou_ll);
        // Index 45 gives 9.5 while 38 keeps 8.8, so only the member discount changes.
        chooseDiscounts(45, 38);
        waitFor(() -> "9.5".equals(backend.store("1").getString("discount_members")));

        click(profile, R.id.storeuser_mapaddress_ll);
        started = waitForStart(profile);
        // The map is opened at the store's saved latitude, 30.275.
        assertEquals(30.275, started.getDoubleExtra("latitude", 0), 1e-9);
        shadowOf(profile).receiveResult(started, 13, new Intent().putExtra("Latitude", 30.3)
                .putExtra("Longitude", 120.2).putExtra("AddresInfo", "30.300000,120.200000"));
        waitFor(() -> "30.300000,120.200000".equals(text(profile, R.id.storeuser_tv_address)));
        // The backend stores the coordinates as passed back, 30.3 and 120.2.
        assertEquals("30.3,120.2", backend.store("1").getString("latitude") + "," + backend.store("1").getString("longintude"));

        pick(profile, R.id.storeuser_head_ll);
        crop(profile);
        // The new head image must be both on the backend and in the preferences copy.
        waitFor(() -> backend.store("1").getString("image").startsWith("up")
                && backend.store("1").getString("image").equals(SharedPreferencesMgr.getString(AppConfig.keyUserImage, "")));
    }

    @Test
    public void aCancelledCropUploadsNoEarlierCrop() throws Exception {
        logIn("13800000001", "123456");
        Activity[] screens = {Robolectric.buildActivity(JoinStoreActivity.class).setup().get(),
                Robolectric.buildActivity(StoresUserActivity.class).setup().get()};
        int[] heads = {R.id.joinstore_head_ll, R.id.storeuser_head_ll};
        // Runs the same check on the apply form and on the store profile.
        for (int i = 0; i < 2; i++) {
            Activity activity = screens[i];
            // Counts images before this screen's uploads, so each round is measured from its own
            // starting point.
            int images = backend.imageCount();
            pick(activity, heads[i]);
            crop(activity);
            waitFor(() -> backend.imageCount() == images + 1);
            pick(activity, heads[i]);
            // After the second pick, waitForStart returns the cropper, which is cancelled while
            // the first crop's output is still on disk.
            shadowOf(activity).receiveResult(waitForStart(activity), Activity.RESULT_CANCELED, null);
            // About two seconds of idling the main looper, so any upload that would wrongly start
            // has time to finish before the count is checked.
            for (int wait = 0; wait < 100; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(images + 1, backend.imageCount());
        }
    }

    @Test
    public void storeDetailLoadedGivenAPictureAndSaved() throws Exception {
        logIn("13800000001", "123456");
        StoresUserActivity profile = Robolectric.buildActivity(StoresUserActivity.class).setup().get();
        click(profile, R.id.storeuser_detail_ll);
        StoreDetailEditActivity detail = Robolectric.buildActivity(StoreDetailEditActivity.class, waitForStart(profile)).setup().get();
        RichEditor editor = detail.findViewById(R.id.detail_edit_content);
        // The editor loads the stored detail from the backend in the background.
        waitFor(() -> editor.getHtml().startsWith("<p>招牌菜"));
        // A detail picture goes straight to upload without a crop, and its uploaded name appears
        // in an img tag.
        pick(detail, R.id.detail_vimg);
        waitFor(() -> editor.getHtml().contains("<img src=\"http://house-api.example/image/up"));
        click(detail, R.id.storedetail_btnok);
        waitFor(detail::isFinishing);
        // Saving stores the editor's HTML unchanged.
        assertEquals(editor.getHtml(), backend.store("1").getString("detail"));
    }

    @Test
    public void mapMovesTheMarkerNamesThePlaceAndReturnsIt() {
        MapViewActivity map = openMap(30.2741, 120.1551);
        // The point label shows four decimals, while the address label shows what the lookup
        // returns, here the coordinates to six decimals.
        assertEquals("坐标点：(30.2741,120.1551)", text(map, R.id.mapview_du));
        waitFor(() -> "地址：30.274100,120.155100".equals(text(map, R.id.mapview_addres)));
        AMap aMap = ((MapView) map.findViewById(R.id.mapview_map)).getMap();
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(30.28, 120.16), 18, 0, 0)));
        waitFor(() -> "地址：30.280000,120.160000".equals(text(map, R.id.mapview_addres)));
        // Idles one second of looper time so the marker has moved to the new camera centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(30.28, aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        click(map, R.id.mapview_btnok);
        assertTrue(map.isFinishing());
        Intent result = shadowOf(map).getResultIntent();
        // The map answers with result code 13, carrying the point and its address text.
        assertEquals(13, shadowOf(map).getResultCode());
        assertEquals("30.28,120.16,30.280000,120.160000", result.getDoubleExtra("Latitude", 0) + ","
                + result.getDoubleExtra("Longitude", 0) + "," + result.getStringExtra("AddresInfo"));
    }

    @Test
    public void mapStartsAtTheStoredLocationElseAtItsDefault() {
        // Zero extras make the map start from AppConfig's stored point, and with that empty it
        // falls back to its built-in default.
        AppConfig.latitude = "30.2741";
        AppConfig.longitude = "120.1551";
        assertEquals("坐标点：(30.2741,120.1551)", text(openMap(0, 0), R.id.mapview_du));
        AppConfig.latitude = "";
        AppConfig.longitude = "";
        assertEquals("坐标点：(35.11238696636581,117.16888033574035)", text(openMap(0, 0), R.id.mapview_du));
    }

    @Test
    public void storeOrdersOfAMonthRefreshedByPull() throws Exception {
        logIn("13800000001", "123456");
        StoreOrderActivity screen = Robolectric.buildActivity(StoreOrderActivity.class).setup().get();
        PullRefreshView pull = screen.findViewById(R.id.storeorder_mainPullRefreshView);
        RecyclerView list = pull.getRecyclerView();
        Calendar month = Calendar.getInstance();
        // Counts this month's paid orders of store 1 from the backend, the number the list should
        // show.
        int paid = storeOrders(month);
        waitFor(() -> list.getAdapter().getItemCount() == paid && !pull.isRefreshing());
        // The first row is a diamond member's order at 8.8.
        assertEquals("赵钻石", text(row(list, 0), R.id.order_item_btitle));
        assertEquals("钻石会员享8.8折", text(row(list, 0), R.id.order_item_discount));

        // Creates an order over HTTP and marks it paid, so the refresh must show one more row.
        post("/order/generate/order", "user_id=2&store_id=1&order_price=10&order_perferential=0.5&order_discount=9.5"
                + "&order_total_price=9.5&pay_type=1");
        List<JSONObject> orders = backend.orders();
        backend.markPaid(orders.get(orders.size() - 1).getString("id"));
        pull.pullRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == paid + 1 && !pull.isRefreshing());

        click(screen, R.id.storeorder_rl_month);
        // Moves the Calendar back one month; in January this also moves the year back, so
        // updateDate gets the earlier year.
        month.add(Calendar.MONTH, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The month label uses the same yyyy-MM form as storeOrders.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()), text(screen, R.id.storeorder_tv_month));
        waitFor(() -> list.getAdapter().getItemCount() == storeOrders(month) && !pull.isRefreshing());
    }

    @Test
    public void storeOrderWithoutASavingIsListed() throws Exception {
        logIn("13800000001", "123456");
        // An order with an empty saving value must still be listed, showing "-0.0".
        post("/order/generate/order", "user_id=2&store_id=1&order_price=10&order_perferential=&order_discount=10"
                + "&order_total_price=10&pay_type=1");
        List<JSONObject> orders = backend.orders();
        backend.markPaid(orders.get(orders.size() - 1).getString("id"));
        StoreOrderActivity screen = Robolectric.buildActivity(StoreOrderActivity.class).setup().get();
        RecyclerView list = ((PullRefreshView) screen.findViewById(R.id.storeorder_mainPullRefreshView)).getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == storeOrders(Calendar.getInstance()));
        assertEquals("-0.0", text(row(list, 0), R.id.order_youhuij));
    }

    @Test
    public void earningsChartedThenAWithdrawalLowersTheBalanceAndIsListed() {
        logIn("13800000001", "123456");
        ActivityController<ProfitActivity> controller = Robolectric.buildActivity(ProfitActivity.class).setup();
        ProfitActivity profit = controller.get();
        // The balance is 831.0 and today's order count is 2.
        waitFor(() -> "831.0 (元)".equals(text(profit, R.id.profit_tixian_txt)));
        assertEquals("2", text(profit, R.id.profit_today_order));
        LineChart chart = profit.findViewById(R.id.profit_chart);
        waitFor(() -> chart.getLineData() != null);
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        List<Entry> days = chart.getLineData().getDataSetByIndex(0).getValues();
        // The chart has one point per day up to today but at least three, so day 1 gives 3 points
        // and day 20 gives 20.
        assertEquals(Math.max(3, today), days.size());
        // Today's point sits at index today - 1, holds 271, and its axis label is today's day
        // number.
        assertEquals(271f, days.get(today - 1).getY(), 0.01f);
        assertEquals(today + "", chart.getXAxis().getValueFormatter().getFormattedValue(today - 1, null));
        assertEquals((now.get(Calendar.MONTH) + 1) + "月", text(profit, R.id.profit_chartmonth));

        click(profit, R.id.profit_tixian_rl);
        Intent started = waitForStart(profit);
        // The balance is passed to the withdrawal screen as "money".
        assertEquals(831.0, started.getDoubleExtra("money", 0), 0);
        MoneyCashActivity cash = Robolectric.buildActivity(MoneyCashActivity.class, started).setup().get();
        waitFor(() -> "6222020200001234567".equals(text(cash, R.id.cash_et_kahao)));
        assertEquals("0.6%", text(cash, R.id.cash_tv_feilv));
        type(cash, R.id.cash_et_money, "300");
        // The fee is 0.6%: 300 × 0.006 = 1.80, so 300 − 1.80 = 298.20 is paid out.
        assertEquals("298.20", text(cash, R.id.cash_tv_shiji));
        click(cash, R.id.cash_rl_commit);
        waitForToast("提交成功，审核中");
        // After the request the shown balance drops from 831.0 to 531.0.
        waitFor(() -> "¥531.0".equals(text(cash, R.id.cash_mymoney)));

        click(cash, R.id.rl_cashlist);
        MoneyCashListActivity list = Robolectric.buildActivity(MoneyCashListActivity.class, waitForStart(cash)).setup().get();
        RecyclerView rows = ((PullRefreshView) list.findViewById(R.id.cashlist_mainPullRefreshView)).getRecyclerView();
        // Two withdrawals are listed, and row 0 holds the 300 just requested.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(text(row(rows, 0), R.id.cash_item_money).contains("300"));

        // Resuming the earnings screen reloads the lowered balance.
        controller.pause().resume();
        waitFor(() -> "531.0 (元)".equals(text(profit, R.id.profit_tixian_txt)));
    }

    @Test
    public void earningsOfAStoreWithoutTakingsChartZerosUnderAThousandHighAxis() {
        // Store 201 has no takings; the chart still gets an axis of 1000 and hides the zero
        // values.
        AppConfig.userId = "201";
        ProfitActivity profit = Robolectric.buildActivity(ProfitActivity.class).setup().get();
        LineChart chart = profit.findViewById(R.id.profit_chart);
        waitFor(() -> chart.getLineData() != null && "0.0 (元)".equals(text(profit, R.id.profit_tixian_txt)));
        assertEquals(1000f, chart.getAxisLeft().getAxisMaximum(), 0);
        assertFalse(chart.getLineData().getDataSetByIndex(0).isDrawValuesEnabled());
    }

    @Test
    public void withdrawalRefusesEachBadInputInTurnAndTheServerRefusesOverTheBalance() {
        logIn("13800000001", "123456");
        // The screen is given 2000 although the backend balance is 831, so the form's own checks
        // pass 1500 and only the server refuses it.
        MoneyCashActivity cash = Robolectric.buildActivity(MoneyCashActivity.class,
                new Intent().putExtra("money", 2000.0)).setup().get();
        waitFor(() -> "13800000001".equals(text(cash, R.id.cash_et_zphone)));
        int submit = R.id.cash_rl_commit;
        refused(cash, submit, "请输入提现金额");
        // More than two decimals, or a trailing dot, is refused as a bad format.
        type(cash, R.id.cash_et_money, "1.234");
        refused(cash, submit, "提现金额格式有误，请重新输入");
        type(cash, R.id.cash_et_money, "0.");
        refused(cash, submit, "提现金额格式有误，请重新输入");
        type(cash, R.id.cash_et_money, "2500");
        refused(cash, submit, "当前余额为：2000.0元");
        type(cash, R.id.cash_et_money, "99");
        // The minimum hint shows while typing, before any submit.
        assertEquals("提现金额最低为100元", text(cash, R.id.cash_mymoney_info));
        refused(cash, submit, "提现金额最低为100元");
        type(cash, R.id.cash_et_money, "1500");
        String[][] fields = {{"请输入银行卡号", "6222"}, {"请输入开户银行名称", "工商银行"}, {"请输入真实姓名", "王大海"},
                {"请输入手机号码", "13800000001"}};
        int[] ids = {R.id.cash_et_kahao, R.id.cash_et_bankname, R.id.cash_et_zname, R.id.cash_et_zphone};
        // All four account fields are cleared, so the loop reaches their checks in order, filling
        // each one after its refusal.
        for (int id : ids) type(cash, id, "");
        for (int i = 0; i < ids.length; i++) {
            refused(cash, submit, fields[i][0]);
            type(cash, ids[i], fields[i][1]);
        }
        click(cash, submit);
        waitForToast("余额不足");
        waitFor(() -> "¥831.0".equals(text(cash, R.id.cash_mymoney)));
        // The refused request adds no withdrawal; the backend still holds one.
        assertEquals(1, backend.withdrawals().size());
    }

    @Test
    public void demoOpensOnTheEarningsLayoutAndBackClosesIt() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // The demo screen uses the earnings layout, and its back button finishes it.
        assertTrue(demo.findViewById(R.id.profit_chart) instanceof LineChart);
        click(demo, R.id.profit_back);
        assertTrue(demo.isFinishing());
    }

    // ---- helpers ----

    private static String text(Object in, int id) {
        // Takes an Activity or a View, so it also reads text inside a list row; any other type
        // fails the cast.
        TextView view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return view.getText().toString();
    }

    /** Submits until the form answers with this toast (an upload before it may still be on its way). */
    private static void refused(Activity activity, int submit, String toast) {
        // Each poll presses submit again, so this relies on the form repeating the same toast
        // until that field is filled.
        waitFor(() -> {
            click(activity, submit);
            return toast.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static View row(RecyclerView list, int position) {
        // A holder exists only once the RecyclerView has laid out that position, hence the wait.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the result that a finished screen set back to the screen that started it. */
    private static void handBack(Activity caller, Intent started, Activity callee) {
        // Asserts the callee has finished, so its result is the one it set.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Sets the discount dialog's pickers (0 = 5.0 ... 49 = 9.9) and presses OK. */
    private static void chooseDiscounts(int member, int diamond) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds two columns, members then diamond members, and each column's
        // second child is its NumberPicker; for example index 38 gives 5.0 + 3.8 = 8.8.
        ViewGroup columns = (ViewGroup) shadowOf(dialog).getView();
        ((NumberPicker) ((ViewGroup) columns.getChildAt(0)).getChildAt(1)).setValue(member);
        ((NumberPicker) ((ViewGroup) columns.getChildAt(1)).getChildAt(1)).setValue(diamond);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the OK handler's effects are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks what opens the gallery and answers it with a picture. */
    private static void pick(Activity activity, int id) throws IOException {
        click(activity, id);
        Intent gallery = waitForStart(activity);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Each call rewrites the same picked.jpg in the app's files folder.
        File picture = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg"));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Answers the cropper that the picked picture went to, writing its output. */
    private static void crop(Activity activity) throws IOException {
        Intent cropper = waitForStart(activity);
        assertEquals("com.android.camera.action.CROP", cropper.getAction());
        // "output" is the value of MediaStore.EXTRA_OUTPUT, where the cropper was told to write.
        jpeg(new File(((Uri) cropper.getParcelableExtra("output")).getPath()));
        shadowOf(activity).receiveResult(cropper, Activity.RESULT_OK, null);
    }

    private static MapViewActivity openMap(double latitude, double longitude) {
        // Opens the picker in the same mode the apply form uses.
        return Robolectric.buildActivity(MapViewActivity.class, new Intent().putExtra("pagetype", "1")
                .putExtra("latitude", latitude).putExtra("longitude", longitude)).setup().get();
    }

    /**
     * Counts paid orders of store 1 whose time starts with the month's yyyy-MM text;
     * getBooleanValue treats a missing "paid" as false.
     */
    private int storeOrders(Calendar month) {
        String prefix = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        int n = 0;
        for (JSONObject order : backend.orders()) {
            if (order.getBooleanValue("paid") && "1".equals(order.getString("store_id"))
                    && order.getString("order_time").startsWith(prefix)) n++;
        }
        return n;
    }

    private static String post(String path, String form) throws IOException {
        // Posts a URL-encoded form to the backend's API root plus path.
        HttpURLConnection http = (HttpURLConnection) new URL("https://api.example:8080/estates" + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // response body.
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
