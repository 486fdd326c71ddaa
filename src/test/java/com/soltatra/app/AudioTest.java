/*
 * Plays audio and video through Robolectric's ShadowMediaPlayer. media() gives a source a duration
 * and a preparation delay, and idle() moves the main looper's clock so that playback, preparation
 * and scheduled errors happen. Every created player's shadow is kept in creation order. start()
 * builds an app whose blocks log each event by name, with "sound" and "media" scripts and a
 * cues.json table. logs() then reads the type's reporting lines back, with event_log values cut
 * down to their names.
 */
package com.soltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltatra.app.controllers.blocks.AudioPlayerController;
import com.soltatra.app.managers.DictMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The audio player block, its timed items and tracking, sound_play, media_play and the video player. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	/**
	 * BEEP ends with a space so that more attributes can follow it.
	 */
	static final String RAW = "android.resource://com.soltatra.app/raw/", BEEP = "type='Audio' source='beep.wav' ";
	/**
	 * Each name becomes both a block event and a script method that logs that name.
	 */
	static final String[] EVENTS = { "play", "showControl", "playbackSuccess", "playbackFailure", "playbackCancel", "done", "timed" };
	/**
	 * Indexed by creation order across restarts too. For example, in a6 blocks 0 and 1 create
	 * players 0 and 1, and the resume creates player 2 for block 0.
	 */
	private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();
	private AppViewControllerActivity mActivity;

	@Before
	public void setUp() {
		// Set before any app starts, so that no player is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
		ShadowLog.clear();
	}

	static ShadowMediaPlayer.MediaInfo media(String source, int durationMs, int preparationMs) {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, preparationMs);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
		return info;
	}

	/** Starts an app reporting as the type (iris if it ends so) whose view shows the blocks, each event logging its name. */
	void start(String type, String head, String... blocks) throws Exception {
		// The iris attribute is true only when the type ends with "iris", as "a3iris" does.
		String xml = "<app iris='" + type.endsWith("iris") + "'><reporting type='" + type + "'/>" + head, view = "";
		String json = "{\"scripts\": {\"sound\": [{\"action\": \"sound_play\", \"source\": \"beep.wav\"}],"
				+ "\"media\": [{\"action\": \"media_play\", \"source\": \"{$video}\", \"reporting_value\": \"clip\"}]", events = "";
		for (String event : EVENTS) {
			json += ", \"" + event + "\": [{\"action\": \"event_log\", \"type\": \"ev\", \"value\": \"" + event + "\"}]";
			events += "<event name='" + event + "' method='" + event + "'/>";
		}
		for (int i = 0; i < blocks.length; i++) {
			// A block string that already holds '>' has opened its own tag, possibly with child
			// settings. A block string that holds "noEvents" gets none of the logging events.
			xml += "<block id='" + i + "' " + blocks[i] + (blocks[i].contains(">") ? "" : ">") + (blocks[i].contains("noEvents") ? "" : events) + "</block>";
			view += "<block id='" + i + "'/>";
		}
		// The cue rows are 1000 ann a, 2000 bob b, 4000 cy a and 7000 di a.
		mActivity = TestApp.start(xml + "<view id='v'><segment anchor='middle'>" + view + "</segment></view></app>", json + "}}", "cues.json",
				"{\"cue\": [{\"t\": \"1000\", \"who\": \"ann\", \"show\": \"a\"}, {\"t\": \"2000\", \"who\": \"bob\", \"show\": \"b\"},"
						+ "{\"t\": \"4000\", \"who\": \"cy\", \"show\": \"a\"}, {\"t\": \"7000\", \"who\": \"di\", \"show\": \"a\"}]}");
	}

	/** What the type's reporting manager logged: the values of event_log, else the event with its parameters. */
	static List<String> logs(String type) {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportingMgr"))
			if (item.msg.startsWith(type + ": "))
				logs.add(item.msg.substring(type.length() + 2).replaceAll("UserEvent \\{type=ev, value=(.*)\\}", "$1"));
		return logs;
	}

	static void idle(int ms) {
		// Runs whatever falls due within ms of looper time.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	boolean playing(int block) {
		return ((AudioPlayerController) mActivity.getControllerForBlock("" + block)).isPlaying();
	}

	View view(int block, int id) {
		View layout = StartTest.blocks(mActivity).getChildAt(block);
		return id == 0 ? layout : layout.findViewById(id);
	}

	void click(int block, int id) {
		view(block, id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The player's position in ms, give or take the frames the looper ran. */
	double position(int player) {
		return mPlayers.get(player).getCurrentPositionRaw();
	}

	@Test
	public void localSourcePlaysItsRawResourceToTheEndWithItsEvents() throws Exception {
		media(RAW + "beep", 3000, 0);
		start("a1", "", BEEP + "reportingValue='rv'");
		assertTrue(mActivity.getResources().getIdentifier("beep", "raw", mActivity.getPackageName()) != 0);
		assertEquals(RAW + "beep", mPlayers.get(0).getSourceUri().toString());
		assertTrue(playing(0));
		idle(3000);
		assertFalse(playing(0));
		assertEquals(Arrays.asList("showControl", "play", "VideoEnd {seconds=3, source=beep.wav, value=rv}", "playbackSuccess", "done"),
				logs("a1"));
	}

	@Test
	public void remoteSourceIsResolvedOffTheUiThreadThenPreparedAsynchronously() throws Exception {
		String url = TestApp.serve(Collections.singletonMap("/a.mp3", "audio")) + "/a.mp3";
		media(url, 5000, 200);
		start("a2", "", "type='Audio' usesAkamai='true' source='" + url + "'");
		ShadowMediaPlayer player = mPlayers.get(0);
		// The URL is resolved off the UI thread. This loop idles the looper, with real sleeps of
		// up to 5 s, until a data source is set.
		for (long end = System.currentTimeMillis() + 5000; player.getDataSource() == null && System.currentTimeMillis() < end; Thread.sleep(10))
			ShadowLooper.idleMainLooper();
		assertEquals(url, player.getSourceUri().toString());
		// The player stays PREPARING until its 200 ms preparation has passed on the looper.
		assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
		idle(200);
		assertTrue(playing(0));
		assertEquals(Arrays.asList("showControl", "play"), logs("a2"));
	}

	@Test
	public void controlsSeekPauseAndShowProgressAndTimes() throws Exception {
		// A duration of 3725000 ms is 3725 s, which shows as 1:02:05 below.
		media(RAW + "beep", 3725000, 0);
		start("a3", "", BEEP);
		idle(3000);
		click(0, R.id.rew);
		assertEquals(0, position(0), 100);
		for (int i = 0; i < 3; i++)
			click(0, R.id.ffwd);
		click(0, R.id.rew);
		assertEquals(40000, position(0), 100);
		click(0, R.id.pause);
		idle(5000);
		assertFalse(playing(0));
		assertEquals(40000, position(0), 100);
		// 40000 / 3725000 × 1000 truncates to 10.
		assertEquals(10, ((ProgressBar) view(0, R.id.mediacontroller_progressbar)).getProgress());
		assertEquals("00:40", ((TextView) view(0, R.id.time_current)).getText().toString());
		assertEquals("1:02:05", ((TextView) view(0, R.id.time)).getText().toString());
		click(0, R.id.pause);
		assertTrue(playing(0));

		start("a3iris", "", BEEP);
		click(0, R.id.ffwd);
		assertEquals(5000, position(1), 100);
	}

	@Test
	public void controlsAreShownAsTheBlockAsksAndLocalDataPathsMapToRawNames() throws Exception {
		media(RAW + "beep", 9000, 0);
		media(RAW + "local_data_x_song", 9000, 0);
		start("a4", "", BEEP + "showControlsNone='true'", BEEP + "showControlsPlayOnly='true'", BEEP + "showControlsPlayPauseOnly='true'",
				BEEP + "showControlsVolume='true'", "type='Audio' source='local_data_x/song.mp3' playImg='rounded_corner_rectangle.png'");
		assertEquals(RAW + "local_data_x_song", mPlayers.get(4).getSourceUri().toString());
		int[] ids = { 0, R.id.pause, R.id.play, R.id.rew, R.id.ffwd, R.id.mediacontroller_progressbar, R.id.media_time_bar };
		// Each character matches an entry of ids, and '1' means shown. Block 0, with
		// showControlsNone, hides even its layout.
		String[] shown = { "0000000", "1100000", "1100011", "1000011", "1101111" };
		for (int block = 0; block < shown.length; block++)
			for (int i = 0; i < ids.length; i++)
				assertEquals(block + "/" + i, shown[block].charAt(i) == '1', view(block, ids[i]).isShown());
		// Four showControl lines come from the five blocks, because the block with no controls
		// logs none.
		assertEquals(4, Collections.frequency(logs("a4"), "showControl"));
		click(4, R.id.pause);
		assertFalse(view(4, R.id.pause).isShown());
		click(4, R.id.play);
		assertTrue(playing(4));
	}

	@Test
	public void failureShowsAnAlertWhoseOkLogsAndRunsTheEvents() throws Exception {
		// The error is scheduled at 2000 ms, with what 1 and extra 0.
		media(RAW + "beep", 9000, 0).scheduleErrorAtOffset(2000, 1, 0);
		start("a5", "", BEEP + "reportingValue='rv'");
		idle(2000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Media error", Shadows.shadowOf(dialog).getTitle().toString());
		// Until the button is pressed, nothing about the failure is logged.
		assertEquals(Arrays.asList("showControl", "play"), logs("a5"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("showControl", "play", "VideoError {seconds=2, source=beep.wav, value=rv}", "playbackFailure", "done"),
				logs("a5"));
	}

	@Test
	public void aTapAfterAFailurePlaysAgain() throws Exception {
		media(RAW + "beep", 9000, 0).scheduleErrorAtOffset(2000, 1, 0);
		start("a11", "", BEEP);
		idle(2000);
		assertFalse(playing(0));
		// from now on, a player used in a state it does not allow fails, as on a device
		mPlayers.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		click(0, R.id.pause);
		assertTrue(playing(0));
	}

	@Test
	public void aResumedRemoteSourceSeeksOnceItIsPrepared() throws Exception {
		String url = TestApp.serve(Collections.singletonMap("/b.mp3", "audio")) + "/b.mp3";
		media(url, 9000, 0);
		// Replaces the listener so that every player emulates invalid-state errors from the moment
		// it is created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			mPlayers.add(shadow);
		});
		start("a12", "", "type='Audio' source='" + url + "'");
		for (long end = System.currentTimeMillis() + 5000; !playing(0) && System.currentTimeMillis() < end; Thread.sleep(10))
			ShadowLooper.idleMainLooper();
		idle(3000);
		// The resume creates player 1. Its position of 3000 shows that it sought only after
		// preparing, since an earlier seek would fail under EMULATE.
		new Instrumentation().callActivityOnPause(mActivity);
		new Instrumentation().callActivityOnResume(mActivity);
		for (long end = System.currentTimeMillis() + 5000; !playing(0) && System.currentTimeMillis() < end; Thread.sleep(10))
			ShadowLooper.idleMainLooper();
		assertEquals(3000, position(1), 100);
	}

	@Test
	public void pauseAndResumeKeepThePositionUnlessPlayingInBackground() throws Exception {
		media(RAW + "beep", 9000, 0);
		start("a6", "", BEEP, BEEP + "playInBackground='true'");
		idle(3000);
		// Block 0 pauses, while block 1, which plays in background, goes on. The resume creates
		// player 2 for block 0 at 3000.
		new Instrumentation().callActivityOnPause(mActivity);
		assertFalse(playing(0));
		assertTrue(playing(1));
		new Instrumentation().callActivityOnResume(mActivity);
		ShadowLooper.idleMainLooper();
		assertTrue(playing(0));
		assertEquals(3000, position(2), 100);
	}

	@Test
	public void backKeyRunsCancelAndDoneElseFinishes() throws Exception {
		media(RAW + "beep", 9000, 0);
		start("a7", "", BEEP);
		idle(4000);
		// With cancel events, back runs them instead of finishing. The value is null because the
		// block has no reportingValue.
		mActivity.onBackPressed();
		assertFalse(mActivity.isFinishing());
		assertEquals(Arrays.asList("showControl", "play", "VideoCancelled {seconds=4, source=beep.wav, value=null}", "playbackCancel", "done"),
				logs("a7"));
		// With noEvents, back finishes the activity.
		start("a7b", "", BEEP + "noEvents='1'");
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void timedRowsSetTheDictionaryAsPlaybackPassesTheirInPoints() throws Exception {
		media(RAW + "beep", 9000, 0);
		// Filtering on show='a' keeps ann at 1000, cy at 4000 and di at 7000, and drops bob. The
		// idles add up to 2500, 4500 and 7500.
		start("a8", "<dataSource id='cues' type='local'><table name='cue'><field name='t'/><field name='who'/><field name='show'/></table></dataSource>",
				BEEP + "timedDataSource='cues.cue' timedInPt='cues.cue.t' filterCol='show' filterValue='a'><setting columnName='who' columnValueVariable='cueWho'/>");
		String[] who = { "ann", "cy", "di" };
		int[] idles = { 2500, 2000, 3000 };
		for (int i = 0; i < who.length; i++) {
			idle(idles[i]);
			assertEquals(who[i], DictMgr.getInstance().getDictValueForKey("cueWho"));
		}
		// After rewinding, another second passes ann's point again. That makes four timed events:
		// ann, cy, di and ann.
		click(0, R.id.rew);
		idle(1000);
		assertEquals("ann", DictMgr.getInstance().getDictValueForKey("cueWho"));
		assertEquals(4, Collections.frequency(logs("a8"), "timed"));
	}

	@Test
	public void soundPlayPlaysTheSource() throws Exception {
		media(RAW + "beep", 1000, 0);
		// A tap on the block runs the "sound" script.
		start("a9", "", "type='Empty'><event name='tap' method='sound'/>");
		view(0, 0).performClick();
		assertEquals(RAW + "beep", mPlayers.get(0).getSourceUri().toString());
		assertTrue(mPlayers.get(0).isReallyPlaying());
	}

	@Test
	public void mediaPlayStartsTheVideoPlayerWhichPlaysFullScreenToItsEnd() throws Exception {
		String url = TestApp.serve(Collections.singletonMap("/v.mp4", "video")) + "/v.mp4";
		media(url, 6000, 100);
		// Sets the dictionary value so that the script's {$video} expands to the served URL.
		DictMgr.getInstance().setDictValue("video", url);
		start("a10", "", "type='Empty'><event name='tap' method='media'/>");
		view(0, 0).performClick();
		Intent intent = Shadows.shadowOf(mActivity).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// 100 ms of preparation plus 6000 ms of playback reach the end, and the player finishes.
		idle(6100);
		assertTrue(player.isFinishing());
		player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		// Pressing back after about 1 s logs VideoCancelled with seconds=1. Both lines carry the
		// script's reporting_value, clip.
		idle(1100);
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertEquals(Arrays.asList("VideoEnd {seconds=6, source=" + url + ", value=clip}", "VideoCancelled {seconds=1, source=" + url + ", value=clip}"),
				logs("a10"));
	}
}
