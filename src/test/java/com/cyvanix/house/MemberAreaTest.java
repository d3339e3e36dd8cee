/*
 * Robolectric tests that drive the member screens (the mine tab of the main screen, profile and
 * avatar editing, the monthly order list, system messages, and the about and settings pages)
 * against the backend, waitFor and click helpers that AppTest provides. Most tests first write a
 * logged-in session through login. The mine-tab tests build MainActivity through mineTab, which
 * keeps its controller in main so a test can pause and resume it to make the tab show data changed
 * meanwhile. A screen started by another is built from the captured Intent, and its result is
 * handed back with receiveResult, so each step runs in the order a user would follow.
 */
package com.cyvanix.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.beans.order.UserOrderMonth;
import com.cyvanix.house.ui.activity.AboutSysActivity;
import com.cyvanix.house.ui.activity.JoinStoreActivity;
import com.cyvanix.house.ui.activity.MainActivity;
import com.cyvanix.house.ui.activity.MemberInfoActivity;
import com.cyvanix.house.ui.activity.MemberInfoUpdActivity;
import com.cyvanix.house.ui.activity.MemberOrderActivity;
import com.cyvanix.house.ui.activity.MemberOrderMonthActivity;
import com.cyvanix.house.ui.activity.ProfitActivity;
import com.cyvanix.house.ui.activity.StoreOrderActivity;
import com.cyvanix.house.ui.activity.StoresUserActivity;
import com.cyvanix.house.ui.activity.SysMessageActivity;
import com.cyvanix.house.ui.activity.SysMessageInfoActivity;
import com.cyvanix.house.ui.activity.SysSettingActivity;
import com.cyvanix.house.ui.activity.UserMobileActivity;
import com.cyvanix.house.ui.view.PullRefreshView;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import unnamed.AppConfig;

public class MemberAreaTest extends AppTest {

    /**
     * Controller from the latest mineTab call; each call replaces it, so pause().resume() always
     * acts on the MainActivity that test built last.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void memberMineTabShowsProfileAndUnreadMarkerAndOpensItsRows() {
        // Role 0 shows the member layout, as role 1 does; only role 2 inflates the store layout
        // (see mineTab).
        MainActivity activity = mineTab("2", 0);
        assertEquals("李小明", text(activity, R.id.mine_username));
        assertEquals("爱吃爱玩", text(activity, R.id.mine_userdescrip));
        // An ordinary member's card text uses color_user_text, while the diamond member at role 1
        // gets color_user_huiyuan further down.
        assertEquals(activity.getResources().getColor(R.color.color_user_text),
                ((TextView) activity.findViewById(R.id.mine_card_bosstxt)).getCurrentTextColor());
        // The unread marker is set after messages load in the background, so the test waits for it
        // instead of asserting at once.
        waitFor(() -> activity.findViewById(R.id.mine_rightred).getVisibility() == View.VISIBLE);
        // The rows are clicked in this order and paired one to one with the screens; the returned
        // Intent is the last one, the message list's, which is reused to build that screen.
        Intent messages = assertStarts(activity, new int[]{R.id.mine_userview, R.id.ll_myorder, R.id.ll_women, R.id.ll_setting,
                R.id.ll_message}, MemberInfoActivity.class, MemberOrderActivity.class, AboutSysActivity.class, SysSettingActivity.class,
                SysMessageActivity.class);
        SysMessageActivity list = Robolectric.buildActivity(SysMessageActivity.class, messages).setup().get();
        // Loading the three messages in the list is what the next resume relies on to clear the
        // marker.
        waitFor(() -> items(list).getAdapter().getItemCount() == 3);
        main.pause().resume();
        waitFor(() -> activity.findViewById(R.id.mine_rightred).getVisibility() == View.GONE);
    }

    @Test
    public void merchantMineTabShowsStoreLayoutAndOpensItsRows() {
        MainActivity activity = mineTab("1", 2);
        // In the store layout the member views are absent, so their lookup gives null.
        assertNull(activity.findViewById(R.id.mine_username));
        assertEquals("王记小馆", text(activity, R.id.storemine_username));
        assertEquals("用心做好每一道菜", text(activity, R.id.storemine_userdescrip));
        waitFor(() -> activity.findViewById(R.id.mine_s_rightred).getVisibility() == View.VISIBLE);
        // The header and the stores row both open StoresUserActivity, and the top-right icon opens
        // the message list.
        assertStarts(activity, new int[]{R.id.storemine_userview, R.id.storell_stores, R.id.storell_myorder,
                        R.id.storell_shouyi, R.id.storell_setting, R.id.storemine_rightsett},
                StoresUserActivity.class, StoresUserActivity.class, StoreOrderActivity.class, ProfitActivity.class,
                SysSettingActivity.class, SysMessageActivity.class);
    }

    @Test
    public void memberAsksToBecomeMerchantAndGetsTheApplicationForm() {
        MainActivity activity = mineTab("2", 0);
        click(activity, R.id.ll_company);
        assertEquals(JoinStoreActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void becomeMerchantToastsPendingOpenedAndLoggedOut() {
        // Account 1 is shown with role 0, so the member layout and its become-merchant row appear
        // for an account that already has a store.
        MainActivity activity = mineTab("1", 0);
        // State "0" on the store makes the row answer with the pending-review toast rather than
        // opening the form.
        backend.store("1").put("state", "0");
        click(activity, R.id.ll_company);
        waitForToast("入驻正在审核中...");
        backend.approveMerchant("1");
        click(activity, R.id.ll_company);
        waitForToast("入驻审核通过，请重启APP进入商家端");
        // Clearing only the login flag is enough for the row to ask for a login; the last
        // assertion checks that no screen was started.
        SharedPreferencesMgr.setBoolean(AppConfig.keyIsLogin, false);
        click(activity, R.id.ll_company);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void memberUpgradeDialsServiceWhileDiamondMemberIsTold() {
        // For a role-0 member the upgrade badge dials the service number.
        MainActivity member = mineTab("2", 0);
        click(member, R.id.mineuser_iv_gg);
        Intent dial = waitForStart(member);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01234567890", dial.getDataString());

        // Account 3 with role 1 is the diamond member; this second mineTab call replaces main.
        MainActivity diamond = mineTab("3", 1);
        assertEquals(diamond.getResources().getColor(R.color.color_user_huiyuan),
                ((TextView) diamond.findViewById(R.id.mine_card_bosstxt)).getCurrentTextColor());
        // A diamond member gets a toast and no screen starts, because there is nothing to upgrade
        // to.
        click(diamond, R.id.mineuser_iv_gg);
        assertEquals("您当前已是钻石会员权限，无需升级", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(diamond).getNextStartedActivity());
    }

    @Test
    public void profileSignatureAndMobileAreChangedAndMineTabRefreshes() {
        MainActivity activity = mineTab("2", 0);
        click(activity, R.id.mine_userview);
        // The info screen reads name and mobile from the session that login wrote.
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, waitForStart(activity)).setup().get();
        assertEquals("李小明", text(info, R.id.meminfo_username_tv));
        assertEquals("13800000002", text(info, R.id.meminfo_usermobile_tv));

        click(info, R.id.meminfo_qianming);
        Intent edit = waitForStart(info);
        MemberInfoUpdActivity upd = Robolectric.buildActivity(MemberInfoUpdActivity.class, edit).setup().get();
        assertEquals("个性签名", text(upd, R.id.meminfoupd_title));
        assertEquals("爱吃爱玩", text(upd, R.id.meminfoupd_et_con));
        type(upd, R.id.meminfoupd_et_con, "周末去爬山");
        click(upd, R.id.meminfoupd_btnok);
        waitFor(upd::isFinishing);
        // Feeds the edit screen's result back to the info screen as if the user had returned to
        // it.
        shadowOf(info).receiveResult(edit, shadowOf(upd).getResultCode(), shadowOf(upd).getResultIntent());
        assertEquals("周末去爬山", text(info, R.id.meminfo_qianming_tv));
        // The edit is saved on the backend as well as shown.
        assertEquals("周末去爬山", backend.account("2").getString("signature"));

        click(info, R.id.meminfo_usermobile);
        Intent change = waitForStart(info);
        UserMobileActivity mobile = Robolectric.buildActivity(UserMobileActivity.class, change).setup().get();
        type(mobile, R.id.usermobile_et_mobile, "13900000009");
        click(mobile, R.id.rl_usermobile_yzmbutton);
        waitForToast("已发送");
        // backend.code returns the verification code issued to that number after the send button
        // was pressed.
        type(mobile, R.id.usermobile_yzm, backend.code("13900000009"));
        click(mobile, R.id.usermobile_btnok);
        waitFor(mobile::isFinishing);
        shadowOf(info).receiveResult(change, shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
        assertEquals("13900000009", text(info, R.id.meminfo_usermobile_tv));

        // Resuming the main screen must reload the signature saved two screens away.
        main.pause().resume();
        assertEquals("周末去爬山", text(activity, R.id.mine_userdescrip));
    }

    @Test
    public void profileEditRefusesEmptyValueAndServerRefusalThenSavesName() {
        // The info screen is built directly, with no MainActivity behind it.
        login("2");
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class).setup().get();
        click(info, R.id.meminfo_username);
        Intent edit = waitForStart(info);
        MemberInfoUpdActivity upd = Robolectric.buildActivity(MemberInfoUpdActivity.class, edit).setup().get();
        // A value of only spaces counts as empty; the toast is checked without waiting, so this
        // check runs before any request.
        type(upd, R.id.meminfoupd_et_con, "  ");
        click(upd, R.id.meminfoupd_btnok);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(upd, R.id.meminfoupd_et_con, "小明同学");
        // With an id that has no backend account, the server refuses and the edit screen stays
        // open; the id is then restored for the successful save.
        AppConfig.userId = "99";
        click(upd, R.id.meminfoupd_btnok);
        waitForToast("用户不存在");
        assertFalse(upd.isFinishing());
        AppConfig.userId = "2";
        click(upd, R.id.meminfoupd_btnok);
        waitFor(upd::isFinishing);
        // A name edit finishes with result code 111, and that code is what the info screen is
        // handed.
        assertEquals(111, shadowOf(upd).getResultCode());
        shadowOf(info).receiveResult(edit, 111, shadowOf(upd).getResultIntent());
        assertEquals("小明同学", text(info, R.id.meminfo_username_tv));
        // The new name is also written to the preferences copy that login filled.
        assertEquals("小明同学", SharedPreferencesMgr.getString(AppConfig.keyUserName, ""));
        assertEquals("小明同学", backend.account("2").getString("username"));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        login("2");
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class).setup().get();
        click(info, R.id.memberinfo_headimg);
        // Tapping the avatar requests permissions with request code 100.
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so this grants every
        // requested permission.
        info.onRequestPermissionsResult(100, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // jpeg writes a picture into the given file and returns that file.
        File photo = jpeg(new File(info.getFilesDir(), "photo.jpg"));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropper reads the picked picture through the app's FileProvider URI for
        // cache/myheadcache.jpg.
        assertEquals("content://com.cyvanix.house.fileprovider/cache/myheadcache.jpg", crop.getDataString());
        // Writes a picture where the cropper was told to put its output, standing in for the
        // cropper's work.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload runs in the background; the stored image name appears once it has finished.
        waitFor(() -> !SharedPreferencesMgr.getString(AppConfig.keyUserImage, "").isEmpty());
        assertEquals(backend.account("2").getString("user_image"), SharedPreferencesMgr.getString(AppConfig.keyUserImage, ""));
        // login reset this flag to 0, so 1 shows the upload asked for the user to be refreshed.
        assertEquals(1, AppConfig.needRefreshUser);
        // The cropped file in the cache is deleted after the upload.
        assertFalse(new File(info.getCacheDir(), "myheadcache.jpg").exists());
        // Reads the uploaded image back from the backend and decodes it, checking that the cropped
        // bytes arrived whole.
        InputStream served = new URL("http://house.example/image/" + backend.account("2").getString("user_image")).openStream();
        assertEquals(8, BitmapFactory.decodeStream(served).getWidth());
        served.close();
    }

    @Test
    public void avatarNeedsOnlyStorageAndACancelledCropUploadsNothing() throws Exception {
        login("2");
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class).setup().get();
        click(info, R.id.memberinfo_headimg);
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Only READ_ and WRITE_EXTERNAL_STORAGE stay granted (value 0); any other requested
        // permission is set to denied, and the gallery must still open.
        for (int i = 0; i < asked.length; i++) {
            if (!asked[i].endsWith("_EXTERNAL_STORAGE")) results[i] = PackageManager.PERMISSION_DENIED;
        }
        info.onRequestPermissionsResult(100, asked, results);

        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(info.getFilesDir(), "photo.jpg")))));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())); // left by an earlier crop
        // A cancelled crop must not upload the file already sitting at the output path.
        shadowOf(info).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // There is nothing to wait for, so the test polls for two seconds of wall time, giving any
        // stray upload time to land before it checks that nothing changed.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        // Account 2 starts with an empty image, and login copied that empty value to preferences.
        assertEquals("", backend.account("2").getString("user_image"));
        assertEquals("", SharedPreferencesMgr.getString(AppConfig.keyUserImage, ""));
    }

    @Test
    public void orderMonthsRefreshToFewerMonthsAfterScrollingToTheLast() {
        login("2");
        MemberOrderMonthActivity months = Robolectric.buildActivity(MemberOrderMonthActivity.class).setup().get();
        ListView list = months.findViewById(R.id.memberordr_lv);
        // At least two months are needed so that dropping the last one still leaves rows.
        waitFor(() -> list.getCount() > 1);
        int last = list.getCount() - 1;
        String first = ((UserOrderMonth) list.getItemAtPosition(0)).getOrderMonth();
        String lastMonth = ((UserOrderMonth) list.getItemAtPosition(last)).getOrderMonth();
        // Replays a touch scroll that ends with the last row first visible: with 3 months it calls
        // onScroll(list, 2, 1, 3), and the month header must then show the last month.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scroll.onScroll(list, last, 1, last + 1);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(lastMonth, text(months, R.id.memberordr_tv_month));

        // Every order whose time begins with the last month's text is moved to user 3, so that
        // month drops out of user 2's list.
        for (JSONObject order : backend.orders()) {
            if (order.getString("order_time").startsWith(lastMonth)) order.put("user_id", "3");
        }
        ((PullToRefreshLayout) months.findViewById(R.id.prll_memorder_main)).autoRefresh();
        // After the refresh the list has one month fewer and the header shows the first month
        // again.
        waitFor(() -> list.getCount() == last && text(months, R.id.memberordr_tv_month).equals(first));
    }

    @Test
    public void messagesAreListedRefreshedAndOpened() {
        login("2");
        SysMessageActivity list = Robolectric.buildActivity(SysMessageActivity.class).setup().get();
        PullRefreshView refresh = list.findViewById(R.id.message_mainPullRefreshView);
        waitFor(() -> items(list).getAdapter().getItemCount() == 3);
        // A pull refresh reloads the list rather than appending to it, so the count stays at 3.
        refresh.pullRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, items(list).getAdapter().getItemCount());

        View first = items(list).getChildAt(0);
        assertEquals("系统升级通知", ((TextView) first.findViewById(R.id.sysmessage_item_title)).getText().toString());
        // Tapping a row opens the detail screen with the title, time and content of that message.
        first.performClick();
        SysMessageInfoActivity message = Robolectric.buildActivity(SysMessageInfoActivity.class, waitForStart(list)).setup().get();
        assertEquals("系统升级通知", text(message, R.id.sysmesinfo_item_title));
        assertEquals("2024-06-01 09:00", text(message, R.id.sysmesinfo_item_time));
        assertEquals("系统将于本周日凌晨升级，期间暂停服务两小时。", text(message, R.id.sysmesinfo_item_content));
    }

    @Test
    public void messagesStopRefreshingWhenServerIsUnreachable() {
        login("2");
        // With the backend stopped, the refresh indicator must still stop and the list stay empty.
        backend.stop();
        SysMessageActivity list = Robolectric.buildActivity(SysMessageActivity.class).setup().get();
        PullRefreshView refresh = list.findViewById(R.id.message_mainPullRefreshView);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(0, items(list).getAdapter().getItemCount());
    }

    @Test
    public void aboutShowsVersionDialsAndOpensTheWebsite() {
        AboutSysActivity about = Robolectric.buildActivity(AboutSysActivity.class).setup().get();
        assertEquals("1.0", text(about, R.id.about_appversion));
        click(about, R.id.about_vphone);
        // Dial and web screens are read without waiting, so these clicks start them synchronously.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01234567890", dial.getDataString());
        click(about, R.id.about_vweb);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.company.example/", web.getDataString());
    }

    @Test
    public void settingsShowAndClearTheCacheAndFindNoNewerVersion() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Two files of 1024 bytes, one in a subfolder, total 2048 bytes, shown as "2.00K"; this
        // checks that nested folders are counted and that 1K is 1024 bytes.
        File nested = new File(app.getCacheDir(), "img/a.bin");
        nested.getParentFile().mkdirs();
        write(nested, 1024);
        write(new File(app.getCacheDir(), "b.bin"), 1024);
        SysSettingActivity settings = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
        assertEquals("2.00K", text(settings, R.id.setting_chetxt));
        click(settings, R.id.setting_clearche);
        assertEquals("缓存清除完成", ShadowToast.getTextOfLatestToast());
        // After clearing, the size reads "0.0B" and the nested file is gone, so the clear reaches
        // subfolders.
        assertEquals("0.0B", text(settings, R.id.setting_chetxt));
        assertFalse(nested.exists());

        assertEquals("v 1.0", text(settings, R.id.setting_versiontxt));
        // The update dot stays hidden and the version row reports the newest version.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_versionred).getVisibility());
        click(settings, R.id.setting_version);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Copies the backend account into AppConfig and preferences as a logged-in session, and resets
     * needRefreshUser to 0 so a test can see a screen set it to 1.
     */
    private void login(String id) {
        JSONObject account = backend.account(id);
        AppConfig.userId = id;
        AppConfig.needRefreshUser = 0;
        SharedPreferencesMgr.setBoolean(AppConfig.keyIsLogin, true);
        SharedPreferencesMgr.setString(AppConfig.keyLoginName, account.getString("mobile"));
        SharedPreferencesMgr.setString(AppConfig.keyUserName, account.getString("username"));
        SharedPreferencesMgr.setString(AppConfig.keyUserSignature, account.getString("signature"));
        SharedPreferencesMgr.setString(AppConfig.keyUserImage, account.getString("user_image"));
    }

    /**
     * Logs in, sets the role, builds MainActivity and opens the mine tab, waiting until the layout
     * for that role exists: the store layout for role 2, the member layout otherwise.
     */
    private MainActivity mineTab(String id, int userRole) {
        login(id);
        MyApplication.getInstance().setUserRole(userRole);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Drops screens started during setup, so the first getNextStartedActivity after a row
        // click returns that row's screen.
        shadowOf(activity).clearNextStartedActivities();
        click(activity, R.id.rb_mine);
        waitFor(() -> activity.findViewById(userRole == 2 ? R.id.storemine_username : R.id.mine_username) != null);
        return activity;
    }

    /**
     * Clicks rows[i] and checks that screens[i] started, in order; it returns the last started
     * Intent, or null when rows is empty.
     */
    private static Intent assertStarts(Activity activity, int[] rows, Class<?>... screens) {
        Intent started = null;
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        return started;
    }

    private static RecyclerView items(SysMessageActivity list) {
        return ((PullRefreshView) list.findViewById(R.id.message_mainPullRefreshView)).getRecyclerView();
    }

    /**
     * Writes size zero bytes, so each file adds exactly size bytes to the cache.
     */
    private static void write(File file, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }
}
