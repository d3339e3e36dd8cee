/*
 * Shows the system message list ten items per page, with pull-to-refresh and load-more. The shared
 * page counter decides whether a reply replaces the list or is added to it, and tapping an item
 * opens it in SysMessageInfoActivity.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.beans.common.SysMessage;
import com.cyvanix.house.ui.adapter.SysMessageAdapter;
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

public class SysMessageActivity extends BaseActivity {

    /**
     * The adapter holds this same list instance, and loadMessages fills it in place.
     */
    private ArrayList<SysMessage> messages = new ArrayList<>();
    private SysMessageAdapter adapter;
    /**
     * Next page to request. 1 means the reply replaces the list.
     */
    private int page;

    @ViewInject(R.id.message_mainPullRefreshView)
    PullRefreshView refreshView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_member_meaasge);
    }

    @Override
    public void initData() {
        adapter = new SysMessageAdapter(this, messages);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshView.getRecyclerView().setAdapter(adapter);

        // The first load starts from page 1, just like a pull-to-refresh.
        refreshView.setLoading();
        page = 1;
        loadMessages();
    }

    @Override
    public void initListeners() {
        refreshView.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the page to 1; load-more keeps the current page.
                SysMessageActivity.this.page = 1;
                loadMessages();
            }

            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });

        adapter.setOnItemClickListener(new SysMessageAdapter.SysMessageItemClickListener() {
            @Override
            public void onItemClick(int position, SysMessage sysMessage) {
                Intent intent = new Intent(SysMessageActivity.this,SysMessageInfoActivity.class);
                intent.putExtra("mydata",sysMessage);
                // pagetype 0 tells the detail screen to read the serialized message from "mydata".
                intent.putExtra("pagetype",0);
                startActivity(intent);
            }
        });
    }

    @Event({R.id.membermes_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.membermes_back:
                closeActivity(this);
                break;
        }
    }

    /**
     * Posts page, limit 10 and the user id. The list is cleared only on page 1 and only after a
     * status-1 reply, so a failed refresh keeps the old items.
     */
    private void loadMessages(){

        RequestParams params = new RequestParams("https://shop.example:8080/estates/system/message");
        params.addParameter("page",""+page);
        params.addParameter("limit","10");
        params.addParameter("id",AppConfig.userId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;
            @Override
            public void onSuccess(String result) {
                Log.e("返回_",result);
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
                // The refresh indicator is stopped on every path, including a failed or cancelled
                // request.
                if (json == null) {
                    refreshView.setComplete();
                    return;
                }
                if (json.getString("status").equals("1")) {
                    String js = json.getString("data");
                    if(page==1)messages.clear();
                    ArrayList<SysMessage> messageList = JsonUtils.parseList(js,SysMessage.class);
                    if (messageList!=null&&messageList.size()>0)
                    {
                        messages.addAll(messageList);
                        // The page advances only when items came back, so a load-more past the end
                        // asks for the same page again.
                        page += 1;
                    }
                }else{
                    String errMsg = json.getString("message");
                    showToast(errMsg);
                }
                refreshView.setComplete();
            }
        });
    }
}
