package com.telvator.ffarm1googfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by GameActivity for ACTION_USER_PRESENT. When the user unlocks the screen, the game
 * view of the visible GameActivity resumes; onResume left it paused behind the keyguard.
 */
public class ScreenStateReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		GameActivity activity = GameActivity.getInstance();
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && activity != null && activity.isVisible())
		{
			activity.resumeMusic();
		}
	}
}
