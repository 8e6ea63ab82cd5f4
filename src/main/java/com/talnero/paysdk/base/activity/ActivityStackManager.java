/*
 * One shared instance that finishes an activity at most once.
 */
package com.talnero.paysdk.base.activity;

import android.app.Activity;

public class ActivityStackManager {
    private static final ActivityStackManager instance = new ActivityStackManager();

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public void finishActivity(Activity activity) {
        // Null or already finishing activities are skipped, so repeat calls do nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
