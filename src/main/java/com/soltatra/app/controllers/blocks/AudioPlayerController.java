/*
 * Plays one audio block's source through a MediaPlayer and drives an inflated control bar with
 * pause, rewind, fast-forward, a progress bar and time labels. getViewLayout builds the controls
 * and player, and refreshView loads the source. Local files are prepared at once; remote ones
 * first have their redirect resolved by RetrieveUrlTask and are then prepared asynchronously. When
 * prepared, playback starts and a Handler loop refreshes progress about once a second while
 * controls show and audio plays. Each refresh also checks rows loaded from a local table, and when
 * the current row changes it copies that row's values into DictMgr and fires a "timed" event.
 */
package com.soltatra.app.controllers.blocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.local.LocalDataSource;
import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.managers.HttpManager;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.models.blocks.AudioBlock;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.settings.MediaFilterSetting;
import com.soltatra.app.models.other.settings.Setting;
import com.soltatra.app.other.TimedMediaItem;
import com.soltatra.app.other.TimedMediaItemList;
import com.soltatra.app.other.VideoTimeTracker;
import com.soltatra.app.util.Util;
import com.soltatra.app.util.VideoPojo;
import com.commonsware.cwac.task.AsyncTaskEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Displays and controls local audio and audio with remote urls.
 */
public class AudioPlayerController extends BlockViewController {

	protected static String CLASS_TAG = AudioPlayerController.class.getSimpleName();

	public static final int KEY_PAUSE = 119;
	public static final int KEY_NEXTSONG = 163;
	public static final int KEY_PREVIOUSSONG = 165;
	public static final int KEY_PLAY = 207;

	/**
	 * Message code for the Handler's progress-refresh loop.
	 */
	private static final int SHOW_PROGRESS = 2;

	private static final String LOCAL_AUDIO_PATH = "android.resource://com.soltatra.app/raw/";

	/**
	 * Set to null by stopAudio after release, so every other method checks it or recreates it
	 * through createAudioView.
	 */
	private MediaPlayer mMediaPlayer;
	protected ViewGroup mControlLayout;
	protected boolean mIsLayer;
	private boolean mHadAudioError;
	private boolean mIsPaused;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private ProgressBar mProgress;
	private TextView mEndTime, mCurrentTime;
	private boolean mDragging;
	private boolean mIsShowingControl;
	/**
	 * Timed items sorted by in point in milliseconds, built by initTimedItems; stays null when the
	 * block has no timed data source.
	 */
	protected TimedMediaItemList list;
	/**
	 * Saved playback position in milliseconds, restored by onResume or onPrepared and clamped to
	 * the duration there.
	 */
	protected int mCurrentVidPos;
	private String mUrl;
	/**
	 * Set by stopLayerAudio; while true, onPrepared does not start playback and onError shows no
	 * dialog. onResume clears it.
	 */
	private boolean mIsLayerStopped;
	/**
	 * When non-null, onPrepared removes the activity layer with this id before playback starts.
	 */
	private String mLoadingLayerId;
	/**
	 * Progress loop: each SHOW_PROGRESS message refreshes the bar and reschedules itself only
	 * while not dragging, controls show and audio plays, so the loop ends on pause and must be
	 * restarted by sending SHOW_PROGRESS again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			if (mMediaPlayer != null) {
				switch (msg.what) {
					case SHOW_PROGRESS:
						pos = setProgress();
						if (!mDragging && mIsShowingControl && mMediaPlayer.isPlaying()) {
							msg = obtainMessage(SHOW_PROGRESS);
							// Aligns the next tick to the next whole second: at position 2300 the
							// delay is 1000 - 300 = 700 ms, so the next refresh lands at 3000.
							sendMessageDelayed(msg, 1000 - (pos % 1000));
						}
						break;
				}
			}
		}
	};


	/**
	 * Observes time playing.
	 */
	private VideoTimeTracker mTimeTracker = new VideoTimeTracker();

	public AudioPlayerController(Block block) {
		super(block);
	}

	@Override
	public AudioBlock getBlock() {
		return (AudioBlock) block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// Registers with the activity for lifecycle callbacks and as its audio controller before
		// building views.
		context.addCallbackController(this);
		context.setAudioController(this);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mControlLayout = (ViewGroup) inflater.inflate(R.layout.media_controller, null);
		// Timed items load before the controls and the player exist; playback itself begins only
		// when refreshView is called.
		initTimedItems();
		initControllerView();
		createAudioView();

		setLayoutBackground(context, mControlLayout, block);

		return mControlLayout;
	}

	@Override
	public void refreshView() {
		// Keeps the raw source in mUrl, which the tracking calls and onResume use; playAudio may
		// rewrite its own copy of the path.
		mUrl = getBlock().getSource();
		playAudio(mUrl);
	}

	@Override
	public void onPause() {
		// Background playback keeps the player running; otherwise the position is saved before
		// stopAudio releases the player.
		if (!getBlock().playInBackground()) {
			mIsPaused = true;
			mCurrentVidPos = mMediaPlayer.getCurrentPosition();
			stopAudio();
		}
	}

	@Override
	public void onStop() {
		stopAudio();
	}

	@Override
	public void onDestroy() {
		stopAudio();
	}

	@Override
	public void onResume() {
		if (getBlock().playInBackground()) {
			// do nothing
		} else if (mControlLayout != null) {
			// onPause and onStop release the player, so it is rebuilt here with fresh listeners
			// before reloading.
			if (mMediaPlayer == null) {
				createAudioView();
			}

			if (mIsPaused && !mMediaPlayer.isPlaying()) {
				mIsPaused = false;
				mIsLayerStopped = false;
				refreshView();
				// Only a local source is prepared by now; a remote one is still being resolved,
				// and onPrepared seeks it. The saved position is clamped to the duration so seekTo
				// never gets a point past the end.
				if (!TextUtils.isEmpty(mUrl) && Util.isLocalFileURL(mUrl)) {
					if (mCurrentVidPos > mMediaPlayer.getDuration()) {
						mCurrentVidPos = mMediaPlayer.getDuration();
					}

					mMediaPlayer.seekTo(mCurrentVidPos);
				}
			}
		}
	}

	public boolean isPlaying() {
		// False when the player has been released.
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	public void stopLayerAudio() {
		mIsLayerStopped = true;
	}

	/**
	 * Pauses the time tracker only when audio was playing, then stops, resets and releases the
	 * player. The field is nulled so later calls see no player and createAudioView builds a new
	 * one.
	 */
	private void stopAudio() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mTimeTracker.pause();
			}
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void setIsLayer(boolean isLayer) {
		mIsLayer = isLayer;
	}

	/**
	 * Creates the player only if none exists, then attaches the error, completion and prepared
	 * listeners, and a buffering listener only when the block shows full controls.
	 */
	@SuppressWarnings("deprecation")
	protected void createAudioView() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

		mMediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Marks the error so the next pause/resume click resets the player and reloads
				// instead of toggling.
				mHadAudioError = true;

				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}

				mTimeTracker.pause();

				if (!mIsLayerStopped) {
					AlertDialog dialog = new AlertDialog.Builder(mContext)
							.setTitle(R.string.media_error_title)
							.setMessage(
									"There was an issue playing back the video.")
							.setNegativeButton(
									R.string.alert_dialog_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();

											// Runs when the user dismisses the error dialog: logs
											// the failure with seconds viewed, then fires
											// "playbackFailure" and "done"; the handled result
											// comes from "done" alone.
											TrackingMgr.getInstance()
													.logVideoError(mUrl,
															getBlock().getReportingValue(),
																	mTimeTracker.getSecondsViewed());

											boolean isHandled = block.handleEvent(mContext, "playbackFailure", null);
											if (block != null) {
												isHandled = block.handleEvent(mContext, "done", null);
											}
											if(!isHandled){
												if(AppResource.getInstance().isAdHocBuild()){

													LogMgr.info(CLASS_TAG, "Audio ended but no Event occured.");
												}
											}
										}
									}).setCancelable(false).create();

					mContext.showDialog(1234567, dialog);
				}

				// Returning true tells MediaPlayer the error was handled, so the completion
				// listener is not called for this error.
				return true;
			}
		});

		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On natural end, logs seconds viewed, then fires "playbackSuccess" followed by
				// "done".
				TrackingMgr.getInstance().logVideoEnd(mUrl, getBlock().getReportingValue(), mTimeTracker.getSecondsViewed());

				block.handleEvent(mContext, "playbackSuccess", null);
				if (block != null) {
					block.handleEvent(mContext, "done", null);
				}
			}
		});

		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// A stopped layer or a paused controller leaves the prepared player idle; onResume
				// reloads the source later.
				if (mIsLayerStopped || mIsPaused) {
					// do nothing
				} else {
					if (mCurrentVidPos > mp.getDuration()) {
						mCurrentVidPos = mp.getDuration();
					}
					// Seeks only for a saved position above zero, so a fresh start plays from the
					// beginning.
					if (mCurrentVidPos > 0)
						mp.seekTo(mCurrentVidPos);
					// remove the loading layer if there is one
					if (mLoadingLayerId != null) {
						mContext.removeLayer(mLoadingLayerId);
					}
					mp.start();
					mTimeTracker.start();
					showControls();
					// onPlay
					block.handleEvent(mContext, "play", null);
				}
			}
		});

		// This if has no braces, so it guards only the buffering listener below: it is registered
		// only when controls are neither none nor play-only.
		if (!getBlock().showControlsNone() && !getBlock().showControlsPlayOnly())

		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mProgress != null) {
					// Buffering percent is scaled to the bar's 0 to 1000 range: 40 percent becomes
					// secondary progress 400.
					mProgress.setSecondaryProgress(percent * 10);
				}
			}
		});
	}

	/**
	 * Back press: logs cancellation with seconds viewed and fires "playbackCancel". "done" is
	 * fired only while the activity is not finishing. If neither event is handled, the activity is
	 * finished. Returns whether either event was handled.
	 */
	public boolean handleBackHit() {
		TrackingMgr.getInstance()
				.logVideoCancelled(((AudioBlock)block).getSource(),
						((AudioBlock)block).getReportingValue(),
						mTimeTracker.getSecondsViewed());

		boolean isHandled = block.handleEvent(mContext, "playbackCancel", null);
		if (mContext != null && !mContext.isFinishing()
				&& block.handleEvent(mContext, "done", null)) {
			isHandled = true;
		}

		if (!isHandled) {
			mContext.finish();
		}

		return isHandled;
	}

	private void playAudio(String path) {
		if (mMediaPlayer != null) {
			try {
				// Local sources map to a raw resource URI: "local_data_x/song.mp3" becomes
				// "local_data_x_song.mp3", then the extension is dropped, giving LOCAL_AUDIO_PATH
				// + "local_data_x_song".
				if (!TextUtils.isEmpty(path) && Util.isLocalFileURL(path)) {
					if (path.startsWith("local_data_")) {
						path = path.replaceFirst("/", "_");
					}
					path = LOCAL_AUDIO_PATH + path.substring(0, path.lastIndexOf("."));
					if (LogMgr.isLoggable(Log.DEBUG)) {
						LogMgr.debug(CLASS_TAG, "Local Path: " + path);
					}
					mMediaPlayer.setDataSource(mContext, Uri.parse(path));
					// Local resources are prepared synchronously on the calling thread.
					mMediaPlayer.prepare();

					if (LogMgr.isLoggable(Log.INFO)) {
						LogMgr.info(CLASS_TAG, String.format("Video Local Url requested %s", path));
					}

				} else {
					// When the block asks for it, the remote URL is replaced by the one
					// Util.getAkamaiTokenUrl builds before the redirect lookup.
					if (getBlock().usesAkamai()) {
						path = Util.getAkamaiTokenUrl(mContext, path);
					}

					if (LogMgr.isLoggable(Log.INFO)) {
						LogMgr.info(CLASS_TAG, "Video Url Original: " + path);
					}

					if (!TextUtils.isEmpty(path)) {
						// The redirect lookup runs off the main thread; RetrieveUrlTask then sets
						// the data source and prepares asynchronously.
						new RetrieveUrlTask().execute(path);
					} else {
						mMediaPlayer.setDataSource(path);
						mMediaPlayer.prepare();
					}
				}
			} catch (IOException e) {
				LogMgr.error(CLASS_TAG, String.format("Audio Path: %s", path), e);
			}

		}
	}

	/**
	 * Periodically updates the progress bar with the duration of the playing
	 * media.
	 *
	 * @return the current playback position in milliseconds
	 */
	protected int setProgress() {
		// Returns 0 with no player or while dragging, which also makes the handler's delay a full
		// second.
		if (mMediaPlayer == null || mDragging) {
			return 0;
		}

		int position = mMediaPlayer.getCurrentPosition();
		int duration = mMediaPlayer.getDuration();
		if (mProgress != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress((int)pos);
			}
		}

		if (mEndTime != null) {
			mEndTime.setText(stringForTime(duration));
		}

		if (mCurrentTime != null) {
			mCurrentTime.setText(stringForTime(position));
		}

		//set dictionary values as video plays and handle timed event trigger
		TimedMediaItem currentItem = null;
		if(list != null) {
			// When checkItemChangeForTime returns an item, each of its variable values is copied
			// into DictMgr before "timed" fires, so event handlers see the new values.
			currentItem = list.checkItemChangeForTime(position);
			if(currentItem != null) {
				for(String key : currentItem.getVarValueMap().keySet()) {
					DictMgr.getInstance().setDictValue(key, (String) currentItem.getVarValueMap().get(key));
				}

				block.handleEvent(mContext, "timed", null);
			}
		}
		return position;
	}

	/**
	 * Loads timed items for the video.
	 */
	public void initTimedItems() {
		AudioBlock block = (AudioBlock)this.block;
		DataSourcePath path = block.getTimedDataSource();
		if (path != null) {
			DataSourcePath inPointPath = block.getTimedInPt();
			StringBuilder sql = new StringBuilder("SELECT ");

			// in pt
			sql.append("\"").append(inPointPath.getColumn()).append("\"");

			// column value variables
			List<Setting> settings = block.getSettings();
			for (Setting setting : settings) {
				MediaFilterSetting mediaSetting = (MediaFilterSetting)setting;
				// Every setting is cast to MediaFilterSetting, so the block's settings must all be
				// of that type.
				sql.append(", \"").append(mediaSetting.getColumnName()).append("\"");
			}

			// base of query
			sql.append(" FROM ").append(path.getTable());

			// filter where clause if it is present
			String filterColumn = block.getFilterCol();
			String filterValue = block.getFilterValue();
			// The second filter is applied only when the first filter column and value are both
			// present. Values are escaped with sqlEscapeString; column names are appended as
			// given.
			if (!TextUtils.isEmpty(filterColumn) && !TextUtils.isEmpty(filterValue)) {
				sql.append(" WHERE ").append(filterColumn).append(" = ").append(DatabaseUtils.sqlEscapeString(filterValue));
				filterColumn = block.getFilterCol2();
				filterValue = block.getFilterValue2();
				if (!TextUtils.isEmpty(filterColumn) && !TextUtils.isEmpty(filterValue)) {
					sql.append(" AND ").append(filterColumn).append(" = ").append(DatabaseUtils.sqlEscapeString(filterValue));
				}
			}

			sql.append(" ORDER BY \"").append(inPointPath.getColumn()).append("\"");

			LocalDataSource ds = (LocalDataSource)AppResource.getDataSourceWithDataSourcePath(path);

			list = new TimedMediaItemList();
			Cursor cursor = ds.getDatabase().executeQuery(sql.toString());

			if (cursor != null) {
				List<Integer> triggerOuts = new ArrayList<Integer>();
				boolean isFirst = true;
				while (cursor.moveToNext()) {

					TimedMediaItem item = new TimedMediaItem();
					int columnIndex = 0;

					// initialize the list in point from the first trigger point
					int triggerIn = cursor.getInt(columnIndex++);

					// setup variable values in the order in which they were added to the query
					for (Setting setting : settings) {
						MediaFilterSetting mediaSetting = (MediaFilterSetting)setting;
						String columnValueVariable = mediaSetting.getColumnValueVariable();
						item.addVarValue(columnValueVariable, cursor.getString(columnIndex++));
					}

					item.setTriggerPtIn(triggerIn);
					list.add(item);

					// set the list out point from the list in points
					if (!isFirst) {
						// Every in point except the first becomes an out point for the previous
						// item.
						triggerOuts.add(triggerIn);
					} else {
						isFirst = false;
					}
				}

				cursor.close();

				// the last item out point is the end of the video
				int count = 0;
				// With in points 0, 5000 and 12000, the out points become 5000, 12000 and -1; -1
				// marks the item that runs to the end of the audio.
				for (TimedMediaItem item : list) {
					if (count + 1 == list.size()) {
						item.setTriggerPtOut(-1);
					} else {
						item.setTriggerPtOut(triggerOuts.get(count++));
					}
				}
			}
		}
	}

	/**
	 * Initializes the controls for playback.
	 */
	protected void initControllerView() {
		boolean showVolume = getBlock().showControlsVolume();
		boolean showPlayOnly = getBlock().showControlsPlayOnly();

		// pause
		ImageButton pauseButton = (ImageButton)mControlLayout.findViewById(R.id.pause);
		// In volume mode the pause button is hidden and gets no click listener.
		if (showVolume) {
			pauseButton.setVisibility(View.GONE);
		} else if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(mPauseListener);
		}

		// A custom play image makes a separate play button share the pause listener. The pause
		// button then shows the standard pause icon, and updatePausePlay toggles which one is
		// visible.
		if (((AudioBlock)block).getPlayImgResId() > 0) {
			ImageButton view = (ImageButton)mControlLayout.findViewById(R.id.play);
			if (view != null) {
				view.setOnClickListener(mPauseListener);
				view.setBackgroundResource(((AudioBlock)block).getPlayImgResId());
			}

			if (pauseButton != null) {
				pauseButton.setImageResource(android.R.drawable.ic_media_pause);
			}
		}

		// fast forward button
		ImageButton ffwdButton = (ImageButton)mControlLayout.findViewById(R.id.ffwd);
		if (showVolume || showPlayOnly) {
			ffwdButton.setVisibility(View.GONE);
		} else if (ffwdButton != null) {
			ffwdButton.setOnClickListener(mFfwdListener);
		}

		// Rewind button
		ImageButton rewButton = (ImageButton)mControlLayout.findViewById(R.id.rew);
		if (rewButton != null) {
			if (showVolume || showPlayOnly) {
				rewButton.setVisibility(View.GONE);
			} else if (rewButton != null) {
				rewButton.setOnClickListener(mRewListener);
			}
		}

		mProgress = (ProgressBar)mControlLayout.findViewById(R.id.mediacontroller_progressbar);
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
			// Matches the 0 to 1000 scale used by setProgress and the buffering listener.
			mProgress.setMax(1000);
			AudioBlock block = (AudioBlock) this.block;

			int backgroundColor = block.getProgressBGColor();
			int progressColor = block.getProgressColor();

			// Custom colors apply only when a progress color is set: the background layer takes
			// progressBGColor and the scaled progress layer takes progressColor.
			if (progressColor != 0) {
				mProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.audioplayer_progress));
				GradientDrawable gd = (GradientDrawable) ((LayerDrawable) mProgress.getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
				gd.setColor(backgroundColor);

				ScaleDrawable sd = (ScaleDrawable) ((LayerDrawable) mProgress.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
				GradientDrawable gd1 = (GradientDrawable) sd.getDrawable();
				gd1.setColor(progressColor);
			}
		}

		mEndTime = (TextView)mControlLayout.findViewById(R.id.time);
		mCurrentTime = (TextView)mControlLayout.findViewById(R.id.time_current);
		mFormatBuilder = new StringBuilder();
		// One formatter over a shared builder is reused by stringForTime, which clears the builder
		// on each call.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		// Hide control background for audio controls and remove extra buttons.
		boolean isReducedControls = ((AudioBlock) this.block).showControlsPlayPauseOnly();
		boolean isPlayOnly = ((AudioBlock) this.block).showControlsPlayOnly();

		// Play-pause-only and play-only modes drop the seek buttons; play-only also hides the
		// progress bar and time bar.
		if (isReducedControls || isPlayOnly) {
			mControlLayout.findViewById(R.id.ffwd).setVisibility(View.GONE);
			mControlLayout.findViewById(R.id.rew).setVisibility(View.GONE);
		}

		if (isPlayOnly) {
			View view = mControlLayout.findViewById(R.id.mediacontroller_progressbar);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			view = mControlLayout.findViewById(R.id.media_time_bar);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

		int fillColor = block.getFillColor();

		// Make sure media grid displays transparent background.
		if (fillColor == 0) {
			View mediaView = mControlLayout.findViewById(R.id.media_controller);
			if (mediaView != null) {
				mediaView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Unless controls are disabled, refreshes the button state. The first call shows the layout
	 * and fires "showControl". Each call restarts the progress loop.
	 */
	private void showControls() {
		if (!getBlock().showControlsNone()) {
			updatePausePlay();
			if (!mIsShowingControl) {
				if (mControlLayout != null) {
					mControlLayout.setVisibility(View.VISIBLE);
					block.handleEvent(mContext, "showControl", null);
				}

				mIsShowingControl = true;
			}

			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}

	/**
	 * With a custom play image, visibility flips between the pause and play buttons; otherwise the
	 * pause button's icon swaps between pause and play.
	 */
	private void updatePausePlay() {
		setProgress();

		if (mControlLayout != null) {
			ImageButton button = (ImageButton)mControlLayout.findViewById(R.id.pause);
			if (button != null) {
				int playId = ((AudioBlock)block).getPlayImgResId();
				if (mMediaPlayer.isPlaying()) {
					if (playId > 0) {
						button.setVisibility(View.VISIBLE);
						button = (ImageButton)mControlLayout.findViewById(R.id.play);
						if (button != null) {
							button.setVisibility(View.GONE);
						}
					} else {
						button.setImageResource(android.R.drawable.ic_media_pause);
					}
				} else {
					if (playId > 0) {
						button.setVisibility(View.GONE);
						button = (ImageButton)mControlLayout.findViewById(R.id.play);
						if (button != null) {
							button.setVisibility(View.VISIBLE);
						}
					} else {
						button.setImageResource(android.R.drawable.ic_media_play);
					}
				}
			}
		}
	}

	/**
	 * Seeks back 5 seconds, clamped at zero: from 3000 ms it seeks to 0. setProgress then updates
	 * the bar at once.
	 */
	public void rewindAudio() {
		if (mMediaPlayer != null) {
			int pos = mMediaPlayer.getCurrentPosition();
			pos -= 5000; // milliseconds
			if (pos < 0) {
				pos = 0;
			}
			mMediaPlayer.seekTo(pos);
			setProgress();
		}
	}

	/**
	 * Seeks ahead 5 seconds when the app reports isIris, otherwise 15 seconds.
	 */
	public void fastForwardAudio() {
		if (mMediaPlayer != null) {
			int pos = mMediaPlayer.getCurrentPosition();

			if (AppResource.getInstance().getApp().isIris()) {
				pos += 5000;
			} else {
				pos += 15000; // milliseconds
			}
			mMediaPlayer.seekTo(pos);
			setProgress();
		}
	}

	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
		}
	};

	private View.OnClickListener mRewListener = new View.OnClickListener() {
		public void onClick(View v) {
			rewindAudio();
		}
	};

	private View.OnClickListener mFfwdListener = new View.OnClickListener() {
		public void onClick(View v) {
			fastForwardAudio();
		}
	};

	public void doPauseResume() {
		// After an error, a click resets the failed player, marks playback as paused and calls
		// onResume. onResume recreates the player if needed and reloads the source at
		// mCurrentVidPos, unless playInBackground is set or the layout is not yet built.
		if (mHadAudioError) {
			mHadAudioError = false;
			mIsPaused = true;
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			}
			onResume();
		} else if (mMediaPlayer != null) {
			// Toggles playback and the time tracker together. Resuming sends SHOW_PROGRESS because
			// the loop stops whenever audio is not playing.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mTimeTracker.pause();
			} else {
				mMediaPlayer.start();
				mTimeTracker.start();
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
			}

			updatePausePlay();
		}
	}

	/**
	 * Formats milliseconds as m:ss with hours only when needed: 125000 gives "02:05" and 3725000
	 * gives "1:02:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format(
				"%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Resolves the remote URL's redirect in the background, then prepares the player on the main
	 * thread.
	 */
	class RetrieveUrlTask extends AsyncTaskEx<String, Void, VideoPojo> {

		@Override
		protected VideoPojo doInBackground(String... params) {
			String videoUrl = params[0];
			return HttpManager.getRedirect(mContext, videoUrl);
		}

		@Override
		public void onPostExecute(VideoPojo videoPojo) {
			String videoUrl = videoPojo.getUrl();
			// Skips setup if the player was released or the activity is finishing while the lookup
			// ran.
			if (mMediaPlayer != null && mContext != null && !mContext.isFinishing()) {
				try {

					if (!TextUtils.isEmpty(videoUrl)) {
						mMediaPlayer.setDataSource(mContext, Uri.parse(videoUrl));
					} else {
						mMediaPlayer.setDataSource(videoUrl);
					}

					// Asynchronous preparation; playback begins in the OnPreparedListener set by
					// createAudioView.
					mMediaPlayer.prepareAsync();
					if (LogMgr.isLoggable(Log.INFO)) {
						LogMgr.info(CLASS_TAG, String.format("Audio Url requested %s", videoUrl));
					}

				} catch (IOException e) {
					LogMgr.error(CLASS_TAG, String.format("Audio Path: %s", videoUrl), e);
				}
			}
		}

	}

}
