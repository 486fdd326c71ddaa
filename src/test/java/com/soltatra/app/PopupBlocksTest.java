/*
 * Checks ActionSheet and Dialog blocks, which the popup_show script opens from a tap. start()
 * stores the popup's block id in the dictionary, builds the app for a device class and taps block
 * 1. It then clears the log, so the popup is already open and later log lines come only from its
 * buttons. On TABLET and GTV the action sheet is an anchored PopupWindow holding a ListView; on
 * PHONE it is a dialog. A button that has a tap script writes a 'chosen' UserEvent to the log,
 * which logged() matches by pattern.
 */
package com.soltatra.app;

import static com.soltatra.app.LayoutBlocksTest.logged;
import static com.soltatra.app.StartTest.blocks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Action sheet and dialog blocks, opened by the popup_show script. */
@RunWith(RobolectricTestRunner.class)
public class PopupBlocksTest {
	/**
	 * log writes a 'chosen' UserEvent. show opens the block named by the dictionary value popup6.
	 */
	static final String SCRIPTS = "{\"scripts\": {\"log\": [{\"action\": \"event_log\", \"type\": \"chosen\", \"value\": \"v\"}],"
			+ "\"show\": [{\"action\": \"popup_show\", \"block\": \"{$popup6}\"}]}}";

	/** Starts an app whose block 1 opens the block popupId on tap. */
	static AppViewControllerActivity start(String deviceClass, String popupId) throws Exception {
		// The value must be set before start, because the tap inside start already reads
		// {$popup6}.
		com.soltatra.app.managers.DictMgr.getInstance().setDictValue("popup6", popupId);
		AppViewControllerActivity activity = TestApp.start("<app deviceClass='" + deviceClass + "'><reporting type='test'/>"
				+ "<block id='1' type='Empty'><event name='tap' method='show'/></block>"
				+ "<block id='5' type='ActionSheet' hasCancelButton='true'><setting caption='One'><event name='tap' method='log'/></setting></block>"
				+ "<block id='6' type='Dialog' title='Sure?' prompt='Really'><setting caption='No'/><setting caption='Yes'>"
				+ "<event name='tap' method='log'/></setting></block>"
				+ "<view id='v'><segment anchor='middle'><block id='1'/></segment></view></app>", SCRIPTS);
		blocks(activity).getChildAt(0).performClick();
		ShadowLog.clear();
		return activity;
	}

	@Test
	public void anchoredActionSheetButtonRunsItsScript() throws Exception {
		for (String deviceClass : new String[] { "TABLET", "GTV" }) {
			start(deviceClass, "5");
			PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView list = (ListView) popup.getContentView();
			// hasCancelButton adds Cancel after the one setting, so it sits at position 1.
			assertEquals("Cancel", list.getAdapter().getItem(1));
			// GTV scales the items, which keep a height
			View item = list.getAdapter().getView(0, null, list);
			// Measuring with no limits shows that the item gets a real height under either device
			// class.
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			assertTrue(item.getMeasuredHeight() > 0);
			// Item 0 is "One", whose tap runs the log script and closes the popup.
			list.performItemClick(null, 0, 0);
			assertTrue(logged("test: UserEvent \\{.*type=chosen.*\\}"));
			assertFalse(popup.isShowing());
		}
	}

	@Test
	public void actionSheetDialogCancelRunsNoScript() throws Exception {
		start("PHONE", "5");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The button with id 0 belongs to the row of dialog buttons, and Cancel follows One in
		// that row at index 1.
		ViewGroup buttons = (ViewGroup) dialog.findViewById(0).getParent();
		assertEquals("Cancel", ((Button) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog without writing any UserEvent.
		assertFalse(logged(".*UserEvent.*"));
	}

	@Test
	public void dialogButtonRunsItsScript() throws Exception {
		start("PHONE", "6");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The settings are No then Yes, and id 1 reaches Yes, the only button with a tap script.
		dialog.findViewById(1).performClick();
		assertTrue(logged("test: UserEvent \\{.*type=chosen.*\\}"));
		assertFalse(dialog.isShowing());
	}
}
