/*
 * Holds fixed values used to format unlock messages, namely a demo code, a format version, an
 * unlock word and a profile type. It also holds network and SIM fields exposed through getters.
 * The constructor creates a Carrier. createUniqueCode draws a random four-digit code.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Random;

public class Device
{
	private Carrier carrier;
	
	private String IMEI = null;
	private String userAgent = null;
	
	private boolean isRoaming;
	

	private String networkOperator = null;
	private String networkOperatorName = null;
	private final String profileType = "4";
		
	private String simOperator = null;
	private String simOperatorName = null;
	private String lineNum = null;
	private String networkCountryIso = null;
	private String simCountryIso = null;
	
	private final String demoCode = "H009";
	private final String SMS_FORMAT_VERSION = "V007";
	private final String SMS_FORMAT_UNLOCK_WORD = "UNLOCK";
	
	private final int MAX_UNLOCK_CODE = 9999;
	private final int MIN_UNLOCK_CODE = 1111;
	
	public static final int SMS_UNLOCK_KEY = 53412;
	
	public Device() {
		InitDeviceValues();
	}
	
	
	private void InitDeviceValues() {
		System.out.println("InitDeviceValues");
		carrier = new Carrier();	
	}
	
	/**
	 * Replaces spaces with "%" and ampersands with "&amp;"; for example, "a b&c" becomes
	 * "a%b&amp;c". A null argument throws NullPointerException.
	 */
	private String ValidateStringforURL(String s)
	{		
		String temp = s;
		
		if(temp.contains(" "))
			temp = temp.replaceAll(" ", "%");
		if(temp.contains("&"))
			temp = temp.replaceAll("&", "&amp;");
		
		return temp;
	}
	
	public String getIMEI()
	{
		return IMEI;
	}
		
	public String getUserAgent()
	{
		return userAgent;
	}
	
	public String getNetworkOperator()
	{
		return networkOperator;
	}
	
	public String getNetworkOperatorName()
	{
		return networkOperatorName;
	}
		
	public String getSimOperator()
	{
    	return simOperator;
    }
	
	public String getSimOperatorName()
	{
    	return simOperatorName;
    }
	
	public String getLineNumber()
	{
     	return lineNum; 
	}
		
	public String getNetworkCountryIso()
	{
    	return networkCountryIso;
    }
	
	public String getSimCountryIso()
	{
    	return simCountryIso;
    }
	
	public String getPhoneModel()
    {
    	return Build.MODEL;
    }

	public String getDevice()
	{
    	return Build.DEVICE;
    }

	public String getDemoCode()
	{
		return demoCode;
	}
	
	public String getFormatUnlockWord()
	{
		return SMS_FORMAT_UNLOCK_WORD;
	}	
	
	public String getFormatVersion()
	{
		return SMS_FORMAT_VERSION;
	}
	
	public boolean getIsRoaming()
	{		
		return  isRoaming;
	}
	
	public Carrier getCarrier()
	{
		return carrier;
	}
	
	public String getProfileType()
	{
		return profileType;
	}
	
	
	/**
	 * Result lies in 1111..9999 inclusive. A draw of 0 gives 1111, and a draw just below 1 gives
	 * 9999.9, which truncates to 9999. A new SecureRandom is built on each call.
	 */
	public int createUniqueCode()
	{
		Random rnd = new SecureRandom();
		double rand = rnd.nextDouble();
		
		// Code in the range MIN_UNLOCK_CODE..MAX_UNLOCK_CODE
		int uniqueCode = (int)((rand * (MAX_UNLOCK_CODE - MIN_UNLOCK_CODE + 1) + MIN_UNLOCK_CODE));
		
		return uniqueCode;
	}

	

}
