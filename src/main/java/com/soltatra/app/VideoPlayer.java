/*
 * Plays a media source full screen. onCreate gives the player its source and starts preparing it,
 * onPrepared starts playback and the seconds counter, and each way out (playback end, error, back
 * key) logs the seconds viewed with the source and reporting value before the activity finishes.
 */
package com.soltatra.app;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.other.VideoTimeTracker;
import com.soltatra.app.util.Util;

/**
 * Plays the intent's "source" (see Util.getMediaUri) full screen and finishes at its end, an
 * error or the back key, logging each as the audio player does with its "Reporting Value".
 */
public class VideoPlayer extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String CLASS_TAG = VideoPlayer.class.getSimpleName();

	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private VideoTimeTracker mTimeTracker = new VideoTimeTracker();
	private String mSource, mReportingValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SurfaceView view = new SurfaceView(this);
		view.getHolder().addCallback(this);
		setContentView(view);

		mSource = getIntent().getStringExtra("source");
		mReportingValue = getIntent().getStringExtra("Reporting Value");
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		try {
			mMediaPlayer.setDataSource(this, Util.getMediaUri(this, mSource));
			// Preparation runs in the background, and nothing plays until onPrepared is called.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, "Video Path: " + mSource, e);
			// A source that cannot be set ends the activity at once, logging and finishing the
			// same way as a player error.
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The player has nothing to draw on until the surface exists, so it is attached here once
		// the surface is created.
		mMediaPlayer.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void onPrepared(MediaPlayer mp) {
		mp.start();
		mTimeTracker.start();
	}

	public void onCompletion(MediaPlayer mp) {
		TrackingMgr.getInstance().logVideoEnd(mSource, mReportingValue, mTimeTracker.getSecondsViewed());
		finish();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		TrackingMgr.getInstance().logVideoError(mSource, mReportingValue, mTimeTracker.getSecondsViewed());
		finish();
		// Returning true marks the error as handled, so the player does not also call onCompletion
		// and log a second end.
		return true;
	}

	@Override
	public void onBackPressed() {
		TrackingMgr.getInstance().logVideoCancelled(mSource, mReportingValue, mTimeTracker.getSecondsViewed());
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Frees the player's resources however the activity ended.
		mMediaPlayer.release();
		super.onDestroy();
	}
}
