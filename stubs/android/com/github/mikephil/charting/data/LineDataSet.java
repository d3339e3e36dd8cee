// Stand-in for MPAndroidChart's LineDataSet (see charts/LineChart.java): the entries of one line.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    public enum Mode { HORIZONTAL_BEZIER }

    private final List<Entry> values;
    private boolean drawValues = true;

    /** The label names the line in the legend, which is not drawn here. */
    public LineDataSet(List<Entry> values, String label) {
        // Null stays null here; MPAndroidChart uses an empty list.
        this.values = values;
    }

    public List<Entry> getValues() {
        return values;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    // Line style: nothing is drawn here.
    public void setMode(Mode mode) {
    }

    public void setColor(int color) {
    }

    public void setValueTextColor(int color) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setCircleColor(int color) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }
}
