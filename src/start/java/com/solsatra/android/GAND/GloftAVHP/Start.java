package com.solsatra.android.GAND.GloftAVHP;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The start commands (README.md). The host is Robolectric: an 800x480 landscape device with a
 * mounted SD card (the folder target/sdcard) with room, Wi-Fi up, and the stand-in servers.
 *
 *   installer: launches the launcher activity and shows each screen that waits for an answer:
 *              its state and title, and the screen as target/installer-N.png. -Dtaps=yes,screen
 *              answers them in turn (yes, no, wifi, 3g, cancel, ok, screen: a tap anywhere).
 *   game:      starts the game activity as the installer does; the engine stand-in prints what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	static final List<Integer> ASKING = Arrays.asList(GameInstaller.STATE_NO_WIFI, GameInstaller.STATE_DOWNLOAD_FILES_QUESTION,
			GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL, GameInstaller.STATE_ERROR, GameInstaller.STATE_EXIT_QUESTION,
			GameInstaller.STATE_SOLVE_ERROR, GameInstaller.STATE_NO_DATA_CONNECTION_FOUND, GameInstaller.STATE_CONFIRM_3G,
			GameInstaller.STATE_CONFIRM_WATTING_FOR_WIFI, GameInstaller.STATE_WATTING_FOR_WIFI, GameInstaller.STATE_ERROR_WIFI_SECURITY,
			GameInstaller.STATE_AIRPLANE_MODE_ENABLE, GameInstaller.STATE_CONFIRM_UPDATE_VERSION, GameInstaller.STATE_TRY_UPDATE_VERSION,
			GameInstaller.STATE_NO_NEW_VERSION);

	@Test
	public void installer() throws Exception
	{
		Host.device(new File("target/sdcard/solsatra/games/Avatar").getAbsoluteFile());
		Host.startServer();
		Host.launchInstaller();
		String[] taps = System.getProperty("taps", "").split(",");
		for (int step = 0; ; step++)
		{
			if (!Host.pump(() -> ASKING.contains(GameInstaller.mState) || Host.installer.get().isFinishing(), 600000))
				break;
			if (Host.installer.get().isFinishing())
			{
				System.out.println("installer finished; started: " + Host.started());
				break;
			}
			File png = new File("target/installer-" + step + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				Host.draw().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("state " + GameInstaller.mState + ": " + GameInstaller.mTitleString + " (" + png + ")");
			if (step >= taps.length || taps[step].isEmpty())
				break;
			Host.answer(button(taps[step]));
		}
		Host.closeInstaller();
	}

	static int[] button(String name)
	{
		boolean update = GameInstaller.mState >= GameInstaller.STATE_CONFIRM_UPDATE_VERSION;
		switch (name)
		{
			case "yes": return update ? Host.UPDATE_YES : Host.YES;
			case "no": return update ? Host.UPDATE_NO : Host.NO;
			case "ok": return Host.UPDATE_OK;
			case "wifi": return Host.WIFI;
			case "3g": return Host.S_3G;
			case "cancel": return GameInstaller.mState == GameInstaller.STATE_WATTING_FOR_WIFI ? Host.WAIT_CANCEL
					: GameInstaller.mState == GameInstaller.STATE_NO_WIFI ? Host.CANCEL : update ? Host.UPDATE_NO : Host.NO;
			default: return new int[] { 400, 240 };
		}
	}

	@Test
	public void game() throws Exception
	{
		Host.startGame();
	}
}
