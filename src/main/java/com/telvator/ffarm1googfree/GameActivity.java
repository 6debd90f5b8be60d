/*
 * Hosts the game in a full-screen activity that wires a promo and branding library, in-app billing
 * and an install tracker around a GL surface view. Creation registers notification observers by
 * method name. The branding-completed notification then either launches the expansion-file
 * downloader or builds the view and starts billing. Public static flags shared with other classes
 * steer the flow; for example, when NEED_TO_START_GAME is set, the next onResume builds the game.
 * Lifecycle callbacks pause and resume the view, the billing service and a screen-unlock receiver,
 * and billing notifications drive purchase completion, tracking and the game's unlock callback.
 */
package com.telvator.ffarm1googfree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgPurchase;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgStrings;
import com.mobileapptracker.MobileAppTracker;

import java.util.Hashtable;
import java.util.Locale;

@TargetApi(3)
public class GameActivity extends Activity   
{
	// Debug tag, for logging
    private static final String TAG = "FishersFamilyFarm";
    
	// Don't forget to have your own base-64 public key
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	// Mobile App Tracker keys (replace with your own)
	private static final String MOBILE_AD_ID = "YOUR_ADVERTISER_ID";
	private static final String KEY = "YOUR_CONVERSION_KEY";
	private static final String UNLOCK_EVENT_ID = "262974334";
	
	/**
	 * When true, onResume finishes the activity instead of resuming it and does not relaunch the
	 * downloader.
	 */
	public static boolean FORCED_CLOSE  = false;
	public static boolean IS_GAME_FULL = false;
	/**
	 * Stays null until startGame; most callers guard on IS_GAME_STARTED rather than on null.
	 */
	private GGEGLSurfaceView view;
	private boolean IS_BRANDING_SHOWED = false;
	public static boolean USE_EXTENSION_FILES = true;
	public static boolean STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
	public static boolean mBillingAvailable = false;
	/**
	 * Built in _handleBrandingComplete and started again by onResume while the download has been
	 * started but not finished.
	 */
	public static Intent intentExtDwnl;
	public static boolean IS_EXTENSION_DOWNLOADED = false;
	public static boolean IS_GAME_STARTED = false;
	public static boolean IS_BILLING_STARTED = false;
	/**
	 * Read by onResume to build the game there; both startGame and onResume clear it afterwards.
	 */
	public static boolean NEED_TO_START_GAME = false;
	public static boolean NEED_TO_SHOW_DASHBOARD = false;
	public static boolean NEED_TO_SHOW_BRANDING  = false;

	// BEGIN - Apk Expansion files support
	/** Version of the main expansion file */
	public static final int mExtFileVersion = 25;

	/** Size of main expansion file in bytes */
	public static final long mExtFileSize = 219288263; 
	
	/**
	 * Referencing the zip file of expansion file.
	 */
	public static ZipResourceFile mMainExpansionFile = null;
	// END - Apk Expansion files support

	public static GGEGLSurfaceView.GLThread g_GLThread = null;
		
    private KeyguardManager keyguardManager;
    
    // Screen unlock broadcast receiver
    private ScreenStateReceiver screenStateReceiver;
    private MobileAppTracker mobileAppTracker;
    /**
     * Set in onCreate, so getInstance returns the most recently created activity.
     */
    private static GameActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Reset because the static values may still be true from an earlier instance in this
		// process, and this instance has no view until its own startGame.
		FORCED_CLOSE = false;
		IS_GAME_STARTED = false;
		
        super.onCreate(savedInstanceState);

        GameActivity.instance = this;

        // Window features must be requested before content is set; here setContentView only
        // happens later, in startGame.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        bfgManager.initializeWithActivity(this, savedInstanceState);
        
        bfgLibInit();
        bfgManager.activityCreated(this);

        // The billing service is only set up here; startGame calls startUsingService once the game
        // view exists.
        bfgPurchase.sharedInstance().setupService(this);
 
        this.preStartGame();      
        // Needed by isScreenLocked, which onResume calls once the game has started.
        this.keyguardManager =  (KeyguardManager) this.getSystemService(Activity.KEYGUARD_SERVICE); 
        
        this.initHasOffers();
	}

	
	/**
	 * Builds the GL view, resumes it and makes it the content, then connects billing. If billing
	 * cannot start, a dialog is shown and mBillingAvailable stays false, so the billing calls in
	 * onPause, onResume and onDestroy are skipped. Setting IS_GAME_STARTED enables key forwarding
	 * and view pause and resume.
	 */
	private void startGame()
	{
        this.view = new GGEGLSurfaceView(this, this.getAssets(), new Handler());	
        view.onResume();
        setContentView(view);
        
        // Initialize Billing library
        if(!bfgPurchase.sharedInstance().startUsingService())
        {
	        showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
        else
        {
        	mBillingAvailable = true;
        }

        IS_GAME_STARTED = true;
        NEED_TO_START_GAME = false;
	}
	
	private void preStartGame()
	{
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Kept in step with onStart and onStop so that isVisible reports whether the activity is
		// on screen.
		isVisible = true;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		isVisible = false;		
		// The view is null if the game never started, for example while the downloader is still
		// showing.
		if(view!=null)
		{
			view.onPause();
		}
	}
	
	public static String getProductID()
	{
		// Falls back to "no_product_id" if the setting is missing, and every billing call here
		// uses that value.
		String id = bfgSettings.getString( "iap_default_product_id", "no_product_id" );
		return id;
	}
	
	public static String getGameTitle()
	{
		// Uses the same fallback text as getProductID when no title is configured.
		return bfgSettings.getString( "game_title", "no_product_id" );
	}

	// Registers the observers for bfg library notifications
	protected void bfgLibInit()
	{
		// Handlers are named as strings, so renaming any of the handler methods below means
		// changing the matching string here as well.
		NSNotificationCenter.defaultCenter().addObserver(this, "_handleColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "_handleWarmStart", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
		
		NSNotificationCenter.defaultCenter().addObserver(this, "_handleBrandingComplete", "BFGBRANDING_NOTIFICATION_COMPLETED",null);
		NSNotificationCenter.defaultCenter().addObserver(this, "_hadleMainMenuTapped", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU",null);

		NSNotificationCenter.defaultCenter().addObserver(this, "handlePurchaseStarted", "NOTIFICATION_PURCHASE_STARTED", null);
		
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_askuser", "NOTIFICATION_PURCHASE_ASKUSER", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_succeeded", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_failed", "NOTIFICATION_PURCHASE_FAILED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_succeeded", "NOTIFICATION_RESTORE_SUCCEEDED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_failed", "NOTIFICATION_RESTORE_FAILED", null);
	}
	
	/**
	 * These IDs are passed to showDialog and mapped to dialogs in onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_VALIDATION_FAILED    = 3;
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) 
	{
		Dialog dialog;
        switch (id) 
        {
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                break;
            case DIALOG_VALIDATION_FAILED:
                dialog = createDialog(R.string.billing_validation_failed_title, R.string.billing_not_supported_message);
                break;
            // Only this case reads the bundle, so it has to be shown through showDialog(id,
            // bundle) with CONFIRM_PURCHASE_PRODUCT_ID set. Any unknown ID falls through to null.
            case DIALOG_CONFIRM_PURCHASE_ID:
                String productid = bundle.getString(CONFIRM_PURCHASE_PRODUCT_ID);
                dialog = createPurchaseConfirmationDialog(productid);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
	}
	
	private static final String CONFIRM_PURCHASE_PRODUCT_ID = "CONFIRM_PURCHASE_PRODUCT_ID";
	private static final int DIALOG_CONFIRM_PURCHASE_ID = 4;
    
    private Dialog createPurchaseConfirmationDialog(String productid )
    {
        // The title shows the product ID that was passed in, but the OK button completes the
        // purchase for getProductID.
        String title = String.format("Purchase our debug product %s?", productid);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
            .setIcon(android.R.drawable.stat_sys_warning)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) 
                 {
                	 String pridout = GameActivity.getProductID();
	                 bfgPurchase.sharedInstance().completePurchase(pridout);
                }
            })
            .setNegativeButton(android.R.string.no, null);
        return builder.create();
    }

	private Dialog createDialog(int titleId, int messageId) 
	{
		
		// The help URL has its locale placeholders filled in before parsing, and the "learn more"
		// button opens the result with ACTION_VIEW.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(intent);
							}
						});

		return builder.create();
	}

	
	private void displayAlertWithTitle(String title, String message )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The button label comes from the library's string table, so it follows the library's
		// localisation.
		String strAccept = bfgStrings.stringFromKey("bfgpromodashboard/ok");
		
		builder.setCancelable( false );
		builder.setTitle( title );
		builder.setMessage( message );
		builder.setPositiveButton( strAccept, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		} );
		
		AlertDialog alertView = builder.create();
		
		alertView.setOwnerActivity( this );
		alertView.show();
	}
	
	private void logRatingsTextWithAlertTitle( String alertTitle )
	{
		// Shows a fixed message under whatever title is passed in.
		String message = "Action complete";

		displayAlertWithTitle( alertTitle, message );
	}
	
    /**
     * Fills placeholders from the default locale, in lower case. For example, "a/%lang%/%region%"
     * under the locale en_US becomes "a/en/us". Strings without either placeholder come back
     * unchanged.
     */
    private String replaceLanguageAndRegion(String str)
    {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) 
        {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
    	// The receiver is unregistered on every pause because onResume registers a fresh one each
    	// time.
    	this.unRegisterScreenBroadcastReceiver();
		bfgManager.pause(this.getClass());
		
		if( mBillingAvailable )
		{
			bfgPurchase.sharedInstance().stopUsingService();
		}
		
    	// IS_GAME_STARTED is reset in onCreate and set only by startGame, so the view exists
    	// whenever this branch runs.
    	if(IS_GAME_STARTED)
    	{
			view.onPause();
    	}
	}
	
	@Override
	protected void onResume()
	{
		if (FORCED_CLOSE) 	finish();
		else				
		{
			this.registerScreenBroadcastReceiver();
			bfgManager.resume(this.getClass());
			
			if(IS_GAME_STARTED)
			{
				// While the keyguard is up the view stays paused; the receiver registered above
				// listens for ACTION_USER_PRESENT, which is sent when the user unlocks.
				if(!this.isScreenLocked())
				{
					view.onResume();
				}
				if(mBillingAvailable)
				{
					bfgPurchase.sharedInstance().resumeUsingService();
				}
			}
		}
		
		// Builds the game here when the flag was set elsewhere. If the configured product is not
		// yet owned, a restore is requested so that earlier purchases are picked up.
		if(GameActivity.NEED_TO_START_GAME)
		{
			this.startGame();
			
            boolean alreadyPurchased = bfgPurchase.sharedInstance().isPurchased(GameActivity.getProductID());
            if (!alreadyPurchased) 
            {
            	BFGWrapper.restorePurchase(GameActivity.getProductID());
            }
		    GameActivity.NEED_TO_START_GAME = false;
		}
		
		// If the user leaves the downloader before it finishes, returning here starts it again.
		if( GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES && !IS_EXTENSION_DOWNLOADED && !FORCED_CLOSE)
		{
			startActivity(intentExtDwnl);
		}
		
        super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
		boolean bSuccess = false;

		// Keys go to the game first; only keys the view does not consume reach the default
		// Activity handling, such as Back finishing the activity.
		if(IS_GAME_STARTED) 
		{
			bSuccess = view.onKeyDown(keyCode, msg);
		}
		
		if(!bSuccess)
		{
			bSuccess = super.onKeyDown(keyCode, msg);
		}
		
		return bSuccess;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
    	boolean bSuccess = false;
    	
    	if(IS_GAME_STARTED) 
		{
			bSuccess = view.onKeyUp(keyCode, msg);
		}
		
		if(!bSuccess)
		{
			bSuccess = super.onKeyUp(keyCode, msg);
		}
		
		return bSuccess;
    }
    
    /**
     * Performs the same cleanup as onDestroy, for callers outside the lifecycle.
     */
    public void clearGameActivity()
    {
    	if( mBillingAvailable )
		{
    		bfgPurchase.sharedInstance().cleanupService();
		}
		
    	bfgManager.destroy();
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		if (nc != null) 
		{
			nc.removeObserver(this);
		}
		super.onDestroy();
    }
    
	@Override
	public void onDestroy() 
	{
		// cleanupService only runs if startUsingService succeeded in startGame.
		if( mBillingAvailable )
		{
			bfgPurchase.sharedInstance().cleanupService();
		}
		
    	bfgManager.destroy();
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// Removing the observer stops the notification center from routing further notifications
		// to this activity.
		if (nc != null) 
		{
			nc.removeObserver(this);
		}
		super.onDestroy();
	}
	
	public void _handleColdStart(NSNotification notification) 
	{
        // Cold start shows branding; its completion notification continues in
        // _handleBrandingComplete.
        BFGWrapper.showBranding();
	}

	public void _handleWarmStart(NSNotification notification)
	{
		// Game will automatically resume, so don't need to do anything here.
	}
	
	public void _handleBrandingComplete(NSNotification notification)
	{
		// Either hands off to the downloader activity in a new task and marks the download as
		// started, or, when the expansion files are not needed or already present, builds the game
		// right away.
		if( USE_EXTENSION_FILES && !IS_EXTENSION_DOWNLOADED)
		{
			intentExtDwnl = new Intent(this, ExtensionDownloader.class);
			intentExtDwnl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentExtDwnl);
			STARTED_TO_DOWNLOAD_EXTENSION_FILES = true;
		}
		else
		{
			startGame();
		}
	}
	
	public void _hadleMainMenuTapped(NSNotification notification)
	{
		// Main-menu taps are forwarded only once the GL thread has been published in g_GLThread.
		if(GameActivity.g_GLThread!=null)
			BFGWrapper.onMainMenuTapped(GameActivity.g_GLThread);
	}
	
    public void handlePurchaseStarted(NSNotification notification)
    {
    }
    
    public void notification_productinformation(NSNotification notification)
    {
		// Reads the price and description for the configured product.
		Hashtable<String, Object> pinfo = bfgPurchase.sharedInstance().productInformation(getProductID());
		final String price = (String)pinfo.get("price");
		final String description = (String)pinfo.get("description");
	
		bfgManager.postRunnable(new Runnable()
		{
			public void run()
			{
			}
		});
    }

    public void notification_askuser(NSNotification notification)
    {	
      // The notification object is read, but the purchase that is completed is always the one for
      // getProductID.
      final String object = (String)notification.getObject();
      bfgManager.postRunnable(new Runnable() {
		@SuppressLint("NewApi")
		public void run()
		{
			String pridout = GameActivity.getProductID();
			bfgPurchase.sharedInstance().completePurchase(pridout);
		}
      });
    }

    public void notification_purchase_succeeded(NSNotification notification)
    {
      // Track the unlock event
      mobileAppTracker.trackAction(UNLOCK_EVENT_ID);
      
      // The game's unlock callback runs only if the billing library also reports the product as
      // owned.
      BFGWrapper.logPurchaseSuccessful(this.getProductID());
    	
     if (bfgPurchase.sharedInstance().isPurchased(this.getProductID())) 
    	 GGEGameLib.onBuyEnd(null);
    }
    
    public void notification_purchase_failed(NSNotification notification)
    {
      boolean alreadyCompleted = bfgPurchase.sharedInstance().isPurchased(this.getProductID());
      // The billing-unavailable dialog is shown only if the product is not owned and billing never
      // became available, and it is posted through bfgManager.
      if (!alreadyCompleted && !mBillingAvailable)
      {
    	  bfgManager.postRunnable(new Runnable()
    	  {
    		  public void run()
    		  {
    	  showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
    		  }
    	  });
      }
    }
    
    public void notification_restore_succeeded(NSNotification notification)
    {
    }
    
    public void notification_restore_failed(NSNotification notification)
    {
    }
    
	public GameActivity()
	{
		super();
	}
	
	public static GameActivity getInstance()
	{
		return instance;
	}
	
	private void registerScreenBroadcastReceiver() 
	{
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// A new receiver is created on every registration, and the field keeps only the latest one
		// for unregistration.
		screenStateReceiver = new ScreenStateReceiver();
		this.registerReceiver(screenStateReceiver, filter);

	}
	
	private void unRegisterScreenBroadcastReceiver() 
	{
		if (screenStateReceiver != null)
		{
			try 
			{
				// unregisterReceiver throws IllegalArgumentException if the receiver is not
				// registered, for example on a second pause; that case is ignored.
				unregisterReceiver(screenStateReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}
	
	public void resumeMusic() 
	{
		// Resumes the whole GL view, not only its audio; pauseMusic below likewise pauses the
		// whole view.
		if (view != null) 
		{
			view.onResume();
		}
	}

	public void pauseMusic() 
	{
		if (view != null) 
		{
			view.onPause();
		}
	}
	
	public boolean isScreenLocked()
	{
		// True while the keyguard restricts input, meaning the screen is locked.
		return keyguardManager.inKeyguardRestrictedInputMode();
	}
	
	private boolean isVisible = false;
	public boolean isVisible()
	{
		return isVisible;
	}
	
	private void initHasOffers(){
		// Creates the tracker at most once and only when both IDs are non-empty, and records the
		// install when it does.
		if (mobileAppTracker == null && !MOBILE_AD_ID.equals("") && !KEY.equals(""))
		{
			mobileAppTracker = new MobileAppTracker(this, MOBILE_AD_ID, KEY);
			mobileAppTracker.trackInstall(this);
		}
	}
	
}// end GameActivity class
