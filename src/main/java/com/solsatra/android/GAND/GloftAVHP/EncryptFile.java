package com.solsatra.android.GAND.GloftAVHP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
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
	
	
	/**
	 * A 128-bit key made from the seed. A seeded SHA1PRNG gives a new key on each run on current
	 * platforms, so the key is the start of the seed's SHA-256 digest.
	 */
	private byte[] getRawKey(byte[] seed) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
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
	    	
    	try {
    		mOut.write(data);
    		mOut.flush();
    	} finally {
    		mOut.close();
    	}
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
	    	
    	try {
    		mOut.write(data,off,len);
    		mOut.flush();
    	} finally {
    		mOut.close();
    	}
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
	    
	    int res;
	    try {
	    	res = mIn.read(b,off,len);
	    	// a cipher stream hands over a block at a time: read on until len bytes or the end
	    	for (int n; res >= 0 && res < len && (n = mIn.read(b, off + res, len - res)) > 0;)
	    		res += n;
	    } finally {
	    	mIn.close();
	    }
	    
	    return res;
    }
	
	
	/**
	 * Read, decrypt and return the number of read data
	 */
	public int read(byte[] b) throws FileNotFoundException, IOException
    {
		return read(b, 0, b.length);
    }

}
