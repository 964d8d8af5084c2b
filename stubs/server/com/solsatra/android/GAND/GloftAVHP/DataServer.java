package com.solsatra.android.GAND.GloftAVHP;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the game's data server and its update server, which are not part of this
 * project, on this machine's loopback address:
 * - UPDATE_PATH answers the update check: "VERSION_AVAILABLE: v DOWNLOAD_URL: address" for the
 *   version set with setNewVersion, else "Error: No live release"; it keeps the key it was sent.
 * - "/" answers a plain request, as the installer's reachability checks make.
 * - any other path is the master file: the zlib stream of the game's data files back to back,
 *   each at its size, made while it is sent. File i holds content(i, ...), so that files differ.
 */
public class DataServer
{
	public static final String UPDATE_PATH = "/partners/android/update_check.php";
	public static final String DOWNLOAD_PAGE = "http://updates.example/download";

	private final HttpServer mServer;
	private final int[] mSizes;
	private volatile boolean mMasterMissing;
	private volatile String mNewVersion;
	private volatile String mLastKey;

	public DataServer(int port, int[] sizes) throws IOException
	{
		mSizes = sizes;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				if (path.equals(UPDATE_PATH))
					answerUpdate(exchange);
				else if (path.equals("/"))
					answer(exchange, 200, "ok");
				else if (mMasterMissing)
					answer(exchange, 404, "no such file");
				else
					sendMaster(exchange);
			} finally {
				exchange.close();
			}
		});
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	/** With true, the master file is not found (404). */
	public void setMasterMissing(boolean missing)
	{
		mMasterMissing = missing;
	}

	/** The version that the update server offers; null: it has none. */
	public void setNewVersion(String version)
	{
		mNewVersion = version;
	}

	public String getLastKey()
	{
		return mLastKey;
	}

	private void answerUpdate(HttpExchange exchange) throws IOException
	{
		mLastKey = exchange.getRequestURI().getQuery();
		String version = mNewVersion;
		answer(exchange, 200, version == null ? "Error: No live release"
				: "VERSION_AVAILABLE: " + version + " DOWNLOAD_URL: " + DOWNLOAD_PAGE);
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException
	{
		byte[] body = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	private void sendMaster(HttpExchange exchange) throws IOException
	{
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = new DeflaterOutputStream(exchange.getResponseBody(), new Deflater(Deflater.BEST_SPEED), 65536);
		byte[] block = new byte[65536];
		for (int i = 0; i < mSizes.length; i++)
		{
			for (int done = 0; done < mSizes[i]; done += block.length)
			{
				int n = Math.min(block.length, mSizes[i] - done);
				content(i, done, block, n);
				out.write(block, 0, n);
			}
		}
		out.close();
	}

	/**
	 * Bytes offset to offset + n of data file i: a pseudo-random sequence seeded by the file's
	 * index.
	 */
	public static void content(int file, long offset, byte[] to, int n)
	{
		for (int k = 0; k < n; k++)
		{
			long x = (file + 1) * 0x9E3779B97F4A7C15L + ((offset + k) >> 3);
			x ^= x >>> 31;
			x *= 0xBF58476D1CE4E5B9L;
			x ^= x >>> 27;
			to[k] = (byte) (x >>> (((offset + k) & 7) * 8));
		}
	}
}
