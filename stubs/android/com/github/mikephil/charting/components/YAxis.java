// Stand-in for MPAndroidChart's YAxis (see charts/LineChart.java).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /**
     * Only OUTSIDE_CHART here; MPAndroidChart also has INSIDE_CHART.
     */
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    // Label placement: nothing is drawn here.
    public void setPosition(YAxisLabelPosition position) {
    }
}
