package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.settings.Setting;

import java.util.HashMap;

/**
 * A list: one row per result of its data source, drawn from its item setting.
 */
public class ListBlock extends Block {
	public ListBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return Setting.class;
	}

	public boolean isAnchorToBottom() {
		return getBool("anchorToBottom");
	}

	public String getMoreItemImage() {
		return getValue("moreItemImage");
	}
}
