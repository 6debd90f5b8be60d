/*
 * Stand-in for the publisher library (com.telvator.bfglib): game reporting, plain (each event is
 * logged with its id).
 */
package com.telvator.bfglib;

import android.util.Log;

public class bfgGameReporting {
    private static final bfgGameReporting sInstance = new bfgGameReporting();

    public static bfgGameReporting sharedInstance() {
        return sInstance;
    }

    private void log(String event, Object id) {
        Log.i(bfgManager.TAG, id == null ? event : event + " " + id);
    }

    public void logMainMenuShown() { log("logMainMenuShown", null); }
    public void logRateMainMenuCanceled() { log("logRateMainMenuCanceled", null); }
    public void logOptionsShown() { log("logOptionsShown", null); }
    public void logPurchaseSuccessful() { log("logPurchaseSuccessful", null); }
    public void logPurchaseSuccessful(String purchaseID) { log("logPurchaseSuccessful", purchaseID); }
    public void logPurchaseMainMenuShown() { log("logPurchaseMainMenuShown", null); }
    public void logPurchasePayWallShown(String paywallID) { log("logPurchasePayWallShown", paywallID); }
    public void logLevelStart(String levelID) { log("logLevelStart", levelID); }
    public void logLevelFinished(String levelID) { log("logLevelFinished", levelID); }
    public void logMiniGameStart(String miniGameID) { log("logMiniGameStart", miniGameID); }
    public void logMiniGameSkipped(String miniGameID) { log("logMiniGameSkipped", miniGameID); }
    public void logMiniGameFinished(String miniGameID) { log("logMiniGameFinished", miniGameID); }
    public void logAchievementEarned(String achievementID) { log("logAchievementEarned", achievementID); }
    public void logTellAFriendTapped() { log("logTellAFriendTapped", null); }
    public void logIAPButtonTapped(int purchaseButton) { log("logIAPButtonTapped", purchaseButton); }
    public void logGameCompleted() { log("logGameCompleted", null); }
}
