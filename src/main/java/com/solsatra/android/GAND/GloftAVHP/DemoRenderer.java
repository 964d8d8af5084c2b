/*
 * Drives native rendering from the GL thread. When the surface is created, native code is
 * initialized with the display size and a core value of 1, then Avatar.nativeInit runs, then the
 * media player and resource loader are initialized. Each frame then simply calls nativeRender.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	/**
	 * Static, so each new renderer overwrites the context left by the previous one.
	 */
	public static Context mContext = null;

	public DemoRenderer(Context context) {
		mContext = context;
	}

	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	/**
	 * Size changes are not forwarded, so native code keeps the display size it was given in
	 * onSurfaceCreated.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Can run again after the GL context is lost, which repeats every init call below.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Display display = Avatar.m_sInstance.getWindowManager()
				.getDefaultDisplay();
		int W = display.getWidth();
		int H = display.getHeight();

		System.out
				.println("nativeInit======================================");
		nativeInit(W, H, 1);
		System.out
				.println("*** Avatar.nativeInit() 1111111111 ==========================");
		Avatar.nativeInit();
		System.out
				.println("*** Avatar.nativeInit() 2222222222 ===========================");
		System.out
				.println("nativeInit End======================================");
		GLMediaPlayer.init();
		GLResLoader.init();
	}

	private static native void nativeInit(int w, int h, int core);

	private static native void nativeRender();
}
