/*
 * Builds the home screen: a grid of store categories, an auto-looping banner pager, and a paged
 * list of recommended stores near the user's location, under a pull-down refresh header that also
 * opens a second-level panel. loadData checks the network, then starts the location permission
 * flow and fetches categories and banners. Once permissions are granted, a one-shot AMap location
 * fix stores longitude and latitude and loads recommended stores from page 1. Each xUtils request
 * parses its JSON in onSuccess and applies it in onFinished only when status is "1". Scrolling
 * fades the title bar from transparent to opaque blue, and reaching the bottom loads the next
 * page. AppConfig fields are shared with other screens: a picked address is read in onResume, and
 * secondFloorFlag tracks whether the second level is open.
 */
package com.cyvanix.house.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.beans.event.HomeSecondEvent;
import com.cyvanix.house.beans.home.HomeStores;
import com.cyvanix.house.beans.home.HomeType;
import com.cyvanix.house.beans.home.LunBo;
import com.cyvanix.house.ui.activity.LunBoDetailActivity;
import com.cyvanix.house.ui.activity.MapDriveRouteActivity;
import com.cyvanix.house.ui.activity.MapViewActivity;
import com.cyvanix.house.ui.activity.SearchActivity;
import com.cyvanix.house.ui.activity.StoresInfoPayActivity;
import com.cyvanix.house.ui.activity.StoresListActivity;
import com.cyvanix.house.ui.activity.TypeMoreActivity;
import com.cyvanix.house.ui.adapter.HomeStoresAdapter;
import com.cyvanix.house.ui.adapter.HomeTypeRecycleAdapter;
import com.cyvanix.house.ui.view.indicator.CirclePageIndicator;
import com.cyvanix.house.ui.view.loopviewpager.AutoLoopViewPager;
import com.cyvanix.house.ui.view.scrollview.ObservableScrollView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.TwoLevelHeader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.TwoLevelListener;
import unnamed.RefreshHeader;
import unnamed.RefreshLayout;
import unnamed.MultiPurposeListener;
import unnamed.ActivityTracker;
import unnamed.AppConfig;
import unnamed.BaseFragment;
import unnamed.JsonUtils;
import unnamed.ImageLoader;
import unnamed.RecyclerViewHelper;
import unnamed.StringUtils;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment {

    @ViewInject(R.id.home_SmartRefreshLayout)
    SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.home_headerView)
    TwoLevelHeader twoLevelHeader;

    @ViewInject(R.id.home_secondFloor)
    ImageView secondFloorImage;

    @ViewInject(R.id.home_second_FloorContent)
    FrameLayout secondFloorContent;

    @ViewInject(R.id.home_toptitle)
    LinearLayout topTitleBar;

    @ViewInject(R.id.home_youxuanstr)
    TextView selectedText;

    @ViewInject(R.id.home_addressstr)
    TextView addressText;

    @ViewInject(R.id.hometitle_oldimg)
    LinearLayout titleLayout;

    @ViewInject(R.id.home_addressimg)
    ImageView addressIcon;

    @ViewInject(R.id.home_search)
    EditText searchBox;

    @ViewInject(R.id.home_scrollview)
    ObservableScrollView scrollView;

    @ViewInject(R.id.hometype_RecyclerView)
    RecyclerView typeRecyclerView;

    @ViewInject(R.id.home_loop_pager)
    AutoLoopViewPager loopPager;

    @ViewInject(R.id.home_loop_indicator)
    CirclePageIndicator loopIndicator;

    @ViewInject(R.id.home_stores_RecyclerView)
    RecyclerView storesRecyclerView;

    @ViewInject(R.id.home_end_load_rl)
    RelativeLayout loadMoreLayout;

    @ViewInject(R.id.home_end_load_progress)
    ProgressBar loadMoreProgress;

    @ViewInject(R.id.home_end_loadmore_text)
    TextView loadMoreText;

    /**
     * Cached so createView inflates only once per fragment instance; later calls return the same
     * view, which is why the setup below is guarded by the initialized flag.
     */
    View rootView; //缓存Fragment view
    /**
     * Measured once on the first layout pass and used as the scroll distance over which the title
     * bar goes from transparent to opaque; it stays 0 until that pass.
     */
    private int headerHeight; //头的高度
    private HomeTypeRecycleAdapter typeAdapter; //类型
    private HomeStoresAdapter storesAdapter; //推荐店铺
    private AMapLocationClient locationClient = null; //定位
    private AMapLocationClientOption locationOption = null; //定位

    /**
     * Kept as strings because they go straight into request parameters and AppConfig; while
     * longitude is still empty, the type grid and search refuse to navigate.
     */
    private String longitude;  //经度
    private String latitude; //纬度
    /**
     * One-based page of the recommended-store request: reset to 1 for every new location and
     * incremented only after a page that returned items.
     */
    private int page;

    private ArrayList<HomeType> types = new ArrayList<>();
    private ArrayList<LunBo> banners = new ArrayList<>();
    private LunBoPagerAdapter bannerAdapter; //轮播
    private ArrayList<HomeStores> stores = new ArrayList<>();
    /**
     * Set to 1 only at the end of setListeners; once it is 1, both initData and setListeners skip
     * their setup, so adapters and listeners are created once.
     */
    private int initialized = 0;
    private int titleStyle = 0; //页面标题的样式 0黑色，1白色

    /**
     * Load state for recommended stores: 0 idle, 1 request in flight, 2 last page reached;
     * loadMore does nothing while it is 1 or 2.
     */
    private int loadState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        ActivityTracker.getInstance().register(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_newhome, container, false);
        }
        return rootView;
    }

    @Override
    public void initData() {
        // Runs outside the initialized guard, so the window's status-bar flags are restored from
        // titleStyle every time initData runs.
        applyStatusBarStyle();
        if (initialized != 1) {
            //类型列表
            typeAdapter = new HomeTypeRecycleAdapter(getActivity(),types);
            // Four columns, so the eight placeholder types fill exactly two rows until the server
            // list arrives.
            RecyclerViewHelper.initGrid(getActivity(), typeRecyclerView, typeAdapter, 4);

            // 填充占位
            fillPlaceholderTypes();

            //推荐列表
            storesAdapter = new HomeStoresAdapter(getActivity(),stores);
            RecyclerViewHelper.initLinear(getActivity(), storesRecyclerView, storesAdapter);

            // Only the first setup loads data here; later reloads come from pull-to-refresh, and
            // new store lists come from a location fix or a returned address pick.
            loadData();
        }
    }

    public void loadData() {
        // When checkNetwork fails, nothing is requested at all. Categories and banners load at
        // once, but recommended stores wait for the location callback.
        if (checkNetwork()) {
            requestLocationPermissions();
            loadTypes();
            loadBanners();
        }
    }

    @Override
    public void setListeners() {
        if (initialized != 1) {

            //下拉刷新
            refreshLayout.a(new MultiPurposeListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    //联网加载数据
                    loadData();
                    // The header collapses after a fixed 1.5 s whether or not the three requests
                    // have finished.
                    refreshLayout.finishRefresh(1500);
                }

                @Override
                public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                    // Moves the second-level image so its bottom edge follows the drag offset,
                    // capped at the layout bottom. Example: image height 800, offset 300 →
                    // translationY -500; with a layout height of 1600 the cap is 800.
                    secondFloorImage.setTranslationY(Math.min(offset - secondFloorImage.getHeight(), refreshLayout.getLayout().getHeight() - secondFloorImage.getHeight()));
                }

                @Override
                public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                    // Leaving the two-level state clears the shared flag and fades the panel out
                    // over 1 s, mirroring the 2 s fade-in in onTwoLevel.
                    if (oldState == RefreshState.TwoLevel) {
                        AppConfig.secondFloorFlag = 0;
                        secondFloorContent.animate().alpha(0).setDuration(1000);
                    }
                }
            });

            //二楼
            twoLevelHeader.a(new TwoLevelListener() {
                @Override
                public boolean onTwoLevel(@NonNull RefreshLayout refreshLayout) {
                    AppConfig.secondFloorFlag = 1;
                    secondFloorContent.animate().alpha(1).setDuration(2000);
                    return true;
                }
            });

            //标题栏
            titleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the height is read a single time, after the first layout
                    // gives titleLayout a real size.
                    titleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    headerHeight = titleLayout.getHeight();
                }
            });

            // Starts fully transparent in the same blue that the scroll handler fades in.
            topTitleBar.setBackgroundColor(Color.argb(0, 44, 106, 250));
            this.setDarkTitleStyle();

            scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                    // y的值就是滚动的位置
                    if (y <= 0) {
                        topTitleBar.setBackgroundColor(Color.argb(0, 44, 106, 250));
                        setDarkTitleStyle();
                    } else if (y > 0 && y <= headerHeight) {
                        // Alpha scales linearly with scroll up to headerHeight. Example:
                        // headerHeight 200, y 120 → scale 0.6 → alpha 153, above 150, so light
                        // style; y 100 → alpha 127.5 → dark style. While headerHeight is still 0,
                        // any y > 0 takes the fully opaque branch, so there is no division by
                        // zero.
                        float scale = (float) y / headerHeight;
                        float alpha = (255 * scale);
                        topTitleBar.setBackgroundColor(Color.argb((int) alpha, 44, 106, 250));

                        if (alpha > 150) {
                            setLightTitleStyle();
                        } else {
                            setDarkTitleStyle();
                        }
                    } else if (y > headerHeight) {
                        topTitleBar.setBackgroundColor(Color.argb(255, 44, 106, 250));
                        setLightTitleStyle();
                    }

                    // Fires only when y equals the exact maximum scroll (content height minus
                    // viewport height); loadMore itself blocks repeats while a page is loading or
                    // the end has been reached.
                    if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
                        loadMore();
                    }
                }
            });

            //类型列表点击事件
            typeAdapter.setOnItemClickListener(new HomeTypeRecycleAdapter.HomeTypeClickListener() {
                @Override
                public void onItemClick(int position, HomeType data) {
                    // Type screens need a location fix first, so a tap before the first fix only
                    // shows a toast.
                    if(StringUtils.isEmpty(longitude)){
                        showToast("请重新定位");
                        return;
                    }
                    //更多
                    if(position == 7) {
                        //查看更多类型
                        Intent intent = new Intent(getActivity(), TypeMoreActivity.class);
                        // The eighth cell, the last of two four-column rows, always opens the full
                        // type list, whatever the server placed there; every other cell opens the
                        // store list for that type's id and name.
                        intent.putExtra("pagetype","0");
                        startActivity(intent);
                    }
                    //店铺列表
                    else {
                        Intent intent = new Intent(getActivity(), StoresListActivity.class);
                        intent.putExtra("id",data.getId());
                        intent.putExtra("title", data.getClass_naem());
                        startActivity(intent);
                    }
                }
            });

            //推荐列表点击事件
            storesAdapter.setOnItemClickListener(new HomeStoresAdapter.HomeStoresClickListener() {
                @Override
                public void onItemClick(int position, HomeStores data) {
                    // Role 2 is blocked from buying; any other role value opens the pay screen for
                    // the store.
                    if (MyApplication.getInstance().getUserRole()==2)//是商家
                    {
                       showToast("商家无购买权限");
                    }
                    else
                    {



                        Intent intent = new Intent(getActivity(), StoresInfoPayActivity.class);
                        intent.putExtra("id",data.getId());
                        intent.putExtra("title",data.getNaem());
                        getActivity().startActivity(intent);
                    }
                }

                @Override
                public void onAddressClick(int position, HomeStores data) {
                    // 跳转到导航页面

                    Intent intent = new Intent(getActivity(), MapDriveRouteActivity.class);
                    intent.putExtra("id",data.getId());
                    intent.putExtra("latitude",data.getLatitude());
                    // Extra keys must match what the route screen reads, including the spelling
                    // "longintude".
                    intent.putExtra("longintude",data.getLongintude());
                    getActivity().startActivity(intent);
                }
            });

            // Marks setup done, which makes later initData and setListeners calls skip their
            // guarded blocks.
            initialized = 1; //初始化完毕
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; onPause stops it.
        loopPager.startAutoScroll();

        //从地址选择页面返回
        if (AppConfig.addressPickedFlag == 1) {
            // The flag is consumed here so a later resume does not reload again; the picked
            // coordinates replace the current ones both locally and in AppConfig.
            AppConfig.addressPickedFlag = 0;
            longitude = AppConfig.pickedLongitude;
            latitude = AppConfig.pickedLatitude;

            AppConfig.latitude = latitude;
            AppConfig.longitude= longitude;

            addressText.setText(AppConfig.pickedAoiName);

            // A new address starts a fresh list, and page 1 clears the old stores when the
            // response arrives.
            page = 1;
            loadRecommendStores();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        loopPager.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().unregister(this);
        // Releases the AMap client, if one exists, when the fragment is destroyed.
        destroyLocation();
    }

    @Subscribe
    public void onHomeSecondEvent(HomeSecondEvent event){
        //关闭二楼
        if(AppConfig.secondFloorFlag == 1) {
            // Acts only while the second level is open, and clears the flag before collapsing the
            // header.
            AppConfig.secondFloorFlag = 0;
            twoLevelHeader.b();
        }
    }

    @Event({R.id.home_addres_llchose, R.id.home_search, R.id.home_second_FloorContent})
    private void OnClick(View v){
        // xUtils binds this handler to clicks on the three ids listed in @Event.
        switch (v.getId()){
            case R.id.home_addres_llchose:  //地址
                if(checkNetwork()) {
                    Intent intent = new Intent(getActivity(), MapViewActivity.class);
                    intent.putExtra("pagetype", "0");
                    // While the address still shows the placeholder "定位中...", an empty AoiName is
                    // sent instead of that text.
                    if(!addressText.getText().toString().equals("定位中...")){
                        intent.putExtra("AoiName", addressText.getText().toString());
                    }
                    else {
                        intent.putExtra("AoiName", "");
                    }
                    startActivity(intent);
                }
                break;

            case R.id.home_search:  //搜索页面
                // Search needs coordinates, so it is blocked until a location fix or address pick
                // has set longitude.
                if(StringUtils.isEmpty(longitude)){
                    showToast("请重新定位");
                    return;
                }
                openActivity(getActivity(), SearchActivity.class);
                break;

            case R.id.home_second_FloorContent:  //2楼关闭
                AppConfig.secondFloorFlag = 0;
                twoLevelHeader.b();
                break;
        }
    }

    //0.填充类型列表
    private void fillPlaceholderTypes() {
        //设置列表为空 显示占位
        types.clear();
        // Eight dash-named entries give the grid its final shape before the server responds;
        // loadTypes replaces them when the response arrives.
        for (int i = 0; i < 8; i++) {
            HomeType type = new HomeType();
            type.setClass_naem("—");
            types.add(type);
        }
        //更新列表
        typeAdapter.notifyDataSetChanged();
    }

    //1.获取类型
    private void loadTypes() {
        //post
        RequestParams params = new RequestParams("https://house.example:8080/estates/store/classify/list");
        x.http().post(params, new Callback.CommonCallback<String>() {
            // Each callback instance keeps its own parsed response: onSuccess sets it, and
            // onFinished, which xUtils calls after success, error or cancel, uses it only if it is
            // set.
            JSONObject json;

            @Override
            public void onSuccess(String result) {
                //结果
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                //请求失败时没有结果
                if (json == null) {
                    return;
                }
                // Status "1" means success and "data" holds the list; any other status shows the
                // server's "message" as a toast.
                if (json.getString("status").equals("1")) {
                    //成功
                    String data = json.getString("data");

                    // 清空列表
                    types.clear();

                    //分析类型
                    types.addAll(JsonUtils.parseList(data, HomeType.class));
                    // The placeholders are cleared with the rest, so the grid shows exactly the
                    // parsed server list.
                    typeAdapter.notifyDataSetChanged();
                } else {
                    //失败
                    String msg = json.getString("message");
                    //提示
                    showToast(msg);
                }


            }
        });

    }

    //2.获取轮播
    public void loadBanners() {
        //post
        RequestParams params = new RequestParams("https://house.example:8080/estates/store/banners");
        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;

            @Override
            public void onSuccess(String result) {
                //结果
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                //请求失败时没有结果
                if (json == null) {
                    return;
                }
                // Same success and failure convention as loadTypes.
                if (json.getString("status").equals("1")) {
                    //成功
                    String data = json.getString("data");

                    // 清空列表
                    banners.clear();

                    //解析轮播
                    banners.addAll(JsonUtils.parseList(data, LunBo.class));

                    //适配器
                    if (bannerAdapter == null) {
                        // The adapter is created only on the first successful response and holds
                        // the same banners list, so later refreshes only clear and refill that
                        // list and notify the adapter.
                        bannerAdapter = new LunBoPagerAdapter(banners);
                        loopPager.setAdapter(bannerAdapter);
                        loopIndicator.setViewPager(loopPager);
                        // The indicator is bound to the pager once, together with the adapter.
                        loopIndicator.setPadding(5, 5, 10, 5);
                    } else {
                        bannerAdapter.notifyDataSetChanged();
                    }

                } else {
                    //失败
                    String msg = json.getString("message");
                    //提示
                    showToast(msg);
                }


            }
        });

    }

    // 轮播适配器
    public class LunBoPagerAdapter extends PagerAdapter {
        /**
         * The same list object as the fragment's banners field, not a copy.
         */
        public ArrayList<LunBo> items;

        public LunBoPagerAdapter(ArrayList<LunBo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Captured by the click listener below, so each page opens the detail screen for its
            // own banner.
            LunBo item = items.get(position);

            ImageView imageView = new ImageView(getActivity());
            //图片
            ImageLoader.display("http://house.example/image/" + item.getImage(), imageView);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The view must be added to the container and also returned, because isViewFromObject
            // compares the returned object with the page view by identity, and destroyItem removes
            // it by that reference.
            container.addView(imageView);

            //点击事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBannerDetail(item);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    //打开轮播
    public void openBannerDetail(LunBo item) {
        // Only the banner's id and title are passed; LunBoDetailActivity gets everything else from
        // them.
        Intent intent = new Intent(getActivity(), LunBoDetailActivity.class);
        intent.putExtra("id",item.getId());
        intent.putExtra("title",item.getTitle());
        getActivity().startActivity(intent);
    }

    //3.获取推荐
    private void loadRecommendStores() {
        // Set before the request goes out so loadMore ignores the scroll trigger until this page
        // has been handled.
        loadState = 1;
        RequestParams params = new RequestParams("https://house.example:8080/estates/store/recommen");
        params.addParameter("lat", latitude);
        params.addParameter("lng", longitude);
        params.addParameter("page", page);
        // Fixed page size of 10 together with the current page number and coordinates.
        params.addParameter("size", 10);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            JSONObject json;

            @Override
            public void onSuccess(String result) {
                //结果
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                //请求失败时没有结果
                if (json == null) {
                    // With no response, the footer is hidden and loadState goes back to 0, so the
                    // next scroll to the bottom can retry the same page.
                    hideLoadMore();
                    return;
                }
                if (json.getString("status").equals("1")) {
                    //成功
                    String data = json.getString("data");

                    //如果是第一页，清空列表
                    if (page == 1) {
                        // Page 1 replaces the list; later pages append to it.
                        stores.clear();
                    }

                    //分析
                    ArrayList<HomeStores> items = JsonUtils.parseList(data, HomeStores.class);
                    if (items != null && items.size() > 0) {
                        stores.addAll(items);
                    }

                    //隐藏加载更多
                    if (page == 1) {
                        // For page 1 the footer is hidden at once; for later pages it stays
                        // visible until finishLoading's delayed hide.
                        hideLoadMore();
                    }

                    //完成加载
                    if(items != null && items.size() > 0) {
                        // Example: page 1 returns 10 items → finishLoading(false) and page becomes
                        // 2; a later page 2 returns none → loadState 2, the end message shows,
                        // page stays 2, and loadMore is ignored until a new location restarts at
                        // page 1.
                        finishLoading(false);
                    }else{
                        loadState = 2;
                        finishLoading(true);
                    }

                    //页码增加
                    if (items != null && items.size() > 0) {
                        // An empty page does not advance the counter, so a later reload asks for
                        // the same page.
                        page++;
                    }
                } else {

                    //失败
                    String msg = json.getString("message");
                    //提示
                    showToast(msg);

                    //隐藏加载更多
                    hideLoadMore();
                }
            }
        });

    }

    // [通用方法]功能：设置标题栏黑色样式
    public void setDarkTitleStyle() {
        // Recorded so applyStatusBarStyle can restore the matching status-bar flags when initData
        // runs again.
        titleStyle = 0;
        selectedText.setTextColor(getResources().getColor(R.color.home_color_black));
        addressIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_location));
        addressText.setTextColor(getResources().getColor(R.color.home_color_black));

        //drawable_left
        Drawable drawable_left = getResources().getDrawable(R.mipmap.search);
        // setCompoundDrawables draws nothing until bounds are set; both bounds use the minimum
        // width, so the icon is drawn square.
        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumWidth());
        searchBox.setCompoundDrawables(drawable_left, null, null, null);
        // Content is laid out behind the status bar, and LIGHT_STATUS_BAR gives dark status-bar
        // icons to match the black title text.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // [通用方法]功能：设置标题栏白色样式
    public void setLightTitleStyle() {
        titleStyle = 1;
        selectedText.setTextColor(getResources().getColor(R.color.white));
        addressIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_location_bai));
        addressText.setTextColor(getResources().getColor(R.color.white));

        //drawable_left
        Drawable drawable_left = getResources().getDrawable(R.mipmap.search_bai);
        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumWidth());
        searchBox.setCompoundDrawables(drawable_left, null, null, null);
        // Without the light-status-bar flag, the status-bar icons turn light to match the white
        // text over the opaque blue bar.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }


    public void applyStatusBarStyle() {
        // Only the window flags are reapplied here; the text and icon colors set by the style
        // methods stay on the views.
        if (titleStyle == 0) {
            //黑色
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            //白色
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void hideLoadMore() {
        // Resets loadState to 0 and hides the footer while keeping its space; progress and text
        // are reset so the next load shows the spinner.
        loadState = 0;
        loadMoreLayout.setVisibility(View.INVISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText("加载更多");
    }

    public void loadMore() {
        // A visible footer means either a page is loading or the end message is showing, and in
        // both cases no new request is made.
        if (loadMoreLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (loadState == 1 || loadState == 2) {
            return;
        }

        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText("加载更多");

        // The footer is shown before the request so it is visible while the next page loads.
        loadRecommendStores();
    }

    public void finishLoading(boolean isOver) {
        if (!isOver) {
            // New items are already in stores; the adapter is notified and the footer hidden only
            // after the delay, 1.5 s when more pages may follow and 1 s when the end was reached.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    storesAdapter.notifyDataSetChanged();
                    hideLoadMore();
                }
            }, 1500);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    storesAdapter.notifyDataSetChanged();
                    // At the end the footer stays visible without its spinner, which also keeps
                    // loadMore from firing again.
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setText("—— 已经滑到底了 ——");
                }
            }, 1000);
        }
    }

/*********************************************************************
 :: 地图相关
 *********************************************************************/
    //后台定位权限
    private static String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";
    /**
     * 声明定位回调监听器
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null result and a non-zero error code both end with the same toast, and the
            // coordinates are left unchanged.
            if (null != amapLocation) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    longitude = "" + amapLocation.getLongitude();
                    latitude = "" + amapLocation.getLatitude();
                    addressText.setText(amapLocation.getAoiName());
                    // Stops the client after the first good fix; the options also request a single
                    // fix.
                    locationClient.stopLocation();
                    AppConfig.latitude = latitude;
                    AppConfig.longitude= longitude;
                    // Every successful fix restarts the recommended list from the first page.
                    page = 1;
                    loadRecommendStores();
                } else {
                    //定位失败
                    showToast("定位失败，无法显示推荐店铺");
                    Log.i("首页高德", "定位失败");
                    // Logs the AMap error code, info and detail for diagnosing failed fixes.
                    Log.i("高德定位错误", "错误码:" + amapLocation.getErrorCode()
                            + "错误信息:" + amapLocation.getErrorInfo()
                            + "错误描述:" + amapLocation.getLocationDetail());

                }
            } else {
                showToast("定位失败，无法显示推荐店铺");
            }
        }
    };

    /**
     * 开始定位
     */
    private void startLocation() {
        //销毁上次的client
        destroyLocation();
        //初始化client
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 设置定位参数
        locationOption = createLocationOption();
        // startLocation first destroys any previous client, so repeated refreshes never leave two
        // clients running; the new client uses the application context and reports to
        // locationListener.
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Builds options for a single high-accuracy fix with address info, a 30 s network timeout,
     * Wi-Fi scan and the location cache, not preferring GPS.
     */
    private AMapLocationClientOption createLocationOption() {
        //设置定位参数类
        AMapLocationClientOption options = new AMapLocationClientOption();

        // 设置定位模式为高精度模式
        options.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置是否优先返回GPS定位结果
        options.setGpsFirst(false);

        // 设置网络请求超时时间
        options.setHttpTimeOut(30000);

        // 设置定位间隔,单位毫秒
        options.setInterval(2000);

        // 设置是否返回地址信息
        options.setNeedAddress(true);

        // 设置是否只定位一次
        options.setOnceLocation(true);

        // 设置单次定位时是否等待最新结果
        options.setOnceLocationLatest(false);

        // A static call that sets the protocol on the AMapLocationClientOption class rather than
        // on this options object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议

        // 设置是否使用传感器
        options.setSensorEnable(false);

        //设置是否开启wifi扫描
        options.setWifiScan(true);

        //设置是否开启定位缓存机制
        options.setLocationCacheEnable(true);

        //设置逆地理信息的语言
        options.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return options;
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The null check lets it be called from both startLocation and onDestroy without a prior
        // client.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 动态权限申请相关
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 地图定位
     * Android 10 以上额外加入后台定位权限
     */
    private void requestLocationPermissions() {
        // On Android 10 and above, when the app also targets above Android 9, the array gains the
        // background-location permission; filterPermissions later skips it, so it is never part of
        // the request.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && getActivity().getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P){
            String[] newPermissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    backgroundLocationPermission
            };
            // Replaces the field itself, so the longer array is also used on later calls.
            permissions = newPermissions;
        }

        // Below Android 6, or when targeting below it, runtime permission requests are not used
        // and location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // 申请权限
            askPermissions(permissions);
        } else {
            startLocation();
        }
    }

    private void askPermissions(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needPermissions = filterPermissions(permissions);
                // When nothing is missing, location starts directly; otherwise the system dialog
                // runs and its result arrives in onRequestPermissionsResult with request code 0.
                if (needPermissions != null && needPermissions.size() > 0) {
                    String[] permission = needPermissions.toArray(new String[needPermissions.size()]);
                    // requestPermissions is found by reflection on the fragment's runtime class;
                    // if anything in this block throws, the catch ends the method without starting
                    // location or showing any message.
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});
                    method.invoke(this, permission, 0);
                } else {
                    startLocation();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 筛选需要申请的权限
     */
    private List<String> filterPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    // Both permission checks are looked up by reflection on the hosting activity's
                    // class.
                    Method checkSelfMethod = getActivity().getClass().getMethod("checkSelfPermission", String.class);
                    /**
                     * 是否需要向用户说明权限
                     */
                    Method shouldShowRequestPermissionRationaleMethod = getActivity().getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
                    // A permission is listed when it is not granted, or when the activity says a
                    // rationale should be shown. Example: fine location denied → listed; storage
                    // granted with no rationale → skipped.
                    if ((Integer) checkSelfMethod.invoke(getActivity(), perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(getActivity(), perm)) {
                        // The background-location permission is never added, even when it is not
                        // granted.
                        if (backgroundLocationPermission.equals(perm)) {
                            continue;
                        }
                        needRequestPermissionList.add(perm);
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, and the permissions collected so far are still
                // returned.
                e.printStackTrace();
            }
        }
        return needRequestPermissionList;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 0 is the request code that askPermissions passes to requestPermissions.
        if (requestCode == 0) {
            // An empty results array counts as all granted, so location starts in that case too.
            if (allGranted(grantResults)) {
                startLocation();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Checks every entry and returns false if any of them is not granted.
     */
    private boolean allGranted(int[] grantResults) {
        boolean permissionGranted = true;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
        }
        return permissionGranted;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showToast("定位失败，无法显示推荐店铺");
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        // Not cancelable, so the user must choose either the toast path or the settings screen.
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        // Opens this app's system details page; nothing in onResume requests permissions again, so
        // a pull-to-refresh re-runs loadData to retry location after a change.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getActivity().getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
