package com.soltatra.app.models.other.settings;

import java.util.HashMap;

/**
 * A child block of a selector and the value that selects it.
 */
public class SelectorSetting extends Setting {
	public SelectorSetting(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getBlockID() {
		return getValue("block");
	}

	public String getMatchValue() {
		return getValue("matchValue");
	}
}
