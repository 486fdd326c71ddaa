/*
 * A single shared instance sends each app event to every registered ReportingMgr. Each public log
 * method gives an event name and alternating name and value arguments; the private log folds them
 * into one map of strings and calls logEvent on each manager, in the order they were added. When
 * the app is read again, removeReportingMgrs runs before the addReportingMgr calls. All list
 * access is synchronized on the instance, so a clear never overlaps a logging loop.
 */
package com.soltatra.app.managers;

import com.soltatra.app.models.blocks.TabBarBlock;
import com.soltatra.app.reporting.ReportingMgr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passes every log of the app (tabs, navigation, videos, ads, shares, user events) to the
 * reporting managers that app.xml registers.
 */
public class TrackingMgr {
	private static TrackingMgr sInstance;
	private ArrayList<ReportingMgr> mReportingMgrs = new ArrayList<ReportingMgr>();

	public static synchronized TrackingMgr getInstance() {
		if (sInstance == null)
			sInstance = new TrackingMgr();
		return sInstance;
	}

	/** Drops the managers of the app read before, as the app is read again. */
	public synchronized void removeReportingMgrs() {
		mReportingMgrs.clear();
	}

	public synchronized void addReportingMgr(ReportingMgr mgr) {
		mReportingMgrs.add(mgr);
	}

	/** The first registered manager of the type, or null. */
	public synchronized ReportingMgr getReportingMgrByType(String type) {
		// The type must not be null, since equalsIgnoreCase is called on it; a manager whose
		// getType returns null never matches.
		for (ReportingMgr mgr : mReportingMgrs)
			if (type.equalsIgnoreCase(mgr.getType()))
				return mgr;
		return null;
	}

	/** Logs the event with its parameters, given as name, value, name, value... */
	private synchronized void log(String event, Object... parameters) {
		HashMap<String, String> map = new HashMap<String, String>();
		// A trailing name without a value is dropped: with 5 arguments, indices 0–1 and 2–3 are
		// paired and index 4 is skipped. A repeated name keeps its later value, and String.valueOf
		// turns null into "null".
		for (int i = 0; i + 1 < parameters.length; i += 2)
			map.put(String.valueOf(parameters[i]), String.valueOf(parameters[i + 1]));
		// Every manager receives the same map instance.
		for (ReportingMgr mgr : mReportingMgrs)
			mgr.logEvent(event, map);
	}

	public void logUserObjectType(String type, String value) {
		log("UserEvent", "type", type, "value", value);
	}

	public void logTab(TabBarBlock block, String viewName, int index) {
		// The index is boxed and logged as its decimal text. The block must not be null, because
		// its id is read here.
		log("Tab", "block", block.getBlockID(), "view", viewName, "index", index);
	}

	public void logNavigation(String caption, int index) {
		log("Navigation", "caption", caption, "index", index);
	}

	public void logShare(String service, String value, ReportingMgr.ReportingLogResult result) {
		// The result is logged as its String.valueOf text.
		log("Share", "service", service, "value", value, "result", result);
	}

	public void logVideoEnd(String source, String reportingValue, int seconds) {
		log("VideoEnd", "source", source, "value", reportingValue, "seconds", seconds);
	}

	public void logVideoError(String source, String reportingValue, int seconds) {
		log("VideoError", "source", source, "value", reportingValue, "seconds", seconds);
	}

	public void logVideoCancelled(String source, String reportingValue, int seconds) {
		log("VideoCancelled", "source", source, "value", reportingValue, "seconds", seconds);
	}

	public void logAdRequestServed(String network, String adType, String targeting) {
		log("AdRequestServed", "network", network, "type", adType, "targeting", targeting);
	}

	public void logAdRequestError(String network, String adType, String targeting) {
		log("AdRequestError", "network", network, "type", adType, "targeting", targeting);
	}

	public void logAdRequestNoAd(String network, String adType, String targeting) {
		log("AdRequestNoAd", "network", network, "type", adType, "targeting", targeting);
	}

	public void logAdTapped(String network, String adType, String targeting) {
		log("AdTapped", "network", network, "type", adType, "targeting", targeting);
	}
}
