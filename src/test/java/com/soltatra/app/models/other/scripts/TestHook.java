package com.soltatra.app.models.other.scripts;

import android.app.Activity;

/** A hook class for tests: records its calls. */
public class TestHook {
	public static String sCalls = "";

	public void hello(Activity activity) {
		sCalls += "hello;";
	}

	public void hello(Activity activity, String param) {
		sCalls += "hello " + param + ";";
	}
}
