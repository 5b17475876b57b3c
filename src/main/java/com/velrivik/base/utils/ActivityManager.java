package com.velrivik.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities: BaseActivity adds itself in onCreate and removes itself in
 * onDestroy.
 */
public class ActivityManager {
    private static final ActivityManager manager = new ActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static ActivityManager getManager() {
        return manager;
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** The activity opened last, or null when none is open. */
    public Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** Finishes every open activity of this class. */
    public void CloseActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void closeAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
