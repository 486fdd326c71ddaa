// Stand-in for the Flurry analytics SDK: init(context, apiKey) starts it; logEvent writes each event to the log
// (tag "FlurryAgent") instead of sending it, and is ignored before init with a key.
package com.flurry.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String sApiKey;

	public static void init(Context context, String apiKey) {
		sApiKey = apiKey;
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (TextUtils.isEmpty(sApiKey))
			Log.w(TAG, "Not initialized with an API key: " + eventId);
		else
			Log.i(TAG, eventId + " " + parameters);
	}
}
