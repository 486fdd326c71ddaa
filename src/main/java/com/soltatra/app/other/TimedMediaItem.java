package com.soltatra.app.other;

import java.util.HashMap;

/**
 * A span of a media's playback, with the values that go into the dictionary when it starts.
 */
public class TimedMediaItem {
	private HashMap<String, Object> mVarValueMap = new HashMap<String, Object>();
	private int mTriggerPtIn;
	private int mTriggerPtOut;

	public void addVarValue(String key, String value) {
		mVarValueMap.put(key, value);
	}

	public HashMap<String, Object> getVarValueMap() {
		return mVarValueMap;
	}

	public void setTriggerPtIn(int ms) {
		mTriggerPtIn = ms;
	}

	/** -1 is the end of the media. */
	public void setTriggerPtOut(int ms) {
		mTriggerPtOut = ms;
	}

	/** Whether the time is in [in point, out point). */
	boolean contains(int ms) {
		return ms >= mTriggerPtIn && (mTriggerPtOut == -1 || ms < mTriggerPtOut);
	}
}
