/*
 * Hosts a game on a dedicated GL thread behind a SurfaceView. Surface, lifecycle, focus and resize
 * callbacks from the UI thread update GLThread's state under its monitor, and touch input is
 * queued as Runnables for that thread to run. GLThread sets up EGL through EglHelper, loops
 * processEvents until a non-zero size is known, then hands itself to GGEGameLib.run; its public
 * methods supply event handling, buffer swaps and platform services. Helpers that touch UI or
 * BFGWrapper post work to the main Handler, and the two dialog helpers block the GL thread until a
 * button is pressed. Pausing drops the EGL surface and parks the thread until it is resumed,
 * focused and has a surface again.
 */
package com.telvator.ffarm1googfree;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own SurfaceHolder.Callback, so surface lifetime events are forwarded straight to the
 * GL thread, which does all EGL work.
 */
public class GGEGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Only this constructor sets mDynamicParent; the GLThread helpers that start activities, read
	 * window metrics or post to BFGWrapper with the parent need it non-null.
	 */
	public GGEGLSurfaceView(Activity context, AssetManager assetManager, Handler mainHandler)
	{
		super(context);
		init(assetManager, mainHandler);
		mDynamicParent = context;
	}

	public GGEGLSurfaceView(Context context, AttributeSet attrs, AssetManager assetManager, Handler mainHandler)
	{
		super(context, attrs);
		init(assetManager, mainHandler);
	}

	/**
	 * Starts the GL thread right away, before any surface exists; that thread blocks in
	 * processEvents until surfaceCreated, focus and a size arrive.
	 */
	private void init(AssetManager assetManager, Handler mainHandler)
	{
		// Install a SurfaceHolder.Callback so we get notified when the
	    // underlying surface is created and destroyed.
	    mHolder = getHolder();
	    mHolder.addCallback(this);
	    mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	    
		// The same thread object is published in a static field of GameActivity, so only one live
		// view is expected at a time.
		mGLThread = new GLThread(assetManager,mainHandler);
		mGLThread.start(); 
		
		GameActivity.g_GLThread = mGLThread;  
	}

	public SurfaceHolder getSurfaceHolder() {
		return mHolder;
	}

	
	/**
	 * An interface used to implement an optional Egl wrapper.
	 * This is used to wrap the GL handle with another GL handle
	 * that intercepts all GL calls and passes them through to the
	 * real GL handle.
	 */
	public interface GLWrapper {
		
		/**
		 * Wraps a gl interface in another gl interface.
		 * @param gl a GL interface that is to be wrapped.
		 * @return either the input argument or another GL object that wraps the input argument.
		 */
		GL wrap(GL gl);
	}
	
	/**
	 * Set the glWrapper. If the glWrapper is not null, its
	 * wrap() method is called whenever a surface is created.
	 */
	public void setGLWrapper(GLWrapper glWrapper) {
		mGLWrapper = glWrapper;
	}

	/**
	 * Inform the view that the activity is paused. 
	 */
	public void onPause() {
		mGLThread.onPause();
	}

	/**
	 * Inform the view that the activity is resumed. 
	 */
	public void onResume() {
		mGLThread.onResume();
	}

    /**
     * Records the new size only; the EGL surface is rebuilt later on the GL thread when
     * processEvents sees mSizeChanged.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // Surface size or format has changed.
        mGLThread.onWindowResize(w, h);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
    	mGLThread.surfaceCreated();
    }

    /**
     * The GL thread is only flagged and woken here; it tears down its EGL surface on the next
     * processEvents pass.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Surface will be destroyed when we return
        mGLThread.surfaceDestroyed();
    }
    
    //////////////////////////////////
    //
    // JSexyVector
    //
    ///////////////////////////////////
	private class JSexyVector
	{
		/**
		 * -1000 on both axes serves as the "no position" marker, matching the resets in
		 * onTouchEvent.
		 */
		public JSexyVector() { mX = -1000; mY = -1000; }
		public JSexyVector(float nX, float nY) { mX = nX; mY = nY; }
		
		public float mX = -1000;
		public float mY = -1000;
	}
	
	private Activity 		mDynamicParent = null;
	
	/**
	 * Coordinates of -1000 mean "no previous event"; a down clears the up position and an up
	 * clears the down position.
	 */
	private float			mPreviousUpEventX = -1000;
	private float			mPreviousUpEventY = -1000;
	private float			mPreviousDownEventX = -1000;
	private float			mPreviousDownEventY = -1000;
	private JSexyVector		mTrueDownEvent;
	private ArrayList<JSexyVector> mMoveEvents;
	private boolean			mFirstMoveAfterDown;
	private int				mTouchCurrent;
	
	/**
	 * Touch handling is deferred: the Runnable is queued on the GL thread, so GGEGameLib receives
	 * touches on its own thread, one queued event per processEvents call.
	 */
	@Override
	@TargetApi(5)
	public boolean onTouchEvent(final MotionEvent event)
	{
        setEvent(new Runnable() {
            @TargetApi(8)
            public void run()
            {
    			// Action codes passed to the game: 1 down, 2 move, 3 up, -1 cancel, and 0 for any
    			// other masked action.
    			int nAction = 0;
    			switch(event.getActionMasked()) 
    			{
    			case MotionEvent.ACTION_DOWN:   				
    			case MotionEvent.ACTION_POINTER_DOWN:
    			case MotionEvent.ACTION_POINTER_2_DOWN:
    				nAction = 1;
    				mPreviousUpEventX = -1000;
    				mPreviousUpEventY = -1000;
    				break;
    			case MotionEvent.ACTION_UP:
    			case MotionEvent.ACTION_POINTER_UP:
    			case MotionEvent.ACTION_POINTER_2_UP:
    				mPreviousDownEventX = -1000;
    				mPreviousDownEventY = -1000;
    				nAction = 3;
    				break;
    			case MotionEvent.ACTION_MOVE:
    				nAction = 2;
    				break;
    			case MotionEvent.ACTION_CANCEL:
    				nAction = -1;
    				break;
    			}

    			// With multitouch off only pointer id 0 is reported, even if more fingers are
    			// down; with it on, ids 0 up to the pointer count minus one are tried.
    			int num = 1;
    			if (mMTEnabled)
    				num = event.getPointerCount();
				
				for (int i = 0; i < num; ++i)
    			{
    				// The loop index is looked up as a pointer id. Ids not present in this event
    				// return -1 and are skipped; the coordinates are read at the id's index.
    				int p = event.findPointerIndex(i);
    				if (p != -1)
    					GGEGameLib.handleTouchEvent(mGLThread, event.getX(p), event.getY(p), nAction, num, num, p);
    			}
            }
        });
        
		// Every touch is consumed, so no touch reaches parent views.
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return false;
	}

	/**
	 * Only Back is handled, by GGEGameLib on the UI thread; any other key returns false so default
	 * handling continues.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			GGEGameLib.onBackBtnClick(null);
			result = true;
		}
		return result;
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		mGLThread.onWindowFocusChanged(hasWindowFocus);
	}
	
	/**
	 * Queues on the GL thread; the Runnable waits there until the thread next runs processEvents,
	 * which may be much later while the thread is paused.
	 */
	public void setEvent(Runnable r)
	{
		mGLThread.setEvent(r);
	}
	
	private boolean mMTEnabled = false;
	
    /**
     * Blocks the UI thread until the GL thread has exited, after setting mDone so a waiting GL
     * thread wakes up.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mGLThread.requestExitAndWait();
    }
    
    // ----------------------------------------------------------------------

    /**
     * An EGL helper class.
     */

    private class EglHelper 
    {
    	EGL10 		mEgl;

    	/**
    	 * Display and context survive finish() unless requestCompleteFinish was called, so a pause
    	 * and resume reuses them and only recreates the window surface.
    	 */
    	EGLDisplay    	mEglDisplay = null;
    	EGLSurface    	mEglSurface = null;
    	EGLContext    	mEglContext = null;
        EGLConfig    	mEglConfig;

        /**
         * Set once when the game loop ends; from then on finish() also destroys the context and
         * terminates the display.
         */
        boolean mCompleteFinish = false;
    	
        public EglHelper()
        {

        }
        
        /**
         * Initialize EGL for a given configuration spec.
         */
        public void start(int[] configSpec)
        {
        	mEgl = (EGL10) EGLContext.getEGL();
        	
        	// Get to the default display.
            if (mEglDisplay == null)
            {
                mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

                // We can now initialize EGL for that display
                int[] version = new int[2];
                mEgl.eglInitialize(mEglDisplay, version);   
                
                EGLConfig[] configs = new EGLConfig[1];
                int[] num_config = new int[1];
                mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1,
                        num_config);
                mEglConfig = configs[0];
            }

            if (mEglContext == null)
            {
                mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
            }
                
            mEglSurface = null;
            
            
        }
        
    	/**
         * Create a egl surface for the current SurfaceHolder surface. If a surface
         * already exists, destroy it before creating the new surface.
         * 
         * @return a gl interface for the newly created surface
         */
        public GL createSurface(SurfaceHolder holder)
        {
        	if (mEglSurface != null)
        	{
        		/**
        		 * We don't want to preserve rendered in between the old and new
        		 * surface, so get rid of the old surface.
        		 */
        		mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        		mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        	}
        	
        	mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
        	
        	mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        	
        	GL gl = mEglContext.getGL();
            // When a wrapper is set, every surface's GL handle passes through it, including after
            // each resize or resume.
            if (mGLWrapper != null)
                gl = mGLWrapper.wrap(gl);
        	
            return gl;
        }

        /**
         * Display the current render surface.
         * @return false if the context has been lost.
         */
        public boolean swap()
        {
        	mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
            return mEgl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
        }
        
        /**
         * Always releases the window surface; context and display are freed only after
         * requestCompleteFinish, as at the end of guardedRun.
         */
        public void finish()
        {
        	if (mEglSurface != null)
            {
                mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                mEgl.eglDestroySurface(mEglDisplay, mEglSurface);   
                mEglSurface = null;
            }
        	
        	if (mCompleteFinish)
        	{
	            if (mEglContext != null)
	            {
                    mEgl.eglDestroyContext(mEglDisplay, mEglContext);   
                    mEglContext = null;
	            }
	            
	            if (mEglDisplay != null) 
	            {
	                mEgl.eglTerminate(mEglDisplay);
	                mEglDisplay = null;
	            }
        	}
        }
        
        public void requestCompleteFinish()
        {
        	mCompleteFinish = true;
        }
    }
    
    /**
     * Owns all EGL and game-loop work; its state fields are shared with UI-thread callers and are
     * read and written under this object's monitor in the lifecycle methods and processEvents.
     */
    class GLThread extends Thread 
    {
        GLThread(AssetManager assetManager, Handler handler) 
        {
        	mAssetManager = assetManager;
        	mHandler = handler;
        	
        	mDone = false;
            mWidth = 0;
            mHeight = 0;
            setName("GLThread");
        }
        
        /**
         * Describes a file as a descriptor plus a byte range, since an asset can sit inside a
         * larger file; readers must seek to nStartOffset and read at most nLength bytes.
         */
        public class GGEAndroidFile
        {
        	public FileDescriptor 		fd;
        	public long					nStartOffset;
        	public long 				nLength;
        }
        
        private boolean				mIsVideoLooped = false;
        private String				mVideoSkipText = "";
        private ArrayList<VideoSubtitle> mVideoSubtitles = null;
        private JSexyRect			mVideoRect = null;
        private int					mVideoVolume = 100;
        private Intent				mVideoIntent = null;
        private String				mVideoName = "";
        /**
         * Written on the main thread by the dialog buttons and read on the GL thread after the
         * semaphore is acquired; "0" for the first button, "1" for the second.
         */
        String 						mAlertResult = "";
        
        public String bfgEnableBilling(boolean start)
        {    	
	    	GameActivity.IS_BILLING_STARTED = start;
	    	
	        return null;
        }
        
        /**
         * Runs synchronously on the calling thread, unlike most BFGWrapper helpers here, which are
         * posted to the main Handler.
         */
        public boolean bfgIsPurchase()
        {
	    	GameActivity dynamicParent = (GameActivity )mDynamicParent;
	    	String id =  GameActivity.getProductID();
			boolean bfgPurchaseFlag = BFGWrapper.isPurchased( id );
	        return bfgPurchaseFlag;
        }

        /**
         * The post only queues the lookup, so the value returned is what the field held before;
         * the new result shows up on a later call.
         */
        public boolean bfgSplashSent()
        {
        	mHandler.post(new Runnable() {
                public void run() 
                {
        	        bfgSplashSentResult = BFGWrapper.isSplashSent();
                }
            });
        	
        	return bfgSplashSentResult;
        }
        
        /**
         * Same deferred pattern as the splash check: bfgBeginPurchase returns the result stored by
         * an earlier posted purchase call, initially false.
         */
        public boolean beginPurchaseResult = false;
        boolean bfgSplashSentResult = false;

        /**
         * Purchase Game
         */
        public boolean bfgBeginPurchase()
        {
        	mHandler.post(new Runnable() {
                public void run() 
                {
                	GameActivity dynamicParent = (GameActivity )mDynamicParent;
                	String id =  GameActivity.getProductID();
        	        beginPurchaseResult = BFGWrapper.beginPurchase( id );
                }
            });
        	return beginPurchaseResult;
        }
        public String bfgRestorePurchase()
        {
        	mHandler.post(new Runnable() {
        		public void run()
        		{
        			GameActivity dynamicParent = (GameActivity )mDynamicParent;
        			String id =  GameActivity.getProductID();
        			BFGWrapper.restorePurchase( id );
        		}
        	});
        	
        	return null;
        }
        public String bfgShowAds()
        {
        	mHandler.post(new Runnable() {
                public void run() 
                {
        			BFGWrapper.startAds();
                }
            });
        	
        	return null;
        }
        
        public String bfgHideAds()
        {
        	mHandler.post(new Runnable() {
                public void run() 
                {
        			BFGWrapper.stopAds();
                }
            });
        	
        	return null;
        }
        
        public String bfgSupport()
        {
        	mHandler.post(new Runnable() {
                public void run() 
                {
        			BFGWrapper.showSupport();
                }
            });
        	return null;
        }

        /**
         * Calls showTaF on the calling thread, then builds a subject from the device model and a
         * message with a store link built from the game title, and posts the email to an empty
         * recipient.
         */
        public String bfgTaF()
        {
        	BFGWrapper.showTaF();
            
            String gameName = "Fisher's Family Farm";
            
            String androidModel = Build.MODEL;
            
            String packageName = GameActivity.getGameTitle();
            String androidApkLink = "https://play.google.com/store/apps/details?id="+packageName;
            
            // SEND EMAIL
            String androidEmailSubject = "Check out " + gameName + " on the " + androidModel;
            String androidEmailMessage = "Hey!\n" + "\n" + "I just played " + gameName + " and thought you should check it out. It's a fantastic game from Example Studio!! Tap the link to get it for your " + androidModel +"\n" + androidApkLink ;
            String androidEmailTo = "";
            
            androidSendEmail (androidEmailTo, androidEmailSubject, androidEmailMessage );
               
            return null;
        }
        
        public String bfgTerms()
        {
        	mHandler.post(new Runnable() {
                public void run() 
                {
        	        BFGWrapper.showTerms();
                }
            });
        	return null;
        }
        
        public String bfgPrivacy()
        {
            mHandler.post(new Runnable() {
                public void run() 
                {
        	        BFGWrapper.showPrivacy();
                }
            });
        	return null;
        }
        
        public String bfgMoreGames()
        {
            Intent intent = new Intent(mDynamicParent, WatermarkActivity.class);
            mDynamicParent.startActivity(intent);
            return null;
        }
        
        public String bfgShowInGameRating()
        {
        	mHandler.post(new Runnable() {
                public void run() 
                {
        	        BFGWrapper.rateInGame( mDynamicParent);
                }
            });
        	return null;
        }
        
        public String bfgSequel()
        {
            mHandler.post(new Runnable() 
            {
                public void run() 
                {
        	        BFGWrapper.showSequel();
                }
            });
        	
        	return null;
        }
        
        public String bfgShowSplash()
        {
        	mHandler.post(new Runnable() {
                public void run() 
                {
        	        BFGWrapper.showSplash(mDynamicParent);
                }
            });
        	return null;
        }
        
        public String bfgLogMainMenuShown()
        {
            BFGWrapper.logMainMenuShown();
            return null;
        }
        
        public String bfgLogOptionsShown()
        {
        	BFGWrapper.logOptionsShown();
        	return null;
        }
        
        public String bfgLogLevelStart(String levelID)
        {
            BFGWrapper.logLevelStart(levelID);
            return null;
        }
        
        public String bfgLogPurchaseMainMenuShown()
        {
            BFGWrapper.logPurchaseMainMenuShown();
            return null;
        }
        
        public String bfgLogPurchasePayWallShown(String source)
        {
            BFGWrapper.logPurchasePayWallShown(source);
            return null;
        }
        
        public String bfgLogLevelFinished(String levelID)
        {
            BFGWrapper.logLevelFinished(levelID);
            return null;
        }
        
        public String bfgLogGameCompleted()
        {
            BFGWrapper.logGameCompleted();
            return null;
        }
        
        public String bfgLogRateMainMenuCanceled()
        {
        	BFGWrapper.logRateMainMenuCanceled();
        	return null;
        }

        
        /**
         * Marks the loop as done without notifying; the next processEvents call sees mDone and
         * calls GGEGameLib.shutdown instead of updating the surface.
         */
        public String androidAppHalt()
        {
        	mDone = true;
        	((GameActivity)mDynamicParent).clearGameActivity();
        	
        	return null;
        }
        
        /**
         * Skips the swap once the thread is done or the surface is gone, so no EGL call is made
         * against a destroyed window surface.
         */
        public String flipGlBuffers()
        {
        	if  (mDone == false && mHasSurface)
        		mEglHelper.swap();
        	
        	return null;
        }
        
        /**
         * Takes effect for touch events queued after this call, since onTouchEvent's Runnable
         * reads the flag when it runs.
         */
        public String androidSetMultiTouch(boolean enableMT)
    	{
    		mMTEnabled = enableMT;
    		
    		return null;
    	}
    	
    	public String androidVibrate()
    	{
    		// Vibrates for 300 milliseconds through the system vibrator service.
    		Vibrator v = (Vibrator) GGEGLSurfaceView.this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    		v.vibrate(300);
    		
    		return null;
    	}
    	
    	public String androidSendEmail(final String to, final String subject, final String text)
    	{
    		mHandler.post(new Runnable() {
    			public void run()
    			{
    				EmailSender es = new EmailSender(mDynamicParent);
    				es.send(to, subject, text);
    			}
    		});
    		
            return null;
    	}
    	
    	/**
    	 * Reports the default display's full pixel width from DisplayMetrics, not this view's
    	 * width.
    	 */
    	public int androidGetWindowWidth()
    	{
    		DisplayMetrics displaymetrics = new DisplayMetrics();
    		mDynamicParent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    		
    		return displaymetrics.widthPixels;
    	}
    	
    	public int androidGetWindowHeight()
    	{
    		DisplayMetrics displaymetrics = new DisplayMetrics();
    		mDynamicParent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    		
    		return displaymetrics.heightPixels;
    	}
    	
    	/**
    	 * Subtitles accumulate until the next androidVideoPlay, which hands the whole list to the
    	 * player and then drops it.
    	 */
    	public String androidVideoAddSubtitle(String subtitleText, float startTime, float endTime)
    	{
    		if (mVideoSubtitles == null)
    			mVideoSubtitles = new ArrayList<VideoSubtitle>();
    		mVideoSubtitles.add(new VideoSubtitle(subtitleText, startTime, endTime));
    		
    		return null;
    	}
    	
    	/**
    	 * The rect applies to the next androidVideoPlay only; that call clears it, so later videos
    	 * are full screen unless a rect is set again.
    	 */
    	public String androidVideoSetRect(int x, int y, int w, int h)
    	{
    		if (mVideoRect == null)
    			mVideoRect = new JSexyRect();
    		mVideoRect.mX = x;
    		mVideoRect.mY = y;
    		mVideoRect.mW = w;
    		mVideoRect.mH = h;    		
    		
    		return null;
    	}
    	
    	public String androidSetVideoVolume(int volumePercent)
    	{
    		mVideoVolume = volumePercent;
    		return null;
    	}
    	
    	private void playVideo() 
    	{
    		
		}

		/**
		 * Passes settings to VideoPlayer as extras; e.g. after androidVideoSetRect(10, 20, 300,
		 * 200) the extras are x=10, y=20, w=300, h=200 and fullscreen=false, while without a rect
		 * fullscreen=true and skipText is sent instead.
		 */
		public String androidVideoPlay(String fileName, boolean looped, String skipText)
    	{
    		mVideoName = fileName;
    		mIsVideoLooped = looped;
    		mVideoSkipText = skipText;	
    		
    		mVideoIntent = new Intent(mDynamicParent, VideoPlayer.class);
    		
    		// FLAG_ACTIVITY_NEW_TASK lets the activity start even though the call comes from the
    		// GL thread rather than an activity callback.
    		mVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		mVideoIntent.putExtra("videoName", mVideoName);
    		
    		boolean fullscreen = true;
    		if (mVideoRect != null)
    		{
    			mVideoIntent.putExtra("x", mVideoRect.mX);
    			mVideoIntent.putExtra("y", mVideoRect.mY);
    			mVideoIntent.putExtra("w", mVideoRect.mW);
    			mVideoIntent.putExtra("h", mVideoRect.mH);
    			fullscreen = false;
    			mVideoRect = null;
    		}
    		else 
    		{
    			mVideoIntent.putExtra("skipText", mVideoSkipText);
    		}
    		if (mVideoSubtitles != null)
    		{
    			mVideoIntent.putParcelableArrayListExtra("subtitles", mVideoSubtitles);
    			mVideoSubtitles = null;
    		}
    		mVideoIntent.putExtra("looped", mIsVideoLooped);
    		mVideoIntent.putExtra("fullscreen", fullscreen);
    		// Volume persists across videos; only the rect and subtitles are consumed per play.
    		mVideoIntent.putExtra("volume", mVideoVolume);
    		
			mDynamicParent.startActivity(mVideoIntent);
    		 
    		return null;
    	}
    	
    	public boolean androidIsFullBuild() {
    		return GameActivity.IS_GAME_FULL;
    	}
    	
    	/**
    	 * Blocks the calling thread on a zero-permit semaphore until Ok is pressed on the
    	 * main-thread dialog; an interrupt returns early without the dialog being closed.
    	 */
    	public String androidShowMessageBox(final String caption, final String body)
    	{
    		final Semaphore semBlock = new Semaphore(0, true);
    		
    		mHandler.post(new Runnable() {
	            public void run()
	            {
	            	AlertDialog.Builder alertbox = new AlertDialog.Builder(GGEGLSurfaceView.this.getContext());
	            	alertbox.setTitle(caption);
	            	alertbox.setMessage(body);
	            	alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {  
	    	        	
	            		public void onClick(DialogInterface arg0, int arg1) 
	            		{
	            			semBlock.release();
	    	        	}  
	            		}); 
	            	
	            	alertbox.show();
	            }
	        });
    		
    		try {
    			semBlock.acquire();
    		} catch (InterruptedException e) {
    		}
    		
    	return null;
    	}
    	
    	/**
    	 * Blocks like androidShowMessageBox and returns "0" for button1, "1" for button2, or "" if
    	 * interrupted before a press.
    	 */
    	public String androidShowAlertBox(final String caption, final String body, final String button1Text, final String button2Text)
    	{
    		final Semaphore semBlock = new Semaphore(0, true);
    		mAlertResult = ""; 
    		
    		mHandler.post(new Runnable() {
	            public void run()
	            {
	            	AlertDialog.Builder alertbox = new AlertDialog.Builder(GGEGLSurfaceView.this.getContext());
	            	alertbox.setTitle(caption);
	            	alertbox.setMessage(body);
	            	alertbox.setPositiveButton(button1Text, new DialogInterface.OnClickListener() {  
	    	        	
	            		public void onClick(DialogInterface arg0, int arg1) 
	            		{
	            			mAlertResult = "0";
	            			semBlock.release();
	    	        	}  
	            		}); 
	            	
	            	// Second button only when a label was given
	            	if (!"".equals(button2Text)) {
	            		alertbox.setNegativeButton(button2Text, new DialogInterface.OnClickListener() {  
		    	        	
		            		public void onClick(DialogInterface arg0, int arg1) 
		            		{
		            			mAlertResult = "1";
		            			semBlock.release();
		    	        	}  
		            		});
	            	}
	            	alertbox.show();
	            }
	        });
    		
    		try {
    			semBlock.acquire();
    		} catch (InterruptedException e) {
    		}
    		
    		return mAlertResult;
    	}
    	
    	public GGESound androidCreateSound(int sampleRate, int numChannels, int bitsPerSample, int numSamples, boolean streaming)
        {
            return new GGESound(sampleRate, numChannels, bitsPerSample, numSamples, streaming);
        }
    	
        public GGEMediaPlayer androidCreateMediaPlayer()
        {
            return new GGEMediaPlayer(getContext());
        }

    	
        /**
         * One pass of the loop: runs at most one queued event, drops the EGL surface if paused,
         * waits while paused, unfocused or without a surface, then rebuilds the surface and sends
         * the deferred surface-created and size-changed callbacks outside the lock.
         */
        public String processEvents()
        {
            try 
            {
    	        boolean sizeChanged = false;
    	        
    	        boolean pausing = false;	        	
    	        
                synchronized(this) 
                {
                	Runnable r = null;
                	try
                	{
                		// Only one event per call; an empty queue throws, which is caught and
                		// leaves r null.
                		r = mEventQueue.remove();
                	} catch (NoSuchElementException e) { 
                		
                	}
                	
                	if (r != null)
                		r.run();
                	
	           	 	if (mPaused)
	                {
	           	 		mEglHelper.finish();
	            		pausing = true;
	                }
	           	 	
                    // wait() releases the monitor, letting the lifecycle methods change the flags
                    // and notify; the loop re-checks because a wakeup can come before every
                    // condition is met.
                    if (needToWait()) 
                    {  
                        while (needToWait()) 
                        {
                            wait();
                        }
                    }
                    // A done request wins over everything else, including a pending resize.
                    if (mDone) 
                    {
        	        	GGEGameLib.shutdown(this);
        	        	
        	        	return null;
                    }
                    // The size is copied under the lock so the callbacks after the block see a
                    // consistent width and height even if a resize arrives meanwhile.
                    sizeChanged = mSizeChanged;
                    
                    
    	            mCurWidth = mWidth;
    	            mCurHeight = mHeight;
    	            
                    mSizeChanged = false;
                }
                
    	        // After a pause the surface was destroyed, so EGL is restarted and both callbacks
    	        // are forced; the kept context is reused because finish() did not free it.
    	        if (pausing)
                {
            		mEglHelper.start(new int[]{EGL11.EGL_DEPTH_SIZE, 16, EGL11.EGL_NONE });
            		mTellRendererSurfaceCreated = true;
            		sizeChanged = true;
                }
    	        
    	        if (sizeChanged) 
                {
    	        	// A resize or resume recreates the window surface and rebinds the context on
    	        	// this thread before the game is told.
    	        	mGl = (GL10) mEglHelper.createSurface(mHolder);
    	            mTellRendererSurfaceChanged = true;
                }
    	        
    	        if (mTellRendererSurfaceCreated) 
                {
    	        	GGEGameLib.surfaceCreated(this);
    		        mTellRendererSurfaceCreated = false;
    			}
    	        
    	        if (mTellRendererSurfaceChanged) 
                {
    	        	GGEGameLib.sizeChanged(this, mCurWidth, mCurHeight);
        			mTellRendererSurfaceChanged = false;
    	        }
            } catch(InterruptedException e)
            {
            }
            
            return null;
        }
        
        public String logAndroidMessage(String message)
        {
            return null;
        }
        
        public GGEAndroidFile openAndroidFile(String fileName)
        {
        	AssetFileDescriptor afd;
        	GGEAndroidFile f = null;
        	
        	try 
        	{
        		if (GameActivity.USE_EXTENSION_FILES && GameActivity.mMainExpansionFile != null)
        		{
        			afd = GameActivity.mMainExpansionFile.getAssetFileDescriptor(fileName);
        		}
        		else 
        		{
        			afd = mAssetManager.openFd(fileName);
        		}
        		
				if (afd != null)
				{        			
					f = new GGEAndroidFile();
					f.fd = afd.getFileDescriptor();
					f.nStartOffset = afd.getStartOffset();
					f.nLength = afd.getLength();
				}
				
			} catch (IOException e) 
			{
				
			}
			
        	return f;
        }
        
        private String readTextFile(InputStream inputStream) 
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];
            int len;
            try {
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.close();
                inputStream.close();
            } catch (IOException e) 
            {
            }
            return outputStream.toString();
        }
        
        public String androidGetFilesDir()
        {
        	return GGEGLSurfaceView.this.getContext().getFilesDir().getAbsolutePath();
        }
        
        public String androidGetOSString(int id)
        {
        	String output = "";
        	
        	switch(id)
        	{
        	case 0:
        		output = Build.VERSION.RELEASE;
        		break;
        	case 1:
        		output = Build.MODEL;
        		break;
        	case 2:
        		output = GGEGLSurfaceView.this.getContext().getResources().getConfiguration().locale.getDisplayName();
        		break;
        	case 3:
        		String lang = Locale.getDefault().getDisplayLanguage();
        		output = "en";
        		if (lang.compareToIgnoreCase("english") == 0) output = "en";
        		else if (lang.compareToIgnoreCase("русский") == 0) output = "ru";
        		else if (lang.compareToIgnoreCase("español") == 0) output = "es";
        		else if (lang.compareToIgnoreCase("deutsch") == 0) output = "de";
        		else if (lang.compareToIgnoreCase("français") == 0) output = "fr";
        		else if (lang.compareToIgnoreCase("日本語") == 0) output = "jp";
        		else if (lang.compareToIgnoreCase("italiano") == 0) output = "it";
        		break;
        	default:
        		break;
        	}

        	return output;
        }
        
        public String androidLaunchURL(String url) 
        {
        	Uri u = Uri.parse(url);
        	Intent i = new Intent(Intent.ACTION_VIEW, u);
        	GGEGLSurfaceView.this.getContext().startActivity(i);
        	
			return null;
        }
    	
        public Integer androidGetScreenRotation()
        {
    		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    		return display.getOrientation();
        }

        private Queue<Runnable> mEventQueue = new LinkedList<Runnable>();
        
        private AssetManager mAssetManager;
        private Handler		 mHandler;
        
        public void setEvent(Runnable r)
    	{
    		synchronized(this)
    		{
    			try {
    				mEventQueue.add(r);
    			} catch (Exception e) {
    				
    			}
    		}
    	}
    	
    	public void clearEvent()
    	{
    		synchronized(this)
    		{
    			mEventQueue.clear();
    		}
    	}
            
        /**
         * The static semaphore allows only one GLThread at a time to own EGL; it is released in
         * finally even when interrupted.
         */
        public void run() 
        {
            try 
            {
                sEglSemaphore.acquire();
                guardedRun();
            }  
            catch (InterruptedException e) 
            {
                // fall thru and exit normally
            } 
            finally 
            {
                sEglSemaphore.release();
            }
        }
        private GL10 mGl = null;
        /**
         * EGL is started before the first event pass, with a 16-bit depth buffer. The do-while
         * keeps calling processEvents until a positive width and height arrive, so the game never
         * starts on an unsized surface; e.g. a 0x0 or unset size keeps looping.
         */
        private void guardedRun() throws InterruptedException 
        {
            mEglHelper = new EglHelper();
            mEglHelper.start(new int[]{EGL11.EGL_DEPTH_SIZE, 16, EGL11.EGL_NONE });
            
            mGl = null;
            
            mTellRendererSurfaceCreated = true;
            mTellRendererSurfaceChanged = true;
            
            do
            {
            	processEvents();
            } while (mCurWidth <= 0 || mCurHeight <= 0);
            
            
            // Gives this thread a Looper before handing control to the game loop, so objects that
            // need one on the calling thread can be created there.
            Looper.prepare();
            GGEGameLib.run(this);
            
            // Only after the game loop returns are the context and display freed as well as the
            // surface.
            mEglHelper.requestCompleteFinish();
            mEglHelper.finish();
            Runtime.getRuntime().gc();
        }

        
		/**
		 * True while any blocking condition holds; mDone overrides them all so an exit request
		 * always ends the wait.
		 */
		private boolean needToWait() 
        {
            return  (mPaused || (!mHasFocus) || (!mHasSurface) || mContextLost) && (!mDone);
        }
        
        /**
         * Clears a lost-context flag and wakes the thread so it can leave its wait.
         */
        public void surfaceCreated() 
        {
            synchronized(this) 
            {
                mHasSurface = true;
                mContextLost = false;
                notify();
            }
        }

        public void surfaceDestroyed() 
        {
            synchronized(this) 
            {
                mHasSurface = false;
                notify();
            }
        }

        /**
         * Needs no notify: the thread sees mPaused on its next pass, drops the EGL surface and
         * then waits. GGEGameLib.onPause runs on the UI thread while the monitor is held.
         */
        public void onPause() 
        {
            synchronized(this) 
            {
            	GGEGameLib.onPause(this);
            	
                mPaused = true;
            }
        }
        
        /**
         * GGEGameLib.onResume is called before the flag clears; the notify lets a waiting GL
         * thread rebuild its surface.
         */
        public void onResume() 
        {
            synchronized(this) 
            {            	
            	GGEGameLib.onResume(this);
            	
                mPaused = false;
                notify();
            }
        }

        /**
         * Only gaining focus wakes the thread; losing focus takes effect when the thread next
         * checks needToWait.
         */
        public void onWindowFocusChanged(boolean hasFocus) 
        {
            synchronized(this) 
            {
                mHasFocus = hasFocus;
                if (mHasFocus == true) 
                {
                    notify();
                }
            }
        }
        
        public void onWindowResize(int w, int h) 
        {
            synchronized(this) 
            {
                mWidth = w;
                mHeight = h;
            	// mSizeChanged belongs to the outer view and starts true, so the first pass of
            	// processEvents always creates the surface.
            	mSizeChanged = true;
            }
        }

        /**
         * Must not be called from the GL thread itself, since join would wait forever; an
         * interrupt during join is restored on the caller's thread.
         */
        public void requestExitAndWait() 
        {
            // don't call this from GLThread thread or it is a guaranteed
            // deadlock!
            synchronized(this) 
            {
                mDone = true;
                notify();
            }
            
            try 
            {
                join();
            } 
            catch (InterruptedException ex) 
            {
                Thread.currentThread().interrupt();
            }
        }

        private GGEGLSurfaceView.EglHelper mEglHelper;             
        private int       mWidth;
        private int       mHeight;
        private boolean   mDone;

        private boolean   mPaused;
        private boolean   mHasFocus;
        private boolean   mHasSurface;
        private boolean   mContextLost;
        /**
         * Snapshot of mWidth and mHeight taken in processEvents; guardedRun loops on these until
         * both are positive.
         */
        private int       mCurWidth;
        private int       mCurHeight;
        /**
         * Deferred flags: set where the surface changes and cleared once GGEGameLib has been told,
         * so each change is reported once.
         */
        private boolean   mTellRendererSurfaceChanged;
        private boolean   mTellRendererSurfaceCreated;

    }
    
    /**
     * Plain integer rectangle used to carry the next video's position and size; all fields default
     * to 0.
     */
    private class JSexyRect 
    {
		public JSexyRect(int nX, int nY, int nW, int nH) { mX = nX; mY = nY; mW = nW; mH = nH; }
		public JSexyRect() { mX = 0; mY = 0; mW = 0; mH = 0; }
		public int mX = 0;
		public int mY = 0;
		public int mW = 0;
		public int mH = 0;
	}

	private GLThread mGLThread;

	private GLWrapper mGLWrapper;

    private SurfaceHolder mHolder;

	/**
	 * Shared with GLThread as its resize flag; written under the GL thread's monitor by
	 * onWindowResize and read in processEvents.
	 */
	private boolean mSizeChanged = true;

	/**
	 * Static so every instance of this view shares it, keeping GL threads from overlapping when
	 * one view is replaced by another.
	 */
	private static final Semaphore sEglSemaphore = new Semaphore(1);

}
