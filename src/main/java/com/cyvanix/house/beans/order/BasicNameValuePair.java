package com.cyvanix.house.beans.order;

/**
 * One name=value parameter of a signed payment request.
 */
public class BasicNameValuePair {

    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
