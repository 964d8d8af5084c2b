/*
 * Draws every screen of the installer and its update check on one Android View, choosing what to
 * paint from GameInstaller.mState and turning touches into action constants. The owning
 * GameInstaller is kept in the static mContext. It calls loadMenu phase by phase, polls updateMenu
 * for button hits, and calls repaint, which makes the handler invalidate the view so onDraw runs.
 * updateMenu sets the highlight flags that the draw code reads to pick pressed frames.
 * button_width and button_height are shared both ways: loadMenu sets them, and onDraw overwrites
 * them in the update-version states. The menu sounds live in a static three-slot MediaPlayer array
 * that is created when the window gains focus and released when it loses focus.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Vector;

public class InstallerView extends View {
	/**
	 * Static so the static sound methods can pass it to MediaPlayer.create; the constructor sets
	 * it and freeResources sets it back to null.
	 */
	public static GameInstaller mContext; 
	
	private ASprite m_solsatra_logo;
	private ASprite m_font_menu;
	private ASprite m_interface_menu = null;
	private ASprite m_update_version = null;
	
	/**
	 * View size in pixels from onSizeChanged, 0 before the first layout; every button and text
	 * position is an offset from half or a quarter of these.
	 */
	public static int mWidth;
	public static int mHeight;
	/**
	 * Set while a touch hovers a button and cleared only when the touch is over none of the
	 * state's buttons; the draw code shows frame 9 instead of 8 (interface sprite) or 2 instead of
	 * 1 (update sprite) while a flag is set.
	 */
	public boolean isYesButtonHighlighted = false;
	public boolean isNoButtonHighlighted = false;
	public boolean isCancelButtonHighlighted = false;
	int tmpX = 0;
	
	int mMaxStep;
	int mStep;

	/**
	 * Hit-box size used by updateMenu, holding whichever value was written last: interface frame 8
	 * from loadMenu phase 100, or update-sprite frame 1 from onDraw in the update states.
	 */
	public static int button_width= 0;
	public static int button_height= 0;
	
	/**
	 * Output buffer for GetFrameRect in drawLoadingBar; only index 2 is read, as the full width of
	 * the fill frame.
	 */
	int[] rect = new int[4];
	
	/**
	 * Slot 0 holds the menu music, slot 1 the back effect and slot 2 the confirm effect, as
	 * loadSounds creates them; the array is null before loadSounds runs and after unloadAllSounds.
	 */
	public static MediaPlayer[] m_mediaPlayer;
	
	/**
	 * repaint may be called from any thread; the handler is bound to the looper of the thread that
	 * built the view, so invalidate runs there.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			InstallerView.this.invalidate();
		}
	};
	 

	Vector<String> mLog = new Vector<String>();
	String mTask = new String();
	private Paint mPaint;
	/**
	 * Widest fill drawn so far, in pixels; it starts at 0 and nothing in this class lowers it.
	 */
	int m_PrevFillLevel;
		
        
	/**
	 * Loads no sprites; loadSolsatraLogo and loadMenu must run before the states that draw with
	 * them.
	 */
	public InstallerView(GameInstaller context) {
        super(context);
        mContext = context;
        setFocusable(true);
        
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
        mPaint.setTextSize(5);
        mPaint.setTypeface(Typeface.SERIF);
		m_PrevFillLevel = 0;  
	}
	
	public void loadSolsatraLogo(){
		m_solsatra_logo = new ASprite();
		m_solsatra_logo.Load(R.raw.solsatra_logo);
	}
	

    /**
     * Splits loading into numbered steps so the caller can spread them over several calls; only
     * phase 100 returns true. Phase 100 reads frame 8 of the interface sprite, so phase 0 must
     * come first. Any other number does nothing and returns false.
     */
    public boolean loadMenu(int loadPhase){
		switch (loadPhase) {
		case 0:
			m_interface_menu = new ASprite();
			m_interface_menu.Load(R.raw.interface_menu);
			break;
		case 1:
			m_font_menu = new ASprite();
			m_font_menu.Load(R.raw.font_menu);
			break;
			
		case 2:
			//init sound
			loadSounds();
			break;
			
		case 100:
			button_width = m_interface_menu.GetFrameWidth(8);
			button_height = m_interface_menu.GetFrameHeight(8);
			return true;
		}
		return false;
	}
    
   /**
    * Hit-tests the buttons of the current state in a fixed order, and the first box that holds the
    * touch wins. An action is returned only when that touch is released; cleanTouch then clears it
    * so the next poll does not report the same release again.
    */
   public int updateMenu(){

    	// The wait for Wi-Fi shows one button (drawn at w/2-85 with the Cancel label) that uses the "no"
    	// highlight flag and returns ACTION_CANCEL.
    	if ( GameInstaller.mState == GameInstaller.STATE_WATTING_FOR_WIFI )
		{
			if (mContext.isTouchOver((mWidth >> 1)-85, (mHeight >> 1) + 145 , button_width, button_height))
			{	
				isNoButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(1);
					mContext.cleanTouch();
					return GameInstaller.ACTION_CANCEL;		
				}
			}   
			else
			{
				// The touch is over no button, so all highlights are dropped, including flags that
				// another state may have left set.
				isYesButtonHighlighted = false;
				isNoButtonHighlighted=false;
				isCancelButtonHighlighted = false;
			}
		}
    	else if ( GameInstaller.mState == GameInstaller.STATE_NO_WIFI )
    	{
    		// Three boxes at x offsets −285, −85 and +115 from the centre. For example, a view 800
    		// wide puts them at 115, 315 and 515, matching the frames drawBackGround paints for
    		// this state.
    		if (mContext.isTouchOver((mWidth >> 1)-285, (mHeight >> 1) + 145 , button_width, button_height))
			{	
				isYesButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(2);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_YES");
					return GameInstaller.ACTION_YES;
				}
			}
			else if (mContext.isTouchOver((mWidth >> 1)-85, (mHeight >> 1) + 145 , button_width, button_height))
			{	
				isNoButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(2);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_NO");
					return GameInstaller.ACTION_NO;
				}
			}		
			else if (mContext.isTouchOver((mWidth >> 1)+115, (mHeight >> 1) + 145 , button_width, button_height))
			{	
				isCancelButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(1);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_CANCEL");
					return GameInstaller.ACTION_CANCEL;
				}
			}   
			else
			{
				isYesButtonHighlighted = false;
				isNoButtonHighlighted=false;
				isCancelButtonHighlighted = false;
			}
    	}
    	else if ( GameInstaller.mState == GameInstaller.STATE_CONFIRM_UPDATE_VERSION )
    	{
    		// Boxes are 20 px wider and taller than the update-sprite button. With an 800-wide
    		// view and button_width 100, the Yes box spans x 240 to 360 around a frame drawn at
    		// 250 to 350, and starts 10 px above the frame's y. The width comes from onDraw, so
    		// that state must have been drawn once first.
    		if (mContext.isTouchOver((mWidth >> 1) - 60 - button_width, (mHeight >> 1) + 145 - 60, button_width + 20, button_height + 20))
			{
				isYesButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(2);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_YES");
					return GameInstaller.ACTION_YES;
				}
			}
			else if (mContext.isTouchOver((mWidth >> 1) + 40, (mHeight >> 1) + 145 - 60, button_width + 20, button_height + 20))
			{
				isNoButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(1);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_NO");
					return GameInstaller.ACTION_NO;
				}
			}		
			else
			{
				isYesButtonHighlighted = false;
				isNoButtonHighlighted=false;
			}
    	}
    	else if ( GameInstaller.mState == GameInstaller.STATE_TRY_UPDATE_VERSION )
    	{
    		// Same two boxes as the confirmation screen, but the right one returns ACTION_CANCEL
    		// to match its Cancel label.
    		if (mContext.isTouchOver((mWidth >> 1) - 60 - button_width, (mHeight >> 1) + 145 - 60, button_width + 20, button_height + 20))
			{
				isYesButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(2);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_YES");
					return GameInstaller.ACTION_YES;
				}
			}
			else if (mContext.isTouchOver((mWidth >> 1) + 40, (mHeight >> 1) + 145 - 60, button_width + 20, button_height + 20))
			{
				isCancelButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(1);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_CANCEL");
					return GameInstaller.ACTION_CANCEL;
				}
			}		
			else
			{
				isYesButtonHighlighted = false;
				isCancelButtonHighlighted = false;
				isNoButtonHighlighted=false;
			}
    	}
    	else if ( GameInstaller.mState == GameInstaller.STATE_NO_NEW_VERSION )
    	{
    		// A single box centred on the view: x = w/2 − bw/2 − 10 with width bw + 20 gives a 10
    		// px margin around the OK frame drawn at w/2 − bw/2.
    		if (mContext.isTouchOver((mWidth >> 1) - button_width/2 - 10, (mHeight >> 1) + 145 - 60, button_width + 20, button_height + 20))
			{
				isYesButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(2);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_YES");
					return GameInstaller.ACTION_YES;
				}
			}
			else
			{
				isYesButtonHighlighted = false;
			}
    	}
    	else
    	{
			// Applies to every state not handled above. The left box at w/4 − 15 and the right box
			// at w/2 + 55 are where drawBackGround paints its two buttons.
			if (mContext.isTouchOver(((mWidth >> 2) - 35) + 20, (mHeight >> 1) + 145 , button_width, button_height))
			{	
				isYesButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(2);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_YES");
					return GameInstaller.ACTION_YES;
				}
			}   
			else if (mContext.isTouchOver((mWidth >> 1)+55, (mHeight >> 1) + 145 , button_width, button_height))
			{	
				isNoButtonHighlighted = true;
				if (mContext.isTouchReleased())
				{
					playSound(1);
					mContext.cleanTouch();
					
					GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_NO");
					return GameInstaller.ACTION_NO;		
				}
			}   
			else
			{
				isYesButtonHighlighted = false;
				isNoButtonHighlighted=false;
				isCancelButtonHighlighted = false;
			}
    	}
    	
    	// Also reached while a touch hovers a button but has not yet been released.
    	return GameInstaller.NO_ACTION;
	}

    /**
     * Each case paints its whole screen, and states that are not listed paint nothing. The text
     * calls are always followed by SetSubString(-1, -1) before the next text is drawn.
     */
    @Override
	protected void onDraw(Canvas canvas)
	{
    	System.out.println("YYYYYYYYYYYYYYYYY22");
    	switch ( GameInstaller.mState ) 
    	{
    	case GameInstaller.STATE_SOLSATRA_LOGO:
    		canvas.drawColor(Color.WHITE);
    		if (m_solsatra_logo != null)
    		{
    			m_solsatra_logo.PaintFrame(canvas , 0, mWidth >> 1, mHeight >> 1, 0, 0, 0, mPaint);
    		}
    		break;
    		
    	case GameInstaller.STATE_LANGUAGE_SELECTION:
    	case GameInstaller.STATE_CHECK_EXTERNAL_STORAGE:
    		canvas.drawColor(Color.BLACK);
    		break;
    		
    	case GameInstaller.STATE_SEARCH_WIFI:
    	case GameInstaller.STATE_FIND_WIFI:
    		// The flags select no title bar, the panel frame 7 and no buttons.
    		drawBackGround(canvas, false, true, false);
    		// The title is wrapped to half the view width and drawn centred at x = w/2, y = h/3 +
    		// 30.
    		m_font_menu.WrapText(mContext.mTitleString, mContext.mTitleString.length(), getWidth()/2);
		    m_font_menu.DrawWrap(canvas, mContext.mTitleString, (mWidth >> 1), ((mHeight / 3) + 30), 0, -1, 1, 0, mPaint);
		    m_font_menu.SetSubString(-1, -1);
    		break;
    		
    	case GameInstaller.STATE_NO_WIFI:
    	case GameInstaller.STATE_DOWNLOAD_FILES_QUESTION:
    	case GameInstaller.STATE_ERROR:
    	case GameInstaller.STATE_EXIT_QUESTION:
    	case GameInstaller.STATE_SOLVE_ERROR:
    	case GameInstaller.STATE_NO_DATA_CONNECTION_FOUND:
    	case GameInstaller.STATE_CONFIRM_3G:
    	case GameInstaller.STATE_CONFIRM_WATTING_FOR_WIFI:
    	case GameInstaller.STATE_WATTING_FOR_WIFI:
    	case GameInstaller.STATE_ERROR_WIFI_SECURITY:
    	case GameInstaller.STATE_AIRPLANE_MODE_ENABLE:
    		// The same title layout with the two or three buttons that drawBackGround labels
    		// according to the state.
    		drawBackGround(canvas, false, true, true);
    		m_font_menu.WrapText(mContext.mTitleString, mContext.mTitleString.length(), getWidth()/2);
		    m_font_menu.DrawWrap(canvas, mContext.mTitleString, (mWidth >> 1), ((mHeight / 3) + 30), 0, -1, 1, 0, mPaint);
		    m_font_menu.SetSubString(-1, -1);
    		break;
    	case GameInstaller.STATE_DOWNLOAD_FILES:
    		drawBackGround(canvas, false, true, false);
    		
    		m_font_menu.WrapText(mContext.mTitleString, mContext.mTitleString.length(), getWidth()/2);
		    m_font_menu.DrawWrap(canvas, mContext.mTitleString, (mWidth >> 1), ((mHeight / 3) + 30), 0, -1, 1, 0, mPaint);
		    m_font_menu.SetSubString(-1, -1);
		    
		    // Substates not listed keep index 0.
		    int nMessageIndex = 0;
		    switch (GameInstaller.mSubstate)
		    {
		    	case GameInstaller.SUBSTATE_DOWNLOAD_CREATE_CLIENT:
		    		nMessageIndex = mContext.getLangStringIndex( R.string.DOWNLOADING_INITIALIZING );
		    		break;
		    	case GameInstaller.SUBSTATE_CHECK_MASTER_FILE:
		    		nMessageIndex = mContext.getLangStringIndex( R.string.DOWNLOADING_INITIALIZING );
		    		break;
		    	case GameInstaller.SUBSTATE_DOWNLOAD_DOWNLOAD_FILE:
		    		nMessageIndex = mContext.getLangStringIndex( R.string.DOWNLOADING_DOWNLOAD_FILES );
		    		break;
		    }
		    
		    String message = GLResLoader.getString( nMessageIndex, mContext);
    		m_font_menu.DrawString( canvas, message, (mWidth >> 1), (mHeight >> 1) + 50 , 3, mPaint);
    		m_font_menu.SetSubString(-1, -1);
		    
		    
		    // The bar shows only while files are being fetched; it is fed the raw downloaded and
		    // total counts, not a percentage.
		    if(GameInstaller.mSubstate == GameInstaller.SUBSTATE_DOWNLOAD_DOWNLOAD_FILE)
		    {
		    	drawLoadingBar(canvas, mContext.m_iDownloaded, mContext.m_iTotalDownload);
		    }
		    break;
    	case GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL:
    		drawBackGround(canvas, false, true, false);
    		
    		m_font_menu.WrapText(mContext.mTitleString, mContext.mTitleString.length(), getWidth()/2);
		    m_font_menu.DrawWrap(canvas, mContext.mTitleString, (mWidth >> 1), ((mHeight / 3) + 30), 0, -1, 1, 0, mPaint);
		    m_font_menu.SetSubString(-1, -1);
    		break;
    		
    	// Loads the update sprites during a draw and moves straight to STATE_SEND_REQUEST, so this
    	// runs once. The update states after it need it to have run first, because m_update_version is null until
    	// then. It also replaces the font sprite loaded by loadMenu.
    	case GameInstaller.STATE_INIT_UPDATE_VERSION:
    		m_update_version = new ASprite();
    		
    		m_font_menu = new ASprite();
    		m_update_version.Load(R.raw.updatenewversion);
    		m_font_menu.Load(R.raw.font_menu);
    		GameInstaller.mState = GameInstaller.STATE_SEND_REQUEST;
    		
    		
    		System.out.println("YYYYYYYYYYYYYYYYY");
    		
    		break;
    		
    	case GameInstaller.STATE_SEND_REQUEST:
    	case GameInstaller.STATE_WAIT_REPONSE:	
    		// Frame 0 of the update sprite, painted at the origin, is the backdrop of every update
    		// screen.
    		m_update_version.PaintFrame(canvas, 0, 0, 0, 0, 0, 0, mPaint);
    		m_font_menu.DrawString( canvas, mContext.mTitleString, (mWidth >> 1), (mHeight >> 1) + 50 -50, 3, mPaint);
    		System.out.println("BBBBBBBBBBBBBBBBB");
    		break;
    	case GameInstaller.STATE_CONFIRM_UPDATE_VERSION:
    		
    		// Rewritten on every draw so that updateMenu's boxes for this state match the size of
    		// the update sprite's button.
    		button_width = m_update_version.GetFrameWidth(1);
    		button_height = m_update_version.GetFrameHeight(1);
    		m_update_version.PaintFrame(canvas, 0, 0, 0, 0, 0, 0, mPaint);
    		m_font_menu.DrawString( canvas, mContext.mTitleString, (mWidth >> 1), (mHeight >> 1) + 50 -60, 3, mPaint);
    		
    		
    		// The frame's left edge is w/2 − 50 − bw, so the label at w/2 − bw/2 − 50 sits at the
    		// frame's horizontal middle; the right button mirrors this from w/2 + 50.
    		m_update_version.PaintFrame(canvas, isYesButtonHighlighted ? 2 : 1, ((mWidth >> 1)-50)-button_width, (mHeight >> 1) + 145-50, 0, 0, 0, mPaint);
		    String messageL = GLResLoader.getString( mContext.getLangStringIndex( R.string.YES), mContext);
		    m_font_menu.DrawString( canvas, messageL, ((mWidth >> 1) - (button_width >> 1))-50, (mHeight >> 1) + 145 + 20-50, 3, mPaint);
    		m_font_menu.SetSubString(-1, -1);
    		
    		
    		m_update_version.PaintFrame(canvas, isNoButtonHighlighted ? 2 : 1, (mWidth >> 1)+50, (mHeight >> 1) + 145-50, 0, 0, 0, mPaint);
		    String messageR = GLResLoader.getString( mContext.getLangStringIndex( R.string.NO ), mContext);
		    m_font_menu.DrawString( canvas, messageR, ((mWidth >> 1) + (button_width >> 1))+50, (mHeight >> 1) + 145 + 20-50, 3, mPaint);
    		m_font_menu.SetSubString(-1, -1);
    		
    		
		    break;
    	case GameInstaller.STATE_TRY_UPDATE_VERSION:
    		
    		button_width = m_update_version.GetFrameWidth(1);
    		button_height = m_update_version.GetFrameHeight(1);
    		m_update_version.PaintFrame(canvas, 0, 0, 0, 0, 0, 0, mPaint);
    		m_font_menu.DrawString( canvas, mContext.mTitleString, (mWidth >> 1), (mHeight >> 1) + 50 -50, 3, mPaint);
    		
    		
    		m_update_version.PaintFrame(canvas, isYesButtonHighlighted ? 2 : 1, ((mWidth >> 1)-50)-button_width, (mHeight >> 1) + 145-50, 0, 0, 0, mPaint);
		    String messageRetry = GLResLoader.getString( mContext.getLangStringIndex( R.string.RETRY), mContext);
		    m_font_menu.DrawString( canvas, messageRetry, ((mWidth >> 1)-(button_width >> 1))-50, (mHeight >> 1) + 145 + 20-50, 3, mPaint);
    		m_font_menu.SetSubString(-1, -1);
    		
    		
    		m_update_version.PaintFrame(canvas, isCancelButtonHighlighted ? 2 : 1, (mWidth >> 1)+50, (mHeight >> 1) + 145-50, 0, 0, 0, mPaint);
		    String message2 = GLResLoader.getString( mContext.getLangStringIndex( R.string.CANCEL ), mContext);
		    m_font_menu.DrawString( canvas, message2, ((mWidth >> 1)+ (button_width >> 1))+50, (mHeight >> 1) + 145 + 20-50, 3, mPaint);
    		m_font_menu.SetSubString(-1, -1);
    		
		    break;
    	case GameInstaller.STATE_NO_NEW_VERSION:
    		
    		button_width = m_update_version.GetFrameWidth(1);
    		button_height = m_update_version.GetFrameHeight(1);
    		m_update_version.PaintFrame(canvas, 0, 0, 0, 0, 0, 0, mPaint);
    		m_font_menu.DrawString( canvas, mContext.mTitleString, (mWidth >> 1), (mHeight >> 1) + 50 -50, 3, mPaint);
    		
    		
    		// The frame starts half a button left of centre, so its middle lines up with the OK
    		// label drawn at w/2.
    		m_update_version.PaintFrame(canvas, isYesButtonHighlighted ? 2 : 1, ((mWidth >> 1)-button_width/2), ((mHeight >> 1) + 145)-50, 0, 0, 0, mPaint);
		    String message3 = GLResLoader.getString( mContext.getLangStringIndex( R.string.OK), mContext);
		    m_font_menu.DrawString( canvas, message3, (mWidth >> 1), (mHeight >> 1) + 145+ 20-50, 3, mPaint);
    		m_font_menu.SetSubString(-1, -1);
    		
		    break;
		}
	}
    
    
    /**
     * Draws nothing at all until loadMenu phase 0 has loaded the interface sprite. Frame 0 is the
     * backdrop, 4 the title bar, 7 the panel, and 8 or 9 a button. The labels default to Yes, No
     * and Cancel and are replaced per state below.
     */
    private void drawBackGround(Canvas canvas, boolean isShowTitleBar, boolean isShowInterface, boolean isShowButtons)
    {
    	if (m_interface_menu!= null)
    	{
	    	m_interface_menu.PaintFrame(canvas, 0, 0, 0, 0, 0, 0, mPaint);
	    	if (isShowTitleBar)
	    		m_interface_menu.PaintFrame(canvas, 4, mWidth / 5, (mHeight / 5 ), 0, 0, 0, mPaint);
	    	if (isShowInterface)
	    	{
	    		m_interface_menu.PaintFrame(canvas, 7, (mWidth >> 2) - 35, (mHeight >> 2) + 42, 0, 0, 0, mPaint);
	    	}
	    	if (isShowButtons)
	    	{
	    		int m_iLeftButton = R.string.YES;
			    int m_iRightButton = R.string.NO;
			    int m_iCenterButton = R.string.CANCEL;
			    
			    if (GameInstaller.mState == GameInstaller.STATE_WATTING_FOR_WIFI )
				{
				    m_interface_menu.PaintFrame(canvas, isNoButtonHighlighted ? 9 : 8, (mWidth >> 1)-85, (mHeight >> 1) + 145 , 0, 0, 0, mPaint);
				    String messageC = GLResLoader.getString( mContext.getLangStringIndex( m_iCenterButton), mContext);
				    // The label is centred using button_width, which holds whichever sprite size
				    // was written last.
				    m_font_menu.DrawString( canvas, messageC, (mWidth >> 1)-85+(button_width >> 1), (mHeight >> 1) + 145 + 20, 3, mPaint);
		    		m_font_menu.SetSubString(-1, -1);
				}
				else if (GameInstaller.mState == GameInstaller.STATE_NO_WIFI )
				{
				    m_iLeftButton = R.string.WIFI;
					m_iRightButton = R.string.S_3G;
					m_iCenterButton = R.string.CANCEL;
					
				    m_interface_menu.PaintFrame(canvas, isYesButtonHighlighted ? 9 : 8, (mWidth >> 1)-285, (mHeight >> 1) + 145 , 0, 0, 0, mPaint);
				    String messageL = GLResLoader.getString( mContext.getLangStringIndex( m_iLeftButton), mContext);
				    m_font_menu.DrawString( canvas, messageL, (mWidth >> 1)-285+(button_width >> 1), (mHeight >> 1) + 145 + 20, 3, mPaint);
		    		m_font_menu.SetSubString(-1, -1);
				    
		    		m_interface_menu.PaintFrame(canvas, isNoButtonHighlighted ? 9 : 8, (mWidth >> 1)-85, (mHeight >> 1) + 145 , 0, 0, 0, mPaint);
				    String messageR = GLResLoader.getString( mContext.getLangStringIndex( m_iRightButton), mContext);
				    m_font_menu.DrawString( canvas, messageR, (mWidth >> 1)-85+(button_width >> 1), (mHeight >> 1) + 145 + 20, 3, mPaint);
		    		m_font_menu.SetSubString(-1, -1);
		    		
		    		m_interface_menu.PaintFrame(canvas, isCancelButtonHighlighted ? 9 : 8, (mWidth >> 1)+115, (mHeight >> 1) + 145 , 0, 0, 0, mPaint);
				    String messageC = GLResLoader.getString( mContext.getLangStringIndex( m_iCenterButton), mContext);
				    m_font_menu.DrawString( canvas, messageC, (mWidth >> 1)+115+(button_width >> 1), (mHeight >> 1) + 145 + 20, 3, mPaint);
		    		m_font_menu.SetSubString(-1, -1);
				}
			    else
				{
		    		if ( GameInstaller.mState == GameInstaller.STATE_ERROR ||  GameInstaller.mState == GameInstaller.STATE_SOLVE_ERROR )
		    		{
		    			// Without an SD card, these two states relabel the buttons Retry and Cancel;
		    			// the returned actions stay ACTION_YES and ACTION_NO.
		    			if ( GameInstaller.mStatus == GameInstaller.STATUS_NO_EXTERNAL_STORAGE_FOUND )
		    			{
		    				m_iLeftButton = R.string.RETRY;
							m_iRightButton = R.string.CANCEL;
		    			}
		    		}
		    		if ( GameInstaller.mState == GameInstaller.STATE_CONFIRM_3G )
		    		{
		    			m_iLeftButton = R.string.CONTINUE;
						m_iRightButton = R.string.CANCEL;
		    		}
		    		
		    		
				    // Unlike the other layouts, these two labels sit a fixed 90 px right of the
				    // frame's x instead of half a button width.
				    m_interface_menu.PaintFrame(canvas, isYesButtonHighlighted ? 9 : 8, (mWidth >> 2) - 35 + 20, (mHeight >> 1) + 145 , 0, 0, 0, mPaint);
				    String messageL = GLResLoader.getString( mContext.getLangStringIndex( m_iLeftButton), mContext);
				    m_font_menu.DrawString( canvas, messageL, ((mWidth >> 2) - 35 + 20) + 90, (mHeight >> 1) + 145 + 20, 3, mPaint);
		    		m_font_menu.SetSubString(-1, -1);
				    
		    		m_interface_menu.PaintFrame(canvas, isNoButtonHighlighted ? 9 : 8, (mWidth >> 1)+55, (mHeight >> 1) + 145 , 0, 0, 0, mPaint);
				    String messageR = GLResLoader.getString( mContext.getLangStringIndex( m_iRightButton), mContext);
				    m_font_menu.DrawString( canvas, messageR, (mWidth >> 1)+55+90, (mHeight >> 1) + 145 + 20, 3, mPaint);
		    		m_font_menu.SetSubString(-1, -1);
				}
	    	}
    	}
    	
    }
    /**
     * Takes a count and its total, not a percentage, and the ratio is computed in float. For
     * example, fillW 200 with 50 of 200 done gives 200 × 0.25 = 50 px. A total of 0 does not
     * throw; 0/0 gives NaN, which casts to 0.
     */
    private void drawLoadingBar(Canvas canvas, int percent, int maxPercent)
    {
    	if (m_interface_menu!= null)
    	{
    		// Frame 1 is painted before the fill and frame 2 after it, so the fill lies between
    		// them.
    		m_interface_menu.PaintFrame(canvas, 1, (mWidth >> 2) + 5 - 34, (mHeight - 50) + 18, 0, 0, 0, mPaint);
    		m_interface_menu.GetFrameRect(rect, 3, (mWidth >> 2) + 5, mHeight - 50, 0, 0, 0);
    		
    		int fillW = rect[2];
    		int fillH = 22;
    		int fillLevel = (int)(fillW * ((float)percent / maxPercent));
    		
    		// the bar never shrinks
    		if ( fillLevel > m_PrevFillLevel)
    			m_PrevFillLevel = fillLevel;
    		else
    			fillLevel = m_PrevFillLevel;
    		
    		
    		// Shifts frame 3 left by the unfilled width so only fillLevel pixels reach the clip
    		// window. For example, fillW 200 and level 50 move it 150 px left of the base x.
    		int drawX = (mWidth >> 2) + 5 - 1 - (fillW - fillLevel);
    		
    		
    		// drawX passes the base only when fillLevel exceeds fillW, that is when the count runs
    		// past the total; the clamp stops the frame from moving right of the base.
    		if (drawX > ((mWidth >> 2) + 5 - 1))
    			drawX = ((mWidth >> 2) + 5 - 1);
    		    		
    		
    			// The clip width equals fillLevel, so a bar 50 px full shows 50 px of frame 3;
    			// overrideClip is false only while that one frame is painted.
    			ASprite.setClip((mWidth >> 2) + 5 - 7, mHeight - 50 - 33, fillLevel, fillH);
    		
    			ASprite.overrideClip = false;
    			
	    		m_interface_menu.PaintFrame(canvas, 3, drawX - 15, mHeight - 50, 0, 0, 0, mPaint);
	    		
	    		ASprite.overrideClip = true;
    		
	    	m_interface_menu.PaintFrame(canvas, 2, (mWidth >> 2) + 5 - 1 - 34, (mHeight - 50) + 18, 0, 0, 0, mPaint);
    	}
    	
    }
        
    /**
     * Players exist only while the window has focus. Gaining focus recreates them and clears the
     * pause flag; losing it stops and releases them and sets the flag.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	GLDebug.debugMessage(GLDebug.LOG_WARN, "InstallerView onWindowFocusChanged", "Focus "+hasFocus);
		if(hasFocus)
		{
			loadSounds();
			
			GameInstaller.isPaused = false;
			
			// No menu music starts before the installer runs (state -1) or in the states that onDraw
			// paints as the logo or a plain screen.
			if(GameInstaller.mState != -1
					&& GameInstaller.mState != GameInstaller.STATE_LANGUAGE_SELECTION 
					&& GameInstaller.mState != GameInstaller.STATE_SOLSATRA_LOGO 
					&& GameInstaller.mState != GameInstaller.STATE_CHECK_EXTERNAL_STORAGE)
			{
				try
				{
					// Any failure of prepare is ignored, so the music start below is still
					// attempted.
					InstallerView.m_mediaPlayer[0].prepare();
				}
				catch (Exception Ex)
				{
				}
				// The menu music loops until it is stopped or released.
				InstallerView.playSound(0, true);
			}			
		}
		else
		{
			stopAllSounds();
			unloadAllSounds();
			
			GameInstaller.isPaused = true;
		}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) 
    {
        // The sizes are stored in static fields, so all layout uses the most recent size of this
        // view.
        super.onSizeChanged(w, h, ow, oh);
        mWidth = w;
        mHeight = h;    
    }
    
    public void repaint()
	{
		// Posts an empty message; the handler ignores its contents and only invalidates.
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);
	}
	
	public void addLog(String log)
	{
		mLog.add(log);
	}
	
	public void setCurrentTask(String task)
	{
		mTask = task;
	}
	
	public void setProgress(int step, int maxStep)
	{
		this.mMaxStep = maxStep;
		this.mStep = step;
	}
	
	/**
	 * The whole view is the hit box, so a release anywhere returns true; unlike updateMenu, it
	 * does not call cleanTouch.
	 */
	public boolean downloadSucces()
	{
		if (mContext.isTouchOver(0, 0, mWidth, mHeight))
		{	
			
			if (mContext.isTouchReleased())
			{
				return true;			
			}
		}
		return false;
	}
	

	/**
	 * Clears the static context shared with the sound methods, so loadSounds must not run after
	 * this. The sprite fields still point at the freed sprites.
	 */
	public void freeResources()
	{
		mContext = null;
		mPaint = null;
		
		freeASprite(m_solsatra_logo);
		freeASprite(m_interface_menu);
		freeASprite(m_font_menu);
		freeASprite(m_update_version);
	}
	
	/**
	 * Accepts null so that sprites that were never loaded can be passed in.
	 */
	public void freeASprite(ASprite sprite)
	{
		if (sprite != null)
		{
			sprite.FreeAll();
		}
	}
    
	public static void playSound(int sindex)
	{
		playSound(sindex, false);
	}
	
	/**
	 * Does nothing when the array or slot is null or the index is outside 0 to 2; playback errors
	 * are swallowed.
	 */
	public static void playSound(int sindex, boolean looped)
	{
		
		if (m_mediaPlayer != null)
			if( sindex >= 0 && sindex < 3 && m_mediaPlayer[sindex] != null )
			{ 
				try
				{ 	
					// a stopped player must be prepared again before it can start
					if ( m_mediaPlayer[sindex].isPlaying() || m_mediaPlayer[sindex].isLooping() ) 
					{
						m_mediaPlayer[sindex].stop(); 
						m_mediaPlayer[sindex].prepare();
					}
					
					// Full volume on both channels, and the looping flag is set again on every
					// call.
					m_mediaPlayer[sindex].setVolume(1, 1);
					m_mediaPlayer[sindex].setLooping(looped);
					m_mediaPlayer[sindex].start();			
				}
				catch( Exception Ex ) 
				{
					// nothing to do
				} 
			} 
	}
	
	/**
	 * Builds a new array on each call. The music gets its own try block so that its failure still
	 * lets the effects load, while a failure creating slot 1 skips slot 2.
	 */
	public static void loadSounds()
	{
		m_mediaPlayer = new MediaPlayer[3];
		
		for ( int i = 0; i < 3; i++ )
			m_mediaPlayer[i] = null;
		
		try
		{
			m_mediaPlayer[0] = MediaPlayer.create(mContext, R.raw.m_menu );
		}
		catch ( Exception Ex ) 
		{
			Ex.printStackTrace();
		}
		
    	try
		{			
			m_mediaPlayer[1] = MediaPlayer.create(mContext, R.raw.sfx_back );
			m_mediaPlayer[2] = MediaPlayer.create(mContext, R.raw.sfx_confirm );
		}
		catch ( Exception Ex ) 
		{
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Releases each player and then drops the array, so playSound does nothing until loadSounds
	 * runs again.
	 */
	public static void unloadAllSounds()
	{
		if (m_mediaPlayer != null)
		{
			for ( int i = 0; i < 3; i++ )
				if ( m_mediaPlayer[i] != null )
					try {m_mediaPlayer[i].release();m_mediaPlayer[i]=null;} catch ( Exception Ex ) {}
				
			m_mediaPlayer = null;
		}
	}
	
	/**
	 * Stops the players without releasing them; they stay in the array.
	 */
	public static void stopAllSounds()
	{
		if (m_mediaPlayer != null)
		{
			for ( int i = 0; i < 3; i++ )
				if ( m_mediaPlayer[i] != null )
					try {m_mediaPlayer[i].stop();} catch ( Exception Ex ) {}
		}
	}
}
