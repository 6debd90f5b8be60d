package com.telvator.ffarm1googfree;

import android.app.Activity;

import com.telvator.bfglib.bfgGameReporting;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgPurchase;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgSplash;

/**
 * Thin static pass-throughs to the bfglib singletons. No method here checks or caches anything, so
 * each call reaches the library every time.
 */
public class BFGWrapper {
	
	/**
     * Starts the ad process with ad type 2.
     */
	public static void startAds()
	{
		// The ad type value is handed to the library unchanged.
		bfgManager.startAds(2);
	}
	
	
	/**
     * Shuts down the ad process.
     */
	public static void stopAds()
	{
		bfgManager.stopAds();
	}
	
	/**
     *  Displays the branding notice
     */
	public static void showBranding()
	{
		bfgManager.sharedInstance().startBranding();	
	}
	
	/**
     * Displays the support page
     */
	public static void showSupport()
	{
		bfgManager.sharedInstance().showSupport();
	}
	
	/**
     * Displays the terms & conditions page
     */
	public static void showTerms()
	{
		bfgManager.sharedInstance().showTerms();
	}
	
	/**
     * Displays the privacy page
     */
	public static void showPrivacy()
	{
		bfgManager.sharedInstance().showPrivacy();
	}
	
	/**
     * Only logs that tell-a-friend was tapped
     */
	public static void showTaF()
	{
		// Nothing is displayed here. The only effect is the same report that logTellAFriendTapped
		// sends.
		logTellAFriendTapped();
		
	}

	/**
     * Shows the main menu rate app flow
     */
	public static void showSequel()
	{
		
		// This opens the rating flow, so the method name does not match what it shows.
		bfgRating.mainMenuRateApp();
	}
	
	/**
     * Loads the more games view
     */
	public static void showMoreGames()
	{
		bfgManager.sharedInstance().showMoreGames();
	}
	
	/**
     * Displays the newsletter splash dialog
     */
	public static void showSplash(Activity activity)
	{
		bfgSplash.displayNewsletter(activity);
		
	}
	
	
	/**
     * Returns whether the newsletter was already sent
     */
	public static boolean isSplashSent()
	{
		return bfgSplash.getNewsletterSent();
	}
	
	/*******************************************************************
	 * Reporting
	 ********************************************************************/
	
	
	/**
     * Forwards a tap on the main menu to the native game library
     */
	public static void onMainMenuTapped(GGEGLSurfaceView.GLThread thd)
	{
		// The GL thread handle goes to native code unchanged. Calling this requires the native
		// library that GGEGameLib loads.
		GGEGameLib.onBfgMainMenuTap(thd);
	}
	
	/**
     * Rates within the game by reporting a significant event
     * @param activity
     */
	public static void rateInGame(Activity activity)
	{
		// The activity argument plays no part. Only the significant event is reported, with the
		// flag passed as true.
		bfgRating.userDidSignificantEvent(true);
		
	}
	
	
	/*******************************************************************
	 * Purchases, delegated to the shared purchase instance
	 *******************************************************************/
		
	public static boolean beginPurchase(String ProductID)
	{
		// The library's result is returned as is. This method adds no checks of its own.
		boolean result = bfgPurchase.sharedInstance().beginPurchase(ProductID);
		return result;
	}
	/**
	 * Returns nothing, so a caller cannot learn the outcome of the restore from this call.
	 */
	public static void restorePurchase(String ProductID)
	
	{
		bfgPurchase.sharedInstance().restorePurchase(ProductID);
	}
	
	/**
	 * Asks the shared purchase instance on every call. No purchased state is kept in this class.
	 */
	public static boolean isPurchased(String ProductID)
	{
		boolean result = bfgPurchase.sharedInstance().isPurchased(ProductID);
		return result;
	}
		
	
	/**
     * Log when you have reached the main menu
     */
	public static void logMainMenuShown(){
		bfgGameReporting.sharedInstance().logMainMenuShown();
	}
	
	/**
     * Log when you have canceled the rate main menu
     */
	public static void logRateMainMenuCanceled(){
		
		bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
	}
	

	/**
     * Log when you have reached the options menu
     */
	public static void logOptionsShown(){
		
		bfgGameReporting.sharedInstance().logOptionsShown();
	}
	
	/**
     * Log when you have completed any purchase, regardless of what the purchase is
     */
	public static void logPurchaseSuccessful(){
		bfgGameReporting.sharedInstance().logPurchaseSuccessful();
	}
	
	/**
     * Log when you have completed any purchase, specific to the provided product ID
     */
	public static void logPurchaseSuccessful(String purchaseID){
		// Same report as the no-argument overload, but tagged with the given product ID.
		bfgGameReporting.sharedInstance().logPurchaseSuccessful(purchaseID);
	}
	
	/**
     * Log when you have reached the purchase main menu
     */
	public static void logPurchaseMainMenuShown(){
		bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
	}
	
	/**
     * Log when you have reached a paywall
     */
	public static void logPurchasePayWallShown(String paywallID){
		bfgGameReporting.sharedInstance().logPurchasePayWallShown(paywallID);
	}
	
	/**
     * Log when you start a level...the ID should be consistent between level start and level finished
     */
	public static void logLevelStart(String levelID){
		// The same ID must be passed to logLevelFinished so the start and finish can be paired.
		bfgGameReporting.sharedInstance().logLevelStart(levelID);
	}
	
	/**
     * Log when you finish a level...the ID should be consistent between level start and level finished
     */
	public static void logLevelFinished(String levelID){
		bfgGameReporting.sharedInstance().logLevelFinished(levelID);
	}
	
	/**
     * Similar to logLevelStart(String levelID), but for a minigame
     */
	public static void logMiniGameStart(String miniGameID){
		bfgGameReporting.sharedInstance().logMiniGameStart(miniGameID);
	}

	/**
     * Similar to logMiniGameStart(String miniGameID), but for when you skip a minigame
     */
	public static void logMiniGameSkipped(String miniGameID){
		bfgGameReporting.sharedInstance().logMiniGameSkipped(miniGameID);
	}
	
	/**
     * Log when you finish a minigame.  The ID should be the same as what you started it with.
     */
	public static void logMiniGameFinished(String miniGameID){
		bfgGameReporting.sharedInstance().logMiniGameFinished(miniGameID);
	}
	
	/**
     * Log when you unlocked an achievement within the game
     */	
	public static void logAchievementEarned(String achievementID){
		bfgGameReporting.sharedInstance().logAchievementEarned(achievementID);
	}	
	
	/**
     * Log when you tapped tell-a-friend
     */
	public static void logTellAFriendTapped(){
		bfgGameReporting.sharedInstance().logTellAFriendTapped();
	}
	
	/**
     * Log when you tapped an IAP button.
     * @param purchaseButton int corresponding to the button type
     */
	public static void logIAPButtonTapped(int purchaseButton){
		// The button code is forwarded as is. Its meaning is defined by the reporting library.
		bfgGameReporting.sharedInstance().logIAPButtonTapped(purchaseButton);
	}
	
	/**
     * Log that the user has completed the game
     */	
	public static void logGameCompleted(){
		bfgGameReporting.sharedInstance().logGameCompleted();
	}

}
