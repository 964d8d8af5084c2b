/*
 * Runs the installer's update check under Robolectric with every data file present, against the
 * update answer of DataServer. setUp writes a date into data/InsTime that makes the check due.
 * Each test sets what the server offers, or stops it, launches the installer, waits for the
 * resulting state, then taps Host's update buttons and expects the game to start. Two tests call
 * GameInstaller's static date check and answer parsers directly.
 */
package com.solsatra.android.GAND.GloftAVHP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * The weekly update check, with all the game's data present, against the update server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		Host.device(new File(tmp.getRoot(), "Avatar"));
		Host.startServer();
		Host.fillDataFilesBut(Arrays.asList());
		// This date makes CheckDayToUpdateNewVertion report that a check is due, as the first call
		// in the date-file test shows.
		GameInstaller.WriteFile(GameInstaller.DATA_PATH + "data/InsTime", "16/11/2020");
	}

	@After
	public void tearDown()
	{
		Host.closeInstaller();
	}

	/**
	 * Raw resource as text in the platform's default charset; serialkey and infoversion are
	 * compared with what the server receives and sends.
	 */
	static String raw(int id)
	{
		return new String(GLResLoader.getRawResource(id, RuntimeEnvironment.getApplication()));
	}

	static void check(int state)
	{
		Host.launchInstaller();
		assertTrue(Host.waitState(state, 30000));
	}

	@Test
	public void aNewerVersionOffersItsDownloadPage()
	{
		Host.server.setNewVersion("1.0.1");
		check(GameInstaller.STATE_CONFIRM_UPDATE_VERSION);
		// The request's query is key= followed by the bundled serial key.
		assertEquals("key=" + raw(R.raw.serialkey), Host.server.getLastKey());
		assertEquals(InstallerTest.text(R.string.STATE_CONFIRM_UPDATE), GameInstaller.mTitleString);
		// Yes opens the server's download address in a viewer, and no then goes on to the game.
		Host.tap(Host.UPDATE_YES);
		Intent browser = Host.waitStarted(5000);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(DataServer.DOWNLOAD_PAGE, browser.getDataString());
		Host.tap(Host.UPDATE_NO);
		InstallerTest.assertGameStarted(true);
	}

	@Test
	public void theSameVersionIsNoNewVersion()
	{
		// Offering the very version bundled in infoversion counts as no new version.
		Host.server.setNewVersion(raw(R.raw.infoversion));
		check(GameInstaller.STATE_NO_NEW_VERSION);
		assertEquals(InstallerTest.text(R.string.STATE_NO_NEW_VERSION), GameInstaller.mTitleString);
		Host.tap(Host.UPDATE_OK);
		InstallerTest.assertGameStarted(true);
	}

	@Test
	public void anUnreachableServerOffersRetryOrCancel() throws Exception
	{
		Host.stopServer();
		check(GameInstaller.STATE_TRY_UPDATE_VERSION);
		assertEquals(InstallerTest.text(R.string.STATE_CONNECT_FAIL), GameInstaller.mTitleString);
		Host.tap(Host.UPDATE_NO);
		InstallerTest.assertGameStarted(true);
	}

	@Test
	public void retryAsksAgainAndNoLiveReleaseIsNoNewVersion() throws Exception
	{
		Host.stopServer();
		check(GameInstaller.STATE_TRY_UPDATE_VERSION);
		// The server is back before the retry. With no version set it answers with no live
		// release, which ends on the no-new-version screen.
		Host.startServer();
		Host.tap(Host.UPDATE_YES);
		assertTrue(Host.waitState(GameInstaller.STATE_NO_NEW_VERSION, 10000));
		assertEquals("key=" + raw(R.raw.serialkey), Host.server.getLastKey());
	}

	@Test
	public void theDateFileDecidesWhetherToCheck() throws Exception
	{
		// The file written in setUp makes this first call true.
		assertTrue(GameInstaller.CheckDayToUpdateNewVertion());
		// the check rewrote the date file with today's date
		assertFalse(GameInstaller.CheckDayToUpdateNewVertion());
		new File(GameInstaller.DATA_PATH + "data/InsTime").delete();
		// With no file, the call answers false and writes a new file.
		assertFalse(GameInstaller.CheckDayToUpdateNewVertion());
		assertTrue(new File(GameInstaller.DATA_PATH + "data/InsTime").exists());

		// Because the file was just written, a launch skips the check: the game starts, and the
		// server never receives a key.
		Host.launchInstaller();
		InstallerTest.assertGameStarted(true);
		assertNull(Host.server.getLastKey());
	}

	@Test
	public void theServerAnswerGivesVersionAndAddress()
	{
		String answer = "VERSION_AVAILABLE: 1.2.3 DOWNLOAD_URL: http://updates.example/get";
		// The version is read after VERSION_AVAILABLE: and the address after DOWNLOAD_URL:. An
		// answer with neither gives 3.1.4 and an empty address.
		assertEquals("1.2.3", GameInstaller.GetCurrentVersion(answer));
		assertEquals("http://updates.example/get", GameInstaller.GetUrl(answer));
		assertEquals("3.1.4", GameInstaller.GetCurrentVersion("Error: something else"));
		assertEquals("", GameInstaller.GetUrl("Error: something else"));
	}
}
