/*
 * Shows a user's orders grouped by month in one ListView. A header strip follows the scroll and
 * shows the month, spending and reduction of the group at the top. loadOrders posts only the user
 * id, drops month groups with no orders, and appends the rest to monthList while extending
 * positions in step. It then refreshes the adapter, the header and the refresh-layout state. The
 * scroll listener maps the first visible row to a month index through positions and calls
 * showCurrentMonth when that index changes. refreshMode records whether a load came from pull-down
 * or pull-up, so updateRefreshState ends the matching animation.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.beans.order.UserOrder;
import com.cyvanix.house.beans.order.UserOrderMonth;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.JsonUtils;
import unnamed.OrderListAdapter;
import unnamed.RefreshListener;

public class MemberOrderMonthActivity extends BaseActivity {
    @ViewInject(R.id.memberordr_tv_month)
    TextView monthView;
    @ViewInject(R.id.memberordr_tv_total)
    TextView totalView;
    @ViewInject(R.id.memberordr_tv_jian)
    TextView reductionView;
    @ViewInject(R.id.memberordr_lv)
    ListView listView;
    @ViewInject(R.id.memberordr_ll_top)
    LinearLayout topLayout;
    @ViewInject(R.id.prll_memorder_main)
    PullToRefreshLayout refreshLayout;

    private OrderListAdapter adapter;

    /**
     * Month groups given to the adapter. Later pages append to it, and a load with page 1 clears
     * it.
     */
    private List<UserOrderMonth> monthList = new ArrayList<>();
    /**
     * Kept parallel to monthList: entry k holds k. indexOf(firstVisibleItem) therefore returns the
     * row number when it is in range and -1 beyond it. For example, after loads of 3 and 2 months
     * it holds 0 to 4.
     */
    private List<Integer> positions = new ArrayList<>();
    /**
     * Index into monthList of the group shown in the header. It is reset to 0 on a first-page
     * load.
     */
    private int currentIndex; // 当前月份 item 索引
    /**
     * Set to 0 for the initial load, and updateRefreshState finishes no animation in that case.
     */
    private int refreshMode = 0; // 1下拉刷新 2上拉更多
    /**
     * Starts at 1 and decides whether a load clears the lists. It grows only when a response adds
     * months, and it is never sent in the request.
     */
    private int page; // 页码

    @Override
    public void initViews() {
        setContentView(R.layout.activity_member_orderdemo);
    }

    @Override
    public void initData() {
        // Load-more is enabled here and then turned off again below, so only pull-down refresh is
        // available. The header stays hidden until the list is scrolled.
        refreshLayout.setCanRefresh(true);
        refreshLayout.setCanLoadMore(true);
        adapter = new OrderListAdapter(this, monthList);
        listView.setAdapter(adapter);
        topLayout.setVisibility(View.GONE);
        refreshLayout.setCanLoadMore(false);
        refreshLayout.showView(1);
        refreshMode = 0;
        page = 1;
        loadOrders();
    }

    @Override
    public void initListeners() {
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                refreshMode = 1;
                page = 1;
                loadOrders();
            }

            @Override
            public void onLoadMore() {
                refreshMode = 2;
                loadMore();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Reacts only while the list is scrolling or flinging. State 0 is idle, so layout
                // passes without scrolling leave the header alone.
                if (scrollState != 0) {
                    if (firstVisibleItem == 0) {
                        View firstVisibleItemView = listView.getChildAt(0);
                        // The header is hidden while the first row sits flush at the top, and
                        // shown again once that row moves up.
                        if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                            topLayout.setVisibility(View.GONE);
                        } else if (topLayout.getVisibility() == View.GONE) {
                            topLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    int index = positions.indexOf(firstVisibleItem); // 获取items 对于其索引
                    // An index of -1 means the row has no month entry. The header is rewritten
                    // only when the month index actually changes.
                    if (currentIndex != index && index >= 0) {
                        currentIndex = index;
                        showCurrentMonth();
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new OrderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UserOrder data) {
            }

            @Override
            public void onAddressClick(int position, UserOrder data) {
                Intent intent = new Intent(MemberOrderMonthActivity.this, StoresInfoPayActivity.class);
                intent.putExtra("id", data.getStore_id());
                intent.putExtra("title", data.getStore_name());
                startActivity(intent);
            }
        });
    }

    @Event({R.id.morder_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.morder_back:
                closeActivity(this);
                break;
            default:
                break;
        }
    }

    public void showCurrentMonth() {
        // Guards the empty case. currentIndex stays below monthList's size because it either comes
        // from positions or is reset to 0.
        if (monthList.size() > 0) {
            UserOrderMonth month = monthList.get(currentIndex);
            monthView.setText(month.getOrderMonth());
            totalView.setText("支出 ￥"+month.getMonthTotal());
            reductionView.setText("减免 ￥"+month.getMonthJian());
        }
    }

    private void loadOrders() {
        RequestParams params = new RequestParams("https://api.example:8080/estates/order/user/list");
        params.addParameter("user_id", AppConfig.userId);

        x.http().post(params, new Callback.CommonCallback<String>() {

            JSONObject result;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                this.result = (JSONObject) JSON.parse(result);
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
                // A failed or cancelled request leaves result null. The layout then switches to
                // view 3 and the refresh animation ends, with the current data kept.
                if (result == null) {
                    refreshLayout.showView(3);
                    refreshLayout.finishRefresh();
                    return;
                }
                String status = result.getString("status");
                if (status.equals("1")) {
                    String resultData = result.getString("data");
                    // Page 1 means a fresh load, so both lists and the header index are reset
                    // before the new groups are added.
                    if (page == 1) { // 第一页时清空列表
                        monthList.clear();
                        positions.clear();
                        currentIndex = 0;
                    }
                    ArrayList<UserOrderMonth> resultList = JsonUtils.parseList(resultData,UserOrderMonth.class);
                    if (resultList != null && resultList.size() > 0) {
                       // Groups with a null or empty order list are removed in place. The i--
                       // after remove stops the next element from being skipped. For example, with
                       // [empty A, B], A is removed at i = 0, i comes back to 0, and B is checked.
                       for (int i=0;i< resultList.size();i++){
                           UserOrderMonth order = resultList.get(i);
                           if(order.getDataList() == null || order.getDataList().size() ==0){
                               resultList.remove(i--);
                           }
                       }
                    }
                    if (resultList != null && resultList.size() > 0) {
                        monthList.addAll(resultList);
                        List<Integer> list = new ArrayList<>();
                        // Extends positions from its current size up to the new monthList size, so
                        // each entry stays equal to its index. For example, 3 existing months plus
                        // 2 new ones append 3 and 4.
                        int size = positions.size();
                        int length = monthList.size();
                        for (; size < length; size++) {
                            list.add(size);
                        }
                        positions.addAll(list);
                        // The page advances only when non-empty groups arrive.
                        page++; // 页码自增
                    }
                    // The adapter, header and refresh state are updated even when nothing was
                    // added.
                    adapter.notifyDataSetChanged();
                    showCurrentMonth();
                    updateRefreshState();
                } else {
                    String message = result.getString("message");
                    showToast(message);
                    // On a non-success status, the server message is shown, the layout switches to
                    // view 3 and refreshing ends. The existing list is kept.
                    refreshLayout.showView(3);
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    public void updateRefreshState() {
        // The adapter count decides between the empty view and the success view.
        if (adapter.getCount() == 0) {
            refreshLayout.showView(2); // 无数据状态
        } else {
            refreshLayout.showView(0); // 成功状态
        }
        if (refreshMode == 1) { // 下拉刷新
            // Ends the pull-down or pull-up animation one second later. When refreshMode is 0,
            // neither animation is ended.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh();
                }
            }, 1 * 1000);
        } else if (refreshMode == 2) { // 上拉加载更多
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishLoadMore();
                }
            }, 1 * 1000);
        }
    }

    private void loadMore(){
    }
}
