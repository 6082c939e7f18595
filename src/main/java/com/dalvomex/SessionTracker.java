package com.dalvomex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Drives the analytics session from the activity lifecycle: each resume starts the activity's page
 * (a new session after a long pause), each pause ends it and sends the session event.
 */
class SessionTracker implements Application.ActivityLifecycleCallbacks {

    private final AnalyticsSession session = new AnalyticsSession();

    @Override
    public void onActivityResumed(Activity activity) {
        session.onResume(activity, false);
        session.startPage(activity.getClass().getName(), System.currentTimeMillis());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        session.endPage(activity.getClass().getName(), System.currentTimeMillis());
        session.onPause(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
