package com.soltatra.app.models.other.settings;

import com.soltatra.app.models.other.EventHandler;

import java.util.HashMap;

/**
 * A setting element: one item of its owner (a block's tab, button or child, a nav section, a
 * view's option), with its own events.
 */
public class Setting extends EventHandler {
	public Setting(HashMap<String, String> attributes) {
		super(attributes);
	}

	/** A list's row: its item value, HTML when isHtmlEnabled. */
	public String getItem() {
		return getValue("item");
	}

	public boolean isHtmlEnabled() {
		return getBool("isHtmlEnabled");
	}
}
