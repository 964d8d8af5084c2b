/*
 * Runs an installer activity that makes sure the game's data files exist on external storage with
 * the expected sizes, fetches any that are missing, and then starts the game activity. onCreate
 * reads the download location from a raw resource and sets up the view, and onStart starts a
 * worker thread running run(). That thread calls paint() and update() once per frame, and update()
 * advances a state machine held in static fields (mState, mSubstate, mStatus). The state machine
 * moves from language detection and storage checks, through yes/no menus, to getting a Wi-Fi or
 * carrier connection and then downloading. The download reads one deflate-compressed master stream
 * in which the files lie back to back, and cuts it into files a chunk per frame using shared
 * static cursor fields. After installing, a periodic new-version check may run before the game is
 * launched and the installer finishes.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * Activity that is also the Runnable of its own worker thread. All flow state is static, so it
 * outlives a single instance and is shared with the view and the Wi-Fi scan thread.
 */
public class GameInstaller extends Activity implements Runnable{
	/**
	 * Number of code columns in each ISO3Languages row; getLanguage compares the locale language
	 * against every column.
	 */
	public static final int LANG_MAX_NAME =2;
	/**
	 * Number of ISO3Languages rows scanned by getLanguage.
	 */
	public static final int LANG_TOTAL =8;
	
	/**
	 * The LANG_ values index ISO3Languages rows and are the multiplier used in getLangStringIndex.
	 */
	public static final int LANG_EN =0;
	public static final int LANG_FR =1;
	public static final int LANG_DE =2;
	public static final int LANG_SP =3;
	public static final int LANG_IT =4;
	public static final int LANG_JP =5;
	public static final int LANG_BR =6;
	public static final int LANG_PT =7;
	
	/**
	 * Gates all output from DBG and ERR, both to the debug log and to the view's log.
	 */
	private static final boolean DEBUG			=	true;
	/**
	 * run() starts the game activity only when this is set, no error is pending and launchGame is
	 * true.
	 */
	private static final boolean INSTALL_GAME	=	true;
	/**
	 * When set, downloadFile deletes an existing destination file and creates it again before
	 * writing.
	 */
	private static final boolean REMPLACE_FILES	=	true;
	
	private static final boolean COPY_FROM_ASSETS	=	false;
	
	/**
	 * ERROR_NO_SD and ERROR_FILES_NOT_VALID are indexes into errorPresent.
	 */
	public static final int ERROR_NO_SD					= 0;
	public static final int ERROR_FILES_NOT_VALID		= 1;
	
	/**
	 * Target length of one worker-loop frame in milliseconds; run() sleeps for whatever part of it
	 * paint and update left unused.
	 */
	static final int 	FRAME_TIME			= 35;
	public static final int 	REACH_MAX_TIME		= 10000;
	public static final int		DEFAULT_LANG		= LANG_EN;
	/**
	 * Day gap that CheckDayToUpdateNewVertion compares against when deciding whether a version
	 * check is due.
	 */
	public static final int 	DATE_TO_UPDATE_NEW_VERSION = 7; 
	
	/**
	 * Number of failed connection checks that activateWifi allows in steps 3 and 4. Each failure
	 * sleeps RETRY_SLEEP_TIME, so the search gives up on the 11th consecutive failure, after
	 * roughly 11 seconds of sleeping.
	 */
	public static final int  NET_RETRY_MAX		=	10;
	/**
	 * Largest chunk downloadFile copies per call. A 300000-byte file takes chunks of 131072,
	 * 131072 and 37856 bytes, and a fourth call closes it.
	 */
	private static final int BUFFER_SIZE		= 131072;	// 1024*128
	static final int 	RETRY_MAX				= 3;
	static final int	RETRY_SLEEP_TIME 		= 1000;// 1 sec
	/**
	 * Status values are kept in mStatus and returned by Install. STATUS_KEEP_DOWNLOAD means the
	 * current file is only partly written, and the download state simply calls again next frame.
	 */
	static final int	STATUS_NO_ERROR					= 0;
	static final int 	STATUS_NETWORK_UNAVALIABLE		= -1;
	static final int 	STATUS_FILE_NOT_FOUND			= -2;
	static final int	STATUS_NO_EXTERNAL_STORAGE_FOUND = -3;
	static final int	STATUS_KEEP_DOWNLOAD			= -4;
	
	/**
	 * Substates of STATE_DOWNLOAD_FILES, run in this order: create the HTTP client, open the
	 * master stream, then copy files.
	 */
	public static final int SUBSTATE_DOWNLOAD_CREATE_CLIENT	= 0;
	public static final int SUBSTATE_CHECK_MASTER_FILE		= 1;
	public static final int SUBSTATE_DOWNLOAD_DOWNLOAD_FILE = 2;
	
	/**
	 * Launched in run() by class name within this package once installation ends without error.
	 */
	static final String GAME_ACTIVITY = "com.solsatra.android.GAND.GloftAVHP.Avatar";
	static final String GAME_PACKAGE = "com.solsatra.android.GAND.GloftAVHP";
	
	/**
	 * SERVER_URL and SERVER_RESOURCE are filled in onCreate by splitting the datalink resource at
	 * its last '/'. The master stream is fetched from their concatenation, and reachability checks
	 * use SERVER_URL alone or the full address.
	 */
	static String SERVER_URL = "";
	static String SERVER_RESOURCE = "";
	/**
	 * Root under which every mResourcesFiles path is checked and written; makeDir creates the same
	 * chain of folders one level at a time.
	 */
	static String DATA_PATH = "/sdcard/solsatra/games/Avatar/";
	public static String mTitleString;
	static int mStatus = STATUS_NO_ERROR;
	static int retryCount = 0;
	
	/**
	 * mInstallerStarted keeps onStart from starting a second worker thread. mGameStarted ends the
	 * frame loop and, when already true at onCreate, skips creating the view.
	 */
	private static boolean mInstallerStarted	= false;
	private static boolean mGameStarted			= false;
	
	static InstallerView mView;
	
	/**
	 * mClientHTTP and mDIStream are opened by checkMasterFile, read sequentially by downloadFile
	 * across many frames, and closed and nulled by destroyObjects.
	 */
	static HttpClient mClientHTTP;
	public  static DataInputStream  mDIStream;
	public static String mReqRes;
	
	static AssetManager mAssetManager;
	
	/**
	 * Starts at -1, which matches no case in update(), until run() sets the first real state.
	 */
	public static int mState			= -1;
	public static int mSubstate;
	public static int mCurrentLang;
	static Device mDevice;
	static XPlayer mXPlayer;
	
	/**
	 * Values 18 and 19 are unused. STATE_CHECK_EXTERNAL_STORAGE and STATE_CHECK_ERRORS share the
	 * value 11, so they are one state.
	 */
	public static final int STATE_SEARCH_WIFI				= 0;
	public static final int STATE_NO_WIFI					= 1;
	public static final int STATE_VALIDATE_FILES			= 2;
	public static final int STATE_SOLSATRA_LOGO				= 3;
	public static final int STATE_LANGUAGE_SELECTION		= 4;
	public static final int STATE_DOWNLOAD_FILES_QUESTION	= 5;
	public static final int STATE_DOWNLOAD_FILES			= 6;
	public static final int STATE_DOWNLOAD_FILES_SUCCESFUL	= 7;
	public static final int STATE_ERROR						= 8;
	public static final int STATE_EXIT_QUESTION				= 9;
	public static final int STATE_FINALIZE					= 10;
	public static final int STATE_CHECK_EXTERNAL_STORAGE	= 11;
	public static final int STATE_CHECK_ERRORS				= 11;
	public static final int STATE_SOLVE_ERROR				= 12;
	public static final int STATE_FIND_WIFI					= 13;
	public static final int STATE_NO_DATA_CONNECTION_FOUND	= 14;
	public static final int STATE_CONFIRM_3G				= 15;
	public static final int STATE_CONFIRM_WATTING_FOR_WIFI	= 16;
	public static final int STATE_WATTING_FOR_WIFI			= 17;
	public static final int STATE_DEVICE_NOT_SUPPORTED		= 20;
	public static final int STATE_ERROR_WIFI_SECURITY		= 21;
	public static final int STATE_AIRPLANE_MODE_ENABLE		= 22;
	public static final int STATE_INIT_UPDATE_VERSION		= 23;
	public static final int STATE_SEND_REQUEST				= 24;
	public static final int STATE_WAIT_REPONSE				= 25;
	public static final int STATE_RECEIVE_REQUEST			= 26;
	public static final int STATE_CONFIRM_UPDATE_VERSION	= 27;
	public static final int STATE_TRY_UPDATE_VERSION		= 28;
	public static final int STATE_NO_NEW_VERSION			= 29;
	/**
	 * Rows are in LANG_ order. Column 0 is the ISO3 language code. Column 1 holds an alternative
	 * language code, except in the BR and PT rows, where getLanguage compares it with the locale's
	 * ISO3 country instead.
	 */
	final public static String ISO3Languages[][] = {{"eng",""},{"fra","fre"},{"deu","ger"},{"esl","spa"},{"ita",""},{"jpn",""},{"por","BRA"},{"por","PRT"}};
		
	/**
	 * Frame counter passed to mView.loadMenu while the logo state runs; it grows by one each
	 * update until loadMenu reports the logo finished.
	 */
	public int m_nLogoStep;
	public static GameInstaller m_sInstance = null;
	/**
	 * Progress in bytes. validateFiles resets both counters and sets the total to the sum of the
	 * required files' sizes, and downloadFile adds each copied chunk to m_iDownloaded.
	 */
	public static int m_iDownloaded = 0;
	public static int m_iTotalDownload = 0;
	
	/**
	 * mRequiredResources holds the indexes of files to fetch, in ascending order because
	 * validateFiles walks the list in order; downloadFile's offset skipping depends on that order.
	 * mRequiredSize is their total byte size, shown in prompts.
	 */
	Vector<Integer> mRequiredResources;
	int mRequiredSize;

	/**
	 * Each new instance replaces m_sInstance, so it always refers to the latest installer created.
	 */
	public GameInstaller()
	{
		mRequiredResources = new Vector<Integer>();
		mRequiredResources.clear();
		m_nLogoStep = 0;
		currentDownloadFile = 0;
		
		m_sInstance = this;
	}
	
	/**
	 * Index into mResourcesFiles of the file being downloaded; Install sets it and downloadFile
	 * reads it for the size and the stream offset.
	 */
	public static int mReqResIndex;

	/**
	 * Paths relative to DATA_PATH, in the same order as the files appear in the master stream.
	 * Entry i pairs with mResourcesFilesSize[i], so both arrays must be kept aligned and in stream
	 * order.
	 */
	String [] mResourcesFiles = {
		
"data/anims",
"data/clev",
"data/fonts",
"data/gui",
"data/heightmaps",
"data/intro/.nomedia",
"data/intro/logo.mp4",
"data/modelsNew",
"data/soundraw/.nomedia",
"data/soundraw/raw_000.ogg",
"data/soundraw/raw_001.ogg",
"data/soundraw/raw_002.ogg",
"data/soundraw/raw_003.ogg",
"data/soundraw/raw_004.ogg",
"data/soundraw/raw_005.ogg",
"data/soundraw/raw_006.ogg",
"data/soundraw/raw_007.ogg",
"data/soundraw/raw_008.ogg",
"data/soundraw/raw_009.ogg",
"data/soundraw/raw_010.ogg",
"data/soundraw/raw_011.ogg",
"data/soundraw/raw_012.ogg",
"data/soundraw/raw_013.ogg",
"data/soundraw/raw_014.ogg",
"data/soundraw/raw_015.ogg",
"data/soundraw/raw_016.ogg",
"data/soundraw/raw_017.ogg",
"data/soundraw/raw_018.ogg",
"data/soundraw/raw_019.ogg",
"data/soundraw/raw_020.ogg",
"data/soundraw/raw_021.ogg",
"data/soundraw/raw_022.ogg",
"data/soundraw/raw_023.ogg",
"data/soundraw/raw_024.ogg",
"data/soundraw/raw_025.ogg",
"data/soundraw/raw_026.ogg",
"data/soundraw/raw_027.ogg",
"data/soundraw/raw_028.ogg",
"data/soundraw/raw_029.ogg",
"data/soundraw/raw_030.ogg",
"data/soundraw/raw_031.ogg",
"data/soundraw/raw_032.ogg",
"data/soundraw/raw_033.ogg",
"data/soundraw/raw_034.ogg",
"data/soundraw/raw_035.ogg",
"data/soundraw/raw_036.ogg",
"data/soundraw/raw_037.ogg",
"data/soundraw/raw_038.ogg",
"data/soundraw/raw_039.ogg",
"data/soundraw/raw_040.ogg",
"data/soundraw/raw_041.ogg",
"data/soundraw/raw_042.ogg",
"data/soundraw/raw_043.ogg",
"data/soundraw/raw_044.ogg",
"data/soundraw/raw_045.ogg",
"data/soundraw/raw_046.ogg",
"data/soundraw/raw_047.ogg",
"data/soundraw/raw_048.ogg",
"data/soundraw/raw_049.ogg",
"data/soundraw/raw_050.ogg",
"data/soundraw/raw_051.ogg",
"data/soundraw/raw_052.ogg",
"data/soundraw/raw_053.ogg",
"data/soundraw/raw_054.ogg",
"data/soundraw/raw_055.ogg",
"data/soundraw/raw_056.ogg",
"data/soundraw/raw_057.ogg",
"data/soundraw/raw_058.ogg",
"data/soundraw/raw_059.ogg",
"data/soundraw/raw_060.ogg",
"data/soundraw/raw_061.ogg",
"data/soundraw/raw_062.ogg",
"data/soundraw/raw_063.ogg",
"data/soundraw/raw_064.ogg",
"data/soundraw/raw_065.ogg",
"data/soundraw/raw_066.ogg",
"data/soundraw/raw_067.ogg",
"data/soundraw/raw_068.ogg",
"data/soundraw/raw_069.ogg",
"data/soundraw/raw_070.ogg",
"data/soundraw/raw_071.ogg",
"data/soundraw/raw_072.ogg",
"data/soundraw/raw_073.ogg",
"data/soundraw/raw_074.ogg",
"data/soundraw/raw_075.ogg",
"data/soundraw/raw_076.ogg",
"data/soundraw/raw_077.ogg",
"data/soundraw/raw_078.ogg",
"data/soundraw/raw_079.ogg",
"data/soundraw/raw_080.ogg",
"data/soundraw/raw_081.ogg",
"data/soundraw/raw_082.ogg",
"data/soundraw/raw_083.ogg",
"data/soundraw/raw_084.ogg",
"data/soundraw/raw_085.ogg",
"data/soundraw/raw_086.ogg",
"data/soundraw/raw_087.ogg",
"data/soundraw/raw_088.ogg",
"data/soundraw/raw_089.ogg",
"data/soundraw/raw_090.ogg",
"data/soundraw/raw_091.ogg",
"data/soundraw/raw_092.ogg",
"data/soundraw/raw_093.ogg",
"data/soundraw/raw_094.ogg",
"data/soundraw/raw_095.ogg",
"data/soundraw/raw_096.ogg",
"data/soundraw/raw_097.ogg",
"data/soundraw/raw_098.ogg",
"data/soundraw/raw_099.ogg",
"data/soundraw/raw_100.ogg",
"data/soundraw/raw_101.ogg",
"data/soundraw/raw_102.ogg",
"data/soundraw/raw_103.ogg",
"data/soundraw/raw_104.ogg",
"data/soundraw/raw_105.ogg",
"data/soundraw/raw_106.ogg",
"data/soundraw/raw_107.ogg",
"data/soundraw/raw_108.ogg",
"data/soundraw/raw_109.ogg",
"data/soundraw/raw_110.ogg",
"data/soundraw/raw_111.ogg",
"data/soundraw/raw_112.ogg",
"data/soundraw/raw_113.ogg",
"data/soundraw/raw_114.ogg",
"data/soundraw/raw_115.ogg",
"data/soundraw/raw_116.ogg",
"data/soundraw/raw_117.ogg",
"data/soundraw/raw_118.ogg",
"data/soundraw/raw_119.ogg",
"data/soundraw/raw_120.ogg",
"data/soundraw/raw_121.ogg",
"data/soundraw/raw_122.ogg",
"data/soundraw/raw_123.ogg",
"data/soundraw/raw_124.ogg",
"data/soundraw/raw_125.ogg",
"data/soundraw/raw_126.ogg",
"data/soundraw/raw_127.ogg",
"data/soundraw/raw_128.ogg",
"data/soundraw/raw_129.ogg",
"data/soundraw/raw_130.ogg",
"data/soundraw/raw_131.ogg",
"data/soundraw/raw_132.ogg",
"data/soundraw/raw_133.ogg",
"data/soundraw/raw_134.ogg",
"data/soundraw/raw_135.ogg",
"data/soundraw/raw_136.ogg",
"data/soundraw/raw_137.ogg",
"data/soundraw/raw_138.ogg",
"data/soundraw/raw_139.ogg",
"data/soundraw/raw_140.ogg",
"data/soundraw/raw_141.ogg",
"data/soundraw/raw_142.ogg",
"data/soundraw/raw_143.ogg",
"data/soundraw/raw_144.ogg",
"data/soundraw/raw_145.ogg",
"data/soundraw/raw_146.ogg",
"data/soundraw/raw_147.ogg",
"data/soundraw/raw_148.ogg",
"data/soundraw/raw_149.ogg",
"data/soundraw/raw_150.ogg",
"data/soundraw/raw_151.ogg",
"data/soundraw/raw_152.ogg",
"data/soundraw/raw_153.ogg",
"data/soundraw/raw_154.ogg",
"data/soundraw/raw_155.ogg",
"data/soundraw/raw_156.ogg",
"data/soundraw/raw_157.ogg",
"data/soundraw/raw_158.ogg",
"data/soundraw/raw_159.ogg",
"data/soundraw/raw_160.ogg",
"data/soundraw/raw_161.ogg",
"data/soundraw/raw_162.ogg",
"data/soundraw/raw_163.ogg",
"data/soundraw/raw_164.ogg",
"data/soundraw/raw_165.ogg",
"data/soundraw/raw_166.ogg",
"data/soundraw/raw_167.ogg",
"data/soundraw/raw_168.ogg",
"data/soundraw/raw_169.ogg",
"data/soundraw/raw_170.ogg",
"data/soundraw/raw_171.ogg",
"data/soundraw/raw_172.ogg",
"data/soundraw/raw_173.ogg",
"data/soundraw/raw_174.ogg",
"data/soundraw/raw_175.ogg",
"data/soundraw/raw_176.ogg",
"data/soundraw/raw_177.ogg",
"data/soundraw/raw_178.ogg",
"data/soundraw/raw_179.ogg",
"data/soundraw/raw_180.ogg",
"data/soundraw/raw_181.ogg",
"data/soundraw/raw_182.ogg",
"data/soundraw/raw_183.ogg",
"data/soundraw/raw_184.ogg",
"data/soundraw/raw_185.ogg",
"data/soundraw/raw_186.ogg",
"data/soundraw/raw_187.ogg",
"data/soundraw/raw_188.ogg",
"data/soundraw/raw_189.ogg",
"data/soundraw/raw_190.ogg",
"data/soundraw/raw_191.ogg",
"data/soundraw/raw_192.ogg",
"data/soundraw/raw_193.ogg",
"data/soundraw/raw_194.ogg",
"data/soundraw/raw_195.ogg",
"data/soundraw/raw_196.ogg",
"data/soundraw/raw_197.ogg",
"data/soundraw/raw_198.ogg",
"data/soundraw/raw_199.ogg",
"data/soundraw/raw_200.ogg",
"data/soundraw/raw_201.ogg",
"data/soundraw/raw_202.ogg",
"data/soundraw/raw_203.ogg",
"data/soundraw/raw_204.ogg",
"data/soundraw/raw_205.ogg",
"data/soundraw/raw_206.ogg",
"data/soundraw/raw_207.ogg",
"data/soundraw/raw_208.ogg",
"data/soundraw/raw_209.ogg",
"data/soundraw/raw_210.ogg",
"data/soundraw/raw_211.ogg",
"data/soundraw/raw_212.ogg",
"data/soundraw/raw_213.ogg",
"data/soundraw/raw_214.ogg",
"data/soundraw/raw_215.ogg",
"data/soundraw/raw_216.ogg",
"data/soundraw/raw_217.ogg",
"data/soundraw/raw_218.ogg",
"data/soundraw/raw_219.ogg",
"data/soundraw/raw_220.ogg",
"data/soundraw/raw_221.ogg",
"data/soundraw/raw_222.ogg",
"data/soundraw/raw_223.ogg",
"data/soundraw/raw_224.ogg",
"data/soundraw/raw_225.ogg",
"data/soundraw/raw_226.ogg",
"data/soundraw/raw_227.ogg",
"data/soundraw/raw_228.ogg",
"data/soundraw/raw_229.ogg",
"data/soundraw/raw_230.ogg",
"data/soundraw/raw_231.ogg",
"data/soundraw/raw_232.ogg",
"data/soundraw/raw_233.ogg",
"data/soundraw/raw_234.ogg",
"data/soundraw/raw_235.ogg",
"data/soundraw/raw_236.ogg",
"data/soundraw/raw_237.ogg",
"data/soundraw/raw_238.ogg",
"data/soundraw/raw_239.ogg",
"data/soundraw/raw_240.ogg",
"data/soundraw/raw_241.ogg",
"data/soundraw/raw_242.ogg",
"data/soundraw/raw_243.ogg",
"data/soundraw/raw_244.ogg",
"data/soundraw/raw_245.ogg",
"data/soundraw/raw_246.ogg",
"data/soundraw/raw_247.ogg",
"data/soundraw/raw_248.ogg",
"data/soundraw/raw_249.ogg",
"data/soundraw/raw_250.ogg",
"data/soundraw/raw_251.ogg",
"data/soundraw/raw_252.ogg",
"data/soundraw/raw_253.ogg",
"data/soundraw/raw_254.ogg",
"data/soundraw/raw_255.ogg",
"data/soundraw/raw_256.ogg",
"data/soundraw/raw_257.ogg",
"data/soundraw/raw_258.ogg",
"data/soundraw/raw_259.ogg",
"data/soundraw/raw_260.ogg",
"data/soundraw/raw_261.ogg",
"data/soundraw/raw_262.ogg",
"data/soundraw/raw_263.ogg",
"data/soundraw/raw_264.ogg",
"data/soundraw/raw_265.ogg",
"data/soundraw/raw_266.ogg",
"data/soundraw/raw_267.ogg",
"data/soundraw/raw_268.ogg",
"data/soundraw/raw_269.ogg",
"data/soundraw/raw_270.ogg",
"data/soundraw/raw_271.ogg",
"data/soundraw/raw_272.ogg",
"data/soundraw/raw_273.ogg",
"data/soundraw/raw_274.ogg",
"data/soundraw/raw_275.ogg",
"data/soundraw/raw_276.ogg",
"data/soundraw/raw_277.ogg",
"data/soundraw/raw_278.ogg",
"data/soundraw/raw_279.ogg",
"data/soundraw/raw_280.ogg",
"data/soundraw/raw_281.ogg",
"data/soundraw/raw_282.ogg",
"data/soundraw/raw_283.ogg",
"data/soundraw/raw_284.ogg",
"data/soundraw/raw_285.ogg",
"data/soundraw/raw_286.ogg",
"data/soundraw/raw_287.ogg",
"data/soundraw/raw_288.ogg",
"data/soundraw/raw_289.ogg",
"data/soundraw/raw_290.ogg",
"data/soundraw/raw_291.ogg",
"data/soundraw/raw_292.ogg",
"data/soundraw/raw_293.ogg",
"data/soundraw/raw_294.ogg",
"data/soundraw/raw_295.ogg",
"data/soundraw/raw_296.ogg",
"data/soundraw/raw_297.ogg",
"data/soundraw/raw_298.ogg",
"data/soundraw/raw_299.ogg",
"data/soundraw/raw_300.ogg",
"data/soundraw/raw_301.ogg",
"data/soundraw/raw_302.ogg",
"data/soundraw/raw_303.ogg",
"data/sounds",
"data/sprites",
"data/states",
"data/texts",
"data/textures",
"data/version"
	};
	
	/**
	 * Expected byte length of each file at the same index. isRequiredFile uses it as the validity
	 * test, and downloadFile uses it both as the number of bytes to copy and as the amount to skip
	 * past files not needed.
	 */
	int[] mResourcesFilesSize = {
19705643, 
13161334, 
2402845, 
27519, 
3120, 
21, 
1206941, 
33636612, 
21, 
58, 
21159, 
7906, 
5259, 
7425, 
8765, 
8366, 
5262, 
5617, 
5319, 
4618, 
5453, 
5523, 
6416, 
4909, 
5812, 
7170, 
15066, 
13045, 
10098, 
19436, 
7248, 
4226, 
6038, 
26628, 
29688, 
32438, 
6212, 
4999, 
5246, 
12220, 
7036, 
7024, 
18596, 
7678, 
6765, 
20578, 
21991, 
14149, 
5970, 
5202, 
5699, 
6181, 
5358, 
4470, 
5448, 
5188, 
5008, 
5197, 
5826, 
4922, 
6072, 
4299, 
5220, 
4894, 
4004, 
4199, 
4483, 
4407, 
4593, 
4499, 
4822, 
4816, 
4888, 
4765, 
4303, 
4523, 
4521, 
4530, 
4476, 
4485, 
4599, 
4475, 
4365, 
4136, 
4167, 
4167, 
4479, 
4552, 
4508, 
4587, 
5750, 
6170, 
6024, 
5749, 
5346, 
5579, 
5316, 
5431, 
4542, 
4792, 
4830, 
4791, 
5524, 
5684, 
5456, 
5538, 
5758, 
5662, 
5886, 
5640, 
5621, 
5431, 
5444, 
5421, 
29179, 
13942, 
13145, 
7343, 
4594, 
9369, 
12577, 
10050, 
11666, 
10195, 
5053, 
4490, 
4083, 
5407, 
4518, 
4514, 
4794, 
9107, 
7635, 
5302, 
8344, 
6067, 
9586, 
11338, 
6234, 
5865, 
6185, 
6789, 
8572, 
7975, 
7717, 
7628, 
7828, 
8449, 
6314, 
6913, 
8722, 
7877, 
9093, 
7330, 
12109, 
8658, 
9078, 
6190, 
4760, 
6064, 
3764, 
7514, 
4693, 
4815, 
5692, 
14861, 
8688, 
13412, 
5293, 
5114, 
6674, 
6664, 
5342, 
5514, 
4969, 
8952, 
6454, 
5396, 
7526, 
14317, 
3637, 
9346, 
9346, 
9346, 
9346, 
9346, 
10373, 
31314, 
29084, 
4358, 
4852, 
7609, 
13032, 
12865, 
11499, 
15043, 
19610, 
15519, 
10164, 
32695, 
12075, 
29570, 
8224, 
10615, 
40521, 
10274, 
10201, 
9332, 
9114, 
6785, 
9513, 
5098, 
6755, 
6902, 
5121, 
7655, 
3676, 
10636, 
10890, 
7277, 
13142, 
8599, 
9492, 
4941, 
7825, 
9061, 
8112, 
16806, 
18174, 
11519, 
24102, 
867581, 
53627, 
418475, 
740891, 
59768, 
665416, 
477665, 
734303, 
1503726, 
1419024, 
287055, 
761587, 
444048, 
511725, 
578720, 
681936, 
82560, 
187861, 
116786, 
20581, 
161061, 
112077, 
191389, 
77470, 
37227, 
43804, 
1550746, 
898869, 
522559, 
1404076, 
170444, 
315215, 
163092, 
260402, 
172451, 
221600, 
104814, 
191626, 
209416, 
166867, 
134839, 
157245, 
218399, 
157345, 
169551, 
233583, 
104594, 
158823, 
189010, 
243642, 
289173, 
557354, 
178713, 
639292, 
1550842, 
646186, 
231981, 
235544, 
10863, 
17721, 
17904, 
12904, 
10996, 
13530, 
10080, 
11033, 
11397, 
10290, 
15348, 
20231, 
7277, 
9727, 
11168, 
10411, 
8327, 
12301, 
11850, 
19791, 
16000, 
12488, 
10728, 
9067, 
660668, 
26022698, 
265056, 
397550,
110410362,
5
	};
	
/**
 * Nonzero entries mark problems found by the storage check: index ERROR_NO_SD for missing or full
 * storage, ERROR_FILES_NOT_VALID for files needing download.
 */
public int [] errorPresent={0,0};
	/**
	 * Index just past the last file consumed from the current master stream. It must be reset to 0
	 * whenever a fresh stream is opened, or the skip offset would be too small.
	 */
	int lastFile = 0;
	public int mStillHasError = 0;
	/**
	 * Megabytes needed for the pending files, computed by checkSDAvailable and substituted for '$'
	 * in the storage error message.
	 */
	public long megNeeded = 0;
	/**
	 * Non-null only while the Wi-Fi broadcast receiver is registered.
	 */
	BroadcastReceiver wifiChangeListener = null;
/**
 * Set while waiting for Wi-Fi with the task moved to the back. On success it brings the installer
 * forward again, and on error it sends the flow back to waiting instead of the error menu.
 */
public boolean m_bDownloadBackground = false;
/**
 * Keeps the broadcast receiver from starting a second scan thread while one is running.
 */
public boolean m_bScanningWifi = false;

	/**
	 * Appends, without clearing, the index of every missing or wrongly sized file to
	 * mRequiredResources, so callers clear the list first. It also resets and recomputes the
	 * progress totals and returns 1 when at least one file must be fetched, and 0 otherwise.
	 */
	private int validateFiles()
	{
		int errorCode = 0;

		int len = mResourcesFiles.length;
		
		// Creates the data root and its parents before any check or download touches it.
		File file = new File(DATA_PATH);
		file.mkdirs();

		m_iDownloaded = 0;
		m_iTotalDownload = 0;
		mRequiredSize = 0;
		
		for (int i = 0; i < len; i++)
		{
			if (isRequiredFile(mResourcesFiles[i], mResourcesFilesSize[i]))
			{
			    m_iTotalDownload += mResourcesFilesSize[i];
				mRequiredResources.add(i);
				mRequiredSize += mResourcesFilesSize[i];
			}
		}
		
	    // if all resources are valid, don't download/install nothing. Go to the game.
		if ((mRequiredResources.size() == mResourcesFiles.length) || (mRequiredResources.size() > 0))
			errorCode = 1;
		
		return errorCode;
	}

	/**
	 * A file counts as required when it is absent or its length differs from the expected size. A
	 * file cut short by an interrupted download therefore gets fetched again, while a complete one
	 * is skipped.
	 */
	private boolean isRequiredFile(String file, long size)
	{
		String filePath = DATA_PATH + file;
		File f = new File(filePath);
		if(!f.exists() || f.length() != size)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Opens the master resource through the HTTP client and wraps it for decompression. Returns
	 * true with mDIStream ready. On a null stream or any I/O error it sets mStatus, tears
	 * everything down and returns false, and the caller then shows the error menu.
	 */
	private boolean checkMasterFile() {
		try {
			DBG("downloading: "+SERVER_URL+SERVER_RESOURCE);
			InputStream inputStream = mClientHTTP.getInputStream(SERVER_URL+SERVER_RESOURCE);

			if (inputStream != null)//check avalaiable url.
			{
				// The data is deflate-compressed, so every size and offset downloadFile works with
				// counts decompressed bytes.
				mDIStream = new DataInputStream(new InflaterInputStream(inputStream));
				DBG("master res OK");
				return true;
			}
			else
			{
				mStatus= STATUS_FILE_NOT_FOUND;
			}
		}
		catch (SocketException s) {

			s.printStackTrace();
			ERR("downloading "+s.getMessage());
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (SocketTimeoutException ste) {

			ste.printStackTrace();
			ERR("downloading "+ste.getMessage());
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (FileNotFoundException fnf) {

			fnf.printStackTrace();
			ERR("downloading "+fnf.getMessage());
			mStatus = STATUS_FILE_NOT_FOUND;
		}
		catch (IOException e) {

			e.printStackTrace();
			ERR("downloading "+e.getMessage());
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}

		// Only failure paths reach this point; the success path has already returned.
		destroyObjects();

		return false;
	}
	
	/**
	 * Creates the fixed folder chain and then the data, data/soundraw and data/intro folders under
	 * dataPath. The folders must exist before downloadFile opens files inside them.
	 */
	private void makeDir(String dataPath)
	{
		File f = new File("/sdcard/solsatra");
		f.mkdir();
		f = new File("/sdcard/solsatra/games");
		f.mkdir();
		f = new File("/sdcard/solsatra/games/Avatar");
		f.mkdir();
		
		f = new File(dataPath+"data");
		f.mkdir();

		String dataPathNew=dataPath+"data/";
		f = new File(dataPathNew+"soundraw");
		f.mkdir();
		
		f = new File(dataPathNew+"intro");
		f.mkdir();
	}
	
	
	/**
	 * 
	 * Main method for install new res file
	 * 
	 */

	public static int currentDownloadFile = 0;
	/**
	 * Download cursor kept in static fields so it survives between update calls. len is the number
	 * of required files, out is the open destination (null between files), readsize counts bytes
	 * written to the current file, and size is its expected length.
	 */
	public static int len = 0;
	public static FileOutputStream out=null;
	public static int readsize = 0;
	public static int size = 0;
	
	/**
	 * Handles one step of one file per call. It returns -1 while chunks remain, 1 once the file is
	 * complete, and 0 after a failure, which also tears down the stream. A call with out == null
	 * starts a new file: it prepares the destination and skips the stream forward to it.
	 */
	private int downloadFile(String file)
	{
		int Success=0;
		
		System.out.println("Download File : "+file);
		try {
			
			Utils.initTimer("download");
			

			// Bytes of the stream to skip, counting only files that lie between the previous file
			// read and this one.
			int offset =0;
			if(out ==null){

				String path = DATA_PATH + file;
				File fd = new File(path);
				DBG("dest path: "+ path);
				if ( !fd.exists() ) {
					fd.createNewFile();
				}
				else{
					if(REMPLACE_FILES){
						fd.delete();
						fd.createNewFile();
						DBG("File already exist, remplacing");
					}
				}


				// Example: with required indexes 2 and 5, the first file skips sizes[0]+sizes[1]
				// and lastFile becomes 3. The second skips sizes[3]+sizes[4], since file 2 was
				// consumed in full, and lastFile becomes 6.
				size = mResourcesFilesSize[mReqResIndex];
				
				// the master stream holds the files back to back; skip the ones that are not needed
				if(lastFile < mReqResIndex){
				for (int i = lastFile ; i < mReqResIndex ; i++){
					offset += mResourcesFilesSize[i];}
				}
				lastFile = mReqResIndex+1;
				
				DBG("size: "+size);
				DBG("offset: "+offset);
				out = new FileOutputStream(path);
				readsize = 0;
				mDIStream.skipBytes(offset);

			}

			// readFully blocks until the whole chunk arrives. If the stream ends early it throws
			// EOFException, an IOException, which is reported as network-unavailable.
			if (readsize < size)
			{
				int byteToRead = size - readsize;
				if ( byteToRead > BUFFER_SIZE )	byteToRead = BUFFER_SIZE;

				byte[] temp = new byte[byteToRead];
				mDIStream.readFully(temp);
				out.write(temp);
				out.flush();
				
				readsize +=byteToRead;
				m_iDownloaded +=byteToRead;
				// A partial file returns -1, so Install reports STATUS_KEEP_DOWNLOAD and the same
				// file continues next frame.
				return -1; 
			}
			
			
			// Reached on the call after the last chunk, when readsize equals size; a zero-length
			// entry gets here on its first call. Resetting the cursor makes the next file take the
			// start branch.
			out.close();
			out = null;
			readsize = 0;
			size = 0;
			
			Utils.endTimer("download");
			
			Success = 1; 

		}
		catch (SocketException s) {

			s.printStackTrace();
			ERR("downloading "+s.getMessage());
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (SocketTimeoutException ste) {

			ste.printStackTrace();
			ERR("downloading "+ste.getMessage());
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (FileNotFoundException fnf) {

			fnf.printStackTrace();
			ERR("downloading "+fnf.getMessage());
			mStatus = STATUS_FILE_NOT_FOUND;
		}
		catch (IOException e) {

			e.printStackTrace();
			ERR("downloading "+e.getMessage());
			mStatus = STATUS_NETWORK_UNAVALIABLE;
			Success=0;
		}
		catch (NullPointerException npe) {

			npe.printStackTrace();
			ERR("downloading "+npe.getMessage());
			mStatus = STATUS_FILE_NOT_FOUND;
			Success=0;
		}
		
		// After a failure the stream, the output file and the client are all gone. A retry must
		// therefore go through SUBSTATE_DOWNLOAD_CREATE_CLIENT and restarts the current file from
		// its first byte.
		if(Success==0)
			destroyObjects();
		
		return Success;
	}
	
	
	/**
	 * Closes the master stream, the current output file and the HTTP client. Each field is nulled
	 * even when close throws, so later null checks see it as gone and downloadFile treats the next
	 * call as a fresh file.
	 */
	public void destroyObjects() {
		
		try {
			if(mDIStream != null)
			{
				mDIStream.close();
				mDIStream = null;
			}
		} catch(Exception e) {
			mDIStream = null;
		}
		
		try {
			if(out != null)
			{
				out.close();
				out = null;
			}
		} catch(Exception e) {
			out = null;
		}
		
		destroyObjectsmClientHTTP();

	}
	
	/**
	 * Closes only the HTTP client and nulls it even if close fails; used where the stream and
	 * output must not be touched.
	 */
	public void destroyObjectsmClientHTTP() {
		
		try {
			if(mClientHTTP != null)
			{
				mClientHTTP.close();
				mClientHTTP = null;
			}
		} catch(Exception e) {
			mClientHTTP = null;
		}
	}
	
	/**
	 * Closes whichever of the given objects are non-null without clearing any field. All closes
	 * share one try, so once one throws, the ones after it are not attempted.
	 */
	public void destroyObjects(DataInputStream zin,InputStream in,  FileOutputStream out, HttpClient clientHTTP) {

		try {
			if (zin != null) {
				zin.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}

			if (clientHTTP != null) {
				clientHTTP.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a position in mRequiredResources to a file index and runs one downloadFile step. A
	 * result of 1 becomes STATUS_NO_ERROR, -1 becomes STATUS_KEEP_DOWNLOAD, and 0 leaves the
	 * status that downloadFile's handler set. currentFile must be below the list's size.
	 */
	public int Install(int currentFile)
	{
		int Success=0;
		mReqResIndex = mRequiredResources.get(currentFile);
		
		mReqRes = mResourcesFiles[mReqResIndex];
		// 1. Download the file.
		TASK(mReqRes);
		Success = downloadFile(mReqRes);
		if (Success == 1) {

			DBG("Downloading of file " + mReqRes
					+ " was succesful. Installing.");

			mStatus = STATUS_NO_ERROR;
		} else {

			if(Success == -1){

				mStatus = STATUS_KEEP_DOWNLOAD;

			}
			
			
		}
		
		return mStatus;
	}
	
	/**
	 * Worker thread body. A paced frame loop runs the install flow until finalized; then an
	 * optional version-check loop runs; then the game is launched or not, and the installer
	 * activity always finishes.
	 */
	public void run() 
	{
		DBG("GameInstaller...");
		DBG("mGameStarted: "+mGameStarted);
		DBG("mState != STATE_FINALIZE: "+(mState != STATE_FINALIZE));
		
		TASK("GameInstaller...");
		mState = STATE_LANGUAGE_SELECTION;
		
		
		mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
		mStatus = STATUS_NO_ERROR;
		// onCreate cleared launchGame; it is set again here, so only the cancel and exit paths in
		// update() can turn the launch off.
		launchGame = true;
		System.out.println("Runnnnnnnnnnnnnn ===============");
		// The loop ends when update() reaches STATE_FINALIZE, or never runs when onCreate found
		// the game already running, in which case no view exists.
		while (mState != STATE_FINALIZE && !mGameStarted) 
		{
			System.out.println("mState while ===============" + mState);
			// canInterrupt is false while a frame is being painted and updated, and true between
			// frames.
			canInterrupt = false;
			

			long time = System.currentTimeMillis();

			// 1. Paint
			paint();

			// 2. Update
			update();
			


			// 3. Wait until next frame
			time = FRAME_TIME - (System.currentTimeMillis() - time);
			if (time > 0) 
			{
				try {
					Thread.sleep(time);
				} catch (Exception e) {

				}
			}
			canInterrupt = true;
		}

		// The check runs at most once per process, because checkUpdate stays true afterwards. It
		// runs only when the game is to launch and the date file says a check is due; that test
		// also rewrites the date file when it returns true.
		if (launchGame && !checkUpdate && !isUpdatingNewVersion
				&& CheckDayToUpdateNewVertion()) {
		
			System.out.println("CheckDayToUpdateNewVertion ===============");
			mGameStarted = false;
			mDevice = new Device();
			mXPlayer = new XPlayer(mDevice);

			isUpdatingNewVersion = true;
		}
		checkUpdate = true;

		// Runs paint and update back to back without frame pacing until one of the version states
		// clears isUpdatingNewVersion.
		while (isUpdatingNewVersion) {
			
			System.out.println("isUpdatingNewVersion =============== true");
			canInterrupt = false;
			// STATE_FINALIZE left over from the install loop would match no version state, so it
			// is mapped to the first one.
			if (mState == STATE_FINALIZE)
				mState = STATE_INIT_UPDATE_VERSION;
			paint();
			update();
			canInterrupt = true;
		}
	
		// Any leftover nonzero status, such as a storage or network error, keeps the game from
		// starting even when launchGame is true.
		if(mStatus == STATUS_NO_ERROR && launchGame && INSTALL_GAME)
		{
			TASK("starting game");
			
			Intent i = new Intent();
			i.setClassName(getPackageName(), GAME_ACTIVITY);
			startActivity(i);
			mGameStarted = true;

		}
		else
		{
			DBG("Can't Install or Choose not to install");
		}
		
		// Sounds and the asset reference are released before finish(), whether or not the game was
		// started.
		InstallerView.stopAllSounds();
		InstallerView.unloadAllSounds();
		mAssetManager = null;
		
		finish();
		
		
		TASK("GameInstaller... END");
	}
	
	/**
	 * Update the View
	 */
public static final int ACTION_MOVE 	=0;
/**
 * ACTION_MOVE, ACTION_DOWN and ACTION_UP are touch states stored by onTouchEvent. NO_ACTION,
 * ACTION_NO, ACTION_YES and ACTION_CANCEL are the menu results that mView.updateMenu returns.
 */
public static final int ACTION_DOWN 	=1;
public static final int ACTION_UP 		=2;
public static int NO_ACTION				= 0;
public static int ACTION_NO				= 1;
public static int ACTION_YES			= 2;
public static int ACTION_CANCEL			= 3;
	public static boolean isPaused = false;
	public static boolean canInterrupt = false;
	public static boolean checkUpdate = false;
	public static boolean launchGame = true;
	
	/**
	 * Runs one step of the current state per call. It is synchronized on the installer, so the
	 * Wi-Fi scan thread, which locks the same object, never runs activateWifi at the same time as
	 * a state step.
	 */
	public synchronized void update() 
	{			
		System.out.println("------ update : mState "+ mState);
		int action = 0;
		switch (mState) 
		{
			
		// No Wi-Fi menu: yes starts a Wi-Fi search, no asks whether to download over the carrier
		// network, and cancel ends without launching the game.
		case STATE_NO_WIFI:
		{
			action =  mView.updateMenu();
			if(action==ACTION_YES)
			{
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_WAIT_WIFI), this);
				mState = STATE_FIND_WIFI;
			}
			else if(action==ACTION_NO)
			{
				// Human-readable size using integer division: 5000000 bytes gives 5000000/1048576
				// = 4, shown as "4MB". The result replaces '%' in the confirmation text.
				String size;
				if(mRequiredSize<1024)
					size = mRequiredSize+"B";
				else if(mRequiredSize<1024*1024)
					size = mRequiredSize/1024+"KB";
				else
					size = mRequiredSize/(1024*1024)+"MB";
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_CONFIRM_3G), this).replace("%", size);
				mState = STATE_CONFIRM_3G;
			}
			else if(action==ACTION_CANCEL)
			{
				mState = STATE_FINALIZE;
				launchGame = false;
			}
		}
			break;
        		
		// Checks that storage is mounted, lists the files that need fetching, and checks free
		// space only when storage is present and files are needed. With nothing to do, the flow
		// finalizes at once; otherwise it goes to the logo state, which decides between the error
		// screen and the download question.
		case STATE_CHECK_EXTERNAL_STORAGE:
			errorPresent[ERROR_NO_SD] = hasSDCard();
			// validateFiles appends, so the list is emptied first to avoid duplicate entries.
			mRequiredResources.clear();
			currentDownloadFile = 0;
			errorPresent[ERROR_FILES_NOT_VALID] = validateFiles();
			if(errorPresent[ERROR_NO_SD] == 0 && errorPresent[ERROR_FILES_NOT_VALID] != 0)
				errorPresent[ERROR_NO_SD] = checkSDAvailable();
			
			if(errorPresent[ERROR_NO_SD] == 0 && errorPresent[ERROR_FILES_NOT_VALID] == 0)
			{
				mState = STATE_FINALIZE;
			}
			else
			{
				currentDownloadFile = 0;
				mState = STATE_SOLSATRA_LOGO;
			}
			break;
		
		case STATE_LANGUAGE_SELECTION:
			
			mView.loadSolsatraLogo();
			Locale mLocale = Locale.getDefault();
			String m_ISO3_lang = mLocale.getISO3Language();
			String m_ISO3_country = mLocale.getISO3Country();
			// Picks the UI language once from the default locale's ISO3 codes; every later string
			// lookup goes through getLangStringIndex with this value.
			mCurrentLang = getLanguage(m_ISO3_lang,m_ISO3_country);
			mState = STATE_CHECK_EXTERNAL_STORAGE;
			break;

		// Shared confirmation menu. In the waiting-for-Wi-Fi variant, yes starts background
		// waiting. In the carrier variant, yes downloads only if a mobile connection can reach the
		// master file, and no returns to the no-Wi-Fi menu.
		case STATE_CONFIRM_3G:
		case STATE_CONFIRM_WATTING_FOR_WIFI:
			
			action =  mView.updateMenu();
			
			 if(action==ACTION_YES){
			if(mState==STATE_CONFIRM_WATTING_FOR_WIFI)
			{
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.SEARCHING_WIFI), this);		
				mState = STATE_WATTING_FOR_WIFI;
			}
			else if(isOtherNetAlive())
			{
				// currentNetUsed is set before getMessage because getMessage reads it to name the
				// connection. Wi-Fi is switched off so the transfer goes over the carrier network.
				currentNetUsed = 0; 
				mWifiManager.setWifiEnabled(false); 
			    mTitleString = getMessage(R.string.DOWNLOADING);
			    
				mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
				mState = STATE_DOWNLOAD_FILES;
				
			}
			else
			{
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_DATA_NET), this);
				mState = STATE_NO_DATA_CONNECTION_FOUND;
			}
			
			}else if(action==ACTION_NO){
				
						mState = STATE_NO_WIFI;
				
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
				
			}
			
			break;
			
		case STATE_FIND_WIFI:
			
				// Each frame advances activateWifi by one step. When it succeeds, activateWifi
				// itself switches to STATE_DOWNLOAD_FILES, so only the failure cases are handled
				// here.
				int res = activateWifi();
				if(res == -1 && mState == STATE_ERROR_WIFI_SECURITY)
				{
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.ERROR_WIFI_NOT_ENABLE), this);	
				}
				else if(m_bDownloadBackground){
					// In background mode success just unregisters the receiver, and failure
					// returns to waiting. This break leaves the whole switch, so the foreground
					// failure branch below is skipped.
					if(res > 0){
						DBG("internet found start to download");
						removeWifiListener();
					}else if(res < 0){
						DBG("no internet found");
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.SEARCHING_WIFI), this);
						mState = STATE_WATTING_FOR_WIFI;
					}
		        break;
				}else if(res < 0){
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.NO_WIFI_DETECTED), this);
					mState = STATE_CONFIRM_WATTING_FOR_WIFI;
				}
				
			break;
		case STATE_DOWNLOAD_FILES_QUESTION:
			
			// Download question: yes downloads over Wi-Fi when the server is reachable on it, and
			// otherwise goes to the no-Wi-Fi menu; no asks whether to close.
			action =  mView.updateMenu();
			if(action==ACTION_YES){
				
				if(!isWifiAlive()){
					
					mState = STATE_NO_WIFI;
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
					// Marks that Wi-Fi may be switched on during this run, so the successful
					// download switches it off again.
					isCheckWifi = true;
				}
				else
				{
					
					currentNetUsed = 1; 
					mTitleString = getMessage(R.string.DOWNLOADING);
			    	
					mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
					mState = STATE_DOWNLOAD_FILES;
				}
				
			}else if(action==ACTION_NO){
				
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.CLOSE_APPLICATION), this);
				mState=STATE_EXIT_QUESTION;
			}
			// Touch is cleared each frame in this state so one release is never read by two menus.
			cleanTouch();
			
			break;
			
		case STATE_DOWNLOAD_FILES:
			
			switch (mSubstate) 
			{
				case SUBSTATE_DOWNLOAD_CREATE_CLIENT:
					
					mClientHTTP = new HttpClient();
					mStatus = STATUS_NO_ERROR;
					// Fixes the number of files for this download run; currentDownloadFile is
					// compared against it to detect completion.
					len = mRequiredResources.size();
					mSubstate = SUBSTATE_CHECK_MASTER_FILE;
					break;
					
				case SUBSTATE_CHECK_MASTER_FILE:
					
					if(checkMasterFile())
					{
						retryCount = 0;
						// Folders are created only after the stream opened, just before the first
						// file is written.
						makeDir(DATA_PATH);	

						mSubstate = SUBSTATE_DOWNLOAD_DOWNLOAD_FILE;

					}
					else
					{
						mState = STATE_ERROR;
		                setErrorString();
		                
		                destroyObjectsmClientHTTP();
					}
					break;
					
				case SUBSTATE_DOWNLOAD_DOWNLOAD_FILE:
					
					// Copies one chunk per frame. currentDownloadFile advances only when a whole
					// file is done, and KEEP_DOWNLOAD just waits for the next frame.
					int status = Install(currentDownloadFile);
					if(status == STATUS_NO_ERROR)
					{
						retryCount = 0;
						currentDownloadFile++;

						if (currentDownloadFile == len) 
						{
							mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOADING_DOWNLOAD_SUCCES), this);
							cleanTouch();
							mState = STATE_DOWNLOAD_FILES_SUCCESFUL;
							
					        // In background mode the task was moved to the back, so the
					        // installer's own intent is started again to bring it to the front.
					        if(m_bDownloadBackground)
					        {
								DBG("Success download, opening app: " + this.getClass().getName());
							    Intent i = getIntent();
							    try{
							    	i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							    	i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							    	i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								    startActivity(i);
							    }catch(Exception ex){}
					        }
					        
					        // Switches Wi-Fi off after the download only when the flow went
					        // through the no-Wi-Fi path, where isCheckWifi was set.
					        if(mWifiManager.isWifiEnabled() && isCheckWifi)
							{
								mWifiManager.setWifiEnabled(false);
								isCheckWifi = false;
							}
					}
					}
					else if(status != STATUS_KEEP_DOWNLOAD)
					{
						mState = STATE_ERROR;
						setErrorString();
						destroyObjectsmClientHTTP();
					}
					
					
					break;
			}
			
	        // A background failure resets to a clean start: a new stream begins at offset 0, and
	        // revalidation drops finished files and keeps any partly written one, since its length
	        // no longer matches.
	        if(m_bDownloadBackground && mState == STATE_ERROR)
	        {
				DBG("Error: downloading in background, send to waitting for Wi-fi");
				lastFile = 0;
				mRequiredResources.clear();
				currentDownloadFile = 0;
				validateFiles();
				destroyObjects();
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.SEARCHING_WIFI), this);
				mState = STATE_WATTING_FOR_WIFI;
	        }
			break;
			
		case STATE_DOWNLOAD_FILES_SUCCESFUL:
			

			// A release anywhere on the screen continues. The Wi-Fi state recorded in onCreate is
			// then restored.
			if(isTouchOver(0, 0, InstallerView.mWidth, InstallerView.mHeight) && isTouchReleased())
			{
				mState = STATE_FINALIZE;
				launchGame = true;
				mWifiManager.setWifiEnabled(m_bStatusWifi);
			}
			
			break;
			
		case STATE_ERROR:
			
			action =  mView.updateMenu();

			if(action==ACTION_YES){
			
				// A retry opens a new stream, so the skip position starts at 0.
				// currentDownloadFile is kept, so the retry resumes at the file that failed and
				// skips all earlier files in the stream.
				lastFile = 0;
				if(isWifiAlive()){//check problem have WIFI every time.
				
					mTitleString = getMessage(R.string.DOWNLOADING);
				    
					mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
					mState = STATE_DOWNLOAD_FILES;
					
				}else{
					mState = STATE_NO_WIFI;
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
					cleanTouch();
				}
				
			}else if(action==ACTION_NO){
				
				mState=STATE_FINALIZE;
				launchGame = false;
			}
			
			break;
			
		case STATE_EXIT_QUESTION:
			
			// Close question: yes ends without the game; no returns to the airplane-mode warning
			// or to the download question.
			action =  mView.updateMenu();
			if(action==ACTION_YES){
				launchGame = false;
				mState = STATE_FINALIZE;
			}else if(action==ACTION_NO){
				if (isAirplaneModeOn(this)) {
					mState = STATE_AIRPLANE_MODE_ENABLE;
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.AIRPLANE_MODE_ENABLE), this);
				}else{
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_FILES), this);
					mState = STATE_DOWNLOAD_FILES_QUESTION;
				}
			}
			break;
			
		case STATE_SOLSATRA_LOGO:
			
			// Set correct title after the Solsatra animation finished
			if (mView.loadMenu(m_nLogoStep++)) 
			{
				if(errorPresent[ERROR_NO_SD]!=0){
					mState = STATE_SOLVE_ERROR;
					mStatus = STATUS_NO_EXTERNAL_STORAGE_FOUND;
					// Order matters here. setErrorString loads the storage message,
					// checkSDAvailable, whose return value is ignored, computes megNeeded, and
					// only then is '$' replaced.
					setErrorString();
					checkSDAvailable();
					mTitleString = getRealSizeNeddedString(mTitleString);
					
				}
				else{
					if(errorPresent[ERROR_FILES_NOT_VALID]!=0){
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_FILES), this);
					}
					if (isAirplaneModeOn(this)) {
						mState = STATE_AIRPLANE_MODE_ENABLE;
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.AIRPLANE_MODE_ENABLE), this);
					}else{
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_FILES), this);
						mState = STATE_DOWNLOAD_FILES_QUESTION;
					}
				}
				InstallerView.playSound(0, true);
			}
			break;
			
		case STATE_SOLVE_ERROR:
			action =  mView.updateMenu();
			
			// Retry after a storage error. If storage is still missing, nothing changes and the
			// menu stays. If it is present, files are revalidated and free space is checked again.
			if(action==ACTION_YES){
				
				switch (mStatus) {
				case STATUS_NO_EXTERNAL_STORAGE_FOUND:
					mStillHasError = hasSDCard();
					
					if(mStillHasError == 0){
						currentDownloadFile = 0;
						mRequiredResources.clear();
						errorPresent[ERROR_FILES_NOT_VALID] = validateFiles();
						if(errorPresent[ERROR_FILES_NOT_VALID] != 0){
							if(checkSDAvailable()!=0){
								mStatus = STATUS_NO_EXTERNAL_STORAGE_FOUND;
								mTitleString = getRealSizeNeddedString(mTitleString);
								// This break leaves only the inner switch. The state stays
								// STATE_SOLVE_ERROR with the status unchanged, and the message
								// shows the new size.
								break;
							}
							else if(!isWifiAlive()){
								mState = STATE_NO_WIFI;
								mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
								cleanTouch();
							}else{
								mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_FILES), this);
								mState = STATE_DOWNLOAD_FILES_QUESTION;
							}
						}
						else{
							mState = STATE_FINALIZE;
							mStatus = STATUS_NO_ERROR;
						}
						mStatus = STATUS_NO_ERROR;
					}
					break;

				default:
					break;
				}
				
			}else if(action==ACTION_NO){
				
				
				launchGame = false;
				mState = STATE_FINALIZE;
			
			}
			break;
			
			case STATE_WATTING_FOR_WIFI:
			{
				// Called every frame, but the receiver is registered and the task moved to the
				// back only the first time. The background flag is set on each call.
				initWifiListener();
				
				action =  mView.updateMenu();
				// Cancel stops background waiting and unregisters the receiver, so a scan thread
				// still looping sees the cleared flag and ends.
				if(action==ACTION_CANCEL)
				{
					m_bDownloadBackground = false;
					removeWifiListener();
					DBG("End waitting for wifi");
					mState = STATE_NO_WIFI;
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
				}
			}
			break;
			
			case STATE_NO_DATA_CONNECTION_FOUND:
			action =  mView.updateMenu();
			
			// No-data menu: yes tries Wi-Fi, no ends without the game.
			if(action==ACTION_YES)
			{
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_WAIT_WIFI), this);
				mState = STATE_FIND_WIFI;
				
			}
			else if(action==ACTION_NO)
			{
				mState = STATE_FINALIZE;
				launchGame = false;
			}
				

			break;
			
		case STATE_ERROR_WIFI_SECURITY:
		{
			// Shown after turning Wi-Fi on threw. Only no leaves, returning to the no-Wi-Fi menu.
			mTitleString = GLResLoader.getString(getLangStringIndex(R.string.ERROR_WIFI_NOT_ENABLE), this);
			action =  mView.updateMenu();
			if(action==ACTION_NO)
			{
				mState = STATE_NO_WIFI;
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
			}
		}
			break;
			
			case STATE_AIRPLANE_MODE_ENABLE:
				
				action =  mView.updateMenu();
				// Yes moves on only once airplane mode is actually off; while it is still on, the
				// menu stays.
				if(action==ACTION_YES){
					if(!isAirplaneModeOn(this)){
						
						if(!isWifiAlive()){
							mState = STATE_NO_WIFI;
							mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
							
						}
						else{
							
							currentNetUsed = 1; 
							
							mTitleString = getMessage(R.string.DOWNLOADING);
						    
							mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
							mState = STATE_DOWNLOAD_FILES;
						}
					}
				}else if(action==ACTION_NO){
					
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.CLOSE_APPLICATION), this);
					mState = STATE_EXIT_QUESTION;
				}
				cleanTouch();
				break;
			case STATE_INIT_UPDATE_VERSION:
				System.out.println("XXXXXXXXXXXXXXXx");
				break;
			case STATE_SEND_REQUEST:
				System.out.println("AAAAAAAAAAAAAAAA");
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.STATE_SEND_REQUEST), this);
				// The request body carries the text of the serialkey raw resource. The XPlayer
				// then sends it, and the next state polls for the answer.
				String key = "key=" + ReadFile(R.raw.serialkey);
				String URL = "http://updates.example/partners/android/update_check.php";
				mXPlayer.sendRequestNewVersion(URL, key);
				mState = STATE_WAIT_REPONSE;
				break;
				
			case STATE_WAIT_REPONSE:
			{

				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.STATE_SEND_REQUEST), this);
				// Blocks the worker thread in 50 ms steps until the request completes. It runs
				// inside the synchronized update, so the Wi-Fi scan thread is held off too.
				while (!mXPlayer.handleRequestNewVersion()) {
					try {
						Thread.sleep(50);
					} catch (Exception ex) {
					}
				}
				System.out.println("===========XPlayer getlasError = "
						+ XPlayer.getLastErrorCode());
				// With no response, the retry menu is shown. A response with that marker means
				// nothing to update. Otherwise the local infoversion text is compared with the
				// version parsed from the response, and any difference offers the update.
				if (mXPlayer.str_response != null) {

					if (mXPlayer.str_response.contains("Error: No live release")) {
						mState = STATE_NO_NEW_VERSION;
					} else {
						String local_version = "";
						String server_version = "";
						try {
							local_version = ReadFile(R.raw.infoversion);
							System.out
									.println("===========local_version =("
											+ local_version + ")");

							server_version = GetCurrentVersion(mXPlayer.str_response);
							System.out
									.println("===========server_version =("
											+ server_version + ")");
						} catch (Exception e) {
							// A read or parse failure ends the check loop after this frame; the
							// state chosen below is still set.
							isUpdatingNewVersion = false;
						}

						if (local_version.compareTo(server_version) == 0)
							mState = STATE_NO_NEW_VERSION;
						else
							mState = STATE_CONFIRM_UPDATE_VERSION;

					}
				} else {
					mState = STATE_TRY_UPDATE_VERSION;
				}
			}
				break;
			case STATE_CONFIRM_UPDATE_VERSION:
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.STATE_CONFIRM_UPDATE), this);
				System.out.println("===========Url =  ("
						+ GetUrl(mXPlayer.str_response) + ")");

				action = mView.updateMenu();
				if (action == ACTION_YES) {
					try {
						// Yes opens the link from the response in a viewer activity; the loop
						// stays in this state until the user answers no.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GetUrl(mXPlayer.str_response)));
						startActivity(i);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (action == ACTION_NO) {
					isUpdatingNewVersion = false;
				}
				System.out.println("STATE_CONFIRM_UPDATE_VERSION==============");
				break;
			case STATE_TRY_UPDATE_VERSION:
				mTitleString = GLResLoader
						.getString(
								getLangStringIndex(R.string.STATE_CONNECT_FAIL),
								this);

				action = mView.updateMenu();
				// Yes sends the request again, cancel ends the version check.
				if (action == ACTION_YES) {
					try {
						mState = STATE_SEND_REQUEST;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (action == ACTION_CANCEL) {
					isUpdatingNewVersion = false;
				}
				break;
			case STATE_NO_NEW_VERSION:
				mTitleString = GLResLoader.getString(getLangStringIndex(R.string.STATE_NO_NEW_VERSION), this);
				action = mView.updateMenu();
				if (action == ACTION_YES) {
					isUpdatingNewVersion = false;
				}
				break;
		}
	}

	/**
	 * Draw the View
	 */
	public void paint() 
	{
		// Drawing happens in the view; this only asks it to repaint.
		mView.repaint();
	}
	
	

	
	/**
	 * 
	 * WIFi
	 */
	// network used for the download: 1 = Wi-Fi, 0 = carrier network, -1 = none yet
	static int currentNetUsed = -1;
	static ConnectivityManager mConnectivityManager;
	static NetworkInfo mNetInfo = null;
	/**
	 * The lock is created in step 1 of activateWifi, acquired in step 2 and released in onDestroy.
	 */
	static WifiManager mWifiManager;
	static WifiManager.WifiLock mWifiLock;
	public static boolean isCheckWifi = false;
	/**
	 * True only when the active network is of Wi-Fi type and a connection to SERVER_URL succeeds;
	 * the connection test blocks. It also refreshes mNetInfo, which step 4 of activateWifi reads.
	 */
	public boolean isWifiAlive()
	{
		boolean isAlive = false;
		mNetInfo = mConnectivityManager.getActiveNetworkInfo();
		if(mNetInfo != null)
		{
		 GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isWifiAlive()","mNetInfo.getTypeName(): "+ mNetInfo.getTypeName());
		 GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isWifiAlive()","mNetInfo.getType(): "+mNetInfo.getType());
		}
		 else
		 GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isWifiAlive()","mNetInfo = null, thus no connection");
		
		 GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isWifiAlive()","ConnectivityManager.TYPE_WIFI: "+ ConnectivityManager.TYPE_WIFI);
		 if(mNetInfo != null && mNetInfo.getType() == ConnectivityManager.TYPE_WIFI && canReach(SERVER_URL))
			isAlive = true;
		
		 
		 return isAlive;
	}
	
	/**
	 * netLookupRetry counts consecutive failed checks in steps 3 and 4. wifiStep is the step
	 * activateWifi runs on its next call.
	 */
	public static int netLookupRetry = 0;
	public static int wifiStep = 0;
	
	/**
	 * Runs one step per call and returns 0 while in progress, 1 once connected and -1 on failure.
	 * A step that decrements wifiStep cancels the final increment, so it repeats next call; a step
	 * that does not, advances. Example: Wi-Fi off, step 0 enables it and repeats, then the next
	 * call sees it enabled and moves to step 1.
	 */
	public int activateWifi()
	{
		int result = 0;
		switch (wifiStep) {
		case 0:
			try
			{
				if(!mWifiManager.isWifiEnabled())
				{
					mWifiManager.setWifiEnabled(true);
					wifiStep--;
				}
		}catch(Exception ex){

      	  // Turning Wi-Fi on threw. The function returns before the increment, so wifiStep stays
      	  // at 0, and update shows the security message.
      	  mState = STATE_ERROR_WIFI_SECURITY;
      	  return -1;
      	  
        }
		break;
		case 1:
			if(mWifiLock == null)
			{
				mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Installer");
				wifiStep--;
			}
			break;
		case 2:
			if(!mWifiLock.isHeld())
			{
				mWifiLock.acquire();
				wifiStep--;

			}
			break;
		case 3:
			if(mWifiManager.getConnectionInfo() == null)
			{
				wifiStep--;
				netLookupRetry++;
				try{
					Thread.sleep(RETRY_SLEEP_TIME);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// After the limit the step keeps repeating and netLookupRetry is not reset, so
				// every later call returns -1 as well.
				if(netLookupRetry > NET_RETRY_MAX)
				{
					result = -1;
					destroyObjectsmClientHTTP();
				}
			}else
				netLookupRetry = 0;
			break;
		case 4:
			if(!isWifiAlive())
			{
				wifiStep--;
				netLookupRetry++;
				try{
					Thread.sleep(RETRY_SLEEP_TIME);
				}catch(Exception ex){}
				
				if(netLookupRetry > NET_RETRY_MAX)
				{
					if(mNetInfo == null){
						result = -1;
						destroyObjectsmClientHTTP();
					}
					else{
						result = -1;

					}
					cleanTouch();
					// After the increment wifiStep becomes 0 and the count is reset, so the next
					// search starts from enabling Wi-Fi.
					wifiStep = -1;
					netLookupRetry = 0;
				}
			}else{
				// wifiStep becomes 1 after the increment, skipping the enable step; the lock
				// already exists, so step 1 advances at once. Starting the count at -1 allows one
				// extra failed check next time.
				netLookupRetry = -1;
				wifiStep = 0;
				currentNetUsed = 1; 
				mTitleString = getMessage(R.string.DOWNLOADING);
			    mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
				mState = STATE_DOWNLOAD_FILES;
				
				result = 1;
			}
			break;
		}

		wifiStep++;
		return result;
	}
	/**
	 * True only when the active network is of mobile type and the full master file address accepts
	 * a connection.
	 */
	public static boolean isOtherNetAlive()
	{
		boolean isAlive = false;
		mNetInfo = mConnectivityManager.getActiveNetworkInfo();
		
		if(mNetInfo != null)
		{
		 GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isOtherNetAlive()","mNetInfo.getTypeName(): "+ mNetInfo.getTypeName());
		 GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isOtherNetAlive()","mNetInfo.getType(): "+mNetInfo.getType());
		}
		 else
		 GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isOtherNetAlive()","mNetInfo = null, thus no connection");
		
		 GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isOtherNetAlive()","ConnectivityManager.TYPE_MOBILE: "+ ConnectivityManager.TYPE_MOBILE);
		if(mNetInfo != null && mNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && canReach(SERVER_URL+SERVER_RESOURCE))
			isAlive = true;
		
		
		return isAlive;
	}
	/**
	 * Opens a connection to the address and reports whether connect() succeeded. A malformed
	 * address throws MalformedURLException, an IOException, so it yields false.
	 */
	public static boolean canReach(String address)
	{
        boolean reachable=false;
        try{
        	URL aURL = new URL(address);
        	URLConnection mConn = aURL.openConnection();
        	mConn.connect();
        	reachable=true;
        	((HttpURLConnection) mConn).disconnect();
        	
        }catch (IOException ioe){
        	ioe.printStackTrace();
        	reachable=false;
        }
       return reachable;
	}
	/**
	 * Maps an ISO3 language and country to one of the LANG_ indexes; Japanese and unknown languages fall back to English.
	 */
	public int getLanguage(String mLang,String mCountry)
	{
		for( int i=0;i<LANG_TOTAL;i++){
			for( int j=0;j<LANG_MAX_NAME;j++){
				// Portuguese has two rows that share the code "por", so the country decides. "por"
				// with "PRT" fails the BR row's "BRA" test and returns LANG_PT. A Portuguese
				// locale with any other country matches neither row and falls back to the default.
				if(mLang.compareToIgnoreCase(ISO3Languages[i][j])==0){
					if((i==LANG_BR)||(i==LANG_PT)){
						
						if(mCountry.compareToIgnoreCase(ISO3Languages[i][1])==0)
							return i;
					}
					else if(i==LANG_JP){
						return DEFAULT_LANG;

					}
					else
						return i;
				}
			}
		}
	    return DEFAULT_LANG;
	}


	/**
	 * IDs outside the range return -1, which is passed to GLResLoader.getString unchanged. With
	 * mCurrentLang 0 the ID is unchanged; with mCurrentLang 2 the index is ID + 70 + 1.
	 */
	public static int getLangStringIndex(int ID)
	{		
	    int index = -1;
	    // strings of each language follow the English block, 35 entries per language
	    if ((ID > 2131099710) && (ID < 2131099746))
            index = ID + mCurrentLang*35 + (mCurrentLang > 0? 1: 0);
	    
        return index;
	}
	
	/**
	 * Create and start the task
	 */
	public void onCreate(Bundle savedInstanceState) 
	{	
	    DBG("onCreate");
	    super.onCreate(savedInstanceState);	    
	    	    	    
        byte[] dataLink = GLResLoader.getRawResource(R.raw.datalink, this);
        if (dataLink != null)
        {
            String DATA_LINK = new String(dataLink);
            // Example: "host/dir/file" splits into SERVER_URL "host/dir/" and SERVER_RESOURCE
            // "file"; with no '/', pos is -1 and the whole text becomes the resource.
            int pos = DATA_LINK.lastIndexOf("/");
            SERVER_URL = DATA_LINK.substring(0, pos+1);
            SERVER_RESOURCE = DATA_LINK.substring(pos+1);
        }
	   
	    mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON , WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // requestWindowFeature must come before setContentView, which runs below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    mStatus = STATUS_NO_ERROR;
        launchGame = false;

	    // When the game activity's static instance already exists, the installer creates no view,
	    // and run() skips the install loop.
	    mGameStarted = Avatar.m_sInstance != null;
        
        TASK("GameStarted: "+mGameStarted);
        
        if (!mGameStarted)
        {
        	mView = new InstallerView(this);
	        setContentView(mView);
	    }
		
		isUpdatingNewVersion = false;
		m_bStatusWifi = mWifiManager.isWifiEnabled();
	}
	
	static boolean isUpdatingNewVersion = false;
	private boolean m_bStatusWifi;
	/**
	 * Picks the localized message for the current status: storage missing, network unavailable, or
	 * a generic retry message for every other status.
	 */
	public void setErrorString(){
		
		int stringIndex;
		if( mStatus == STATUS_NO_EXTERNAL_STORAGE_FOUND )
			stringIndex = R.string.DOWNLOAD_NO_EXTERNAL_STORAGE;
		else if(mStatus == STATUS_NETWORK_UNAVALIABLE)
			stringIndex = R.string.DOWNLOAD_NO_NETWORK;
		else
			stringIndex = R.string.DOWNLOADING_ERROR_RETRY;
		mTitleString = GLResLoader.getString(getLangStringIndex(stringIndex), this);
	}
	
	/**
	 * Replaces every '$' in the title with megNeeded, so checkSDAvailable must run first.
	 */
	public String getRealSizeNeddedString(String title){
		return title.replace("$",""+megNeeded);
	}
	/**
	 * Returns to the storage check after a storage error; any other error restarts the download
	 * from client creation.
	 */
	public void setNextStateFromError(){
		if(mStatus == STATUS_NO_EXTERNAL_STORAGE_FOUND)
		{
			mState = STATE_CHECK_EXTERNAL_STORAGE;
		}
		else
		{
			mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
			mState = STATE_DOWNLOAD_FILES;
		}
		
	}
	
	/**
	 * Loads the localized text. For DOWNLOADING it also replaces '%' with the pending size and '@'
	 * with the connection name, which is carrier network only when currentNetUsed is 0 and Wi-Fi
	 * otherwise, including -1.
	 */
	public String getMessage(int messageID) 
	{
		String res = GLResLoader.getString(getLangStringIndex(messageID), this);
		switch (messageID) 
		{
			case R.string.DOWNLOADING:
				String size;
				if(mRequiredSize<1024)
					size = mRequiredSize+"B";
				else if(mRequiredSize<1024*1024)
					size = mRequiredSize/1024+"KB";
				else
					size = mRequiredSize/(1024*1024)+"MB";
				
				DBG("currentNetUsed: "+currentNetUsed);
				String conName = GLResLoader.getString(getLangStringIndex(R.string.WIFI), this);
				if(currentNetUsed == 0)
				{
					DBG("SETTING : 0");
					conName = GLResLoader.getString(getLangStringIndex(R.string.CARRIER_NETWORK), this);
				}
				res = res.replace("%", size).replace("@", conName);

				break;
		}
		
		return res;
	}
	
	/**
	 * Returns 1 when storage is neither mounted nor mounted read-only and 0 otherwise, matching
	 * the errorPresent convention where nonzero marks a problem.
	 */
	public int hasSDCard()
	{
	    String state = Environment.getExternalStorageState();
	  
	    // mounted read-only storage also counts as present
	    boolean mExternalStorageAvailable = true;
	    if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {
	    	mExternalStorageAvailable = false;
	    }
	    
	    return mExternalStorageAvailable == false ? 1: 0;
	}

	/**
	 * Returns 0 when free space covers the pending files and 1 otherwise, and sets megNeeded on
	 * the way. It reads mRequiredResources, so validateFiles must run first. Example: 5000000
	 * bytes needed gives 4+1 = 5 MB, and 4.9 MB free floors to 4, so the result is 1.
	 */
	public int checkSDAvailable()
	{
		//Returns the file system directory for the primary shared/external storage device.
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long megAvailable = (availableBlocks*blockSize)/(1024*1024);
		megNeeded=0;
	
		int resSize = mRequiredResources.size();
		for(int i = 0; i<resSize; i++){
			int index = mRequiredResources.get(i);
			megNeeded += mResourcesFilesSize[index];
		}
		megNeeded=megNeeded/(1024*1024)+1;
		
		return (megAvailable>=megNeeded)?0:1;
	}

	protected void onStart() 
	{
		DBG("onStart");
		DBG("mInstallerStarted: "+mInstallerStarted);
		
	    super.onStart();
	    
	    // The thread starts only once until onDestroy clears the flag, since the flag is static
	    // and outlives the instance.
	    if (!mInstallerStarted)
	    {
	    	mInstallerStarted = true;
	    	mAssetManager = getAssets();
		    new Thread(this).start();
	    }
	}
	  
	/**
	 * Method called to destroy the task
	 */
	protected void onDestroy() 
	{
		DBG("onDestroy");
		
		super.onDestroy();
	
	    destroyObjectsmClientHTTP();
	    removeWifiListener();
	    if (mWifiLock != null && mWifiLock.isHeld())
	    	mWifiLock.release();
        if (mView != null)
        {
            mView.freeResources();
            mView = null;
        }
    	
    	mAssetManager = null;
    	
    	mInstallerStarted = false;
    	mGameStarted = false;
	}
	/**
	 * Method called to puase the task
	 */
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    isPaused = true;
	}
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    isPaused = false;
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}
	/**
	 * PROGRESS, TASK, DBG and ERR forward to the view only while one exists, so they can be called
	 * before or after the view's lifetime.
	 */
	public static final void PROGRESS(int iProgress, int iMax)
	{
		if (mView != null) mView.setProgress(iProgress, iMax);
	}
	
	public static final void TASK(String s)
	{
		if (mView != null) mView.setCurrentTask(s);
	}
	
	public static final void  DBG(String s)
	{
		if ( DEBUG )
		{
			GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller", s);
			if (mView != null)  mView.addLog(s);
		}
	}

	public static final void  ERR(String s)
	{
		if ( DEBUG )
		{
			GLDebug.debugMessage(GLDebug.LOG_ERROR, "GameInstaller", "ERROR: "+s);
			if (mView != null)  mView.addLog(s);
		}
	}
	
	 public static int mTouchX = -1;
	 public static int mTouchY = -1;
	 public static int mTouchState = -1;
	    
	    /**
	     * Keeps only the latest position and state for update() to poll. Other actions, such as
	     * cancel, leave the previous state, and cleanTouch is what consumes a touch.
	     */
	    @Override
	    public boolean onTouchEvent(MotionEvent event) 
	    {
	        mTouchX = (int)event.getX();
	        mTouchY = (int)event.getY();
	        
	        if(event.getAction() == MotionEvent.ACTION_MOVE)
	        	mTouchState = ACTION_MOVE;
	        else
	        if(event.getAction() == MotionEvent.ACTION_DOWN)
	        	mTouchState = ACTION_DOWN;
	        else
	        if(event.getAction() == MotionEvent.ACTION_UP)
	        	mTouchState = ACTION_UP;
	        
	        return true;
	    }
	    
	    /**
	     * Bounds are inclusive. After cleanTouch the -1 coordinates fail any test whose origin is
	     * 0 or more.
	     */
	    public static boolean isTouchOver(int x, int y, int width, int height)
	    {
	        if (mTouchX >= x && mTouchX <= x + width && mTouchY >= y && mTouchY <= y + height) return true;
	        return false;
	    }
	    
	    public static boolean isTouchReleased()
	    {
	        if (mTouchState == ACTION_UP) return true;
	        return false;
	    }
	    
	    public static void cleanTouch()
	    {
	        mTouchX = -1;
	        mTouchY = -1;
	        mTouchState = -1;
	    }
	    
	    /**
	     * Volume keys go to the system so they adjust the music stream. Every other key, including
	     * back, is consumed; menu is tracked for a long press.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) return false;

	    	if (keyCode == KeyEvent.KEYCODE_MENU) 
	        {
	            event.startTracking();
	        } 
	        return true;
	    }
	    
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) 
	    {
	    	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) return false;
	        if (keyCode == KeyEvent.KEYCODE_MENU) 
	        {
	            event.startTracking();
	        } 
	        return true;
	    }

	    @Override
	    public boolean onKeyLongPress(int keyCode, KeyEvent event) 
	    {
	    	if (keyCode == KeyEvent.KEYCODE_MENU) return false;
	        return true;
		}
	    /**
	     * Enters background waiting: the flag is set on every call, but the receiver is registered
	     * and the task moved to the back only when no receiver exists yet.
	     */
	    public void initWifiListener()
	    {
	        m_bDownloadBackground = true;
	        
	        if (wifiChangeListener == null)
	        {
	        	InstallerView.stopAllSounds();
	            moveTaskToBack(true);
	            changeWiFiListener(this);
	        }
	    }
	    
	    /**
	     * Unregisters only when registered; clearing the field lets initWifiListener register
	     * again later.
	     */
	    public void removeWifiListener()
	    {
	        if (wifiChangeListener != null)
	        {
                unregisterReceiver(wifiChangeListener);
                wifiChangeListener = null;
	        }
	    }

	    /**
	     * Registers a receiver for Wi-Fi network state changes. When Wi-Fi is enabled and no scan
	     * is running, it starts a thread that steps activateWifi until it succeeds, fails, or
	     * background waiting is cancelled.
	     */
	    public void changeWiFiListener(Context context)
	    {
            DBG("start wifi listener");
	        WifiManager systemService = (WifiManager) context.getSystemService(WIFI_SERVICE);
	        
	        wifiChangeListener = new BroadcastReceiver()
	        {
	            public void onReceive(Context context, Intent intent)
	            {
	                String action = intent.getAction();
	                DBG(action);
	                
	                WifiManager wifi = (WifiManager) context.getSystemService(WIFI_SERVICE);
	                
	                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
	                {
	                    if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED && !m_bScanningWifi)
	                    {
	                        m_bScanningWifi = true;
	                        // The search sleeps between its checks: it runs on a thread of its own, and
	                        // holds the installer, whose update() it would race, until it ends. A wait
	                        // that was cancelled meanwhile ends it.
	                        new Thread()
	                        {
	                            public void run()
	                            {
	                                synchronized (GameInstaller.this)
	                                {
	                                    DBG("start wifi scan");
	                        
	                                    int result = 0;
	                                    // A result of -1 also ends the loop, after the step state
	                                    // below is reset; the next broadcast can then start a
	                                    // fresh scan.
	                                    while (result == 0 && m_bDownloadBackground)
	                                    {
	                                        result = activateWifi();
	                                        if (result > 0)
	                                        {
	                                            DBG("internet found start to download");
	                                            removeWifiListener();
	                                        }
	                                        else if (result < 0)
	                                        {
	                                            DBG("no internet found");
	                                            netLookupRetry = -1;
	                                            wifiStep = 0;
	                                        }
	                                    }
	                        
	                                    m_bScanningWifi = false;
	                                    DBG("end wifi scan");
	                                }
	                            }
	                        }.start();
	                    }
	                    else
	                    {
	                        DBG("wifi scanning in progress ");
	                    }
	                }
	            }
	        };
	            
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	        
	        context.registerReceiver(wifiChangeListener, intentFilter);
	    }
	    
	    ///Airplane mode
	    /**
	     * Gets the state of Airplane Mode.
	     *
	     * @param currentContext
	     * @return true if enabled.
	     */
	    
	    public static boolean isAirplaneModeOn(Context currentContext) {
	    	boolean air=false;
			if(Settings.System.getInt(currentContext.getContentResolver(), 
	                    Settings.System.AIRPLANE_MODE_ON, 0) != 0)
					air=true;
        return air;
	    }
	    
	    
	    /**
	     * Write data to the given file
	     * 
	     */
	    public static boolean WriteFile(String filename, String data)
	    { 
	    	
	    FileOutputStream fOut = null;
	    OutputStreamWriter osw = null;
	    	 
			try 
			{
				fOut = new FileOutputStream(filename);
				osw = new OutputStreamWriter(fOut);
				osw.append(data);
				osw.flush();
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			finally
			{
			    try 
			    {
			        if (osw != null) osw.close();
					if (fOut != null) fOut.close();
				} 
			    catch (IOException e) 
				{
			        e.printStackTrace();
				}
			}
			
			return true;
		}
	    /**
	     * Read data from the given file
	     * 
	     */
	    public static String ReadFile(String filename)
	    {
	    	FileInputStream fIn = null;
	    	InputStreamReader isr = null;
		 
	    	char[] inputBuffer = new char[255];
	    	String data = null;
		 
	    	try 
	    	{
	    		fIn = new FileInputStream(filename);
	    		isr = new InputStreamReader(fIn);
	    		isr.read(inputBuffer);
	    		data = new String(inputBuffer);
	    	} 
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	} 
	    	finally
	    	{
	    	    try 
	    	    {
	    	        if (isr != null) isr.close();
	    			if (fIn != null) fIn.close();
	    		} 
	    	    catch (IOException e) 
	    		{
	    	        e.printStackTrace();
	    		}
	    	}
	    	
	    	return data;
		}

	    /**
	     * Reads the whole raw resource byte by byte and decodes it with the default charset. It
	     * needs InstallerView.mContext to be set.
	     */
	    public static String ReadFile(int filename)
	    {
	    	InputStream raw = InstallerView.mContext.getResources().openRawResource(
	    		filename);
	        
	        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        int i;
	       
	        
	        try {
	            i = raw.read();
	             while (i != -1)
	        {
	                byteArrayOutputStream.write(i);
	                 i = raw.read();
	        }
	          raw.close();
	        } catch (IOException e) { e.printStackTrace(); }
	        
	        return byteArrayOutputStream.toString();
		}

	    
	    /**
	     * Stores the current day, zero-based month and year, separated by '/', in the InsTime
	     * file. The three ifs run in order, so the last one wins when both day and month need a
	     * leading zero. Always returns false.
	     */
	    public static boolean SaveDateLastUpdate(){
	    	
        	 Calendar c = Calendar.getInstance(); 
        	 int mYear = c.get(Calendar.YEAR);
        	 int mMonth = c.get(Calendar.MONTH);
        	 int mDay = c.get(Calendar.DAY_OF_MONTH);
    			String data =mDay+"/"+mMonth+"/"+mYear;
        	 if(mDay<10)
        		data ="0"+mDay+"/"+mMonth+"/"+mYear;
        	 if(mMonth<10)
        		data =mDay+"/0"+mMonth+"/"+mYear;
        	 if(mDay<10 && mMonth <10)
        		 data ="0"+mDay+"/0"+mMonth+"/"+mYear;
        	 WriteFile(DATA_PATH+"data/InsTime", data);
	    	return false;
	    }
	    
	    /**
	     * Returns false and records today when no date file exists, so no check happens on the
	     * first run. Otherwise it reads the stored date and, when a check is due, records today
	     * and returns true.
	     */
	    public static boolean CheckDayToUpdateNewVertion() {
				System.out.println("CheckDayToUpdateNewVertion =  ");
				
				File f = new File(DATA_PATH + "data/InsTime");
				if (!f.exists()) {
					SaveDateLastUpdate();
					return false;
				} else {
					FileInputStream fIn = null;
					InputStreamReader isr = null;

					char[] inputBuffer = new char[10];
					String data = null;
                    Calendar c = Calendar.getInstance(); 
               	 int mYear = c.get(Calendar.YEAR);
               	 int mMonth = c.get(Calendar.MONTH);
               	 int mDay = c.get(Calendar.DAY_OF_MONTH);
					try {
						fIn = new FileInputStream(DATA_PATH + "data/InsTime");

						isr = new InputStreamReader(fIn);

						isr.read(inputBuffer);
						data = new String(inputBuffer);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							isr.close();
							fIn.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					System.out.println("data =  " + data);
					String[] dataOut = data.split("/");
					System.out.println("data1 =  (" + dataOut[0] + ")"); // day
					System.out.println("data2 =  (" + dataOut[1] + ")"); // month
					System.out.println("data3 =  (" + dataOut[2] + ")"); // year
					// the date moves on only when a check is due, so that a week can pass
					if(( mYear > Integer.valueOf(dataOut[2])) || (mMonth > Integer.valueOf(dataOut[1]) && (Integer.valueOf(dataOut[0])-mDay < 23)) || ((mDay-Integer.valueOf(dataOut[0]) > DATE_TO_UPDATE_NEW_VERSION )))
					{
						SaveDateLastUpdate();
						return true;
					}
				
				}
			return false;

		}
	    
	    /**
	     * Example: "...DOWNLOAD_URL=http..." returns everything from "http" to the end.
	     */
	    public static String GetUrl(String str_response) {
			int i = str_response.indexOf("http");
			// an answer without a link gives an empty one
			return i < 0 ? "" : str_response.substring(i);
		}

		/**
		 * Takes the text before DOWNLOAD_URL and after VERSION_AVAILABLE, then returns its
		 * characters 2 to 6. Five characters are kept, so a two-character separator followed by
		 * "3.2.0" gives "3.2.0". A missing marker or short text keeps the built-in default.
		 */
		public static String GetCurrentVersion(String str_response) {
			String version = "3.1.4";
			try {
				System.out.println("str_response = " + str_response);

				String[] tmp = str_response.split("DOWNLOAD_URL");
				System.out.println("tmp[0] = " + tmp[0]);
				String[] tmp2 = tmp[0].split("VERSION_AVAILABLE");
				System.out.println("tmp2[0] =" + tmp2[0]);
				System.out.println("tmp2[1] =" + tmp2[1]);
				version = tmp2[1].substring(2, 7);
			} catch (Exception e) {

			}
			return version;
		}
}
