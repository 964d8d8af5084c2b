package com.solsatra.android.GAND.GloftAVHP.Billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing service's purchase screen, which is not part of this project: no
 * purchase can be made here, so it finishes at once with RESULT_CANCELED.
 */
public class AndroidBilling extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
