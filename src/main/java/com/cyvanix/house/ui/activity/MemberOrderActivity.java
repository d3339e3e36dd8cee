/*
 * Shows one user's orders for a single month, together with that month's spending and reduction
 * totals. loadOrders posts the user id and the month held in the month field. It then uses only
 * the first month group of the response to refill the shared orders list and update the two total
 * labels. Pull-to-refresh repeats the same request for the same month. The month picker replaces
 * the month field with a "year-MM" string, zeroes the totals and reloads. Tapping an order's
 * address opens StoresInfoPayActivity with the store id and name.
 */
package com.cyvanix.house.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.beans.order.UserOrder;
import com.cyvanix.house.beans.order.UserOrderMonth;
import com.cyvanix.house.ui.adapter.MemberOrderAdapter;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.cyvanix.house.ui.view.PullRefreshView;

import java.util.ArrayList;
import java.util.Calendar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.DateUtils;
import unnamed.JsonUtils;

public class MemberOrderActivity extends BaseActivity {

    @ViewInject(R.id.memberordr_tv_month)
    TextView monthView;
    @ViewInject(R.id.memberordr_tv_total)
    TextView totalView;
    @ViewInject(R.id.memberordr_tv_jian)
    TextView reductionView;
    @ViewInject(R.id.memorder_mainPullRefreshView)
    PullRefreshView refreshView;

    /**
     * List given to the adapter. loadOrders clears and refills it when a successful response
     * arrives.
     */
    private ArrayList<UserOrder> orders = new ArrayList<>();
    private MemberOrderAdapter adapter;
    /**
     * Set to 1 at start and on refresh, but it is never sent in the request, and load-more is
     * switched off.
     */
    private int page; // 页码
    /**
     * Sent as "time". It starts from DateUtils.getCurrentMonth() while the label reads "本月", and
     * the picker's selection replaces it.
     */
    private String month;


    @Override
    public void initViews() {
        setContentView(R.layout.activity_member_order);
    }

    @Override
    public void initData() {
        page = 1;
        adapter = new MemberOrderAdapter(MemberOrderActivity.this, orders);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(MemberOrderActivity.this));
        refreshView.getRecyclerView().setAdapter(adapter);
        // Paging is off, which matches the onLoadMore handler below that does nothing.
        refreshView.setCanLoadMore(false);
        refreshView.setLoading();
        monthView.setText("本月");
        month = DateUtils.getCurrentMonth();
        loadOrders();
    }

    @Override
    public void initListeners() {
        refreshView.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                loadOrders();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter.setOnItemClickListener(new MemberOrderAdapter.MemberOrderClickListener() {
            @Override
            public void onItemClick(int position, UserOrder data) {

            }

            @Override
            public void onAddressClick(int position, UserOrder data) {
                Intent intent = new Intent(MemberOrderActivity.this, StoresInfoPayActivity.class);
                intent.putExtra("id",data.getStore_id());
                intent.putExtra("title",data.getStore_name());
                startActivity(intent);
            }
        });
    }

    @Event({R.id.memberordr_rl_month, R.id.morder_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.memberordr_rl_month:
                showMonthPicker();
                break;
            case R.id.morder_back:
                closeActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * 显示月份选择器
     */
    public void showMonthPicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog monthDialog = new DatePickerDialog(
                MemberOrderActivity.this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp,
                                          int year,
                                          int month,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added and single digits are
                        // padded. For example, index 8 becomes "09", giving the year followed by
                        // "-09".
                        String selectedMonth = "" + year + "-" + ((month + 1) < 10 ? "0" + (month + 1)
                                : "" + (month + 1));
                        monthView.setText(selectedMonth);
                        // Totals are zeroed before the reload, so the previous month's figures are
                        // not shown while the new month loads.
                        totalView.setText("支出 ￥0.0");
                        reductionView.setText("减免 ￥0.0");
                        refreshView.setLoading();
                        MemberOrderActivity.this.month = selectedMonth;
                        loadOrders();
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)) {

            @Override
            public void onDateChanged(@NonNull DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                super.onDateChanged(view, year, monthOfYear, dayOfMonth);
                setTitle("月份选择");
            }
        };
        // Caps the selection at the current time, so later months cannot be picked.
        monthDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
        monthDialog.setTitle("月份选择");
        monthDialog.show();
        // The picker is looked up in the dialog window after show(), when its view tree exists.
        // The third child two levels inside the picker is then hidden. The casts require those
        // first two levels to be ViewGroups.
        DatePicker dpView = findDatePicker((ViewGroup) monthDialog.getWindow().getDecorView());
        if (dpView != null) {
            ((ViewGroup) ((ViewGroup) dpView.getChildAt(0)).getChildAt(0)).getChildAt(2)
                    .setVisibility(View.GONE);
        }

    }


    /**
     * Depth-first search of the view tree that returns the first DatePicker it meets. It returns
     * null for a null group or when no picker is found.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    // A match deep in one branch ends the whole search at once. A miss moves on to
                    // the next sibling.
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    private void loadOrders(){
        RequestParams params = new RequestParams("https://api.example:8080/estates/order/user/list");
        params.addParameter("user_id", AppConfig.userId);
        // The month string selects which month's orders the server returns.
        params.addParameter("time", month);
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
                // A failed or cancelled request leaves result null. Only the refresh indicator is
                // stopped, and the list and totals keep their previous contents.
                if(result == null){
                    refreshView.setComplete();
                    return;
                }
                String status = result.getString("status");
                if (status.equals("1")) {
                    String resultData = result.getString("data");
                    orders.clear();
                    // Only element 0 of the parsed list feeds the order list and the totals. Any
                    // later groups are ignored.
                    ArrayList<UserOrderMonth> resultList = JsonUtils.parseList(resultData,UserOrderMonth.class);
                    // The order list is filled only when that first group has a non-null,
                    // non-empty order list. Otherwise it stays empty.
                    if (resultList.size() > 0 && resultList.get(0).getDataList() != null
                            && resultList.get(0).getDataList().size() > 0) {
                        orders.addAll(resultList.get(0).getDataList());
                    }else{
                        orders.clear();
                    }
                    // The totals come from the same first group even when its order list is empty.
                    if (resultList.size() > 0) {
                        totalView.setText("支出 ￥" + resultList.get(0).getMonthTotal());
                        reductionView.setText("减免 ￥" + resultList.get(0).getMonthJian());
                    } else { // 该月没有订单
                        totalView.setText("支出 ￥" + 0.0);
                        reductionView.setText("减免 ￥" + 0.0);
                    }
                } else {
                    // A non-success status shows the server message and zeroes the totals, but
                    // leaves the orders list unchanged.
                    String message = result.getString("message");
                    showToast(message);
                    totalView.setText("支出 ￥" + 0.0);
                    reductionView.setText("减免 ￥" + 0.0);
                }
                // Stops the refresh indicator after either status branch.
                refreshView.setComplete();
            }
        });
    }
}
