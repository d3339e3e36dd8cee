package com.cyvanix.house.beans.event;

/**
 * Result code of a WeChat payment ("0" paid, "-1" failed, "-2" cancelled), posted to the pay screen.
 */
public class WechatCodeEvent {

    /**
     * Held as text, so compare it with "0", "-1" or "-2", never with ints.
     */
    private final String backcode;

    public WechatCodeEvent(String backcode) {
        this.backcode = backcode;
    }

    public String getBackcode() {
        return backcode;
    }
}
