// Stand-in for MPAndroidChart's XAxis (see charts/LineChart.java).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Only BOTTOM here; MPAndroidChart also has TOP and three more.
     */
    public enum XAxisPosition { BOTTOM }

    // Label placement: nothing is drawn here.
    public void setPosition(XAxisPosition position) {
    }
}
