package com.solsatra.android.GAND.GloftAVHP.Billing;

import android.content.Context;

/**
 * Stand-in for the billing service's helpers, which are not part of this project: it keeps the
 * context that the game hands it.
 */
public class SUtils
{
	private static Context mContext;

	public static void setContext(Context context)
	{
		mContext = context;
	}
}
