/*
 * Script of type "facebook_login" that asks the shared Facebook manager to start a login from the
 * calling activity.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.managers.FacebookMgr;

public class FacebookLoginScript extends Script {
	public String getType() {
		return "facebook_login";
	}

	public boolean exec(Activity context, View view) {
		FacebookMgr fb = FacebookMgr.getInstance(context);

		if (fb != null) {
			fb.login(context);
		}

		// Reports success even when no manager instance was available.
		return true;
	}
};
