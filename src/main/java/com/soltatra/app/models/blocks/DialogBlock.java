package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.settings.DialogSetting;

import java.util.HashMap;

/**
 * A dialog with a title, a prompt and a button per setting.
 */
public class DialogBlock extends Block {
	public DialogBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return DialogSetting.class;
	}

	public String getTitle() {
		return getValue("title");
	}

	public String getPrompt() {
		return getValue("prompt");
	}

	public boolean userCanCancel() {
		return getBool("userCanCancel");
	}
}
