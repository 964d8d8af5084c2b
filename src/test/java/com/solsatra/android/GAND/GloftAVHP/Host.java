package com.solsatra.android.GAND.GloftAVHP;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the start commands: the device (SD card, network), the
 * display (laying out and drawing the view), the user's touches and the GL host.
 */
class Host
{
	// button centres on the 800x480 screen, as InstallerView draws them
	static final int[] YES = { 275, 405 }, NO = { 545, 405 };
	static final int[] WIFI = { 205, 405 }, S_3G = { 405, 405 }, CANCEL = { 605, 405 };
	static final int[] WAIT_CANCEL = { 405, 405 };
	static final int[] UPDATE_YES = { 270, 355 }, UPDATE_NO = { 530, 355 }, UPDATE_OK = { 400, 355 };

	static final File ENGINE_LOG = new File(System.getenv("AVATAR_ENGINE_LOG"));
	static final int PORT = Integer.getInteger("stub.port");

	static DataServer server;
	static ActivityController<GameInstaller> installer;
	static ActivityController<Avatar> game;

	/** An SD card with room and Wi-Fi up; the game's data folder is dataPath. */
	static void device(File dataPath) throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		freeSpace(4L << 30);
		wifi(true);
		media();
		dataPath.mkdirs();
		GameInstaller.DATA_PATH = dataPath.getPath() + "/";
	}

	/** Every media file opens as an hour-long track. */
	static void media()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	static void freeSpace(long bytes)
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes >> 12) + 1, (int) (bytes >> 12), (int) (bytes >> 12));
	}

	/** Wi-Fi as the active network, or the carrier's mobile network. */
	static void wifi(boolean up)
	{
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				up ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The installer's lists of data files and their sizes. */
	static GameInstaller lists()
	{
		return installer != null ? installer.get() : new GameInstaller();
	}

	static void startServer() throws Exception
	{
		server = new DataServer(PORT, lists().mResourcesFilesSize);
	}

	/** The data and update servers go down. */
	static void stopServer()
	{
		if (server != null)
			server.stop();
		server = null;
	}

	/** All data files but the missing ones, at their sizes (sparse: their content is not read). */
	static void fillDataFilesBut(List<Integer> missing) throws Exception
	{
		GameInstaller g = lists();
		for (int i = 0; i < g.mResourcesFiles.length; i++)
		{
			if (missing.contains(i))
				continue;
			File f = new File(GameInstaller.DATA_PATH + g.mResourcesFiles[i]);
			f.getParentFile().mkdirs();
			try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(f, "rw")) { r.setLength(g.mResourcesFilesSize[i]); }
		}
	}

	/** Launches the launcher activity as a new process would, with no update check pending. */
	static GameInstaller launchInstaller()
	{
		Avatar.m_sInstance = null;
		GameInstaller.checkUpdate = false;
		GameInstaller.wifiStep = 0;
		GameInstaller.netLookupRetry = 0;
		GameInstaller.mWifiLock = null;
		GameInstaller.currentNetUsed = -1;
		GameInstaller.out = null;
		GameInstaller.cleanTouch();
		GameInstaller.mTitleString = null;
		installer = Robolectric.buildActivity(GameInstaller.class).setup();
		return installer.get();
	}

	/** Runs the main looper and draws the view, as the display does, until done or the time is up. */
	static boolean pump(BooleanSupplier done, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			draw();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	static boolean waitState(int state, long millis)
	{
		return pump(() -> GameInstaller.mState == state, millis);
	}

	static Bitmap draw()
	{
		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		InstallerView view = GameInstaller.mView;
		if (view != null)
			view.draw(new Canvas(screen));
		return screen;
	}

	static void touch(int action, int[] at)
	{
		long now = SystemClock.uptimeMillis();
		installer.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
	}

	static void tap(int[] button)
	{
		touch(MotionEvent.ACTION_DOWN, button);
		touch(MotionEvent.ACTION_UP, button);
	}

	/** Taps a button and waits until the screen changes; a tap that the installer missed is repeated. */
	static int answer(int[] button)
	{
		int state = GameInstaller.mState;
		for (int i = 0; i < 10 && GameInstaller.mState == state; i++)
		{
			tap(button);
			pump(() -> GameInstaller.mState != state, 1000);
		}
		return GameInstaller.mState;
	}

	/** The intent of the next activity that the installer started, or null. */
	static Intent started()
	{
		return shadowOf(installer.get()).getNextStartedActivity();
	}

	/** Waits for the installer to start an activity, and gives its intent. */
	static Intent waitStarted(long millis)
	{
		Intent[] next = { null };
		pump(() -> (next[0] = started()) != null, millis);
		return next[0];
	}

	/** Ends the installer's thread and the activity, and stops the server. */
	static void closeInstaller()
	{
		if (installer != null)
		{
			GameInstaller g = installer.get();
			pump(() -> {
				GameInstaller.isUpdatingNewVersion = false;
				GameInstaller.launchGame = false;
				GameInstaller.mState = GameInstaller.STATE_FINALIZE;
				return g.isFinishing();
			}, 30000);
			g.removeWifiListener();
			installer.pause().stop().destroy();
			installer = null;
		}
		stopServer();
	}

	/** Starts the game activity as the installer's intent does, gives it focus and calls the renderer as the GL host does. */
	static Avatar startGame() throws Exception
	{
		Files.deleteIfExists(ENGINE_LOG.toPath());
		media();
		Intent intent = new Intent().setClassName(GameInstaller.GAME_PACKAGE, GameInstaller.GAME_ACTIVITY);
		Avatar game = (Host.game = Robolectric.buildActivity(Avatar.class, intent).setup()).get();
		game.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		DemoGLSurfaceView view = (DemoGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		view.mRenderer.onDrawFrame(null);
		return game;
	}

	/** The lines that the engine stand-in received since the last call. */
	static List<String> engine() throws Exception
	{
		List<String> lines = ENGINE_LOG.exists() ? Files.readAllLines(ENGINE_LOG.toPath()) : List.of();
		Files.deleteIfExists(ENGINE_LOG.toPath());
		return lines;
	}
}
