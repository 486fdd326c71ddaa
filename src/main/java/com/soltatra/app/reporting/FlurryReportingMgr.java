/*
 * Sends the app's events to Flurry: the agent starts when the element's "apiKey" var arrives
 * through addReportingData, and each event goes to FlurryAgent.logEvent instead of the base
 * class's log line.
 */
package com.soltatra.app.reporting;

import com.flurry.android.FlurryAgent;
import com.soltatra.app.AppResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the app's events to Flurry, started with the element's "apiKey" var.
 */
public class FlurryReportingMgr extends ReportingMgr {
	FlurryReportingMgr(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public void addReportingData(HashMap<String, String> attributes) {
		// The base call still stores the var, so the key is kept in mReportingData like any other.
		super.addReportingData(attributes);
		if ("apiKey".equals(attributes.get("name")))
			FlurryAgent.init(AppResource.getInstance(), attributes.get("value"));
	}

	@Override
	public void logEvent(String event, Map<String, String> parameters) {
		FlurryAgent.logEvent(event, parameters);
	}

	/**
	 * A HashMap is a Map, so this passes straight to logEvent.
	 */
	public void logCustomEvent(String name, HashMap<String, String> parameters) {
		logEvent(name, parameters);
	}
}
