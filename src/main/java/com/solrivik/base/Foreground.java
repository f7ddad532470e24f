/*
 * Keeps one process-wide flag of whether any of the app's activities is resumed. The activity
 * lifecycle callbacks set the flag, and init registers them with the Application only once.
 * isForeground reads the flag and reports false until init has run.
 */
package com.solrivik.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether one of the app's screens is in the foreground.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    /**
     * Volatile so that a read from any thread sees the latest write made by the lifecycle
     * callbacks on the main thread.
     */
    private volatile boolean mForeground;

    public static synchronized Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static boolean isForeground() {
        return instance != null && instance.mForeground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When one screen opens another, the old one pauses before the new one resumes, so the
        // flag is false only briefly and ends true.
        mForeground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
