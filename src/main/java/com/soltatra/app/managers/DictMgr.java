package com.soltatra.app.managers;

import java.util.HashMap;

/**
 * The app's dictionary: string values by key, set by scripts and blocks and read back through
 * {$key} in any value.
 */
public class DictMgr {
	private static DictMgr sInstance;
	private HashMap<String, String> mValues = new HashMap<String, String>();

	public static synchronized DictMgr getInstance() {
		if (sInstance == null)
			sInstance = new DictMgr();
		return sInstance;
	}

	public synchronized String getDictValueForKey(String key) {
		return mValues.get(key);
	}

	public synchronized void setDictValue(String key, String value) {
		mValues.put(key, value);
	}
}
