package com.solsatra.android.GAND.GloftAVHP.Billing;

import android.content.Context;

/**
 * Stand-in for the billing service's licence check, which is not part of this project. It
 * answers unpaid: the game is a demo and does not validate, unless a test calls setPaid.
 */
public class LicenseManagement
{
	private static Context mContext;
	private static boolean mPaid = false;

	public static void setContext(Context context)
	{
		mContext = context;
	}

	/** For tests only: what the billing service would answer after a purchase. */
	public static void setPaid(boolean paid)
	{
		mPaid = paid;
	}

	public static boolean isDemo()
	{
		return !mPaid;
	}

	public boolean ValidateGame()
	{
		return mPaid;
	}
}
