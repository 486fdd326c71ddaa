/*
 * Reads one child cell of a static layout: the id of its block and six integer measures, each read
 * through getInt with -1 as the default.
 */
package com.soltatra.app.models.other.settings;

import java.util.HashMap;

/**
 * A child block of a static layout: cell size and offsets, -1 when unset.
 */
public class StaticLayoutSetting extends Setting {
	public StaticLayoutSetting(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getBlockId() {
		return getValue("block");
	}

	public int cellWidth() {
		return getInt("cellWidth", -1);
	}

	public int cellHeight() {
		return getInt("cellHeight", -1);
	}

	/**
	 * Unlike PatternLayoutSetting's offsets, which default to 0, these default to -1, so 0 can be
	 * a real offset.
	 */
	public int leftOffset() {
		return getInt("leftOffset", -1);
	}

	public int topOffset() {
		return getInt("topOffset", -1);
	}

	public int rightOffset() {
		return getInt("rightOffset", -1);
	}

	public int bottomOffset() {
		return getInt("bottomOffset", -1);
	}
}
