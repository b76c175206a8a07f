/*
 * Keeps a static, synchronized list of activities; screens add and remove themselves, and
 * finishAll closes whatever is still listed.
 */
package com.zentalix.zb.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open screens, so that logout and exit can close them all. */
public class ActivityUtil {
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        // Duplicates are ignored, so each activity appears at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        // Loops over a copy so that removals from the list during the loop cannot disturb it;
        // activities already finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static synchronized boolean isRunning(Activity activity) {
        // True only for a listed activity that is not finishing; null gives false.
        return activity != null && !activity.isFinishing() && activities.contains(activity);
    }
}
