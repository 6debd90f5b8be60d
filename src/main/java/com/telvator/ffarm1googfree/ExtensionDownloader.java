/*
 * Makes sure the game's main expansion file is on the device before play. If a file with the
 * version and size that GameActivity expects is already there, the activity opens it as a zip into
 * GameActivity's static field, sets the start flags and closes. Otherwise it lays out a download
 * screen scaled from a 1024x768 base, asks the user, and starts the downloader service. The
 * service then reports state and progress through a client stub, which is connected in onStart and
 * disconnected in onStop. Results go back only through GameActivity's static flags.
 */
package com.telvator.ffarm1googfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.IOException;

public class ExtensionDownloader extends Activity implements IDownloaderClient 
{
	/**
	 * Holds a single expected main file; expansionFilesDelivered checks each entry, and
	 * validateXAPKZipFiles opens only index 0.
	 */
	private static final XAPKFile[] xAPKS = { new XAPKFile( true, // true signifies a main file
			GameActivity.mExtFileVersion, // the version of the APK that the file was uploaded against 
			GameActivity.mExtFileSize // the length of the file in bytes 
	) };

	// Bars Properties
	private static final int PROGRESS_LEFT_OFFSET = 280;
	/**
	 * Sizes are given in the 1024x768 base layout and are scaled to the real landscape screen in
	 * initializeDownloadUI.
	 */
	private static final int PROGRESS_WIDTH = 480;
	private static final int PROGRESS_HEIGHT = 28;
	private static final int BASE_WIDTH = 1024;
	private static final int BASE_HEIGHT = 768;
	private static final String LOG_TAG = "BLAM_ExtensionDownloader";


	/**
	 * Describes one expected expansion file: whether it is main, the app version it was uploaded
	 * against, and its exact length in bytes.
	 */
	private static class XAPKFile 
	{
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile( boolean isMain,int fileVersion,long fileSize) 
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	private TextView mStatusText;
	private ImageView mProgressView;

	private int width = 0;
	/**
	 * Pixels of progress bar width per percent of download; it is set in initializeDownloadUI and
	 * used in onDownloadProgress.
	 */
	private float mDeltaW;

	private IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;
	/**
	 * Last downloader state shown, so setState rewrites the status text only when the state
	 * changes.
	 */
	private int mState;
	/**
	 * Becomes true only after the service start call returns without an exception; until then,
	 * onKeyDown treats back as a cancel.
	 */
	private boolean mIsDownloadStarted = false;
	private TextView mProgressPercent;
	private TextView mProgressFraction;
	
	private void setState(int newState) 
	{
		if (mState != newState) 
		{
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	} 
	
	/**
	 * Returns false at the first file that is missing or has the wrong size, and true if every
	 * entry passes.
	 */
	boolean expansionFilesDelivered() 
	{
		for (XAPKFile xf : xAPKS) 
		{
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName,xf.mFileSize, false)) 
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens the downloaded main file as a zip resource for the game and hands control back by
	 * finishing.
	 */
	void validateXAPKZipFiles() 
	{
		String fileName = Helpers.getExpansionAPKFileName(this,xAPKS[0].mIsMain, xAPKS[0].mFileVersion);
		// Turns the bare expansion file name into the full path where the downloader saves it.
		fileName =Helpers.generateSaveFileName(this, fileName);
		try 
		{
			GameActivity.mMainExpansionFile = new ZipResourceFile(fileName);
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// These flags are set and the activity finishes whether or not the zip opened; an
		// IOException only prints its stack trace.
		GameActivity.IS_EXTENSION_DOWNLOADED = true;
		GameActivity.NEED_TO_START_GAME = true;
		finish();
	}

	private void initializeDownloadUI() 
	{
		// The stub must exist before onStart, which connects it only when it is non-null.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GoogleDownloaderService.class);
		setContentView(R.layout.downloader_layout);
		final Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// use landscape dimensions for the layout
		if (screenWidth < screenHeight) 
		{
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		// The division by BASE_WIDTH is integer, so the bar span truncates: width 1366 gives
		// 655680/1024 = 640, so 6.4 px per percent.
		width = screenWidth;
		// This gives pixels per percent of progress, from the landscape width like the rest of the
		// layout. For example, width 1280 gives 1280*480/1024 = 600, so 6.0 px per percent.
		mDeltaW = (width * PROGRESS_WIDTH / BASE_WIDTH) / 100.0f;
		float minimalDimension = 35;
		// Text size is one thirty-fifth of the landscape height; a height of 720 gives about 20.6.
		final float textSize =  screenHeight / minimalDimension; 

		mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		mStatusText = (TextView) findViewById(R.id.statusText);

		mProgressView = (ImageView) findViewById(R.id.loader);

		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the status line in the bottom thirteenth of the screen; a height of 720 gives 720 -
		// 55 = 665.
		params0.topMargin = screenHeight - screenHeight / 13;
		mStatusText.setLayoutParams(params0);
		mStatusText.setTextSize(textSize);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The fraction text sits left of center and the percent text right of it; width 1280 gives
		// 640 - 256 = 384 and 640 + 182 = 822.
		params.leftMargin = screenWidth / 2 - screenWidth / 5;
		params.topMargin = screenHeight - screenHeight / 5 - screenHeight / 45;
		mProgressFraction.setLayoutParams(params);
		mProgressFraction.setTextSize(textSize);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = screenWidth / 2 + screenWidth / 7;
		params2.topMargin = screenHeight - screenHeight / 5 - screenHeight / 45;
		mProgressPercent.setLayoutParams(params2);
		mProgressPercent.setTextSize(textSize);

		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
		// With a 1280x720 screen, the bar starts at 350 px, is 26 px high and sits at 720 - 180 -
		// 4 = 536; its width is set only by onDownloadProgress.
		params3.leftMargin = screenWidth * PROGRESS_LEFT_OFFSET / BASE_WIDTH;
		params3.height = screenHeight * PROGRESS_HEIGHT / BASE_HEIGHT;
		params3.topMargin = screenHeight - screenHeight / 4 - 4;
		mProgressView.setLayoutParams(params3);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Consumes the release of the back key; all other keys return false.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The UI and stub are built only when a download is needed; otherwise onStart and onStop
		// find the stub null.
		if (!expansionFilesDelivered()) 
		{
			initializeDownloadUI();
			if (!mIsDownloadStarted) 
			{
				// The size in the prompt is a fixed literal and is not taken from
				// GameActivity.mExtFileSize.
				double fileSize = 209.0;
				String mes = "This application needs to download an additional " + fileSize + " MB of data from Google Play to proceed. Download now?";

				AlertDialog.Builder builder = new AlertDialog.Builder(ExtensionDownloader.this);
				builder.setMessage(mes).setPositiveButton(R.string.download_text, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						try
					    {
							// Rebuilds an intent for this activity with the launch action and
							// categories, so the download notification can bring the user back
							// here.
							Intent launchIntent = ExtensionDownloader.this.getIntent();
							
							Intent intentToLaunchThisActivityFromNotification = new Intent(ExtensionDownloader.this, ExtensionDownloader.this.getClass());
							intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
							
							if (launchIntent.getCategories() != null) 
							{
								for (String category : launchIntent.getCategories()) 
								{
									intentToLaunchThisActivityFromNotification.addCategory(category);
								}
							}
							
							// FLAG_UPDATE_CURRENT makes an existing pending intent with the same
							// request code take this intent's extras.
							PendingIntent pendingIntent = PendingIntent.getActivity(ExtensionDownloader.this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
							// Hands the pending intent to the service, which starts a download
							// only if the library finds one is needed.
							DownloaderClientMarshaller.startDownloadServiceIfRequired(ExtensionDownloader.this, pendingIntent, GoogleDownloaderService.class);
							mIsDownloadStarted = true;
					    } 
						catch (PackageManager.NameNotFoundException e) 
					    {
							Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
							e.printStackTrace();
							mIsDownloadStarted = false;
					    }
						
					}
				})
				.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						// Declining marks a forced close and clears the download-started flag for
						// GameActivity, then closes this screen.
						GameActivity.FORCED_CLOSE = true;
						GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
						finish();
					}
				}); 

				AlertDialog alert = builder.create();
				alert.show();
			}
		} 
		else 
		{
			validateXAPKZipFiles();
		}
	}

	@Override
	protected void onStart() 
	{
		if (null != mDownloaderClientStub) 
		{
			mDownloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		if (null != mDownloaderClientStub) 
		{
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}
	

	@Override
	public void onServiceConnected(Messenger m) 
	{
		// Wraps the service messenger in a proxy, then gives the service this client's messenger
		// so state and progress callbacks reach this activity.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) 
	{
		// Only STATE_COMPLETED leads to opening the file; every other state only updates the
		// status text.
		setState(newState);
		
		switch (newState) 
		{
			case IDownloaderClient.STATE_COMPLETED:
				validateXAPKZipFiles();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{

		// The bar image is set on the first progress report, so no bar shows before then.
		if(mProgressView.getDrawable() == null)
		{
			mProgressView.setImageResource(R.drawable.loader_f2);
		}
		
		long curTotal = progress.mOverallTotal;
		long curProgress = progress.mOverallProgress;
		
		// Integer percent: 52,428,800 of 209,715,200 bytes gives 25.
		long progressPassed = (curProgress * 100)/curTotal;

		mProgressPercent.setText(Long.toString(progressPassed) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString(curProgress, curTotal));

		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
		// The bar grows linearly with the percent; at 6.0 px per percent, 25% is 150 px and 100%
		// is 600 px, the scaled PROGRESS_WIDTH.
		l.width = (int) (mDeltaW * progressPassed);
		mProgressView.setLayoutParams(l);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		boolean result = true;
		// Before the download starts, back acts like the dialog's cancel button; after it starts,
		// the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && (!mIsDownloadStarted)) 
		{
			GameActivity.FORCED_CLOSE = true;
			GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
			
			finish();
			return result;
		}
		else 
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
