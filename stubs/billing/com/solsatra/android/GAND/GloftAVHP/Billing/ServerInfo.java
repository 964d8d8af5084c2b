package com.solsatra.android.GAND.GloftAVHP.Billing;

import android.content.Context;

/**
 * Stand-in for the billing service's profile server, which is not part of this project: there is
 * no billing server to ask, so only the offline profile, with plain menu texts, is had.
 */
public class ServerInfo
{
	private UnlockProfile mUnlockProfile;
	private String[] mMenuTexts;

	public boolean getUpdateProfileInfo()
	{
		return false;
	}

	public void getOfflineProfilesInfo(Context context)
	{
		mUnlockProfile = new UnlockProfile();
		mMenuTexts = new String[] { "Unlock the full game", "Buy the full game", "Keep playing the demo" };
	}

	public UnlockProfile getUnlockProfile()
	{
		return mUnlockProfile;
	}

	public boolean suportDoubleOption()
	{
		return mMenuTexts != null;
	}

	public String getMenuGamePriceFmt()
	{
		return mMenuTexts[0];
	}

	public String getMenuDoubleOptionString()
	{
		return mMenuTexts[1];
	}

	public String getMenuDoubleOptionString_2()
	{
		return mMenuTexts[2];
	}
}
