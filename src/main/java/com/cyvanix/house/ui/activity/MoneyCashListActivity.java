/*
 * Shows the user's withdrawal records in a list. initData connects a MoneyCashAdapter backed by
 * cashList to the RecyclerView inside the PullRefreshView. It turns off refresh and load-more,
 * shows the loading state and requests the list once. A successful response replaces the contents
 * of cashList, and the loading state ends whatever the outcome.
 */
package com.cyvanix.house.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.beans.profit.CashData;
import com.cyvanix.house.ui.adapter.MoneyCashAdapter;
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

public class MoneyCashListActivity extends BaseActivity{
    @ViewInject(R.id.cashlist_mainPullRefreshView)
    PullRefreshView refreshView;

    private MoneyCashAdapter adapter;
    /**
     * Handed to the adapter in initData; it is cleared and refilled in place rather than replaced
     * with a new list.
     */
    private ArrayList<CashData> cashList = new ArrayList<>();

    @Override
    public void initViews() {
        setContentView(R.layout.activity_moneycash_list);
    }

    @Override
    public void initData() {
        adapter = new MoneyCashAdapter(this,cashList);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshView.getRecyclerView().setAdapter(adapter);

        // Pull-to-refresh and load-more are disabled, so this single request is the only load.
        refreshView.setLoading();
        refreshView.setCanRefresh(false);
        refreshView.setCanLoadMore(false);
        loadBalanceList();
    }

    @Override
    public void initListeners() {

    }

    @Event(value = {R.id.cashlist_back})
    private void onClick(View v) {
        switch (v.getId()){
            case R.id.cashlist_back:
                closeActivity(this);
                break;
        }
    }

    /** 获取提现列表 */
    private void loadBalanceList() {
        // Posts the user id. As in the other screens, the parsed body is stored in onSuccess and
        // handled in onFinished.
        String url = "https://api.example:8080/estates/order/withdrawal/money_balance";
        RequestParams params = new RequestParams(url);
        params.addParameter("id", AppConfig.userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject result;

            @Override
            public void onSuccess(String s) {
                Log.e("返回_",s);
                result =  (JSONObject) JSON.parse(s);
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("re__1Error打印___",throwable.toString());
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e("re__2Cancelled打印___",e.toString());
            }
            @Override
            public void onFinished() {
                // A null result covers failed, cancelled and unparseable responses. The user is
                // told to retry, and the spinner is stopped.
                if (result == null) {
                    showToast("服务端错误，请重试");
                    refreshView.setComplete();
                    return;
                }
                    if(result.getString("status").equals("1"))
                    {
                        String data = result.getString("data");
                        // Clearing before addAll keeps a repeated load from duplicating entries.
                        cashList.clear();
                        cashList.addAll(JsonUtils.parseList(data,CashData.class));
                    }else{
                        String message = result.getString("message");
                        showToast(message);
                    }
                // Ends the loading state for both a success and a server-reported error.
                refreshView.setComplete();
            }
        });
    }
}
