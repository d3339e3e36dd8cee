package com.cyvanix.house.beans.common;

/**
 * Error reply of the SMS service; only its detail text is shown.
 */
public class SmsInfo {

    /**
     * Null until set; shown only as it stands.
     */
    private String detail;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
