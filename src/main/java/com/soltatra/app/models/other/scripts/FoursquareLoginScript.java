/*
 * Script of type "foursquare_login" that starts a login through the shared Foursquare manager.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.managers.FoursquareMgr;

public class FoursquareLoginScript extends Script {
	public String getType() {
		return "foursquare_login";
	}

	public boolean exec(Activity context, View view) {
		FoursquareMgr fs = FoursquareMgr.getInstance(context);
		if (fs != null) {
			// The context must be an AppViewControllerActivity; any other Activity makes this cast
			// throw ClassCastException.
			fs.login((AppViewControllerActivity)context);
		}
		return true;
	}
};
