package com.soltatra.app.models.other.settings;

import java.util.HashMap;

/**
 * A tab of the app's navigation.
 */
public class TabSetting extends TabBarSetting {
	public TabSetting(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getCaption() {
		return getValue("caption");
	}
}
