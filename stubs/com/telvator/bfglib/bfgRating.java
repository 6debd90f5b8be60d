/*
 * Stand-in for the publisher library (com.telvator.bfglib): ratings, plain (they log).
 */
package com.telvator.bfglib;

import android.util.Log;

public class bfgRating {
    public static void mainMenuRateApp() {
        Log.i(bfgManager.TAG, "mainMenuRateApp");
    }

    public static void userDidSignificantEvent(boolean significant) {
        Log.i(bfgManager.TAG, "userDidSignificantEvent " + significant);
    }
}
