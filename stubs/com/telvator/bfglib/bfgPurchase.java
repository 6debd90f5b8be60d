/*
 * Stand-in for the publisher library (com.telvator.bfglib): the store. It answers unpaid: no
 * product is owned unless a test's own call to setPaid says so. A purchase posts the store's
 * notifications and ends failed when unpaid, succeeded when paid.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class bfgPurchase {
    private static final bfgPurchase sInstance = new bfgPurchase();

    private final Set<String> mPaid = new HashSet<String>();

    public static bfgPurchase sharedInstance() {
        return sInstance;
    }

    /** For tests only: whether the store reports this product as paid. */
    public synchronized void setPaid(String productId, boolean paid) {
        if (paid) {
            mPaid.add(productId);
        } else {
            mPaid.remove(productId);
        }
    }

    public void setupService(Activity activity) {
        Log.i(bfgManager.TAG, "setupService");
    }

    public boolean startUsingService() {
        return true;
    }

    public void resumeUsingService() {
        Log.i(bfgManager.TAG, "resumeUsingService");
    }

    public void stopUsingService() {
        Log.i(bfgManager.TAG, "stopUsingService");
    }

    public void cleanupService() {
        Log.i(bfgManager.TAG, "cleanupService");
    }

    public synchronized boolean isPurchased(String productId) {
        return mPaid.contains(productId);
    }

    public boolean beginPurchase(String productId) {
        NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_STARTED", productId);
        NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_ASKUSER", productId);
        return true;
    }

    public void completePurchase(String productId) {
        NSNotificationCenter.defaultCenter().postNotification(
                isPurchased(productId) ? "NOTIFICATION_PURCHASE_SUCCEEDED" : "NOTIFICATION_PURCHASE_FAILED", productId);
    }

    public void restorePurchase(String productId) {
        NSNotificationCenter.defaultCenter().postNotification(
                isPurchased(productId) ? "NOTIFICATION_RESTORE_SUCCEEDED" : "NOTIFICATION_RESTORE_FAILED", productId);
    }

    /** This store knows no prices: the table is empty. */
    public Hashtable<String, Object> productInformation(String productId) {
        return new Hashtable<String, Object>();
    }
}
