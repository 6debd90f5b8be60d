package com.telvator.ffarm1googfree;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GoogleDownloaderService extends DownloaderService 
{
	// You must use the public key belonging to your publisher account
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You should also modify this salt
	private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	@Override
	public String getPublicKey() 
	{
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() 
	{
		return SALT;
	}

	/**
	 * The downloader directs its retry alarm to this receiver, which restarts this service.
	 */
	@Override
	public String getAlarmReceiverClassName() 
	{
		return GoogleAlarmReceiver.class.getName();
	}
}
