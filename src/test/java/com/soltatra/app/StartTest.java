/*
 * Checks start-up and the core scripts, using apps built by TestApp.start from app XML and scripts
 * JSON, or the bundled app when both are null. The blocks() helper, which other test classes also
 * use, returns the container that holds one view per shown block, in segment order top, middle,
 * bottom. The tests check block order and heights, the toast shown for a malformed app, taps on
 * Empty blocks with and without a tap event, the log line of an unimplemented block, and an
 * app_launch intent.
 */
package com.soltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/** The program's start, the empty and AR blocks, and the core scripts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * log writes a 'tapped' event with the dictionary value who. launch names its target as
	 * package/.Class. rhythm runs media_play_rhythm.
	 */
	static final String SCRIPTS = "{\"scripts\": {"
			+ "\"log\": [{\"action\": \"event_log\", \"type\": \"tapped\", \"value\": \"{$who}\"}],"
			+ "\"launch\": [{\"action\": \"app_launch\", \"identifier\": \"com.example/.Main\"}],"
			+ "\"rhythm\": [{\"action\": \"media_play_rhythm\"}]}}";

	static ViewGroup blocks(AppViewControllerActivity activity) {
		// The first child of the content frame is the block container.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void bundledAppShowsItsStartView() throws Exception {
		// With null for both arguments, the bundled app is used: one Empty block with id 1.
		AppViewControllerActivity activity = TestApp.start(null, null);
		assertEquals(1, blocks(activity).getChildCount());
		assertEquals("Empty", activity.getControllerForBlock("1").getBlock().getType());
	}

	@Test
	public void storedAppWinsAndSegmentsGoTopMiddleBottom() throws Exception {
		// The segments are declared bottom, middle, top, and the colours show that the views still
		// come out top, middle, bottom.
		AppViewControllerActivity activity = TestApp.start("<app>"
				+ "<block id='1' type='Empty' fillColor='#FF0000FF'/><block id='2' type='Empty' fillColor='#FF00FF00'/>"
				+ "<block id='3' type='Empty' fillColor='#FFFF0000'/>"
				+ "<view id='v'><segment anchor='bottom'><block id='3'/></segment><segment anchor='middle'><block id='2'/></segment>"
				+ "<segment anchor='top'><block id='1'/></segment></view></app>", SCRIPTS);
		ViewGroup blocks = blocks(activity);
		assertEquals(3, blocks.getChildCount());
		assertEquals(0xFF0000FF, ((ColorDrawable) blocks.getChildAt(0).getBackground()).getColor());
		assertEquals(0xFF00FF00, ((ColorDrawable) blocks.getChildAt(1).getBackground()).getColor());
		assertEquals(0xFFFF0000, ((ColorDrawable) blocks.getChildAt(2).getBackground()).getColor());
	}

	@Test
	public void topAndBottomEmptyBlocksTakeTheirPaddingOrImageAndTheMiddleTheRest() throws Exception {
		AppViewControllerActivity activity = TestApp.start("<app>"
				+ "<block id='1' type='Empty' fillColor='#FFFF0000' paddingTop='40'/><block id='2' type='Empty'/>"
				+ "<block id='3' type='Empty' backgroundImage='image_placeholder'/>"
				+ "<view id='v'><segment anchor='top'><block id='1'/></segment><segment anchor='middle'><block id='2'/></segment>"
				+ "<segment anchor='bottom'><block id='3'/></segment></view></app>", SCRIPTS);
		// The top block's height is its 40 padding, and the bottom block's height comes from its
		// image (8 here). The middle block takes what remains: the container height minus 40 + 8 =
		// 48.
		ViewGroup blocks = blocks(activity);
		assertEquals(40, blocks.getChildAt(0).getHeight());
		assertEquals(8, blocks.getChildAt(2).getHeight());
		assertEquals(blocks.getHeight() - 48, blocks.getChildAt(1).getHeight());
		assertTrue(blocks.getChildAt(1).getHeight() > 0);
	}

	@Test
	public void malformedAppReportsTheLineAndStarts() throws Exception {
		TestApp.start("<app>\n<view id='v'>\n<segment anchor='top'></view>\n</app>", SCRIPTS);
		assertEquals("app.xml has an error at line 3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyBlockTapRunsItsScriptsAndWithoutTapTakesNoClicks() throws Exception {
		AppViewControllerActivity activity = TestApp.start("<app><reporting type='test'/>"
				+ "<block id='1' type='Empty'><event name='tap' method='log'/></block><block id='2' type='Empty'/>"
				+ "<view id='v'><segment anchor='middle'><block id='1'/><block id='2'/></segment></view></app>", SCRIPTS);
		// The value is set before the tap, so {$who} in the log script resolves to "me".
		com.soltatra.app.managers.DictMgr.getInstance().setDictValue("who", "me");
		ShadowLog.clear();
		assertTrue(blocks(activity).getChildAt(0).performClick());
		assertTrue(ShadowLog.getLogsForTag("ReportingMgr").get(0).msg.matches("test: UserEvent \\{.*value=me.*\\}"));
		View untapped = blocks(activity).getChildAt(1);
		// A block with no tap event gets no click handling, so performClick returns false.
		assertFalse(untapped.isClickable());
		assertFalse(untapped.performClick());
	}

	@Test
	public void arImageOverlayHasNoViewAndLogsIt() throws Exception {
		ShadowLog.clear();
		// ARImageOverlay adds no view to the container. It writes one INFO line under
		// UnimplementedController, giving the block's name and id.
		AppViewControllerActivity activity = TestApp.start("<app><block id='7' type='ARImageOverlay' name='Overlay'/>"
				+ "<view id='v'><segment anchor='middle'><block id='7'/></segment></view></app>", SCRIPTS);
		assertEquals(0, blocks(activity).getChildCount());
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("UnimplementedController").get(0);
		assertEquals(Log.INFO, item.type);
		assertEquals("Block not implemented: Overlay Block ID: 7", item.msg);
	}

	@Test
	public void appLaunchStartsTheNamedComponentAndRhythmDoesNothing() throws Exception {
		AppViewControllerActivity activity = TestApp.start("<app><block id='1' type='Empty'><event name='tap' method='launch'/>"
				+ "<event name='rhythm' method='rhythm'/></block>"
				+ "<view id='v'><segment anchor='middle'><block id='1'/></segment></view></app>", SCRIPTS);
		blocks(activity).getChildAt(0).performClick();
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		// The leading dot in ".Main" is joined to the package, so the class becomes
		// com.example.Main.
		assertEquals(new ComponentName("com.example", "com.example.Main"), intent.getComponent());
		// The rhythm event counts as handled, yet no further activity is started.
		assertTrue(activity.getControllerForBlock("1").getBlock().handleEvent(activity, "rhythm", null));
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}
}
