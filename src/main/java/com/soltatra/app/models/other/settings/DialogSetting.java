/*
 * A dialog button's attributes, with its caption read through Setting's getValue under "caption".
 */
package com.soltatra.app.models.other.settings;

import java.util.HashMap;

/**
 * A button of a dialog.
 */
public class DialogSetting extends Setting {
	public DialogSetting(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getCaption() {
		return getValue("caption");
	}
}
