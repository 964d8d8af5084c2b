package com.solsatra.android.GAND.GloftAVHP;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays the movie named by the "video_name" extra from the game's folder on the SD card, full
 * screen, and finishes once it has played.
 */
public class MyVideoView extends Activity
{
	private static boolean mCompleted = false;

	/**
	 * 1 once the last movie has ended, 0 while it plays.
	 */
	public static int isVideoCompleted()
	{
		return mCompleted ? 1 : 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCompleted = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mCompleted = true;
				GLMediaPlayer.VideoLogoPlaying = false;
				finish();
			}
		});
		video.setVideoPath(GLMediaPlayer.SDCARD_FOLDER + "/" + getIntent().getStringExtra("video_name"));
		video.start();
	}
}
