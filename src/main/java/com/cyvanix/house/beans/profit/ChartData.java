/*
 * Holds one chart point: an int name and a float value.
 */
package com.cyvanix.house.beans.profit;

/**
 * One point of the turnover chart.
 */
public class ChartData {

    /**
     * Called name, but it is an int, not text.
     */
    private int name;
    private float value;

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
