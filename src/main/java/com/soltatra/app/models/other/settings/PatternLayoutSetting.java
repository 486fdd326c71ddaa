package com.soltatra.app.models.other.settings;

import java.util.HashMap;

/**
 * A child block of a pattern row, with its size and offsets.
 */
public class PatternLayoutSetting extends Setting {
	public PatternLayoutSetting(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getBlock() {
		return getValue("block");
	}

	public int getWidth() {
		return getInt("width", -1);
	}

	public int getHeight() {
		return getInt("height", -1);
	}

	public int getLeftOffset() {
		return getInt("leftOffset", 0);
	}

	public int getTopOffset() {
		return getInt("topOffset", 0);
	}
}
