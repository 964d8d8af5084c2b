package com.solsatra.android.GAND.GloftAVHP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptFile {
	
	private final String ALGORITHM = "AES";
	
	String mFilename;
	
	File mFile;
	
	SecretKeySpec mKey;
	Cipher mOutCipher, mInCipher;
	
	CipherOutputStream mOut;
	CipherInputStream mIn;

	
	public EncryptFile (String filename)
	{
		
		mFilename = filename;
		
		
	    try {	    	
	    	// The key is derived from the file name
	    	mKey = new SecretKeySpec(getRawKey(filename.getBytes()), ALGORITHM);
	    			    	
	    	mOutCipher = Cipher.getInstance(ALGORITHM);
	    	mOutCipher.init(Cipher.ENCRYPT_MODE, mKey);
	    		    	
	    	mInCipher = Cipher.getInstance(ALGORITHM);
	    	mInCipher.init(Cipher.DECRYPT_MODE, mKey);
	    	
	    	
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	
	private byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }
	
	public void Open()
	{
		mFile = new File(mFilename);
	}
	
	public void close()
	{
		
	}

	
	/**
	 * Write, encrypt and store the whole block of data
	 */
	public void write(byte[] data) throws FileNotFoundException, IOException
	{
		if ( mFile == null)
			Open();
		
    	FileOutputStream os = new FileOutputStream(mFile);
    	
    	mOut = new CipherOutputStream(os, mOutCipher);
	    	
    	mOut.write(data);
    	
    	mOut.flush();
    	mOut.close();	
	}
	
	/**
	 * Write, encrypt and store only a value block from data input
	 */
	public void write(byte[] data, int off, int len) throws FileNotFoundException, IOException
	{
		if ( mFile == null)
			Open();
		
    	FileOutputStream os = new FileOutputStream(mFile);
    	
    	mOut = new CipherOutputStream(os, mOutCipher);
	    	
    	mOut.write(data,off,len);
    	
    	mOut.flush();
    	mOut.close();	
	}
	
	/**
	 * Read, decrypt and return the number of read data
	 */
	public int read(byte[] b, int off, int len) throws FileNotFoundException, IOException
    {
		if ( mFile == null)
			Open();
		
    	FileInputStream is = new FileInputStream(mFile);
	    mIn = new CipherInputStream(is, mInCipher);	
	    
	    int res = mIn.read(b,off,len);
	    
	    mIn.close();
	    
	    return res;
    }
	
	
	/**
	 * Read, decrypt and return the number of read data
	 */
	public int read(byte[] b) throws FileNotFoundException, IOException
    {
		if ( mFile == null)
			Open();
		
    	FileInputStream is = new FileInputStream(mFile);
	    mIn = new CipherInputStream(is, mInCipher);	
	    
	    int res = mIn.read(b);
	    
	    mIn.close();
	    
	    return res;
    }

}
