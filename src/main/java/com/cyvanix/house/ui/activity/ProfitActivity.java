/*
 * Shows a store's earnings summary and a line chart of its turnover. initData styles the chart
 * and, when the network is up, sends two independent POSTs keyed by AppConfig.userId. One fills
 * the amount and order views and keeps the withdrawable money; the other parses chart data and
 * draws it. Both callbacks follow one pattern: onSuccess only parses the response into a field,
 * and onFinished does all UI work, returning early when nothing was parsed. onResume reruns the
 * summary request when the shared refresh flag is raised, and the withdrawal row hands the kept
 * money to MoneyCashActivity.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.beans.profit.ChartData;
import com.cyvanix.house.beans.profit.ProfitChartData;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.ChartHelper;
import unnamed.JsonUtils;

/**
 * 店铺交易信息
 */
public class ProfitActivity extends BaseActivity {

    @ViewInject(R.id.profit_total_yye)
    TextView totalYye;//交易额
    @ViewInject(R.id.profit_today_yye)
    TextView todayYye;//今日交易额
    @ViewInject(R.id.profit_yestday_yye)
    TextView yesterdayYye;//昨日交易额
    @ViewInject(R.id.profit_tixian_txt)
    TextView tixianText;//提现金额
    @ViewInject(R.id.profit_today_order)
    TextView todayOrder;//今日订单数
    @ViewInject(R.id.profit_yestday_order)
    TextView yesterdayOrder;//昨日订单数
    @ViewInject(R.id.profit_chartmonth)
    TextView chartMonth;//图表月份
    @ViewInject(R.id.profit_chart)
    LineChart chart;//图表

    /**
     * Withdrawable amount from the last successful summary response; it stays 0 until one arrives,
     * so opening the withdrawal screen before that passes 0.
     */
    private double money = 0D;
    /**
     * Replaced as a whole by each successful chart response; showChart reads, and pads, the list
     * held inside it.
     */
    public ProfitChartData chartData = new ProfitChartData();


    @Override
    public void initViews() {
        setContentView(R.layout.activity_profit);
    }

    @Override
    public void initData() {
        setStatusBarTransparent();
        // Styling is done here, before either request is sent, so the chart is configured before
        // showChart feeds it entries.
        ChartHelper.styleChart(chart);
        // Without a network neither request runs and the views keep their layout defaults.
        if (checkNetworkAvailable()) {
            loadEarnings();//店铺交易额
            loadEarningsTable();//图表数据
        }
    }


    @Override
    public void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one raised flag causes a single summary reload
        // on the next resume.
        if (AppConfig.refreshEarningsFlag == 1) {
            AppConfig.refreshEarningsFlag = 0;
            loadEarnings();
        }
    }

    @Event({R.id.profit_back, R.id.profit_tixian_rl})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.profit_back:
                closeActivity(this);
                break;
            case R.id.profit_tixian_rl:
                Intent intent = new Intent(this, MoneyCashActivity.class);
                // Passed as a double extra holding whatever the latest summary response left in
                // money.
                intent.putExtra("money", money);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 店铺交易信息
     */
    private void loadEarnings() {
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/order/store/earnings");
        params.addParameter("store_id", AppConfig.userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            // Holds the parsed response between onSuccess and onFinished; only onSuccess assigns
            // it, so it stays null when the request errors or is cancelled.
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
                // xUtils calls onFinished after success, error and cancel alike, so this null
                // check skips UI updates on failure, and shows no toast.
                if (json == null) {
                    return;
                }
                // A status of "1" fills the views; any other status shows the server's message
                // instead.
                if (json.getString("status").equals("1")) {
                    //data返回json对象
                    JSONObject data = (JSONObject) JSON.parse(json.getString("data"));
                    // getDoubleValue gives 0 for a missing key, so an absent field displays as
                    // 0.0.
                    totalYye.setText("" + data.getDoubleValue("totalamount"));
                    todayYye.setText("" + data.getDoubleValue("today_amount"));
                    yesterdayYye.setText("" + data.getDoubleValue("yesterday_amount"));
                    // Kept as well as shown, because the withdrawal click reads it later.
                    money = data.getDoubleValue("money");
                    tixianText.setText(money + " (元)");
                    todayOrder.setText("" + data.getIntValue("today_order"));
                    yesterdayOrder.setText("" + data.getIntValue("yesterday_order"));
                } else {
                    //失败
                    String message = json.getString("message");
                    showToast(message);
                }
            }
        });
    }

    /**
     * 图表接口数据
     */
    private void loadEarningsTable() {
        // Independent of the summary request, so the two responses may arrive in either order.
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/order/store/earnings/table");
        params.addParameter("store_id", AppConfig.userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            // Same pattern as the summary callback: null here means error or cancel, and
            // onFinished then does nothing.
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
                if (json == null) {
                    return;
                }
                if (json.getString("status").equals("1")) {
                    //data返回json对象
                    String data = json.getString("data");
                    // The parsed object replaces the field, so showChart works on this response's
                    // list.
                    chartData = JsonUtils.parseObject(data, ProfitChartData.class);
                    chartMonth.setText(chartData.getTurnover_date() + "月");
                    showChart();
                } else {
                    //失败
                    String message = json.getString("message");
                    showToast(message);
                }
            }
        });
    }

    /**
     * 显示图表
     */
    private void showChart() {
        // Two zero-valued placeholders, named 2 and 3, used to pad the series up to three points.
        ChartData temp = new ChartData();
        temp.setName(2);
        temp.setValue(0);
        ChartData temp1 = new ChartData();
        temp1.setName(3);
        temp1.setValue(0);
        //数据不足三个时补空数据
        int size = chartData.getTurnover_amount().size();
        if (size == 1) {
            chartData.getTurnover_amount().add(temp);
            chartData.getTurnover_amount().add(temp1);
        } else if (size == 2) {
            chartData.getTurnover_amount().add(temp1);
        }

        //折线图数据
        List<Entry> yVals = new ArrayList<>();
        // Each point's x is its list index, not its name, and its y is the value; the padded [120,
        // 0, 0] becomes entries (0,120), (1,0), (2,0).
        for (int i = 0; i < chartData.getTurnover_amount().size(); i++) {
            ChartData bean = chartData.getTurnover_amount().get(i);
            yVals.add(new Entry(i, bean.getValue()));
        }
        // ChartHelper receives the chart already styled in initData together with the finished
        // entry list.
        ChartHelper.showLineChart(chart, yVals);
    }


}
