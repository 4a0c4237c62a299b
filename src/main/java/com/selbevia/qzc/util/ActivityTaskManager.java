package com.selbevia.qzc.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the live activities, one per class. BaseActivity puts every screen on create and
 * removes it on destroy, so the entries run in creation order and the last one is the top
 * screen.
 */
public class ActivityTaskManager {

    private static ActivityTaskManager instance;
    private final Map<Class<?>, Activity> activities = new LinkedHashMap<Class<?>, Activity>();

    private ActivityTaskManager() {
    }

    public static synchronized ActivityTaskManager getInstance() {
        if (instance == null) {
            instance = new ActivityTaskManager();
        }
        return instance;
    }

    /**
     * A second instance of the same class replaces the first one and becomes the top entry.
     */
    public void putActivity(Activity activity) {
        activities.remove(activity.getClass());
        activities.put(activity.getClass(), activity);
    }

    /**
     * Finishes the registered activity of this class, if any, and drops it from the registry.
     */
    public void removeActivity(Class<?> cls) {
        Activity activity = activities.remove(cls);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Drops this activity when it is the one registered for its class, so a destroyed older
     * instance leaves a newer one of the same class in place.
     */
    public void removeActivity(Activity activity) {
        if (activities.get(activity.getClass()) == activity) {
            activities.remove(activity.getClass());
        }
    }

    /** The registered activity of this class, or null. */
    public Activity getActivity(Class<?> cls) {
        return activities.get(cls);
    }

    /** The most recently created activity still registered, or null when none is. */
    public Activity getTopActivity() {
        Activity top = null;
        for (Activity activity : activities.values()) {
            top = activity;
        }
        return top;
    }

    /**
     * Finishes and drops every registered activity except the one of the given class.
     */
    public void closeOtherAllActivity(Class<?> cls) {
        List<Class<?>> others = new ArrayList<Class<?>>(activities.keySet());
        others.remove(cls);
        for (Class<?> other : others) {
            removeActivity(other);
        }
    }
}
