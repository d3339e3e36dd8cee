/*
 * Plain holder for one member order: the store's id, name and address, the order's price,
 * order_perferential, discount and time, and the role, all strings with a getter and setter each.
 */
package com.cyvanix.house.beans.order;

/**
 * An order paid by the member, one entry of a month's dataList.
 */
public class UserOrder {

    /**
     * Only this field and store_name tie the order to a store; StoreOrder has neither.
     */
    private String store_id;
    private String store_name;
    private String order_total_price;
    /**
     * Same spelling as in StoreOrder, kept in the field, getter and setter.
     */
    private String order_perferential;
    private String order_time;
    /**
     * Text, not the int role MyApplication holds, so compare it as a string.
     */
    private String role;
    private String order_discount;
    /**
     * Of the two order classes, only this one carries an address.
     */
    private String address;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
