/*
 * Robolectric tests that build a one-block app from XML markup, with a local data source nav7 and
 * the scripts in SCRIPTS, and then drive the HTML block's WebView the way a user or a page would.
 * start assembles the app markup, and webView digs the visible WebView out of the block's views.
 * link hands a URL to the WebView client as if a page link were followed, touch replays a swipe or
 * a tap, and lastLog reads the last ReportingMgr line, which the event_log scripts write. DictMgr
 * values and ShadowLog lines live on between steps of a test, so tests set dict keys or clear the
 * log just before the step they check.
 */
package com.soltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.managers.KeyValueChangeMgr;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.scripts.TestHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The HTML block: its page, its links, swipe navigation, hook scripts and Iris keys. */
@RunWith(RobolectricTestRunner.class)
public class HtmlTest {
	/**
	 * Each event_log action logs its type, and its value is read from a dict key, so the tests
	 * find them in the log as "type=..." and "value=...". The post script calls TestHook.hello
	 * with the current value of h7a as its parameter.
	 */
	static final String SCRIPTS = "{\"scripts\": {"
			+ "\"customGo\": [{\"action\": \"event_log\", \"type\": \"go\", \"value\": \"{$h7a}\"}],"
			+ "\"ev\": [{\"action\": \"event_log\", \"type\": \"ev\", \"value\": \"{$h7p}\"}],"
			+ "\"play\": [{\"action\": \"event_log\", \"type\": \"play\", \"value\": \"{$h7u}\"}],"
			+ "\"tap\": [{\"action\": \"event_log\", \"type\": \"tap\"}],"
			+ "\"post\": [{\"action\": \"post_hook\", \"class\": \"TestHook\", \"method\": \"hello\", \"paramValue\": \"{$h7a}\"}]}}";

	/**
	 * The block markup must declare id '1', because the view's only segment shows block 1. The
	 * iris argument is the literal attribute text "true" or "false". The files are passed on as
	 * file name and contents pairs, as the callers give them.
	 */
	static AppViewControllerActivity start(String iris, String block, String... files) throws Exception {
		return TestApp.start("<app iris='" + iris + "'><reporting type='h7'/><dataSource id='nav7' type='local'><table name='items'>"
				+ "<field name='title'/></table></dataSource>" + block
				+ "<view id='v'><segment anchor='middle'><block id='1'/></segment></view></app>", SCRIPTS, files);
	}

	static WebView webView(AppViewControllerActivity activity) {
		View v = StartTest.blocks(activity).getChildAt(0);
		// A ViewFlipper is followed through its current view, so after a swipe the WebView of the
		// page now shown is found. Any other group is followed through its first child. Reaching a
		// view that is neither a ViewGroup nor a WebView throws ClassCastException.
		while (!(v instanceof WebView))
			v = v instanceof ViewFlipper ? ((ViewFlipper) v).getCurrentView() : ((ViewGroup) v).getChildAt(0);
		return (WebView) v;
	}

	static boolean link(AppViewControllerActivity activity, String url) {
		WebView webView = webView(activity);
		// The link is given to shouldOverrideUrlLoading directly, so no page load happens. True
		// means the block handled the URL itself.
		return Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	static String lastLog() {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReportingMgr");
		// Gives null when nothing was logged. Tests also pass it as the assertion message, so a
		// failing check prints the line that was actually logged.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/**
	 * The down, move and up events are sent 20 ms apart at y = 100, with the move at the midpoint.
	 * With fromX greater than toX (300 to 50) the gesture is a left swipe, and with equal values
	 * it is a tap.
	 */
	static void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		// Idling the main looper runs the work posted after the gesture, such as page reloads,
		// before the caller asserts.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void markupShowsValuesOverAssetsAndUrlLoadsWithZoom() throws Exception {
		// The substitutions are checked together here: a dict key ({$h7n}) and a data-source field
		// ({nav7.items.title}). The escaped &lt;b&gt; in the attribute reaches the page as real
		// tags.
		DictMgr.getInstance().setDictValue("h7n", "Ann");
		AppViewControllerActivity activity = start("false", "<block id='1' type='Html' markUp='&lt;b&gt;{$h7n} {nav7.items.title}&lt;/b&gt;'"
				+ " fillColor='#FF00FF00' paddingLeft='4'/>", "nav7.json", "{\"items\": [{\"title\": \"One\"}]}");
		WebView webView = webView(activity);
		assertEquals("file:///android_asset/", Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<b>Ann One</b>", Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data);
		// Fill colour and padding apply to the block's outer view, not to the WebView inside it.
		View block = StartTest.blocks(activity).getChildAt(0);
		assertEquals(4, block.getPaddingLeft());
		assertEquals(0xFF00FF00, ((ColorDrawable) block.getBackground()).getColor());

		String base = TestApp.serve(Collections.singletonMap("/p.html", "<p>page</p>"));
		activity = start("false", "<block id='1' type='Html' url='" + base + "/p.html' enableZoom='true'/>");
		assertEquals(base + "/p.html", Shadows.shadowOf(webView(activity)).getLastLoadedUrl());
		// With enableZoom the block view holds a second child next to the page.
		assertEquals(2, ((ViewGroup) StartTest.blocks(activity).getChildAt(0)).getChildCount());
	}

	@Test
	public void linksRunScriptsEventsAndOpenActivities() throws Exception {
		AppViewControllerActivity activity = start("false", "<block id='1' type='Html' markUp='x'><event name='ev' method='ev'/></block>");
		ShadowLog.clear();
		// The query parameters are URL-decoded (%20 becomes a space) and stored as dict values.
		// The script then logs h7a as "b c", and h7p is left as 2 for the event link that follows.
		assertTrue(link(activity, "script:gO?h7a=b%20c&h7p=2"));
		assertEquals("b c", DictMgr.getInstance().getDictValueForKey("h7a"));
		assertTrue(lastLog(), lastLog().contains("value=b c"));
		assertTrue(link(activity, "event:ev"));
		assertTrue(lastLog(), lastLog().contains("value=2"));
		// Each of these links starts an activity whose data is the link, with an "external:"
		// prefix stripped first.
		for (String url : new String[] { "external:http://127.0.0.1/a", "tel:123", "market://details?id=x", "vnd.youtube:abc",
				"http://127.0.0.1/v.mp4", "rtsp://127.0.0.1/s" }) {
			assertTrue(link(activity, url));
			assertEquals(url.replace("external:", ""), opened(activity));
		}
		// Once the activity is finishing, a link is still reported as handled, but no activity is
		// started.
		activity.finish();
		assertTrue(link(activity, "tel:1"));
		assertNull(opened(activity));
	}

	static String opened(AppViewControllerActivity activity) {
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	static void network(int type) {
		// Replaces the active network with a connected one of the given type, which the player
		// link reads to choose a stream.
		Shadows.shadowOf(AppResource.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void playerLinkTakesHiOnWifiElseLoAndGoesToInvokePlayerOrOpens() throws Exception {
		AppViewControllerActivity activity = start("false", "<block id='1' type='Html' markUp='x'/>");
		network(ConnectivityManager.TYPE_WIFI);
		// A player link is "lo|hi". Wi-Fi picks the second URL and mobile the first. An empty
		// first part falls back to the second, and an empty link opens nothing but still counts as
		// handled.
		assertTrue(link(activity, "player:http://127.0.0.1/lo|http://127.0.0.1/hi"));
		assertEquals("http://127.0.0.1/hi", opened(activity));
		network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(link(activity, "player:http://127.0.0.1/lo|http://127.0.0.1/hi"));
		assertEquals("http://127.0.0.1/lo", opened(activity));
		assertTrue(link(activity, "player:|http://127.0.0.1/hi"));
		assertEquals("http://127.0.0.1/hi", opened(activity));
		assertTrue(link(activity, "player:"));
		assertNull(opened(activity));

		// The network is still mobile from above, so lo is chosen. With playerURL and an
		// invokePlayer event, the URL is stored under h7u and the play script logs it instead of
		// opening an activity.
		activity = start("false", "<block id='1' type='Html' markUp='x' playerURL='h7u'><event name='invokePlayer' method='play'/></block>");
		ShadowLog.clear();
		assertTrue(link(activity, "player:http://127.0.0.1/lo|http://127.0.0.1/hi"));
		assertEquals("http://127.0.0.1/lo", DictMgr.getInstance().getDictValueForKey("h7u"));
		assertTrue(lastLog(), lastLog().contains("value=http://127.0.0.1/lo"));
		assertNull(opened(activity));
	}

	static int cursorNotified() {
		// A one-element array lets the lambda write a result the method can return. The value
		// stays -1 unless the listener is called inside addDSCursorChangedListener, and the tests
		// expect the current cursor index to come back at once.
		final int[] value = { -1 };
		new KeyValueChangeMgr().addDSCursorChangedListener(new DataSourcePath("nav7.items"), (v, grouping) -> value[0] = v);
		return value[0];
	}

	@Test
	public void flingMovesTheNavigationCursorAndNotifiesAndTapRunsTap() throws Exception {
		AppViewControllerActivity activity = start("false", "<block id='1' type='Html' allowsNavigation='true' navigationDataSource='nav7.items'"
				+ " markUp='{nav7.items.title}'><event name='swipeLeft' method='ev'/><event name='tap' method='tap'/></block>",
				"nav7.json", "{\"items\": [{\"title\": \"One\"}, {\"title\": \"Two\"}]}");
		// The left swipe fires swipeLeft, whose ev script logs h7p, so "left" is set before the
		// gesture.
		DictMgr.getInstance().setDictValue("h7p", "left");
		ShadowLog.clear();
		// With two rows, a left swipe moves the cursor from 0 to 1 and shows "Two", and a right
		// swipe moves back to row 0.
		touch(webView(activity), 300, 50);
		assertEquals("Two", Shadows.shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
		assertEquals(1, cursorNotified());
		assertTrue(lastLog(), lastLog().contains("value=left"));
		touch(webView(activity), 50, 300);
		assertEquals("One", Shadows.shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
		assertEquals(0, cursorNotified());
		touch(webView(activity), 100, 100);
		assertTrue(lastLog(), lastLog().contains("type=tap"));
	}

	@Test
	public void zoomedNavigationRefreshesAndKeepsEarlierPagesFirst() throws Exception {
		String block = "<block id='1' type='Html' allowsNavigation='true' navigationDataSource='nav7.items' enableZoom='true'"
				+ " markUp='{nav7.items.title}'/>";
		AppViewControllerActivity activity = start("false", block, "nav7.json", "{\"items\": [{\"title\": \"One\"}, {\"title\": \"Two\"}]}");
		// A refresh with zoom on keeps showing the current row rather than moving on.
		activity.getControllerForBlock("1").refresh();
		assertEquals("One", Shadows.shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
		// a second view of the app starts on the second row, then goes back to the first
		AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("nav7.items")).getCurrentQueryResults().setCursorIndex(1);
		ActivityController<AppViewControllerActivity> second = Robolectric.buildActivity(AppViewControllerActivity.class);
		// The second activity is marked as not the task root before setup. Its cursor starts on
		// row 1, so the right swipe must bring back row 0.
		Shadows.shadowOf(second.get()).setIsTaskRoot(false);
		activity = second.setup().get();
		touch(webView(activity), 50, 300);
		assertEquals("One", Shadows.shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void beforeSwipeEventShowsAFreshPage() throws Exception {
		AppViewControllerActivity activity = start("false", "<block id='1' type='Html' markUp='{$h7p}'><event name='beforeSwipeLeft' method='ev'/></block>");
		WebView first = webView(activity);
		DictMgr.getInstance().setDictValue("h7p", "next");
		// The beforeSwipeLeft event changes what is shown, and the check below proves a new
		// WebView replaced the first one, loaded with the new h7p value.
		touch(first, 300, 50);
		assertTrue(first != webView(activity));
		assertEquals("next", Shadows.shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void hooksCallTheClassMethodWithAndWithoutParameterAndLogWhatIsMissing() throws Exception {
		AppViewControllerActivity activity = start("false", "<block id='1' type='Html' markUp='x'><event name='post' method='post'/></block>");
		// sCalls is static and gathers "method param;" entries, so it is reset before counting.
		TestHook.sCalls = "";
		assertTrue(link(activity, "hook:TestHook|hello"));
		assertTrue(link(activity, "hook:TestHook|hello|p"));
		DictMgr.getInstance().setDictValue("h7a", "q");
		// The post event runs post_hook with h7a, now "q", as the parameter, which gives the third
		// entry.
		assertTrue(activity.getControllerForBlock("1").getBlock().handleEvent(activity, "post", null));
		assertEquals("hello;hello p;hello q;", TestHook.sCalls);
		ShadowLog.clear();
		// Each of these three hooks logs one HookScript line: an unknown class, an unknown method,
		// and no method at all. Each is still reported as handled.
		assertTrue(link(activity, "hook:NoSuch|hello"));
		assertTrue(link(activity, "hook:TestHook|nope|p"));
		assertTrue(link(activity, "hook:TestHook"));
		assertEquals(3, ShadowLog.getLogsForTag("HookScript").size());
	}

	@Test
	public void irisAppHandlesKeysOfTheWebViewAsTheActivitys() throws Exception {
		// View's private listener holder is read by reflection. null shows that a non-iris app
		// sets no listener of any kind on the WebView.
		assertNull(ReflectionHelpers.getField(webView(start("false", "<block id='1' type='Html' markUp='x'/>")), "mListenerInfo"));
		AppViewControllerActivity activity = start("true", "<block id='1' type='Html' markUp='x'/>");
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView(activity), "mListenerInfo"), "mOnKeyListener");
		// For iris, the key listener consumes both the down and the up of Back, and finishes the
		// activity.
		assertTrue(keys.onKey(webView(activity), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(keys.onKey(webView(activity), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}
}
