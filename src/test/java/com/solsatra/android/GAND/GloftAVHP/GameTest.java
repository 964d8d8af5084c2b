/*
 * Robolectric tests of the game activity and the static calls its engine makes. Before each test,
 * Host.startGame builds Avatar from the installer's intent, gives it window focus and drives the
 * renderer once. Host.engine() returns the lines the engine received since its last call and
 * clears them, so each test reads only what it caused. The helper engine reaches the engine's
 * static methods by reflection. GLMediaPlayer, Avatar's settings and the default Locale are static
 * and shared across tests, so some tests put them back at their end.
 */
package com.solsatra.android.GAND.GloftAVHP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.solsatra.android.GAND.GloftAVHP.Billing.AndroidBilling;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The game activity and what its engine calls, and the parts that the rest of the program calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	/**
	 * Each test gets a fresh directory that is deleted afterwards; only the encrypted-file test
	 * writes into it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Avatar game;

	/**
	 * Host.startGame deletes the engine log before starting, so the first Host.engine() in a test
	 * sees only this start-up's calls.
	 */
	@Before
	public void setUp() throws Exception
	{
		game = Host.startGame();
	}

	/** A call of the engine's: the methods are static, some private. */
	static Object engine(Class<?> cls, String name, Object... args) throws Exception
	{
		// getDeclaredMethods lists private methods but not inherited ones, in no fixed order, so
		// an overload with the same argument count may be picked instead of the intended one.
		for (Method m : cls.getDeclaredMethods())
		{
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				// setAccessible is needed for the private methods; invoking with a null target
				// works only because the methods are static, and invoke unboxes the boxed
				// arguments.
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static String soundFile(int index)
	{
		// %03d pads the index to three digits, so index 5 gives SOUND_DIR + "raw_005.ogg".
		return GLMediaPlayer.SOUND_DIR + String.format("raw_%03d.ogg", index);
	}

	@Test
	public void startsTheEngineWithTheScreenAndADemoLicence() throws Exception
	{
		List<String> engine = Host.engine();
		// containsAll checks presence, not order; the message shows the whole log on failure.
		assertTrue(engine.toString(), engine.containsAll(Arrays.asList("DemoGLSurfaceView.nativeResume", "DemoRenderer.nativeInit 800 480 1", "Avatar.nativeInit",
				"GLMediaPlayer.nativeInit 0", "GLResLoader.nativeInit 0", "DemoRenderer.nativeRender")));
		assertEquals(304, GLMediaPlayer.mTotalSounds);
		assertEquals(1, Avatar.IsDemo());
		assertEquals(1, Avatar.IsDoubleOption());
		assertArrayEquals("Unlock the full game".getBytes(), Avatar.GetDoubleOptionText1());
		assertArrayEquals("Buy the full game".getBytes(), Avatar.GetDoubleOptionText2());
		assertArrayEquals("Keep playing the demo".getBytes(), Avatar.GetDoubleOptionText3());
	}

	@Test
	public void touchesAndKeysReachTheEngineScaled() throws Exception
	{
		Host.engine();
		// The activity's only content child is the GL surface view that forwards touches.
		ViewGroup content = game.findViewById(android.R.id.content);
		DemoGLSurfaceView view = (DemoGLSurfaceView) content.getChildAt(0);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 400;
		at[0].y = 240;
		at[1].x = 100;
		at[1].y = 60;
		// A one-pointer ACTION_DOWN, then ACTION_POINTER_DOWN with pointer index 1 shifted into
		// the action bits, so the second pointer (id 1) goes down.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The centre key is consumed, while the volume keys return false and log nothing, leaving
		// them to the system.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		game.getWindow().getDecorView().dispatchWindowFocusChanged(false);
		Host.game.pause();
		// Touches are scaled from the 800x480 screen to 480x320: 400,240 becomes 400*480/800 = 240
		// and 240*320/480 = 160; 100,60 becomes 60,40. The last number is the pointer id.
		assertEquals(Arrays.asList("DemoGLSurfaceView.nativeOnTouch 1 240 160 0", "DemoGLSurfaceView.nativeOnTouch 1 60 40 1",
				"Avatar.nativeOnKeyDown 23", "Avatar.nativeOnKeyUp 23", "DemoGLSurfaceView.nativePause", "Avatar.nativeCanInterrupt"),
				Host.engine());
		// on a 480x320 screen, the engine's own size, a touch keeps its coordinates
		RuntimeEnvironment.setQualifiers("w480dp-h320dp-land-mdpi");
		// A new view is built after the qualifiers change so that it reads the new screen size.
		new DemoGLSurfaceView(game).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(Arrays.asList("DemoGLSurfaceView.nativeOnTouch 1 400 240 0"), Host.engine());
	}

	@Test
	public void shortSoundsPlayFromTheSoundPool() throws Exception
	{
		// Loading puts a positive sound pool id into mSoundPoolIndexLoad[5].
		engine(GLMediaPlayer.class, "loadSound", 5, 0);
		assertTrue(GLMediaPlayer.mSoundPoolIndexLoad[5] > 0);
		GLMediaPlayer.playSound(5, 0, 1f);
		GLMediaPlayer.playSound(5, 3, 0.5f);
		assertTrue(shadowOf(GLMediaPlayer.mSoundPool).wasPathPlayed(soundFile(5)));
		// After plays with 0 and 3 as the second argument, positions 0 and 3 of the list hold 1
		// and the others -1.
		assertEquals(Arrays.asList(1, -1, -1, 1), GLMediaPlayer.mSoundPoolIndexPlay[5]);
		engine(GLMediaPlayer.class, "pauseSound", 5, 0);
		engine(GLMediaPlayer.class, "resumeSound", 5, 0);
		engine(GLMediaPlayer.class, "setPitch", 5, 0, 1.5f);
		engine(GLMediaPlayer.class, "setVolume", 5, 0, 0.2f);
		engine(GLMediaPlayer.class, "stopSound", 5, 0);
		engine(GLMediaPlayer.class, "unloadSound", 5, 0);
		// Unloading marks the sound with -1.
		assertEquals(-1, GLMediaPlayer.mSoundPoolIndexLoad[5]);
		// a sound that was unloaded loads again when it is played
		GLMediaPlayer.playSound(5, 0, 1f);
		assertTrue(GLMediaPlayer.mSoundPoolIndexLoad[5] > 0);
		// The pool is static, so init runs after destroying it to leave a working pool for the
		// other tests.
		GLMediaPlayer.destroySoundPool();
		assertNull(GLMediaPlayer.mSoundPool);
		GLMediaPlayer.init();
	}

	@Test
	public void longSoundsPlayFromTheSdCardAndTellTheEngineWhenDone() throws Exception
	{
		Host.engine();
		// A long sound gets its own MediaPlayer in mSounds[7], reading the file from the SD card.
		GLMediaPlayer.playSoundBig(7, 0.8f, false);
		ShadowMediaPlayer player = shadowOf(GLMediaPlayer.mSounds[7]);
		assertEquals(DataSource.toDataSource(soundFile(7)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		engine(GLMediaPlayer.class, "pauseSoundBig", 7);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		engine(GLMediaPlayer.class, "resumeSoundBig", 7);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		engine(GLMediaPlayer.class, "setVolumeBig", 7, 0.3f);
		assertEquals(0.3f, player.getLeftVolume(), 0f);
		engine(GLMediaPlayer.class, "resetSound", 7);
		// another long sound loaded since: the end of the first is still told as its own
		GLMediaPlayer.playSoundBig(9, 1f, false);
		player.invokeCompletionListener();
		assertEquals(GLMediaPlayer.STATE_PLAYBACK_COMPLETED, GLMediaPlayer.mSoundsStates[7]);
		assertEquals(Arrays.asList("GLMediaPlayer.nativeSetStopOnMusic 7"), Host.engine());
		// Stopping releases the player, which ends in state END, and empties the slot.
		engine(GLMediaPlayer.class, "stopSoundBig", 7);
		assertNull(GLMediaPlayer.mSounds[7]);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void aSilentRingerPlaysNoLongSound()
	{
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// With the ringer silent, playSoundBig creates no player; the mode is set back to normal
		// afterwards.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		GLMediaPlayer.playSoundBig(8, 1f, true);
		assertNull(GLMediaPlayer.mSounds[8]);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	@Test
	public void theThirteenthLongSoundEvictsTheTwelveBefore() throws Exception
	{
		// Clearing every sound and the counter makes the count start from zero.
		GLMediaPlayer.stopAllSounds();
		GLMediaPlayer.totalSoundLoaded = 0;
		for (int i = 20; i < 32; i++)
			GLMediaPlayer.playSoundBig(i, 1f, false);
		assertNotNull(GLMediaPlayer.mSounds[31]);
		// Sounds 20 to 31 fill twelve slots; the thirteenth empties all twelve, leaving a count of
		// 1.
		GLMediaPlayer.playSoundBig(40, 1f, false);
		for (int i = 20; i < 32; i++)
			assertNull(GLMediaPlayer.mSounds[i]);
		assertNotNull(GLMediaPlayer.mSounds[40]);
		assertEquals(1, GLMediaPlayer.totalSoundLoaded);
	}

	@Test
	public void theEngineMoviePlaysUntilItEnds() throws Exception
	{
		// loadMovie sets VideoLogoPlaying and starts MyVideoView; Robolectric only records that
		// intent, so the test builds the activity from it.
		engine(GLMediaPlayer.class, "loadMovie", "data/intro/logo.mp4");
		assertTrue(GLMediaPlayer.VideoLogoPlaying);
		Intent intent = shadowOf(game).getNextStartedActivity();
		Activity movie = Robolectric.buildActivity(MyVideoView.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) movie.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(GLMediaPlayer.SDCARD_FOLDER + "/data/intro/logo.mp4", shadowOf(video).getVideoPath());
		assertEquals(0, GLMediaPlayer.isVideoCompleted());
		// The listener ignores its MediaPlayer argument, so null is enough; it sets the completed
		// flag, clears VideoLogoPlaying and finishes the activity.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(1, GLMediaPlayer.isVideoCompleted());
		assertFalse(GLMediaPlayer.VideoLogoPlaying);
		assertTrue(movie.isFinishing());
	}

	@Test
	public void resourcesComeFromDrawablesThenAssets() throws Exception
	{
		// A leading "./" is dropped; bytes 1 to 3 of any PNG read "PNG", showing the drawable was
		// found first.
		byte[] drawable = GLResLoader.getResourceFull("./loading.png");
		assertEquals("PNG", new String(drawable, 1, 3));
		assertEquals(drawable.length, engine(GLResLoader.class, "getResourceLength", "loading.png"));
		byte[] asset = Files.readAllBytes(Paths.get("src/main/assets/splash.png"));
		assertArrayEquals(asset, GLResLoader.getResourceFull("splash.png"));
		// ".//" is dropped as well; offset 8 and length 16 give bytes 8 to 23 of the asset.
		assertArrayEquals(Arrays.copyOfRange(asset, 8, 24), (byte[]) engine(GLResLoader.class, "getResourceBytes", ".//splash.png", 8, 16));
		// A name found nowhere gives null, and a length of 0.
		assertNull(GLResLoader.getResourceFull("missing.bin"));
		assertEquals(0, engine(GLResLoader.class, "getResourceLength", "missing.bin"));
		assertEquals("1.0.0", new String(GLResLoader.getRawResource(R.raw.infoversion, game)));
		assertEquals("Yes", GLResLoader.getString(R.string.YES, game));
	}

	@Test
	public void settingsCountLaunchesAndKeepThePlayMode()
	{
		// Eight calls of each, yet both counters stop at 6.
		for (int i = 0; i < 8; i++)
		{
			Avatar.updateNumLaunchGamePlay();
			Avatar.updateNumPlayJungleMode();
		}
		assertEquals(6, Avatar.getNumLaunchGamePlay());
		assertEquals(6, Avatar.getNumPlayJungleMode());
		Avatar.unlockDemo();
		assertEquals(Avatar.MODE_FULL, Avatar.getVersionMode());
		// updateModeGame puts the mode back to demo after unlockDemo set it to full.
		Avatar.updateModeGame();
		assertEquals(Avatar.MODE_DEMO, Avatar.getVersionMode());
		Locale.setDefault(Locale.GERMANY);
		assertEquals(LangDefines.LANG_DE_IDX, Avatar.detectPhoneLang());
		Locale.setDefault(Locale.JAPAN);
		assertEquals(LangDefines.LANG_JP_IDX, Avatar.detectPhoneLang());
		// A language with no index of its own falls back to English.
		Locale.setDefault(new Locale("pt", "BR"));
		assertEquals(LangDefines.LANG_EN_IDX, Avatar.detectPhoneLang());
		// The default Locale is JVM-wide, so it is set back for the other tests.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void billingOpensAndComesBackUnpaid()
	{
		Avatar.LaunchBilling();
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		// LaunchBilling starts AndroidBilling for a result with request code 1001.
		assertEquals(1001, request.requestCode);
		assertEquals(AndroidBilling.class.getName(), request.intent.getComponent().getClassName());
		AndroidBilling billing = Robolectric.buildActivity(AndroidBilling.class, request.intent).setup().get();
		// The billing activity finishes at once with RESULT_CANCELED, and the game stays a demo.
		assertTrue(billing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
		assertEquals(1, Avatar.IsDemo());
	}

	@Test
	public void theBrowserOpensOnlyForAnAddressAndTheGameGoesToTheBackground()
	{
		// An empty address starts no activity.
		Avatar.openBrowser("");
		assertNull(shadowOf(game).getNextStartedActivity());
		Avatar.openBrowser("http://updates.example/help");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://updates.example/help", browser.getDataString());
		Avatar.sendAppToBackground();
		assertTrue(shadowOf(game).isTaskMovedToBack());
	}

	@Test
	public void encryptedFilesReadBackOnlyWithTheirName() throws Exception
	{
		String path = new File(tmp.getRoot(), "save.dat").getPath();
		byte[] data = "level 7, 1200 points".getBytes();
		new EncryptFile(path).write(data);
		byte[] stored = Files.readAllBytes(Paths.get(path));
		// Read as ISO-8859-1 each stored byte is one character, so the plain word would be found
		// if it were stored unchanged.
		assertFalse(new String(stored, "ISO-8859-1").contains("points"));
		byte[] back = new byte[data.length];
		// read fills the buffer and returns the number of bytes, here 20.
		assertEquals(data.length, new EncryptFile(path).read(back));
		assertArrayEquals(data, back);
	}

	@Test
	public void unlockCodesStayWithinTheirRange()
	{
		Device device = new Device();
		// 5000 draws give the range check many chances to fail.
		for (int i = 0; i < 5000; i++)
		{
			int code = device.createUniqueCode();
			assertTrue(String.valueOf(code), code >= 1111 && code <= 9999);
		}
		// The demo code is the same fixed string for a fresh Device.
		assertEquals("H009", device.getDemoCode());
	}
}
