/*
 * Hosts a full-screen OpenGL game whose logic runs in a native library, which is loaded when the
 * class is first used. onCreate stores the activity in a static instance, and every static helper
 * depends on it, so those helpers need onCreate to have run first. Key events go to native code,
 * except the volume and camera keys. On the first focus gain, the demo state is computed; if the
 * game is in demo mode and license validation fails, server profile info is fetched, with an
 * offline fallback. Play mode and two capped counters are kept in shared preferences.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftAVHP.Billing.AndroidBilling;
import com.solsatra.android.GAND.GloftAVHP.Billing.LicenseManagement;
import com.solsatra.android.GAND.GloftAVHP.Billing.SUtils;
import com.solsatra.android.GAND.GloftAVHP.Billing.ServerInfo;

import java.util.Locale;

public class Avatar extends Activity {

	/**
	 * Created in onCreate, then paused and resumed together with the activity.
	 */
	private GLSurfaceView mGLView;

	/**
	 * Set in onCreate. Every static helper below dereferences it, so a call made before onCreate
	 * throws NullPointerException.
	 */
	public static Avatar m_sInstance;

	public static native void nativeInit();

	private static native void nativeOnKeyDown(int keyCode);

	private static native void nativeOnKeyUp(int keyCode);

	private static native int nativeCanInterrupt();

	static {
		// Runs in the static initializer, so the native methods are bound before any of them can
		// be called.
		System.loadLibrary("avatar");
	}

	public Avatar() {

	}
	
	/**
	 * Assigned only in onWindowFocusChanged, and only in demo mode when ValidateGame fails.
	 * IsDoubleOption and the GetDoubleOptionText methods dereference it and throw if it is still
	 * null.
	 */
	static ServerInfo mServerInfo;
	static LicenseManagement mCheckLicense;

	static final String PREFS_NAME = "AVAR";
	/**
	 * True after onCreate and cleared after the first focused check, so the check runs once per
	 * activity instance.
	 */
	private boolean hasCheckServer;
	static int m_iNumPlayJungleMode = 0;
	static int m_iNumLaunchGamePlay = 0;

	static final int MODE_FULL = 0;
	static final int MODE_DEMO = 1;
	/**
	 * Uses the same codes that IsDemo returns: 1 for demo, 0 for full.
	 */
	static int m_playMode = MODE_DEMO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System
				.out
				.println("onCreate Avatar======================================");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must be assigned before the DemoGLSurfaceView is built, because its constructor reads
		// the display size through Avatar.m_sInstance.
		m_sInstance = this;
		mGLView = new DemoGLSurfaceView(this);
		setContentView(mGLView);
		
		System
				.out
				.println("new mGLView======================================");

		// The license/server check runs once the window first gains focus
		mCheckLicense = new LicenseManagement();
		hasCheckServer = true;

		System.out
				.println("end onCreate======================================");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus can be gained many times; the hasCheckServer flag limits the license and server
		// work to the first time.
		if (hasFocus && hasCheckServer) {
			SUtils.setContext(this);

			updateModeGame();

			if (IsDemo() == 1) {
				System.out.println("*** DEMO MODE ======================================");
				if (!mCheckLicense.ValidateGame()) {
					System.out.println("*** DEMO MODE =========111111111111111111111111");
					this.mServerInfo = new ServerInfo();
					System.out.println("*** DEMO MODE =========22222222222222222222222");
					// When the online profile update fails, offline profiles are loaded using this
					// context and the billing type is forced to "SMS".
					if (!mServerInfo.getUpdateProfileInfo()) {
						System.out.println("*** DEMO MODE =========333333333333333333333333");
						mServerInfo.getOfflineProfilesInfo(this);
						System.out.println("*** DEMO MODE =========4444444444444444444444");
						mServerInfo.getUnlockProfile().setBilling_type("SMS");
						System.out.println("*** DEMO MODE =========55555555555555555555555");
					}
					System.out.println("*** DEMO MODE =========6666666666666666666666");
				}
				System.out.println("*** DEMO MODE =========77777777777777777777777");
			}

			System.out.println("*** DEMO MODE =========8888888888888888888888888888");
			hasCheckServer = false;
		}
	}

	@Override
	protected void onPause() {
		// Wait until the native side allows interruption
		while (nativeCanInterrupt() == 0) {
			try {
				Thread.sleep(20);
			} catch (Exception e) {
			}
		}
		
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The demo state is checked again and saved on every resume.
		updateModeGame();
		
		mGLView.onResume();
	}

	/**
	 * Returns true for the menu key and for every key other than volume up, volume down and
	 * camera, and only those other keys reach native code. The volume and camera keys return
	 * false, so the system handles them. startTracking on the menu key lets a long press be
	 * reported.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean bOverride = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Track the menu key to override its default behavior
			msg.startTracking();
			bOverride = true;
		}
		// Volume and camera keys keep their default handling
		if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
				&& (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
				&& (keyCode != KeyEvent.KEYCODE_CAMERA)) {
			nativeOnKeyDown(keyCode);
			bOverride = true;
		}
		return bOverride;
	}

	/**
	 * Mirrors onKeyDown: every key except volume and camera is forwarded to native code and
	 * consumed.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean bOverride = false;

		// Volume and camera keys keep their default handling
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				|| (keyCode == KeyEvent.KEYCODE_CAMERA)) {
			bOverride = false;
		} else {
			nativeOnKeyUp(keyCode);
			bOverride = true;
		}

		return bOverride;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Menu and camera long presses are not consumed; all other long presses are.
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return false;
		}

		return true;
	}

	public static void sendAppToBackground() {
		System.out
				.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa sendAppToBackground");
		// Same effect as Paused(): the task moves to the back and the activity is not finished.
		m_sInstance.moveTaskToBack(true);
	}

	public static void openBrowser(String url) {
		// A null or empty url does nothing. Failures in startActivity, such as no app able to
		// handle the URI, are printed and ignored.
		if (url == null || url.length() <= 0)
			return;
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			m_sInstance.startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Paused() {
		System.out
				.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa notifyPaused");
		m_sInstance.moveTaskToBack(true);
	}

	public static void Exit() {
		// finish() is followed by System.exit(0), so the process ends without waiting for the
		// normal lifecycle.
		m_sInstance.finish();
		System.exit(0);
	}

	/**
	 * Compares the default locale's three-letter ISO language with the LangDefines strings. Any
	 * language that does not match falls back to the English index.
	 */
	public static int detectPhoneLang() {

		int lang = LangDefines.LANG_EN_IDX;
		Locale loc = Locale.getDefault();
		String currentLang = loc.getISO3Language();
		System.out
				.println("****************currentLang= " + currentLang);

		if (currentLang.equals(LangDefines.LANG_EN_STR)) {
			lang = LangDefines.LANG_EN_IDX;
		} else if (currentLang.equals(LangDefines.LANG_FR_STR)) {
			lang = LangDefines.LANG_FR_IDX;
		} else if (currentLang.equals(LangDefines.LANG_DE_STR)) {
			lang = LangDefines.LANG_DE_IDX;
		} else if (currentLang.equals(LangDefines.LANG_IT_STR)) {
			lang = LangDefines.LANG_IT_IDX;
		} else if (currentLang.equals(LangDefines.LANG_SP_STR)) {
			lang = LangDefines.LANG_SP_IDX;
		} else if (currentLang.equals(LangDefines.LANG_JP_STR)) {
			lang = LangDefines.LANG_JP_IDX;
		} else
			lang = LangDefines.LANG_EN_IDX;

		return lang;
	}

	public static int getNumLaunchGamePlay() {
		// Re-reads the stored value each time and refreshes the static cache; the default is 0
		// when the key is absent.
		m_iNumLaunchGamePlay = m_sInstance.getSharedPreferences(PREFS_NAME, 0).getInt("NumLaunchGamePlay", 0);
		return m_iNumLaunchGamePlay;
	}
	
	public static void updateNumLaunchGamePlay() {
		SharedPreferences settings = m_sInstance.getSharedPreferences(PREFS_NAME, 0);
		m_iNumLaunchGamePlay = settings.getInt("NumLaunchGamePlay", 0);
		// Increments only while the stored value is 5 or less, so the count stops at 6. For
		// example, stored 5 is written as 6, and stored 6 is left unchanged. The log shows the
		// value from before the increment.
		if (m_iNumLaunchGamePlay <= 5) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("NumLaunchGamePlay", m_iNumLaunchGamePlay + 1);
			editor.commit();

			System.out.println("********** updateNumLaunchGamePlay() ****** "
					+ m_iNumLaunchGamePlay);
		}
	}

	public static int getNumPlayJungleMode() {
		m_iNumPlayJungleMode = m_sInstance.getSharedPreferences(PREFS_NAME, 0)
				.getInt("NumPlayJungleMode", 0);
		return m_iNumPlayJungleMode;
	}

	public static void updateNumPlayJungleMode() {
		SharedPreferences settings = m_sInstance.getSharedPreferences(
				PREFS_NAME, 0);
		m_iNumPlayJungleMode = settings.getInt("NumPlayJungleMode", 0);
		// Uses the same cap as the launch counter: the stored value stops at 6.
		if (m_iNumPlayJungleMode <= 5) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("NumPlayJungleMode", m_iNumPlayJungleMode + 1);
			editor.commit();

			System.out.println("********** updateNumPlayJungleMode() ****** "
					+ m_iNumPlayJungleMode);
		}
	}

	public static int getVersionMode() {
		// Defaults to MODE_DEMO when the key has never been written.
		m_playMode = m_sInstance.getSharedPreferences(PREFS_NAME, 0).getInt("playMode", MODE_DEMO);
		return m_playMode;
	}

	public static void updateModeGame() {
		// Overwrites the stored playMode with the current IsDemo result on every call. This runs
		// on each resume and on the first focus check, so a MODE_FULL written by unlockDemo lasts
		// only until the next such call, unless IsDemo then returns 0.
		m_playMode = IsDemo();
		SharedPreferences settings = m_sInstance.getSharedPreferences(
				PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("playMode", m_playMode);
		editor.commit();
	}

	public static void unlockDemo() {
		m_playMode = MODE_FULL;
		SharedPreferences settings = m_sInstance.getSharedPreferences(
				PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("playMode", MODE_FULL);
		editor.commit();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only logs the result, including the result of the billing activity started with request
		// code 1001.
		System.out.println("********* onActivityResult ********\n"
				+ "requestCode=" + requestCode + "" + "resultCode="
				+ resultCode);
	}

	public static void LaunchBilling() {
		Intent intentBilling = new Intent(m_sInstance, AndroidBilling.class);
		// 1001 is the request code that onActivityResult receives when the billing activity
		// returns.
		m_sInstance.startActivityForResult(intentBilling, 1001);
	}

	public static int IsDemo() {
		// The context is set again before each query, so LicenseManagement always uses the current
		// instance.
		LicenseManagement.setContext(m_sInstance);
		return LicenseManagement.isDemo() ? 1 : 0;
	}

	public static int IsDoubleOption() {
		return mServerInfo.suportDoubleOption() ? 1 : 0;
	}

	public static byte[] GetDoubleOptionText1() {
		// The string is encoded with the platform default charset before it is handed to native
		// code.
		return m_sInstance.mServerInfo.getMenuGamePriceFmt().getBytes();
	}

	public static byte[] GetDoubleOptionText2() {
		return m_sInstance.mServerInfo.getMenuDoubleOptionString().getBytes();
	}

	public static byte[] GetDoubleOptionText3() {
		return m_sInstance.mServerInfo.getMenuDoubleOptionString_2().getBytes();
	}
}
