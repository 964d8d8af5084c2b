/*
 * Reads the raw bytes of game data files for callers that pass either asset-style paths or
 * resource ids. A path is first mapped to a drawable resource named res_ plus its lowercased base
 * name in the app package. If such a resource exists its raw stream is read, and otherwise the
 * file is opened from the assets. init() must run after DemoRenderer.mContext is set, because it
 * caches the Resources and AssetManager that the path lookups use. Every method stores its stream
 * in the one static field mIS, so one call must finish before the next starts.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

class GLResLoader
{
	static Resources mRes;
    static AssetManager mAssets;
    /**
     * Each loader method sets this stream, reads from it, closes it and sets it back to null.
     */
    static InputStream mIS;
    static final int RES_LOAD_SLEEP_TIME = 20;
	
	private native static void nativeInit(int val);

	static void init() 
    {
    	nativeInit(0);   	
    	
    	// DemoRenderer.mContext must be set before this point, or these calls throw.
    	GLResLoader.mRes = DemoRenderer.mContext.getResources();
    	GLResLoader.mAssets = DemoRenderer.mContext.getAssets();
    	GLResLoader.mIS = null;
    }

	/**
	 * Reads until len bytes are in data or the stream ends: one read() may hand over fewer.
	 */
	private static void readFully(InputStream is, byte[] data, int len) throws IOException
	{
		int done = 0, n;
		// At end of stream read returns -1, so the loop ends and the rest of data keeps its zero
		// bytes.
		while (done < len && (n = is.read(data, done, len - done)) > 0)
			done += n;
	}

	/**
	 * Returns the size reported by available(), the same figure getResourceFull uses for its
	 * buffer, or 0 when neither source opens.
	 */
	private static int getResourceLength(String name)
	{
		
		// Strips a leading "./" or ".//" so the name is relative to the assets root.
		if (name.startsWith(".//"))
			name = name.substring(3);
		else if (name.startsWith("./"))
			name = name.substring(2);

		name = name.trim();
		

		// check if file name has extension
		String nameOnly = name.substring(name.lastIndexOf('/') + 1).toLowerCase();
		// Everything from the first dot on is dropped, so "Map.Tile.bin" gives "map".
		int pos = nameOnly.indexOf('.');
		if (pos != -1)
			nameOnly = nameOnly.substring(0, pos);



		String nameAddress = name.substring(0, name.lastIndexOf('/') + 1);
		// Example: "./data/Foo.bin" gives name "data/Foo.bin", nameAddress "data/" and
		// protectedRes "data/res_foo"; a name without a slash gives an empty nameAddress.
		String protectedRes = nameAddress + "res_" + nameOnly;
		// getIdentifier returns 0 when no such drawable exists, which sends the lookup to the
		// assets.
		int ID = mRes.getIdentifier(protectedRes, "drawable", DemoRenderer.mContext.getPackageName());

		GLResLoader.mIS = null;

		// try protected resource first
		if (ID != 0)
		{
			try
			{
				GLResLoader.mIS = mRes.openRawResource(ID);

				if (GLResLoader.mIS != null)
				{
					int nLen = GLResLoader.mIS.available();

					GLResLoader.mIS.close();
					GLResLoader.mIS = null;
					return nLen;
				}
			}
			catch (Exception e) 
			{
				// A failure on the resource path returns 0 at once, without trying the assets.
				return 0;
			}
		}

		// try normal assets, when resource id has not been found or was not available
		try
		{
			GLResLoader.mIS = mAssets.open(name, AssetManager.ACCESS_STREAMING);

			int nLen = GLResLoader.mIS.available();

			GLResLoader.mIS.close();
			GLResLoader.mIS = null;
			return nLen;
		}
		catch (Exception e)
		{
		}
		return 0;
	}
 
	public static byte[] getResourceFull(String name)
	{
		byte data[] = null;
		
		if (name.startsWith(".//"))
			name = name.substring(3);
		else if (name.startsWith("./"))
			name = name.substring(2);
		name = name.trim();
		

		// check if file name has extension
		String nameOnly = name.substring(name.lastIndexOf('/') + 1).toLowerCase();
		int pos = nameOnly.indexOf('.');
		if (pos != -1)
			nameOnly = nameOnly.substring(0, pos);



		String nameAddress = name.substring(0, name.lastIndexOf('/') + 1);
		String protectedRes = nameAddress + "res_" + nameOnly;
		int ID = mRes.getIdentifier(protectedRes, "drawable", DemoRenderer.mContext.getPackageName());

		GLResLoader.mIS = null;

		// try protected resource first
		if (ID != 0)
		{
			try
			{
				GLResLoader.mIS = mRes.openRawResource(ID);

				if (GLResLoader.mIS != null)
				{
					int nLen = GLResLoader.mIS.available();
					data = new byte[nLen];

					readFully(GLResLoader.mIS, data, nLen);
					GLResLoader.mIS.close();

					GLResLoader.mIS = null;

					return data;
				}
			}
			catch (Exception e)
			{
				// As in getResourceLength, a resource that fails to open returns null without the
				// asset fallback.
				return null;
			}
		}

		// try normal assets, when resource id has not been found or was not available
		try
		{
			GLResLoader.mIS = mAssets.open(name, AssetManager.ACCESS_RANDOM);

			// The buffer is sized from available(), so one readFully call fills the whole file.
			int nLen = GLResLoader.mIS.available();
			data = new byte[nLen];

			readFully(GLResLoader.mIS, data, nLen);
			GLResLoader.mIS.close();

			GLResLoader.mIS = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}

	/**
	 * Reads a raw resource by id through the cached Resources and returns null on any failure, an
	 * unknown id included.
	 */
	public static byte[] getResourceFull(int ID)
	{
		byte data[] = null;

		// Data buffer for reading bytes
		try
		{
			GLResLoader.mIS = mRes.openRawResource(ID);

			int nLen = GLResLoader.mIS.available();
			data = new byte[nLen];

			readFully(GLResLoader.mIS, data, nLen);
			GLResLoader.mIS.close();

			GLResLoader.mIS = null;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}
	
	/**
	 * Uses act's Resources rather than mRes, so it works even before init() has run.
	 */
	public static byte[] getRawResource(int ID,Context act)
	{
		byte data[] = null;

		try
		{
			GLResLoader.mIS = act.getResources().openRawResource(ID);
			int nLen = GLResLoader.mIS .available();
			data = new byte[nLen];
			readFully(GLResLoader.mIS, data, nLen);
			GLResLoader.mIS.close();
			GLResLoader.mIS= null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	/**
	 * Returns loadSize bytes starting at offset from the mapped resource or asset, or null on
	 * failure; bytes past the end of the file stay zero.
	 */
	private static byte[] getResourceBytes(String name, int offset, int loadSize)
	{
		byte data[] = null;

		if (name.startsWith(".//"))
			name = name.substring(3);
		else if (name.startsWith("./"))
			name = name.substring(2);
		name = name.trim();
		

		// check if file name has extension
		String nameOnly = name.substring(name.lastIndexOf('/') + 1).toLowerCase();
		int pos = nameOnly.indexOf('.');
		if (pos != -1)
			nameOnly = nameOnly.substring(0, pos);



		String nameAddress = name.substring(0, name.lastIndexOf('/') + 1);
		String protectedRes = nameAddress + "res_" + nameOnly;
		int ID = mRes.getIdentifier(protectedRes, "drawable", DemoRenderer.mContext.getPackageName());

		GLResLoader.mIS = null;

		// try protected resource first
		if (ID != 0)
		{
			try
			{
				GLResLoader.mIS = mRes.openRawResource(ID);

				if (GLResLoader.mIS != null)
				{
					data = new byte[loadSize];

					// skip() may move less than asked, so it repeats until offset reaches 0 or
					// skip returns 0: offset 100 with skips of 64 and then 36 ends at 0.
					for (long n; offset > 0 && (n = GLResLoader.mIS.skip(offset)) > 0;)
						offset -= n;
					readFully(GLResLoader.mIS, data, loadSize);
					GLResLoader.mIS.close();

					GLResLoader.mIS = null;

					return data;
				}
			}
			catch (Exception e)
			{
				return null;
			}
		}

		// try normal assets, when resource id has not been found or was not available
		try
		{
			GLResLoader.mIS = mAssets.open(name, AssetManager.ACCESS_RANDOM);

			data = new byte[loadSize];

			for (long n; offset > 0 && (n = GLResLoader.mIS.skip(offset)) > 0;)
				offset -= n;

			readFully(GLResLoader.mIS, data, loadSize);
			GLResLoader.mIS.close();

			GLResLoader.mIS = null;
		}
		catch (Exception e)
		{
			data = null;
		}
		return data;
	}
	/**
	 * Returns null, after printing the exception, when the id does not name a string resource.
	 */
	public static String getString(int ID, Context act)
	{
		String str = null;		
		try
		{	
			str=act.getResources().getString(ID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		return str;
	}
}
