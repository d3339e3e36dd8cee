// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), which no registry here serves.
// A renderer, so a plain view: it keeps the data, axes and formatters that ChartHelper hands it and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {

    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getLineData() {
        return data;
    }

    // Drawing and touch settings: nothing is drawn or touched here.
    public void setNoDataText(String text) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setExtraLeftOffset(float offset) {
    }

    public void highlightValue(Object highlight) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
