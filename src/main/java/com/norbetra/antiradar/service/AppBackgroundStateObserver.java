package com.norbetra.antiradar.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norbetra.antiradar.OnLockedScreenActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities to tell whether the app is in the foreground and which activity is
 * on top. Observers hear each transition as MainServiceTrigger reads it: true when the first
 * activity starts (the app comes to the foreground: overlay and widget go away), false when the last
 * visible one stops (the app goes to the background: the widget shows). The lock-screen alert is not
 * counted: it opens over other apps while the app stays in the background.
 */
public class AppBackgroundStateObserver implements Application.ActivityLifecycleCallbacks {

    public interface OnTransitionObserver {
        void onTransit(boolean backgroundState);
    }

    private final List<OnTransitionObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * These fields are volatile for readers on other threads. Only the main thread writes them, as
     * lifecycle callbacks arrive there.
     */
    private volatile int startedCount;
    private volatile Activity topActivity;
    /**
     * Set while the app exits, so the activities closing then do not report a move to the
     * background. The next activity start clears it.
     */
    private volatile boolean stopped;

    public boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * The activity started or resumed last, or null when none is alive.
     */
    public Activity getTopActivity() {
        return topActivity;
    }

    public void addTransitionObserver(OnTransitionObserver observer) {
        // There is no duplicate check: an observer added twice hears each transition twice.
        observers.add(observer);
    }

    /**
     * Stops reporting transitions until an activity starts again.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Stops reporting and drops the reference to the top activity, so an exiting app holds none.
     */
    public void release() {
        stop();
        topActivity = null;
    }

    private void notifyTransit(boolean backgroundState) {
        for (OnTransitionObserver observer : observers)
            observer.onTransit(backgroundState);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The lock-screen alert is skipped both here and in onActivityStopped, which keeps the
        // count balanced.
        if (activity instanceof OnLockedScreenActivity)
            return;
        // A new start means the app is in use again, so transitions are reported once more.
        stopped = false;
        topActivity = activity;
        startedCount++;
        // Only the step from 0 to 1 reports. Moving between activities briefly counts two and
        // reports nothing.
        if (startedCount == 1)
            notifyTransit(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Also set on resume, so coming back to an already started activity makes it the top one
        // again.
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof OnLockedScreenActivity)
            return;
        // A stop with no counted start is ignored, keeping the count from going below 0.
        if (startedCount == 0)
            return;
        startedCount--;
        // Only the last stop reports. While stopped, the count still drops but the move is silent.
        if (startedCount == 0 && !stopped)
            notifyTransit(false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the top one; otherwise the top stays.
        if (topActivity == activity)
            topActivity = null;
    }
}
