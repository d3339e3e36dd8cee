package com.cyvanix.house.beans.common;

import java.io.Serializable;

/**
 * A system message of the /system/message list; passed whole to the detail screen as an extra.
 */
public class SysMessage implements Serializable {

    /**
     * All fields are Strings, so the whole object stays Serializable.
     */
    private String title;
    /**
     * Kept as the text sent; the list shows it without parsing.
     */
    private String time;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
