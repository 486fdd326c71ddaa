package com.soltatra.app.reporting;

import java.util.HashMap;

/**
 * Reports the app's events to Flurry.
 */
public class FlurryReportingMgr extends ReportingMgr {
	FlurryReportingMgr(HashMap<String, String> attributes) {
		super(attributes);
	}

	public void logCustomEvent(String name, HashMap<String, String> parameters) {
		logEvent(name, parameters);
	}
}
