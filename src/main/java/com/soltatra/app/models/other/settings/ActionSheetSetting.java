package com.soltatra.app.models.other.settings;

import java.util.HashMap;

/**
 * A button of an action sheet.
 */
public class ActionSheetSetting extends Setting {
	public ActionSheetSetting(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getCaption() {
		return getValue("caption");
	}
}
