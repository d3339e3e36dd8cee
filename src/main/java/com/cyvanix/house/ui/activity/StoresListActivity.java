/*
 * Lists the stores of one shop class in pages of ten, using the location held in AppConfig, and
 * opens the pay screen for a tapped store. loadStores posts the class id, the coordinates and the
 * current page. Its onFinished clears storeList when page is 1, appends the new items, and
 * advances page only when items arrived. Pull-to-refresh resets page to 1 and load-more keeps the
 * current page, and both go through loadStores. storeList is handed to the adapter once and
 * afterwards is only cleared and appended in place.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.beans.store.SearchStores;
import com.cyvanix.house.ui.adapter.StoreListAdapter;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.cyvanix.house.ui.view.PullRefreshView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.JsonUtils;

public class StoresListActivity extends BaseActivity {

    private ArrayList<SearchStores> storeList = new ArrayList<>();
    private StoreListAdapter adapter;
    private String shopClassId = "";
    /**
     * The next page to request, starting at 1. It grows only after a non-empty page, so a
     * load-more after an empty or failed response asks for the same page again.
     */
    private int page;

    @ViewInject(R.id.storelist_title)
    TextView titleText;

    @ViewInject(R.id.storelist_mainPullRefreshView) PullRefreshView refreshView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_storelist);
    }

    @Override
    public void initData() {
        shopClassId = getIntent().getStringExtra("id");
        titleText.setText(getIntent().getStringExtra("title"));
        adapter = new StoreListAdapter(this, storeList);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshView.getRecyclerView().setAdapter(adapter);
        // Shows the loading state before the first request; onFinished ends it with setComplete.
        refreshView.setLoading();
        page = 1;

        loadStores();
    }

    @Override
    public void initListeners() {
        refreshView.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only page is reset here. The old stores stay in the list until a successful
                // response arrives and onFinished clears them.
                page = 1;
                loadStores();
            }

            @Override
            public void onLoadMore() {
                loadStores();
            }
        });

        adapter.setOnItemClickListener(new StoreListAdapter.StoreListClickListener() {
            @Override
            public void onItemClick(int position, SearchStores stores) {
                // Role 2 is refused with a toast. Other roles open StoresInfoPayActivity, which
                // reads the id and title extras.
                if (MyApplication.getInstance().getUserRole() == 2){
                    showToast("商家无购买权限");
                }else {
                    Intent intent = new Intent(StoresListActivity.this,StoresInfoPayActivity.class);
                    intent.putExtra("id",stores.getId());
                    intent.putExtra("title",stores.getShopname());
                    intent.putExtra("dismem",stores.getDiscount_members());
                    intent.putExtra("disboss",stores.getDisount_boss());
                    startActivity(intent);
                }
            }
        });
    }

    @Event(value = {R.id.storelist_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.storelist_back:
                closeActivity(this);
                break;
        }
    }

    private void loadStores() {
        RequestParams rp = new RequestParams("https://store-api.example:8080/estates/store/list/class");
        rp.addParameter("shopclass", shopClassId);
        rp.addParameter("lat", AppConfig.latitude);
        rp.addParameter("lng", AppConfig.longitude);
        rp.addParameter("page", page);
        rp.addParameter("size", 10);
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
                // No response was parsed, from an error or a cancel. The refresh state ends and
                // the list and page stay unchanged.
                if (re == null) {
                    refreshView.setComplete();
                    return;
                }
                if (re.getString("status").equals("1")) {
                    String data = re.getString("data");
                    // The list is cleared only when a successful response for page 1 arrives, so a
                    // failed refresh keeps the old list.
                    if (page == 1){
                        storeList.clear();
                    }
                    ArrayList<SearchStores> list = JsonUtils.parseList(data, SearchStores.class);
                    if (list != null && list.size()>0){
                        storeList.addAll(list);
                        page++;
                    }
                } else {
                    String msg = re.getString("message");
                    showToast(msg);
                }
                refreshView.setComplete();
            }
        });
    }
}
