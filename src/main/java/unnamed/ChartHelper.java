/*
 * Configures and fills MPAndroidChart line charts. styleChart applies a fixed look: no
 * description, legend, zoom or right axis, a bottom x axis and a left y axis starting at 0.
 * showLineChart installs an x-axis formatter that labels each point by its index plus one, then
 * hands the entries to setLineData. setLineData builds the bezier dataset, sizes the y axis from
 * the largest value and caps the x labels at 15.
 */
package unnamed;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图表基本配置
 */
public class ChartHelper {

    public static LineChart styleChart(LineChart mChart) {

        // Each setting below changes the chart passed in, which is also returned so calls can be
        // chained.
        mChart.getDescription().setEnabled(false);

        // 没有数据时显示的文字
        mChart.setNoDataText("暂无数据");

        // 设置网格背景
        mChart.setDrawGridBackground(false);
        // 设置是否可以缩放图表
        mChart.setScaleEnabled(false);
        // 设置右轴是否显示
        mChart.getAxisRight().setEnabled(false);
        // 设置是否隐藏图例
        mChart.getLegend().setEnabled(false);
        // 设置偏移量
        mChart.setExtraLeftOffset(-8);

        // x轴
        XAxis xAxis = mChart.getXAxis();
        // 绘制X轴
        xAxis.setDrawAxisLine(true);
        // 设置x轴显示的位置，默认为上
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 设置文字颜色
        xAxis.setTextColor(Color.BLACK);
        // 设置文字大小
        xAxis.setTextSize(10f);
        // 显示X轴网格线
        xAxis.setDrawGridLines(true);
        // 设置X轴网格线颜色
        xAxis.setGridColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.gray_bai));
        // 设置轴线颜色
        xAxis.setAxisLineColor(Color.GRAY);
        // 设置宽度
        xAxis.setAxisLineWidth(1.5f);

        // y轴（左）
        YAxis yAxisLeft = mChart.getAxisLeft();
        // 绘制y轴
        yAxisLeft.setDrawAxisLine(true);
        // 设置轴颜色
        yAxisLeft.setAxisLineColor(Color.RED);
        // 设置label的位置
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // 显示Y轴网格线
        yAxisLeft.setDrawGridLines(true);
        // 设置文字颜色
        yAxisLeft.setTextColor(Color.GRAY);
        // 设置文字大小
        yAxisLeft.setTextSize(8f);
        // 设置文字的偏移
        yAxisLeft.setXOffset(7f);
        // Pins the left axis at 0; setLineData only sets the maximum.
        yAxisLeft.setAxisMinimum(0);

        mChart.invalidate();
        return mChart;
    }

    /**
     * 设置图表数据
     * 让数据展现在图表上
     */
    public static void showLineChart(final LineChart mChart, final List<Entry> entries) {
        // Clears any point still highlighted from the previous data.
        mChart.highlightValue(null);

        // The label array is rebuilt on every call. The axis value is cast to an index, so entry x
        // values must lie in 0..size-1; x = 4 is shown as 5.
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return getXLabels(entries)[(int) value];
            }

        });

        mChart.invalidate();

        setLineData(mChart, entries);
    }


    private static String[] getXLabels(List<Entry> entries) {
        String[] labels = new String[entries.size()];

        for (int i = 0; i < entries.size(); i++) {
            // The label is x truncated to an int plus one, built as a string, so 2.0 becomes "3".
            labels[i] = (int) entries.get(i).getX() + 1 + "";
        }
        return labels;
    }


    public static void setLineData(LineChart mChart, List<Entry> entries) {

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(entries, "11111");
        set1.setColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.short_blue));  //折线颜色
        set1.setValueTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.btn_blue_pressed));  // 文字颜色
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER); // 曲线状态
        set1.setDrawCircles(true);      //点点显示
        set1.setCircleRadius(2.5f);
        set1.setDrawValues(true);
        set1.setCircleColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.btn_blue_pressed)); //点点颜色
        set1.setDrawHorizontalHighlightIndicator(false);

        // create a data object with the data sets

        List<Float> floatArray = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            floatArray.add(entries.get(i).getY());
        }
        // With no entries no data is set, so the chart shows its no-data text.
        if (floatArray.isEmpty()) return;
        // Y values are copied out only to find the maximum, which decides both the value labels
        // and the axis top.
        float max = Collections.max(floatArray);
        if (max < 1) {  //最大值小于1时不显示数值
            set1.setDrawValues(false);
        }
        // Example: max 30 gives an axis top of 40, and max 0.6 hides the values and gives 0.8. A
        // list whose values are all zero or negative falls back to a top of 1000.
        if (max <= 0) {
            mChart.getAxisLeft().setAxisMaximum(1000);
        } else {
            mChart.getAxisLeft().setAxisMaximum(max + (max / 3));  //最大value+最大value的1/3
        }

        int countNum = 15;

        int size = entries.size();
        // The label count is min(entries, 15) minus 1, so 20 entries ask for 14 labels and 1 entry
        // asks for 0.
        if (size > countNum) size = countNum;

        XAxis xAxis = mChart.getXAxis();
        xAxis.setLabelCount(size - 1);  //设置x轴上的标签个数

        // set data
        LineData data = new LineData(set1);
        mChart.setData(data);
        // Disables tap highlighting for the new data, in line with the cleared highlight in
        // showLineChart.
        mChart.getLineData().setHighlightEnabled(false);

        // redraw//重绘
        mChart.invalidate();

        // Animates both axes over one second each.
        mChart.animateXY(1000, 1000);
    }

}
