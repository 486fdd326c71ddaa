package com.soltatra.app.models.other.scripts;

import com.soltatra.app.managers.LogMgr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The script lists of app.json by name. Events name the list they run.
 */
public class ESEventScripts {
	private static final String CLASS_TAG = ESEventScripts.class.getSimpleName();
	private static HashMap<String, ArrayList<Script>> sEventScripts = new HashMap<String, ArrayList<Script>>();

	/** Each object of the array becomes a script; one with an unknown action is skipped. */
	public static void addEventScript(String name, JSONArray array) throws Exception {
		ArrayList<Script> scripts = new ArrayList<Script>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			HashMap<String, String> dict = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				dict.put(key, json.getString(key));
			}
			Script script = Script.getScriptWithDict(dict);
			if (script != null)
				scripts.add(script);
			else
				LogMgr.warn(CLASS_TAG, "Unknown script action in " + name + ": " + dict.get("action"));
		}
		synchronized (sEventScripts) {
			sEventScripts.put(name, scripts);
		}
	}

	public static ArrayList<Script> getEventScript(String name) {
		synchronized (sEventScripts) {
			return sEventScripts.get(name);
		}
	}
}
