/*
 * Stand-in for libavatar, the game's native engine, which is not part of this project.
 * It implements each JNI function that the Java side declares, prints the function's name and
 * arguments on one line to stdout (and appends the line to the file named by the environment
 * variable AVATAR_ENGINE_LOG, when it is set), and draws, plays and decides nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(cls, name) Java_com_solsatra_android_GAND_GloftAVHP_##cls##_##name

/* the sounds that the installer downloads: data/soundraw/raw_000.ogg to raw_303.ogg */
#define TOTAL_SOUNDS 304
#define SOUND_INSTANCES 4

static void say(const char *fmt, ...)
{
	char line[256];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	printf("engine: %s\n", line);
	fflush(stdout);
	const char *log = getenv("AVATAR_ENGINE_LOG");
	FILE *f = log ? fopen(log, "a") : NULL;
	if (f) {
		fprintf(f, "%s\n", line);
		fclose(f);
	}
}

JNIEXPORT void JNICALL FN(Avatar, nativeInit)(JNIEnv *env, jclass cls) { say("Avatar.nativeInit"); }
JNIEXPORT void JNICALL FN(Avatar, nativeOnKeyDown)(JNIEnv *env, jclass cls, jint key) { say("Avatar.nativeOnKeyDown %d", key); }
JNIEXPORT void JNICALL FN(Avatar, nativeOnKeyUp)(JNIEnv *env, jclass cls, jint key) { say("Avatar.nativeOnKeyUp %d", key); }

JNIEXPORT jint JNICALL FN(Avatar, nativeCanInterrupt)(JNIEnv *env, jclass cls)
{
	say("Avatar.nativeCanInterrupt");
	return 1;
}

JNIEXPORT void JNICALL FN(DemoGLSurfaceView, nativeOnTouch)(JNIEnv *env, jclass cls, jint action, jint x, jint y, jint pointer)
{
	say("DemoGLSurfaceView.nativeOnTouch %d %d %d %d", action, x, y, pointer);
}

JNIEXPORT void JNICALL FN(DemoGLSurfaceView, nativeResume)(JNIEnv *env, jclass cls) { say("DemoGLSurfaceView.nativeResume"); }
JNIEXPORT void JNICALL FN(DemoGLSurfaceView, nativePause)(JNIEnv *env, jclass cls) { say("DemoGLSurfaceView.nativePause"); }

JNIEXPORT void JNICALL FN(DemoRenderer, nativeInit)(JNIEnv *env, jclass cls, jint w, jint h, jint core)
{
	say("DemoRenderer.nativeInit %d %d %d", w, h, core);
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativeRender)(JNIEnv *env, jclass cls) { say("DemoRenderer.nativeRender"); }

JNIEXPORT void JNICALL FN(GLMediaPlayer, nativeInit)(JNIEnv *env, jclass cls, jint val) { say("GLMediaPlayer.nativeInit %d", val); }
JNIEXPORT void JNICALL FN(GLMediaPlayer, nativeSetStopOnMusic)(JNIEnv *env, jclass cls, jint index) { say("GLMediaPlayer.nativeSetStopOnMusic %d", index); }

JNIEXPORT jint JNICALL FN(GLMediaPlayer, nativeGetTotalSounds)(JNIEnv *env, jclass cls)
{
	say("GLMediaPlayer.nativeGetTotalSounds");
	return TOTAL_SOUNDS;
}

JNIEXPORT jint JNICALL FN(GLMediaPlayer, nativeGetTotalSoundsOfSameInstance)(JNIEnv *env, jclass cls)
{
	say("GLMediaPlayer.nativeGetTotalSoundsOfSameInstance");
	return SOUND_INSTANCES;
}

JNIEXPORT void JNICALL FN(GLResLoader, nativeInit)(JNIEnv *env, jclass cls, jint val) { say("GLResLoader.nativeInit %d", val); }
