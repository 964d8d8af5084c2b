/*
 * Holds fixed flags for debugging, test values and proxy use, plus several header strings and a
 * short code.
 */
package com.solsatra.android.GAND.GloftAVHP;

public interface Config {
	
	
	boolean ENABLE_DEBUG = true;
	
	boolean use_test_values = true;
	
	boolean ENABLE_PROXY_CONNECTION = false;
	
	String x_up_subno = null;
	
		
	String x_up_calling_line_id = null;	
	String x_up_uplink = null;		
	String x_nokia_msisdn = null;
	
	String GGC ="SPAW";

}
