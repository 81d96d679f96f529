package com.obbevel.mygold.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the app's live activities (fed by ActivityLifecycleTracker on create and destroy, oldest
 * first) and the dialogs and popups showing over them, and reports each dialog or popup's show
 * and dismiss through Reporter. The top page is the newest showing dialog or popup, else the top
 * activity.
 */
public class EventTracker {

    private static volatile EventTracker instance;

    private Application application;
    private final List<Activity> activities = new ArrayList<>();
    /** Names of the dialogs and popups showing now, oldest first. */
    private final List<String> showing = new ArrayList<>();
    private final Map<String, Long> shownAt = new HashMap<>();

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    public EventTracker init(Application application) {
        this.application = application;
        return this;
    }

    public Context getContext() {
        return application;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The live activities, oldest first; a copy. */
    public synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /** The newest live activity, or null when none is live. */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public synchronized String getTopPageName() {
        if (!showing.isEmpty()) {
            return showing.get(showing.size() - 1);
        }
        Activity top = getTopActivity();
        return top != null ? top.getClass().getName() : "";
    }

    /** Finishes every live activity, newest first. */
    public void finishAll() {
        List<Activity> list = getActivities();
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Leaves the app: every screen is closed. */
    public void exitApp() {
        finishAll();
    }

    /**
     * A dialog named name was shown or dismissed: it is reported under its name with the page
     * below it as the refer, and a dismiss carries how long it was showing.
     */
    public void setDialogShowing(boolean show, String name) {
        String refer;
        long dur = 0;
        synchronized (this) {
            if (show) {
                refer = getTopPageName();
                showing.add(name);
                shownAt.put(name, TimeUtils.now());
            } else {
                showing.remove(name);
                refer = getTopPageName();
                Long since = shownAt.remove(name);
                if (since != null) {
                    dur = TimeUtils.now() - since;
                }
            }
        }
        if (show) {
            Reporter.report(name, refer, 0, TimeUtils.now(), "onShow", "", null);
        } else {
            Reporter.reportDuration(name, refer, 0, TimeUtils.now(), "onDismiss", "", dur, null);
        }
    }

    public void setPopupShowing(boolean show, String name) {
        setDialogShowing(show, name);
    }

    public void reportPopup(boolean show, String name) {
        setDialogShowing(show, name);
    }
}
