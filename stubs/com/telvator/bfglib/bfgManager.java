/*
 * Stand-in for the publisher library (com.telvator.bfglib): the manager. Branding, promo screens
 * and ads are plain (they log); the start-up notifications are posted as the library would, and
 * postRunnable runs on the main thread.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class bfgManager {
    static final String TAG = "bfglib";

    private static final bfgManager sInstance = new bfgManager();
    private static boolean sFreshStart;

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        bfgSettings.load(activity);
        sFreshStart = savedInstanceState == null;
    }

    public static void activityCreated(Activity activity) {
        if (sFreshStart) {
            NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", activity);
        }
    }

    public static bfgManager sharedInstance() {
        return sInstance;
    }

    public void startBranding() {
        Log.i(TAG, "startBranding");
        NSNotificationCenter.defaultCenter().postNotification("BFGBRANDING_NOTIFICATION_COMPLETED", null);
    }

    public void showSupport() {
        Log.i(TAG, "showSupport");
    }

    public void showTerms() {
        Log.i(TAG, "showTerms");
    }

    public void showPrivacy() {
        Log.i(TAG, "showPrivacy");
    }

    public void showMoreGames() {
        Log.i(TAG, "showMoreGames");
    }

    public static void startAds(int adType) {
        Log.i(TAG, "startAds " + adType);
    }

    public static void stopAds() {
        Log.i(TAG, "stopAds");
    }

    public static void pause(Class<?> activityClass) {
        Log.i(TAG, "pause " + activityClass.getSimpleName());
    }

    public static void resume(Class<?> activityClass) {
        NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
    }

    public static void destroy() {
        Log.i(TAG, "destroy");
    }

    public static void postRunnable(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
