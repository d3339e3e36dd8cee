// Stand-in for MPAndroidChart's ComponentBase (see charts/LineChart.java): a chart part that can be turned off.
package com.github.mikephil.charting.components;

public class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // Text style: nothing is drawn here.
    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setXOffset(float xOffset) {
    }
}
