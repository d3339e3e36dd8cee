/*
 * Pairs the chart's date text with its list of ChartData points.
 */
package com.cyvanix.house.beans.profit;

import java.util.List;

/**
 * The month's turnover chart of the store.
 */
public class ProfitChartData {

    /**
     * One string for the whole list, not one date per point.
     */
    private String turnover_date;
    /**
     * Held by reference; null until set.
     */
    private List<ChartData> turnover_amount;

    public String getTurnover_date() {
        return turnover_date;
    }

    public void setTurnover_date(String turnover_date) {
        this.turnover_date = turnover_date;
    }

    public List<ChartData> getTurnover_amount() {
        return turnover_amount;
    }

    public void setTurnover_amount(List<ChartData> turnover_amount) {
        this.turnover_amount = turnover_amount;
    }
}
