/*
 * Script of type "event_log" that reports one user object type and value to the tracking manager.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.util.Util;

public class LogUserEventScript extends Script {
	public String getType() {
		return "event_log";
	}

	public boolean exec(Activity context, View view) {
		// Both arguments are "" rather than null when their keys are missing.
		TrackingMgr.getInstance().logUserObjectType(getObjectType(), getObjectValue());
		return true;
	}

	private String getObjectType() {
		return Util.blankIfNull(expandKey("type"));
	}

	private String getObjectValue() {
		return Util.blankIfNull(expandKey("value"));
	}
};
