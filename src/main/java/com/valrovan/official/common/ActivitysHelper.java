/*
 * Keeps one process-wide list of SDK pages so they can all be finished together. getInstance
 * creates the single instance on first use; addActivity skips null and duplicates, and close
 * empties the list before finishing what it held.
 */
package com.valrovan.official.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 SDK 打开的页面；登录成功后 close() 把它们全部关掉。
 */
public class ActivitysHelper {
    private static ActivitysHelper sInstance;

    private final List<Activity> mActivities = new ArrayList<>();

    private ActivitysHelper() {
    }

    public static synchronized ActivitysHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ActivitysHelper();
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** Finishes every registered SDK page. */
    public void close() {
        List<Activity> open;
        synchronized (this) {
            // Copying and clearing under the lock lets finish() run without holding it, so
            // removeActivity calls made during the loop cannot change the list being walked.
            open = new ArrayList<>(mActivities);
            mActivities.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
