/*
 * Exercises the home tab of MainActivity and the screens it opens, namely store and category
 * lists, search, banner detail, map picker and driving route, under Robolectric against the
 * in-process backend. Location comes from the last known GPS position that home() puts on the
 * shadow LocationManager, or from a camera move on the map picker. The screens hand coordinates
 * and flags to each other through static fields of AppConfig, which clearHandOffs() resets before
 * each test together with the EventBus subscriptions of screens left open. Rows are read through
 * findViewHolderForAdapterPosition, so checks poll with until(), which also moves the main looper
 * clock on for work the screens post with a delay.
 */
package com.cyvanix.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.ui.activity.LunBoDetailActivity;
import com.cyvanix.house.ui.activity.MainActivity;
import com.cyvanix.house.ui.activity.MapDriveRouteActivity;
import com.cyvanix.house.ui.activity.MapViewActivity;
import com.cyvanix.house.ui.activity.SearchActivity;
import com.cyvanix.house.ui.activity.StoresInfoPayActivity;
import com.cyvanix.house.ui.activity.StoresListActivity;
import com.cyvanix.house.ui.activity.TypeMoreActivity;
import com.cyvanix.house.ui.fragment.HomeFragment;
import com.cyvanix.house.ui.view.PullRefreshView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.ActivityTracker;
import unnamed.AppConfig;
import unnamed.MineFragment;

public class HomeTest extends AppTest {

    /**
     * All five are granted before the home screen starts so it can locate at once; one test denies
     * them later to make the map picker fail.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * List ids that name() checks to choose which text view holds a row's name.
     */
    private static final int TYPES = R.id.hometype_RecyclerView, STORES = R.id.home_stores_RecyclerView;
    /**
     * Controller of the home screen; closeHome() takes it through pause, stop and destroy.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void clearHandOffs() throws Exception {
        // These statics carry the location, the picked-address mark and the second-floor state
        // between screens and would otherwise survive from the previous test.
        AppConfig.latitude = AppConfig.longitude = "";
        AppConfig.addressPickedFlag = AppConfig.secondFloorFlag = 0;
        // Home screens that other test classes left open still take HomeSecondEvent
        for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber"}) {
            // Both EventBus maps are emptied so neither an earlier subscriber nor its type lookup
            // remains.
            Field subscribers = EventBus.class.getDeclaredField(name);
            subscribers.setAccessible(true);
            ((Map<?, ?>) subscribers.get(ActivityTracker.getInstance())).clear();
        }
    }

    @After
    public void closeHome() {
        // Lifecycle steps in order, so the screen's pause and stop handling runs before it is
        // destroyed.
        if (main != null) main.pause().stop().destroy();
    }

    private MainActivity home(boolean located) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission request interrupts startup.
        shadowOf(app).grantPermissions(PERMISSIONS);
        if (located) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            // The home screen shows this position with six decimals (30.274100,120.155100) and
            // stores it in AppConfig as 30.2741; the route test starts here.
            here.setLatitude(30.2741);
            here.setLongitude(120.1551);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private static void settle(long millis) {
        // Advances the looper clock by that much, running whatever falls due; settle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, letting the clock run, for what the screens post with a delay. */
    private static void until(BooleanSupplier condition) {
        // Unlike waitFor, which runs only tasks due now, each poll first moves the clock 100 ms
        // on, so postDelayed work eventually runs.
        waitFor(() -> {
            settle(100);
            return condition.getAsBoolean();
        });
    }

    /** The row at that position of a list (or of a PullRefreshView's list), null until laid out. */
    private static View item(Activity activity, int list, int position) {
        // Null until the RecyclerView has laid that position out, which lets the polls treat null
        // as not loaded yet.
        RecyclerView.ViewHolder holder = rows(activity, list).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static RecyclerView rows(Activity activity, int list) {
        View view = activity.findViewById(list);
        // PullRefreshView wraps its RecyclerView, so the inner list is unwrapped.
        return view instanceof PullRefreshView ? ((PullRefreshView) view).getRecyclerView() : (RecyclerView) view;
    }

    private static int count(Activity activity, int list) {
        return rows(activity, list).getAdapter().getItemCount();
    }

    private static String text(View view, int id) {
        // Passes null through so a poll on a row that is not laid out gets null rather than an
        // exception.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String name(Activity activity, int list, int position) {
        // Category rows, on the home grid or in TypeMoreActivity, keep their name in
        // hometype_item_text; store rows keep it in home_stroreitem_title.
        return text(item(activity, list, position), list == TYPES || activity instanceof TypeMoreActivity
                ? R.id.hometype_item_text : R.id.home_stroreitem_title);
    }

    @Test
    public void tabsSwapHomeAndMineAndHomeTapClosesSecondFloor() {
        MainActivity activity = home(true);
        click(activity, R.id.rb_mine);
        // Fragment changes are posted, so the looper runs before the container is checked.
        settle(0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MineFragment);
        click(activity, R.id.rb_home);
        settle(0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        SmartRefreshLayout refresh = activity.findViewById(R.id.home_SmartRefreshLayout);
        // Opening the second floor sets AppConfig.secondFloorFlag to 1; tapping the home tab while
        // it is open closes it and sets the flag back to 0.
        assertTrue(refresh.openTwoLevel());
        assertEquals(1, AppConfig.secondFloorFlag);
        click(activity, R.id.rb_home);
        assertEquals(RefreshState.None, refresh.getState());
        assertEquals(0, AppConfig.secondFloorFlag);
    }

    @Test
    public void locatedHomeListsNearestStoresTenAPageUntilTheEnd() {
        MainActivity activity = home(true);
        TextView address = activity.findViewById(R.id.home_addressstr);
        // The address line shows the raw coordinates, formatted to six decimals.
        waitFor(() -> address.getText().toString().equals("30.274100,120.155100"));
        assertEquals("30.2741", AppConfig.latitude);
        assertEquals("120.1551", AppConfig.longitude);
        // The first page holds ten stores, positions 0 to 9.
        until(() -> name(activity, STORES, 9) != null);
        assertEquals("王记小馆", name(activity, STORES, 0));
        assertEquals("欢乐KTV", name(activity, STORES, 2));
        View scroll = activity.findViewById(R.id.home_scrollview);
        // Scrolling to the bottom asks for the next page, which adds one store at position 10.
        scroll.scrollTo(0, 100000);
        until(() -> "速洁洗车".equals(name(activity, STORES, 10)));
        TextView end = activity.findViewById(R.id.home_end_loadmore_text);
        // A second scroll finds no more, so the footer reports the end and the count stays at 10 +
        // 1 = 11.
        scroll.scrollTo(0, 100000);
        until(() -> end.getText().toString().equals("—— 已经滑到底了 ——"));
        assertEquals(11, count(activity, STORES));
    }

    @Test
    public void storeTapOpensPayOrRouteAndMerchantIsRefused() {
        MainActivity activity = home(true);
        until(() -> name(activity, STORES, 0) != null);
        View first = item(activity, STORES, 0);
        // A tap on the row opens the pay page with the store's id and name.
        first.performClick();
        Intent pay = next(activity, StoresInfoPayActivity.class);
        assertEquals("1", pay.getStringExtra("id"));
        assertEquals("王记小馆", pay.getStringExtra("title"));
        // The address part of the row opens the driving route instead.
        first.findViewById(R.id.home_rl_addres).performClick();
        MapDriveRouteActivity route = Robolectric.buildActivity(MapDriveRouteActivity.class,
                next(activity, MapDriveRouteActivity.class)).setup().get();
        MapView mapView = route.findViewById(R.id.mapdriveroute_map);
        // The route is drawn only after an asynchronous search, so the test waits for the polyline
        // field.
        waitFor(() -> ReflectionHelpers.getField(route, "routeLine") != null);
        List<LatLng> line = ReflectionHelpers.<Polyline>getField(route, "routeLine").getPoints();
        // The line runs from the home position 30.2741,120.1551 to the store at 30.275,120.156.
        assertEquals("30.2741,120.1551 30.275,120.156", line.get(0).latitude + "," + line.get(0).longitude + " "
                + line.get(line.size() - 1).latitude + "," + line.get(line.size() - 1).longitude);
        // Every marker must fall strictly inside the map view, so the camera has to frame the
        // whole route.
        for (Marker end : mapView.getMap().getMapScreenMarkers()) {
            Point at = mapView.getMap().getProjection().toScreenLocation(end.getPosition());
            assertTrue(at.x > 0 && at.x < mapView.getWidth() && at.y > 0 && at.y < mapView.getHeight());
        }
        // Role 2 is a merchant: the same tap now only shows a toast and starts nothing.
        MyApplication.getInstance().setUserRole(2);
        first.performClick();
        assertEquals("商家无购买权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutLocationHomeSaysSoAndRefusesWhatNeedsIt() {
        MainActivity activity = home(false);
        // Without a location the home screen shows a toast and keeps its locating placeholder.
        waitForToast("定位失败，无法显示推荐店铺");
        assertEquals("定位中...", text(activity, R.id.home_addressstr));
        until(() -> name(activity, TYPES, 0) != null);
        // Categories still load, but opening one needs coordinates, and so does search.
        item(activity, TYPES, 0).performClick();
        assertEquals("请重新定位", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(activity, R.id.home_search);
        assertEquals("请重新定位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Choosing an address still works without a location, and the picker is passed an empty
        // AoiName.
        click(activity, R.id.home_addres_llchose);
        Intent pick = next(activity, MapViewActivity.class);
        assertEquals("", pick.getStringExtra("AoiName"));
        // With permissions denied the picker has no position, so confirming asks for a new choice
        // and the picker stays open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, pick).setup().get();
        click(map, R.id.mapview_btnok);
        assertEquals("请重新选择地址信息", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }

    @Test
    public void categoriesOpenStoreListsAndMoreListsThemAll() {
        MainActivity activity = home(true);
        // Waits for the eighth entry, 更多, and for the location to reach AppConfig.
        until(() -> "更多".equals(name(activity, TYPES, 7)) && !AppConfig.longitude.isEmpty());
        ImageView image = image(activity, 0);
        // An image holding a GlideDrawable means Glide has finished loading it.
        until(() -> image.getDrawable() instanceof GlideDrawable);
        item(activity, TYPES, 0).performClick();
        Intent list = next(activity, StoresListActivity.class);
        assertEquals("1", list.getStringExtra("id"));
        assertEquals("美食", list.getStringExtra("title"));
        // The eighth entry opens the full category list instead, with pagetype 0.
        item(activity, TYPES, 7).performClick();
        Intent more = next(activity, TypeMoreActivity.class);
        assertEquals("0", more.getStringExtra("pagetype"));
        TypeMoreActivity types = Robolectric.buildActivity(TypeMoreActivity.class, more).setup().get();
        // The full list holds at least ten categories; the tenth has id 10.
        until(() -> "汽车服务".equals(name(types, R.id.mainPullRefreshView, 9)));
        item(types, R.id.mainPullRefreshView, 9).performClick();
        assertEquals("10", next(types, StoresListActivity.class).getStringExtra("id"));
        // Built from the intent of the first category tap; it lists the two stores of category 1.
        StoresListActivity stores = Robolectric.buildActivity(StoresListActivity.class, list).setup().get();
        assertEquals("美食", text(stores, R.id.storelist_title));
        until(() -> "城西面馆".equals(name(stores, R.id.storelist_mainPullRefreshView, 1)));
        assertEquals("王记小馆", name(stores, R.id.storelist_mainPullRefreshView, 0));
        assertEquals(2, count(stores, R.id.storelist_mainPullRefreshView));
        item(stores, R.id.storelist_mainPullRefreshView, 1).performClick();
        assertEquals("204", next(stores, StoresInfoPayActivity.class).getStringExtra("id"));

        // a category that comes back without a picture shows none of another category's
        until(() -> {
            // All eight images must be loaded first, so a leftover picture would show if the row
            // kept it.
            for (int i = 0; i < 8; i++) if (!(image(activity, i).getDrawable() instanceof GlideDrawable)) return false;
            return true;
        });
        // Edits the first entry of the backend's classes array through reflection: a new name
        // under the field class_naem and an empty class_image.
        ReflectionHelpers.<JSONArray>getField(backend, "classes").getJSONObject(0).fluentPut("class_naem", "小吃").put("class_image", "");
        // The refresh reloads the categories; the renamed row reuses its view and must drop the
        // old picture.
        assertTrue(((SmartRefreshLayout) activity.findViewById(R.id.home_SmartRefreshLayout)).autoRefresh());
        until(() -> "小吃".equals(name(activity, TYPES, 0)));
        assertFalse(image(activity, 0).getDrawable() instanceof GlideDrawable);
    }

    private static ImageView image(Activity activity, int position) {
        return item(activity, TYPES, position).findViewById(R.id.hometype_item_img);
    }

    @Test
    public void bannersLoopWhileShownAndOpenTheirDetail() {
        MainActivity activity = home(true);
        ViewPager pager = activity.findViewById(R.id.home_loop_pager);
        // Waits for all three banners.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // After three seconds the loop has advanced by one page.
        settle(3000);
        assertEquals(1, pager.getCurrentItem());
        // While the screen is paused the loop stops: six more seconds leave the pager on page 1.
        main.pause();
        settle(6000);
        assertEquals(1, pager.getCurrentItem());
        main.resume();
        // Tapping child 1 of the pager opens the detail of the banner with id 2.
        pager.getChildAt(1).performClick();
        Intent detail = next(activity, LunBoDetailActivity.class);
        assertEquals("2", detail.getStringExtra("id"));
        LunBoDetailActivity banner = Robolectric.buildActivity(LunBoDetailActivity.class, detail).setup().get();
        assertEquals("钻石会员", text(banner, R.id.lunboinfo_title));
        WebView web = banner.findViewById(R.id.lunboinfo_webview);
        // The detail page loads its HTML once the request returns; it must be shown with
        // JavaScript and file access off.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>钻石会员</h3>"));
        assertFalse(web.getSettings().getJavaScriptEnabled() || web.getSettings().getAllowFileAccess());
    }

    @Test
    public void pullReloadsWhatFailedAndOpensTheSecondFloorAndTitleFades() {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the screen shows a toast at start, and the category grid keeps
        // placeholder entries such as the eighth's.
        shadowOf(net).setActiveNetworkInfo(null);
        MainActivity activity = home(true);
        assertEquals("网络连接不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        settle(100);
        assertEquals("—", name(activity, TYPES, 7));
        shadowOf(net).setActiveNetworkInfo(online);
        SmartRefreshLayout refresh = activity.findViewById(R.id.home_SmartRefreshLayout);
        // Once the network is back, a pull reloads categories, banners and stores together, and
        // the state returns to None when all are done.
        assertTrue(refresh.autoRefresh());
        assertEquals(RefreshState.Refreshing, refresh.getState());
        ViewPager pager = activity.findViewById(R.id.home_loop_pager);
        until(() -> "美食".equals(name(activity, TYPES, 0)) && pager.getAdapter() != null && "王记小馆".equals(name(activity, STORES, 0)));
        assertEquals(RefreshState.None, refresh.getState());
        // The second floor opens into TwoLevel, and a tap on its content closes it.
        assertTrue(refresh.openTwoLevel());
        assertEquals(RefreshState.TwoLevel, refresh.getState());
        click(activity, R.id.home_second_FloorContent);
        assertEquals(RefreshState.None, refresh.getState());
        View scroll = activity.findViewById(R.id.home_scrollview);
        View title = activity.findViewById(R.id.home_toptitle);
        // The title bar fades in with scrolling: at 100 px its alpha is 127, about half, and by
        // 300 it is opaque at 255, with the address text turned white.
        scroll.scrollTo(0, 100);
        assertEquals(127, ((ColorDrawable) title.getBackground()).getAlpha());
        scroll.scrollTo(0, 300);
        assertEquals(255, ((ColorDrawable) title.getBackground()).getAlpha());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.home_addressstr)).getCurrentTextColor());
    }

    @Test
    public void searchFromHomeFindsStoresByNameNearTheLocation() {
        MainActivity activity = home(true);
        // Search needs the location in AppConfig before it is opened.
        waitFor(() -> !AppConfig.longitude.isEmpty());
        click(activity, R.id.home_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(activity, SearchActivity.class)).setup().get();
        // With no keyword, search lists the stores near the location.
        until(() -> "王记小馆".equals(name(search, R.id.mainPullRefreshView, 0)));
        // An empty keyword is refused with a toast.
        click(search, R.id.search_btn);
        assertEquals("请输入店铺关键字", ShadowToast.getTextOfLatestToast());
        // Only one nearby store has 面 in its name.
        type(search, R.id.et_search_txt, "面");
        click(search, R.id.search_btn);
        until(() -> "城西面馆".equals(name(search, R.id.mainPullRefreshView, 0)));
        assertEquals(1, count(search, R.id.mainPullRefreshView));
        item(search, R.id.mainPullRefreshView, 0).performClick();
        assertEquals("204", next(search, StoresInfoPayActivity.class).getStringExtra("id"));
        // A keyword with no match empties the list.
        type(search, R.id.et_search_txt, "没有这家店");
        click(search, R.id.search_btn);
        until(() -> count(search, R.id.mainPullRefreshView) == 0);
        // A merchant can still search but is refused when opening a store to pay.
        MyApplication.getInstance().setUserRole(2);
        type(search, R.id.et_search_txt, "面");
        click(search, R.id.search_btn);
        until(() -> name(search, R.id.mainPullRefreshView, 0) != null);
        item(search, R.id.mainPullRefreshView, 0).performClick();
        assertEquals("商家无购买权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapMovedBeforeItHasLoadedPicksThatPoint() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Only create() is run, so the camera moves before the map has started and loaded.
        ActivityController<MapViewActivity> picker = Robolectric.buildActivity(MapViewActivity.class, new Intent().putExtra("pagetype", "1")).create();
        ((MapView) picker.get().findViewById(R.id.mapview_map)).getMap().moveCamera(
                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(30.28, 120.16), 18, 0, 0)));
        picker.start().resume().visible();
        click(picker.get(), R.id.mapview_btnok);
        // The confirmed result carries exactly the latitude the camera was moved to.
        assertEquals(30.28, shadowOf(picker.get()).getResultIntent().getDoubleExtra("Latitude", 0), 0);
    }

    @Test
    public void addressPickedOnTheMapIsShownOnHomeWithStoresNearIt() {
        MainActivity activity = home(true);
        TextView address = activity.findViewById(R.id.home_addressstr);
        waitFor(() -> address.getText().toString().equals("30.274100,120.155100"));
        click(activity, R.id.home_addres_llchose);
        Intent pick = next(activity, MapViewActivity.class);
        // From home the picker is opened with pagetype 0.
        assertEquals("0", pick.getStringExtra("pagetype"));
        MapViewActivity picker = Robolectric.buildActivity(MapViewActivity.class, pick).setup().get();
        TextView shown = picker.findViewById(R.id.mapview_addres);
        // The picker starts at the current location and shows it as its address once the lookup
        // returns.
        waitFor(() -> shown.getText().toString().equals("地址：30.274100,120.155100"));
        ((MapView) picker.findViewById(R.id.mapview_map)).getMap().moveCamera(
                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(30.28, 120.16), 18, 0, 0)));
        // The coordinate label follows the camera at once; the address text changes only after its
        // lookup.
        assertEquals("坐标点：(30.28,120.16)", text(picker, R.id.mapview_du));
        waitFor(() -> shown.getText().toString().equals("地址：30.280000,120.160000"));
        click(picker, R.id.mapview_btnok);
        assertTrue(picker.isFinishing());
        // Home takes the picked point when it resumes, shows it and reloads the stores near it,
        // with AppConfig now holding 30.28.
        main.pause().resume();
        assertEquals("30.280000,120.160000", address.getText().toString());
        until(() -> "欢乐KTV".equals(name(activity, STORES, 0)));
        assertEquals("30.28", AppConfig.latitude);
    }
}
