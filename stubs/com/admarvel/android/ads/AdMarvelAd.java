// Stand-in for the AdMarvel ad SDK: a received interstitial ad, handed back to displayInterstitial.
package com.admarvel.android.ads;

public class AdMarvelAd {
	/** The one test switch of the AdMarvel stand-in: true makes every request fail with NO_AD_FOUND. */
	public static boolean sNoFill;

	AdMarvelAd() {
	}
}
