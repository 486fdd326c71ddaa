/*
 * This is the model for type ActionSheet, made by Block.getBlockWithAttributes. Its setting
 * elements are built as ActionSheetSetting, and hasCancelButton reads a single flag.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.settings.ActionSheetSetting;

import java.util.HashMap;

/**
 * A sheet of buttons, one per setting.
 */
public class ActionSheetBlock extends Block {
	public ActionSheetBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return ActionSheetSetting.class;
	}

	public boolean hasCancelButton() {
		return getBool("hasCancelButton");
	}
}
