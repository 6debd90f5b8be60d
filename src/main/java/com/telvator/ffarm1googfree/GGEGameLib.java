/*
 * Declares game entry points that are implemented in native code: the run loop, key, touch and
 * accelerometer input, lifecycle and surface changes, and video and purchase completion. Each call
 * passes the GL thread to the native side.
 */
package com.telvator.ffarm1googfree;

public class GGEGameLib
{
	public static native void run(GGEGLSurfaceView.GLThread t);
	public static native void handleKeyEvent(GGEGLSurfaceView.GLThread t,int keyCode,int event);
	public static native void handleTouchEvent(GGEGLSurfaceView.GLThread t,float x,float y,int actionType,int actionIndex,int actionsCount,int actionCountIndex);
	public static native void handleAccelerometerEvent(GGEGLSurfaceView.GLThread t,float x,float y,float z);
	public static native void onPause(GGEGLSurfaceView.GLThread t);
	public static native void onResume(GGEGLSurfaceView.GLThread t);
	public static native void onBackBtnClick(GGEGLSurfaceView.GLThread t);
	public static native void onBfgMainMenuTap(GGEGLSurfaceView.GLThread t);
	public static native void shutdown(GGEGLSurfaceView.GLThread t);
	public static native void surfaceCreated(GGEGLSurfaceView.GLThread t);
	public static native void sizeChanged(GGEGLSurfaceView.GLThread t,int width,int height);
	public static native void onVideoEnd(GGEGLSurfaceView.GLThread t);
	public static native void onBuyEnd(GGEGLSurfaceView.GLThread t);
	static
	{
		// Loads the native library when the class is first initialized; if it is missing, an
		// UnsatisfiedLinkError is thrown.
		System.loadLibrary("ggegamelib");
	}
}
