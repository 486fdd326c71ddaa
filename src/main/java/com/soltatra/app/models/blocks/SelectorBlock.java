/*
 * This is the model for type Selector, whose settings are built as SelectorSetting. It reads the
 * match expression and a default block id.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.settings.SelectorSetting;
import com.soltatra.app.util.Util;

import java.util.HashMap;

/**
 * Shows the child whose match value equals its match expression.
 */
public class SelectorBlock extends Block {
	public SelectorBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return SelectorSetting.class;
	}

	public String getMatchExpression() {
		// Passed through Util.blankIfNull, whereas defaultBlock stays null when absent.
		return Util.blankIfNull(getValue("matchExpression"));
	}

	public String getdefaultBlock() {
		return getValue("defaultBlock");
	}
}
