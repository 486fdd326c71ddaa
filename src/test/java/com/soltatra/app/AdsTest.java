/*
 * Starts apps whose views hold one AdMarvel or Rhythm ad block and checks when each block shows,
 * hides or closes. The app XML goes with the CLOSE script through TestApp.start. Each test reads
 * back what the reporting manager logged, keeping only the lines that start with its reporting
 * type. The no-fill switches and test mode are static on the ad libraries' classes, so they are
 * reset after every test.
 */
package com.soltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelAd;
import com.rhythmnewmedia.sdk.AdParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;

/** AdMarvel and Rhythm ad blocks: when they show, close and what they report. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * The "closed" method runs event_log with type close and value x, which logs the CLOSED line.
	 */
	static final String CLOSE = "{\"scripts\": {\"closed\": [{\"action\": \"event_log\", \"type\": \"close\", \"value\": \"x\"}]}}";

	/** Starts an app whose reporting manager has the (test's own) type, with the block on its view. */
	static AppViewControllerActivity start(String type, String block) throws Exception {
		// Clears the log so that an earlier start's lines cannot mix with this run's lines.
		ShadowLog.clear();
		// The caller passes only the block's opening tag. This method adds the close event and the
		// closing tag. The view then names the block by the type, so the block's id must equal the
		// type.
		return TestApp.start("<app adReportingTargetting='all'><reporting type='" + type + "'/>" + block
				+ "<event name='close' method='closed'/></block><view id='v'><segment anchor='top'><block id='" + type
				+ "'/></segment></view></app>", CLOSE);
	}

	/** What the reporting manager of the type logged. */
	public static ArrayList<String> logs(String type) {
		ArrayList<String> logs = new ArrayList<String>();
		// Keeps lines that start with the type, a colon and a space, and strips those
		// type.length() + 2 characters. For example, "am1: X" becomes "X".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportingMgr"))
			if (item.msg.startsWith(type + ": "))
				logs.add(item.msg.substring(type.length() + 2));
		return logs;
	}

	/** A log line as TrackingMgr writes it. */
	static String ad(String event, String network, String adType, String targeting) {
		// Because the expected line is built through a HashMap, its key order is HashMap's
		// iteration order, not insertion order.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("network", network);
		map.put("type", adType);
		map.put("targeting", targeting);
		return event + " " + map;
	}

	static final String CLOSED = "UserEvent {type=close, value=x}";

	/**
	 * Left true, the static switches would make ads in later tests fail to fill.
	 */
	@After
	public void fill() {
		AdMarvelAd.sNoFill = false;
		AdParameters.sNoFill = false;
		AdParameters.setTestMode(false);
	}

	@Test
	public void adMarvelBannerShowsOnlyWithAnAdAndATapClosesOnTheNextResume() throws Exception {
		// The block's own adReportingTargetting, t, is the targeting that shows in its log lines.
		AppViewControllerActivity activity = start("am1", "<block id='am1' type='AdMarvelAd' adType='Banner' publisherId='p' siteId='s' adReportingTargetting='t'>");
		View banner = StartTest.blocks(activity).getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A tap logs AdTapped, and the close follows only on a resume. Two resumes still add only
		// one CLOSED, for three lines in all.
		activity.findViewById(R.id.adview_admarvel).performClick();
		activity.onResume();
		activity.onResume();
		assertEquals(3, logs("am1").size());
		assertEquals(ad("AdRequestServed", "admarvel", "banner", "t"), logs("am1").get(0));
		assertEquals(ad("AdTapped", "admarvel", "banner", "t"), logs("am1").get(1));
		assertEquals(CLOSED, logs("am1").get(2));

		// With no fill, the refresh fails once the main looper runs. The banner hides, and
		// AdRequestError becomes the fourth line.
		AdMarvelAd.sNoFill = true;
		activity.getControllerForBlock("am1").refresh();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(ad("AdRequestError", "admarvel", "banner", "t"), logs("am1").get(3));
	}

	@Test
	public void adMarvelInterstitialShowsWhenReceivedAndClosesOnResumeOrAtOnceWithoutAnAd() throws Exception {
		AppViewControllerActivity activity = start("am2", "<block id='am2' type='AdMarvelAd' adType='Interstitial' publisherId='p' siteId='s'>");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.onResume();
		activity.onResume();
		// The lines are the request, then one close, although the activity resumed twice.
		assertEquals(2, logs("am2").size());
		assertEquals(CLOSED, logs("am2").get(1));

		// Without an ad, the interstitial logs the error and closes at once. Its targeting reads
		// "null" because the block gives none.
		AdMarvelAd.sNoFill = true;
		start("am3", "<block id='am3' type='AdMarvelAd' adType='Interstitial' publisherId='p' siteId='s'>");
		assertEquals(ad("AdRequestError", "admarvel", "interstitial", "null"), logs("am3").get(0));
		assertEquals(CLOSED, logs("am3").get(1));

		// An empty publisherId logs no request at all, only the close.
		start("am4", "<block id='am4' type='AdMarvelAd' adType='Interstitial' publisherId='' siteId='s'>");
		assertEquals(CLOSED, logs("am4").get(0));
	}

	@Test
	public void rhythmBannerShowsWhenReadyAndHidesWithoutAnAd() throws Exception {
		AppViewControllerActivity activity = start("rh1", "<block id='rh1' type='RhythmAd' appId='a'>");
		View banner = StartTest.blocks(activity).getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adview_rhythm)).getText().toString());
		assertEquals(ad("AdRequestServed", "rhythm", "banner", "all"), logs("rh1").get(0));

		AdParameters.sNoFill = true;
		activity.getControllerForBlock("rh1").refresh();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(ad("AdRequestNoAd", "rhythm", "banner", "all"), logs("rh1").get(1));
	}

	@Test
	public void rhythmInterstitialIsATakeoverOrClosesWithoutAnAd() throws Exception {
		start("rh2", "<block id='rh2' type='RhythmAd' appId='a' interstitial='true'>");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ad("AdRequestServed", "rhythm", "interstitial", "all"), logs("rh2").get(0));

		AdParameters.sNoFill = true;
		start("rh3", "<block id='rh3' type='RhythmAd' appId='a' interstitial='true'>");
		assertEquals(ad("AdRequestNoAd", "rhythm", "interstitial", "all"), logs("rh3").get(0));
		assertEquals(CLOSED, logs("rh3").get(1));
	}

	@Test
	public void adBlocksWithoutIdsShowNothingAndAnyOtherAdMarvelTypeIsABanner() throws Exception {
		// Blocks 1 and 2 lack their ids, so they add no view. Block 3 has no adType, yet it shows
		// as an AdMarvel banner, the only child.
		AppViewControllerActivity activity = TestApp.start("<app><block id='1' type='RhythmAd'/><block id='2' type='AdMarvelAd'/>"
				+ "<block id='3' type='AdMarvelAd' publisherId='p' siteId='s'/><view id='v'><segment anchor='top'><block id='1'/>"
				+ "<block id='2'/><block id='3'/></segment></view></app>", CLOSE);
		assertEquals(1, StartTest.blocks(activity).getChildCount());
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adview_admarvel)).getText().toString());
	}

	@Test
	public void rhythmAsksForTestAdsOnlyInAnAdHocBuildOfAnAppThatWantsThem() throws Exception {
		String app = "<app requestTestAds='%s'><block id='1' type='RhythmAd' appId='a'/><view id='v'><segment anchor='top'><block id='1'/></segment></view></app>";
		assertEquals("Ad", testAd(app, "true"));
		// Marks the app as debuggable. After this, requestTestAds='false' still gives "Ad", while
		// 'true' now gives "Test Ad". Before it, 'true' gave "Ad".
		AppResource.getInstance().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertEquals("Ad", testAd(app, "false"));
		assertEquals("Test Ad", testAd(app, "true"));
	}

	static String testAd(String app, String requestTestAds) throws Exception {
		// Puts requestTestAds into the app's %s.
		AppViewControllerActivity activity = TestApp.start(String.format(app, requestTestAds), CLOSE);
		return ((TextView) activity.findViewById(R.id.adview_rhythm)).getText().toString();
	}
}
