/*
 * Plays sound on three separate channels, numbered 0 to 2. Each channel has its own MediaPlayer,
 * file path, loop flag and pause flag. play() stores the path and the loop setting for a channel,
 * then runs that channel's Runnable body, which opens the file, prepares it and starts it.
 * setVolume, stop, pause, resume and release pick a channel by number and touch its player only if
 * one exists. Numbers outside 0 to 2 do nothing, and pause() must come before resume() for
 * playback to restart.
 */
package com.telvator.ffarm1googfree;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class GGEMediaPlayer {
	/**
	 * Channel 0's player: null until the first play on channel 0, and null again after release(0).
	 */
	private MediaPlayer mFirstPlayer = null;
	private String mFirstChannelPath;
	private boolean mFirstChannelLooped = false;
	/**
	 * Set by pause(0), cleared by stop(0) and resume(0), and read only by resume(0).
	 */
	private boolean mFirstChannelPaused = false;

	private MediaPlayer mSecondPlayer = null;
	private String mSecondChannelPath;
	private boolean mSecondChannelLooped = false;
	private boolean mSecondChannelPaused = false;

	private MediaPlayer mThirdPlayer = null;
	private String mThirdChannelPath;
	private boolean mThirdChannelLooped = false;
	private boolean mThirdChannelPaused = false;

	/**
	 * The body reads mFirstChannelPath and mFirstChannelLooped, so playFirstChannel sets both
	 * before running it.
	 */
	final Thread th1 = new Thread(new Runnable() {public void run(){
		try{

			// The first channel keeps an existing player and resets it, while the second and third
			// release theirs and build a new one.
			if(mFirstPlayer == null){
    			mFirstPlayer = new MediaPlayer(); 
			}else{
				mFirstPlayer.reset();
			}
			try{
				// The main expansion file is used only when the flag is on and the file was
				// opened; otherwise the path names an entry in the context's assets.
				if(GameActivity.USE_EXTENSION_FILES && GameActivity.mMainExpansionFile != null){
					AssetFileDescriptor afd = GameActivity.mMainExpansionFile.getAssetFileDescriptor(mFirstChannelPath);
					mFirstPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// The descriptor can be closed once setDataSource returns, because the player
					// keeps its own reference to the data.
					afd.close();
				}else{
					AssetFileDescriptor afd = mDynamicParent.getAssets().openFd(mFirstChannelPath);
					mFirstPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				mFirstPlayer.prepare();
			}catch(Exception ex){
				ex.printStackTrace();
				// A failed open or prepare returns early, leaving mFirstPlayer set but neither
				// prepared nor started.
				return;
			}
			mFirstPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp){
				}
			});
			// Looping is applied on every play, so each call can switch a channel between one-shot
			// and looped.
			mFirstPlayer.setLooping(mFirstChannelLooped);
			mFirstPlayer.start();

		}catch(Exception e){
			e.printStackTrace();
		}
	}});

	final Thread th2 = new Thread(new Runnable() {public void run(){
		try{
			// Releasing the old player before replacing it stops whatever channel 1 was still
			// playing.
			if(mSecondPlayer != null){
				mSecondPlayer.release();

			}
			mSecondPlayer = new MediaPlayer(); 
			try{
				if(GameActivity.USE_EXTENSION_FILES && GameActivity.mMainExpansionFile != null){
					AssetFileDescriptor afd = GameActivity.mMainExpansionFile.getAssetFileDescriptor(mSecondChannelPath);
					mSecondPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}else{
					AssetFileDescriptor afd = mDynamicParent.getAssets().openFd(mSecondChannelPath);
					mSecondPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				mSecondPlayer.prepare();
			}catch(Exception ex){
				ex.printStackTrace();
				return;
			}
			mSecondPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp){
				}
			});
			mSecondPlayer.setLooping(mSecondChannelLooped);
			mSecondPlayer.start();

		}catch(Exception e){
			e.printStackTrace();
		}
	}});

	final Thread th3 = new Thread(new Runnable() {public void run(){
		try{

			if(mThirdPlayer != null){
				mThirdPlayer.release();
			}
    		mThirdPlayer = new MediaPlayer(); 
			try{
				if(GameActivity.USE_EXTENSION_FILES && GameActivity.mMainExpansionFile != null){
					AssetFileDescriptor afd = GameActivity.mMainExpansionFile.getAssetFileDescriptor(mThirdChannelPath);
					mThirdPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}else{
					AssetFileDescriptor afd = mDynamicParent.getAssets().openFd(mThirdChannelPath);
					mThirdPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				mThirdPlayer.prepare();
			}catch(Exception ex){
				ex.printStackTrace();
				return;
			}
			mThirdPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp){
				}
			});
			mThirdPlayer.setLooping(mThirdChannelLooped);
			mThirdPlayer.start();

		}catch(Exception e){
			e.printStackTrace();
		}
	}});

	/**
	 * Supplies the assets when the expansion file is not in use.
	 */
	private Context mDynamicParent;

	public GGEMediaPlayer(Context ctx){
		mDynamicParent = ctx;
	}

	/**
	 * Releases whichever of the three players still exist when the object is collected.
	 */
	public void finalize(){
		if(mFirstPlayer != null){
			mFirstPlayer.release();
		}
		if(mSecondPlayer != null){
			mSecondPlayer.release();
		}
		if(mThirdPlayer != null){
			mThirdPlayer.release();
		}
	}

	/**
	 * Always returns null; the path and loop flag pass straight to the chosen channel.
	 */
	public String play(int playerNumber, final String filePath, boolean bLoops){
		switch(playerNumber){
        	case 0:
        		playFirstChannel(filePath, bLoops);
        		break;
        	case 1:
        		playSecondChannel(filePath, bLoops);
        		break;
        	case 2:
        		playThirdChannel(filePath, bLoops);
        		break;
		}
		return null;
	}

	public String playFirstChannel(final String firstChPath, boolean bLoops){
		mFirstChannelPath = firstChPath;
		mFirstChannelLooped = bLoops;

		if(th1.isInterrupted()) th1.interrupt();
		// run() executes the body here on the caller's thread, so the call returns only after the
		// file has started playing or the failure has been logged.
		th1.run();
		return null;
	}

	public String playSecondChannel(final String secondChPath, boolean bLoops){
		mSecondChannelPath = secondChPath;
		mSecondChannelLooped = bLoops;

		if(th2.isInterrupted()) th2.interrupt();
		th2.run();
		return null;
	}

	public String playThirdChannel(final String thirdChPath, boolean bLoops){
		mThirdChannelPath = thirdChPath;
		mThirdChannelLooped = bLoops;

		if(th3.isInterrupted()) th3.interrupt();
		th3.run();

		return null;
	}

	public String setVolume(int playerNumber, float fLeftVolume, float fRightVolume){
		switch(playerNumber){
        	case 0:
        		if(mFirstPlayer != null) mFirstPlayer.setVolume(fLeftVolume, fRightVolume);
        		break;
        	case 1:
        		if(mSecondPlayer != null) mSecondPlayer.setVolume(fLeftVolume, fRightVolume);
        		break;
        	case 2:
        		if(mThirdPlayer != null) mThirdPlayer.setVolume(fLeftVolume, fRightVolume);
        		break;
		}
		return null;
	}

	public String stop(int playerNumber){
		switch(playerNumber){
			case 0:
				if(mFirstPlayer != null) mFirstPlayer.stop();
				// Clearing the pause flag means a later resume(0) will not restart the stopped
				// player.
				mFirstChannelPaused = false;
				break;
			case 1:
				if(mSecondPlayer != null) mSecondPlayer.stop();
				mSecondChannelPaused = false;
				break;
			case 2:
				if(mThirdPlayer != null) mThirdPlayer.stop();
				mThirdChannelPaused = false;
				break;
		}
		return null;
	}

	/**
	 * Playback restarts only if pause() set the flag and stop() has not cleared it since; the flag
	 * is cleared either way.
	 */
	public String resume(int playerNumber){
		switch(playerNumber){
			case 0:
				if(mFirstPlayer != null && mFirstChannelPaused)
					mFirstPlayer.start();
				mFirstChannelPaused = false;
				break;
			case 1:
				if(mSecondPlayer != null && mSecondChannelPaused)
					mSecondPlayer.start();
				mSecondChannelPaused = false;
				break;
			case 2:
				if(mThirdPlayer != null && mThirdChannelPaused)
					mThirdPlayer.start();
				mThirdChannelPaused = false;
				break;
		}
		return null;
	}

	public String pause(int playerNumber){
		switch(playerNumber){
			case 0:
				if(mFirstPlayer != null)
					mFirstPlayer.pause();
				// The flag is set even with no player, but resume(0) also checks that the player
				// exists.
				mFirstChannelPaused = true;
				break;
			case 1:
				if(mSecondPlayer != null)
					mSecondPlayer.pause();
				mSecondChannelPaused = true;
				break;
			case 2:
				if(mThirdPlayer != null)
					mThirdPlayer.pause();
				mThirdChannelPaused = true;
				break;
		}
		return null;
	}

	public String release(int playerNumber){
		switch(playerNumber){
			case 0:
				if(mFirstPlayer != null) mFirstPlayer.release();
				// Nulling the field makes the next play on channel 0 build a fresh player, and
				// makes volume, stop, pause and resume skip this channel until then.
				mFirstPlayer = null;
				th1.interrupt();
				break;
			case 1:
				if(mSecondPlayer != null) mSecondPlayer.release();
				mSecondPlayer = null;
				th2.interrupt();
				break;
			case 2:
				if(mThirdPlayer != null) mThirdPlayer.release();
				mThirdPlayer = null;
				th3.interrupt();
				break;
		}
		return null;
	}
}
