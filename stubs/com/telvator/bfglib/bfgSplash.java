/*
 * Stand-in for the publisher library (com.telvator.bfglib): the newsletter splash, plain (it logs).
 * No newsletter is ever sent from here.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgSplash {
    public static void displayNewsletter(Activity activity) {
        Log.i(bfgManager.TAG, "displayNewsletter");
    }

    public static boolean getNewsletterSent() {
        return false;
    }
}
