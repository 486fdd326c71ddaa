package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.FontSpec;
import com.soltatra.app.models.other.settings.Setting;

import java.util.HashMap;

/**
 * A list: one row per result of its data source, drawn from its item setting (the first).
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

	public DataSourcePath getDataSource() {
		return getDataSourcePath("dataSource");
	}

	public String getEmptyResultText() {
		return getValue("emptyResultText");
	}

	public FontSpec getEmptyResultFontSpec() {
		return FontSpec.getFontSpec(getValue("emptyResultFont"));
	}

	public String getTopItemBlockID() {
		return getValue("topItemBlock");
	}

	public String getBottomItemBlockID() {
		return getValue("bottomItemBlock");
	}

	/** The setting whose item value draws each row; null when there is none. */
	public Setting getItemSetting() {
		return getSettings().isEmpty() ? null : getSettings().get(0);
	}
}
