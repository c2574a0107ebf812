package com.mivovex.creativebutton.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens: every activity, and apart from them the login and registration
 * screens, which close together once the user is signed in.
 */
public class SysApplication {

    private static SysApplication instance;

    private final List<Activity> activityList = new ArrayList<Activity>();
    private final List<Activity> registerList = new ArrayList<Activity>();

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void addRActivity(Activity activity) {
        registerList.add(activity);
    }

    /**
     * The open screens; callers remove an activity that is destroyed.
     */
    public List<Activity> findActivityList() {
        return activityList;
    }

    /**
     * Closes the login and registration screens.
     */
    public void registeredExit() {
        for (Activity activity : registerList) {
            activity.finish();
        }
        registerList.clear();
    }

    /**
     * Closes every screen, leaving the app.
     */
    public void exit() {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
        registerList.clear();
    }
}
