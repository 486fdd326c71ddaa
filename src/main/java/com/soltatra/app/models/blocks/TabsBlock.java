/*
 * This is the model for type Tabs. It keeps the TabBarBlock attributes and defaults, but builds
 * its settings as TabSetting.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.settings.TabSetting;

import java.util.HashMap;

/**
 * The app's navigation tabs.
 */
public class TabsBlock extends TabBarBlock {
	public TabsBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return TabSetting.class;
	}
}
