/*
 * Sends touch input to native code in a fixed 480x320 coordinate space, and pauses or resumes the
 * native side as window focus changes. The static scale factors are computed once in the
 * constructor from the display size, which is read through Avatar.m_sInstance, so the activity
 * must already be set. The renderer that draws each frame is created and attached here.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView {
	/**
	 * Screen pixels per native unit. For an 800x480 display, w1 is 1.667 and h1 is 1.5, so a touch
	 * at (400,240) reaches native code as (240,160).
	 */
	public static float w1;
	public static float h1;

	public DemoGLSurfaceView(Context context) {
		super(context);
		mRenderer = new DemoRenderer(context);
		setRenderer(mRenderer);
		Display display = Avatar.m_sInstance.getWindowManager()
				.getDefaultDisplay();
		int W = display.getWidth();
		int H = display.getHeight();
		// Scale factors from screen pixels to the native 480x320 coordinates
		w1 = (float) W / 480;
		h1 = (float) H / 320;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println("Focus " + hasFocus);
		// Runs alongside the activity's own focus handler; losing focus pauses native code even
		// when the activity stays resumed.
		if (hasFocus) {
			System.out.println("nativeResume");
			nativeResume();
		} else {
			System.out.println("nativePause");
			nativePause();
		}
	}

	DemoRenderer mRenderer;

	private static native void nativeOnTouch(int action, int x, int y,
			int pointerId);

	private static native void nativeResume();

	private static native void nativePause();

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		int pointerCount = event.getPointerCount();
		// Example: a raw action of 0x0106 gives actionIndex 1, and its actionCode 6 is
		// ACTION_POINTER_UP.
		int actionIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		if (action == MotionEvent.ACTION_UP) {
			for (int i = 0; i < pointerCount; ++i) {
				int pointerId = event.getPointerId(i);
				nativeOnTouch(0, (int) (event.getX(i) / w1),
						(int) (event.getY(i) / h1), pointerId);
			}
		}
		if (action == MotionEvent.ACTION_DOWN) {
			nativeOnTouch(1, (int) (event.getX(0) / w1),
					(int) (event.getY(0) / h1), 0);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < pointerCount; ++i) {
				int pointerId = event.getPointerId(i);
				nativeOnTouch(2, (int) (event.getX(i) / w1),
						(int) (event.getY(i) / h1), pointerId);
			}
		}

		if (actionCode == MotionEvent.ACTION_POINTER_UP) {
			nativeOnTouch(0, (int) (event.getX(actionIndex) / w1),
					(int) (event.getY(actionIndex) / h1), event.getPointerId(actionIndex));
		}
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
			nativeOnTouch(1, (int) (event.getX(actionIndex) / w1),
					(int) (event.getY(actionIndex) / h1), event.getPointerId(actionIndex));
		}

		// Every touch is consumed, whatever its action.
		return true;
	}
}
