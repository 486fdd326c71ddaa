// Stand-in for the AdMarvel ad SDK: only holds the ErrorReason given to the "failed to receive" callbacks.
package com.admarvel.android.ads;

public class Utils {
	public enum ErrorReason {
		NO_AD_FOUND
	}

	/** Error code passed with ErrorReason.NO_AD_FOUND. */
	static final int NO_AD_FOUND_CODE = 204;
}
