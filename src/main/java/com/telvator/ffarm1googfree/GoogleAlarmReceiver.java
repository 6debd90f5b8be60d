/*
 * Restarts the expansion-file download service when an alarm broadcast arrives, if the downloader
 * library reports that the download is still needed.
 */
package com.telvator.ffarm1googfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GoogleAlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try 
		{
			// If the package lookup fails, the error is only printed and no download starts.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(
					context, intent, GoogleDownloaderService.class);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
}
