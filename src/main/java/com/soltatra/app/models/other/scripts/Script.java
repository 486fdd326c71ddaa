package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.soltatra.app.util.Util;

import java.util.HashMap;

/**
 * A script of an app.json script list: a dictionary whose "action" names what it does, and
 * whose other keys are its values.
 */
public abstract class Script {
	private static final HashMap<String, Class<? extends Script>> ACTIONS = new HashMap<String, Class<? extends Script>>();

	static {
		ACTIONS.put("app_launch", LaunchAppScript.class);
		ACTIONS.put("db_goto_matching", GoToMatchingScript.class);
		ACTIONS.put("event_flurry", LogFlurryEventScript.class);
		ACTIONS.put("event_log", LogUserEventScript.class);
		ACTIONS.put("facebook_login", FacebookLoginScript.class);
		ACTIONS.put("facebook_logout", FacebookLogoutScript.class);
		ACTIONS.put("facebook_post", FacebookPostScript.class);
		ACTIONS.put("facebook_upload", FacebookUploadScript.class);
		ACTIONS.put("foursquare_checkin", FoursquareCheckinScript.class);
		ACTIONS.put("foursquare_login", FoursquareLoginScript.class);
		ACTIONS.put("image_snapshot", ImageSnapshotScript.class);
		ACTIONS.put("media_play", PlayMediaScript.class);
		ACTIONS.put("media_play_rhythm", PlayVideoRhythmScript.class);
		ACTIONS.put("post_hook", PostHookScript.class);
		ACTIONS.put("popup_show", ShowPopupScript.class);
		ACTIONS.put("pre_hook", PreHookScript.class);
		ACTIONS.put("purchase_restore", PurchaseRestoreScript.class);
		ACTIONS.put("sound_play", PlaySoundScript.class);
		ACTIONS.put("url_get", GetUrlScript.class);
	}

	private HashMap<String, String> mDict;

	public abstract String getType();

	public abstract boolean exec(Activity context, View view);

	/** The script for the dictionary's action; null for an unknown action. */
	public static Script getScriptWithDict(HashMap<String, String> dict) throws Exception {
		Class<? extends Script> scriptClass = ACTIONS.get(dict.get("action"));
		if (scriptClass == null)
			return null;
		Script script = scriptClass.newInstance();
		script.mDict = dict;
		return script;
	}

	/** The key's value with its data and dictionary references expanded; null when absent. */
	String expandKey(String key) {
		return Util.expandValue(mDict.get(key));
	}

	public String getReportingValue() {
		return expandKey("reporting_value");
	}

	void showDialog(Activity context, int id, Dialog dialog) {
		Util.showDialog(context, id, dialog);
	}
}
