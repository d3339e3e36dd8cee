// Stand-in for MPAndroidChart's LineData (see charts/LineChart.java): the lines of a chart.
package com.github.mikephil.charting.data;

public class LineData {

    private final LineDataSet[] dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * Out of range throws here; MPAndroidChart returns null.
     */
    public LineDataSet getDataSetByIndex(int index) {
        return dataSets[index];
    }

    // Touch highlighting: nothing is touched here.
    public void setHighlightEnabled(boolean enabled) {
    }
}
