/*
 * Engine stand-in: libggegamelib.so for GGEGameLib's native methods. It is not the game: run(t)
 * calls t.processEvents() and t.flipGlBuffers() until shutdown is called, and every entry point
 * prints one line with its name and arguments through Java's System.err, so a run (and a test)
 * sees what the engine received.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <unistd.h>

static volatile int g_shutdown = 0;

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[512];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
	jobject err = (*env)->GetStaticObjectField(env, system, errField);
	jclass stream = (*env)->GetObjectClass(env, err);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

#define THREAD(t) ((t) ? "GLThread" : "null")
#define ENTRY(name) JNIEXPORT void JNICALL Java_com_telvator_ffarm1googfree_GGEGameLib_##name

ENTRY(run)(JNIEnv *env, jclass cls, jobject t)
{
	say(env, "ggegamelib: run(%s)", THREAD(t));
	g_shutdown = 0;
	jclass threadClass = (*env)->GetObjectClass(env, t);
	jmethodID processEvents = (*env)->GetMethodID(env, threadClass, "processEvents", "()Ljava/lang/String;");
	jmethodID flipGlBuffers = (*env)->GetMethodID(env, threadClass, "flipGlBuffers", "()Ljava/lang/String;");
	while (!g_shutdown && !(*env)->ExceptionCheck(env))
	{
		(*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, t, processEvents));
		if (g_shutdown || (*env)->ExceptionCheck(env))
			break;
		(*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, t, flipGlBuffers));
		usleep(10000); /* one frame */
	}
}

ENTRY(handleKeyEvent)(JNIEnv *env, jclass cls, jobject t, jint keyCode, jint event)
{
	say(env, "ggegamelib: handleKeyEvent(%s, %d, %d)", THREAD(t), keyCode, event);
}

ENTRY(handleTouchEvent)(JNIEnv *env, jclass cls, jobject t, jfloat x, jfloat y, jint actionType,
		jint actionIndex, jint actionsCount, jint actionCountIndex)
{
	say(env, "ggegamelib: handleTouchEvent(%s, %.1f, %.1f, %d, %d, %d, %d)", THREAD(t), x, y,
			actionType, actionIndex, actionsCount, actionCountIndex);
}

ENTRY(handleAccelerometerEvent)(JNIEnv *env, jclass cls, jobject t, jfloat x, jfloat y, jfloat z)
{
	say(env, "ggegamelib: handleAccelerometerEvent(%s, %.2f, %.2f, %.2f)", THREAD(t), x, y, z);
}

ENTRY(onPause)(JNIEnv *env, jclass cls, jobject t) { say(env, "ggegamelib: onPause(%s)", THREAD(t)); }
ENTRY(onResume)(JNIEnv *env, jclass cls, jobject t) { say(env, "ggegamelib: onResume(%s)", THREAD(t)); }
ENTRY(onBackBtnClick)(JNIEnv *env, jclass cls, jobject t) { say(env, "ggegamelib: onBackBtnClick(%s)", THREAD(t)); }
ENTRY(onBfgMainMenuTap)(JNIEnv *env, jclass cls, jobject t) { say(env, "ggegamelib: onBfgMainMenuTap(%s)", THREAD(t)); }
ENTRY(surfaceCreated)(JNIEnv *env, jclass cls, jobject t) { say(env, "ggegamelib: surfaceCreated(%s)", THREAD(t)); }
ENTRY(onVideoEnd)(JNIEnv *env, jclass cls, jobject t) { say(env, "ggegamelib: onVideoEnd(%s)", THREAD(t)); }
ENTRY(onBuyEnd)(JNIEnv *env, jclass cls, jobject t) { say(env, "ggegamelib: onBuyEnd(%s)", THREAD(t)); }

ENTRY(shutdown)(JNIEnv *env, jclass cls, jobject t)
{
	say(env, "ggegamelib: shutdown(%s)", THREAD(t));
	g_shutdown = 1;
}

ENTRY(sizeChanged)(JNIEnv *env, jclass cls, jobject t, jint width, jint height)
{
	say(env, "ggegamelib: sizeChanged(%s, %d, %d)", THREAD(t), width, height);
}
