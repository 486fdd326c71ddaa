/*
 * Script of type "event_flurry" that logs a named custom event to the Flurry reporting manager
 * with up to four key/value parameters.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.reporting.FlurryReportingMgr;
import com.soltatra.app.util.Util;

import java.util.HashMap;

public class LogFlurryEventScript extends Script {
	public String getType() {
		return "event_flurry";
	}

	public boolean exec(Activity context, View view) {
		FlurryReportingMgr mm = (FlurryReportingMgr)
				TrackingMgr.getInstance().getReportingMgrByType("flurry");
		// Assumes the "flurry" reporting manager exists and is a FlurryReportingMgr.
		mm.logCustomEvent(getName(), getParameters());
		return true;
	}

	private String getName() {
		return Util.blankIfNull(expandKey("name"));
	}

	private HashMap<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
    	// Reads the slots key1/value1 through key4/value4; key1="genre" with value1="drama" gives
    	// {genre=drama}.
    	for (int i = 1; i <= 4; i++) {
    		String key = expandKey(String.format("key%d", i));
    		// Slots with an empty key are skipped, and a repeated key name keeps the value from
    		// the later slot.
    		if (!TextUtils.isEmpty(key)) {
    			parameters.put(key, expandKey(String.format("value%d", i)));
    		}
    	}

    	return parameters;
	}
};
