package com.soltatra.app.reporting;

import com.soltatra.app.managers.LogMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * A reporting element: a manager that records the app's events for one kind of analytics, with
 * the vars (name, value) its element holds. Its kind is the element's type; a kind without a
 * manager of its own writes its events to the log.
 */
public class ReportingMgr {
	private static final String CLASS_TAG = ReportingMgr.class.getSimpleName();

	public enum ReportingLogResult { Requested, Succeeded, Failed }

	protected HashMap<String, String> mAttributes;
	protected HashMap<String, String> mReportingData = new HashMap<String, String>();

	protected ReportingMgr(HashMap<String, String> attributes) {
		mAttributes = attributes;
	}

	public static ReportingMgr getReportingMgr(HashMap<String, String> attributes) {
		if ("flurry".equalsIgnoreCase(attributes.get("type")))
			return new FlurryReportingMgr(attributes);
		return new ReportingMgr(attributes);
	}

	public String getType() {
		return mAttributes.get("type");
	}

	public void addReportingData(HashMap<String, String> attributes) {
		mReportingData.put(attributes.get("name"), attributes.get("value"));
	}

	public void logEvent(String event, Map<String, String> parameters) {
		LogMgr.info(CLASS_TAG, getType() + ": " + event + " " + parameters);
	}
}
