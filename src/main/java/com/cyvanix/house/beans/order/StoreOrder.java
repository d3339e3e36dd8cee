/*
 * Plain holder for one store-side order; every field is a string, so amounts, discount, time and
 * role stay as text and the class does no math or parsing.
 */
package com.cyvanix.house.beans.order;

/**
 * An order received by the store, as /order/store/list returns it.
 */
public class StoreOrder {

    private String username;
    /**
     * Kept as text, so the value shows exactly as received.
     */
    private String order_total_price;
    /**
     * Spelled order_perferential, the same spelling UserOrder uses.
     */
    private String order_perferential;
    private String order_time;
    /**
     * Role is text here, unlike the int role MyApplication keeps.
     */
    private String role;
    private String order_discount;
    /**
     * Present here but not in UserOrder, which carries store_id and store_name instead.
     */
    private String order_number;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrder_total_price() {
        return order_total_price;
    }

    public void setOrder_total_price(String order_total_price) {
        this.order_total_price = order_total_price;
    }

    public String getOrder_perferential() {
        return order_perferential;
    }

    public void setOrder_perferential(String order_perferential) {
        this.order_perferential = order_perferential;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getOrder_discount() {
        return order_discount;
    }

    public void setOrder_discount(String order_discount) {
        this.order_discount = order_discount;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }
}
