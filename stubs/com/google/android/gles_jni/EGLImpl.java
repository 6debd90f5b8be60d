/*
 * Device EGL stand-in: the android-all EGLImpl is native, so this plain EGL10 takes its place on
 * the class path. It hands out displays, configs, contexts and surfaces that hold no pixels,
 * remembers what is current, and reports success, so the GL thread can run without a GPU.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Every handle comes from one shared counter, and every query or attribute call writes 0 and
 * succeeds, unlike device EGL.
 */
public class EGLImpl implements EGL10 {
    private static long sNextHandle = 1;

    private EGLDisplay mCurrentDisplay = EGL_NO_DISPLAY;
    private EGLSurface mCurrentSurface = EGL_NO_SURFACE;
    private EGLContext mCurrentContext = EGL_NO_CONTEXT;

    private static synchronized long nextHandle() {
        return sNextHandle++;
    }

    /**
     * attrib_list is ignored: any request gets the same single config, unlike EGL, which returns
     * only configs matching the attributes.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        return eglGetConfigs(display, configs, config_size, num_config);
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
        if (configs != null && config_size > 0) {
            configs[0] = new EGLConfig() { };
        }
        num_config[0] = 1;
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        return new EGLContextImpl(nextHandle());
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() {
        return mCurrentContext;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return mCurrentDisplay;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return mCurrentSurface;
    }

    public EGLDisplay eglGetDisplay(Object native_display) {
        return new EGLDisplayImpl(nextHandle());
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        major_minor[0] = 1;
        major_minor[1] = 0;
        return true;
    }

    /**
     * Current state is per instance, not per thread as in EGL, and read is dropped, so both
     * readdraw values give the draw surface.
     */
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        mCurrentDisplay = display;
        mCurrentSurface = draw;
        mCurrentContext = context;
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
