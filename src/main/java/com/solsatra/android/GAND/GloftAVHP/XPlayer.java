package com.solsatra.android.GAND.GloftAVHP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Asks the update server for the newest version. The request runs on a thread of its own;
 * handleRequestNewVersion() tells when its answer (str_response) or its error has come.
 */
public class XPlayer
{
	public static final int ERROR_NONE = 0;
	public static final int ERROR_CONNECTION = 1;

	private static int mLastErrorCode = ERROR_NONE;

	Device mDevice;
	public volatile String str_response;
	private volatile boolean mDone;

	public XPlayer(Device device)
	{
		mDevice = device;
	}

	public static int getLastErrorCode()
	{
		return mLastErrorCode;
	}

	/**
	 * Sends url?key as a GET request.
	 */
	public void sendRequestNewVersion(final String url, final String key)
	{
		mDone = false;
		str_response = null;
		new Thread(new Runnable() {
			public void run() {
				HttpClient client = new HttpClient();
				try {
					InputStream is = client.getInputStream(url + "?" + key);
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					for (int n; (n = is.read(buffer)) != -1;)
						answer.write(buffer, 0, n);
					is.close();
					str_response = answer.toString("UTF-8");
					mLastErrorCode = ERROR_NONE;
				} catch (Exception e) {
					GLDebug.debugMessage(GLDebug.LOG_ERROR, "XPlayer", "request failed: " + e);
					mLastErrorCode = ERROR_CONNECTION;
				} finally {
					client.close();
					mDone = true;
				}
			}
		}).start();
	}

	public boolean handleRequestNewVersion()
	{
		return mDone;
	}
}
