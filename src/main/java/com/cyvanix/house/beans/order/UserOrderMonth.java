/*
 * Groups one month's UserOrder entries with that month's label and two total texts; the setter
 * keeps the list by reference, not as a copy.
 */
package com.cyvanix.house.beans.order;

import java.util.ArrayList;

/**
 * One month of the member's orders with the month's totals.
 */
public class UserOrderMonth {

    private String orderMonth;
    /**
     * Both totals are strings, so nothing here sums dataList; they show as received.
     */
    private String monthTotal;
    private String monthJian;
    /**
     * Null until set, so iterating before setDataList throws.
     */
    private ArrayList<UserOrder> dataList;

    public String getOrderMonth() {
        return orderMonth;
    }

    public void setOrderMonth(String orderMonth) {
        this.orderMonth = orderMonth;
    }

    public String getMonthTotal() {
        return monthTotal;
    }

    public void setMonthTotal(String monthTotal) {
        this.monthTotal = monthTotal;
    }

    public String getMonthJian() {
        return monthJian;
    }

    public void setMonthJian(String monthJian) {
        this.monthJian = monthJian;
    }

    public ArrayList<UserOrder> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<UserOrder> dataList) {
        this.dataList = dataList;
    }
}
