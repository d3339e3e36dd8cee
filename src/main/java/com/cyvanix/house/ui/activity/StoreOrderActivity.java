/*
 * Shows a store's orders for one month in a PullRefreshView list. The month starts as
 * DateUtils.getCurrentMonth() and is replaced by a "year-MM" string from a year-and-month picker.
 * Both a month change and pull-to-refresh call loadOrders, which posts AppConfig.userId as
 * store_id with the month and, on success, replaces the list contents. Load-more is turned off, so
 * each month is fetched in a single request.
 */
package com.cyvanix.house.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import com.cyvanix.house.beans.order.StoreOrder;
import com.cyvanix.house.ui.adapter.StoreOrderAdapter;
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

public class StoreOrderActivity extends BaseActivity {


    @Override
    public void initViews()
    {
        setContentView(R.layout.activity_store_order);
    }



    private int page;
    private String month;
    private StoreOrderAdapter adapter;
    /**
     * The adapter holds this same list object, so loadOrders clears and refills it instead of
     * assigning a new list.
     */
    private ArrayList<StoreOrder> orders = new ArrayList<>();

    @ViewInject(R.id.storeorder_mainPullRefreshView)
    PullRefreshView refreshView;
    @ViewInject(R.id.storeorder_tv_month)
    TextView monthText;


    @Override
    public void initData()
    {
        page = 1;
        adapter = new StoreOrderAdapter(this,orders);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshView.getRecyclerView().setAdapter(adapter);
        refreshView.setLoading();
        // Load-more is disabled, and onLoadMore below is empty to match.
        refreshView.setCanLoadMore(false);
        // The label and the request value start out together as the current month; the picker
        // later updates both.
        monthText.setText("本月");
        month = DateUtils.getCurrentMonth();

        loadOrders();
    }

    @Override
    public void initListeners()
    {
        refreshView.setOnRefreshListener(new PullRefreshView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh reloads whichever month is selected.
                page = 1;
                loadOrders();
            }

            @Override
            public void onLoadMore()
            {

            }
        });
    }

    //---------------------------------------------------------------------------------------------

    @Event(value = {R.id.storeorder_back,R.id.storeorder_rl_month})
    private void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.storeorder_back:
                closeActivity(this);
                break;
            case R.id.storeorder_rl_month:
                showMonthPicker();
                break;
            default:
                break;
        }
    }

    //---------------------------------------------------------------------------------------------

    public void showMonthPicker()
    {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog monthDlg = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added and then zero-padded;
                // monthOfYear 2 becomes 3 and formats as year-03.
                monthOfYear ++;
                String date = year+"-"+(monthOfYear < 10 ? "0"+monthOfYear : monthOfYear+"");
                monthText.setText(date);
                // Shows the loading state; loadOrders ends it with setComplete on every path that
                // reaches onFinished.
                refreshView.setLoading();
                month = date;
                loadOrders();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void onDateChanged(@NonNull DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The base class updates the dialog title on each change, so the fixed title is
                // set again afterwards.
                super.onDateChanged(view, year, monthOfYear, dayOfMonth);
                setTitle("月份选择");
            }
        };

        // Caps the picker at today, so future months cannot be chosen.
        monthDlg.getDatePicker().setMaxDate(calendar.getTime().getTime());
        monthDlg.setTitle("月份选择");
        monthDlg.show();

        // hide the day column so only year and month can be picked
        DatePicker dp = findDatePicker((ViewGroup) monthDlg.getWindow().getDecorView());
        if (dp != null) {
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first search of the dialog's view tree that returns the first DatePicker found, or
     * null if there is none or the group is null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }


    //---------------------------------------------------------------------------------------------

    private void loadOrders()
    {
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/order/store/list");
        params.addParameter("store_id",AppConfig.userId);
        // The month string is sent as "time", either from getCurrentMonth or in the picker's
        // year-MM form.
        params.addParameter("time",month);

        x.http().post(params, new Callback.CommonCallback<String>()
        {
            JSONObject json;

            @Override
            public void onSuccess(String result)
            {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished()
            {
                if(json == null)
                {
                    // On error or cancellation the refresh indicator stops and the previous
                    // month's orders stay on screen.
                    refreshView.setComplete();
                    return;
                }
                String status = json.getString("status");
                if (status.equals("1"))
                {
                    String data = json.getString("data");
                    // Clearing first makes each load replace the list, so switching months never
                    // mixes orders.
                    orders.clear();
                    orders.addAll(JsonUtils.parseList(data, StoreOrder.class));
                }
                else
                {
                    String message = json.getString("message");
                    showToast(message);
                }
                // Runs after both success and a server refusal, so the indicator always stops once
                // json is set.
                refreshView.setComplete();
            }
        });
    }

}
