/*
 * This is the model for type AdMarvelAd. Its getters read the ad's type, ids and reporting
 * targeting from attributes.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.util.Util;

import java.util.HashMap;

/**
 * An AdMarvel ad: a banner, or an interstitial.
 */
public class AdMarvelAdBlock extends Block {
	public AdMarvelAdBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getAdType() {
		// Only the ad type goes through Util.blankIfNull; the other getters return null when their
		// attribute is absent.
		return Util.blankIfNull(getValue("adType"));
	}

	public String getPublisherId() {
		return getValue("publisherId");
	}

	public String getSiteId() {
		return getValue("siteId");
	}

	public String getAdReportingTargetting() {
		return getValue("adReportingTargetting");
	}
}
