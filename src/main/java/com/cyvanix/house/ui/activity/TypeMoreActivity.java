/*
 * Shows a grid of store categories fetched from the server, used either to browse the stores of a
 * category or to pick one and return it to the caller. initData reads the "pagetype" extra, builds
 * a four-column grid with load-more turned off, and loads once if the network is up.
 * Pull-to-refresh reloads the same list. The request callback only parses the reply in onSuccess;
 * the list update, any toast and stopping the refresh spinner all happen in onFinished.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.beans.home.HomeType;
import com.cyvanix.house.ui.adapter.TypeMoreAdapter;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.cyvanix.house.ui.view.PullRefreshView;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.JsonUtils;
import unnamed.RecyclerViewHelper;

public class TypeMoreActivity extends BaseActivity{

    @ViewInject(R.id.mainPullRefreshView)
    PullRefreshView refreshView;
    private ArrayList<HomeType> typeList = new ArrayList<>();
    private TypeMoreAdapter typeAdapter;
    /**
     * "0" opens the store list for the tapped category; any other value returns the choice with
     * result code 12.
     */
    private String pageType = "0"; //0 直接打开商家页面，其他值返回所选类型

    @Override
    public void initViews() { setContentView(R.layout.activity_typemore); }

    @Override
    public void initData() {
        // The caller's extra replaces the "0" default, so the caller chooses between browse mode
        // and pick mode.
        pageType = getIntent().getStringExtra("pagetype");
        typeAdapter = new TypeMoreAdapter(this, typeList);
        RecyclerViewHelper.initGrid(this,refreshView.getRecyclerView(), typeAdapter,4);
        refreshView.setLoading();
        // Categories arrive as one full list, so load-more is disabled and onLoadMore is left
        // empty.
        refreshView.setCanLoadMore(false);
        // Without network nothing is requested; a later pull-to-refresh calls loadTypes again.
        if(checkNetworkAvailable()){
            loadTypes();
        }
    }

    @Override
    public void initListeners() {
        refreshView.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTypes();
            }

            @Override
            public void onLoadMore() {

            }
        });
        typeAdapter.setOnItemClickListener(new TypeMoreAdapter.TypeMoreItemClickListener() {
            @Override
            public void onItemClick(int position, HomeType model) {
                if (pageType.equals("0")) { // 从首页进入的类型界面 点击后到商家界面
                    Intent intent = new Intent(TypeMoreActivity.this, StoresListActivity.class);
                    intent.putExtra("id", model.getId());
                    intent.putExtra("title", model.getClass_naem());
                    startActivity(intent);
                } else { //发布修改类型
                    Intent intent = new Intent();
                    intent.putExtra("typeid", model.getId());
                    intent.putExtra("typename", model.getClass_naem());
                    // The choice goes back under result code 12 with the "typeid" and "typename"
                    // extras.
                    setResult(12, intent);
                    closeActivity(TypeMoreActivity.this);
                }
            }
        });
    }


    @Event({R.id.typemore_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.typemore_back:
                closeActivity(this);
                break;
        }
    }

    private void loadTypes(){

        RequestParams params = new RequestParams("https://house-api.example:8080/estates/store/classify/lists");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            // Only onSuccess sets this; it stays null after an error or cancel, which is how
            // onFinished tells those cases apart.
            JSONObject response;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                // JSON.parse returns a generic value; the cast expects the body to be a JSON
                // object.
                response = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());

            }

            @Override
            public void onFinished() {
                // After a failed or cancelled request the spinner is stopped and the current list
                // is kept unchanged.
                if (response == null) {
                    refreshView.setComplete();
                    return;
                }
                // Status "1" means success. The "data" field is parsed as a list of HomeType and
                // replaces the list contents in place, so the adapter, which was built on this
                // same list object, shows the new items after the notify.
                if (response.getString("status").equals("1")) {
                    String data = response.getString("data");
                    typeList.clear();
                    typeList.addAll(JsonUtils.parseList(data, HomeType.class));
                    typeAdapter.notifyDataSetChanged();
                } else {
                    // For any other status the server's "message" is shown and the old items stay.
                    String msg = response.getString("message");
                    showToast(msg);
                }
                refreshView.setComplete();
            }
        });
    }



}
