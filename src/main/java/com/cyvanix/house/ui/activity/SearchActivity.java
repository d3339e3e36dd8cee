/*
 * Lists stores that match a name keyword near the user's saved location, ten per page, in a
 * pull-to-refresh list. The page field is shared state: the initial load, refresh and the search
 * button reset it to 1, load-more keeps it, and each successful response that returns rows
 * increments it. It therefore names the next page to fetch. Results pile up in the one list given
 * to the adapter, and a first-page response clears that list before appending. Tapping a result
 * opens the payment screen for that store unless the user's role is 2.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.beans.store.SearchStores;
import com.cyvanix.house.ui.adapter.SearchAdapter;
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

/**
 * 店铺搜索
 */
public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.et_search_txt)
    EditText searchText;
    @ViewInject(R.id.iv_search_clear)
    ImageView clearButton;
    @ViewInject(R.id.mainPullRefreshView)
    PullRefreshView refreshView;

    /**
     * Next page to request, starting at 1.
     */
    private int page;
    /**
     * The same list instance is handed to the adapter, so it is cleared and appended in place
     * rather than replaced.
     */
    private ArrayList<SearchStores> searchResults = new ArrayList<>();
    private SearchAdapter adapter;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_search);
    }


    @Override
    public void initData() {
        adapter = new SearchAdapter(this, searchResults);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshView.getRecyclerView().setAdapter(adapter);
        // Shows the loading state for the first request; setComplete in onFinished ends it.
        refreshView.setLoading();
        page = 1;
        // The first load sends an empty keyword.
        search("");
    }


    @Override
    public void initListeners() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {//输入框字符发生改变
                // Shows the clear icon when text appears and hides it once the field is empty.
                if (!TextUtils.isEmpty(s) && clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });


        //上拉加载，下拉刷新监听
        refreshView.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {//刷新
                // Refresh restarts from page 1 with the current trimmed keyword, so its response
                // replaces the list.
                page = 1;
                String searchKey = searchText.getText().toString().trim();
                search(TextUtils.isEmpty(searchKey) ? "" : searchKey);
            }

            @Override
            public void onLoadMore() {//加载
                // Load-more leaves page unchanged, so it asks for the page after the last one that
                // returned rows.
                String searchKey = searchText.getText().toString().trim();
                search(TextUtils.isEmpty(searchKey) ? "" : searchKey);
            }
        });

        //搜索结果点击监听
        adapter.setOnItemClickListener(new SearchAdapter.SearchClickListener() {
            @Override
            public void onItemClick(int position, SearchStores store) {
                int userRole = MyApplication.getInstance().getUserRole();
                // Role 2 is refused with a toast; any other role opens StoresInfoPayActivity with
                // the store's id, name and two discount values.
                if (userRole == 2) {
                    showToast("商家无购买权限");
                    return;
                }
                Intent intent = new Intent(SearchActivity.this, StoresInfoPayActivity.class);
                intent.putExtra("id", store.getId());
                intent.putExtra("title", store.getShopname());
                intent.putExtra("dismem", store.getDiscount_members());
                intent.putExtra("disboss", store.getDisount_boss());
                startActivity(intent);
            }
        });
    }

    @Event({R.id.iv_search_clear, R.id.search_back, R.id.search_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search_clear: //清空搜索框
                searchText.setText("");
                break;
            case R.id.search_back: //返回
                closeActivity(this);
                break;
            case R.id.search_btn: //搜索
                if (!checkNetworkAvailable()) {
                    break;
                }
                String key = searchText.getText().toString().trim();
                // Unlike refresh, the search button refuses an empty keyword.
                if (key == null || key.equals("") || key.trim().length() == 0) {
                    showToast("请输入店铺关键字");
                    break;
                }

                //隐藏软键盘
                hideKeyboard(this, searchText);

                // A new keyword starts over at page 1, so its results replace the old list.
                page = 1;
                search(key);
                break;
        }
    }


    //搜索
    private void search(String key) {
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/store/list/keyword");
        // The keyword is sent under the parameter name shopnaem; the location comes from
        // AppConfig, and the page size is fixed at 10.
        params.addParameter("shopnaem", key);
        params.addParameter("lat", AppConfig.latitude);
        params.addParameter("lng", AppConfig.longitude);
        params.addParameter("page", page);
        params.addParameter("size", 10);
        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                // No parsed response means an error or cancel: a retry toast is shown, and the
                // refresh state still ends.
                if (json == null) {
                    showToast("搜索失败，请重试");
                    refreshView.setComplete();
                    return;
                }
                if (json.getString("status").equals("1")) {
                    //data返回json对象
                    String data = json.getString("data");
                    // A first-page response clears earlier results, so a new search or a refresh
                    // does not mix with the old list.
                    if (page == 1) {
                        searchResults.clear();
                    }
                    ArrayList<SearchStores> results = JsonUtils.parseList(data, SearchStores.class);
                    // Page advances only when rows came back: page 1 with 10 rows moves page to 2,
                    // while an empty page 3 leaves it at 3, so the next load-more asks for page 3
                    // again.
                    if (results != null && results.size() > 0) {
                        searchResults.addAll(results);
                        page++;
                    }
                } else {
                    //失败
                    String message = json.getString("message");
                    showToast(message);
                }

                // Reached on success and on a failed status alike, so the refresh indicator stops
                // either way.
                refreshView.setComplete();//处理下拉刷新
            }
        });
    }

}
