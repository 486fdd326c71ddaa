/*
 * Robolectric tests of the blocks that place other blocks: container, static layout, selector, tab
 * bar and tabs. Each test builds an app from markup through TestApp.start and then measures the
 * resulting views or follows a tap. Helpers close the markup with a one-segment view, write an 80
 * × 100 PNG for tab images, match ReportingMgr log lines and read background colours.
 * placeStaticLayout turns a layout's geometry into one string, which the tests compare with values
 * worked out from the layout's own width and height.
 */
package com.soltatra.app;

import static com.soltatra.app.StartTest.SCRIPTS;
import static com.soltatra.app.StartTest.blocks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.views.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/** Container, static layout, selector, tab bar and tabs blocks. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBlocksTest {
	static String view(String blockId) {
		// This closes the app element as well, so callers give only the opening markup and the
		// blocks.
		return "<view id='v'><segment anchor='middle'><block id='" + blockId + "'/></segment></view></app>";
	}

	/** An 80 x 100 image file. */
	static String image() throws Exception {
		// Each call writes the same file in the documents folder, overwriting the last one.
		String path = AppResource.getDocumentsPathForFile("tab.png");
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return path;
	}

	/** Whether a reporting manager logged a line that matches. */
	static boolean logged(String regex) {
		// String.matches needs the whole message to match, so patterns wrap the part they look for
		// in ".*".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportingMgr"))
			if (item.msg.matches(regex))
				return true;
		return false;
	}

	static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void containerShowsItsContainedBlock() throws Exception {
		AppViewControllerActivity activity = TestApp.start("<app><block id='10' type='Container' containedBlock='11'/>"
				+ "<block id='11' type='Empty' fillColor='#FF0000FF'/>" + view("10"), SCRIPTS);
		// The container wraps the contained block's view as its first child, which carries block
		// 11's fill colour.
		assertEquals(0xFF0000FF, color(((ViewGroup) blocks(activity).getChildAt(0)).getChildAt(0)));
		assertEquals("11", activity.getControllerForBlock("11").getBlock().getBlockID());
	}

	/**
	 * An unfinished setting element: callers add offsets and the closing "/>".
	 */
	static final String CELL = "<setting block='2' cellWidth='50' cellHeight='40' ";

	/** The left and top of each child of the static layout, and its size. */
	static String placeStaticLayout(String settings) throws Exception {
		// The result reads "WxH left,top:wxh ...", with the layout's size first and then one entry
		// per child, in order.
		ViewGroup layout = (ViewGroup) blocks(TestApp.start("<app><block id='2' type='Empty'/><block id='1' type='StaticLayout'>"
				+ settings + "</block>" + view("1"), SCRIPTS)).getChildAt(0);
		String places = layout.getWidth() + "x" + layout.getHeight();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			places += " " + child.getLeft() + "," + child.getTop() + ":" + child.getWidth() + "x" + child.getHeight();
		}
		return places;
	}

	@Test
	public void staticLayoutPlacesChildrenByCellAndOffsets() throws Exception {
		String places = placeStaticLayout(CELL + "leftOffset='5' topOffset='7'/>" + CELL + "/>"
				+ CELL + "rightOffset='3' bottomOffset='4'/>");
		// Splitting on "x" or a space gives the layout's width and height as the first two tokens.
		// For a 320 × 480 layout the second child, which has no offsets, is centred at 135,220,
		// and the third sits 3 from the right and 4 from the bottom at 267,436.
		int w = Integer.parseInt(places.split("[x ]")[0]), h = Integer.parseInt(places.split("[x ]")[1]);
		assertEquals(w + "x" + h + " 5,7:50x40 " + (w - 50) / 2 + "," + (h - 40) / 2 + ":50x40 " + (w - 53) + "," + (h - 44) + ":50x40", places);
	}

	@Test
	public void staticLayoutOffsetBranches() throws Exception {
		// The third setting has no cellWidth, so its child spans from 0 to 3 short of the right
		// edge.
		String places = placeStaticLayout(CELL + "topOffset='7'/>" + CELL + "leftOffset='5' rightOffset='3'/>"
				+ "<setting block='2' cellHeight='40' rightOffset='3'/>" + CELL + "leftOffset='1' topOffset='2' rightOffset='3' bottomOffset='4'/>");
		int w = Integer.parseInt(places.split("[x ]")[0]), h = Integer.parseInt(places.split("[x ]")[1]);
		// top: centred across; left and right: stretched between them, centred down; width unset
		// fills; all four: margins only, from the top left
		assertEquals(w + "x" + h + " " + (w - 50) / 2 + ",7:50x40 5," + (h - 40) / 2 + ":" + (w - 8) + "x40 0," + (h - 40) / 2
				+ ":" + (w - 3) + "x40 1,2:50x40", places);
	}

	@Test
	public void selectorShowsTheMatchingBlockElseTheDefault() throws Exception {
		// Two settings match "b". The first, block 2, is the one shown, and paddingLeft 4 places
		// it at left 4.
		DictMgr.getInstance().setDictValue("pick6", "b");
		AppViewControllerActivity activity = TestApp.start("<app><block id='1' type='Empty' fillColor='#FF000001'/>"
				+ "<block id='2' type='Empty' fillColor='#FF000002'/><block id='3' type='Empty' fillColor='#FF000003'/>"
				+ "<block id='9' type='Selector' matchExpression='{$pick6}' defaultBlock='3' paddingLeft='4'>"
				+ "<setting matchValue='a' block='1'/><setting matchValue='b' block='2'/><setting matchValue='b' block='1'/></block>"
				+ view("9"), SCRIPTS);
		ViewGroup selector = (ViewGroup) blocks(activity).getChildAt(0);
		assertEquals(0xFF000002, color(selector.getChildAt(0)));
		assertEquals(4, selector.getChildAt(0).getLeft());
		DictMgr.getInstance().setDictValue("pick6", "c");
		activity.getControllerForBlock("9").refresh();
		// After the refresh "c" matches nothing, so the default block 3 is read from the
		// selector's second child.
		assertEquals(0xFF000003, color(selector.getChildAt(1)));
	}

	@Test
	public void selectorWithoutMatchOrDefaultShowsNothing() throws Exception {
		AppViewControllerActivity activity = TestApp.start("<app><block id='1' type='Empty'/>"
				+ "<block id='9' type='Selector' matchExpression='x'><setting matchValue='a' block='1'/></block>" + view("9"), SCRIPTS);
		// With no matching value and no defaultBlock, the selector adds no child.
		assertEquals(0, ((ViewGroup) blocks(activity).getChildAt(0)).getChildCount());
	}

	@Test
	public void tabBarSelectionRunsTheSelectScriptVibratesAndLogs() throws Exception {
		String image = image();
		AppViewControllerActivity activity = TestApp.start("<app><reporting type='test'/>"
				+ "<dataSource id='badges6' type='local'><table name='items'><field name='t'/></table></dataSource>"
				+ "<block id='1' type='TabBar' height='50' buttonSpacing='10' vibrateOnSelect='true' rightImage='" + image + "' rightImageMargin='290'>"
				+ "<setting image='" + image + "'/><setting image='" + image + "' badgeDataSource='badges6.items' badgeFormat='%d new'>"
				+ "<event name='select' method='log'/></setting></block>" + view("1"), SCRIPTS,
				"badges6.json", "{\"items\": [{\"t\": \"a\"}, {\"t\": \"b\"}]}");
		// The 80 × 100 image, scaled to the bar's height of 50, becomes 40 wide. With spacing 10,
		// the second tab starts at 40 + 10 = 50.
		TabWidget tabs = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
		// scaled to the block's height; spacing between the tabs
		assertEquals("0,40x50 50,40x50", tabs.getChildAt(0).getLeft() + "," + tabs.getChildAt(0).getWidth() + "x" + tabs.getChildAt(0).getHeight()
				+ " " + tabs.getChildAt(1).getLeft() + "," + tabs.getChildAt(1).getWidth() + "x" + tabs.getChildAt(1).getHeight());
		// the bar shows 30 of its 80 pixels, so the right edge image shows
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tabbar_right_image).getVisibility());
		// The badge counts the two rows of badges6.items and formats the count with "%d new".
		assertEquals("2 new", ((BadgeView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1)).getText().toString());
		ShadowLog.clear();
		tabs.getChildTabViewAt(1).performClick();
		assertTrue(logged("test: Tab \\{.*index=1.*\\}"));
		assertTrue(logged("test: UserEvent \\{.*type=tapped.*\\}"));
		// Selecting the tab vibrates for 50 ms, as the tab bar's vibrateOnSelect asks.
		assertEquals(50, Shadows.shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void tabBarWithoutSelectedButtonSelectsTheFirstTabOnce() throws Exception {
		String image = image();
		// The log is cleared before start-up, so the count below covers only the selection made
		// while the app starts.
		ShadowLog.clear();
		TestApp.start("<app><reporting type='tb6'/><block id='1' type='TabBar'><setting image='" + image + "'><event name='select' method='log'/>"
				+ "</setting><setting image='" + image + "'/></block>" + view("1"), SCRIPTS);
		int selects = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportingMgr"))
			selects += item.msg.matches("tb6: UserEvent \\{.*type=tapped.*\\}") ? 1 : 0;
		assertEquals(1, selects);
	}

	@Test
	public void tabBarNegativeSpacingSpreadsTheTabsOverTheWidth() throws Exception {
		String image = image();
		AppViewControllerActivity activity = TestApp.start("<app><block id='1' type='TabBar' height='50' buttonSpacing='-1' horizontalMargin='10'>"
				+ "<setting image='" + image + "'/><setting image='" + image + "'/></block>" + view("1"), SCRIPTS);
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// The free width is shared by three gaps: before, between and after the two 40-wide tabs,
		// inside margins of 10. A width of 320 gives (320 − 20 − 80) / 3 = 73, so a left padding
		// of 83 and a second tab at 113.
		int spacing = (AppResource.getInstance().getWidth() - 2 * 10 - 2 * 40) / 3;
		assertEquals(10 + spacing, tabHost.getPaddingLeft());
		assertEquals(40 + spacing, tabHost.getTabWidget().getChildAt(1).getLeft());
	}

	@Test
	public void tabsChangeStoresTheNavLogsItRunsTheTapAndFinishes() throws Exception {
		String image = image();
		AppViewControllerActivity activity = TestApp.start("<app><reporting type='test'/><block id='1' type='Tabs' selectedButton='1'>"
				+ "<setting image='" + image + "' caption='Home'/><setting image='" + image + "' caption='News'>"
				+ "<event name='tap' method='log'/></setting></block>" + view("1"), SCRIPTS);
		// selectedButton='1' shows up as nav index 0.
		assertEquals(0, AppResource.getInstance().getCurrentSelectedNav());
		ShadowLog.clear();
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// Tapping the second tab stores nav 1, logs a Navigation line with its caption and runs
		// its tap script, and the activity then finishes.
		assertEquals(1, AppResource.getInstance().getCurrentSelectedNav());
		assertTrue(logged("test: Navigation \\{.*caption=News.*\\}"));
		assertTrue(logged("test: UserEvent \\{.*type=tapped.*\\}"));
		assertTrue(activity.isFinishing());
	}
}
