/*
 * Keeps one shared stack of activities that screens register with addActivity; finishActivity
 * drops one from it and finishes it.
 */
package com.cyvanix.house.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的Activity
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activities = new Stack<>();

    /**
     * Created on the first call; later calls share the same instance.
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }
}
