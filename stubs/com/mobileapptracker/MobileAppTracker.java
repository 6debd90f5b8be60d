/*
 * Stand-in for the install tracker (com.mobileapptracker): plain, it logs what it would track.
 */
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";

    private final String mAdvertiserId;

    public MobileAppTracker(Context context, String advertiserId, String key) {
        mAdvertiserId = advertiserId;
    }

    public void trackInstall(Context context) {
        Log.i(TAG, "trackInstall " + context.getPackageName() + " for " + mAdvertiserId);
    }

    public void trackAction(String eventId) {
        Log.i(TAG, "trackAction " + eventId);
    }
}
