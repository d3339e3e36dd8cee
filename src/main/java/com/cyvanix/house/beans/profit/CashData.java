/*
 * Plain holder for one withdrawal: name, type, money, rate, bank card, phone and apply time as
 * strings, with money_rate as the only double.
 */
package com.cyvanix.house.beans.profit;

/**
 * A withdrawal record.
 */
public class CashData {

    private String name;
    /**
     * Type is free text; no set of allowed values is checked here.
     */
    private String type;
    /**
     * Money and rate are text while money_rate is a number; nothing here derives one from the
     * others.
     */
    private String money;
    private String rate;
    /**
     * Defaults to 0.0 when never set.
     */
    private double money_rate;
    private String bankcard;
    private String phone;
    /**
     * The time stays a string; no date parsing happens here.
     */
    private String apply_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public double getMoney_rate() {
        return money_rate;
    }

    public void setMoney_rate(double money_rate) {
        this.money_rate = money_rate;
    }

    public String getBankcard() {
        return bankcard;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }
}
