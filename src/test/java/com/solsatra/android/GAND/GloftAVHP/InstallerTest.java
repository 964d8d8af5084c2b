/*
 * Drives the game's installer activity under Robolectric along each path a user can take. setUp
 * points Host at a temporary device folder and starts the data server. Each test then leaves
 * chosen data files missing, launches the installer, and answers its screens with Host.answer or
 * waits with Host.waitState; tearDown closes the installer. Results are read from GameInstaller's
 * static fields such as mState, mTitleString and the download counters. assertDownloaded checks
 * every fetched file byte for byte against DataServer.content, and assertGameStarted checks
 * whether finishing led to the game activity.
 */
package com.solsatra.android.GAND.GloftAVHP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The installer, driven as its user drives it, against the data server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest
{
	// data/gui, data/intro/.nomedia and data/soundraw/raw_000.ogg: small files after two big ones
	static final List<Integer> MISSING = Arrays.asList(3, 5, 9);

	/**
	 * JUnit creates this folder before setUp and deletes it after each test, so data files written
	 * by one test are not there for the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		// Expected titles are English strings, so the default locale is reset to US before every
		// test; the French test changes it after this runs.
		Locale.setDefault(Locale.US);
		// Airplane mode starts off, so launches reach the download question unless a test turns it
		// on.
		ShadowSettings.setAirplaneMode(false);
		Host.device(new File(tmp.getRoot(), "Avatar"));
		Host.startServer();
	}

	@After
	public void tearDown()
	{
		// Runs whether the test passed or failed, so one test's installer does not stay open into
		// the next.
		Host.closeInstaller();
	}

	/**
	 * Resource string in the current default locale, used as the expected title.
	 */
	static String text(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static WifiManager wifiManager()
	{
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Counts the broadcast receivers registered on the application: the Wi-Fi waiting test expects
	 * 1 while the installer waits in the background and 0 once that wait ends.
	 */
	static int receivers()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
	}

	/**
	 * Writes every data file except the listed indexes, then starts the installer, which finds
	 * those files missing.
	 */
	static void launch(List<Integer> missing) throws Exception
	{
		Host.fillDataFilesBut(missing);
		Host.launchInstaller();
	}

	/**
	 * Common start for most tests: files 3, 5 and 9 are left missing, and the installer has up to
	 * 20 s to reach the download question.
	 */
	static void question() throws Exception
	{
		launch(MISSING);
		assertTrue(Host.waitState(GameInstaller.STATE_DOWNLOAD_FILES_QUESTION, 20000));
	}

	/**
	 * Waits up to 30 s for success, then rebuilds each missing file's expected bytes with
	 * DataServer.content from offset 0 at its listed size and compares them with the file written
	 * under DATA_PATH; the file name is the failure message.
	 */
	static void assertDownloaded() throws Exception
	{
		assertTrue(Host.waitState(GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL, 30000));
		assertEquals(text(R.string.DOWNLOADING_DOWNLOAD_SUCCES), GameInstaller.mTitleString);
		GameInstaller g = Host.lists();
		for (int i : MISSING)
		{
			byte[] expected = new byte[g.mResourcesFilesSize[i]];
			DataServer.content(i, 0, expected, expected.length);
			assertArrayEquals(g.mResourcesFiles[i], expected, Files.readAllBytes(new File(GameInstaller.DATA_PATH + g.mResourcesFiles[i]).toPath()));
		}
	}

	/**
	 * Pumps until the activity is finishing, then reads the next started intent: the game counts
	 * as started only if that intent targets GAME_ACTIVITY, and a null intent counts as not
	 * started.
	 */
	static void assertGameStarted(boolean started)
	{
		assertTrue(Host.pump(() -> Host.installer.get().isFinishing(), 20000));
		Intent next = Host.started();
		assertEquals(started, next != null && GameInstaller.GAME_ACTIVITY.equals(next.getComponent().getClassName()));
	}

	@Test
	public void startsWithTheDownloadQuestionInTheDeviceLanguage() throws Exception
	{
		// Set after setUp has chosen US, so the question appears in French.
		Locale.setDefault(Locale.FRANCE);
		question();
		assertEquals("Le jeu doit télécharger des données supplémentaires. Les télécharger maintenant ?", GameInstaller.mTitleString);
	}

	@Test
	public void languageFollowsTheLocaleWithEnglishAsFallback()
	{
		// getLanguage takes three-letter language and country codes. Portuguese splits by country:
		// Brazil gives BR, Portugal gives PT, and Angola falls back to EN. French needs no
		// country, and Japanese and Korean fall back to EN as well.
		GameInstaller g = Host.lists();
		assertEquals(GameInstaller.LANG_BR, g.getLanguage("por", "BRA"));
		assertEquals(GameInstaller.LANG_PT, g.getLanguage("por", "PRT"));
		assertEquals(GameInstaller.LANG_EN, g.getLanguage("por", "AGO"));
		assertEquals(GameInstaller.LANG_FR, g.getLanguage("fre", ""));
		assertEquals(GameInstaller.LANG_SP, g.getLanguage("spa", "ESP"));
		assertEquals(GameInstaller.LANG_EN, g.getLanguage("jpn", "JPN"));
		assertEquals(GameInstaller.LANG_EN, g.getLanguage("kor", "KOR"));
	}

	/** Each screen of InstallerView, once its art is loaded as the installer loads it. */
	@Test
	public void everyScreenDraws() throws Exception
	{
		Avatar.m_sInstance = null;
		// Built only as far as onCreate, which sets the GameInstaller.mView used below.
		Host.installer = Robolectric.buildActivity(GameInstaller.class).create();
		InstallerView view = GameInstaller.mView;
		// Laid out at 800 by 480 so that drawing has a size.
		view.layout(0, 0, 800, 480);
		view.loadSolsatraLogo();
		// Loads the menu art for phases 0, 1, 2 and 100; after these loads every sound player must
		// exist.
		for (int phase : new int[] { 0, 1, 2, 100 })
			view.loadMenu(phase);
		for (MediaPlayer sound : InstallerView.m_mediaPlayer)
			assertNotNull(sound);
		// Fills in the text and progress that a download screen draws: 120 of 200 downloaded.
		GameInstaller.mTitleString = text(R.string.DOWNLOAD_FILES);
		GameInstaller.mSubstate = GameInstaller.SUBSTATE_DOWNLOAD_DOWNLOAD_FILE;
		GameInstaller.m_iTotalDownload = 200;
		GameInstaller.m_iDownloaded = 120;
		// Draws each state from 0 to STATE_NO_NEW_VERSION. Drawing STATE_INIT_UPDATE_VERSION loads
		// the update art and moves mState on to STATE_SEND_REQUEST; the loop still carries on,
		// because it sets mState itself on each turn.
		for (int state = 0; state <= GameInstaller.STATE_NO_NEW_VERSION; state++)
		{
			GameInstaller.mState = state;
			Host.draw();
			if (state == GameInstaller.STATE_INIT_UPDATE_VERSION)
				assertEquals("the update screens load their art", GameInstaller.STATE_SEND_REQUEST, GameInstaller.mState);
		}
		// Destroyed here and cleared from Host.installer.
		Host.installer.destroy();
		Host.installer = null;
	}

	@Test
	public void downloadsOverWifiThenATapStartsTheGame() throws Exception
	{
		question();
		// With Wi-Fi up, yes goes straight to downloading, and the title states the download size
		// in KB.
		assertEquals(GameInstaller.STATE_DOWNLOAD_FILES, Host.answer(Host.YES));
		assertEquals("Downloading 26KB of game data over Wi-Fi.", GameInstaller.mTitleString);
		assertDownloaded();
		// After success, the progress counter has reached the total.
		assertEquals(GameInstaller.m_iTotalDownload, GameInstaller.m_iDownloaded);
		// The success screen then takes a plain tap at 400,100 and goes on to the game.
		Host.answer(new int[] { 400, 100 });
		assertGameStarted(true);
	}

	@Test
	public void downloadsOverTheCarrierNetworkAfterConfirming() throws Exception
	{
		// With Wi-Fi off, yes leads to the no-Wi-Fi screen. Choosing the carrier network asks once
		// more, stating the size, before it downloads.
		Host.wifi(false);
		question();
		assertEquals(GameInstaller.STATE_NO_WIFI, Host.answer(Host.YES));
		assertEquals(text(R.string.DOWNLOAD_NO_WIFI), GameInstaller.mTitleString);
		assertEquals(GameInstaller.STATE_CONFIRM_3G, Host.answer(Host.S_3G));
		assertEquals("Downloading 26KB over the carrier network may cost extra. Continue?", GameInstaller.mTitleString);
		assertEquals(GameInstaller.STATE_DOWNLOAD_FILES, Host.answer(Host.YES));
		assertEquals("Downloading 26KB of game data over the carrier network.", GameInstaller.mTitleString);
		assertDownloaded();
	}

	@Test
	public void withoutADataNetworkTheInstallerSaysSo() throws Exception
	{
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network at all, the confirmed carrier choice ends on the no-data screen,
		// and no then closes without starting the game.
		shadowOf(cm).setActiveNetworkInfo(null);
		question();
		Host.answer(Host.YES);
		Host.answer(Host.S_3G);
		assertEquals(GameInstaller.STATE_NO_DATA_CONNECTION_FOUND, Host.answer(Host.YES));
		assertEquals(text(R.string.DOWNLOAD_NO_DATA_NET), GameInstaller.mTitleString);
		Host.answer(Host.NO);
		assertGameStarted(false);
	}

	@Test
	public void switchesWifiOnAndDownloadsOnceItConnects() throws Exception
	{
		// Wi-Fi is both disconnected and disabled. Choosing Wi-Fi must enable it and take a held
		// Wi-Fi lock, and the download starts once Host.wifi(true) connects it.
		Host.wifi(false);
		wifiManager().setWifiEnabled(false);
		question();
		Host.answer(Host.YES);
		assertEquals(GameInstaller.STATE_FIND_WIFI, Host.answer(Host.WIFI));
		assertEquals(text(R.string.DOWNLOAD_WAIT_WIFI), GameInstaller.mTitleString);
		assertTrue(Host.pump(() -> GameInstaller.mWifiLock != null && GameInstaller.mWifiLock.isHeld(), 5000));
		assertTrue(wifiManager().isWifiEnabled());
		Host.wifi(true);
		assertDownloaded();
	}

	@Test
	public void waitsForWifiInTheBackgroundUntilCancelOrAConnection() throws Exception
	{
		// Wi-Fi stays disconnected until the search gives up and asks whether to wait in the
		// background.
		Host.wifi(false);
		question();
		Host.answer(Host.YES);
		Host.answer(Host.WIFI);
		assertTrue(Host.waitState(GameInstaller.STATE_CONFIRM_WATTING_FOR_WIFI, 30000));
		assertEquals(text(R.string.NO_WIFI_DETECTED), GameInstaller.mTitleString);
		// Accepting registers one receiver and moves the task to the back. Cancelling then
		// unregisters it, clears m_bDownloadBackground and returns to the no-Wi-Fi screen.
		assertEquals(GameInstaller.STATE_WATTING_FOR_WIFI, Host.answer(Host.YES));
		assertTrue(Host.pump(() -> receivers() == 1, 5000));
		assertTrue(shadowOf(Host.installer.get()).isTaskMovedToBack());
		assertEquals(GameInstaller.STATE_NO_WIFI, Host.answer(Host.WAIT_CANCEL));
		assertFalse(Host.installer.get().m_bDownloadBackground);
		assertEquals(0, receivers());

		// A second wait, which this time ends with a connection.
		Host.answer(Host.WIFI);
		assertTrue(Host.waitState(GameInstaller.STATE_CONFIRM_WATTING_FOR_WIFI, 30000));
		Host.answer(Host.YES);
		assertTrue(Host.pump(() -> receivers() == 1, 5000));
		// a change before Wi-Fi connects: the search runs on, and the main thread stays free
		long start = System.currentTimeMillis();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper must return within a second, so handling the broadcast does not
		// block the main thread.
		assertTrue(System.currentTimeMillis() - start < 1000);
		// Once Wi-Fi is up, the next broadcast starts the download, and the receiver is
		// unregistered afterwards.
		Host.wifi(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		assertDownloaded();
		assertEquals(0, receivers());
	}

	@Test
	public void noSdCardThenRetryOnceOneIsInserted() throws Exception
	{
		// With storage removed, the launch stops at the error screen, whose text has its $
		// replaced by 1. After storage is mounted, yes returns to the download question.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch(MISSING);
		assertTrue(Host.waitState(GameInstaller.STATE_SOLVE_ERROR, 20000));
		assertEquals(text(R.string.DOWNLOAD_NO_EXTERNAL_STORAGE).replace("$", "1"), GameInstaller.mTitleString);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(GameInstaller.STATE_DOWNLOAD_FILES_QUESTION, Host.answer(Host.YES));
		Host.answer(Host.YES);
		assertDownloaded();
	}

	@Test
	public void tooLittleRoomNamesTheMegabytesNeeded() throws Exception
	{
		// With no free space and files 0 and 1 missing, the error text's $ becomes 32, the
		// megabytes the installer asks for; no then closes without starting the game.
		Host.freeSpace(0);
		launch(Arrays.asList(0, 1));
		assertTrue(Host.waitState(GameInstaller.STATE_SOLVE_ERROR, 20000));
		assertEquals(text(R.string.DOWNLOAD_NO_EXTERNAL_STORAGE).replace("$", "32"), GameInstaller.mTitleString);
		Host.answer(Host.NO);
		assertGameStarted(false);
	}

	@Test
	public void aMissingMasterFileOffersRetry() throws Exception
	{
		// The master file answers 404 until this is cleared, which gives the retry screen; a yes
		// after clearing downloads every file.
		Host.server.setMasterMissing(true);
		question();
		Host.answer(Host.YES);
		assertTrue(Host.waitState(GameInstaller.STATE_ERROR, 10000));
		assertEquals(text(R.string.DOWNLOADING_ERROR_RETRY), GameInstaller.mTitleString);
		Host.server.setMasterMissing(false);
		Host.answer(Host.YES);
		assertDownloaded();
	}

	@Test
	public void aServerLostMidDownloadOffersRetryOrCancel() throws Exception
	{
		// Only file 0 is missing, so the download is still under way when the server is stopped
		// after the first bytes arrive.
		launch(Arrays.asList(0));
		assertTrue(Host.waitState(GameInstaller.STATE_DOWNLOAD_FILES_QUESTION, 20000));
		Host.answer(Host.YES);
		assertTrue(Host.pump(() -> GameInstaller.m_iDownloaded > 0, 10000));
		Host.stopServer();
		assertTrue(Host.waitState(GameInstaller.STATE_ERROR, 20000));
		assertEquals(text(R.string.DOWNLOAD_NO_NETWORK), GameInstaller.mTitleString);
		Host.answer(Host.NO);
		assertGameStarted(false);
	}

	@Test
	public void airplaneModeMustBeTurnedOff() throws Exception
	{
		// With airplane mode on, no leads to the quit question, and no to that returns to the
		// airplane screen. Once the mode is off, yes downloads without asking the download
		// question again.
		ShadowSettings.setAirplaneMode(true);
		launch(MISSING);
		assertTrue(Host.waitState(GameInstaller.STATE_AIRPLANE_MODE_ENABLE, 20000));
		assertEquals(text(R.string.AIRPLANE_MODE_ENABLE), GameInstaller.mTitleString);
		assertEquals(GameInstaller.STATE_EXIT_QUESTION, Host.answer(Host.NO));
		assertEquals(GameInstaller.STATE_AIRPLANE_MODE_ENABLE, Host.answer(Host.NO));
		ShadowSettings.setAirplaneMode(false);
		assertEquals(GameInstaller.STATE_DOWNLOAD_FILES, Host.answer(Host.YES));
		assertDownloaded();
	}

	@Test
	public void decliningAsksWhetherToQuit() throws Exception
	{
		question();
		// No to the download question asks whether to quit, and no to quitting returns to the
		// question. A second no, then yes, quits without starting the game.
		assertEquals(GameInstaller.STATE_EXIT_QUESTION, Host.answer(Host.NO));
		assertEquals(text(R.string.CLOSE_APPLICATION), GameInstaller.mTitleString);
		assertEquals(GameInstaller.STATE_DOWNLOAD_FILES_QUESTION, Host.answer(Host.NO));
		Host.answer(Host.NO);
		Host.answer(Host.YES);
		assertGameStarted(false);
	}

	@Test
	public void completeDataStartsTheGameStraightAway() throws Exception
	{
		// With nothing missing, the game starts without any download, and no title is ever set.
		launch(Arrays.asList());
		assertGameStarted(true);
		assertEquals(0, GameInstaller.m_iTotalDownload);
		assertNull(GameInstaller.mTitleString);
	}
}
