/*
 * Counts activities that have started but not yet stopped. When the count drops to zero, it marks
 * the app instance as having gone to the background. Only the start and stop callbacks do
 * anything. init must be called on the Application for counting to begin.
 */
package com.telvinex.Util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telvinex.shopfor19n.app;

/**
 * Counts the started activities so the app knows when it went to the background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private int started = 0;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Foreground());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // Moving between two activities keeps the count above zero, because the next activity
        // starts before the previous one stops.
        if (started == 0) {
            app.getInstance().setWasInBackground(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
