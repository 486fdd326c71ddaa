/*
 * Script of type "app_launch" that starts another app's launcher activity, named by the flattened
 * component string in its "identifier" key.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

public class LaunchAppScript extends Script {
	public String getType() {
		return "app_launch";
	}

	public boolean exec(Activity context, View view) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    // The identifier uses the "package/class" form read by ComponentName.unflattenFromString,
	    // for example "pkg/.MainActivity".
	    intent.setComponent(ComponentName.unflattenFromString(getAppIdentifier()));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Needed so the launched app runs in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		return true;
	}

	private String getAppIdentifier() {
		return expandKey("identifier");
	}
};
