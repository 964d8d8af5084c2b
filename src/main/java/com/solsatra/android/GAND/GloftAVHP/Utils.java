package com.solsatra.android.GAND.GloftAVHP;

import java.util.HashMap;

/**
 * Named debug timers: endTimer logs the milliseconds since initTimer of the same name.
 */
public class Utils
{
	private static final HashMap<String, Long> mTimers = new HashMap<String, Long>();

	public static synchronized void initTimer(String name)
	{
		mTimers.put(name, System.currentTimeMillis());
	}

	public static synchronized void endTimer(String name)
	{
		Long start = mTimers.remove(name);
		if (start != null)
			GLDebug.debugMessage(GLDebug.LOG_DEBUG, "Utils", name + ": " + (System.currentTimeMillis() - start) + " ms");
	}
}
