package com.soltatra.app.models.blocks;

import com.soltatra.app.AppResource;

import java.util.HashMap;

/**
 * A Rhythm ad: a banner, or an interstitial.
 */
public class RhythmAdBlock extends Block {
	public RhythmAdBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getAppId() {
		return getValue("appId");
	}

	public boolean isInterstitial() {
		return getBool("interstitial");
	}

	/** The targeting reported with Rhythm ads, which the app sets for all of them. */
	public static String getAdReportingTargetting() {
		return AppResource.getInstance().getApp().getAdReportingTargetting();
	}
}
