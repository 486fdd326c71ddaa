package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.settings.StaticLayoutSetting;

import java.util.HashMap;

/**
 * Child blocks placed by their settings' cell sizes and offsets.
 */
public class StaticLayoutBlock extends Block {
	public StaticLayoutBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return StaticLayoutSetting.class;
	}
}
