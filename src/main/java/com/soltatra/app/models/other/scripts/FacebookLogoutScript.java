/*
 * Script of type "facebook_logout" that asks the shared Facebook manager to log out from the
 * calling activity.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.managers.FacebookMgr;

public class FacebookLogoutScript extends Script {
	public String getType() {
		return "facebook_logout";
	}

	public boolean exec(Activity context, View view) {
		FacebookMgr fb = FacebookMgr.getInstance(context);

		if (fb != null) {
			fb.logout(context);
		}

		// Reports success whether or not a manager existed to log out.
		return true;
	}
};
