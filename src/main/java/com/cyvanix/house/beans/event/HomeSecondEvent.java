package com.cyvanix.house.beans.event;

/**
 * Posted on the ActivityTracker bus to close the home page's second floor.
 */
public class HomeSecondEvent {

    /**
     * Private with no accessor, so only this class can read it.
     */
    private final String message;

    public HomeSecondEvent(String message) {
        this.message = message;
    }
}
