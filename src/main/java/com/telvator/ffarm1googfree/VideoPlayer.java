/*
 * Plays one video in a full-window activity set up entirely from intent extras read in onCreate,
 * then reports the end through sendCallback and finishes. onCreate builds the layout, adds a
 * tappable skip label and timed subtitle box when fullscreen, then calls playVideo to set the URI
 * and start. onPrepared applies volume and looping once the player is ready. Completion, a skip
 * tap and leaving the screen each end the activity, while the back key is swallowed.
 */
package com.telvator.ffarm1googfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener,
		MediaPlayer.OnPreparedListener
{
	/**
	 * Set to null in onPause, so it must not be used once the activity starts finishing.
	 */
	private VideoPlayer.BlamVideoView mVideoView;
	private static final String TAG = "VideoPlayer";
	private String mFileName;
	private int mX = 0;
	private int mY = 0;
	private int mW = 0;
	private int mH = 0;
	private boolean mLooped = true;
	private boolean mFullscreen = true;
	private String mSkipText = "";
	private TextView mSkip;
	private TextView mSubtitleBox;
	/**
	 * Null when the intent carries no subtitles list; onCreate schedules one show and one hide per
	 * entry.
	 */
	private ArrayList<VideoSubtitle> mSubtitles = null;
	private int mVolume = 100;
	/**
	 * Video view that fills whatever box its layout gives it instead of keeping the video's aspect
	 * ratio.
	 */
	private class BlamVideoView extends VideoView
	{
		public BlamVideoView(Context context)
		{
			super(context);

		}

		@Override
		protected void onMeasure(int widthMeasureSpec,
		                         int heightMeasureSpec)
		{
			// getDefaultSize with a zero default takes the spec size for EXACTLY and AT_MOST and
			// gives 0 only for UNSPECIFIED, so the picture stretches to the layout box.
			int width = getDefaultSize(0, widthMeasureSpec);
			int height = getDefaultSize(0, heightMeasureSpec);
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onWindowVisibilityChanged(int visibility)
		{
			// Only VISIBLE is passed on to VideoView; other visibility changes are dropped.
			if (visibility == View.VISIBLE)
				super.onWindowVisibilityChanged(visibility);
		}

	}
	
	public void ShowSubtitle(int subtitleIndex)
	{
		// An index past the list end is ignored, and so is a call with no subtitle box, which is
		// the case when not fullscreen or the list is empty.
		if (mSubtitleBox != null && mSubtitles != null && mSubtitles.size() > subtitleIndex)
		{
			mSubtitleBox.setText(mSubtitles.get(subtitleIndex).mText);
		}
	}
	
	/**
	 * One instance is posted per subtitle so each delayed callback keeps its own index.
	 */
	private class ShowSubtitleTask implements Runnable
	{
		private int mSubtitleIndex = 0;
		public ShowSubtitleTask(int subtitleIndex)
		{
			mSubtitleIndex = subtitleIndex;
		}
		public void run()
		{
			ShowSubtitle(mSubtitleIndex);
		}
	}
	
	public void HideSubtitle()
	{
		if (mSubtitleBox != null)
		{
			mSubtitleBox.setText("");
		}
	}
	
	/**
	 * Clears whatever text is showing rather than a particular subtitle, so the order of start and
	 * end times decides what stays visible.
	 */
	private class HideSubtitleTask implements Runnable
	{
		public void run()
		{
			HideSubtitle();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		Bundle extras = getIntent().getExtras();
		// Missing int extras read as 0 and missing booleans as false, so an absent volume plays
		// muted and an absent looped flag turns looping off.
		mFileName = extras.getString("videoName");
		mX = extras.getInt("x");
		mY = extras.getInt("y");
		mW = extras.getInt("w");
		mH = extras.getInt("h");
		mLooped = extras.getBoolean("looped");
		mFullscreen = extras.getBoolean("fullscreen");
		mSkipText = extras.getString("skipText");
		mVolume = extras.getInt("volume");
		mSubtitles = this.getIntent().getParcelableArrayListExtra("subtitles");
		RelativeLayout contentView = new RelativeLayout(this);


		// Window features must be requested before setContentView, which is called at the end of
		// onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// In windowed mode the video is placed at (x, y) with size w by h in pixels, and no skip
		// label or subtitles are added.
		if (!mFullscreen)
		{
			contentView.setGravity(Gravity.TOP | Gravity.LEFT);

			params.topMargin = mY;
			params.leftMargin = mX;
			params.height = mH;
			params.width = mW;
		}
		contentView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		mVideoView = new VideoPlayer.BlamVideoView(this);
		mVideoView.setLayoutParams(params);
		mVideoView.setBackgroundColor(android.R.color.black);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setFocusable(true);
		mVideoView.setFocusableInTouchMode(true);
		mVideoView.setOnPreparedListener(this);

		contentView.addView(mVideoView);
		if (mFullscreen)
		{
			// Skip message and button
			Display disp = getWindowManager().getDefaultDisplay();
			int screenWidth = disp.getWidth();
			int screenHeight = disp.getHeight();
			float skipFontSize = 38f;
			mSkip = new TextView(this);
			mSkip.setText(mSkipText + " ");
			mSkip.setClickable(true);
			mSkip.setOnClickListener(this);
			mSkip.setTextSize(TypedValue.COMPLEX_UNIT_PX, skipFontSize);
			// Height equals the pixel font size, 38 px, keeping the label to one row along the
			// top, right-aligned.
			mSkip.setHeight((int)skipFontSize);
			mSkip.setMaxLines(1);
			mSkip.setShadowLayer(3f, 3f, 3f, Color.BLACK);
			mSkip.setGravity(Gravity.RIGHT);
			RelativeLayout.LayoutParams skipparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentView.addView(mSkip, skipparams);
			
			// Subtitles
			if (mSubtitles != null && mSubtitles.size() > 0)
			{
				// Subtitle lines
				int devSubHeight = (int)(skipFontSize * 3);
				// With a 38 px font the box is 114 px tall, enough for its fixed three lines.
				mSubtitleBox = new TextView(this);
				mSubtitleBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, skipFontSize);
				mSubtitleBox.setHeight(devSubHeight);
				mSubtitleBox.setWidth(screenWidth);
				mSubtitleBox.setMinLines(3);
				mSubtitleBox.setMaxLines(3);
				mSubtitleBox.setGravity(Gravity.CENTER);
				mSubtitleBox.setShadowLayer(3f, 3f, 3f, Color.BLACK);
				RelativeLayout.LayoutParams subparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Margin is screenHeight minus 171 px; on a 1080 px screen the box spans 909 to
				// 1023, leaving 57 px below it.
				subparams.topMargin = screenHeight - (int)(skipFontSize * 4.5);
				contentView.addView(mSubtitleBox, subparams);
				

				// Delays are counted from onCreate, not from the player's position, and converted
				// to milliseconds: a start time of 1.5 posts at 1500 ms.
				for (int i = 0; i < mSubtitles.size(); i++)
				{
					// Schedule subtitles for the video.
					mSubtitleBox.postDelayed(new ShowSubtitleTask(i), (int)(mSubtitles.get(i).mStartTime * 1000));
					mSubtitleBox.postDelayed(new HideSubtitleTask(), (int)(mSubtitles.get(i).mEndTime * 1000));
				}
			}
		}
		setContentView(contentView);
		playVideo();
	}

	@SuppressLint("ParserError")
	@SuppressWarnings("ParserError")
	private void playVideo()
	{
		try
		{
			Uri uri;
			// The authority matches VideoProvider.getAuthority, so the video is requested from
			// that provider as name plus .mp4; otherwise it is a raw resource named without
			// extension.
			if (GameActivity.USE_EXTENSION_FILES == true)
			{
				final String AUTHORITY = GameActivity.getGameTitle() + ".provider.VideoProvider";
				Uri videoUri = Uri.parse("content://" + AUTHORITY);
				uri = Uri.parse(videoUri + "/" + mFileName + ".mp4");
			}
			else
			{
				uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + mFileName);
			}
			mVideoView.setVideoURI(uri);
			mVideoView.start();
			mVideoView.requestFocus();
		}
		catch (Exception e)
		{
			// On failure the activity stays open with playback stopped and no callback is sent.
			Log.e(TAG, "error: " + e.getMessage(), e);

			if (mVideoView != null)
			{
				mVideoView.stopPlayback();
			}
		}
	}

	/**
	 * Completion, the skip tap and onPause all report through here before finishing, so the game
	 * learns the video ended.
	 */
	protected void sendCallback()
	{
		GGEGameLib.onVideoEnd(null);
	}

	public void onCompletion(MediaPlayer mp)
	{
		sendCallback();
		finish();
	}

	public void onClick(View v)
	{
		sendCallback();
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mVideoView.pause();
		mVideoView = null;
		// Leaving the screen ends the video for good and reports it, rather than resuming later.
		// Completion and the skip tap have reported it already and are finishing.
		if (!isFinishing())
			sendCallback();
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed, so the video ends only by completion, the skip label or leaving the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onPrepared(MediaPlayer mp)
	{
		// Volume is a percentage mapped to the player's 0 to 1 range: 100 gives 1.0, 50 gives 0.5.
		mp.setVolume(mVolume/100.0f, mVolume/100.0f);
		// With looping on, MediaPlayer does not call onCompletion, so only the skip label or
		// leaving ends playback.
		mp.setLooping(mLooped);
	}
}
