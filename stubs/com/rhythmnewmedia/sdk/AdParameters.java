// Stand-in for the Rhythm ad SDK: its static settings (in test mode the ads say "Test Ad"), plus the test switch sNoFill.
package com.rhythmnewmedia.sdk;

public class AdParameters {
	/** The one test switch of the Rhythm stand-in: true makes every request answer "no ad". */
	public static boolean sNoFill;

	private static String sAppId;
	private static boolean sTestMode;

	public static void setAppId(String appId) {
		sAppId = appId;
	}

	public static void setTestMode(boolean testMode) {
		sTestMode = testMode;
	}

	public static boolean isTestMode() {
		return sTestMode;
	}
}
