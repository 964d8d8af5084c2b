package com.solsatra.android.GAND.GloftAVHP.Billing;

/**
 * Stand-in for the billing service's unlock profile, which is not part of this project.
 */
public class UnlockProfile
{
	private String mBillingType;

	public void setBilling_type(String billingType)
	{
		mBillingType = billingType;
	}
}
