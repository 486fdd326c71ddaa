/*
 * Checks reporting, social and purchase scripts run from a single tap. start() builds an app with
 * the given reporting elements and one Empty block whose tap runs the named script. The tests tap
 * that block, then read the FlurryAgent log lines, the alerts that were shown, or the dictionary.
 * Purchases come from the static BillingClient.sPurchasedSkus set, which the restore test fills
 * and then clears.
 */
package com.soltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.soltatra.app.managers.DictMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Reporting, Facebook and Foursquare scripts without ids, and restoring purchases. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * event_flurry sends a named event with key and value pairs, here one filled from the
	 * dictionary and one with an empty key. The social script runs four Facebook actions, then two
	 * Foursquare actions.
	 */
	static final String SCRIPTS = "{\"scripts\": {"
			+ "\"flurry\": [{\"action\": \"event_flurry\", \"name\": \"Played\", \"key1\": \"song\", \"value1\": \"{$song}\","
			+ " \"key2\": \"\", \"value2\": \"x\"}, {\"action\": \"event_log\", \"type\": \"play\", \"value\": \"sv1\"}],"
			+ "\"social\": [{\"action\": \"facebook_login\"}, {\"action\": \"facebook_logout\"}, {\"action\": \"facebook_post\"},"
			+ " {\"action\": \"facebook_upload\", \"block\": \"1\"}, {\"action\": \"foursquare_login\"}, {\"action\": \"foursquare_checkin\"}],"
			+ "\"restore\": [{\"action\": \"purchase_restore\"}]}}";

	static AppViewControllerActivity start(String reporting, String event) throws Exception {
		return TestApp.start("<app>" + reporting + "<block id='1' type='Empty'><event name='tap' method='" + event + "'/></block>"
				+ "<view id='v'><segment anchor='top'><block id='1'/></segment></view></app>", SCRIPTS);
	}

	@Test
	public void eachReportingElementGetsItsKindAndEveryLogWithFlurryCustomEvents() throws Exception {
		// Two reporting elements: Flurry with an apiKey variable, and a second element of type
		// sv1.
		AppViewControllerActivity activity = start("<reporting type='flurry'><var name='apiKey' value='not-a-key'/></reporting>"
				+ "<reporting type='sv1'/>", "flurry");
		DictMgr.getInstance().setDictValue("song", "Hey");
		// The log is cleared after start, so only lines from the tap remain.
		ShadowLog.clear();
		StartTest.blocks(activity).getChildAt(0).performClick();
		ArrayList<String> flurry = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			flurry.add(item.msg);
		// The pair with the empty key is left out of the Flurry event. The event_log step also
		// reaches Flurry, as a UserEvent.
		assertEquals("Played {song=Hey}", flurry.get(flurry.size() - 2));
		assertEquals("UserEvent {type=play, value=sv1}", flurry.get(flurry.size() - 1));
		// The sv1 reporter records the same event_log exactly once.
		assertEquals(1, AdsTest.logs("sv1").size());
		assertEquals("UserEvent {type=play, value=sv1}", AdsTest.logs("sv1").get(0));
	}

	@Test
	public void facebookAndFoursquareScriptsStopAtTheMissingIdAlert() throws Exception {
		AppViewControllerActivity activity = start("", "social");
		StartTest.blocks(activity).getChildAt(0).performClick();
		// Polls up to 100 times, 20 ms apart, running the main looper each time, until six dialogs
		// have been shown or about two seconds pass.
		for (int i = 0; i < 100 && ShadowDialog.getShownDialogs().size() < 6; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ArrayList<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			messages.add(Shadows.shadowOf((android.app.AlertDialog) dialog).getMessage().toString());
		String facebook = "A Facebook Application ID must be specified", foursquare = "A Foursquare Applicaton ID must be specified";
		// Six alerts in the order shown: three for Facebook, two for Foursquare, then one more for
		// Facebook. One Facebook action's alert therefore comes after the Foursquare ones, even
		// though the script lists it before them.
		assertEquals(java.util.Arrays.asList(facebook, facebook, facebook, foursquare, foursquare, facebook), messages);
	}

	@Test
	public void restoreSetsOnlyWhatWasBought() throws Exception {
		AppViewControllerActivity activity = start("", "restore");
		StartTest.blocks(activity).getChildAt(0).performClick();
		// With nothing bought, restore leaves the product's key unset.
		assertNull(DictMgr.getInstance().getDictValueForKey("sv.pro"));
		BillingClient.sPurchasedSkus.add("sv.pro");
		try {
			StartTest.blocks(activity).getChildAt(0).performClick();
		} finally {
			// The set is static, so it is cleared even when the tap throws, to keep the purchase
			// from reaching other tests.
			BillingClient.sPurchasedSkus.clear();
		}
		// Restore stores "true" under each purchased product id.
		assertEquals("true", DictMgr.getInstance().getDictValueForKey("sv.pro"));
	}
}
