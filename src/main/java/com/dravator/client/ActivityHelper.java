package com.dravator.client;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the client screens that are open; a screen is dropped once it is destroyed.
 */
public class ActivityHelper {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.removeIf(Activity::isDestroyed);
        activities.add(activity);
    }
}
