/*
 * Plays game audio through two back ends that share one sound index: a SoundPool for short clips,
 * and one MediaPlayer per index for long clips. For SoundPool clips each index keeps a sample id
 * in mSoundPoolIndexLoad and a list of stream ids, one per instance, in mSoundPoolIndexPlay. For
 * MediaPlayer clips the player's lifecycle is tracked by hand in mSoundsStates. One of the init
 * methods must run first to size the static arrays and create the pool. Files are read from
 * SOUND_DIR as raw_NNN.ogg, and destroySoundPool stops and unloads everything and clears m_bInit
 * so the next init() rebuilds it all.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.Vector;

class GLMediaPlayer
{

	/**
	 * Native hooks: nativeInit runs at the start of init(), the two getters supply the array
	 * sizes, and nativeSetStopOnMusic receives the index of a big sound when its playback
	 * completes.
	 */
	private static native void nativeInit(int val);	
	private native static void nativeSetStopOnMusic(int val);
	private native static int nativeGetTotalSounds();
	private native static int nativeGetTotalSoundsOfSameInstance();
	
    public static SoundPool	   mSoundPool;         // for short sounds 
    /**
     * Per index, the sample id returned by SoundPool.load, or -1 while that index is not loaded;
     * loadSound and playSound treat any value of 0 or more as loaded.
     */
    static int mSoundPoolIndexLoad[]; 
    /**
     * Per index, stream ids from SoundPool.play, kept in instance order; playSound pads skipped
     * slots with -1, and the pause, resume, stop, volume and pitch helpers only act on entries
     * greater than zero.
     */
    static Vector<Integer> mSoundPoolIndexPlay[];
	
	/**
	 * Length of every per-index array, taken from native code in init() or from the argument in
	 * init(int, int).
	 */
	public static int mTotalSounds;
	public static int mTotalSoundsSameInstance;
	
	public static MediaPlayer mSounds[];            // for large sounds
	/**
	 * One STATE_* value per slot of mSounds, updated by each load, start, pause and stop below.
	 */
	public static int 		  mSoundsStates[];
	
	/**
	 * Indices of big sounds loaded from the SD card, with totalSoundLoaded entries in use; when
	 * that count reaches 12, loadSoundBig releases every listed player and starts the count again
	 * at zero.
	 */
	public static int[] soundLoaded;
	public static int totalSoundLoaded=0;
	/**
	 * Set to the index most recently loaded by loadSoundBig.
	 */
	static int currentIndex=0;	
	
	/**
	 * When false, loadSoundBig creates no player and only prints, so mSounds[index] stays null.
	 */
	public static boolean isSoundSDCard = true;

	/**
	 * Hand-kept mirror of the MediaPlayer lifecycle, since MediaPlayer has no public state getter;
	 * this class only ever writes IDLE, END, INITIALIZED, PREPARED, STARTED, PAUSED and
	 * PLAYBACK_COMPLETED.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_END = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_PREPARING = 3;
	public static final int STATE_INITIALIZED = 4;
	public static final int STATE_PREPARED = 5;
	public static final int STATE_STARTED = 6;
	public static final int STATE_STOPPED = 7;
	public static final int STATE_PAUSED = 8;
	public static final int STATE_PLAYBACK_COMPLETED = 9;
	
	
	//  Sound Constants
	public static	final float	SP_LEFT_VOLUME		    = 1.0f;
	public static	final float	SP_RIGHT_VOLUME		    = 1.0f;
	/**
	 * In playSound this value is passed in SoundPool.play's loop position, so 0 means each stream
	 * plays once; SP_SOUND_RATE 1.0 is normal speed.
	 */
	public static	final int   	SP_SOUND_QUALITY 		= 0;
	public static	final float	SP_SOUND_RATE			= 1.0f;
	public static  final int   SP_PROPERTIES			= 2;
	public static  final int 	SP_STREAM_TYPE 			= AudioManager.STREAM_MUSIC;
	public static	final int 	SP_LOAD_INDEX			= 0; //load index
	public static	final int 	SP_PLAY_INDEX   		= 1; //play index
	public static  final int 	SP_MAX_STREAMS			= 20;//open MAX_STREAMS in one time

	/**
	 * Set by initSoundPoolArray and init(), cleared only by destroySoundPool; most SoundPool
	 * helpers return early while it is false.
	 */
	static boolean m_bInit = false;
	
    /**
     * The native side supplies the sizes. The load and play arrays, the players, their states and
     * the SoundPool are only rebuilt while m_bInit is false, which is the case on the first call
     * or after destroySoundPool, so a new GL surface keeps the sounds that are loaded.
     */
    static void init() {
    	System.out.println("===============Init GLMediaPlayer1");
        nativeInit(0);
    	//check the number of sounds
    	soundLoaded = new int[12];
    	// The sizes are read again on every call, but while m_bInit is already true the arrays
    	// below keep the lengths they were built with.
    	mTotalSounds = nativeGetTotalSounds();
    	mTotalSoundsSameInstance = nativeGetTotalSoundsOfSameInstance();
        if(!m_bInit)
        {
        	mSoundPoolIndexLoad = new int[mTotalSounds];
            mSoundPoolIndexPlay = new Vector[mTotalSounds];
        	mSounds = new MediaPlayer[mTotalSounds];          // for large sounds
        	mSoundsStates = new int[mTotalSounds];
            initSoundPoolArray();
            
        }
        m_bInit = true;
    	System.out.println("===============End Init GLMediaPlayer");
    }
    /**
     * Rebuilds every array and a new SoundPool on each call, and calls no native code;
     * initSoundPoolArray sets m_bInit.
     */
    public static void init(int maxNumberOfSound, int maxNumberSameInstance) {
    	System.out.println("===============Init GLMediaPlayer2");
    	mTotalSounds = maxNumberOfSound;
    	mTotalSoundsSameInstance = maxNumberSameInstance;
    	mSoundPoolIndexLoad = new int[mTotalSounds];
        mSoundPoolIndexPlay = new Vector[mTotalSounds];
        mSounds = new MediaPlayer[mTotalSounds];          // for large sounds
        mSoundsStates = new int[mTotalSounds];
        initSoundPoolArray();
    }

    // load, play and resume surface sounds
    private static int isSoundLoaded(int index, int instance)
    {
        //index is identifier of the sound
        //instance is INSTANCES, from 0 to mTotalSoundsSameInstance
    	if(!m_bInit)
			return -1;
		
		// Returns 0 when a sample id is recorded for index and -1 otherwise; instance is not
		// consulted.
		if(mSoundPoolIndexLoad[index] < 0) 
			return -1;
		
		return 0;
    }

    /**
     * Treats a player as loaded only in PREPARING, PREPARED, STARTED, PAUSED or
     * PLAYBACK_COMPLETED, the states missing from the list below; returns 0 when loaded, -1
     * otherwise.
     */
    private static int isSoundLoadedBig(int index)
    {
    	boolean isLoaded = false;
        if(mSounds[index] != null && 
            mSoundsStates[index]!= STATE_IDLE&&
            mSoundsStates[index]!= STATE_END&&
            mSoundsStates[index]!= STATE_INITIALIZED&&
            mSoundsStates[index]!= STATE_STOPPED&&
            mSoundsStates[index]!= STATE_ERROR)
            isLoaded = true;
        return isLoaded?0:-1;
    }

	/**
	 * Delegates with a null Context, which the three-argument form does not use.
	 */
	private static void loadSound(int index, int instance) {
       loadSound(index, instance, null);
	}
	
	/**
	* load short sound
	*/
	public static void loadSound(int index, int instance, Context act)
	{
		try {
			// Returns without loading when the pool is not built or the index already has a sample
			// id, so repeated calls don't load the file twice.
			if(!m_bInit || (mSoundPoolIndexLoad[index] >= 0))
				return;
			// SoundPool.load returns the sample id at once and decodes in the background; the
			// format pads the index to three digits, so 7 becomes raw_007.ogg.
			mSoundPoolIndexLoad[index] = mSoundPool.load(SOUND_DIR + String.format("raw_%03d.ogg", index), 1);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return;
	}


		/**
	     * load big sound
	     * when the list of loaded sounds is full, all of them are unloaded first.
	     */
		static String sound_Name = "";

		/**
		 * File names are appended directly, which is why the path ends in a slash.
		 */
		public static final String  SOUND_DIR    = "/sdcard/solsatra/games/Avatar/data/soundraw/";

		public static final String  SDCARD_FOLDER = "/sdcard/solsatra/games/Avatar";

		/**
		 * Creates and synchronously prepares a player when the slot is empty, or prepares again
		 * one left in STOPPED; a player in any other state is left as it is, and any exception
		 * releases the slot through unloadSoundBig.
		 */
		private static void loadSoundBig(int index)
		{
			if(index > mTotalSounds)
			{
				//not reset this index
				return;
			}
			try {
				if(mSounds[index] == null)
				{
					if(isSoundSDCard)
					{
						// Once 12 players are listed, all of them are released before the new one
						// is made, which also keeps soundLoaded within its 12 slots; a listed
						// player that is still playing is cut off.
						if(totalSoundLoaded == 12)
						{
							for(int i =0; i < totalSoundLoaded; i++)
							{
								unloadSoundBig(soundLoaded[i]);
							}
							totalSoundLoaded=0;
						}
						mSounds[index] = new MediaPlayer(); 
						mSoundsStates[index] = STATE_IDLE;
						
						//check which type of ogg played 
						if(index < 10)
						{
							// Zero-pads like loadSound's format: 5 gives raw_005.ogg, 42 gives
							// raw_042.ogg, 123 gives raw_123.ogg.
							sound_Name  = "raw_00" + index + ".ogg";
						}else if(index < 100)
						{
							sound_Name  = "raw_0" + index + ".ogg";
						}else{
							sound_Name  = "raw_" + index + ".ogg";
						}
						
						mSounds[index].setDataSource(SOUND_DIR + sound_Name);
						// INITIALIZED is recorded before prepare(). If prepare throws, the catch
						// below releases the player, so the next load tries the file again.
						mSoundsStates[index] = STATE_INITIALIZED;
						// prepare() blocks the calling thread until the file is ready to start.
						mSounds[index].prepare(); 
						// Only indices below 222 are recorded in soundLoaded and so take part in
						// the batch release; others stay loaded until stopped or unloaded.
						if(index < 222)//raw sound only
						{
							soundLoaded[totalSoundLoaded] = index ;
							totalSoundLoaded++;
						}
					}else
					{
						System.out.println("create sound");
					}

					// When isSoundSDCard is false the slot is still null here, so this block is
					// skipped and the caller is left with no player.
					if(mSounds[index] != null)
					{
						currentIndex =index;
						// The listener captures the parameter index, so each player reports its
						// own slot: it informs native code and marks the slot PLAYBACK_COMPLETED.
						mSounds[index].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				            	public void onCompletion(MediaPlayer arg0) {
				            		nativeSetStopOnMusic(index);
				            		mSoundsStates[index] = STATE_PLAYBACK_COMPLETED;
				            	}
				        });
			        	mSoundsStates[index] = STATE_PREPARED;
					}
				}else { 
					//if same handle, means this is stopped, no ready for prepared sound
					if(mSoundsStates[index] == STATE_STOPPED )
					{
						// A stopped MediaPlayer must be prepared again before start() is allowed,
						// which is why only STOPPED is handled in this branch.
						mSounds[index].prepare(); 
			        	mSoundsStates[index] = STATE_PREPARED;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				unloadSoundBig(index);
			}
		}

		/**
		 * Creates no player; with an existing one it only prepares again a player in STOPPED, and
		 * a null slot is left null.
		 */
		public static void loadSoundBig(int index, Context act)
		{
			try {
				if(mSounds[index] == null)
				{
					  if(mSounds[index] != null)
					  {
						  currentIndex =index;
						  mSounds[index].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				            	public void onCompletion(MediaPlayer arg0) {
				            		mSoundsStates[currentIndex] =  STATE_PLAYBACK_COMPLETED;
				            	}
					        });
				        	mSoundsStates[index] = STATE_PREPARED;
					  }
				}else { 
					//if same handle, means this is stopped, no ready for prepared sound
					if(mSoundsStates[index] == STATE_STOPPED )
					{
						mSounds[index].prepare(); 
			        	mSoundsStates[index] = STATE_PREPARED;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		 /**
		  * Loads the sample on demand, then either appends a new instance slot or stops the old
		  * stream in an existing slot and stores the new stream id there. Example: with an empty
		  * list and instance 2, two -1 entries are added and the stream id lands at position 2.
		  */
		 public static void playSound(int index, int instance, float volume)
		 {
			try {
				// The instance lists are null after releaseSoundPool, so playback is skipped until
				// init rebuilds them.
				if(!m_bInit || mSoundPoolIndexPlay == null || mSoundPoolIndexPlay[index] == null)
					return;
			
				
			    if (mSoundPoolIndexLoad[index] < 0)
					loadSound(index, instance); // if sound unloaded, reload again.
				
				// Checked again because loadSound may have skipped the load or failed.
				if (mSoundPoolIndexLoad[index] > -1)
				{
				    if (instance >= mSoundPoolIndexPlay[index].size())
		            {
						while (instance > mSoundPoolIndexPlay[index].size())
						{
							mSoundPoolIndexPlay[index].addElement(-1);
						}
						// SoundPool.play returns 0 when no stream could start; that 0 is stored,
						// and the helpers' greater-than-zero checks then ignore it.
						mSoundPoolIndexPlay[index].addElement(mSoundPool.play(mSoundPoolIndexLoad[index], volume, volume, 0, SP_SOUND_QUALITY, SP_SOUND_RATE));
		            } else 
		            {  // same instance, so just stop then play again, no need to reload sound.
		            	// Stopping first ends the previous stream, so each instance has at most
		            	// one live stream.
		            	stopSound(index, instance);						
						
						mSoundPoolIndexPlay[index].setElementAt(mSoundPool.play(mSoundPoolIndexLoad[index], volume, volume, 0, SP_SOUND_QUALITY, SP_SOUND_RATE), instance);
					}
				}	
				} catch(Exception e) {
					e.printStackTrace();
				}
		}

		 /**
		  * Silent and vibrate ringer modes suppress playback completely, with nothing loaded.
		  * Otherwise the player is loaded or prepared again, set up and started, and a missing
		  * player throws and is caught. Avatar.m_sInstance must be set, since getSystemService is
		  * called outside the try.
		  */
		 public static void playSoundBig(int index, float volume, boolean isLoop)
		 {
			AudioManager audioManager = (AudioManager)Avatar.m_sInstance.getSystemService(Context.AUDIO_SERVICE);  
			int ringerModel = audioManager.getRingerMode();
			//if set to silent model, should not play flash audio.
			if( ringerModel != AudioManager.RINGER_MODE_SILENT && ringerModel != AudioManager.RINGER_MODE_VIBRATE && (index <= mTotalSounds))
			{
				try {
					// An existing PREPARED, PAUSED or PLAYBACK_COMPLETED player is left as is, and
					// start() then begins, resumes or restarts it.
					loadSoundBig(index);
					mSounds[index].setVolume(volume, volume);
					mSounds[index].setLooping(isLoop);
					mSounds[index].start();
					mSoundsStates[index] = STATE_STARTED;
				} catch(Exception e) {
					System.out.println("============== error playSoundBig");
					e.printStackTrace();
				}
			}
		}

	 	// pause surface sounds
	 	private static void pauseSound(int index, int instance)
	 	{
			try {
				// Stream ids of 0 or -1, from a failed play or padding, are skipped, as is an
				// instance beyond the list.
				if(m_bInit && (mSoundPoolIndexPlay[index] != null) && (mSoundPoolIndexPlay[index].size() > 0) && (instance < mSoundPoolIndexPlay[index].size()) && (mSoundPoolIndexPlay[index].elementAt(instance) > 0))
				{
					mSoundPool.pause(mSoundPoolIndexPlay[index].elementAt(instance));
				} 
			} catch(Exception e) {
				e.printStackTrace();
			}
	 	}
	 	
	    /**
	     * Requires init to have run, since mSounds is read without a null check.
	     */
	    public static void pauseAllSoundBig()
	    {
	        for(int i = 0; i < mTotalSounds; i++)
	               pauseSoundBig(i);
	    }
	 	
	    private static void pauseSoundBig(int index)
	     {
	    	try {
		          // isPlaying() filters out a player that has already finished, so only a running
		          // one is paused and marked PAUSED.
		          if(mSounds[index] != null && (mSoundsStates[index] == STATE_STARTED || mSoundsStates[index] == STATE_PLAYBACK_COMPLETED))
		          {
		        	  if (mSounds[index].isPlaying()) 
		        	  {
		        		  mSounds[index].pause();
		        		  mSoundsStates[index] = STATE_PAUSED;
		        	  }
		          }
	    	} catch(Exception e) {
	    		e.printStackTrace();
			}
	     }
	     
	     // resume surface sounds
	 	private static void resumeSound(int index, int instance) {
			try {
				if(m_bInit && (mSoundPoolIndexPlay[index] != null) && (mSoundPoolIndexPlay[index].size() > 0) && (instance < mSoundPoolIndexPlay[index].size()))
				{
                    if(mSoundPoolIndexPlay[index].elementAt(instance) > 0)
                        mSoundPool.resume(mSoundPoolIndexPlay[index].elementAt(instance));
				} 
			}  catch(Exception e) {
				e.printStackTrace();
			}
	 	}
	 	
	 	private static void resumeSoundBig(int index) {
			try {
				// Only players paused by pauseSoundBig are resumed; the state becomes STARTED even
				// when the ringer check below skips start().
				if(mSounds[index] != null && mSoundsStates[index] == STATE_PAUSED)
				{
					System.out.println("Resume soundBig index = "+index);
					mSoundsStates[index] = STATE_STARTED;
					AudioManager audioManager = (AudioManager)Avatar.m_sInstance.getSystemService(Context.AUDIO_SERVICE);
					System.out.println("am.getRingerMode()= "+audioManager.getRingerMode());
					// only restart playback when the ringer is neither on vibrate nor silent
				 	if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				 		mSounds[index].start();
				 	}
				} 
			}   catch(Exception e) {
				e.printStackTrace();
			}
	 	}
	 	
	 	private static void stopSound(int index, int instance) {
			try {
				if(m_bInit && (mSoundPoolIndexPlay[index] != null) && (mSoundPoolIndexPlay[index].size() > 0) && (instance < mSoundPoolIndexPlay[index].size()) && (mSoundPoolIndexPlay[index].elementAt(instance) > 0))
				{
					// The stopped stream id stays in the list until playSound stores a new one for
					// that instance.
					mSoundPool.stop(mSoundPoolIndexPlay[index].elementAt(instance));	
				} 
			} catch(Exception e) {
				e.printStackTrace();
			}
	 	}
	 	
	 	/**
	 	 * Unlike the STOPPED path in loadSoundBig, this releases the player and empties the slot,
	 	 * so the next loadSoundBig builds a new player from the file.
	 	 */
	 	private static void stopSoundBig(int index)
		 {
			if(index > mTotalSounds)
			{
				//not reset this index
				return;
			}
	    	try {
		    		  if(mSounds[index] != null  && (mSoundsStates[index] == STATE_PREPARED || mSoundsStates[index] == STATE_STARTED || mSoundsStates[index] == STATE_PAUSED||mSoundsStates[index] == STATE_PLAYBACK_COMPLETED))
			          {
						System.out.println("stopSoundBig index = "+index);
			        	  mSounds[index].stop();
			        	  mSounds[index].release();
			        	  mSounds[index] = null;

			        	  mSoundsStates[index] = STATE_END;
			          }

	    	} catch(Exception e) {
	    		e.printStackTrace();
			}
		}


	 	// unload surface sounds
	 	private static void unloadSound(int index, int instance) {
			try {
				if(mSoundPoolIndexLoad[index] > -1)
				{
					mSoundPool.unload(mSoundPoolIndexLoad[index]);
					// Resetting to -1 lets loadSound and playSound load the file again on demand.
					mSoundPoolIndexLoad[index] = -1;
				} 
			} catch(Exception e) {
				e.printStackTrace();
			}
	 	}
	 	
	 	/**
	 	 * Releases without checking the slot; a null slot throws a NullPointerException that is
	 	 * printed, and the state is then left unchanged.
	 	 */
	 	private static void unloadSoundBig(int index) 
	 	{
	 		try {
	 			  mSounds[index].release();
	    		  mSounds[index] = null;
	    		  mSoundsStates[index] = STATE_END;
	 		} catch(Exception e) {
	 			e.printStackTrace();
			}
	 	}

    // set volume surface sounds
	 	private static void setVolume(int index, int instance, float volume) {
			try {
				if(m_bInit && (mSoundPoolIndexPlay[index] != null) && (mSoundPoolIndexPlay[index].size() > 0) && (instance < mSoundPoolIndexPlay[index].size()) && (mSoundPoolIndexPlay[index].elementAt(instance) > 0))
				{
					mSoundPool.setVolume(mSoundPoolIndexPlay[index].elementAt(instance), volume, volume);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	 	
	    /**
	     * Negative or too-large indices and empty slots are ignored; the same volume goes to both
	     * channels.
	     */
	    private static void setVolumeBig(int index, float volume) {
	        	if(index > mTotalSounds)
	        	{
	        		return;
	        	}
	        	if(index < 0)
	        	{
	        		return;
	        	}
	        	try {
	        		if(mSounds[index]==null)
	        		{
	        			return;
	        		}
	                mSounds[index].setVolume(volume, volume);
	        	} catch(Exception e) {
	        		e.printStackTrace();
				}
	            System.out.println("===================================");
 	    }

	   /**
	    * Rewinds to position 0 without starting; seekTo is not valid in MediaPlayer's idle,
	    * initialized, stopped or error states, so those slots are skipped.
	    */
	   private static void resetSound(int index)
	    {
		   try {
			       if(mSounds[index] != null  && (mSoundsStates[index] == STATE_PREPARED || mSoundsStates[index] == STATE_STARTED || mSoundsStates[index] == STATE_PAUSED ||mSoundsStates[index] == STATE_PLAYBACK_COMPLETED))
			       {
			    	   mSounds[index].seekTo(0);// set to 0 play as begin
			       }
		   } catch(Exception e) {
	 			e.printStackTrace();
			}
	    }
	    

	 	/**
	 	 * The pitch is passed as the SoundPool playback rate, which changes speed and pitch
	 	 * together.
	 	 */
	 	private static void setPitch(int index, int instance, float pitch)
	 	{
			try {
				if(m_bInit && (mSoundPoolIndexPlay[index] != null) && (mSoundPoolIndexPlay[index].size() > 0) && (instance < mSoundPoolIndexPlay[index].size()) && (mSoundPoolIndexPlay[index].elementAt(instance) > 0))
				{
					mSoundPool.setRate(mSoundPoolIndexPlay[index].elementAt(instance), pitch);
				} 
			}  catch(Exception e) {
				e.printStackTrace();
			}
	 	}
	 	
	 	
	 	/**
	 	 * -1 matches no index, so neither pass leaves any sound playing.
	 	 */
	 	public static void stopAllSounds()
	    {
	        stopAllPool(-1);
	        stopAllBig(-1);
	    }
	 	
	    /**
	     * The sound argument names one index to leave playing; only indices that have a sample id
	     * and at least one stream slot are visited.
	     */
	    private static void stopAllPool(int sound) 
	    {
			if(m_bInit){
				for (int i=0; i<mTotalSounds; i++) {		
					if(i!=sound){  
		                if(mSoundPoolIndexLoad != null && mSoundPoolIndexLoad[i] > -1) {							
		                	if(mSoundPoolIndexPlay != null && mSoundPoolIndexPlay[i] != null && (mSoundPoolIndexPlay[i].size() > 0))
							{
		                		for(int j = 0; j < mSoundPoolIndexPlay[i].size(); j++) 
								{
		                			stopSound(i, j); // stop all playing raws
		                		}						
							}
						}
					}
				}
			}
		}
	 	
	    /**
	     * IDLE and STOPPED slots are skipped here, and stopSoundBig itself only acts on PREPARED,
	     * STARTED, PAUSED or PLAYBACK_COMPLETED players.
	     */
	    private static void stopAllBig(int index) 
	    {
	    	System.out.println("stopAllBig");
	    	if(mSounds == null)
	    	{
	    		return;
	    	}
	        System.out.println("stopAllBig mTotalSounds ="+mTotalSounds);
	        for(int i = 0; i < mTotalSounds; i++)
	        {
	        	if(i != index&&mSoundsStates[i]!= STATE_IDLE&&mSoundsStates[i]!= STATE_STOPPED)
	        	{
	        		stopSoundBig(i);
	        	}
	        }
	    }
	    
		/**
		 * The order matters: streams are stopped, then releaseSoundPool unloads samples while
		 * mSoundPool can still be used, and only then is the pool released. Clearing m_bInit makes
		 * the next init() rebuild all arrays and a new pool.
		 */
		public static void destroySoundPool() 
		{
			stopAllSounds();
	        if(mSoundPool!=null)
	        {
		        GLMediaPlayer.releaseSoundPool();  
		        mSoundPool.release();
		        mSoundPool = null;
	        }
	        m_bInit = false;
		}

		public static String mMovieName = null;
		public static boolean VideoLogoPlaying = false;
		public static int isVideoCompleted() {
			return MyVideoView.isVideoCompleted();
		}
		/**
		 * Starts MyVideoView from Avatar.m_sInstance with the movie name in the "video_name" extra
		 * and sets VideoLogoPlaying, which nothing here clears; a failure is printed and logged
		 * under the GLMediaPlayer tag.
		 */
		private static void loadMovie(String movieName) {
			System.out.println("movieName = "+movieName);
			if(Avatar.m_sInstance != null)
				System.out.println("m_sInstance true ");
			
			try
			{
				Intent tostart = new Intent(Avatar.m_sInstance, MyVideoView.class);
				if(tostart != null)
					System.out.println("Intent !null");
				
			    tostart.putExtra("video_name", movieName);
			    System.out.println("tostart.putExtra");
			    VideoLogoPlaying = true;
			    Avatar.m_sInstance.startActivity(tostart);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.i("GLMediaPlayer", "****************Player ERROR");
			}
		}

		/**
		 * Returns false for an empty slot or one marked ERROR; otherwise it asks the player, so a
		 * paused or finished player also reports false.
		 */
		public static boolean isMediaPlaying(int index)
		{
			boolean isPlaying = false;
			if(mSounds[index]!=null && mSoundsStates[index]!= STATE_ERROR)
			{
				isPlaying = mSounds[index].isPlaying();
			}
			return isPlaying;
		}
		
	    /**
	     * Must run before mSoundPool.release(), since it calls unload on the pool; afterwards
	     * every instance list is null, which playSound checks for.
	     */
	    static void releaseSoundPool() 
	    {		
		    for(int i = 0; i < mTotalSounds; i++) {			
				if(mSoundPoolIndexLoad[i] > -1)         		
					unloadSound(i, 0);	
		    }
		    
		    for(int i = 0; i < mTotalSounds; i++) {  
		        mSoundPoolIndexPlay[i].clear();		    	
		        mSoundPoolIndexPlay[i] = null;
		    } 
		}  
	    
	    /**
	     * Allows up to 20 simultaneous streams, played as music. Every
	     * index starts unloaded (-1) with an empty instance list.
	     */
	    static void initSoundPoolArray() {
	    	mSoundPool = new SoundPool(SP_MAX_STREAMS, SP_STREAM_TYPE, SP_SOUND_QUALITY); // for short sounds
	        for (int i = 0; i < mTotalSounds; i++) {
	            mSoundPoolIndexLoad[i] = -1;
	            mSoundPoolIndexPlay[i] = new Vector<Integer>();
	        }
	        
	        // Setting the flag here means init(int, int), which doesn't set it itself, also leaves
	        // the player ready.
	        m_bInit = true;
	    }
}
